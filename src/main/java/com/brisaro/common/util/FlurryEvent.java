package com.brisaro.common.util;

/**
 * Events sent to Flurry through FlurryTracker, under their constant names.
 */
public enum FlurryEvent {
    REGISTER,
    SPY_ACCOUNTS_OK,
    SPY_ACCOUNTS_FAIL,
    BILLING_GOOGLE_API_VERSION
}
