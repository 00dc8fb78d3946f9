/*
 * Pairs a status code with a price point list, both final. Outside this package it is built only
 * through the Amazon and Fortumo converters, because the constructor is package-private.
 */
package com.brisaro.common.platform.responses;

import java.util.List;

public class CheckoutPricePointsResponse {

	public final int code;
	/**
	 * The reference is final, but the list is stored without copying, so later changes made by
	 * whoever built it show through here.
	 */
	public final List<CheckoutPricePointResponse> checkoutPricePointsResponse;
	
	CheckoutPricePointsResponse(int code, List<CheckoutPricePointResponse> checkoutPricePointsResponse) {

		this.code = code;
		this.checkoutPricePointsResponse = checkoutPricePointsResponse;
	}
	
	public enum CheckoutPricePointsResponseCode {
		SUCCESS, AUTHENTICATION_FAILED, MISSING_FIELDS, UNRECOGNIZED;
		
	    public static CheckoutPricePointsResponseCode valueOf (int responseCode)
	    {
	    	CheckoutPricePointsResponseCode returnValue = UNRECOGNIZED;
	    	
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
