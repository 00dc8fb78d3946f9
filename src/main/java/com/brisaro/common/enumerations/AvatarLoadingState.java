/*
 * States an avatar load passes through: not begun, running, done.
 */
package com.brisaro.common.enumerations;

public enum AvatarLoadingState {
	NOT_STARTED, STARTED, FINISHED
}
