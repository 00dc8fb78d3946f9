/*
 * Pairs a status code with a FriendshipStatus value. Both fields are final and set once in the
 * constructor.
 */
package com.brisaro.common.platform.responses;

import com.brisaro.common.platform.responses.enumerations.FriendshipStatus;

public class FriendshipStatusResponse {
	
	public FriendshipStatusResponse(int code, FriendshipStatus friendship_status) {

		this.code = code;
		this.friendship_status = friendship_status;
	}

	public final int code;
	public final FriendshipStatus friendship_status; 
	
	public enum FriendshipStatusResponseCode {
		SUCCESS, AUTHENTICATION_FAILED, MAX_FRIENDS_REACHED, GENERAL_USER_IS_NOT_FOUND, MISSING_FIELDS, UNRECOGNIZED;
		
	    /**
	     * Returns SUCCESS for 200, AUTHENTICATION_FAILED for 102, MISSING_FIELDS for 201, and
	     * GENERAL_USER_IS_NOT_FOUND for 101. Any other value, for example 0, gives UNRECOGNIZED.
	     */
	    public static FriendshipStatusResponseCode valueOf (int responseCode)
	    {
	    	FriendshipStatusResponseCode returnValue = UNRECOGNIZED;
	    	
	    	switch (responseCode)
	    	{
	    		case 200: returnValue = SUCCESS; break;
	    		case 102: returnValue = AUTHENTICATION_FAILED; break;
	    		case 201: returnValue = MISSING_FIELDS; break;
	    		case 101: returnValue = GENERAL_USER_IS_NOT_FOUND; break;
	    	}
	    	
	    	return (returnValue);
	    }		    
	}	
}
