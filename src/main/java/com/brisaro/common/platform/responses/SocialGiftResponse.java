package com.brisaro.common.platform.responses;

import java.util.Date;

public class SocialGiftResponse {

	public long id, from_general_uid, social_gift_value;
	public String from_name, from_t_uid;
	public Date date_to_collect;
	/**
	 * 1 when the gift can be collected now.
	 */
	public int is_ready_to_collect;
}
