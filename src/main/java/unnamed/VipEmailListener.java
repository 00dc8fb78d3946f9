/*
 * Callback receiving an email address submitted for a VIP user id.
 */
package unnamed;

public interface VipEmailListener {

	public void onEmailSubmitted(String email, long vipUserId);
	
}
