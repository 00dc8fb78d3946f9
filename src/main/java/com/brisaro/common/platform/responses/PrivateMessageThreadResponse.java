/*
 * Carries one private message thread as an immutable reply: a status code, the thread id, total
 * and new message counts, a friendship status, a light user profile and the list of messages.
 * Every field is set once in the constructor. The nested enum decodes the code into one of six
 * outcomes.
 */
package com.brisaro.common.platform.responses;

import com.brisaro.common.platform.responses.enumerations.FriendshipStatus;

import java.util.List;

public class PrivateMessageThreadResponse {

    public final int code;

    public final long thread_id;
    /**
     * The two counts are stored as given. Nothing here checks that the new count stays within the
     * total or that either count matches the size of the message list.
     */
    public final int total_private_messages;
    public final int new_private_messages;

    public final FriendshipStatus friendship_status;

    public final GeneralUserLightResponse generalUserLightResponse;
    public final List<PrivateMessageResponse> privateMessagesResponse;


    public PrivateMessageThreadResponse(int code,
                                        long thread_id,
                                        int total_private_messages,
                                        int new_private_messages,
                                        FriendshipStatus friendship_status,
                                        GeneralUserLightResponse generalUserLightResponse,
                                        List<PrivateMessageResponse> privateMessagesResponse) {

        this.code = code;
        this.thread_id = thread_id;
        this.total_private_messages = total_private_messages;
        this.new_private_messages = new_private_messages;
        this.friendship_status = friendship_status;
        this.generalUserLightResponse = generalUserLightResponse;
        this.privateMessagesResponse = privateMessagesResponse;
    }


    public enum PrivateMessageThreadResponseCode {
        SUCCESS, MISSING_FIELDS, AUTHENTICATION_FAILED, ACTION_IS_NOT_ALLOWED, THREAD_NOT_FOUND, UNRECOGNIZED;

        /**
         * Five numbers are recognized: 200, 201, 102, 103 and 101. Here 101 means
         * THREAD_NOT_FOUND, while MainResponseCode reads the same number as
         * GENERAL_USER_NOT_FOUND, so a code must be decoded with the enum of its own reply. Any
         * other value, such as 204, is UNRECOGNIZED.
         */
        public static PrivateMessageThreadResponseCode valueOf(int privateMessageThreadResponseCode) {

            PrivateMessageThreadResponseCode privateMessageThreadResponseCodeEnum;
            switch (privateMessageThreadResponseCode) {
                case 200:
                    privateMessageThreadResponseCodeEnum = SUCCESS;
                    break;
                case 201:
                    privateMessageThreadResponseCodeEnum = MISSING_FIELDS;
                    break;
                case 102:
                    privateMessageThreadResponseCodeEnum = AUTHENTICATION_FAILED;
                    break;
                case 103:
                    privateMessageThreadResponseCodeEnum = ACTION_IS_NOT_ALLOWED;
                    break;
                case 101:
                    privateMessageThreadResponseCodeEnum = THREAD_NOT_FOUND;
                    break;
                default:
                    privateMessageThreadResponseCodeEnum = UNRECOGNIZED;
            }

            return privateMessageThreadResponseCodeEnum;
        }
    }

}
