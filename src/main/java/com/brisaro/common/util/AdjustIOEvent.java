package com.brisaro.common.util;

/**
 * Events sent to Adjust; getValue() is the event token given to AdjustEvent.
 */
public enum AdjustIOEvent {
    SESSION("session"),
    REGISTER("register"),
    FIRST_PURCHASE("first_purchase"),
    PURCHASE("purchase"),
    ENTER_SELECT_THEME("enter_select_theme"),
    ENTER_TABLE("enter_table");

    private final String value;

    AdjustIOEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
