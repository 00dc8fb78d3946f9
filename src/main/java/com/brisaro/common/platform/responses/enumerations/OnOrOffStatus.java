package com.brisaro.common.platform.responses.enumerations;

/**
 * OFF comes first: an ordinal of 1 is read as ON.
 */
public enum OnOrOffStatus {
	OFF, ON
}
