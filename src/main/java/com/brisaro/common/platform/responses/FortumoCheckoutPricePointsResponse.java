/*
 * Holds Fortumo price points with a status code and converts them to the generic
 * CheckoutPricePointsResponse, mirroring the Amazon version. The nested enum decodes the same
 * code.
 */
package com.brisaro.common.platform.responses;

import java.util.ArrayList;
import java.util.List;

public class FortumoCheckoutPricePointsResponse {
	
	public List<FortumoCheckoutPricePointResponse> fortumoCheckoutPricePointsResponse;
	public int code;
	
	public CheckoutPricePointsResponse getCheckoutPricePointsResponse()	{
		
		// Copying into a new list is what lets the Fortumo elements be passed as the generic list
		// type, since generic lists are not covariant. The elements themselves are shared, not
		// cloned. A null fortumoCheckoutPricePointsResponse throws NullPointerException in the
		// loop.
		List<CheckoutPricePointResponse> checkoutPricePointsResponse = new ArrayList<CheckoutPricePointResponse>();
		for (FortumoCheckoutPricePointResponse fortumoCheckoutPricePointResponse: fortumoCheckoutPricePointsResponse) {
			checkoutPricePointsResponse.add(fortumoCheckoutPricePointResponse);
		}
		
		return new CheckoutPricePointsResponse(code, checkoutPricePointsResponse);
	}		
	
	public enum FortumoCheckoutPricePointsResponseCode {
		SUCCESS, AUTHENTICATION_FAILED, MISSING_FIELDS, UNRECOGNIZED;
		
	    /**
	     * Returns SUCCESS for 200, AUTHENTICATION_FAILED for 102, MISSING_FIELDS for 201, and
	     * UNRECOGNIZED otherwise.
	     */
	    public static FortumoCheckoutPricePointsResponseCode valueOf (int responseCode)
	    {
	    	FortumoCheckoutPricePointsResponseCode returnValue = UNRECOGNIZED;
	    	
	    	switch (responseCode)
	    	{
	    		case 200: returnValue = SUCCESS; break;
	    		case 102: returnValue = AUTHENTICATION_FAILED; break;
	    		case 201: returnValue = MISSING_FIELDS; break;
	    	}
	    	
	    	return returnValue;
	    }		    
	}
}
