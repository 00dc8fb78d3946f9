/*
 * Fyber rewarded-video controller. The constructor builds pub0 to pub2 from the two given strings
 * and the app's general uid. It also builds a virtual-currency requester whose callbacks only log.
 * Each request sends the same parameters and attaches that currency requester. showAd launches the
 * ad Intent with request code 65557. onActivityResult turns the engagement status into
 * onVideoResult before the base close handling.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.brisaro.common.CommonApplication;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;

import java.util.HashMap;
import java.util.Map;

public class RewardedVideoController extends FyberAd {

	private final VirtualCurrencyRequester currencyRequester;
	
	/**
	 * Shared by both requesters, so the video request and the currency query carry identical pub
	 * values.
	 */
	private Map params = new HashMap();
	
	public RewardedVideoController(Activity activity, String pub0, String pub1) {
		super(activity);
		params.put("pub0", pub0);
		params.put("pub1", pub1);
		// Read from the application's main response at construction, so that response must already
		// be loaded.
		params.put("pub2", String.valueOf(CommonApplication.getInstance().mainResponse.general_uid));
				
		final VirtualCurrencyCallback virtualCurrencyCallback = new VirtualCurrencyCallback() {
            @Override
            public void onError(final VirtualCurrencyErrorResponse errorResponse) {
            	Log.d("Fyber","virtualCurrencyRequester.onError");
            }

            @Override
            public void onSuccess(final VirtualCurrencyResponse virtualCurrencyResponse) {
         	   Log.d("Fyber","virtualCurrencyRequester.onSuccess");
            }

			@Override
			public void onRequestError(RequestError requestError) {
        	   Log.d("Fyber","virtualCurrencyRequester.onRequestError");
				
			}
        };
	    currencyRequester = (VirtualCurrencyRequester) VirtualCurrencyRequester
	            .create(virtualCurrencyCallback)
	            .addParameters(params);
	}

	@Override
	protected void showAd() {
		if(initialized){
			// Checks initialized again, on top of the base class's check for a held Intent.
			activity.startActivityForResult(adIntent, 65557);	
			Log.d("Fyber","show Video ");
		}
	}

	@Override
	protected void requestAd() {
		if(initialized){
			RewardedVideoRequester rewardRequester = (RewardedVideoRequester)
					RewardedVideoRequester
					.create(this)
					.withVirtualCurrencyRequester(currencyRequester)
					.addParameters(params);

			rewardRequester.notifyUserOnCompletion(false)
			.request(activity);
			
			Log.d("Fyber","request Video ");
		}
	}

	@Override
	protected void onAdReady() {
		Log.d("Fyber","VideoAd is available");
	}

	/**
	 * Overridden so a close only clears loading and never calls onAdClosed; listeners learn the
	 * outcome from onVideoResult instead.
	 */
	@Override
	public void notifyClosed() {
		loading=false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("Fyber","VideoAd onActivityResult ");
		if(resultCode == Activity.RESULT_OK &&  requestCode ==65557){
        	// Only CLOSE_FINISHED counts as watched and is reported with code 0. Any other status
        	// reports false with resultCode, which here is always RESULT_OK. The ENGAGEMENT_STATUS
        	// extra must be present, because equals is called on it.
        	if (listener != null && data.getStringExtra("ENGAGEMENT_STATUS").equals("CLOSE_FINISHED"))
        		listener.onVideoResult(true, 0);
        	else if (listener != null)
        		listener.onVideoResult(false, resultCode);
        		
        	Log.d("Fyber","Video Result: " + data.getStringExtra("ENGAGEMENT_STATUS"));
            	super.onActivityResult(requestCode, resultCode, data);
        }

	}

	
	
}
