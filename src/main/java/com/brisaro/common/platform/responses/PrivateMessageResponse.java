/*
 * Public fields for a message: its id, both uids, text and date.
 */
package com.brisaro.common.platform.responses;

import java.util.Date;

public class PrivateMessageResponse {

	public long id, from_general_uid, to_general_uid;
	public String message;
	public Date date_reg;
}
