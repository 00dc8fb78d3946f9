/*
 * A settings screen built from a preferences XML resource that sends profile changes to the
 * backend from background tasks and shows the results. Each network task runs on the inherited
 * executor, shows progress, makes a blocking request call, then posts its result back with
 * runOnUiThread and stops there if the activity is finishing. Each task also stores itself in the
 * inherited retryRunnable before doing any work. onCreate has to look up all preferences after
 * addPreferencesFromResource and before wiring listeners, and it submits the initial email-status
 * load last. onDestroy unregisters the shared-preference listener that onCreate registered.
 */
package com.brisaro.common.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.GameSubId;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.requests.AndroidC2DMEditRequest;
import com.brisaro.common.platform.requests.CouponRedemptionRequest;
import com.brisaro.common.platform.requests.EmailSubscribeRequest;
import com.brisaro.common.platform.requests.EmailSubscriptionStatusRequest;
import com.brisaro.common.platform.responses.CouponRedemptionResponse;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.brisaro.common.platform.responses.GeneralUserLightResponse;
import com.brisaro.common.platform.responses.ResponseError;
import com.crashlytics.android.Crashlytics;

import com.brisaro.tango.slots.R;
import unnamed.DrawUtils;
import unnamed.EmailInputDialog;
import unnamed.EmailInputListener;
import unnamed.Logger;
import unnamed.MoreGamesDialog;
import unnamed.RedeemCouponDialog;

/**
 * Activity that also listens to its own SharedPreferences: onSharedPreferenceChanged copies stored
 * values for the email, remote-push, daily and hourly keys into the matching checkboxes,
 * defaulting to false when a key is absent.
 */
public class SettingsActivity extends BasePreferenceActivity implements OnSharedPreferenceChangeListener {

	//Preferences

	/**
	 * General category
	 */
	public PreferenceCategory generalCategory;

	/**
	 * Invite friends category
	 */
	public PreferenceCategory inviteFriendsCategory;

	/**
	 * About category
	 */
	public PreferenceCategory aboutCategory;

	/**
	 * Profile category
	 */
	public PreferenceCategory profileCategory;

	/**
	 * Close the activity
	 */
	private Button closeButton;

	/**
	 * is the user allowed to edit the preferences on the remote service
	 */
	private Boolean canEditPreferences = false;

	/**
	 * Information Preference for changing C2DM preferences
	 */
	private CheckBoxPreference c2dmPushPreference;

	/**
	 * Information Preference for changing hourly push preferences
	 */
	private CheckBoxPreference hourlyPushPreference;

	/**
	 * Information Preference for changing daily push preferences
	 */
	private CheckBoxPreference dailyPushPreference;

	/**
	 * Information Preference for changing Email preferences
	 */
	private CheckBoxPreference subscribedPreference;

	/**
	 * the email subscription Preference
	 */
	private Preference emailSubscribePreference;

	/**
	 * the logout preference
	 */
	private Preference logoutPreference;

	/**
	 * the information preference
	 */
	private Preference infoPreference;

	/**
	 * the more games preference
	 */
	private Preference moreGamesPreference;
	/**
	 * preference for changing the rest server
	 */
	private Preference changeServerPreference;

	/**
	 * dialog that shows the other released apps
	 */
	private MoreGamesDialog releasedAppsDialog;

	/**
	 * Redeem coupon preference
	 */
	private Preference redeemCouponPreference;
	/**
	 * Inform your friend preference
	 */
	private Preference sendSmsPreference;
	/**
	 * Inform your friend preference
	 */
	private Preference sendEmailPreference;

