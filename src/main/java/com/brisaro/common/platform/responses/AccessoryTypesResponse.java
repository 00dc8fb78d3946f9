/*
 * Bundles the male and female accessory type lists and the accessory sets with an int status code.
 */
package com.brisaro.common.platform.responses;

import java.util.List;

public class AccessoryTypesResponse {

	public List<AccessoryTypeResponse> maleAccessoryTypesResponse, femaleAccessoryTypesResponse;
	public List<AccessorySetResponse> accessorySetsResponse;
	public int code;
	
	public enum AccessoryTypesResponseCode {
		SUCCESS, MISSING_FIELDS, AUTHENTICATION_FAILED, UNRECOGNIZED;
		
	    /**
	     * The cases are listed in a different order from the neighbouring enums, but the result is
	     * the same: 200 is SUCCESS, 201 is MISSING_FIELDS, 102 is AUTHENTICATION_FAILED, and any
	     * other value is UNRECOGNIZED.
	     */
	    public static AccessoryTypesResponseCode valueOf (int responseCode)
	    {
	    	AccessoryTypesResponseCode returnValue = UNRECOGNIZED;
	    	
	    	switch (responseCode)
	    	{
	    		case 200: returnValue = SUCCESS; break;
	    		case 201: returnValue = MISSING_FIELDS; break;
	    		case 102: returnValue = AUTHENTICATION_FAILED; break;
	    	}
	    	
	    	return (returnValue);
	    }		    
	}
}
