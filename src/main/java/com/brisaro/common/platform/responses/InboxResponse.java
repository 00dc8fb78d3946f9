/*
 * Holds an inbox result: a code, a thread count and a list of message threads, all fixed at
 * construction. The nested enum decodes the code.
 */
package com.brisaro.common.platform.responses;

import java.util.List;

/**
 * <p/>
 *  The general inbox response.
 * <p/>
 */
@SuppressWarnings("unused")
public class InboxResponse {
    /**
     * total_threads is stored separately from the list and is not derived from its size, so the
     * two can differ.
     */
    public final int code,total_threads;
    public final List<PrivateMessageThreadResponse> privateMessageThreadsResponse;

    /**
     * Stores the list reference as given, without copying it or checking it for null.
     */
    public InboxResponse(final int code, final int total_threads, final List<PrivateMessageThreadResponse> privateMessageThreadsResponse) {
        this.code = code;
        this.total_threads = total_threads;
        this.privateMessageThreadsResponse = privateMessageThreadsResponse;
    }

		public enum InboxResponseCode {
			SUCCESS, MISSING_FIELDS,
			AUTHENTICATION_FAILED,
			UNRECOGNIZED;

			/**
			 * For example, 201 gives MISSING_FIELDS and 101 gives UNRECOGNIZED.
			 */
			public static InboxResponseCode valueOf(final int code) {
				final InboxResponseCode inboxResponseCode;
				switch (code) {
					case 200:
						inboxResponseCode = SUCCESS;
						break;
					case 201:
						inboxResponseCode = MISSING_FIELDS;
						break;
					case 102:
						inboxResponseCode = AUTHENTICATION_FAILED;
						break;
					default:
						inboxResponseCode = UNRECOGNIZED;
						break;
				}
				return inboxResponseCode;
			}
		}
}
