package unnamed;

/**
 * What SocialDialog asks of its owner: loads for the inbox, threads, friends and favorites tabs,
 * and the user actions it forwards. Answers come back through SocialDialog's show and append
 * methods.
 */
public interface SocialDialogPresenter {

	void loadInbox();

	void loadMoreInbox(int offset);

	void loadThread(long threadId);

	void loadMoreMessages(long threadId, int offset);

	void sendMessage(long userId, String message);

	void deleteMessages(long threadId);

	void onMessageUserClicked(long messageId);

	void loadFriends();

	void loadFavorites();

	void toggleFavorite(long userId);

	void removeFriend(long userId);

	void acceptFriend(long userId);

	void rejectFriend(long userId);

	void showProfile(long userId);

	void onSendGiftClicked();

	void onHide();
}
