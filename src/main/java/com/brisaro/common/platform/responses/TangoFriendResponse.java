/*
 * Holds one friend entry as a single mutable t_uid string.
 */
package com.brisaro.common.platform.responses;

public class TangoFriendResponse {
    public String t_uid;
}
