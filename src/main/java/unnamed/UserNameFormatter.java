/*
 * Builds a display name for a user, preferring the in-app name over the first name, and cuts it to
 * ten characters.
 */
package unnamed;

import com.brisaro.common.platform.responses.GeneralUserLightResponse;

public class UserNameFormatter {

    public static String getDisplayName(GeneralUserLightResponse user) {
        return truncateName(user.inapp_name == null ? user.fname : user.inapp_name);
    }

    public static String truncateName(String name) {
        if (name == null) {
            return "";
        }
        return name.substring(0, Math.min(10, name.length()));
    }
}
