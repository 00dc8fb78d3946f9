/*
 * Base for the Fyber ad controllers: it holds the host Activity, a listener and the load/show
 * state, and receives Fyber's request callbacks. The static init starts the SDK and sets the
 * initialized flag shared by all subclasses; subclasses skip requests while it is false. load
 * records whether to show automatically and calls the subclass's requestAd. onAdAvailable stores
 * the ad Intent, reports the load and shows the ad at once when asked. show runs showAd only while
 * an Intent is held, and onActivityResult reports the ad closed.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.GameSubId;
import com.crashlytics.android.Crashlytics;
import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.utils.FyberLogger;

public abstract class FyberAd implements RequestCallback {
	protected FyberAdListener listener;
	protected boolean showWhenReady = false;
	
	protected static boolean initialized = false;
	protected Intent adIntent;
	protected boolean adAvailable = false;
	protected boolean loading = false;
	protected Activity activity;
	
	public FyberAd(Activity activity) {
    	this.activity = activity;
	}
	
	public static void init(Activity activity) {
		Logger.debug("Fyber","Fyber init!");
		try {
			// Fyber starts only when the app id is longer than one character, the device runs API
			// 16 or newer, and the sub id is one of the three listed. Anything else, or any
			// exception, leaves initialized false.
			if ((activity.getResources().getString(R.string.fyber_appid).length() > 1) &&
				(Build.VERSION.SDK_INT >= 16) &&
				((Constants.GAME_SUB_ID == GameSubId.ABZORBA_ANDROID) || 
				(Constants.GAME_SUB_ID == GameSubId.ABZORBA_ANDROID_CLASSIC) ||
				(Constants.GAME_SUB_ID == GameSubId.TANGO))) {
				FyberLogger.enableLogging(CommonApplication.getInstance().debuggable);
				Fyber.with(activity.getResources().getString(R.string.fyber_appid), activity)
					 .withSecurityToken(activity.getResources().getString(R.string.fyber_token))
					 .withUserId(Constants.UDID)
					 .start();		
				initialized = true; 
			} else {
				Logger.warn("Fyber","---> AbstractAdFyber init: cannot init Fyber!!! <---");
				initialized = false;
			}
		} catch (Exception e) {
			initialized = false;
			Logger.error("Fyber","---> AbstractAdFyber.ex init: cannot init Fyber!!! <---", e);
			Crashlytics.logException(e);
		}
	
	}
	
	public void notifyClosed() { 
		loading = false;
		if (listener != null) {
			listener.onAdClosed();
		}
	}
	
	public void setListener(FyberAdListener listener) {
		this.listener = listener;
	}
	
	/**
	 * errcode is -1 when no ad is available; otherwise it is the ordinal of the RequestError.
	 */
	public void notifyFailed(int errcode) {
		if (listener != null) {
			listener.onAdFailedToLoad(errcode);
		}
	}
	
	public void notifyLoaded() {
		if (listener != null) {
			listener.onAdLoaded();
		}
	}
	
	public void notifyOpened() {
		if (listener != null) {
			listener.onAdOpened();
		}
	}
	
	public boolean isAdAvailable() {
		return adAvailable;
	}
	
	public void load(final boolean left_on_load_complete) {
		// When true, onAdAvailable shows the ad as soon as it arrives.
		showWhenReady = left_on_load_complete;
		requestAd();
		loading=true;
	}
	
	public void show() {
		// Without an Intent from onAdAvailable nothing happens. Clearing adIntent and adAvailable
		// afterwards lets each loaded ad be shown at most once, so the next ad needs a new load.
		if(activity!=null && adIntent!=null){
		
      
		showAd();
		adIntent=null;
		adAvailable=false;
		notifyOpened();
		}
	}
	
	protected abstract void showAd();
	protected abstract void requestAd();
	protected abstract void onAdReady();
	
	//////////////////////////
	//fyber request callback
	//////////////////////////
	@Override
	public void onAdAvailable(Intent intent) {
		// Callbacks with a null intent, or with no activity, are ignored and leave the state
		// unchanged.
		if(activity!=null && intent!=null){
			Logger.info("Fyber","onAdAvailable ");
			adAvailable =true;
			adIntent = intent;
			loading=false;		
			// onAdReady and the loaded event come before show, so listeners hear of the load
			// before the opened event.
			onAdReady();
			notifyLoaded();
			if(showWhenReady){
				show();
			}			
		}
	}

	@Override
	public void onAdNotAvailable(AdFormat adFormat) {
		Logger.info("Fyber","No ad available "+ adFormat.name());
		adAvailable=false;
		loading=false;
		notifyFailed(-1);
		adIntent=null;
	}

	@Override
	public void onRequestError(RequestError requestError) {
		Logger.info("Fyber","Something went wrong with the request: " + requestError.getDescription());
		notifyFailed(requestError.ordinal());
		adIntent=null;
		adAvailable=false;
		loading=false;	
	}

	/**
	 * Any call counts as a close; subclasses filter by request code before delegating here.
	 */
	public void onActivityResult(int i, int x, Intent data){
		
		notifyClosed();
	}
}
