/*
 * Callback that receives the user profile picked from the online-friends list.
 */
package unnamed;

import com.brisaro.common.platform.responses.GeneralUserProfileResponse;

public interface OnlineFriendClickListener {
    void onProfileClicked(GeneralUserProfileResponse profile);
}
