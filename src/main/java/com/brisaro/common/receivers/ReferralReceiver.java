/*
 * Handles install-referrer broadcasts in three independent steps, each with its own catch. First
 * the intent goes to Branch's InstallListener. Then it is forwarded, whatever its action, to every
 * receiver class named in this receiver's manifest meta-data. Finally, for INSTALL_REFERRER, the
 * URL-decoded referrer is saved either as a coupon (when it starts with "coupon_") or as the
 * referrer. The static helpers store, read and clear these values in separate private preference
 * files. A partner-coupon flag is kept in a third file.
 */
package com.brisaro.common.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.brisaro.common.CommonApplication;
import com.crashlytics.android.Crashlytics;

import io.branch.referral.InstallListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import unnamed.Logger;

public class ReferralReceiver extends BroadcastReceiver {
	
	private static final String STORAGE = "ReferralParamsFile";
	private static final String STORAGE_COUPON = "ReferralCouponParamsFile";
	private static final String STORAGE_KEY_REFERRER = "referrer";
	private static final String STORAGE_KEY_COUPON = "coupon";
	private static final String STORAGE_COUPON_PREFIX = "coupon_";

	/**
	 * Despite its name, this is a preference file name. The flag inside it is stored under the
	 * "coupon" key.
	 */
	private static final String STORAGE_KEY_PARTNER_COUPON = "ReferralCouponPartnerParamsFile";


	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug("StudioReferralReceiver", "onReceive");

        try {
            // A Branch failure is only logged, so forwarding and local storage still run.
            new InstallListener().onReceive(context, intent);
            Crashlytics.log("Branch.IO Refferal");
        }catch (Exception e)
        {
            Crashlytics.logException(e);
        }


        // forward the broadcast to every receiver class listed in this receiver's meta-data
        try {
            // Each meta-data value must be a receiver class name with a public no-argument
            // constructor. An exception in one receiver stops the loop, so later receivers are not
            // called. Missing meta-data makes keySet() throw, and forwarding is skipped.
            ActivityInfo ai = context.getPackageManager().getReceiverInfo(new ComponentName(context, getClass()), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            for (String key : bundle.keySet()) {
                String className = bundle.getString(key);
                BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(className).newInstance();
                receiver.onReceive(context, intent);
                Logger.debug("PASS STORAGE_KEY_REFERRER TO...",className);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        try{

        // A null action throws here, and the outer catch swallows it.
        if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {

            //pull out the referrer string
            String referrer = intent.getStringExtra("referrer");
            //check for null to prevent crashes
            if (referrer != null && referrer.length() != 0) {
                //decode the referrer
                try {
                    // For example, "utm_source%3Dads" decodes to "utm_source=ads". A "+" decodes
                    // to a space.
                    referrer = URLDecoder.decode(referrer, "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    //UTF-8 should always be supported, but handle the exception just in case
                    e.printStackTrace();
                    return;
                }

                // "coupon_SAVE10" stores "SAVE10" in the coupon file. Any other value is stored
                // whole as the referrer.
                if (referrer != null && referrer.startsWith(STORAGE_COUPON_PREFIX)) {
                    storeCoupon(context, referrer.substring(STORAGE_COUPON_PREFIX.length()));
                } else {
                    storeReferrer(context, referrer);
                }


            } else {

                // Reached for a null or empty referrer, which is logged and not stored.
                Logger.debug("ReferralReceiver", "onReceive: " + referrer);
            }
        }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
	
	/**
	 * Overwrites any earlier referrer. commit writes synchronously before returning.
	 */
	public static void storeReferrer(Context context, String referrer){
		SharedPreferences sharedPreferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(STORAGE_KEY_REFERRER, referrer);
		editor.commit();
	}
	public static void clearReferrer(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(STORAGE_KEY_REFERRER);
		editor.commit();
	}
	/**
	 * Returns null when no referrer is stored or after clearReferrer.
	 */
	public static String getReferrer(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
		return sharedPreferences.getString(STORAGE_KEY_REFERRER, null);
	}


    /**
     * Overwrites any earlier coupon in its own file, so it never collides with the referrer.
     */
    public static void storeCoupon(Context context, String coupon){
        SharedPreferences sharedPreferences = context.getSharedPreferences(STORAGE_COUPON, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(STORAGE_KEY_COUPON, coupon);
        editor.commit();
    }

    public static void clearCoupon(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(STORAGE_COUPON, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(STORAGE_KEY_COUPON);
        editor.commit();
    }
    /**
     * Returns null when no coupon is stored or after clearCoupon.
     */
    public static String getCoupon(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(STORAGE_COUPON, Context.MODE_PRIVATE);
        return sharedPreferences.getString(STORAGE_KEY_COUPON, null);
    }



    /**
     * Uses a third file, so it shares only the key name with the coupon string and never
     * overwrites it.
     */
    public static void storePartnerCouponFlag(Context context, boolean couponFlag){
        SharedPreferences sharedPreferences = context.getSharedPreferences(STORAGE_KEY_PARTNER_COUPON, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(STORAGE_KEY_COUPON, couponFlag);
        editor.commit();
    }

    /**
     * Defaults to false when the flag was never stored.
     */
    public static boolean getPartnerCouponFlag(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(STORAGE_KEY_PARTNER_COUPON, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(STORAGE_KEY_COUPON, false);
    }
}
