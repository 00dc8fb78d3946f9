/*
 * An enum without constants; valueOf matches no name at all.
 */
package com.brisaro.common.platform.responses.enumerations;

public enum InviteFriendsFacebookStatus {
}
