/*
 * A plain mutable record of one friend, including the time left before a gift can be resent.
 */
package com.brisaro.common.platform.responses;

public class FriendResponse {
	
	public boolean checked;
	public String user_type, id, name, f_uid, fbImgUrl;
	public int millis_to_resend_gift;
}
