/*
 * Base Activity for the game's screens. onCreate builds a worker pool, a bitmap cache and the
 * shared progress, message and network-problem dialogs, and onDestroy tears them down. A subclass
 * that returns true from isPaymentActivity also gets store billing, chosen by
 * Constants.GAME_SUB_ID: the Google Play helper, a PlatformListener loaded by class name for the
 * Amazon sub ids, or the InternetQ, PLAYPHONE and YCOINS adapters on CommonApplication. Runnables
 * on executor make blocking server calls, then post results back through runOnUiThread as
 * price-point dialogs, offers or toasts. buyThisItem hands the chosen price point to the active
 * store, and store callbacks end in OnPurchaseSuccess and a payment message, while onStart and
 * onStop keep a static session counter for analytics.
 */
package com.brisaro.common.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.util.LruCache;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.dialogs.OfferDialog;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.GameSubId;
import com.brisaro.common.platform.requests.CheckOffersCompletedRequest;
import com.brisaro.common.platform.requests.GetAmazonCheckoutPricePointBySkuRequest;
import com.brisaro.common.platform.requests.GetAmazonCheckoutPricePointsRequest;
import com.brisaro.common.platform.requests.GetGoogleCheckoutPricePointBySkuRequest;
import com.brisaro.common.platform.requests.GetGoogleCheckoutPricePointsRequest;
import com.brisaro.common.platform.requests.GetIQPricePointsRequest;
import com.brisaro.common.platform.requests.GetPlayphoneCheckoutPricePointsRequest;
import com.brisaro.common.platform.requests.GetUserBalanceRequest;
import com.brisaro.common.platform.requests.GetYCoinsCheckoutPricePointsRequest;
import com.brisaro.common.platform.requests.MuteUserRequest;
import com.brisaro.common.platform.requests.ReportUserRequest;
import com.brisaro.common.platform.requests.SendYCoinsPurchaseRequest;
import com.brisaro.common.platform.responses.AmazonCheckoutPricePointsResponse;
import com.brisaro.common.platform.responses.CheckoutPricePointResponse;
import com.brisaro.common.platform.responses.CheckoutPricePointsResponse;
import com.brisaro.common.platform.responses.GeneralGoogleCheckoutResponse;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.brisaro.common.platform.responses.GoogleCheckoutPricePointsResponse;
import com.brisaro.common.platform.responses.IQPricePointResponse;
import com.brisaro.common.platform.responses.IQPricePointsResponse;
import com.brisaro.common.platform.responses.OfferWallResponse;
import com.brisaro.common.platform.responses.PlayphoneCheckoutPricePointsResponse;
import com.brisaro.common.platform.responses.UserBalanceResponse;
import com.brisaro.common.platform.responses.YCoinsCheckoutPricePointsResponse;
import com.brisaro.common.platform.responses.enumerations.VirtualGoodType;
import com.brisaro.common.util.AdjustIOEvent;
import com.brisaro.common.util.AnalyticsUtils;
import com.brisaro.common.util.FlurryEvent;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.crashlytics.android.Crashlytics;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.brisaro.tango.slots.R;
import unnamed.BillingHelper;
import unnamed.BillingResult;
import unnamed.BannerAdController;
import unnamed.BuyChipsDialog;
import unnamed.ChipPurchaseDialog;
import unnamed.ChipPurchaseListener;
import unnamed.CheckoutListener;
import unnamed.ConfirmListener;
import unnamed.CustomProgressDialog;
import unnamed.DisclaimerListener;
import unnamed.DrawUtils;
import unnamed.FlurryTracker;
import unnamed.FyberAdListener;
import unnamed.Inventory;
import unnamed.IqDisclaimerDialog;
import unnamed.InterstitialAdController;
import unnamed.InternetQCallback;
import unnamed.Logger;
import unnamed.MessageDialog;
import unnamed.NetworkDialogListener;
import unnamed.NetworkProblemsDialog;
import unnamed.NumberFormatter;
import unnamed.OfferDialogListener;
import unnamed.PlatformCallback;
import unnamed.PlatformListener;
import unnamed.PlayPhoneCallback;
import unnamed.ProfileDialog;
import unnamed.Purchase;
import unnamed.RewardedVideoController;
import unnamed.TrialPayHelper;
import unnamed.YCoinsCallback;
import unnamed.YesNoDialog;

/**
 * Subclasses switch features on by overriding isPaymentActivity and hasAdsActivity. They receive
 * results through the empty protected hooks, such as getProfileDetailsOnDismiss and
 * onFinishGetProfileInGameDetailsRunnable.
 */
public class BaseActivity extends Activity
{

	protected static final String TAG = "BaseActivity";

	/**
	 * Main-thread Handler created in onCreate; onDestroy removes every pending callback and
	 * message from it before clearing the field.
	 */
	protected Handler handler;

	/**
	 * Built in onCreate with no core threads, at most 10 threads and a SynchronousQueue, so each
	 * task goes straight to a thread. Under DiscardPolicy an eleventh concurrent submit, or any
	 * submit after onDestroy's shutdown, is dropped without an error.
	 */
	public ExecutorService executor;

	/**
	 * LRU bitmap cache keyed by long ids, sized by DrawUtils.createBitmapCache with the 0.125f
	 * fraction given in onCreate.
	 */
	protected LruCache<Long, Bitmap> generalImagesFromServer;

	/**
	 * Shared loading dialog, shown and hidden only through showProgressBarRunnable and
	 * hideProgressBarRunnable. Both runnables skip the call once onDestroy has set this field to
	 * null.
	 */
	public CustomProgressDialog progressDialog;

	/**
	 * Used for payment and offer-wall results. onDestroy clears it only in payment activities, so
	 * callers check it for null first.
	 */
	public MessageDialog messageDialog;
	/**
	 * Created only when isPaymentActivity is true; every other activity leaves it null, and
	 * showChipsDiamonds then shows no tab.
	 */
	public BuyChipsDialog buyChipsDiamondsDialog;

	/**
	 * Exists only for the INTERNET_Q sub id in payment activities; getChipsHandler and
	 * getDiamondsHandler call show on it without a null check.
	 */
	public IqDisclaimerDialog iQDisclaimerDialog;

	/**
	 * Shown when no data connection is available; its Retry button resubmits retryRunnable to
	 * executor.
	 */
	public NetworkProblemsDialog networkConnectionProblemsDialog;

	/**
	 * The last network runnable that stored itself here (fetchChipsRunnable or MuteUserRunnable).
	 * A null value makes Retry do nothing.
	 */
	public Runnable retryRunnable;

	/**
	 * Set by the two showOfflineOfferDialog methods; its own dismiss listener cancels it and sets
	 * the field back to null.
	 */
	public OfferDialog offerDialog;

	/**
	 * Rebuilt on every showChipsDiamonds call and kept in this field so the dismiss listener and
	 * onDestroy can unregister the same instance.
	 */
	private CheckoutListener buyChipDiamondListener;

	/**
	 * Holds this activity so anonymous classes can pass it to launchPurchaseFlow.
	 */
	private Activity activity;

	/*GooglePlay In-App API V3*/
	private BillingHelper gIabHelperV3;
	/**
	 * Becomes true only when the Google setup callback reports success. googleApiPurchaseItem and
	 * the helper disposal in onDestroy act only while it is true.
	 */
	private Boolean isGoogleApiV3supported = false;

	/**
	 * The last price point passed to buyThisItem. Store callbacks don't carry the item, so
	 * purchasedItemBonusDialog and sendYCoinsPurchaseResponse read it from here.
	 */
	protected CheckoutPricePointResponse itemThatPurchasedSuccess;

	/**
	 * When true, this activity takes part in the shared sessionCounter in onStart and onStop; set
	 * it to false for screens that must not open or close a session.
	 */
	private boolean is_flow_activity = true;
	/**
	 * When true, onStart sends an extra SESSION_START on each start, even if the counter is
	 * already above zero.
	 */
	private boolean is_first_activity = false;

	/**
	 * Must be called before onStart to affect that start; onStop reads the same flag, so changing
	 * it between the two calls unbalances the counter.
	 */
	public void setIsFlowActivity(boolean flag)
	{

		is_flow_activity = flag;

	}

	public void setIsFirstActivity(boolean flag)
	{

		is_first_activity = flag;

	}

	/**
	 * Subclass hook. Returning true turns on the billing setup in onCreate and the cleanup and
	 * listener registration in onDestroy, onPause and onResume. The value should not change during
	 * the activity's lifetime, because each callback reads it again.
	 */
	public boolean isPaymentActivity()
	{

		return false;
	}

	/**
	 * Subclass hook; returning true makes onResume call InterstitialAdController.init on every
	 * resume.
	 */
	public boolean hasAdsActivity()
	{
		return false;
	}

