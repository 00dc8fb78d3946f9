// Stand-in for the Google Play in-app billing service (IInAppBillingService, API 3) that BillingHelper talks to.
// Unpaid unless a test sets paid: it owns no purchases and a purchase flow ends as cancelled by the user.
// When paid, a purchase is owned until consumed, and the buy intent carries the result the Play purchase screen would return.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class IInAppBillingService
{
	public static boolean paid;

	private static final Map<String, String> ownedPurchases = new LinkedHashMap<String, String>();

	private final Context context;

	public IInAppBillingService(Context context)
	{
		this.context = context;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException
	{
		// Returns 0 whatever the API version, package and type, whereas the Play service returns
		// an error code for a version or type it doesn't support.
		return 0;
	}

	/**
	 * type and continuationToken are ignored, so every owned purchase comes back in one bundle
	 * with no continuation token, whereas Play pages long lists.
	 */
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException
	{
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> purchases = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		synchronized (ownedPurchases)
		{
			for (String purchaseData : ownedPurchases.values())
			{
				try
				{
					skus.add(new JSONObject(purchaseData).getString("productId"));
				}
				catch (JSONException e)
				{
					throw new RemoteException(e.getMessage());
				}
				purchases.add(purchaseData);
				// Each signature is empty here, whereas Play signs each purchase's data.
				signatures.add("");
			}
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException
	{
		Bundle bundle = new Bundle();
		if (!paid)
		{
			bundle.putInt("RESPONSE_CODE", 1);
			return bundle;
		}

		String purchaseToken = UUID.randomUUID().toString();
		String purchaseData;
		try
		{
			purchaseData = new JSONObject()
					.put("orderId", "stand-in." + purchaseToken)
					.put("packageName", packageName)
					.put("productId", sku)
					.put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", 0)
					.put("developerPayload", developerPayload)
					.put("purchaseToken", purchaseToken)
					.toString();
		}
		catch (JSONException e)
		{
			throw new RemoteException(e.getMessage());
		}
		synchronized (ownedPurchases)
		{
			ownedPurchases.put(purchaseToken, purchaseData);
		}

		Intent result = new Intent("com.android.vending.billing.PURCHASE");
		result.putExtra("RESPONSE_CODE", 0);
		result.putExtra("INAPP_PURCHASE_DATA", purchaseData);
		result.putExtra("INAPP_DATA_SIGNATURE", "");
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, result, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException
	{
		synchronized (ownedPurchases)
		{
			return ownedPurchases.remove(purchaseToken) != null ? 0 : 8;
		}
	}
}