	/**
	 * loads the common settings
	 */
	private Runnable loadSettingsTask = new Runnable() {

		// Runs on an executor thread, not the UI thread, because the status request call blocks
		// until the server answers.
		public void run() {
			// retryRunnable is shared by every task in this class, so whichever task started most
			// recently replaces it.
			SettingsActivity.this.retryRunnable = this;

			// The subscribed checkbox is hidden before loading and only shown again once a valid
			// email is known.
			runOnUiThread(new Runnable() {
				public void run() {
					profileCategory.removePreference(subscribedPreference);
				}
			});

			runOnUiThread(SettingsActivity.this.showProgressTask);

			// The response is in first; a null first means no usable answer and leads to the
			// network dialog below.
			final Pair<GeneralUserLightResponse, ResponseError> result = new EmailSubscriptionStatusRequest().call();

			runOnUiThread(new Runnable() {
				public void run() {
					// Views are not touched once the activity is finishing, since the request may
					// return after the user has closed the screen.
					if (!isFinishing()) {
						if (result.first != null) {

							if (result.first.code == 200) {
								// A pushNotificationStatus ordinal of 1 is stored as true and any
								// other ordinal as false; this is only written when code is 200.
								CommonApplication.getInstance().saveBoolean(getString(R.string.is_c2dm_push_enabled_preference_key), result.first.pushNotificationStatus.ordinal() == 1 ? true : false);
							}
							// An email containing "@" counts as a registered address.
							// unsubscribe_from_emails 0 checks the box and 1 unchecks it; any
							// other value leaves the box as it was but still shows it.
							if (result.first.email != null && result.first.email.contains("@")) {
								if (result.first.unsubscribe_from_emails == 0) {
									subscribedPreference.setChecked(true);
								} else if (result.first.unsubscribe_from_emails == 1) {
									subscribedPreference.setChecked(false);
								}
								profileCategory.addPreference(subscribedPreference);
								subscribedPreference.setEnabled(true);

								// Once an email exists the "subscribe" entry is swapped out for
								// the checkbox, and the stored subscribed flag becomes true only
								// when unsubscribe_from_emails is 0.
								profileCategory.removePreference(emailSubscribePreference);
								CommonApplication.getInstance().saveBoolean(getString(R.string.is_email_subscribed_enabled_preference_key), result.first.unsubscribe_from_emails == 0 ? true : false);
							} else {
								profileCategory.removePreference(subscribedPreference);
								subscribedPreference.setEnabled(false);
							}

							// This code is already on the UI thread, so runOnUiThread runs this
							// block immediately instead of queuing it.
							runOnUiThread(new Runnable() {
								public void run() {
									if (CommonApplication.getInstance().getAppPreferences().getBoolean("focusOnUnubscribe", false)) {
										// The target row is the sum of the preference counts of
										// the general, invite-friends and about categories plus a
										// fixed 7; for example counts 4, 2 and 3 give 9 + 7 = 16.
										int preferencesForScroll = generalCategory.getPreferenceCount() + inviteFriendsCategory.getPreferenceCount() + aboutCategory.getPreferenceCount() + 3
												+ 4;

										ListView lv = (ListView) findViewById(android.R.id.list);
										lv.smoothScrollToPosition(preferencesForScroll);

										// The flag is cleared after scrolling, so the jump happens
										// only once per request to focus the unsubscribe row.
										CommonApplication.getInstance().saveBoolean("focusOnUnubscribe", false);
									}

								}
							});

							hideProgressTask.run();
						} else {
							// Progress is hidden before the dialog is shown, so the spinner does
							// not stay up behind the network dialog.
							hideProgressTask.run();
							profileCategory.removePreference(subscribedPreference);
							if (result.first == null) {
								showNetworkDialogTask.run();
							}
						}
					}
				}
			});
		}
	};

	/**
	 * Request response handler for email subscription
	 */
	class EmailSubscribeTask implements Runnable {

		/**
		 * Either an empty string, meaning toggle the existing subscription, or a new address typed
		 * into the email dialog.
		 */
		private String email;
		/**
		 * 0 subscribes and 1 unsubscribes, matching the checkbox mapping in onCreate where checked
		 * gives 0.
		 */
		private int emailAction;

		public EmailSubscribeTask(String email, int emailAction) {
			super();
			this.email = email;
			this.emailAction = emailAction;
		}

