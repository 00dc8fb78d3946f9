package com.brisaro.common.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Session and account events, logged to Flurry under their constant names, with the user id as a
 * parameter once it is known.
 */
public class AnalyticsUtils {

    public enum AnalyticsEvents {
        SESSION_START,
        SESSION_STOP,
        REGISTER,
        USER_LOGIN,
        FACEBOOK_UPGRADE
    }

    private static String userId;

    // Flurry itself is started by CommonApplication before this is called, so nothing is left to
    // set up here.
    public static void init(Context context) {
    }

    /**
     * Logs that the screen with this number was shown.
     */
    public void tagScreen(int screen) {
        FlurryAgent.logEvent("SCREEN_" + screen);
    }

    /**
     * Logs the event with this number.
     */
    public void track(int event) {
        FlurryAgent.logEvent("EVENT_" + event);
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void trackEvent(AnalyticsEvents event) {
        logEvent(event);
    }

    public static void logEvent(AnalyticsEvents event) {
        if (userId == null) {
            FlurryAgent.logEvent(event.name());
        } else {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("user_id", userId);
            FlurryAgent.logEvent(event.name(), parameters);
        }
    }
}
