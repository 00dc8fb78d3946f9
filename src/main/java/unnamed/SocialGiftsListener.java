/*
 * Callback set for a social gifts screen: loading states (loading, loaded, done, empty list,
 * retry, cancel), paging and select all, delivery of gift lists, friend entries and single gifts,
 * and removal of an item by index or of selected friends.
 */
package unnamed;

import com.brisaro.common.platform.responses.SocialGiftResponse;
import com.brisaro.common.platform.responses.SocialGiftsResponse;

import java.util.List;

public interface SocialGiftsListener {

	void onRetry();

	void onEmptyList();

	void onLoading();

	void onDone();

	void onCancel();

	void onSelectAll();

	void onPageChanged(int page);

	void onGiftsLoaded(SocialGiftsResponse giftsResponse);

	void onGiftIdsLoaded(List<SocialGiftsAdapter2.FriendEntry> ids);

	void onGiftLoaded(SocialGiftResponse giftResponse, boolean refreshImages);

	void onItemRemoved(int currentItem);

	void onGiftsRemoved(List<FacebookFriendsAdapter.SelectableFriend> selectedFriends);

	void onLoaded();
}
