/*
 * Callback for the main menu, covering a refresh and the loaded list of
 * MainMenuActivity.TangoFriend items.
 */
package unnamed;

import com.brisaro.common.activities.MainMenuActivity;

import java.util.List;

public interface MainMenuListener {

	void onMenuRefresh();

	void onMenuItemsLoaded(List<MainMenuActivity.TangoFriend> items);

}
