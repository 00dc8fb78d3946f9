/*
 * Holds a list of Facebook friend entries, two long counters (total and invited) and a status
 * code. Both counters are 0 unless assigned.
 */
package com.brisaro.common.platform.responses;

import java.util.List;

public class FacebookFriendsResponse {
	
	public List<FacebookFriendResponse> facebookFriendsResponse;
	public int code;
	public long total_facebook_friends, invited_facebook_friends;
	
	public enum FacebookFriendsResponseCode {
		SUCCESS, AUTHENTICATION_FAILED, MAIN_API_CALL_OBJECT_IS_NOT_FOUND, MISSING_FIELDS, FACEBOOK_ACCESS_TOKEN_IS_NO_LONGER_VALID, FACEBOOK_ACCESS_IS_CURRENTLY_UNAVAILABLE, UNRECOGNIZED;
		
	    /**
	     * Besides 200, 102 and 201, maps 101 to MAIN_API_CALL_OBJECT_IS_NOT_FOUND, and 107 and 108
	     * to the two Facebook access states. For example, 108 gives
	     * FACEBOOK_ACCESS_IS_CURRENTLY_UNAVAILABLE, and any other value gives UNRECOGNIZED.
	     */
	    public static FacebookFriendsResponseCode valueOf (int responseCode)
	    {
	    	FacebookFriendsResponseCode returnValue = UNRECOGNIZED;
	    	
	    	switch (responseCode)
	    	{
	    		case 200: returnValue = SUCCESS; break;
	    		case 101: returnValue = MAIN_API_CALL_OBJECT_IS_NOT_FOUND; break;
	    		case 102: returnValue = AUTHENTICATION_FAILED; break;
	    		case 201: returnValue = MISSING_FIELDS; break;
	    		case 107: returnValue = FACEBOOK_ACCESS_TOKEN_IS_NO_LONGER_VALID; break;
	    		case 108: returnValue = FACEBOOK_ACCESS_IS_CURRENTLY_UNAVAILABLE; break;
	    	}
	    	
	    	return (returnValue);
	    }		    
	}	
}
