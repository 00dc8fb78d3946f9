package unnamed;

import com.brisaro.common.platform.responses.GeneralUserProfileResponse;

/**
 * Actions on one user row of a user list, each carrying that user's profile response.
 */
public interface UserProfileListener {
	void onSendMessageClicked(GeneralUserProfileResponse dto);

	void onFavoriteClicked(GeneralUserProfileResponse dto);

	void onRemoveFriendClicked(GeneralUserProfileResponse dto);

	void onProfileClicked(GeneralUserProfileResponse dto);

	void onAcceptClicked(GeneralUserProfileResponse dto);

	void onRejectClicked(GeneralUserProfileResponse dto);
}
