/*
 * Result of looking up a coupon. The constructor sets the code, but the field stays mutable.
 * Chips, diamonds and scratch tickets start at 0, and coupon_name starts at null until assigned.
 */
package com.brisaro.common.platform.responses;

public class CouponResponse {
	
	public CouponResponse(int code) {

		this.code = code;
	}

	public int code;
	public long chips, diamonds;
	public int scratch_tickets;
	public String coupon_name;
	
	public enum CouponResponseCode {
		SUCCESS, MISSING_FIELDS, COUPON_NOT_FOUND, COUPON_IS_ALREADY_USED, COUPON_IS_FOUND_BUT_IS_ISSUED_FOR_ANOTHER_GAME, AUTHENTICATION_FAILED, UNRECOGNIZED;
		
	    /**
	     * Adds three coupon outcomes to the common 200, 102 and 201: 202, 203 and 204. For
	     * example, 203 gives COUPON_IS_ALREADY_USED, and any unlisted value gives UNRECOGNIZED.
	     */
	    public static CouponResponseCode valueOf (int responseCode)
	    {
	    	CouponResponseCode returnValue = UNRECOGNIZED;
	    	
	    	switch (responseCode)
	    	{
	    		case 200: returnValue = SUCCESS; break;
	    		case 102: returnValue = AUTHENTICATION_FAILED; break;
	    		case 201: returnValue = MISSING_FIELDS; break;
	    		case 202: returnValue = COUPON_NOT_FOUND; break;
	    		case 203: returnValue = COUPON_IS_ALREADY_USED; break;
	    		case 204: returnValue = COUPON_IS_FOUND_BUT_IS_ISSUED_FOR_ANOTHER_GAME; break;
	    	}
	    	
	    	return (returnValue);
	    }		    
	}
}
