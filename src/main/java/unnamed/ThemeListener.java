package unnamed;

import com.brisaro.slots.responses.ThemeResponse;

/**
 * Callback interface that is given the ThemeResponse that was selected.
 */
public interface ThemeListener
{
	void onThemeSelected(ThemeResponse theme);
}
