/*
 * Runs the sign-in screen. Once the phone-state permission is held, it wires the views, and each
 * start submits an account lookup. The server's answer decides whether to sign in at once
 * (Facebook, guest or a subclass's auto-login) or to show a menu of login buttons. Every login,
 * sign-up and recovery task is a Runnable submitted to executor: it shows progress, makes a
 * blocking request, then posts its handling back with runOnUiThread and checks isFinishing again
 * there. A successful login stores the returned access code, finishes this activity and starts
 * nextIntent. Protected no-op hooks let subclasses change parts of this flow.
 */
package com.brisaro.common.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.GameSubId;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.platform.requests.AbzorbaLoginRequest;
import com.brisaro.common.platform.requests.AbzorbaRecoverPasswordRequest;
import com.brisaro.common.platform.requests.AbzorbaSignupRequest;
import com.brisaro.common.platform.requests.FacebookLoginRequest;
import com.brisaro.common.platform.requests.GuestLoginRequest;
import com.brisaro.common.platform.requests.SpyAccountsRequest;
import com.brisaro.common.platform.requests.TangoLoginRequest;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.brisaro.common.platform.responses.LoginResponse;
import com.brisaro.common.platform.responses.SpyAccountsResponse;
import com.brisaro.common.platform.validators.EmailValidator;
import com.brisaro.common.platform.validators.PasswordValidator;
import com.brisaro.common.platform.validators.UserNameValidator;
import com.brisaro.common.util.FlurryEvent;
import com.brisaro.common.views.MyButton;
import com.brisaro.common.views.MyTextView;
import com.facebook.AccessToken;

import java.lang.ref.WeakReference;

import com.brisaro.tango.slots.R;
import unnamed.DialogButtonListener;
import unnamed.FacebookSession;
import unnamed.FacebookTokenListener;
import unnamed.FlurryTracker;
import unnamed.GeneralMessageDialog;
import unnamed.Logger;
import unnamed.YesNoDialog;

/**
 * executor, progressDialog, messageDialog, retryRunnable and showNetworkErrorDialogRunnable are
 * not declared here and come from the BaseActivity hierarchy. The tasks below use them from both
 * the executor and the UI thread.
 */
public class LoginActivity extends BaseActivity {

	/**
	 * Signs in with a Tango user id, a token pair and a signature. It follows the same pattern as
	 * the other login tasks but reports failures with toasts. Its credentials come from
	 * constructor arguments rather than view fields, so each instance carries one fixed set.
	 */
	public class TangoLoginTask implements Runnable {

		private final String tangoUserId;
		private final String tangoAccessToken;
		private final String tangoRefreshToken;
		private final String tangoSignature;

		public TangoLoginTask(final String tangoUserId, final String tangoAccessToken, final String tangoRefreshToken, final String tangoSignature) {
			this.tangoUserId = tangoUserId;
			// Whitespace is stripped only to test for blankness, and both tokens must be non-null
			// or replaceAll throws. A value such as "  " becomes null. " ab c" counts as non-blank
			// and is stored as given, spaces included, because the original string is assigned,
			// not the stripped copy.
			final String tmpTangoAccessToken = tangoAccessToken.replaceAll("\\s", "");
			final String tmpTangoRefreshToken = tangoRefreshToken.replaceAll("\\s", "");
			if (tmpTangoAccessToken.length() > 0) {
				this.tangoAccessToken = tangoAccessToken;
			} else {
				this.tangoAccessToken = null;
			}

			if (tmpTangoRefreshToken.length() > 0) {
				this.tangoRefreshToken = tangoRefreshToken;
			} else {
				this.tangoRefreshToken = null;
			}
			// The signature gets no blank check, so it is stored exactly as passed.
			this.tangoSignature = tangoSignature;
		}

