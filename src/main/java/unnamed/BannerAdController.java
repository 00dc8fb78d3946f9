/*
 * Shows a banner ad inside a caller-supplied FrameLayout, with an optional close button. requestAd
 * is reached through the inherited load and runs only while the shared initialized flag is set. It
 * builds a new BannerAdView, attaches a listener, asks for the standard AdMob banner size and
 * starts loading. On load, the listener adds the banner to the container if the container is not
 * yet visible, then reveals the close button; an error hides the button. setContainer must be
 * called before a banner loads, because onAdLoaded reads the container without a null check.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.fyber.ads.banners.BannerAd;
import com.fyber.ads.banners.BannerAdListener;
import com.fyber.ads.banners.BannerAdView;
import com.fyber.mediation.admob.banner.AdMobNetworkBannerSizes;

public class BannerAdController extends FyberAd {

	private Button closeButton;
	private BannerAdView bannerView;
	private FrameLayout container;
	
	public void setContainer(FrameLayout container) {
		this.container = container;
	}

	public BannerAdController(Activity activity) {
		super(activity);
	}

	/**
	 * Destroys the banner view and hides the close button.
	 */
	public void destroyBanner() {
		if (bannerView != null)
			bannerView.destroy();
		if (closeButton != null)
			closeButton.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void requestAd() {

		if (initialized) {
			bannerView = new BannerAdView(activity);
			bannerView.withListener(new BannerAdListener() {

				@Override
				public void onAdError(BannerAd ad, final String errorMessage) {
					Logger.info("Fyber","BannerAd.onAdError: " + errorMessage);
					
					if (closeButton != null)
						closeButton.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAdLoaded(final BannerAd ad) {
					Logger.info("Fyber","BannerAd.onAdLoaded");
					// A visible container is taken to already hold a banner, so later loads add no
					// second view and only the close button is shown again.
					if(container.getVisibility()!= View.VISIBLE){
						container.addView(bannerView);
						container.setVisibility(View.VISIBLE);
					}
					
					if (closeButton != null)
						closeButton.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdClicked(final BannerAd ad) {
					Logger.info("Fyber","BannerAd.onAdClicked");
				}

				@Override
				public void onAdLeftApplication(final BannerAd ad) {
					Logger.info("Fyber","BannerAd.onAdLeftApplication");
				}
			});
			bannerView.withNetworkSize(AdMobNetworkBannerSizes.BANNER);
			bannerView.load();
			
			Logger.info("Fyber","BannerAd.onRequestAd");

			

		}
	}

	@Override
	protected void onAdReady() {
		
	}

	@Override
	protected void showAd() {
	
	}

	public void setCloseButton(Button closeButton) {
		this.closeButton = closeButton;
	}
}
