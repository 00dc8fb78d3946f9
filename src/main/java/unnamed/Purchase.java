package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: the purchase data JSON and its signature.
 */
public class Purchase {

	String mOrderId;
	String mPackageName;
	String mSku;
	long mPurchaseTime;
	int mPurchaseState;
	String mDeveloperPayload;
	String mToken;
	String mOriginalJson;
	String mSignature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(mOriginalJson);
		mOrderId = o.optString("orderId");
		mPackageName = o.optString("packageName");
		mSku = o.optString("productId");
		mPurchaseTime = o.optLong("purchaseTime");
		mPurchaseState = o.optInt("purchaseState");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
		mSignature = signature;
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	/**
	 * The purchase as the game server's purchase_state_changed call takes it.
	 */
	public PurchaseInfo getPurchaseInfo() {
		return new PurchaseInfo(mPurchaseState, mSku, mOrderId, mPurchaseTime, mDeveloperPayload, mOriginalJson, mSignature);
	}

	@Override
	public String toString() {
		return "Purchase:" + mOriginalJson;
	}
}
