/*
 * Runs in-app purchases against the store service. startSetup connects and checks support,
 * queryInventoryAsync lists the purchases the user owns, and launchPurchaseFlow with
 * handleActivityResult carries one purchase through the store screen, the game server check and
 * consumption. Inventory queries and purchase flows share one busy flag: flagStartAsync sets it
 * and throws IllegalStateException if it is already set, and endAsyncOperation clears it. Blocking
 * store and server calls run on new threads, which copy mService into a local first and post their
 * results through mHandler. The request code and listener of the pending purchase are kept in
 * fields between the launch and the result.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Pair;

import com.android.vending.billing.IInAppBillingService;
import com.brisaro.common.billingv3.IabException;
import com.brisaro.common.platform.requests.SendGooglePurchaseStateChangedRequest;
import com.brisaro.common.platform.responses.GeneralGoogleCheckoutResponse;
import com.brisaro.common.platform.responses.GeneralGoogleCheckoutResponse.GeneralGoogleCheckoutResponseCode;
import com.brisaro.common.platform.responses.ResponseError;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Google Play in-app billing (API 3). A bought item is reported to the game server with
 * SendGooglePurchaseStateChangedRequest and, once the server accepts it, consumed so that it can
 * be bought again. Listener results are delivered on the main thread.
 */
public class BillingHelper {

	private static final String TAG = "BillingHelper";

