/*
 * Callback for gift actions: per-gift events keyed by a long id (viewed, accepted, declined,
 * removed, expired, sent), plus refresh, open, close, empty, error and count changes.
 */
package unnamed;

public interface GiftActionListener {

	void onRefresh();
	
	void onOpen();
	
	void onViewed(long id);
	
	void onDeclined(long id);
	
	void onAccepted(long id);
	
	void onRemoved(long id);
	
	void onError();
	
	void onEmpty();
	
	void onExpired(long id);
	
	void onCountChanged(int count);
	
	void onClose();
	
	void onSent(long id);
	
	void onSentWithMessage(long id, String message);

	void onSentWithCount(long id, int count);
}
