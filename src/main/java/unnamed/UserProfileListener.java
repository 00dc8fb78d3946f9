package unnamed;

import com.brisaro.common.platform.responses.GeneralUserProfileResponse;

/**
 * Separate outcomes for load, update, save and failure, each carrying the profile response.
 */
public interface UserProfileListener {
	void onProfileLoaded(GeneralUserProfileResponse dto);

	void onProfileUpdated(GeneralUserProfileResponse dto);

	void onProfileSaved(GeneralUserProfileResponse dto);

	void onProfileFailed(GeneralUserProfileResponse dto);
}