	/**
	 * Store response codes; BillingResult.isSuccess treats only 0 as success, and any other store
	 * code is passed on unchanged.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	/**
	 * Codes for failures on the helper's side, kept negative so they stay apart from the two store
	 * codes above; getResponseDesc gives each one a text.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	/**
	 * Sent with the setup, inventory and buy-intent calls, so only one-time in-app items are
	 * handled.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * Keys read from the service's reply bundles and from the Intent that the purchase screen
	 * returns.
	 */
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	public interface SetupFinishedListener {
		void onIabSetupFinished(BillingResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(BillingResult result, Inventory inventory);
	}

	/**
	 * On success, purchase is the bought item and response is the game server's answer to it.
	 */
	public interface PurchaseFinishedListener {
		void onIabPurchaseFinished(BillingResult result, Purchase purchase, GeneralGoogleCheckoutResponse response);
	}

	public interface ConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, BillingResult result);
	}

	/**
	 * The application context, so the helper does not keep a reference to the activity it was
	 * created from.
	 */
	private final Context mContext;
	private final Handler mHandler;
	/**
	 * Set by startSetup and cleared by dispose, so the other operations must be called between
	 * those two.
	 */
	private IInAppBillingService mService;
	private boolean mDebugLog = false;

	/**
	 * Busy flag and the name of the running operation, which is used only in the exception
	 * message; both are guarded by the instance lock in flagStartAsync and endAsyncOperation.
	 */
	private boolean mAsyncInProgress = false;
	private String mAsyncOperation = "";

	/**
	 * Saved when the purchase screen is launched so that handleActivityResult can recognise its
	 * result; the listener is cleared again when that result is taken.
	 */
	private int mRequestCode;
	private PurchaseFinishedListener mPurchaseListener;

	public BillingHelper(Context context) {
		mContext = context.getApplicationContext();
		mHandler = new Handler(Looper.getMainLooper());
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Connects to the store and checks that it supports in-app billing API 3.
	 */
	public void startSetup(SetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		mService = new IInAppBillingService(mContext);
		int response;
		try {
			// A response other than 0, or a RemoteException mapped to -1001, reports setup as
			// failed; the listener is called on the calling thread.
			response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
		}
		catch (RemoteException e) {
			response = IABHELPER_REMOTE_EXCEPTION;
		}
		if (listener != null) {
			listener.onIabSetupFinished(new BillingResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support."));
		}
	}

	public void dispose() {
		logDebug("Disposing.");
		// Dropping the pending listener means a purchase result that arrives later reaches no one.
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * Reads the purchases the user owns on a worker thread.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// Copied before the thread starts, so the worker uses the service that was current at call
		// time even if dispose later clears the field.
		final IInAppBillingService service = mService;
		// Throws here, on the caller's thread, when a purchase flow or another query still holds
		// the flag.
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			@Override
			public void run() {
				BillingResult result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				Inventory inventory = null;
				try {
					inventory = queryInventory(service);
				}
				catch (IabException e) {
					result = e.getResult();
				}
				// Cleared before the result is posted, so the listener may start the next
				// operation at once.
				endAsyncOperation();

				final BillingResult finalResult = result;
				final Inventory finalInventory = inventory;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finalResult, finalInventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Pages through the owned purchases. Each call returns one batch and a continuation token, and
	 * the loop repeats while that token is non-empty. A nonzero response, a RemoteException or
	 * unparseable purchase JSON aborts the whole query with an IabException, so a partial
	 * inventory is never returned.
	 */
	private Inventory queryInventory(IInAppBillingService service) throws IabException {
		Inventory inventory = new Inventory();
		String continueToken = null;
		do {
			Bundle ownedItems;
			try {
				ownedItems = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			}
			catch (RemoteException e) {
				throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
			}
			// A reply without a response code counts as OK.
			int response = ownedItems.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				throw new IabException(response, "Error refreshing inventory (querying owned items).");
			}
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// The data and signature lists are paired by index, so entry i of each makes one
			// Purchase.
			for (int i = 0; i < purchaseDataList.size(); ++i) {
				try {
					inventory.addPurchase(new Purchase(purchaseDataList.get(i), signatureList.get(i)));
				}
				catch (JSONException e) {
					throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing purchase data.", e);
				}
			}
			// A null or empty token ends the loop; any other token is sent with the next request
			// to fetch the following page.
			continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
		} while (continueToken != null && continueToken.length() > 0);
		return inventory;
	}

	/**
	 * Opens the store's purchase screen for sku; its result comes back to the activity's
	 * onActivityResult with requestCode, which must pass it to handleActivityResult. When the store
	 * refuses at once, listener gets the failure here.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String extraData) {
		// The flag is set before the buy intent is requested. Each failure path below clears it
		// again, while a successful launch leaves it set until handleActivityResult.
		flagStartAsync("launchPurchaseFlow");
		logDebug("Constructing buy intent for " + sku);
		BillingResult result;
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				result = new BillingResult(response, "Unable to buy item");
			}
			else {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
				// Stored only after the store accepts, just before the screen opens, so an
				// immediate failure leaves any earlier values in place.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				// Empty fill-in intent and zero flags; the outcome of the screen comes back later
				// through the activity's onActivityResult.
				activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		}
		catch (SendIntentException e) {
			result = new BillingResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		}
		catch (RemoteException e) {
			result = new BillingResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		endAsyncOperation();
		if (listener != null) {
			listener.onIabPurchaseFinished(result, null, null);
		}
	}

	/**
	 * Takes the purchase screen's result. Returns false when requestCode is not the one the flow
	 * was launched with.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other code belongs to a different screen; nothing is cleared and the caller handles
		// it.
		if (requestCode != mRequestCode) {
			return false;
		}
		// The flag and the stored listener are cleared before any branch, so every outcome below
		// frees the helper for the next operation.
		endAsyncOperation();
		PurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		if (data == null) {
			finishPurchase(listener, new BillingResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null, null);
			return true;
		}

		// An Intent without a response code counts as OK.
		int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

		// Result OK with code 0 goes on to the server check. Result OK with another code reports
		// that code, RESULT_CANCELED reports -1005, and any other result code reports -1006.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null || dataSignature == null) {
				finishPurchase(listener, new BillingResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature"), null, null);
				return true;
			}
			Purchase purchase;
			try {
				purchase = new Purchase(purchaseData, dataSignature);
			}
			catch (JSONException e) {
				finishPurchase(listener, new BillingResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null, null);
				return true;
			}
			// The listener is called later from the worker thread through finishPurchase, not
			// here.
			verifyAndConsume(purchase, listener);
		}
		else if (resultCode == Activity.RESULT_OK) {
			finishPurchase(listener, new BillingResult(responseCode, "Problem purchasing item."), null, null);
		}
		else if (resultCode == Activity.RESULT_CANCELED) {
			finishPurchase(listener, new BillingResult(IABHELPER_USER_CANCELLED, "User canceled."), null, null);
		}
		else {
			finishPurchase(listener, new BillingResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null, null);
		}
		return true;
	}

	/**
	 * On a worker thread: the game server is told of the purchase, and only when it answers
	 * SUCCESS is the purchase consumed and reported as a success.
	 */
	private void verifyAndConsume(final Purchase purchase, final PurchaseFinishedListener listener) {
		final IInAppBillingService service = mService;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A blocking call to the game server, which is why this runs on a worker thread;
				// when first is null, second is what gets logged.
				Pair<GeneralGoogleCheckoutResponse, ResponseError> verification = new SendGooglePurchaseStateChangedRequest(purchase.getPurchaseInfo()).call();
				GeneralGoogleCheckoutResponse response = verification.first;
				// valueOf turns the response's code field into the enum; only SUCCESS lets the
				// purchase be consumed.
				if (response == null || GeneralGoogleCheckoutResponseCode.valueOf(response.code) != GeneralGoogleCheckoutResponseCode.SUCCESS) {
					logDebug("The game server did not accept the purchase: " + (response == null ? verification.second : response.code));
					// On failure the listener still gets the purchase and any server response,
					// with -1003 as the result code.
					finishPurchase(listener, new BillingResult(IABHELPER_VERIFICATION_FAILED, "The game server did not accept the purchase."), purchase, response);
					return;
				}
				// A failed consume is only logged: the server has already accepted the purchase,
				// so the listener still gets success.
				try {
					consume(service, purchase);
				}
				catch (IabException e) {
					Logger.warning(TAG, "Consumption failed: " + e.getResult());
				}
				finishPurchase(listener, new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase, response);
			}
		}).start();
	}

	/**
	 * Consumes by purchase token. A null or empty token, a nonzero store response or a
	 * RemoteException each becomes an IabException with the matching code.
	 */
	private void consume(IInAppBillingService service, Purchase purchase) throws IabException {
		String token = purchase.getToken();
		if (token == null || token.length() == 0) {
			throw new IabException(IABHELPER_BAD_RESPONSE, "Purchase is missing token for sku: " + purchase.getSku());
		}
		try {
			int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), token);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				throw new IabException(response, "Error consuming sku " + purchase.getSku());
			}
		}
		catch (RemoteException e) {
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. Purchase: " + purchase, e);
		}
	}

	/**
	 * Does nothing when there is no listener, for example after dispose; otherwise the call is
	 * posted to the main looper rather than run on the current thread.
	 */
	private void finishPurchase(final PurchaseFinishedListener listener, final BillingResult result, final Purchase purchase, final GeneralGoogleCheckoutResponse response) {
		if (listener == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabPurchaseFinished(result, purchase, response);
			}
		});
	}

	/**
	 * Synchronized together with endAsyncOperation, so the check and the set happen as one step
	 * when the worker and main threads race.
	 */
	private synchronized void flagStartAsync(String operation) {
		if (mAsyncInProgress) {
			throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation (" + mAsyncOperation + ") is in progress.");
		}
		mAsyncOperation = operation;
		mAsyncInProgress = true;
	}

	/**
	 * Called from worker threads as well as the main thread, hence synchronized.
	 */
	public synchronized void endAsyncOperation() {
		mAsyncOperation = "";
		mAsyncInProgress = false;
	}

	/**
	 * Gives the text used in BillingResult messages; an unlisted code such as 7 yields "Unknown
	 * response 7".
	 */
	public static String getResponseDesc(int code) {
		switch (code) {
			case BILLING_RESPONSE_RESULT_OK:
				return "OK";
			case BILLING_RESPONSE_RESULT_USER_CANCELED:
				return "User Canceled";
			case IABHELPER_REMOTE_EXCEPTION:
				return "Remote exception";
			case IABHELPER_BAD_RESPONSE:
				return "Bad response received";
			case IABHELPER_VERIFICATION_FAILED:
				return "Purchase verification failed";
			case IABHELPER_SEND_INTENT_FAILED:
				return "Send intent failed";
			case IABHELPER_USER_CANCELLED:
				return "User cancelled";
			case IABHELPER_UNKNOWN_PURCHASE_RESPONSE:
				return "Unknown purchase response";
			default:
				return "Unknown response " + code;
		}
	}

	private void logDebug(String message) {
		if (mDebugLog) {
			Logger.debug(TAG, message);
		}
	}
}
