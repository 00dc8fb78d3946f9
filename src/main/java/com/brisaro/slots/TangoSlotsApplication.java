/*
 * Adds the SDK session behind the com.cydefen.sdk package to the slots app. Each resumed activity
 * re-initializes the session with the app id and callback from string resources. The main menu
 * state comes from the user's own profile, fetched through that session.
 */
package com.brisaro.slots;

import android.app.Activity;

import com.brisaro.common.activities.MainMenuActivity;
import com.brisaro.tango.slots.R;
import com.cydefen.sdk.Response;
import com.cydefen.sdk.Session;
import com.cydefen.sdk.SessionFactory;

import org.json.JSONException;

import unnamed.Logger;

public class TangoSlotsApplication extends SlotsApplication {

    @Override
    public void onActivityResumed(Activity activity) {
        Session mTangoSess = SessionFactory.getSession();

        // A failed init is only logged. The activity continues without the session.
        if (!mTangoSess.init(activity, getString(R.string.tango_app_id), getString(R.string.tango_callback))) {
            Logger.error("", "Session.setActivity() failed");
        }
    }

    @Override
    public MainMenuActivity.TangoFriend getMainMenuState(Activity activity) {
        Response response = SessionFactory.getSession().getMyProfileSync(activity, 0);
        MainMenuActivity.TangoFriend me = null;

        // Only error code 0 is parsed: the first object of the "Profile" array becomes the friend.
        // Any other code, or a JSON error, returns null.
        if (response.getErrorCode() == 0) {
            try {
                me = new MainMenuActivity.TangoFriend(response.getResult().getJSONArray("Profile").getJSONObject(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return me;
    }
}
