/*
 * Carries a list of Long values from an accessory purchase call and an int status code. The nested
 * enum turns that code into a named outcome: 200, 102 and 201 have names, and any other value
 * becomes UNRECOGNIZED.
 */
package com.brisaro.common.platform.responses;

import java.util.List;

public class AccessoriesPurchasedResponse {

	public List<Long> accessoriesPurchasedResponse;
	public int code;
	
	public enum AccessoriesPurchasedResponseCode {
		SUCCESS, AUTHENTICATION_FAILED, MISSING_FIELDS, UNRECOGNIZED;
		
	    /**
	     * This overloads the valueOf(String) that the compiler generates for every enum, so
	     * passing an int selects this code mapping instead.
	     */
	    public static AccessoriesPurchasedResponseCode valueOf (int responseCode)
	    {
	    	AccessoriesPurchasedResponseCode returnValue = UNRECOGNIZED;
	    	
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
