/*
 * Makes the splash screen always skippable by answering true to canSkipSplash.
 */
package com.brisaro.slots.activities;

import com.brisaro.common.activities.SplashScreen;

public class TangoSplashScreen extends SplashScreen {

    @Override
    public boolean canSkipSplash() {
        return true;
    }
}
