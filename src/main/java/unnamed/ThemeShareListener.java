package unnamed;

import com.brisaro.slots.responses.ThemeResponse;

/**
 * Callback that NewThemeDialog notifies with its pending theme when a share button is tapped.
 */
public interface ThemeShareListener
{
	void onTwitterShare(ThemeResponse theme);
	void onFacebookShare(ThemeResponse theme);
}
