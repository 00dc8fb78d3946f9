/*
 * Fyber interstitial controller. requestAd asks InterstitialRequester for an ad with this object
 * as the callback. showAd launches the returned Intent with request code 65558. onActivityResult
 * acts only on RESULT_OK with that code, reads the close reason, then hands over to the base close
 * handling.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.fyber.ads.interstitials.InterstitialAdCloseReason;
import com.fyber.requesters.InterstitialRequester;

public class InterstitialAdController extends FyberAd {

	public InterstitialAdController(Activity activity) {
		super(activity);
	}

	@Override
	protected void showAd() {
		activity.startActivityForResult(adIntent, 65558);
		Logger.info("Fyber","show interstitial ");

	}

	@Override
	protected void requestAd() {
		if(initialized){
			InterstitialRequester
			.create(this)
			.request(activity);
			Logger.info("Fyber","request interstitial ");

		}

	}

	@Override
	protected void onAdReady() {
		Logger.info("Fyber","InterstitialAd is available");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if(resultCode == Activity.RESULT_OK &&  requestCode ==65558){

			// The AD_STATUS extra must be present, because adStatus is dereferenced without a null
			// check.
			InterstitialAdCloseReason adStatus = (InterstitialAdCloseReason) data.getSerializableExtra("AD_STATUS");
			if (adStatus.equals(InterstitialAdCloseReason.ReasonError)) {
				// Got an error, try to get some details

				String errorMessage = data.getStringExtra("ERROR_MESSAGE");

			} 
			super.onActivityResult(requestCode, requestCode, data);
		}

	}

}
