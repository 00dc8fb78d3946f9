package unnamed;

import android.app.Activity;

/**
 * The PlayPhone store, for the PLAYPHONE sub id. CommonApplication creates the implementation by
 * reflection from the playphone_class resource.
 */
public interface PlayPhoneAdapter {

	void initialize(Activity activity, PlayPhoneCallback callback);

	void setCallback(PlayPhoneCallback callback);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void purchase(String sku);

}
