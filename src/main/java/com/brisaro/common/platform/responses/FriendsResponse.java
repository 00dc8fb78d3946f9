/*
 * Holds a list of friend entries and a status code that the nested enum decodes.
 */
package com.brisaro.common.platform.responses;

import java.util.List;

public class FriendsResponse {
	
	public List<FriendResponse> friendsResponse;
	public int code;
	
	public enum FriendsResponseCode {
		SUCCESS, AUTHENTICATION_FAILED, MAIN_API_CALL_OBJECT_IS_NOT_FOUND, MISSING_FIELDS, FACEBOOK_ACCESS_TOKEN_IS_NO_LONGER_VALID, FACEBOOK_ACCESS_IS_CURRENTLY_UNAVAILABLE, UNRECOGNIZED;
		
	    /**
	     * Uses the same six mappings as the Facebook friends enum: 200, 101, 102, 201, 107 and
	     * 108. For example, 107 gives FACEBOOK_ACCESS_TOKEN_IS_NO_LONGER_VALID, and any other
	     * value gives UNRECOGNIZED.
	     */
	    public static FriendsResponseCode valueOf (int responseCode)
	    {
	    	FriendsResponseCode returnValue = UNRECOGNIZED;
	    	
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
