/*
 * Three public string fields, fb_id, fb_name and fb_pic_url, with no behaviour.
 */
package com.brisaro.common.platform.responses;

public class FacebookFriendResponse {

	public String fb_id, fb_name, fb_pic_url;
}