		public void run() {
			SettingsActivity.this.retryRunnable = this;

			runOnUiThread(new Runnable() {
				public void run() {
				}
			});

			runOnUiThread(SettingsActivity.this.showProgressTask);

			// Blocking call made on the executor thread; its result is handled on the UI thread
			// below.
			final Pair<GeneralResponse, ResponseError> result = new EmailSubscribeRequest(email, emailAction).call();

			runOnUiThread(new Runnable() {
				public void run() {
					if (!isFinishing()) {
						if (result.first != null) {

							if (result.first.code == 200) {
								Logger.d("dev", "EmailSet: 200");

								// Without an address, action 0 checks the box and action 1
								// unchecks it. With a new address, the checkbox is shown checked
								// and enabled, and the subscribe entry is removed.
								if (emailAction == 0 && !email.contains("@")) {
									subscribedPreference.setChecked(true);
								} else if (emailAction == 1 && !email.contains("@")) {
									subscribedPreference.setChecked(false);
								} else if (email.contains("@")) {
									profileCategory.addPreference(subscribedPreference);
									subscribedPreference.setChecked(true);
									subscribedPreference.setEnabled(true);
									profileCategory.removePreference(emailSubscribePreference);
								}
							} else {
								// show some error
								CommonApplication.getInstance().showToast(getString(R.string.an_error_has_occured_please_try_again), true);

								Logger.d("dev", "EmailSet: " + result.first.code);
							}

							hideProgressTask.run();
						} else {
							// A missing response gets both the toast and the network dialog.
							CommonApplication.getInstance().showToast(getString(R.string.an_error_has_occured_please_try_again), true);

							hideProgressTask.run();
							if (result.first == null) {
								showNetworkDialogTask.run();
							}
						}
					}
				}
			});
		}
	}


	/**
	 * Request response handler for coupon redemption
	 */
	class CouponRedemptionTask implements Runnable {

		private final String couponCode;

		public CouponRedemptionTask(String couponCode) {
			super();
			this.couponCode = couponCode;
		}

