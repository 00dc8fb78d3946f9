/*
 * Holds a result code and a list of accepted invitations. There is no constructor, so both start
 * as 0 and null until a caller assigns them. The nested enum decodes the code.
 */
package com.brisaro.common.platform.responses;

import java.util.List;

/**
 * <p/>
 *  The general invitations accepted response.
 * <p/>
 */
@SuppressWarnings("unused")
public class InvitationsAcceptedResponse {
	public int code;
	public List<InvitationAcceptedResponse> invitationsAcceptedResponse;

	public enum InvitationsAcceptedResponseCode {
		SUCCESS, MISSING_FIELDS,
		MAIN_API_CALL_OBJECT_IS_NOT_FOUND, AUTHENTICATION_FAILED,
		UNRECOGNIZED;

		/**
		 * Maps 200, 201, 101 and 102 to named outcomes. For example, 101 gives
		 * MAIN_API_CALL_OBJECT_IS_NOT_FOUND, and any other number gives UNRECOGNIZED.
		 */
		public static InvitationsAcceptedResponseCode valueOf(final int code) {
			final InvitationsAcceptedResponseCode invitationsAcceptedResponseCode;
			switch (code) {
				case 200:
					invitationsAcceptedResponseCode = SUCCESS;
					break;
				case 201:
					invitationsAcceptedResponseCode = MISSING_FIELDS;
					break;
				case 101:
					invitationsAcceptedResponseCode = MAIN_API_CALL_OBJECT_IS_NOT_FOUND;
					break;
				case 102:
					invitationsAcceptedResponseCode = AUTHENTICATION_FAILED;
					break;
				default:
					invitationsAcceptedResponseCode = UNRECOGNIZED;
					break;
			}
			return invitationsAcceptedResponseCode;
		}
	}
}