		@Override
		public void run() {
			if (!isFinishing()) {
				// Each task writes itself into retryRunnable before its request, so the field
				// always refers to the most recently started task.
				retryRunnable = this;
				runOnUiThread(showProgressRunnable);
				// call() returns only when the request has finished. A null first element is
				// handled as no connection; a non-null one carries the server code.
				final Pair<LoginResponse, ?> result = new TangoLoginRequest(tangoUserId, tangoAccessToken, tangoRefreshToken, tangoSignature).call();
				// The null test must come first because the second operand dereferences
				// result.first.
				if (result.first != null && LoginResponse.LoginResponseCode.valueOf(result.first.code) == LoginResponse.LoginResponseCode.SUCCESS) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The activity may have been finished while the request was running,
							// so this is checked again on the UI thread before touching views or
							// starting nextIntent.
							if (!isFinishing()) {
								final String access_code = result.first.access_code;
								// The access code is persisted before nextIntent starts. A later
								// spyAccountsTask run finds a stored value and skips the account
								// lookup.
								CommonApplication.getInstance().saveString(getString(R.string.access_code_preference_key), access_code);
								hideProgressRunnable.run();
								LoginActivity.this.finish();
								startActivity(nextIntent);
							}
						}
					});
				} else if (result.first == null) {// no internet
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								hideProgressRunnable.run();
								showNetworkErrorDialogRunnable.run();
							}
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								hideProgressRunnable.run();
								// Only these two codes give feedback. Any other failure code just
								// dismisses the progress dialog.
								switch (LoginResponse.LoginResponseCode.valueOf(result.first.code)) {
									case TANGO_CORRUPTED_ACCESS_TOKEN:
										CommonApplication.getInstance().showToast(getString(R.string.tango_login_failed), false);
										break;
									case TANGO_LOGIN_FAILED_OUT_OF_VALID_TIME_RANGE:
										CommonApplication.getInstance().showToast(getString(R.string.tango_login_failed_time_out_of_range), true);
										break;
									default:
										break;
								}
							}
						}
					});
				}
			}
		}

	}

	/**
	 * The order is binding. showPage passes ordinal() to the ViewAnimator, and onBackPressed maps
	 * getDisplayedChild() back through values(). The constants must therefore match the order of
	 * the animator's children in the layout, with EMPTY as child 0.
	 */
	enum DisplayedChild {
		EMPTY, MENU, ABZORBA_LOGIN, ABZORBA_SIGN_UP, REMIND_PASSWORD
	}

	/**
	 * Receives token updates from FacebookSession. A missing or expired token sets
	 * CommonApplication.appActive and reruns the account lookup, so the menu is offered instead of
	 * an automatic login. A live token goes straight to the server login.
	 */
	FacebookTokenListener accessTokenListener = new FacebookTokenListener() {

		@Override
		public void onTokenReceived(final AccessToken currentAccessToken) {

			Logger.error("LoginActivity", "onCurrentAccessTokenChanged");
			if (currentAccessToken == null || currentAccessToken.isExpired()) {
				CommonApplication.appActive = true;
				executor.submit(spyAccountsTask);
			} else {
				executor.submit(facebookLoginTask);
			}
		}
	};

	// Buttons
	public YesNoDialog loadingDialog;
	private Button loginWithTangoButton;
	private LinearLayout tangoButtons;
	private LinearLayout facebookButtons;
	private Button loginWithFacebookButton;
	private Button loginWithAbzorbaButton;
	private Button loginAsGuestButton;
	private Button tangoConnectAsGuestButton;
	private MyTextView playOfflineButton;
	private EditText abzorbaLoginUsernameField;
	private EditText abzorbaLoginPasswordField;
	private MyButton abzorbaRemindPasswordButton;
	private MyButton abzorbaLoginSubmitButton;
	private MyButton abzorbaMoveToSignUpButton;
	private EditText abzorbaSignUpUsernameField;
	private EditText abzorbaSignUpPasswordField;
	private EditText abzorbaSignUpConfirmPasswordField;
	private EditText abzorbaSignUpEmailField;
	private EditText abzorbaForgotPasswordEmailField;
	private MyButton abzorbaSignUpSignUpButton;
	private MyButton abzorbaForgotPasswordSendButton;
	private MyButton abzorbaAlreadySignedUpButton;
	private MyTextView copyrightText;
	private MyTextView connectTextView;

	// background images
	private ImageView backgroundImage;

	private Intent nextIntent;

	/**
	 * The Tango button only calls the onAutoLogin hook, which is empty in this class.
	 */
	private final View.OnClickListener tangoLoginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			onAutoLogin();
		}
	};

	private final View.OnClickListener facebookLoginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			loginWithFacebook();
		}
	};

	private final View.OnClickListener abzorbaEntryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			showAbzorbaEntry();
		}
	};

	private final View.OnClickListener guestLoginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Progress is shown immediately on the UI thread, before the executor picks up
			// guestLoginTask, which posts showProgressRunnable again.
			showProgressRunnable.run();
			executor.submit(guestLoginTask);
		}
	};

	private final View.OnClickListener playOfflineClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			onPlayOfflineClicked();
		}
	};

	// Tasks
	private Runnable spyAccountsTask = new Runnable() {
		// Decides how the user signs in. If an access code is already stored, it skips the network
		// and opens nextIntent. Otherwise it asks the server which account kinds exist. On the UI
		// thread it then either starts a login task or chooses which menu buttons to show.
		@Override
		public void run() {
			if (!isFinishing()) {
				retryRunnable = this;
				runOnUiThread(showProgressRunnable);
				Logger.debug("LoginActivity", "run: SpyAccountsRequest" + System.currentTimeMillis());
				// Any non-null stored access code counts as already signed in.
				if (CommonApplication.getInstance().getAppPreferences().getString(CommonApplication.getInstance().getString(R.string.access_code_preference_key), null) == null) {
					final Pair<SpyAccountsResponse, ?> result = new SpyAccountsRequest().call();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								if (result.first != null && SpyAccountsResponse.SpyAccountsResponseCode.valueOf(result.first.code) == SpyAccountsResponse.SpyAccountsResponseCode.SUCCESS) {
									// Each flag arrives as an integer, and only 1 counts as true.
									hasFacebookAccount = result.first.is_facebook == 1;
									hasAbzorbaAccount = result.first.is_abzorba == 1;
									hasGuestAccount = result.first.is_guest == 1;
									isNewUser = result.first.is_new_user == 1;
									hideProgressRunnable.run();
									// The first branch covers every sub id other than TANGO and
									// INTERNET_Q. It also covers INTERNET_Q once
									// iq_do_not_immediate_login has been saved. The else-if covers
									// INTERNET_Q on its first lookup, and the last else covers
									// TANGO.
									if (Constants.GAME_SUB_ID != GameSubId.TANGO && Constants.GAME_SUB_ID != GameSubId.INTERNET_Q
											|| Constants.GAME_SUB_ID == GameSubId.INTERNET_Q && CommonApplication.getInstance().getAppPreferences().getBoolean(getString(R.string.iq_do_not_immediate_login), false)) {
										// A returning user with a known account, or any lookup
										// started by an invalid Facebook token (appActive true),
										// gets a targeted login or a choice of buttons. Otherwise,
										// for a new user or one with no accounts, the outer else
										// logs in as a guest.
										if (!isNewUser && (hasFacebookAccount || hasAbzorbaAccount || hasGuestAccount) || CommonApplication.appActive) {
											// Worked cases with appActive false: Facebook only
											// shows the Facebook buttons and starts the SDK login;
											// guest only submits guestLoginTask. No accounts with
											// appActive true shows all three buttons. Any other
											// mix, such as Facebook plus guest, falls to the last
											// else and shows just the buttons whose flags are set.
											if (hasFacebookAccount && !hasAbzorbaAccount && !hasGuestAccount && !CommonApplication.appActive) {
												facebookButtons.setVisibility(LinearLayout.VISIBLE);
												loginWithFacebook();
											} else if (!hasFacebookAccount && !hasAbzorbaAccount && hasGuestAccount && !CommonApplication.appActive) {
												executor.submit(guestLoginTask);
											} else if (!hasFacebookAccount && !hasAbzorbaAccount && !hasGuestAccount && CommonApplication.appActive) {
												facebookButtons.setVisibility(LinearLayout.VISIBLE);
												loginWithAbzorbaButton.setVisibility(Button.VISIBLE);
												loginAsGuestButton.setVisibility(Button.VISIBLE);
											} else {
												facebookButtons.setVisibility(hasFacebookAccount ? LinearLayout.VISIBLE : LinearLayout.GONE);
												loginWithAbzorbaButton.setVisibility(hasAbzorbaAccount ? Button.VISIBLE : Button.GONE);
												loginAsGuestButton.setVisibility(hasGuestAccount ? Button.VISIBLE : Button.GONE);
											}
										} else {
											executor.submit(guestLoginTask);
										}
										// appActive is cleared after use, so the next lookup, such
										// as the one on the next onStart, may log in automatically
										// again.
										CommonApplication.appActive = false;
										// The Tango-specific controls are always hidden on this
										// path.
										tangoButtons.setVisibility(LinearLayout.GONE);
										loginWithTangoButton.setVisibility(Button.GONE);
										tangoConnectAsGuestButton.setVisibility(Button.GONE);
									} else if (Constants.GAME_SUB_ID == GameSubId.INTERNET_Q) {
										tangoButtons.setVisibility(LinearLayout.GONE);
										loginWithTangoButton.setVisibility(Button.GONE);
										facebookButtons.setVisibility(LinearLayout.GONE);
										loginWithAbzorbaButton.setVisibility(Button.GONE);
										loginAsGuestButton.setVisibility(Button.GONE);
										tangoConnectAsGuestButton.setVisibility(Button.GONE);
										CommonApplication.getInstance().saveBoolean(getString(R.string.iq_do_not_immediate_login), true);
										// The condition reduces to (hasFacebookAccount or
										// hasAbzorbaAccount) and not hasGuestAccount. For example,
										// facebook=0, abzorba=1, guest=0 submits
										// facebookLoginTask. Any guest account, or no account at
										// all, submits guestLoginTask.
										if ((hasFacebookAccount || hasAbzorbaAccount || hasGuestAccount) && !hasGuestAccount) {
											executor.submit(facebookLoginTask);
										} else {
											executor.submit(guestLoginTask);
										}
									} else {
										// TANGO: when isAutoLogin returns true and appActive is
										// false, everything is hidden and onAutoLogin takes over.
										// isAutoLogin is false in this class, so here the Tango
										// button is shown. The guest button follows
										// tango_guest_preference_key, which defaults to visible.
										if (isAutoLogin() && !CommonApplication.appActive) {
											tangoButtons.setVisibility(LinearLayout.GONE);
											loginWithTangoButton.setVisibility(Button.GONE);
											facebookButtons.setVisibility(LinearLayout.GONE);
											loginWithAbzorbaButton.setVisibility(Button.GONE);
											loginAsGuestButton.setVisibility(Button.GONE);
											tangoConnectAsGuestButton.setVisibility(Button.GONE);
											connectTextView.setVisibility(TextView.GONE);
											findViewById(R.id.loginBottomSpace).setVisibility(View.GONE);
											onAutoLogin();
										} else {
											tangoButtons.setVisibility(LinearLayout.VISIBLE);
											loginWithTangoButton.setVisibility(Button.VISIBLE);
											facebookButtons.setVisibility(LinearLayout.GONE);
											loginWithAbzorbaButton.setVisibility(Button.GONE);
											loginAsGuestButton.setVisibility(Button.GONE);
											connectTextView.setVisibility(TextView.GONE);
											findViewById(R.id.loginBottomSpace).setVisibility(View.GONE);
											final boolean isGuestVisible = CommonApplication.getInstance().getAppPreferences().getBoolean(getString(R.string.tango_guest_preference_key), true);
											tangoConnectAsGuestButton.setVisibility(isGuestVisible ? Button.VISIBLE : View.GONE);
										}
										CommonApplication.appActive = false;
									}
									// Runs after every successful lookup, including the ones that
									// submitted a login task, so the menu page is shown while that
									// task is still running.
									showPage(DisplayedChild.MENU);
									FlurryTracker.logEvent(FlurryEvent.SPY_ACCOUNTS_OK);
								} else {// network error
									hideProgressRunnable.run();
									// A null response goes to the overridable onSpyAccountFailed
									// hook. For a non-null failure, only the wrong-password and
									// wrong-username codes show a message.
									if (result.first == null) {
										onSpyAccountFailed();
									} else {
										switch (LoginResponse.LoginResponseCode.valueOf(result.first.code)) {
											case WRONG_PASSWORD:
												messageDialog.showContentResource(R.string.wrong_password);
												break;
											case WRONG_USERNAME:
												messageDialog.showContentResource(R.string.wrong_username);
												break;
											default:
												break;
										}
									}
									FlurryTracker.logEvent(FlurryEvent.SPY_ACCOUNTS_FAIL);
								}
							}
						}
					});
				} else {
					// Already signed in: hiding progress is posted to the UI thread, but finish
					// and startActivity run directly in the task. A missing target activity is
					// only printed.
					runOnUiThread(hideProgressRunnable);
					finish();
					try {
						startActivity(nextIntent);
					} catch (final ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Set only by a successful account lookup and false until then. showAbzorbaEntry and
	 * confirmExit read them, so their choices follow the most recent lookup.
	 */
	private boolean hasFacebookAccount, hasAbzorbaAccount, hasGuestAccount, isNewUser;

	/**
	 * Exchanges the current FacebookSession token for an access code. It is submitted by
	 * accessTokenListener or by the account lookup. The Facebook button itself only starts the SDK
	 * login.
	 */
	private Runnable facebookLoginTask = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing()) {
				retryRunnable = this;
				runOnUiThread(showProgressRunnable);
				Logger.debug("LoginActivity", "run: FacebookLoginRequest" + System.currentTimeMillis());
				final Pair<LoginResponse, ?> result = new FacebookLoginRequest(FacebookSession.getInstance().getToken()).call();
				if (result.first != null && LoginResponse.LoginResponseCode.valueOf(result.first.code) == LoginResponse.LoginResponseCode.SUCCESS) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								final String access_code = result.first.access_code;
								CommonApplication.getInstance().saveString(getString(R.string.access_code_preference_key), access_code);
								hideProgressRunnable.run();
								LoginActivity.this.finish();
								startActivity(nextIntent);
							}
						}

					});
				} else if (result.first == null) {// no internet
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								hideProgressRunnable.run();
								showNetworkErrorDialogRunnable.run();
							}
						}
					});
				} else {// invalid credentials or some different error
					// When the server says the token is no longer valid, the session is logged out
					// on the worker thread, before the UI update is posted.
					if (LoginResponse.LoginResponseCode.valueOf(result.first.code) == LoginResponse.LoginResponseCode.FACEBOOK_ACCESS_TOKEN_IS_NO_LONGER_VALID) {
						FacebookSession.getInstance().logOut();
					}
					// Unavailable service and an expired token get their own messages. Other
					// failure codes only dismiss progress.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								hideProgressRunnable.run();
								switch (LoginResponse.LoginResponseCode.valueOf(result.first.code)) {
									case FACEBOOK_LOGIN_CURRENTLY_UNAVAILABLE:
										messageDialog.showContentResource(R.string.facebook_currently_unavailable);
										break;
									case FACEBOOK_ACCESS_TOKEN_IS_NO_LONGER_VALID:
										messageDialog.showContentResource(R.string.facebook_session_has_expired_plz_try_again);
										break;
									default:
										break;
								}
							}
						}
					});
				}
			}
		}
	};

	/**
	 * Reads the username and password fields when the task runs, not when the button was clicked.
	 * abzorbaLoginClickListener validates the same fields before submitting it.
	 */
	private Runnable abzorbaLoginTask = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing()) {
				retryRunnable = this;
				runOnUiThread(showProgressRunnable);
				final Pair<LoginResponse, ?> result = new AbzorbaLoginRequest(abzorbaLoginUsernameField.getText().toString(), abzorbaLoginPasswordField.getText().toString()).call();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) {
							if (result.first != null && LoginResponse.LoginResponseCode.valueOf(result.first.code) == LoginResponse.LoginResponseCode.SUCCESS) {
								final String access_code = result.first.access_code;
								CommonApplication.getInstance().saveString(getString(R.string.access_code_preference_key), access_code);
								hideProgressRunnable.run();
								LoginActivity.this.finish();
								startActivity(nextIntent);
							} else {
								hideProgressRunnable.run();
								if (result.first == null) {
									showNetworkErrorDialogRunnable.run();
								} else {
									switch (LoginResponse.LoginResponseCode.valueOf(result.first.code)) {
										case WRONG_PASSWORD:
											messageDialog.showContentResource(R.string.wrong_password);
											break;
										case WRONG_USERNAME:
											messageDialog.showContentResource(R.string.wrong_username);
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
	};

	/**
	 * Registers a new account from the sign-up fields, read when the task runs. A successful
	 * sign-up counts as a login: it stores the returned access code and goes to nextIntent.
	 */
	private Runnable abzorbaSignUpTask = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing()) {
				retryRunnable = this;
				runOnUiThread(showProgressRunnable);
				final Pair<LoginResponse, ?> result = new AbzorbaSignupRequest(abzorbaSignUpUsernameField.getText().toString(), abzorbaSignUpPasswordField.getText().toString(),
						abzorbaSignUpEmailField.getText().toString()).call();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) {
							if (result.first != null && LoginResponse.LoginResponseCode.valueOf(result.first.code) == LoginResponse.LoginResponseCode.SUCCESS) {
								final String access_code = result.first.access_code;
								CommonApplication.getInstance().saveString(getString(R.string.access_code_preference_key), access_code);
								hideProgressRunnable.run();
								LoginActivity.this.finish();
								startActivity(nextIntent);
							} else {// network error or something else
								hideProgressRunnable.run();
								if (result.first == null) {
									showNetworkErrorDialogRunnable.run();
								} else {
									// An already registered device, a taken username and a taken
									// email each get their own message; any other code shows
									// nothing.
									switch (LoginResponse.LoginResponseCode.valueOf(result.first.code)) {
										case UDID_IS_ALREADY_REGISTERED:
											messageDialog.showContentResource(R.string.device_already_registered);
											break;
										case USERNAME_EXISTS:
											messageDialog.showTitleAndContentResources(R.string.username_exists, R.string.try_other_username);
											break;
										case EMAIL_EXISTS:
											messageDialog.showTitleAndContentResources(R.string.email_exists, R.string.try_another_email);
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
	};

	/**
	 * Asks the server to send the password for the entered email. Unlike the login tasks, it stays
	 * on this activity and returns to the menu page with a success message.
	 */
	private Runnable recoverPasswordTask = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing()) {
				retryRunnable = this;
				runOnUiThread(showProgressRunnable);
				final Pair<GeneralResponse, ?> result = new AbzorbaRecoverPasswordRequest(abzorbaForgotPasswordEmailField.getText().toString()).call();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) {
							if (result.first != null && GeneralResponse.GeneralResponseCode.valueOf(result.first.code) == GeneralResponse.GeneralResponseCode.SUCCESS) {
								hideProgressRunnable.run();
								showPage(DisplayedChild.MENU);
								messageDialog.showTitleAndContentResources(R.string.success, R.string.your_password_has_been_sent_to_your_mailbox);
							} else {// network error or something else
								hideProgressRunnable.run();
								if (result.first == null) {
									showNetworkErrorDialogRunnable.run();
								} else {
									switch (GeneralResponse.GeneralResponseCode.valueOf(result.first.code)) {
										case EMAIL_DOESNT_EXIST:
											messageDialog.showContentResource(R.string.email_does_not_exist);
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
	};

	/**
	 * Guest login needs no input. After hiding progress, only a missing response shows a dialog;
	 * every server failure code falls to the empty default.
	 */
	private Runnable guestLoginTask = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing()) {
				retryRunnable = this;
				runOnUiThread(showProgressRunnable);
				final Pair<LoginResponse, ?> result = new GuestLoginRequest().call();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) {
							if (result.first != null && LoginResponse.LoginResponseCode.valueOf(result.first.code) == LoginResponse.LoginResponseCode.SUCCESS) {
								final String access_code = result.first.access_code;
								CommonApplication.getInstance().saveString(getString(R.string.access_code_preference_key), access_code);
								hideProgressRunnable.run();
								LoginActivity.this.finish();
								startActivity(nextIntent);
							} else if (result.first == null) {// no internet
								hideProgressRunnable.run();
								showNetworkErrorDialogRunnable.run();
							} else {// invalid credentials or some different error
								hideProgressRunnable.run();
								switch (LoginResponse.LoginResponseCode.valueOf(result.first.code)) {
									default:
										break;
								}

							}
						}
					}
				});
			}
		}
	};

	private View.OnClickListener signUpClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			showPage(DisplayedChild.ABZORBA_SIGN_UP);
		}
	};
	/**
	 * Holds the pages in DisplayedChild order. It stays null until setupViews runs, which
	 * onBackPressed checks for.
	 */
	private ViewAnimator viewAnimator;
	private View.OnClickListener remindPasswordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			showPage(DisplayedChild.REMIND_PASSWORD);
		}
	};
	private View.OnClickListener abzorbaLoginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The username is checked first and the password second, so only the first invalid
			// field is reported. The task is submitted only when both pass.
			final Boolean isValidUsername = UserNameValidator.isValid(abzorbaLoginUsernameField.getText().toString());
			if (isValidUsername) {
				final Boolean isValidPassword = PasswordValidator.isValid(abzorbaLoginPasswordField.getText().toString());
				if (isValidPassword) {
					executor.submit(abzorbaLoginTask);
				} else {
					messageDialog.showTitleAndContentResources(R.string.invalid_password, R.string.password_description);
				}
			} else {
				messageDialog.showTitleAndContentResources(R.string.invalid_username, R.string.username_description);
			}
		}
	};
	private View.OnClickListener abzorbaLoginViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			showPage(DisplayedChild.ABZORBA_LOGIN);
		}
	};

	/**
	 * Validation order is username, password, matching confirmation, then email. The first failure
	 * shows its message and stops; only a fully valid form submits abzorbaSignUpTask.
	 */
	private View.OnClickListener abzorbaSignUpClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			final Boolean isValidUsername = UserNameValidator.isValid(abzorbaSignUpUsernameField.getText().toString());
			if (isValidUsername) {
				final Boolean isValidPassword = PasswordValidator.isValid(abzorbaSignUpPasswordField.getText().toString());
				if (isValidPassword) {
					// String.equals is case-sensitive and does not trim, so "abc " and "abc" do
					// not match.
					final Boolean passwordsMatch = abzorbaSignUpPasswordField.getText().toString().equals(abzorbaSignUpConfirmPasswordField.getText().toString());
					if (passwordsMatch) {
						final Boolean isValidEmail = EmailValidator.isValid(abzorbaSignUpEmailField.getText().toString());
						if (isValidEmail) {
							executor.submit(abzorbaSignUpTask);
						} else {
							messageDialog.showContentResource(R.string.invalid_email);
						}
					} else {
						messageDialog.showContentResource(R.string.passwords_dont_match);
					}
				} else {
					messageDialog.showContentResource(R.string.invalid_password);
				}
			} else {
				messageDialog.showContentResource(R.string.invalid_username);
			}
		}
	};

	/**
	 * Only the email format is checked here. Whether the address exists is decided by the server
	 * in recoverPasswordTask.
	 */
	private View.OnClickListener recoverPasswordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			final Boolean isValidEmail = EmailValidator.isValid(abzorbaForgotPasswordEmailField.getText().toString());
			if (isValidEmail) {
				executor.submit(recoverPasswordTask);
			} else {
				messageDialog.showContentResource(R.string.invalid_email);
			}
		}
	};

	/**
	 * Shown from confirmExit. Its buttons map to indices 0, 1 and 2 in the order of the string
	 * resources passed in setupViews.
	 */
	private GeneralMessageDialog leaveApplicationDialog;

	/**
	 * Used both through runOnUiThread and called directly on the UI thread. The checks skip the
	 * dialog when progressDialog is null or the activity is finishing.
	 */
	public Runnable showProgressRunnable = new Runnable() {
		@Override
		public void run() {
			if (progressDialog != null && !isFinishing()) {
				progressDialog.show();
			}
		}
	};

	public Runnable hideProgressRunnable = new Runnable() {
		@Override
		public void run() {
			if (progressDialog != null && !isFinishing()) {
				progressDialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("LoginActivity", "LoginActivity onCreate!");

		setIsFlowActivity(false);

		// prepareLayout is called before setContentView, so a subclass can act before the layout
		// is inflated.
		prepareLayout();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		overridePendingTransition(R.anim.dialog_fadein, R.anim.dialog_fadeout);
		setContentView(R.layout.login_screen_layout);
		loadingDialog = new YesNoDialog(LoginActivity.this, "", "");

		// Views are wired only once the phone-state permission is held. With it, setupViews runs
		// now; without it, the permission is requested and setupViews runs from
		// onRequestPermissionsResult after a grant. Until then the view fields and nextIntent stay
		// null.
		if (hasPhoneStatePermission(false)) {
			setupViews();
		} else {
			hasPhoneStatePermission(true);
		}
	}

	/**
	 * Shows a debug panel only when the application is debuggable. Any exception, such as from a
	 * missing view, is logged and ends the setup.
	 */
	private void updateStagingPanel() {
		try {
			if (CommonApplication.getInstance().debuggable) {
				LinearLayout llStagingParent = (LinearLayout) findViewById(R.id.stagingParent);

				llStagingParent.setVisibility(View.VISIBLE);
				final TextView stagingText = (TextView) findViewById(R.id.stagingTxt);
				stagingText.setTypeface(CommonApplication.getInstance().regularFont);
				stagingText.setText("! S T A G I N G !\nUDID: " + Constants.UDID + "\n" + Constants.REST_SERVER.toString() + "\nApiVer: " + Constants.API_VERSION_NUMBER + " ver: "
						+ Constants.GAME_VERSION_NAME);
				final Button stagingButton = (Button) findViewById(R.id.stagingBtn);
				// Only RELEASE_PLATFORM_LOAD_BALANCER_SERVER is labelled as production; any other
				// server is labelled as staging.
				if (Constants.REST_SERVER == RestServer.RELEASE_PLATFORM_LOAD_BALANCER_SERVER) {
					stagingButton.setText("Production is active!");
				} else {
					stagingButton.setText("Staging is active!");
				}
				stagingButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Toggles the static Constants.REST_SERVER. From
						// DEVELOPMENT_PLATFORM_SERVER it switches to the release server; from any
						// other value it switches to development. Being static, the choice
						// outlives this activity within the process.
						if (Constants.REST_SERVER == RestServer.DEVELOPMENT_PLATFORM_SERVER) {
							// Switch to production!
							Constants.REST_SERVER = RestServer.RELEASE_PLATFORM_LOAD_BALANCER_SERVER;
							stagingButton.setText("Production is active!");
							stagingText.setText("! S T A G I N G !\nUDID: " + Constants.UDID + "\n" + Constants.REST_SERVER.toString() + "\nApiVer: " + Constants.API_VERSION_NUMBER + " ver: "
									+ Constants.GAME_VERSION_NAME);
						} else {
							// Switch to development!
							Constants.REST_SERVER = RestServer.DEVELOPMENT_PLATFORM_SERVER;
							stagingButton.setText("Staging is active!");
							stagingText.setText("! S T A G I N G !\nUDID: " + Constants.UDID + "\n" + Constants.REST_SERVER.toString() + "\nApiVer: " + Constants.API_VERSION_NUMBER + " ver: "
									+ Constants.GAME_VERSION_NAME);
						}
					}

				});
				final LinearLayout layout = llStagingParent;
				// A long press sets INVISIBLE, which keeps the panel's space in the layout. The
				// next onStart calls updateStagingPanel, which makes it visible again.
				layout.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						layout.setVisibility(View.INVISIBLE);
						return true;
					}
				});
			}
		} catch (final Exception ex) {
			Logger.error("LoginActivity", "updDebugingPanel: ", ex);
		}
	}

	/**
	 * Must run before any task is submitted, since the tasks use nextIntent and the view fields
	 * assigned here.
	 */
	private void setupViews() {

		// Every successful login, and an already stored access code, leads to this intent for
		// CommonApplication.thirdPlatformClass.
		nextIntent = new Intent(getApplicationContext(), CommonApplication.thirdPlatformClass);
		nextIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		((LinearLayout) findViewById(R.id.stagingParent)).setVisibility(View.GONE);
		// The panel is hidden first, so it stays gone unless updateStagingPanel finds the
		// application debuggable.
		updateStagingPanel();

		copyrightText = (MyTextView) findViewById(R.id.copyright);
		connectTextView = (MyTextView) findViewById(R.id.connectTextView);

		backgroundImage = (ImageView) findViewById(R.id.loginScreenBackImageView);
		viewAnimator = (ViewAnimator) findViewById(R.id.viewAnimator);
		tangoButtons = (LinearLayout) findViewById(R.id.tangoButtons);
		loginWithTangoButton = (Button) findViewById(R.id.loginWithTangoButton);
		facebookButtons = (LinearLayout) findViewById(R.id.loginWithFacebookButtonLV);
		loginWithFacebookButton = (Button) findViewById(R.id.loginWithFacebookButton);
		loginWithAbzorbaButton = (Button) findViewById(R.id.loginWithAbzorbaButton);
		loginAsGuestButton = (Button) findViewById(R.id.loginAsGuestButton);
		tangoConnectAsGuestButton = (Button) findViewById(R.id.TangoConnectAsGuest);
		playOfflineButton = (MyTextView) findViewById(R.id.PlayOfflineButton);
		playOfflineButton.setPaintFlags(playOfflineButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		// The play-offline link is visible only when the isPlayOfflineEnabled hook returns true,
		// which it does not in this class.
		playOfflineButton.setVisibility(isPlayOfflineEnabled() ? Button.VISIBLE : Button.GONE);
		abzorbaLoginUsernameField = (EditText) findViewById(R.id.abzorbaLoginUsernameField);
		abzorbaLoginPasswordField = (EditText) findViewById(R.id.abzorbaLoginPasswordField);
		abzorbaLoginSubmitButton = (MyButton) findViewById(R.id.abzorbaLoginLoginButton);
		abzorbaMoveToSignUpButton = (MyButton) findViewById(R.id.abzorbaMoveToSignUp);
		abzorbaRemindPasswordButton = (MyButton) findViewById(R.id.abzorbaLoginRemindPassword);

		abzorbaSignUpUsernameField = (EditText) findViewById(R.id.abzorbaSignUpUsernameField);
		abzorbaSignUpPasswordField = (EditText) findViewById(R.id.abzorbaSignUpPasswordField);
		abzorbaSignUpConfirmPasswordField = (EditText) findViewById(R.id.abzorbaSignUpConfirmPasswordField);
		abzorbaSignUpEmailField = (EditText) findViewById(R.id.abzorbaSignUpEmailField);
		abzorbaSignUpSignUpButton = (MyButton) findViewById(R.id.abzorbaSignUpSignUpButton);
		abzorbaAlreadySignedUpButton = (MyButton) findViewById(R.id.abzorbaAlreadySignedUpButton);

		abzorbaForgotPasswordEmailField = (EditText) findViewById(R.id.abzorbaForgotPasswordEmailField);
		abzorbaForgotPasswordSendButton = (MyButton) findViewById(R.id.abzorbaForgotPasswordSendButton);

		loginWithTangoButton.setOnClickListener(tangoLoginClickListener);
		loginWithFacebookButton.setOnClickListener(facebookLoginClickListener);
		loginWithAbzorbaButton.setOnClickListener(abzorbaEntryClickListener);
		loginAsGuestButton.setOnClickListener(guestLoginClickListener);
		tangoConnectAsGuestButton.setOnClickListener(guestLoginClickListener);
		playOfflineButton.setOnClickListener(playOfflineClickListener);

		abzorbaRemindPasswordButton.setOnClickListener(remindPasswordClickListener);
		abzorbaMoveToSignUpButton.setOnClickListener(signUpClickListener);
		abzorbaLoginSubmitButton.setOnClickListener(abzorbaLoginClickListener);
		abzorbaSignUpSignUpButton.setOnClickListener(abzorbaSignUpClickListener);
		abzorbaAlreadySignedUpButton.setOnClickListener(abzorbaLoginViewClickListener);
		abzorbaForgotPasswordSendButton.setOnClickListener(recoverPasswordClickListener);
		leaveApplicationDialog = new GeneralMessageDialog(this, R.string.login_special_leave_application_title, R.string.login_special_leave_application_body, new int[] {
				R.layout.general_dialog_black_button, R.layout.general_dialog_black_button, R.layout.general_dialog_green_button },
				R.string.connect_as_guest, R.string.leave, R.string.send_feedback);
		leaveApplicationDialog.addListener(new DialogButtonListener() {

			@Override
			public void onButtonClicked(final int buttonIndex) {
				leaveApplicationDialog.dismiss();
				// Index 0 shows progress and connects as guest, 1 finishes this activity, and 2
				// opens the support email. The dialog is dismissed first in every case.
				switch (buttonIndex) {
					case 0:
						showProgressRunnable.run();
						executor.submit(guestLoginTask);
						break;
					case 1:
						finish();
						break;
					case 2:
						sendSupportEmail();
						break;
				}
			}
		});

		// The token listener is removed again in onDestroy, so the singleton stops calling into
		// this activity once it is destroyed.
		FacebookSession.getInstance();
		FacebookSession.getInstance().setActivity(this);
		FacebookSession.getInstance().addListener(accessTokenListener);

		// These entries start hidden; spyAccountsTask decides which to reveal once the server
		// answers.
		facebookButtons.setVisibility(View.GONE);
		loginWithAbzorbaButton.setVisibility(View.GONE);
		loginAsGuestButton.setVisibility(View.GONE);

		// A WeakReference lets the application point at this activity without keeping it alive;
		// onDestroy also clears it.
		CommonApplication.getInstance().currentActivity = new WeakReference<>(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.debug("LoginActivity", "LoginActivity onStart!");
		updateStagingPanel();
		// The account lookup runs on every start, not only at creation, if the permission is
		// already held. Without the permission, onRequestPermissionsResult submits it after a
		// grant.
		if (hasPhoneStatePermission(false))
			executor.submit(spyAccountsTask);
	}

	public void sendSupportEmail() {
		final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setType("text/html");
		// The subject packs the app name, API version, game, sub and platform ids, Android version
		// and device model into one line. If no app handles ACTION_SEND, the exception is
		// swallowed and nothing happens.
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - Version: " + Constants.API_VERSION_NUMBER + " - Game Id: "
				+ Constants.GAME_ID.getId() + " - Game Sub Id: " + Constants.GAME_SUB_ID.getId() + " - Platform Id: " + Constants.PLATFORM.getId() + " - Android Ver: " + Constants.OS_VERSION
				+ " - Device: " + Constants.DEVICE_MODEL);
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@games.example" });
		try {
			startActivity(intent);
		} catch (final ActivityNotFoundException ex) {
			// no default application to handle email
		}
	}

	/**
	 * Hook for subclasses, called in onCreate before setContentView; empty here.
	 */
	public void prepareLayout() {
	}

	protected boolean isPlayOfflineEnabled() {
		return false;
	}

	protected void onPlayOfflineClicked() {
	}

	/**
	 * Reached from the Tango button and from the TANGO auto-login path of spyAccountsTask; empty
	 * in this class.
	 */
	protected void onAutoLogin() {
	}

	/**
	 * The server login happens later, in accessTokenListener, which submits facebookLoginTask when
	 * it receives a valid token.
	 */
	private void loginWithFacebook() {
		FacebookSession.getInstance().logIn();
	}

	/**
	 * The flags come from the last successful lookup. Before one has happened they are all false,
	 * so the sign-up page is shown.
	 */
	private void showAbzorbaEntry() {
		// users with any known account see the login screen
		if (hasFacebookAccount || hasAbzorbaAccount || hasGuestAccount) {
			showPage(DisplayedChild.ABZORBA_LOGIN);
		} else {// users without any account see the registration screen
			showPage(DisplayedChild.ABZORBA_SIGN_UP);
		}
	}

	/**
	 * When true, the TANGO branch of spyAccountsTask hides every button and calls onAutoLogin;
	 * false here.
	 */
	protected boolean isAutoLogin() {
		return false;
	}

	/**
	 * Called when the account lookup gets no response. A subclass may override it to replace the
	 * network error dialog.
	 */
	protected void onSpyAccountFailed() {
		showNetworkErrorDialogRunnable.run();
		Logger.info("LoginActivity", "onSpyAccountFail");
	}

	@Override
	public void onBackPressed() {
		// viewAnimator is null until setupViews runs, for example while the permission prompt is
		// pending. In that state back uses the default behaviour.
		if (viewAnimator == null) {
			super.onBackPressed();
			return;
		}
		// Back steps up one level. Login and sign-up return to the menu, and the password reminder
		// returns to the login page. Menu or empty asks for exit confirmation.
		switch (DisplayedChild.values()[viewAnimator.getDisplayedChild()]) {
			case ABZORBA_LOGIN:
				showPage(DisplayedChild.MENU);
				break;
			case ABZORBA_SIGN_UP:
				showPage(DisplayedChild.MENU);
				break;
			case EMPTY:
				confirmExit();
				break;
			case MENU:
				confirmExit();
				break;
			case REMIND_PASSWORD:
				showPage(DisplayedChild.ABZORBA_LOGIN);
				break;
		}
	}

	private void confirmExit() {
		// The leave dialog appears for TANGO when both the guest-button and extra-dialog
		// preferences are true, both defaulting to true. Otherwise it appears when the last lookup
		// found a guest account and the extra-dialog preference is true. In any other case back
		// finishes the activity.
		if (Constants.GAME_SUB_ID == GameSubId.TANGO
				&& CommonApplication.getInstance().getAppPreferences().getBoolean(getString(R.string.tango_guest_preference_key), true)
				&& CommonApplication.getInstance().getAppPreferences().getBoolean(getString(R.string.login_screen_extra_login_dialog_preference_key), true)) {
			leaveApplicationDialog.show();
		} else if (hasGuestAccount && CommonApplication.getInstance().getAppPreferences().getBoolean(getString(R.string.login_screen_extra_login_dialog_preference_key), true)) {
			leaveApplicationDialog.show();
		} else {
			finish();
		}
	}

	private void showPage(final DisplayedChild child) {
		switch (child) {
			case ABZORBA_LOGIN:
				copyrightText.setVisibility(View.GONE);
				backgroundImage.setImageResource(R.drawable.plain_back);
				break;
			case ABZORBA_SIGN_UP:
				copyrightText.setVisibility(View.GONE);
				backgroundImage.setImageResource(R.drawable.plain_back);
				break;
			case EMPTY:
				copyrightText.setVisibility(View.GONE);
				backgroundImage.setImageResource(R.drawable.login_screen);
				break;
			case MENU:
				copyrightText.setVisibility(View.GONE);
				backgroundImage.setImageResource(R.drawable.login_screen);
				break;
			case REMIND_PASSWORD:
				copyrightText.setVisibility(View.GONE);
				backgroundImage.setImageResource(R.drawable.plain_back);
				break;

		}
		// Selects the page by ordinal, which relies on DisplayedChild matching the child order.
		viewAnimator.setDisplayedChild(child.ordinal());
	}

	@Override
	protected void onDestroy() {
		Logger.debug("LoginActivity", "LoginActivity onDestroy!");
		super.onDestroy();

		// Each dialog is read into a local, hidden, cancelled and its field nulled.
		// leaveApplicationDialog is still null if setupViews never ran.
		final Dialog ld = leaveApplicationDialog;
		if (ld != null) {
			ld.hide();
			ld.cancel();
			leaveApplicationDialog = null;
		}

		final Dialog d = loadingDialog;
		if (d != null) {
			d.hide();
			d.cancel();
			loadingDialog = null;
		}
		CommonApplication.getInstance().currentActivity = null;

		FacebookSession.getInstance().removeListener(accessTokenListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, whatever its request code, is passed on to FacebookSession after the
		// default handling.
		FacebookSession.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The same fade pair used in onCreate is applied when pausing, so leaving the screen
		// animates like entering it.
		overridePendingTransition(R.anim.dialog_fadein, R.anim.dialog_fadeout);
	}

	protected void requestPhoneStatePermission() {
		if (Build.VERSION.SDK_INT >= 23) {
			Logger.warn("LoginActivity", "Current app does not have READ_PHONE_STATE permission");
			final String[] permissions = new String[1];
			permissions[0] = android.Manifest.permission.READ_PHONE_STATE;
			// Runtime permission requests exist only from API 23, so below that nothing is
			// requested. The code 11225 must match the case in onRequestPermissionsResult.
			requestPermissions(permissions, 11225);
		}
	}

	private boolean hasPhoneStatePermission(final boolean requestIfNotFound) {
		boolean hasPhoneStatePermission = true;

		// Below API 23 the permission counts as granted and loadDeviceUdid is not called here.
		// From API 23 it is called again on every check that finds the permission granted.
		if (Build.VERSION.SDK_INT >= 23) {
			hasPhoneStatePermission = checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
			if (hasPhoneStatePermission) {
				CommonApplication.getInstance().loadDeviceUdid();
			} else {
				if (requestIfNotFound) {
					requestPhoneStatePermission();
				}
			}
		}

		return hasPhoneStatePermission;
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		switch (requestCode) {
			case 11225: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Logger.info("LoginActivity", "Permission Granted");
					// A grant completes what onCreate and onStart skipped: the views are wired and
					// the account lookup starts. A denial shows a toast and requests again, so the
					// prompt repeats until the permission is granted.
					setupViews();
					executor.submit(spyAccountsTask);
				} else {
					Logger.info("LoginActivity", "Permission Denied");
					CommonApplication.getInstance().showToast("You need to accept required permissions to proceed to log in.", true);
					requestPhoneStatePermission();
				}
				break;
			}
		}
		// The base class still receives every permission result, including the ones handled above.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

}
