/*
 * Pairs a status code with a FavoriteStatus value. Both are final and fixed by the constructor, so
 * an instance cannot change after it is built.
 */
package com.brisaro.common.platform.responses;

import com.brisaro.common.platform.responses.enumerations.FavoriteStatus;

public class FavoriteStatusResponse {
	
	public FavoriteStatusResponse(int code, FavoriteStatus favorite_status) {

		this.code = code;
		this.favorite_status = favorite_status;
	}

	public final int code;
	public final FavoriteStatus favorite_status; 
	
	public enum FavoriteStatusResponseCode {
		SUCCESS, AUTHENTICATION_FAILED, GENERAL_USER_IS_NOT_FOUND, MISSING_FIELDS, UNRECOGNIZED;
		
	    /**
	     * Adds 101, meaning the general user was not found, to the common 200, 102 and 201
	     * mappings. Any other code gives UNRECOGNIZED.
	     */
	    public static FavoriteStatusResponseCode valueOf (int responseCode)
	    {
	    	FavoriteStatusResponseCode returnValue = UNRECOGNIZED;
	    	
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
