/*
 * Holds two Long lists, one for male and one for female accessories, plus an int code that the
 * nested enum decodes.
 */
package com.brisaro.common.platform.responses;

import java.util.List;

public class AccessoriesSavedResponse {

	public List<Long> maleAccessoriesSavedResponse, femaleAccessoriesSavedResponse;
	public int code;
	
	public enum AccessoriesSavedResponseCode {
		SUCCESS, AUTHENTICATION_FAILED, MISSING_FIELDS, UNRECOGNIZED;
		
	    /**
	     * Starts from UNRECOGNIZED and replaces it only when the code is 200, 102 or 201. For
	     * example, 404 or 0 leaves UNRECOGNIZED.
	     */
	    public static AccessoriesSavedResponseCode valueOf (int responseCode)
	    {
	    	AccessoriesSavedResponseCode returnValue = UNRECOGNIZED;
	    	
	    	switch (responseCode)
	    	{
	    		case 200: returnValue = SUCCESS; break;
	    		case 102: returnValue = AUTHENTICATION_FAILED; break;
	    		case 201: returnValue = MISSING_FIELDS; break;
	    	}
	    	
	    	return (returnValue);
	    }		    
	}
}
