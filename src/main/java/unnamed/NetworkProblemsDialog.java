/*
 * Non-closable dialog offering retry, Wi-Fi settings and an optional cancel button. Retry and
 * cancel hide the dialog and then notify every registered listener. Wi-Fi settings notifies
 * without hiding, so the dialog stays up. Whether cancel appears is fixed at construction. onStart
 * is overridden with an empty body, so the superclass onStart does not run.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.brisaro.common.views.MyButton;

import java.util.HashSet;
import java.util.Set;

public class NetworkProblemsDialog extends GeneralNotClosableDialog {
	
	private Set<NetworkDialogListener> listeners;
	
	/**
	 * Read in onCreate; it is true unless the two-argument constructor is given false.
	 */
	private final boolean showCancel;
	
	private MyButton retryButton;
	private MyButton wifiSettingsButton;
	private MyButton cancelButton;

	public NetworkProblemsDialog(Context context, boolean showCancel) {
		super(context, R.layout.network_connection_problems_dialog_layout);
		this.showCancel = showCancel;
		
		// A HashSet keeps one entry per listener instance and does not define the order of
		// notification.
		listeners = new HashSet<NetworkDialogListener>();
	}
	
	public NetworkProblemsDialog(Context context) {
		this(context, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

		retryButton = (MyButton) findViewById(R.id.networkConnectionProblemsDialogRetryButton);
		wifiSettingsButton = (MyButton) findViewById(R.id.networkConnectionProblemsDialogWiFiSettingsButton);
		cancelButton = (MyButton) findViewById(R.id.networkConnectionProblemsDialogCancelButton);
		
		retryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// hide() leaves the dialog created, so a later show() reuses the same views and
				// listeners.
				hide();
				notifyRetry();
			}
		});
		
		wifiSettingsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog stays shown while listeners handle this callback.
				notifyWifiSettings();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
				notifyCancel();
			}
		});
		
		// GONE also removes the button's space from the layout.
		cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onStart() {
	}
	
	public void addListener(NetworkDialogListener listener) {
		listeners.add(listener);
	}
	
	private void notifyRetry() {
		for (NetworkDialogListener listener : listeners) {
			listener.onRetry();
		}
	}
	
	private void notifyWifiSettings() {
		for (NetworkDialogListener listener : listeners) {
			listener.onWifiSettings();
		}
		
	}
	
	private void notifyCancel() {
		for (NetworkDialogListener listener : listeners) {
			listener.onCancel();
		}
	}

}
