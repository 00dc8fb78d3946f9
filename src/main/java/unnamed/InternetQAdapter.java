package unnamed;

import android.app.Activity;

import com.brisaro.common.platform.responses.IQPricePointResponse;

/**
 * The InternetQ store and ads, for the INTERNET_Q sub id. CommonApplication creates the
 * implementation by reflection from the internetq_class resource.
 */
public interface InternetQAdapter {

	void initialize();

	void initialize(Activity activity, InternetQCallback callback);

	void onUserLoggedIn(Activity activity);

	void purchase(IQPricePointResponse pricePoint);

	void showAd(Activity activity, AdEventListener listener);

}
