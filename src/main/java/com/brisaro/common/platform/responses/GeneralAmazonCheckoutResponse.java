/*
 * Result of an Amazon checkout: a status code plus the purchased and bonus price points. All three
 * are final and set in the constructor. The nested enum decodes the code.
 */
package com.brisaro.common.platform.responses;

public class GeneralAmazonCheckoutResponse {

	public GeneralAmazonCheckoutResponse(int code,
			AmazonCheckoutPricePointResponse purchasedAmazonCheckoutPricePoint,
			AmazonCheckoutPricePointResponse bonusAmazonCheckoutPricePoint) {

		this.code = code;
		this.purchasedAmazonCheckoutPricePoint = purchasedAmazonCheckoutPricePoint;
		this.bonusAmazonCheckoutPricePoint = bonusAmazonCheckoutPricePoint;
	}

	public final int code;
	public final AmazonCheckoutPricePointResponse purchasedAmazonCheckoutPricePoint, bonusAmazonCheckoutPricePoint;
	
	public enum GeneralGoogleCheckoutResponseCode {
		SUCCESS, MAIN_API_CALL_OBJECT_IS_NOT_FOUND, PURCHASE_STANGE_CHANGED_HAS_ALREADY_PROCESSED, AUTHENTICATION_FAILED, MISSING_FIELDS, UNRECOGNIZED;
		
	    /**
	     * Adds 101 and 103 to the common 200, 102 and 201 mappings. For example, 103 gives
	     * PURCHASE_STANGE_CHANGED_HAS_ALREADY_PROCESSED, and 0 gives UNRECOGNIZED.
	     */
	    public static GeneralGoogleCheckoutResponseCode valueOf (int responseCode)
	    {
	    	GeneralGoogleCheckoutResponseCode returnValue = UNRECOGNIZED;
	    	
	    	switch (responseCode)
	    	{
	    		case 200: returnValue = SUCCESS; break;
	    		case 101: returnValue = MAIN_API_CALL_OBJECT_IS_NOT_FOUND; break;
	    		case 103: returnValue = PURCHASE_STANGE_CHANGED_HAS_ALREADY_PROCESSED; break;
	    		case 102: returnValue = AUTHENTICATION_FAILED; break;
	    		case 201: returnValue = MISSING_FIELDS; break;
	    	}
	    	
	    	return (returnValue);
	    }		    
	}	
}