	/**
	 * Does nothing once onDestroy has cleared messageDialog, so a late store callback can't reopen
	 * a dialog on a destroyed payment activity.
	 */
	protected void showMessageAfterPayment()
	{

		if (messageDialog != null)
		{
			messageDialog.showContentResource(R.string.your_payment_has_been_completed_successfully_);
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Stored for the anonymous listeners, which need the Activity itself rather than the
		// inner-class this.
		activity = this;

		// Reports this activity to the application object as soon as it is created, not only when
		// it resumes.
		CommonApplication.getInstance().onActivityResumed(this);

		// Create the threads
		executor = new ThreadPoolExecutor(0, 10, 1L, TimeUnit.SECONDS,
				new SynchronousQueue<Runnable>(), new ThreadPoolExecutor.DiscardPolicy());

		// Create the handler
		handler = new Handler();
		// The cache must exist before any subclass code that loads server images runs after
		// super.onCreate.
		generalImagesFromServer = DrawUtils.createBitmapCache(0.125f);

		// Prepare the loading dialog
		progressDialog = new CustomProgressDialog(this);
		// requestWindowFeature only works before the dialog's content is created, so it is called
		// right after construction.
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setCancelable(true); //can be cancelled by the user
		// Prepare the message dialog
		messageDialog = new MessageDialog(this);

		networkConnectionProblemsDialog = new NetworkProblemsDialog(this);
		// Retry goes through executor because the retried runnables make blocking network calls;
		// Cancel deliberately does nothing.
		networkConnectionProblemsDialog.addListener(new NetworkDialogListener()
		{
			@Override
			public void onWifiSettings()
			{
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}

			@Override
			public void onRetry()
			{
				// retryRunnable stays null until a runnable stores itself, so Retry before any
				// failed request does nothing.
				if (retryRunnable != null)
				{
					executor.submit(retryRunnable);
				}
			}

			@Override
			public void onCancel()
			{
			}
		});

		// Everything below this point exists only in payment activities; other screens never
		// create a billing helper or the buy dialog.
		if (isPaymentActivity())
		{
			// Prepare the buy chips diamonds dialog
			buyChipsDiamondsDialog = new BuyChipsDialog(this);

			Logger.info(TAG, " Registering the billing stuff");

			/** Google In-App Billing API V3*/
			Logger.debug(TAG, "Setting up Google Billing V3.");

			// Uses the application context so the helper does not hold on to this Activity after
			// it is destroyed.
			gIabHelperV3 = new BillingHelper(getApplicationContext());

			gIabHelperV3.enableDebugLogging(false);

			// The helper object is always created, but setup only runs for sub ids that are
			// neither Amazon nor FORTUMO. For those, isGoogleApiV3supported stays false and
			// purchases never reach launchPurchaseFlow.
			if(Constants.GAME_SUB_ID != GameSubId.ABZORBA_AMAZON && Constants.GAME_SUB_ID != GameSubId.ABZORBA_AMAZON_PRO)
			{
				if(Constants.GAME_SUB_ID != GameSubId.FORTUMO) { // Google Billing is used by neither Amazon nor Fortumo
					Logger.debug(TAG, "Starting to init Google Billing");
					// Setup finishes asynchronously. Until this callback reports success,
					// googleApiPurchaseItem does nothing, because the flag is still false.
					gIabHelperV3.startSetup(new BillingHelper.SetupFinishedListener()
					{
						@Override
						public void onIabSetupFinished(BillingResult result)
						{
							// On failure the helper is disposed and set to null. The three
							// BillingHelper listeners at the end of the class check for null and
							// return early.
							if (!result.isSuccess())
							{
								// There was a problem.
								Logger.warning(TAG, "Problem setting up in-app Google Billing V3 Setup: " + result);
								Logger.warning(TAG, "Will revert to Google Billing V2");
								isGoogleApiV3supported = false;

								// No need for our helper since setup failed.
								gIabHelperV3.dispose();
								gIabHelperV3 = null;
							}
							else
							{
								isGoogleApiV3supported = true;
								// Have we been disposed of in the meantime? If so, quit.
								if (gIabHelperV3 == null || isFinishing())
								{
									if (gIabHelperV3 != null)
									{
										gIabHelperV3.dispose();
										gIabHelperV3 = null;
									}
									return;
								}

								// IAB is fully set up. Now, let's get an inventory of stuff we own.
								Logger.debug(TAG, "Setup successful Google Billing V3 Setup. Querying inventory.");
								// Queries owned items; the result only reaches
								// gApiQueryInventoryFinishedListener, which logs it.
								gIabHelperV3.queryInventoryAsync(gApiQueryInventoryFinishedListener);

								// On this success path the flag was set just above, so version is
								// always 3 here.
								int version;
								if(isGoogleApiV3supported)
									version = 3;
								else
									version = 2;

								// A stored boolean preference makes the billing-version Flurry
								// event fire once per install rather than on every payment screen.
								if(!CommonApplication.getInstance().getAppPreferences().getBoolean(getString(R.string.google_save_billing_version_key), false))
								{
									CommonApplication.getInstance().saveBoolean(getString(R.string.google_save_billing_version_key), true);
									Map<String, String> infoMap = new HashMap<String, String>();
									infoMap.put("VERSION", String.valueOf(version));
									FlurryTracker.logEvent(FlurryEvent.BILLING_GOOGLE_API_VERSION, infoMap);
								}
							}
						}
					});
				}
			}

			if (Constants.GAME_SUB_ID == GameSubId.INTERNET_Q)
			{
				// The disclaimer starts the subscription flow. It shows progress, initializes the
				// InternetQ adapter, and either reports a network error or fetches chip price
				// points. GetIQPricePointsRunnable then calls getChipsHandler again with the
				// points cached.
				iQDisclaimerDialog = new IqDisclaimerDialog(this);
				iQDisclaimerDialog.addListener(new DisclaimerListener()
				{
					@Override
					public void onStartSubscription()
					{
						showProgressBarRunnable.run();
						CommonApplication.internetQAdapter.initialize(BaseActivity.this, new InternetQCallback()
						{
							@Override
							public void onInitializeFinished(Boolean success)
							{
								// The adapter callback may arrive off the main thread, so dialog
								// work is posted through runOnUiThread.
								if(success == false)
								{
									runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											hideProgressBarRunnable.run();
											showNetworkErrorDialogRunnable.run();
										}
									});
								}
								else
								{
									executor.submit(new GetIQPricePointsRunnable(VirtualGoodType.CHIPS));
								}
							}
						});
					}
				});
			}
			if (Constants.GAME_SUB_ID == GameSubId.PLAYPHONE)
			{
				// A failed initialization hides any progress and shows the network dialog; success
				// needs no action here.
				CommonApplication.playPhoneAdapter.initialize(this, new PlayPhoneCallback()
				{
					@Override
					public void onInitializeFinished(Boolean success)
					{
						if(success == false)
						{
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									hideProgressBarRunnable.run();
									showNetworkErrorDialogRunnable.run();
								}
							});
						}
					}
				});
			}
			
			if (Constants.GAME_SUB_ID == GameSubId.YCOINS)
			{
				// Starts the YCoins adapter with this activity; only a failure reaches this
				// callback's UI code.
				CommonApplication.yCoinsAdapter.startPurchase(this, new YCoinsCallback()
				{
					@Override
					public void onInitializeFinished(Boolean success)
					{
						if(success == false)
						{
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									hideProgressBarRunnable.run();
									showNetworkErrorDialogRunnable.run();
								}
							});
						}
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// These dialogs and the billing helper exist only in payment activities, so they are
		// released only there.
		if (isPaymentActivity())
		{
			if (iQDisclaimerDialog != null)
			{
				iQDisclaimerDialog.hide();
				iQDisclaimerDialog.cancel();
				iQDisclaimerDialog = null;
			}

			if (messageDialog != null)
			{
				// The dismiss listener is cleared first, so cancel does not run purchase follow-up
				// code on a dying activity.
				messageDialog.setOnDismissListener(null);
				messageDialog.hide();
				messageDialog.cancel();
				messageDialog = null;
			}
			
			// The helper is disposed here only after a successful setup; a failed setup has
			// already disposed it and set it to null.
			if (isGoogleApiV3supported == true)
			{
				if(gIabHelperV3 != null)
				{
					gIabHelperV3.dispose();
					gIabHelperV3 = null;
				}
			}

		}

		if (progressDialog != null)
		{
			progressDialog.hide();
			progressDialog.cancel();
			progressDialog = null;
		}

		if (networkConnectionProblemsDialog != null)
		{
			networkConnectionProblemsDialog.hide();
			networkConnectionProblemsDialog.cancel();
			networkConnectionProblemsDialog = null;
		}

		if (buyChipsDiamondsDialog != null)
		{
			// The listener is removed and the dismiss listener cleared before cancel. Otherwise
			// the dismiss listener would run during teardown and call getProfileDetailsOnDismiss.
			buyChipsDiamondsDialog.removeListener(buyChipDiamondListener);
			buyChipsDiamondsDialog.setOnDismissListener(null);
			buyChipsDiamondsDialog.hide();
			buyChipsDiamondsDialog.cancel();
			buyChipsDiamondsDialog = null;
			buyChipDiamondListener = null;
		}

		if (offerDialog != null)
		{
			offerDialog.setOnDismissListener(null);
			offerDialog.hide();
			offerDialog.cancel();
			offerDialog = null;
		}

		if (executor != null)
		{
			// shutdown lets tasks already running finish. Later submits are dropped by
			// DiscardPolicy, and any UI runnable such a task still posts meets dialog fields that
			// have been set to null.
			executor.shutdown();
		}

		if (handler != null)
		{
			// Passing null removes every callback and message, so nothing queued runs after
			// destruction.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}


	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Logger.debug(TAG, "onPause");
		// Pairs with Adjust.onResume in onResume so the SDK can measure time in the foreground.
		Adjust.onPause();

		if (isPaymentActivity())
		{
			if (Constants.GAME_SUB_ID == GameSubId.PLAYPHONE)
			{
				CommonApplication.playPhoneAdapter.onPause(this);
			}
			
			if (CommonApplication.getInstance().analyticsHandler != null)
			{
				// Unregisters the Amazon billing callback added in onResume, so receipt results
				// don't reach a paused activity.
				CommonApplication.getInstance().analyticsHandler.removeCallback(amazonBillingListener);
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Logger.debug(TAG, "onResume");
		Adjust.onResume();
		
		if (hasAdsActivity())
		{
			// Runs on every resume of an ad screen, before the Amazon billing registration below.
			InterstitialAdController.init(this);
		}

		// Runs for PLAYPHONE regardless of isPaymentActivity. setCallback replaces any earlier
		// callback with one bound to this activity.
		if (Constants.GAME_SUB_ID == GameSubId.PLAYPHONE)
		{
			CommonApplication.playPhoneAdapter.onResume(this);
			
			CommonApplication.playPhoneAdapter.setCallback(new PlayPhoneCallback()
			{
				@Override
				public void onInitializeFinished(Boolean success)
				{
					if(success == false)
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								hideProgressBarRunnable.run();
								showNetworkErrorDialogRunnable.run();
							}
						});
					}
				}
			});
		}

		if (isPaymentActivity())
		{
			// The handler lives on the application object and is created by reflection only the
			// first time. Later resumes reuse it, re-register amazonBillingListener and call
			// onReset.
			if (Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON || Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON_PRO)
			{
				if (CommonApplication.getInstance().analyticsHandler == null)
				{
					amazonBillingInterfaceInitialize();	
				}
				
				if (CommonApplication.getInstance().analyticsHandler != null)
				{
					CommonApplication.getInstance().analyticsHandler.addCallback(amazonBillingListener);
					CommonApplication.getInstance().analyticsHandler.onReset();
				}
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		Logger.debug(TAG, "onStart");

		// Flurry's session is opened here and closed in onStop, so the session follows the visible
		// lifetime of the activity.
		FlurryTracker.startSession(this);

		if (is_flow_activity)
		{
			try
			{
				// sessionCounter is static and shared by all flow activities. Only the move from 0
				// to 1 sends the Adjust SESSION event and SESSION_START. Example: A starts (0→1,
				// events sent), B starts (1→2, none), A stops (2→1), B stops (1→0, SESSION_STOP
				// sent).
				if (CommonApplication.sessionCounter == 0)
				{
					Logger.debug(TAG, "session opens............ (is_flow_activity)");
					Adjust.trackEvent(new AdjustEvent(AdjustIOEvent.SESSION.getValue()));
					// Session open start
					AnalyticsUtils.trackEvent(AnalyticsUtils.AnalyticsEvents.SESSION_START);
				}

				CommonApplication.sessionCounter++;
				Logger.debug(TAG, "onStart.onActivityCount: " + CommonApplication.sessionCounter);
			}
			catch (Exception ex)
			{
				Logger.warning(TAG, "onStart.ex: " + ex);
			}
		}

		// Sends SESSION_START without touching the counter, so a first activity that is also a
		// flow activity at counter 0 sends it twice.
		if (is_first_activity)
		{
			AnalyticsUtils.trackEvent(AnalyticsUtils.AnalyticsEvents.SESSION_START);
			Logger.debug(TAG, "first session opens............ (is_first_activity)");
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		Logger.debug(TAG, "onStop");

		FlurryTracker.endSession(this);

		if (is_flow_activity)
		{
			try
			{
				// Mirrors onStart: only the flow activity that brings the counter back to 0 sends
				// SESSION_STOP.
				CommonApplication.sessionCounter--;
				Logger.debug(TAG, "onStop.onActivityCount: " + CommonApplication.sessionCounter);

				if (CommonApplication.sessionCounter == 0)
				{
					// Session stop
					AnalyticsUtils.trackEvent(AnalyticsUtils.AnalyticsEvents.SESSION_STOP);
					Logger.debug(TAG, "session close............ (is_flow_activity)");
				}
			}
			catch (Exception ex)
			{
				Logger.warning(TAG, "onStop.ex: " + ex);
			}
		}
	}

	/**
	 * The item is stored before the store is called, because later callbacks read it from
	 * itemThatPurchasedSuccess. The bonus argument is not read here.
	 */
	protected void buyThisItem(CheckoutPricePointResponse checkoutPricePointResponse, Boolean bonus)
	{

		itemThatPurchasedSuccess = checkoutPricePointResponse;

		if (Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON || Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON_PRO)
		{
			if (CommonApplication.getInstance().analyticsHandler != null)
			{
				// For the Amazon sub ids the purchase is handed to the reflected handler with the
				// price point id and good type. The outcome comes back through
				// amazonBillingListener.onReciptVerifyFinish.
				CommonApplication.getInstance().analyticsHandler.onResult(checkoutPricePointResponse.mixed_price_point_id, checkoutPricePointResponse.virtual_good_type.toString());
			}

		}
		else if (Constants.GAME_SUB_ID == GameSubId.PLAYPHONE)
		{
			CommonApplication.playPhoneAdapter.purchase(checkoutPricePointResponse.mixed_price_point_id);
		}
		else if (Constants.GAME_SUB_ID == GameSubId.YCOINS)
		{
			CommonApplication.yCoinsAdapter.onPricePoint(checkoutPricePointResponse);
		}
		else if(Constants.GAME_SUB_ID == GameSubId.FORTUMO)
		{
			// FORTUMO purchases run in the activity started by eighthPlatformClass, so this branch
			// only logs.
			Logger.info(TAG, "buyThisItem.GameSubId=FORTUMO");
		}
		else
		{
			// Every other sub id uses Google billing through the V3 helper.
			googleApiPurchaseItem(checkoutPricePointResponse.mixed_price_point_id);
		}
	}

	/**
	 * Acts only after Google setup has succeeded and the helper still exists. If the helper is
	 * gone, the user sees a failure toast.
	 */
	private void googleApiPurchaseItem(String identifier)
	{
		if (isGoogleApiV3supported == true)
		{
			if (gIabHelperV3 != null)
			{
				// Ends whatever async operation the helper marks as running before a new flow
				// starts, for example the inventory query started after setup.
				gIabHelperV3.endAsyncOperation();
				try
				{
					// Request code 21 must match the check in onActivityResult, which passes the
					// result back to the helper. The general user id is sent as the purchase
					// payload.
					gIabHelperV3.launchPurchaseFlow(activity, identifier, 21, gApiPurchaseFinishedListener, String.valueOf(CommonApplication.getInstance().mainResponse.general_uid));
				}
				catch (IllegalStateException ex)
				{
					Crashlytics.logException(ex);
					//Some wrong... Try again!
					CommonApplication.getInstance().showToast(getString(R.string.your_payment_has_failed_please_try_again_later_), false);
				}
				catch (Exception ex)
				{
					Crashlytics.logException(ex);
					//Some wrong... Try again!
					CommonApplication.getInstance().showToast(getString(R.string.your_payment_has_failed_please_try_again_later_), false);
				}
			}
			else
			{
				//Some wrong... Try again!
				CommonApplication.getInstance().showToast(getString(R.string.your_payment_has_failed_please_try_again_later_), false);
			}
		}
	}

	/**
	 * Called after a purchase has been completed.
	 *
	 * @param checkoutPricePointResponse
	 */
	protected void OnPurchaseSuccess(CheckoutPricePointResponse checkoutPricePointResponse)
	{
		// The first_purchase preference makes the FIRST_PURCHASE Adjust event fire once per
		// install; later purchases only log.
		Logger.info(TAG, "OnPurchaseSuccess() with checkoutPricePointResponse is called!");

		if (!CommonApplication.getInstance().getAppPreferences().getBoolean(getString(R.string.first_purchase), false))
		{
			Adjust.trackEvent(new AdjustEvent(AdjustIOEvent.FIRST_PURCHASE.getValue()));
			CommonApplication.getInstance().saveBoolean(getString(R.string.first_purchase), true);
		}
	}

//	GooglePlay In-App API V3
	private void purchasedItemBonusDialog(final GeneralGoogleCheckoutResponse generalGoogleCheckoutResponse)
	{
		// Runs on the UI thread after a store success. Google passes the server's checkout
		// response; the Amazon path passes null and only gets the payment message.
		// OnPurchaseSuccess is called first with the stored item.
		Logger.debug(TAG, "--onPurchaseStateChange--OnPurchaseSuccess");
		OnPurchaseSuccess(itemThatPurchasedSuccess);

		if (generalGoogleCheckoutResponse == null)
		{
			Logger.debug(TAG, "--generalGoogleCheckoutResponse is null");
		}
		else
		{
			Logger.debug(TAG, "--generalGoogleCheckoutResponse is OK");
		}

		if (generalGoogleCheckoutResponse == null || generalGoogleCheckoutResponse.bonusGoogleCheckoutPricePoint == null)
		{
			Logger.debug(TAG, "--generalGoogleCheckoutResponse.bonusGoogleCheckoutPricePoint is null");
		}
		else
		{
			Logger.debug(TAG, "--generalGoogleCheckoutResponse.bonusGoogleCheckoutPricePoint is OK");
		}
		if (generalGoogleCheckoutResponse != null)
		{
			// The dismiss listener clears itself on first use, so closing the payment message
			// offers the bonus price point only once.
			messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					messageDialog.setOnDismissListener(null);

					if(generalGoogleCheckoutResponse != null && generalGoogleCheckoutResponse.bonusGoogleCheckoutPricePoint != null)
					{
						showBonusOfferDialog(generalGoogleCheckoutResponse.bonusGoogleCheckoutPricePoint);
					}
				}
			});
			showMessageAfterPayment();

			if (generalGoogleCheckoutResponse != null && generalGoogleCheckoutResponse.purchasedGoogleCheckoutPricePoint != null)
			{
				AdjustEvent event = new AdjustEvent(AdjustIOEvent.PURCHASE.getValue());
				// Revenue is taken from the server's purchased price point and always reported in
				// USD.
				event.setRevenue(generalGoogleCheckoutResponse.purchasedGoogleCheckoutPricePoint.price,"USD");
				Adjust.trackEvent(event);
			}
		}
		else
		{
			showMessageAfterPayment();
		}
	}

	private void showBonusOfferDialog(final CheckoutPricePointResponse pricePointResponse)
	{
		// The dialog is built with empty texts; setTexts fills them only when a price point is
		// given. $1 becomes the formatted value and $2 the price, for example 4.99 becomes "4.99
		// $" (the separator follows the device locale).
		final YesNoDialog yesNoDialog = new YesNoDialog(this, "", "");

		if (pricePointResponse != null)
		{
			yesNoDialog.addListener(new ConfirmListener()
			{
				@Override
				public void onConfirm()
				{
					// Confirming starts a new purchase of the bonus item through the normal
					// buyThisItem routing.
					buyThisItem(pricePointResponse, false);
				}

				@Override
				public void onCancel()
				{

				}
			});
			yesNoDialog.setTexts(
					getString(R.string.bonus_offer_dialog_title),
					getString(pricePointResponse.virtual_good_type == VirtualGoodType.CHIPS ? R.string.bonus_offer_dialog_content_chips
							: R.string.bonus_offer_dialog_content_diamonds).replace("$1",
							NumberFormatter.format(pricePointResponse.value)).replace("$2", String.format("%.2f $", pricePointResponse.price)));
		}

		yesNoDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// Listeners are cleared before hide and cancel, so the confirm action cannot fire
				// after dismissal.
				yesNoDialog.clearListeners();
				if (yesNoDialog != null)
				{
					yesNoDialog.hide();
					yesNoDialog.cancel();
				}
			}
		});
	}

	/**
	 * Runs on executor and makes a blocking price-point request for the active store. On success
	 * it fills the application's chip and diamond lists and opens the buy dialog on the requested
	 * tab.
	 */
	public class FetchCheckoutPricePointsRunnable implements Runnable
	{

		private final VirtualGoodType virtualGoodType;

		public FetchCheckoutPricePointsRunnable(VirtualGoodType virtualGoodType)
		{
			this.virtualGoodType = virtualGoodType;
		}

		@Override
		public void run()
		{

			if (CommonApplication.isOnlineWithData())
			{
				// FORTUMO has its own purchase screen, opened with the good type's ordinal and the
				// general user id instead of loading price points here.
				if (Constants.GAME_SUB_ID == GameSubId.FORTUMO)
				{
					Intent intent = new Intent(BaseActivity.this, CommonApplication.eighthPlatformClass);
					intent.putExtra("virtual_good_type", virtualGoodType.ordinal());
					intent.putExtra("general_user", CommonApplication.getInstance().mainResponse.general_uid);
					startActivity(intent);

				}
				else
				{
					runOnUiThread(showProgressBarRunnable);

					// Each store returns its own response type. This pair turns them all into
					// CheckoutPricePointsResponse, keeps the second element as it is, and puts
					// null in first when the request failed.
					Pair<CheckoutPricePointsResponse, ?> pair;

					if (Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON || Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON_PRO)
					{
						// Every store request asks for VirtualGoodType.BOTH, so both lists are
						// refreshed whichever tab was requested.
						Pair<AmazonCheckoutPricePointsResponse, ?> amazon_pair = new GetAmazonCheckoutPricePointsRequest(CommonApplication.getInstance().mainResponse.access_code,
								VirtualGoodType.BOTH, virtualGoodType).call();
						pair = new Pair<CheckoutPricePointsResponse, Object>(amazon_pair.first != null ? amazon_pair.first.getCheckoutPricePointsResponse() : null, amazon_pair.second);
					}
					else if (Constants.GAME_SUB_ID == GameSubId.PLAYPHONE)
					{
						Pair<PlayphoneCheckoutPricePointsResponse, ?> pair_playphone = new GetPlayphoneCheckoutPricePointsRequest(CommonApplication.getInstance().mainResponse.access_code, VirtualGoodType.BOTH,virtualGoodType).call();
						pair = new Pair<CheckoutPricePointsResponse, Object>(pair_playphone.first != null ? pair_playphone.first.getCheckoutPricePointsResponse() : null, pair_playphone.second);
					}
					else if (Constants.GAME_SUB_ID == GameSubId.YCOINS)
					{
						Pair<YCoinsCheckoutPricePointsResponse, ?> pair_ycoins = new GetYCoinsCheckoutPricePointsRequest(CommonApplication.getInstance().mainResponse.access_code, VirtualGoodType.BOTH,virtualGoodType).call();
						pair = new Pair<CheckoutPricePointsResponse, Object>(pair_ycoins.first != null ? pair_ycoins.first.getCheckoutPricePointsResponse() : null, pair_ycoins.second);
					}
					else
					{
						Pair<GoogleCheckoutPricePointsResponse, ?> google_pair = new GetGoogleCheckoutPricePointsRequest(CommonApplication.getInstance().mainResponse.access_code,VirtualGoodType.BOTH, virtualGoodType).call();
						pair = new Pair<CheckoutPricePointsResponse, Object>(google_pair.first != null ? google_pair.first.getCheckoutPricePointsResponse() : null, google_pair.second);
					}

					// A null first element means the request itself failed; a non-SUCCESS code
					// means the server rejected it. Both lead to the generic error toast.
					if (pair.first != null && CheckoutPricePointsResponse.CheckoutPricePointsResponseCode.valueOf(pair.first.code) == CheckoutPricePointsResponse.CheckoutPricePointsResponseCode.SUCCESS)
					{
						// Fresh lists replace the shared ones on each success. Chips go to
						// checkoutPricePoints and diamonds to alternateCheckoutPricePoints; any
						// other good type is dropped.
						CommonApplication.getInstance().checkoutPricePoints = new ArrayList<CheckoutPricePointResponse>();
						CommonApplication.getInstance().alternateCheckoutPricePoints = new ArrayList<CheckoutPricePointResponse>();

						for (CheckoutPricePointResponse checkoutPricePointsResponse : pair.first.checkoutPricePointsResponse)
						{
							if (checkoutPricePointsResponse.virtual_good_type == VirtualGoodType.CHIPS)
							{
								CommonApplication.getInstance().checkoutPricePoints.add(checkoutPricePointsResponse);
							}
							else if (checkoutPricePointsResponse.virtual_good_type == VirtualGoodType.DIAMONDS)
							{
								CommonApplication.getInstance().alternateCheckoutPricePoints.add(checkoutPricePointsResponse);
							}
						}

						// Both runnables are posted to the main thread in order, so the progress
						// dialog is hidden before the buy dialog appears.
						runOnUiThread(hideProgressBarRunnable);

						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (virtualGoodType != null)
								{
									showChipsDiamonds(virtualGoodType);
								}
							}
						});
					}
					else
					{
						runOnUiThread(hideProgressBarRunnable);
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								CommonApplication.getInstance().showToast(getString(R.string.an_error_has_occured_please_try_again_later), false);
							}
						});
					}
				}
			}
			else
			{
				runOnUiThread(showNetworkErrorDialogRunnable);
			}
		}
	}

	/**
	 * Entry point for the buy-chips button. FORTUMO opens its own screen and INTERNET_Q uses its
	 * subscription flow; every other sub id fetches price points when online and otherwise shows
	 * the network dialog.
	 */
	public void getChipsHandler()
	{
		if (Constants.GAME_SUB_ID == GameSubId.FORTUMO)
		{
			Intent intent = new Intent(this, CommonApplication.eighthPlatformClass);
			intent.putExtra("virtual_good_type", VirtualGoodType.CHIPS.ordinal());
			intent.putExtra("general_user", CommonApplication.getInstance().mainResponse.general_uid);
			startActivity(intent);
		}
		else if (Constants.GAME_SUB_ID == GameSubId.INTERNET_Q)
		{
			// When hasIqPricePoints is true the disclaimer is shown. Otherwise cached points open
			// the chip dialog directly, and missing points are fetched first;
			// GetIQPricePointsRunnable then calls this method again.
			if (CommonApplication.hasIqPricePoints())
			{
				iQDisclaimerDialog.show();
			}
			else
			{
				if (CommonApplication.getInstance().iqPricePoints != null)
				{
					iqShowChipsDiamonds(VirtualGoodType.CHIPS);
				}
				else
				{
					executor.submit(new GetIQPricePointsRunnable(VirtualGoodType.CHIPS));
				}
			}
		}
		else
		{
			if (CommonApplication.isOnlineWithData())
			{
				executor.submit(new FetchCheckoutPricePointsRunnable(VirtualGoodType.CHIPS));
			}
			else
			{
				networkConnectionProblemsDialog.show();
			}
		}
	}

	/**
	 * Same routing as getChipsHandler, but for diamonds, using alternateIqPricePoints and
	 * re-entering this method after a fetch.
	 */
	protected void getDiamondsHandler()
	{
		if (Constants.GAME_SUB_ID == GameSubId.FORTUMO)
		{
			Intent intent = new Intent(this, CommonApplication.eighthPlatformClass);
			intent.putExtra("virtual_good_type", VirtualGoodType.DIAMONDS.ordinal());
			intent.putExtra("general_user", CommonApplication.getInstance().mainResponse.general_uid);
			startActivity(intent);
		}
		else if (Constants.GAME_SUB_ID == GameSubId.INTERNET_Q)
		{
			if (CommonApplication.hasIqPricePoints())
			{
				iQDisclaimerDialog.show();
			}
			else
			{
				if (CommonApplication.getInstance().alternateIqPricePoints != null)
				{
					iqShowChipsDiamonds(VirtualGoodType.DIAMONDS);
				}
				else
				{
					executor.submit(new GetIQPricePointsRunnable(VirtualGoodType.DIAMONDS));
				}
			}
		}
		else
		{
			if (CommonApplication.isOnlineWithData())
			{
				executor.submit(new FetchCheckoutPricePointsRunnable(VirtualGoodType.DIAMONDS));
			}
			else
			{
				networkConnectionProblemsDialog.show();
			}
		}
	}

	// Hook for subclasses; does nothing here
	protected void getEarnChipsHandler()
	{

	}

	/**
	 * Must run on the UI thread. It picks the tab (0 chips, 1 diamonds, 2 earn chips), registers a
	 * fresh CheckoutListener, and uses the dismiss listener to unregister it. Other good types
	 * leave the current tab unchanged.
	 */
	public void showChipsDiamonds(VirtualGoodType virtualGoodType)
	{
		if (!isFinishing() && virtualGoodType != null)
		{

			if (buyChipsDiamondsDialog != null)
			{
				if (virtualGoodType == VirtualGoodType.CHIPS)
				{
					buyChipsDiamondsDialog.showTab(0);
				}
				else if (virtualGoodType == VirtualGoodType.DIAMONDS)
				{
					buyChipsDiamondsDialog.showTab(1);
				}
				else if (virtualGoodType == VirtualGoodType.EARN_CHIPS)
				{
					buyChipsDiamondsDialog.showTab(2);
				}
			}
			else
			{
				if (buyChipsDiamondsDialog != null)
				{
					buyChipsDiamondsDialog.showTab(0);
				}
			}

			// A new listener replaces the field on every call; the old one stays registered on the
			// dialog until a dismiss removes it.
			buyChipDiamondListener = new CheckoutListener()
			{

				@Override
				public void onPricePointLoaded(CheckoutPricePointResponse checkoutPricePointsResponse, Boolean bonus)
				{
					// visible is set to false before dismiss. A purchase-driven dismiss then skips
					// getProfileDetailsOnDismiss, which runs only when the user closes the dialog.
					buyThisItem(checkoutPricePointsResponse, bonus);
					buyChipsDiamondsDialog.visible = false;
					buyChipsDiamondsDialog.dismiss();

				}

				@Override
				public void onCheckoutCancelled()
				{
					// Picks an offer wall by the parity of the current milliseconds: 1000 (even)
					// shows Tapjoy, 1001 (odd) shows TrialPay.
					if(System.currentTimeMillis() % 2 == 0)
					{
						showTapjoyOffer();
					}
					else
					{
						showTrialPayOffer();
					}
				}

				void showTapjoyOffer()
				{
					// Tapjoy rewards are tied to the general user id, so the id is set before the
					// placement is requested.
					Tapjoy.setUserID(String.valueOf(CommonApplication.getInstance().mainResponse.general_uid));

					// requestContent is asynchronous. onRequestSuccess without available content
					// falls back to TrialPay, and onContentReady shows the wall once it is ready.
					TJPlacement placement = new TJPlacement(BaseActivity.this,
							"offerwall", new TJPlacementListener() {

						@Override
						public void onRequestSuccess(TJPlacement placement) {

							if (!placement.isContentAvailable()) {
								Logger.warning("TapJoy", "No!!! Offerwall content unavailable, show TrialPay instead! "+ placement.getName());
								showTrialPayOffer();

							} else {
								Logger.info("TapJoy", "Show Offerwall content available");
							}
						}

						@Override
						public void onContentDismiss(TJPlacement placement) {
						}

						@Override
						public void onContentShow(TJPlacement placement) {
						}

						@Override
						public void onContentReady(TJPlacement placement) {
							if (!placement.isContentReady()) {
								Logger.warning("TapJoy", "No!!! Offerwall content not ready");
							}else{
								placement.showContent();

								Logger.info("TapJoy", "Offerwall content ready showing!");
							}
						}

						@Override
						public void onRequestFailure(TJPlacement placement, TJError error) {
							Logger.warning("TapJoy", "No!!! onRequestFailure: " + error.message);
						}

						@Override
						public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
						}

						@Override
						public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
						}

					});
					placement.requestContent();
				}

				void showTrialPayOffer()
				{
					// TrialPay is offered only for these three sub ids; other sub ids show no
					// offer wall on this path.
					if (Constants.GAME_SUB_ID == GameSubId.ABZORBA_ANDROID || Constants.GAME_SUB_ID == GameSubId.ABZORBA_ANDROID_CLASSIC || Constants.GAME_SUB_ID == GameSubId.TANGO)
					{
						TrialPayHelper trialPayHelper = TrialPayHelper.create(BaseActivity.this);
						if (trialPayHelper != null)
						{
							String userId = String.valueOf(CommonApplication.getInstance().mainResponse.general_uid);

							if (userId != "")
							{
								// Set external user identifiers
								trialPayHelper.setUserId(userId);

								String otherUserParam = "earnTabInBuyDialog";
								// The app id comes from resources and is sent under the
								// earnTabInBuyDialog parameter name.
								String otherParamVal = getString(R.string.trialpay_app_id);
								trialPayHelper.setParameter(otherUserParam, otherParamVal);


								String overrideIdentifier = "earnTabInBuyDialog";

								// Display offer wall in the earnTabInBuyDialog
								trialPayHelper.showOffers(overrideIdentifier);
							}
						}
					}
				}
			};

			if (buyChipsDiamondsDialog != null)
			{
				buyChipsDiamondsDialog.addListener(buyChipDiamondListener);
				// to remove the listener in case the dialog has been dismissed
				buyChipsDiamondsDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						if (!isFinishing())
						{
							buyChipsDiamondsDialog.removeListener(buyChipDiamondListener);

							if (buyChipsDiamondsDialog.visible)
							{
								getProfileDetailsOnDismiss();
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Subclass hook, called after the user closes the buy dialog without buying.
	 */
	protected void getProfileDetailsOnDismiss()
	{

	}

	/**
	 * The caller must already have cached the matching IQ price points; chips read iqPricePoints
	 * and any other type reads alternateIqPricePoints. Selecting a point closes the dialog and
	 * starts the adapter's purchase.
	 */
	public void iqShowChipsDiamonds(VirtualGoodType virtualGoodType)
	{
		final ChipPurchaseDialog chipPurchaseDialog = new ChipPurchaseDialog(this);

		chipPurchaseDialog.addListener(new ChipPurchaseListener()
		{
			@Override
			public void onChipSelected(IQPricePointResponse iQPricePointResponse)
			{
				chipPurchaseDialog.dismiss();
				CommonApplication.internetQAdapter.purchase(iQPricePointResponse);
			}
		});

		if (virtualGoodType == VirtualGoodType.CHIPS)
		{
			chipPurchaseDialog.showChipPricePoints(virtualGoodType, CommonApplication.getInstance().iqPricePoints.iQPricePointsResponse);
		}
		else
		{
			chipPurchaseDialog.showChipPricePoints(virtualGoodType, CommonApplication.getInstance().alternateIqPricePoints.iQPricePointsResponse);
		}

	}

	/**
	 * Blocking server call; submit it to executor, not the UI thread. It sends whatever
	 * buyThisItem last stored in itemThatPurchasedSuccess.
	 */
	protected Runnable sendYCoinsPurchaseResponse = new Runnable()
	{

		@Override
		public void run()
		{
			new SendYCoinsPurchaseRequest(itemThatPurchasedSuccess, "test").call();
		}

	};
	
	/**
	 * Checks the server for completed offer-wall chips. It stores itself in retryRunnable so the
	 * network dialog's Retry runs it again, and shows the result on the UI thread.
	 */
	protected Runnable fetchChipsRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			retryRunnable = this;
			runOnUiThread(showProgressBarRunnable);

			final Pair<OfferWallResponse, ?> pair = CheckOffersCompletedRequest.createOnlineRequest(CommonApplication.getInstance().mainResponse.access_code, VirtualGoodType.CHIPS).call();

			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Skips every UI step if the activity finished while the blocking request was
					// running.
					if (!isFinishing())
					{
						hideProgressBarRunnable.run();

						if (pair.first != null && OfferWallResponse.OfferWallResponseCode.valueOf(pair.first.code) == OfferWallResponse.OfferWallResponseCode.SUCCESS)
						{
							// A quantity of 0 shows the "no offered chips found" message. Any
							// other value is put into $1, so 500 shows as "500" in the
							// received-from-offer-wall text.
							if (pair.first.quantity == 0L)
							{
								if (messageDialog != null)
								{
									messageDialog.showTitleAndContent(getString(R.string.sorry), getString(R.string.no_offered_chips_found_please_check_again_whether_you_have_completed_an_offer_e_g_install_and_open_the_offered_application_mind_that_a_completed_offer_can_take_up_to_one_minute_to_be_processed_));
								}
							}
							else
							{
								if (messageDialog != null)
								{
									messageDialog.showTitleAndContent(getString(R.string.offer_wall_title),
											(getString(R.string.you_have_received__from_offer_wall)).replace("$1", String.valueOf(pair.first.quantity)));
								}
							}
						}
						else
						{
							// A null response is treated as a network failure; server error codes
							// currently produce no message.
							if (pair.first == null)
							{
								showNetworkErrorDialogRunnable.run();
							}
							else
							{
								switch (OfferWallResponse.OfferWallResponseCode.valueOf(pair.first.code))
								{
									default:
										//not handled yet
										break;
								}
							}
						}
					}
				}
			});

		}
	};

	/**
	 * Must run on the main thread. Workers post it with runOnUiThread, while code already on the
	 * UI thread calls run directly.
	 */
	public Runnable showProgressBarRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (progressDialog != null)
			{
				progressDialog.show();
			}
		}
	};

	public Runnable hideProgressBarRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
		}
	};

	public Runnable showNetworkErrorDialogRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (networkConnectionProblemsDialog != null)
			{
				networkConnectionProblemsDialog.show();
			}
		}
	};

	/**
	 * Both branches show the same not-enough-chips toast. When no offline offer dialog was built
	 * and data is available, the buy dialog's price points are also fetched.
	 */
	protected Runnable handleShowOfflineOfferDialogChips = new Runnable()
	{
		@Override
		public void run()
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (showOfflineOfferDialog(VirtualGoodType.CHIPS))
					{
						CommonApplication.getInstance().showToast(getString(R.string.you_dont_have_enough_chips_to_play), true);
					}
					else
					{
						CommonApplication.getInstance().showToast(getString(R.string.you_dont_have_enough_chips_to_play), true);

						if (CommonApplication.isOnlineWithData())
						{
							executor.submit(new FetchCheckoutPricePointsRunnable(VirtualGoodType.CHIPS));
						}
					}
				}
			});
		}
	};

	/**
	 * Same as handleShowOfflineOfferDialogChips but without the toast; if the offer dialog was not
	 * built and data is available, it falls back to the buy dialog.
	 */
	protected Runnable handleShowOfflineOfferDialogChipsNoToast = new Runnable()
	{
		@Override
		public void run()
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (!showOfflineOfferDialog(VirtualGoodType.CHIPS) && CommonApplication.isOnlineWithData())
					{
						executor.submit(new FetchCheckoutPricePointsRunnable(VirtualGoodType.CHIPS));
					}
				}
			});
		}
	};

	/**
	 * Blocking balance request for executor. On SUCCESS it copies chips and diamonds into both
	 * mainResponse and mainResponseCache, then the two feedfm fields into mainResponse only. Any
	 * other result changes nothing.
	 */
	protected Runnable getProfileInGameDetailsRunnable = new Runnable()
	{
		@Override
		public void run()
		{

			Pair<UserBalanceResponse, ?> pair = new GetUserBalanceRequest(CommonApplication.getInstance().mainResponse.access_code).call();

			if (pair.first != null && pair.first != null && GeneralResponse.GeneralResponseCode.valueOf(pair.first.code) == GeneralResponse.GeneralResponseCode.SUCCESS)
			{
				CommonApplication.getInstance().mainResponse.chips = pair.first.chips;
				CommonApplication.mainResponseCache.chips = pair.first.chips;
				CommonApplication.getInstance().mainResponse.diamonds = pair.first.diamonds;
				CommonApplication.mainResponseCache.diamonds = pair.first.diamonds;

				CommonApplication.getInstance().mainResponse.feedfm_enabled = pair.first.feedfm_enabled;
				CommonApplication.getInstance().mainResponse.feedfm_privilege = pair.first.feedfm_privilege;

				// Called on the worker thread, so subclass overrides that touch views must post to
				// the UI thread themselves.
				onFinishGetProfileInGameDetailsRunnable();
			}

		}
	};

	/**
	 * Subclass hook run after a successful balance refresh; empty here.
	 */
	protected void onFinishGetProfileInGameDetailsRunnable()
	{

	}

	protected void onFinishGetProfileInGameDetailsRunnable(int showMessage)
	{

	}

	/**
	 * Formats milliseconds as day/month/year and 24-hour time in the device's default time zone; a
	 * new SimpleDateFormat per call avoids sharing the non-thread-safe formatter.
	 */
	private String timestampToDate(long timeInMilliSeconds)
	{
		Date date = new Date(timeInMilliSeconds);
		DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy' 'HH:mm:ss");
		String dateFormatted = formatter.format(date);
		return dateFormatted;
	}

	/**
	 * Returns true only when an offer dialog was built: the activity is still active, mainResponse
	 * is loaded, and the application allows an offline instant offer. Callers use false to fall
	 * back to the regular buy dialog.
	 */
	protected boolean showOfflineOfferDialog(VirtualGoodType virtualGoodType)
	{
		boolean showedDialog = true;

		if (!isFinishing() && CommonApplication.getInstance().mainResponse != null && CommonApplication.getInstance().shouldShowOfflineInstantOffer(true))
		{
			offerDialog = new OfferDialog(this, this, offerDialogListener);
			// The dialog is always set up for chips, whatever virtualGoodType was passed in.
			offerDialog.setMeUpForOfflineInstantOffer(VirtualGoodType.CHIPS);

			offerDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					if (offerDialog != null)
					{
						offerDialog.cancel();
					}
					offerDialog = null;
				}
			});

		}
		else
		{
			showedDialog = false;
		}

		return showedDialog;
	}

	/**
	 * Like showOfflineOfferDialog, but for a price point already fetched by sku; only a finishing
	 * activity makes it return false.
	 */
	protected boolean showOfflineOfferDialogBySku(final CheckoutPricePointResponse checkoutPricePointResponse)
	{
		boolean showedDialog = true;

		if (!isFinishing())
		{
			offerDialog = new OfferDialog(this, this, offerDialogListener);
			offerDialog.setMeUpBySkuInstantOffer(checkoutPricePointResponse);

			offerDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					if (offerDialog != null)
					{
						offerDialog.cancel();
					}
					offerDialog = null;
				}
			});
		}
		else
		{
			showedDialog = false;
		}

		return showedDialog;
	}

	/**
	 * Shared listener for both offer dialogs. The item is read from offerDialog before dismiss,
	 * because the dismiss listener sets offerDialog to null.
	 */
	protected OfferDialogListener offerDialogListener = new OfferDialogListener()
	{
		@Override
		public void onBuyClicked()
		{
			if (!isFinishing())
			{
				buyThisItem(offerDialog.getItemToBuy(), false);
			}

			offerDialog.dismiss();
		}
	};

	/**
	 * Runs on executor and fetches a single price point by store sku (Amazon or Google). The first
	 * entry of the result opens the sku offer dialog on the UI thread.
	 */
	public class GetCheckoutPricePointBySkuRunnable implements Runnable
	{
		private String sku;

		public GetCheckoutPricePointBySkuRunnable(String sku)
		{
			this.sku = sku;
		}

		@Override
		public void run()
		{
			if (CommonApplication.isOnlineWithData())
			{
				runOnUiThread(showProgressBarRunnable);

				Pair<CheckoutPricePointsResponse, ?> pair;

				if (Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON || Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON_PRO)
				{
					Pair<AmazonCheckoutPricePointsResponse, ?> amazon_pair = new GetAmazonCheckoutPricePointBySkuRequest(CommonApplication.getInstance().mainResponse.access_code, sku).call();
					pair = new Pair<CheckoutPricePointsResponse, Object>(amazon_pair.first != null ? amazon_pair.first.getCheckoutPricePointsResponse() : null, amazon_pair.second);
				}
				else
				{
					Pair<GoogleCheckoutPricePointsResponse, ?> google_pair = new GetGoogleCheckoutPricePointBySkuRequest(CommonApplication.getInstance().mainResponse.access_code, sku).call();
					pair = new Pair<CheckoutPricePointsResponse, Object>(google_pair.first != null ? google_pair.first.getCheckoutPricePointsResponse() : null, google_pair.second);
				}

				if (pair.first != null && CheckoutPricePointsResponse.CheckoutPricePointsResponseCode.valueOf(pair.first.code) == CheckoutPricePointsResponse.CheckoutPricePointsResponseCode.SUCCESS)
				{
					runOnUiThread(hideProgressBarRunnable);
					final Pair<CheckoutPricePointsResponse, ?> pricePointsResult = pair;

					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// Runs on the UI thread and uses only the first price point the server
							// returned for this sku.
							CheckoutPricePointResponse checkoutPricePointResponse = pricePointsResult.first.checkoutPricePointsResponse.get(0);

							BaseActivity.this.showOfflineOfferDialogBySku(checkoutPricePointResponse);
						}
					});
				}
				else
				{
					runOnUiThread(hideProgressBarRunnable);
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							CommonApplication.getInstance().showToast(getString(R.string.an_error_has_occured_please_try_again_later), false);
						}
					});
				}
			}
			else
			{
				runOnUiThread(showNetworkErrorDialogRunnable);
			}
		}
	}

	/**
	 * No online check is made here. Progress is shown and hidden around the blocking request; on
	 * success the points are cached and the matching get*Handler runs again to open the dialog. A
	 * failure only hides progress.
	 */
	public class GetIQPricePointsRunnable implements Runnable
	{
		private final VirtualGoodType virtualGoodType;

		public GetIQPricePointsRunnable(VirtualGoodType virtualGoodType)
		{
			this.virtualGoodType = virtualGoodType;
		}

		@Override
		public void run()
		{
			runOnUiThread(showProgressBarRunnable);
			final Pair<IQPricePointsResponse, ?> pair = new GetIQPricePointsRequest(CommonApplication.getInstance().mainResponse.access_code, virtualGoodType).call();
			runOnUiThread(hideProgressBarRunnable);

			if (pair.first != null && CheckoutPricePointsResponse.CheckoutPricePointsResponseCode.valueOf(pair.first.code) == CheckoutPricePointsResponse.CheckoutPricePointsResponseCode.SUCCESS)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (virtualGoodType == VirtualGoodType.CHIPS)
						{
							CommonApplication.getInstance().iqPricePoints = pair.first;
							getChipsHandler();
						}
						else
						{
							CommonApplication.getInstance().alternateIqPricePoints = pair.first;
							getDiamondsHandler();
						}
					}
				});
			}
		}
	}

	/**
	 * Sends a mute or unmute for userId and reports the new state to the ProfileDialog. It stores
	 * itself in retryRunnable so a network failure can be retried.
	 */
	public class MuteUserRunnable implements Runnable
	{
		private final ProfileDialog listener;
		private final long userId;
		private final MuteUserRequest.BLOCKTYPE blockType;

		public MuteUserRunnable(ProfileDialog listener, long userId, int blockState)
		{
			this.listener = listener;
			this.userId = userId;
			// 0 maps to UNSET and any other value to SET, so a blockState of 2 also mutes.
			blockType = blockState == 0 ? MuteUserRequest.BLOCKTYPE.UNSET : MuteUserRequest.BLOCKTYPE.SET;
		}

		@Override
		public void run()
		{
			retryRunnable = this;
			runOnUiThread(showProgressBarRunnable);

			final Pair<GeneralResponse, ?> pair = new MuteUserRequest(userId, blockType).call();

			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (!isFinishing())
					{
						if (pair.first != null && GeneralResponse.GeneralResponseCode.valueOf(pair.first.code) == GeneralResponse.GeneralResponseCode.SUCCESS)
						{
							if (blockType == MuteUserRequest.BLOCKTYPE.SET)
							{
								// The dialog gets 1 for muted and 0 for unmuted, matching the
								// blockState values the constructor takes.
								listener.setMuteState(1);
							}
							else
							{
								listener.setMuteState(0);
							}
							hideProgressBarRunnable.run();
						}
						else
						{
							hideProgressBarRunnable.run();
							if (pair.first == null)
							{
								showNetworkErrorDialogRunnable.run();
							}
							else
							{
								switch (GeneralResponse.GeneralResponseCode.valueOf(pair.first.code))
								{

									// These codes share one generic error toast; any other
									// non-success code fails without a message.
									case AUTHENTICATION_FAILED:
									case UNRECOGNIZED:
									case MISSING_FIELDS:
									case GENERAL_USER_NOT_FOUND:
									case USER_NOT_ELIGIBLE_FOR_DAILY_BONUS:
									case INVALID_USER_NAME:
									case SERVER_ERROR:
										CommonApplication.getInstance().showToast(getString(R.string.error), false);
										break;
									default:
										break;
								}
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Submits a report about userId with the given reason. Success shows a confirmation toast; a
	 * null response shows the error toast.
	 */
	public class ReportUserRunnable implements Runnable
	{

		private String reason;
		private long userId;

		public ReportUserRunnable(String reason, long userId)
		{
			this.reason = reason;
			this.userId = userId;
		}

		@Override
		public void run()
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					showProgressBarRunnable.run();
				}
			});

			final Pair<GeneralResponse, ?> pair = new ReportUserRequest(CommonApplication.getInstance().mainResponse.access_code, userId, reason).call();

			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (!isFinishing())
					{
						if (pair.first != null && GeneralResponse.GeneralResponseCode.valueOf(pair.first.code) == GeneralResponse.GeneralResponseCode.SUCCESS)
						{

							hideProgressBarRunnable.run();
							CommonApplication.getInstance().showToast(getString(R.string.your_report_has_been_submitted_successfully), false);
						}
						else
						{
							hideProgressBarRunnable.run();
							if (pair.first == null)
							{
								CommonApplication.getInstance().showToast(getString(R.string.error), false);
							}
							else
							{
								switch (GeneralResponse.GeneralResponseCode.valueOf(pair.first.code))
								{
									// Every case falls through to default, so a server error code
									// currently shows no message beyond hiding the progress
									// dialog.
									case AUTHENTICATION_FAILED:
										//not handled yet
									case UNRECOGNIZED:
										//not handled yet
									case MISSING_FIELDS:
										//not handled yet
									case GENERAL_USER_NOT_FOUND:
										//not handled yet
									case USER_NOT_ELIGIBLE_FOR_DAILY_BONUS:
										//not handled yet
									case INVALID_USER_NAME:
										//not handled yet
									case SERVER_ERROR:
										//not handled yet
									default:
										//not handled yet
										break;
								}
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Uses the offline instant chips offer for the current store (Amazon sub ids or Google). $1
	 * becomes the formatted value, $2 the localized chips word and $3 the price, for example "4.99
	 * $". With no offer for that store, nothing happens.
	 */
	protected void showRemoveAdsDialogOffer()
	{
		CheckoutPricePointResponse offer;

		if (Constants.GAME_SUB_ID != GameSubId.ABZORBA_AMAZON && Constants.GAME_SUB_ID != GameSubId.ABZORBA_AMAZON_PRO)
		{
			offer = CommonApplication.getInstance().mainResponse.offline_instant_offer_chips_google;
		}
		else
		{
			offer = CommonApplication.getInstance().mainResponse.offline_instant_offer_chips_amazon;
		}

		if (offer != null)
		{
			final YesNoDialog yesNoDialog = new YesNoDialog(this, "", "");

			final CheckoutPricePointResponse finalOffer = offer;

			yesNoDialog.addListener(new ConfirmListener()
			{
				@Override
				public void onConfirm()
				{
					buyThisItem(finalOffer, false);
				}

				@Override
				public void onCancel()
				{

				}
			});
			yesNoDialog.setTexts(getString(R.string.ads_remove_title), (getString(R.string.ads_remove_content).replace("$1", NumberFormatter.format(offer.value)).replace("$2", getString(R.string.chips)).replace(
					"$3", String.format("%.2f $", offer.price))));
		}
	}

	/**
	 * Same offer lookup as showRemoveAdsDialogOffer. The caller's message supplies the text, with
	 * $1 as the formatted value and $2 as the price.
	 */
	protected void showDialogOffer(String title, String message)
	{
		CheckoutPricePointResponse offer;

		if (Constants.GAME_SUB_ID != GameSubId.ABZORBA_AMAZON && Constants.GAME_SUB_ID != GameSubId.ABZORBA_AMAZON_PRO)
		{
			offer = CommonApplication.getInstance().mainResponse.offline_instant_offer_chips_google;
		}
		else
		{
			offer = CommonApplication.getInstance().mainResponse.offline_instant_offer_chips_amazon;
		}

		if (offer != null)
		{
			final YesNoDialog yesNoDialog = new YesNoDialog(this, "", "");

			final CheckoutPricePointResponse finalOffer = offer;

			yesNoDialog.addListener(new ConfirmListener()
			{
				@Override
				public void onConfirm()
				{
					buyThisItem(finalOffer, false);
				}

				@Override
				public void onCancel()
				{

				}
			});
			yesNoDialog.setTexts(title, (message.replace("$1", NumberFormatter.format(offer.value)).replace("$2", String.format("%.2f $", offer.price))));
		}
	}


	/**
	 * Builds the same confirm dialog as showDialogOffer with the caller's title and message;
	 * confirming buys the store's offline chips offer.
	 */
	protected void showBuyInGameFeature(String title, String message)
	{
		CheckoutPricePointResponse offer;

		if (Constants.GAME_SUB_ID != GameSubId.ABZORBA_AMAZON && Constants.GAME_SUB_ID != GameSubId.ABZORBA_AMAZON_PRO)
		{
			offer = CommonApplication.getInstance().mainResponse.offline_instant_offer_chips_google;
		}
		else
		{
			offer = CommonApplication.getInstance().mainResponse.offline_instant_offer_chips_amazon;
		}

		if (offer != null)
		{
			final YesNoDialog yesNoDialog = new YesNoDialog(this, "", "");

			final CheckoutPricePointResponse finalOffer = offer;

			yesNoDialog.addListener(new ConfirmListener()
			{
				@Override
				public void onConfirm()
				{
					buyThisItem(finalOffer, false);
				}

				@Override
				public void onCancel()
				{

				}
			});
			yesNoDialog.setTexts(title, (message.replace("$1", NumberFormatter.format(offer.value)).replace("$2", String.format("%.2f $", offer.price))));
		}
	}

	/**
	 * Opens the buy dialog on the given tab after fetching price points, or shows the network
	 * dialog when offline.
	 */
	protected void openBuyChipsDiamondsDialog(VirtualGoodType virtualGoodType)
	{
		if (CommonApplication.isOnlineWithData())
		{
			executor.submit(new FetchCheckoutPricePointsRunnable(virtualGoodType));
		}
		else
		{
			networkConnectionProblemsDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data)
	{
		Logger.debug(TAG, "onActivityResult " + requestCode + ", " + responseCode + ", " + data);

		// Results for request code 21 go only to the billing helper; if the helper has been
		// disposed they are dropped. All other codes reach super and the rewarded-video
		// controller.
		if (requestCode == 21)
		{
			Logger.debug(TAG, "onActivityResult.ActivityResultCode=GOOGLE_BILLING");
			if (gIabHelperV3 != null)
			{//if gIabHelperV3 has been initialized
				gIabHelperV3.handleActivityResult(requestCode, responseCode, data);
			}

		}
		else
		{
			super.onActivityResult(requestCode, responseCode, data);

			if (videoRewardAd != null)
			{
				videoRewardAd.onActivityResult(requestCode, responseCode, data);
			}
		}

	}

	/**
	 * Registered in onResume and removed in onPause. Receipt verification start shows progress,
	 * and the finish callback posts its handling to the UI thread.
	 */
	PlatformCallback amazonBillingListener = new PlatformCallback()
	{
		@Override
		public void onReciptVerifyStart()
		{
			Logger.info("Billing", "onReciptVerifyStart!!!");
			runOnUiThread(showProgressBarRunnable);
		}

		@Override
		public void onReciptVerifyFinish(final ERRORTYPE error, final ACTIONTYPE type, final CheckoutPricePointResponse pricePoint)
		{
			Logger.debug("Billing", "onReciptVerifyFinish... " + error);

			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					hideProgressBarRunnable.run();
					
					Logger.info("Billing", "onResult()::onReciptVerifyFinish: " + error + " _pricePoint!!! " + pricePoint);
					
					// A null error or price point is treated as a network failure; any error other
					// than NONE is a payment failure.
					if (error == null || pricePoint == null)
					{
						showNetworkErrorDialogRunnable.run();
					}
					else
					{
						if (error != ERRORTYPE.NONE)
						{
							CommonApplication.getInstance().showToast(getString(R.string.your_payment_has_failed_please_try_again_later_), false);
						}
						else
						{

							Logger.debug("Billing", "Bought Type... " + type);
							Logger.debug("Billing", "Bought item... " + pricePoint);
							Logger.debug("Billing", "Bought price... " + pricePoint.mixed_price_point_id.replace(".", "").replace("Convert full ", "zz"));

							// Analytics
							OnPurchaseSuccess(pricePoint);
							
							// REMOVE_ADS purchases only get the payment message. Other goods go
							// through purchasedItemBonusDialog(null), which calls
							// OnPurchaseSuccess again, this time with itemThatPurchasedSuccess.
							if (pricePoint.virtual_good_type == VirtualGoodType.REMOVE_ADS)
							{
								showMessageAfterPayment();
							}
							else
							{
								purchasedItemBonusDialog(null);
							}

						}
					}
				}
			});
		}
	};

	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
	 * characters. Each byte is masked with 0xFF, so -1 becomes 255 and prints as "ff". Returns ""
	 * only when MD5 is unavailable.
	 */
	public String md5(String s)
	{
		MessageDigest digest;
		try
		{
			digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
			return hexString.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Ad controllers for this activity: interstitials and banners are created on demand, and the
	 * rewarded-video controller only receives activity results in onActivityResult.
	 */
	InterstitialAdController interstitialAd;
	BannerAdController bannerAd;
	RewardedVideoController videoRewardAd;

	/**
	 * In debuggable builds it logs the upper-cased MD5 of the device's ANDROID_ID before creating
	 * the controller.
	 */
	protected void interstitialInit()
	{
		if (CommonApplication.getInstance().debuggable)
		{
			Logger.info(TAG, "Test Device ? " + md5(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase());
		}

		interstitialAd = new InterstitialAdController(this);
	}

	// we init the interstitial if needs be when we request to show it
	protected void interstitialRequestAndShowNow()
	{
		// Lazily creates the controller so callers can request an interstitial without calling
		// interstitialInit first.
		if (interstitialAd == null)
		{
			interstitialInit();

		}

		if (interstitialAd != null)
		{
			interstitialAd.load(true);
		}
	}

	/**
	 * Runs only once per activity and needs a layout with banner_placeholder and ad_close_layout.
	 * The close button starts invisible and is handed to the controller, which decides when it
	 * shows. A failed load hides the close area.
	 */
	protected void bannerAdInit()
	{
		if (bannerAd == null)
		{
			Logger.verbose(TAG, "BannerAdInit is being set!");

			bannerAd = new BannerAdController(this);

			bannerAd.setContainer((FrameLayout) findViewById(R.id.banner_placeholder));

			final LinearLayout adCloseLayout = (LinearLayout) findViewById(R.id.ad_close_layout);

			adCloseLayout.setVisibility(View.VISIBLE);

			final Button closeButton = new Button(this);
			closeButton.setBackgroundResource(R.drawable.ads_close);
			closeButton.setVisibility(View.INVISIBLE);
			adCloseLayout.addView(closeButton);
			bannerAd.setCloseButton(closeButton);

			bannerAd.load(true);

			bannerAd.setListener(new FyberAdListener()
			{
				@Override
				public void onAdFailedToLoad(int errorCode)
				{
					super.onAdFailedToLoad(errorCode);
					adCloseLayout.setVisibility(View.INVISIBLE);
				}
			});

			closeButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (!isFinishing())
					{
						// Tapping close offers the paid remove-ads item rather than hiding the
						// banner.
						showRemoveAdsDialogOffer();
					}
				}
			});
		}
		else
		{
			Logger.verbose(TAG, "BannerAdInit is already set");
		}
	}

	/**
	 * Destroys the controller so a later bannerAdInit builds a new one. The view lookups are
	 * wrapped in try, so a layout without these views only logs an error.
	 */
	protected void bannerAdDestroy()
	{
		Logger.verbose(TAG, "BannerAdDestroy! ");
		if (bannerAd != null)
		{
			bannerAd.destroyBanner();
			bannerAd = null;
		}

		try
		{
			LinearLayout adCloseLayout = (LinearLayout) findViewById(R.id.ad_close_layout);
			FrameLayout banner_placeholder = (FrameLayout) findViewById(R.id.banner_placeholder);

			// Removes the close button that bannerAdInit added, so a later init does not add a
			// second one.
			adCloseLayout.removeAllViewsInLayout();
			banner_placeholder.setVisibility(View.INVISIBLE);

		}
		catch (Exception e)
		{
			Logger.error(TAG, "BannerAdDestroy: ", e);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	}

	/**
	 * Subclass hook with no behaviour here.
	 */
	protected void firstTimeToFetchProfileUserDetails()
	{

	}

	protected void runExtraCodeAfterFetchProfileUserDetails()
	{

	}

	/**
	 * Reads the handler class name from a string resource. An empty name leaves analyticsHandler
	 * null, so onResume skips the Amazon listener registration. The three reflective exceptions
	 * caught here are logged and also leave it null.
	 */
	private void amazonBillingInterfaceInitialize()
	{
		try
		{
			if (!getString(R.string.amazon_billing_class).equals(""))
			{
				CommonApplication.getInstance().analyticsHandler = (PlatformListener) Class.forName(getString(R.string.amazon_billing_class)).newInstance();
				// The handler gets this activity as context before onResume registers
				// amazonBillingListener on it.
				CommonApplication.getInstance().analyticsHandler.onContextReady(this);
			}
			
		}
		catch (ClassNotFoundException e)
		{
			CommonApplication.getInstance().analyticsHandler = null;
			e.printStackTrace();
			Logger.error(TAG, "Init Billing FAIL!!! ", e);
		}
		catch (InstantiationException e)
		{
			CommonApplication.getInstance().analyticsHandler = null;
			e.printStackTrace();
			Logger.error(TAG, "Init Billing FAIL!!! ", e);
		}
		catch (IllegalAccessException e)
		{
			CommonApplication.getInstance().analyticsHandler = null;
			e.printStackTrace();
			Logger.error(TAG, "Init Billing FAIL!!! ", e);
		}

	}

	/**
	 * Google purchase result. It returns early if the helper was disposed, shows the failure toast
	 * on failure, and on success passes the server's checkout response to purchasedItemBonusDialog
	 * on the UI thread.
	 */
	BillingHelper.PurchaseFinishedListener gApiPurchaseFinishedListener = new BillingHelper.PurchaseFinishedListener()
	{
		/** GooglePlay In-App API V3**/
		@Override
		public void onIabPurchaseFinished(BillingResult result, final Purchase purchase, final GeneralGoogleCheckoutResponse generalGoogleCheckoutResponse)
		{
			Logger.debug(TAG, "OnIabPurchaseFinishedListener.gApiPurchaseFinishedListener Purchase finished: " + result + ", purchase: " + purchase);
			// if we were disposed of in the meantime, quit.
			if (gIabHelperV3 == null)
			{
				return;
			}

			if (result.isFailure())
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						CommonApplication.getInstance().showToast(getString(R.string.your_purchase_is_failed), true);
						Logger.debug(TAG, "OnIabPurchaseFinishedListener.gApiPurchaseFinishedListener Purchase failed");
					}
				});
				return;
			}

			if (result.isSuccess())
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Logger.debug(TAG, "OnIabPurchaseFinishedListener.gApiPurchaseFinishedListener Purchase successful");

						purchasedItemBonusDialog(generalGoogleCheckoutResponse);

					}
				});
			}
		}
	};

	/**
	 * Consumption result listener; it only logs success or failure on the UI thread and changes no
	 * state.
	 */
	BillingHelper.ConsumeFinishedListener gApiConsumeFinishedListener = new BillingHelper.ConsumeFinishedListener()
	{
		/** GooglePlay In-App API V3**/
		@Override
		public void onConsumeFinished(Purchase purchase, BillingResult result)
		{

			// if we were disposed of in the meantime, quit.
			if (gIabHelperV3 == null)
			{
				return;
			}

			if (result.isFailure())
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						Logger.debug(TAG, "Consumption failed!");
					}
				});
				return;
			}

			if (result.isSuccess())
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						Logger.debug(TAG, "Consumption successful!!!");
					}
				});
			}
		}
	};

	/**
	 * Receives the inventory query started after setup; it only logs the outcome and does not read
	 * the inventory.
	 */
	BillingHelper.QueryInventoryFinishedListener gApiQueryInventoryFinishedListener = new BillingHelper.QueryInventoryFinishedListener()
	{
		/** GooglePlay In-App API V3**/
		@Override
		public void onQueryInventoryFinished(BillingResult result, Inventory inventory)
		{

			// if we were disposed of in the meantime, quit.
			if (gIabHelperV3 == null)
			{
				return;
			}

			if (result.isFailure())
			{
				Logger.debug(TAG, "QueryInventoryFinishedListener.gApiQueryInventoryFinishedListener result failed : " + result.getMessage());
			}
			else
			{
				if (result.isSuccess())
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							Logger.debug(TAG, "QueryInventoryFinishedListener.gApiQueryInventoryFinishedListener result.isSuccess");
						}
					});
				}
			}
		}
	};

}
