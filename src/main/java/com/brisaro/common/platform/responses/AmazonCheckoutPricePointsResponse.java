/*
 * Holds Amazon price points with a status code. It can turn them into the generic
 * CheckoutPricePointsResponse, so callers can handle this list and the Fortumo list through one
 * type. The nested enum decodes the same code.
 */
package com.brisaro.common.platform.responses;

import java.util.ArrayList;
import java.util.List;

public class AmazonCheckoutPricePointsResponse {
	
	public List<AmazonCheckoutPricePointResponse> amazonCheckoutPricePointsResponse;
	public int code;
	
	public CheckoutPricePointsResponse getCheckoutPricePointsResponse() {
		// A new list is needed because a List of AmazonCheckoutPricePointResponse is not
		// assignable to a List of CheckoutPricePointResponse. Elements are added by reference, not
		// copied. A null source list makes the loop throw NullPointerException, and an empty one
		// gives an empty result that still carries the code.
		List<CheckoutPricePointResponse> checkoutPricePointsResponse = new ArrayList<CheckoutPricePointResponse>();
		for (AmazonCheckoutPricePointResponse amazonCheckoutPricePointResponse : amazonCheckoutPricePointsResponse) {
			checkoutPricePointsResponse.add(amazonCheckoutPricePointResponse);
		}
		return new CheckoutPricePointsResponse(code, checkoutPricePointsResponse);
	}	
	
	public enum AmazonCheckoutPricePointsResponseCode {
		SUCCESS, AUTHENTICATION_FAILED, MISSING_FIELDS, UNRECOGNIZED;
		
	    public static AmazonCheckoutPricePointsResponseCode valueOf (int responseCode)
	    {
	    	AmazonCheckoutPricePointsResponseCode returnValue = UNRECOGNIZED;
	    	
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
