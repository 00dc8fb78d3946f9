/*
 * Extends the Google Mobile Ads AdListener with no-op overrides plus an onVideoResult hook, so
 * subclasses override only the events they handle.
 */
package unnamed;

import com.google.android.gms.ads.AdListener;

public class FyberAdListener  extends AdListener{
	
	public FyberAdListener() {
	}
	
	@Override
	public void onAdLoaded(){
		
	}
	
	@Override
	public void onAdOpened() {
		
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		
	}

	@Override
	public void onAdLeftApplication() {
		
	}
	
	public void onVideoResult(boolean watched, int errorCode) {
		
	}
	

}
