/*
 * Callback set for a friend list: per-user events keyed by a long user id (added, named, status
 * update, blocked, unblocked, removed), list-wide states (refresh, loaded, empty, error), a search
 * outcome given as a string, and a light user response.
 */
package unnamed;

import com.brisaro.common.platform.responses.GeneralUserLightResponse;

public interface FriendListener {

	public void onFriendAdded(long userId);

	public void onFriendNamed(long userId, String name);

	public void onFriendUpdated(long userId, int status);

	public void onFriendBlocked(long userId);

	public void onFriendRemoved(long userId);

	public void onFriendsRefresh();

	public void onFriendUnblocked(long userId);

	public void onFriendsError();

	public void onFriendSearch(String error);

	public void onFriendsEmpty();

	public void onFriendsLoaded();

	public void onFriendLightLoaded(GeneralUserLightResponse dto);

}