		public void run() {
			// Recorded before any work, so the current task can be run again with the same code.
			retryRunnable = this;

			runOnUiThread(new Runnable() {
				public void run() {
					showProgressTask.run();
				}
			});

			// The access code comes from mainResponse; the coupon preference is disabled in
			// onCreate when no main response exists.
			final Pair<CouponRedemptionResponse, ResponseError> result = new CouponRedemptionRequest(CommonApplication.getInstance().mainResponse.access_code, couponCode).call();

			runOnUiThread(new Runnable() {
				public void run() {
					if (!isFinishing()) {
						// valueOf maps the numeric server code onto the enum, and only SUCCESS
						// takes this branch.
						if (result.first != null
								&& CouponRedemptionResponse.CouponRedemptionResponseCode.valueOf(result.first.code) == CouponRedemptionResponse.CouponRedemptionResponseCode.SUCCESS) {
							String message = "";

							// Only positive rewards are appended; for example wonChips 500 and
							// wonDiamonds 0 add " 500 " plus the chips label, and nothing for
							// diamonds.
							if (result.first.wonChips > 0L) {
								message += " " + result.first.wonChips + " " + getString(R.string.couponChips);
							}
							if (result.first.wonDiamonds > 0L) {
								message += " " + result.first.wonDiamonds + " " + getString(R.string.couponDiamonds);
							}

							CommonApplication.getInstance().showToast(getString(R.string.couponSuccessMsg) + message, true);

							hideProgressTask.run();

						} else {
							hideProgressTask.run();

							if (result.first == null) {
								showNetworkDialogTask.run();
							} else {
								// Invalid, expired and used codes each get their own message, a
								// group of account and server failures share a generic retry-later
								// message, and any other code closes silently.
								switch (CouponRedemptionResponse.CouponRedemptionResponseCode.valueOf(result.first.code)) {

								case INVALID_PROMO_CODE:
									CommonApplication.getInstance().showToast(getString(R.string.couponErrorInvalid), true);
									break;

								case EXPIRED_PROMO_CODE:
									CommonApplication.getInstance().showToast(getString(R.string.couponErrorExpired), true);
									break;

								case USED_PROMO_CODE:
									CommonApplication.getInstance().showToast(getString(R.string.couponErrorUsed), true);
									break;

								case EMAIL_DOESNT_EXIST:
								case FACEBOOK_ACCESS_IS_CURRENTLY_UNAVAILABLE:
								case FACEBOOK_ACCESS_TOKEN_IS_NO_LONGER_VALID:
								case GENERAL_USER_NOT_FOUND:
								case MISSING_FIELDS:
								case UNRECOGNIZED:
									CommonApplication.getInstance().showToast(getString(R.string.an_error_has_occured_please_try_again_later), true);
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
	 * Request response handler for enabling C2DM
	 */
	class AndroidC2DMEditTask implements Runnable {

		/**
		 * The value the user asked for; it is saved locally only after the server confirms it.
		 */
		private final boolean enabled;

		/**
		 * @param enabled
		 *            - is the push enabled
		 */
		public AndroidC2DMEditTask(boolean enabled) {
			// The value comes from the checkbox change listener, which passes the checkbox's new
			// value.
			super();

			this.enabled = enabled;
		}

		public void run() {
			SettingsActivity.this.retryRunnable = this;

			runOnUiThread(new Runnable() {
				public void run() {
					showProgressTask.run();
					// Disabled while the request is in flight so the user cannot send overlapping
					// toggles. It is re-enabled when the answer arrives.
					c2dmPushPreference.setEnabled(false);
				}
			});

			// The checkbox stays disabled for the length of this blocking call.
			final Pair<GeneralResponse, ResponseError> result = new AndroidC2DMEditRequest(enabled).call();

			runOnUiThread(new Runnable() {
				public void run() {

					if (!isFinishing()) {
						// Only a SUCCESS code saves the new value locally; every other outcome
						// leaves the stored flag unchanged.
						if (result.first != null && GeneralResponse.GeneralResponseCode.valueOf(result.first.code) == GeneralResponse.GeneralResponseCode.SUCCESS) {

							CommonApplication.getInstance().saveBoolean(getString(R.string.is_c2dm_push_enabled_preference_key), enabled);

							c2dmPushPreference.setEnabled(true);
							hideProgressTask.run();

						} else {
							hideProgressTask.run();
							// The checkbox is re-enabled on failure as well, so a failed request
							// never leaves it stuck disabled.
							c2dmPushPreference.setEnabled(true);

							if (result.first == null) {
								showNetworkDialogTask.run();
							} else {
								GeneralResponse.GeneralResponseCode code = GeneralResponse.GeneralResponseCode.valueOf(result.first.code);

								switch (code) {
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
	 * Order matters here: preferences are inflated, then looked up, then wired, and the content
	 * view is set after addPreferencesFromResource so the layout's list shows them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A weak reference lets the application refer to the current screen without keeping a
		// finished activity in memory.
		CommonApplication.getInstance().currentActivity = new java.lang.ref.WeakReference<>(this);

		// Without a main response the editable preferences are disabled near the end of onCreate,
		// because several handlers read fields of mainResponse.
		if (CommonApplication.hasMainResponse()) {
			canEditPreferences = true;
		}

		// make the activity set the audiostream type to music so the volume
		// keys control the media playback
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// add the settings activity xml
		addPreferencesFromResource(R.xml.preferences);

		// initialize the categories and preferences
		subscribedPreference = (CheckBoxPreference) findPreference(getString(R.string.is_email_subscribed_enabled_preference_key));
		// Every lookup assumes preferences.xml declares these keys with these types; a missing key
		// gives null and a wrong type fails at the cast.
		c2dmPushPreference = (CheckBoxPreference) findPreference(getString(R.string.is_c2dm_push_enabled_preference_key));
		hourlyPushPreference = (CheckBoxPreference) findPreference(getString(R.string.is_local_hourly_push_enabled_preference_key));
		dailyPushPreference = (CheckBoxPreference) findPreference(getString(R.string.is_local_daily_push_enabled_preference_key));
		emailSubscribePreference = findPreference(getString(R.string.email_subscribe_preference_key));
		logoutPreference = findPreference(getString(R.string.logout_preference_key));
		infoPreference = findPreference(getString(R.string.info_preference_key));
		moreGamesPreference = findPreference(getString(R.string.moregames_preference_key));
		changeServerPreference = findPreference(getString(R.string.change_rest_server_preference_key));
		redeemCouponPreference = findPreference(getString(R.string.redeem_coupon_preference_key));
		sendSmsPreference = findPreference(getString(R.string.send_sms_preference_key));
		sendEmailPreference = findPreference(getString(R.string.send_email_preference_key));
		generalCategory = (PreferenceCategory) findPreference(getString(R.string.general_category_preference_key));
		inviteFriendsCategory = (PreferenceCategory) findPreference(getString(R.string.invite_friends_category_preference_key));
		aboutCategory = (PreferenceCategory) findPreference(getString(R.string.about_category_preference_key));
		profileCategory = (PreferenceCategory) findPreference(getString(R.string.profile_category_preference_key));

		// These three hooks and showInfo are empty in this class, so a subclass can override them
		// to add game-specific views, listeners, dialogs and info.
		this.initPreferenceViews();

		this.initPreferenceListeners();

		// initialize all dialogs
		this.initDialogs();

		// modify the fade in and out of the dialog
		overridePendingTransition(R.anim.dialog_fadein, R.anim.dialog_fadeout);

		// set the dialog content view
		setContentView(R.layout.activity_settings_layout);
		// The layout has to provide closeButton and a list with android.R.id.list, which
		// loadSettingsTask also uses for scrolling.
		closeButton = (Button) findViewById(R.id.closeButton);

		// close the settings
		closeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		this.releasedAppsDialog = new MoreGamesDialog(this);
		moreGamesPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				// The games dialog opens only for a non-null, non-empty list; otherwise a short
				// error toast is shown.
				if (CommonApplication.getInstance().mainResponse.releasedAppsResponse != null && CommonApplication.getInstance().mainResponse.releasedAppsResponse.size() > 0) {
					releasedAppsDialog.showGames(CommonApplication.getInstance().mainResponse.releasedAppsResponse);
				} else {
					CommonApplication.getInstance().showToast(getString(R.string.error), false);
				}

				return true;
			}
		});

		// register OnSharedPreferenceListener so we can update our local
		// preferences when the user
		// changes them
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		// set the listeners for preference changes
		this.c2dmPushPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {

				// The checkbox value is sent to the server on the executor instead of being
				// applied directly.
				executor.submit(new AndroidC2DMEditTask((Boolean) newValue));

				// Returning false rejects the framework's own change, so the checkbox state is not
				// saved by the preference itself.
				return false;
			}
		});

		this.subscribedPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {

				// Checked maps to action 0 (subscribe) and unchecked to action 1, with an empty
				// email so the existing address is used.
				executor.submit(new EmailSubscribeTask("", (Boolean) newValue == true ? 0 : 1));

				return false;
			}
		});
		// The server switch appears only in debuggable builds and not for the two excluded sub
		// ids; everywhere else the entry is removed.
		if (CommonApplication.getInstance().debuggable
				&& (Constants.GAME_SUB_ID != GameSubId.ABZORBA_AMAZON && Constants.GAME_SUB_ID != GameSubId.ABZORBA_AMAZON_PRO)) {
			if (Constants.REST_SERVER == RestServer.DEVELOPMENT_PLATFORM_SERVER) {
				changeServerPreference.setTitle("--> Go to Production <--");
			} else {
				changeServerPreference.setTitle("--> Go to Staging <--");
			}
			changeServerPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference arg0) {
					if (Constants.REST_SERVER == RestServer.DEVELOPMENT_PLATFORM_SERVER) {
						changeServerPreference.setTitle("--> is set to Production <--");
						// This flips the static Constants.REST_SERVER, so requests made afterwards
						// go to the other server.
						Constants.REST_SERVER = RestServer.RELEASE_PLATFORM_LOAD_BALANCER_SERVER;
					} else {
						changeServerPreference.setTitle("--> is set to Staging <--");
						Constants.REST_SERVER = RestServer.DEVELOPMENT_PLATFORM_SERVER;
					}
					return true;
				}
			});
		} else {
			profileCategory.removePreference(changeServerPreference);
		}

		logoutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// call the logout and go back to the login activity

				CommonApplication.appActive = true;

				// Result code 2 goes back to the calling activity when this one finishes, so the
				// caller can act on the logout.
				SettingsActivity.this.setResult(2);
				SettingsActivity.this.finish();

				return true;
			}
		});

		infoPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				SettingsActivity.this.showInfo();
				return true;
			}
		});

		emailSubscribePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				final EmailInputDialog dialog = new EmailInputDialog(SettingsActivity.this);
				dialog.addListener(new EmailInputListener() {

					@Override
					public void onTextSaved(String email) {
						if (dialog != null) {
							// An invalid address keeps the dialog open with a toast, so the user
							// can correct it; a valid one subscribes with action 0 and closes the
							// dialog.
							if (dialog.isValidEmail() == true) {
								executor.submit(new EmailSubscribeTask(email, 0));
								dialog.dismiss();
							} else {
								CommonApplication.getInstance().showToast("Please enter a valid email address!", true);
							}
						}
					}
				});

				dialog.showWithTitleAndText("Subscribe to our newsletter", "Receive our Special Offers\nand latest news!", "");
				dialog.setFieldWidth((int) getResources().getDimension(R.dimen.dialogs_width));
				dialog.setHint("someone@example.com", Color.GRAY);

				return true;
			}
		});

		redeemCouponPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference arg0) {

				// errorDialog is a single inherited dialog, and its listener is replaced on each
				// click so it always points at this screen's handlers.
				errorDialog.setListener(new RedeemCouponDialog.RedeemCouponListener() {

					@Override
					public void onRedeem(String enteredCode) {
						// submit background task to redeem coupon
						executor.submit(new CouponRedemptionTask(enteredCode));
						// The dialog is hidden right after the task is queued, while the result
						// arrives later as a toast.
						errorDialog.hide();
					}

					@Override
					public void onFacebookLike() {
						errorDialog.hide();
						// open the facebook page
						DrawUtils.openFacebookPage(SettingsActivity.this, CommonApplication.getInstance().mainResponse.facebook_page_id);
					}
				});
				
				errorDialog.show();

				// Returning false means the click is not reported as handled.
				return false;
			}
		});

		// inform your friends sms
		sendSmsPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference arg0) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The "$1" placeholder in the invite text is replaced with the game's market
					// URL.
					intent.putExtra("sms_body", getString(R.string.invite_by).replace("$1", CommonApplication.getInstance().mainResponse.game_market_url));
					intent.setType("vnd.android-dir/mms-sms");
					startActivity(intent);
					return true;
				} catch (ActivityNotFoundException ex) {
					// When no app can handle the intent, or anything else fails, the exception is
					// logged and false is returned instead of crashing the screen.
					Crashlytics.logException(ex);
				} catch (Exception e) {
					Crashlytics.logException(e);
				}

				return false;
			}
		});

		// inform your friends email
		sendEmailPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference arg0) {
				try {
					Intent emailIntent = new Intent();
					emailIntent.setAction(android.content.Intent.ACTION_SEND);
					emailIntent.setType("message/rfc822");
					// The invite text with the market URL goes into the subject, while the body is
					// a fixed string.
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.invite_by).replace("$1", CommonApplication.getInstance().mainResponse.game_market_url));
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "The email text");

					startActivity(emailIntent);
					return true;
				} catch (ActivityNotFoundException ex) {
					Crashlytics.logException(ex);
				} catch (Exception e) {
					Crashlytics.logException(e);
				}

				return false;
			}
		});

		// These entries depend on the server session, so they stay visible but cannot be used
		// without a main response.
		if (!canEditPreferences) {
			subscribedPreference.setEnabled(false);
			c2dmPushPreference.setEnabled(false);
			moreGamesPreference.setEnabled(false);
			redeemCouponPreference.setEnabled(false);
			infoPreference.setEnabled(false);
		}

		if (Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON || Constants.GAME_SUB_ID == GameSubId.ABZORBA_AMAZON_PRO || Constants.GAME_SUB_ID == GameSubId.PLAYPHONE
				|| Constants.GAME_SUB_ID == GameSubId.INTERNET_Q || Constants.GAME_SUB_ID == GameSubId.FORTUMO || Constants.GAME_SUB_ID == GameSubId.YCOINS) {
			// The remote-push checkbox is removed for the listed sub ids, so loadSettingsTask
			// updates only the stored flag there.
			profileCategory.removePreference(c2dmPushPreference);
		}

		// load the email subscription status
		executor.submit(loadSettingsTask);

		if (Constants.GAME_SUB_ID == GameSubId.PLAYPHONE || Constants.GAME_SUB_ID == GameSubId.INTERNET_Q || Constants.GAME_SUB_ID == GameSubId.FORTUMO
				|| Constants.GAME_SUB_ID == GameSubId.YCOINS) {
			// The more-games entry is hidden for these four sub ids.
			aboutCategory.removePreference(moreGamesPreference);
		}
	}

	/**
	 * initialize all the listeners for the preferences
	 */
	public void initPreferenceListeners() {
	}

	/**
	 * initialize all the view shown in the preferences
	 */
	public void initPreferenceViews() {
	}

	/**
	 * initialize the dialogs
	 */
	public void initDialogs() {
	}

	/**
	 * shows the game specific info
	 */
	public void showInfo() {
	}

	@Override
	protected void onStart() {
		// call the superclass method
		super.onStart();

		// Reports this screen to the application's analytics each time the activity becomes
		// visible.
		CommonApplication.getAnalytics().tagScreen(1);
	}

	@Override
	protected void onStop() {
		// call the superclass method
		super.onStop();
	}

	/**
	 * Called everytime that a preference is changed
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// check if this preference matches the email subscription key
		if (getString(R.string.is_email_subscribed_enabled_preference_key).equals(key)) {
			// update the checkbox from the stored value
			this.subscribedPreference.setChecked(sharedPreferences.getBoolean(getString(R.string.is_email_subscribed_enabled_preference_key), false));
		}

		// check if this preference matches the c2dm push key
		if (getString(R.string.is_c2dm_push_enabled_preference_key).equals(key)) {
			// update the checkbox from the stored value
			this.c2dmPushPreference.setChecked(sharedPreferences.getBoolean(getString(R.string.is_c2dm_push_enabled_preference_key), false));
		}

		// check if this preference matches the daily push key
		if (getString(R.string.is_local_daily_push_enabled_preference_key).equals(key)) {
			// update the checkbox from the stored value
			this.dailyPushPreference.setChecked(sharedPreferences.getBoolean(getString(R.string.is_local_daily_push_enabled_preference_key), false));
		}

		// check if this preference matches the hourly push key
		if (getString(R.string.is_local_hourly_push_enabled_preference_key).equals(key)) {
			// update the checkbox from the stored value
			this.hourlyPushPreference.setChecked(sharedPreferences.getBoolean(getString(R.string.is_local_hourly_push_enabled_preference_key), false));
		}
	}

	@Override
	protected void onPause() {
		// The transition is overridden again when leaving, so closing uses the same fade as
		// opening.
		super.onPause();

		// modify the fade in and out of the dialog
		overridePendingTransition(R.anim.dialog_fadein, R.anim.dialog_fadeout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// destroy the more games dialog
		if (releasedAppsDialog != null) {
			// The games dialog is hidden and cancelled, and the field is cleared, so the dialog
			// does not outlive the activity.
			releasedAppsDialog.hide();
			releasedAppsDialog.cancel();
			releasedAppsDialog = null;
		}

		PreferenceScreen prefScreen = getPreferenceScreen();
		if (prefScreen != null) {
			// This undoes the registration made in onCreate; without it the preferences would keep
			// calling back into a destroyed activity.
			prefScreen.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		}
	}
}
