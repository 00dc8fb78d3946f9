/*
 * Result of redeeming a coupon: a final code set at construction, plus chip and diamond winnings.
 * The nested enum translates the code and covers user lookup, Facebook access, diamond balance,
 * ticket and promo code outcomes.
 */
package com.brisaro.common.platform.responses;

public class CouponRedemptionResponse {
	
	public CouponRedemptionResponse(int code) {

		this.code = code;
	}

	public final int code;
	/**
	 * The constructor does not set these, so both stay 0 until the caller assigns them.
	 */
	public long wonChips, wonDiamonds;
	
	public enum CouponRedemptionResponseCode {
		
		SUCCESS, MISSING_FIELDS, AUTHENTICATION_FAILED, USER_NOT_ELIGIBLE_FOR_DAILY_BONUS, GENERAL_USER_NOT_FOUND, 
		EMAIL_DOESNT_EXIST, THERE_IS_NOT_ANY_ANDROID_C2DM_REGISTRATION_WHILE_REGISTER_EDIT, FACEBOOK_ACCESS_TOKEN_IS_NO_LONGER_VALID, 
		FACEBOOK_ACCESS_IS_CURRENTLY_UNAVAILABLE, INVALID_USER_NAME, NOT_ENOUGH_DIAMONDS, TICKET_NOT_AVAILABLE, UNRECOGNIZED,
		INVALID_PROMO_CODE, EXPIRED_PROMO_CODE, USED_PROMO_CODE;
		
	    /**
	     * Maps thirteen codes: 200, 201, 101, 105 to 110, 204, and 300 to 302. For example, 301
	     * gives EXPIRED_PROMO_CODE, 106 gives the C2DM registration value, and an unlisted value
	     * such as 999 gives UNRECOGNIZED.
	     */
	    public static CouponRedemptionResponseCode valueOf (int responseCode)
	    {
	    	CouponRedemptionResponseCode returnValue = UNRECOGNIZED;
	    	
	    	switch (responseCode)
	    	{
	    		case 200: returnValue = SUCCESS; break;
	    		case 201: returnValue = MISSING_FIELDS; break;
	    		case 105: returnValue = EMAIL_DOESNT_EXIST; break;
	    		case 107: returnValue = FACEBOOK_ACCESS_TOKEN_IS_NO_LONGER_VALID; break;
	    		case 108: returnValue = FACEBOOK_ACCESS_IS_CURRENTLY_UNAVAILABLE; break;
	    		case 109: returnValue = INVALID_USER_NAME; break;
	    		case 110: returnValue = NOT_ENOUGH_DIAMONDS; break;
	    		case 106: returnValue = THERE_IS_NOT_ANY_ANDROID_C2DM_REGISTRATION_WHILE_REGISTER_EDIT; break;
	    		case 204: returnValue = TICKET_NOT_AVAILABLE; break;
	    		case 101: returnValue = GENERAL_USER_NOT_FOUND; break;	    		
	    		case 300: returnValue = INVALID_PROMO_CODE; break;
	    		case 301: returnValue = EXPIRED_PROMO_CODE; break;
	    		case 302: returnValue = USED_PROMO_CODE; break;
	    	}
	    	
	    	return (returnValue);
	    }		    
	}
}
