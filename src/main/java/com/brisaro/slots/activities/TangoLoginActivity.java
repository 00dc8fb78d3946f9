/*
 * Runs the Tango login flow when the base login screen chooses auto-login. isAutoLogin decides
 * whether auto-login applies by asking the SDK session whether Tango is installed, falling back to
 * a package manager lookup. onAutoLogin then, inside an executor task, authenticates, fetches the
 * user's profile and fetches an access token in sequence, each step only after the previous call
 * returned error code 0. It then passes the token and profile names to TangoLoginTask. Progress is
 * shown around every blocking SDK call, and UI changes are posted with runOnUiThread because the
 * work runs inside the executor task.
 */
package com.brisaro.slots.activities;

import android.content.pm.PackageManager;
import android.view.View;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.activities.LoginActivity;
import com.brisaro.common.activities.MainMenuActivity.TangoFriend;
import com.brisaro.common.views.MyTextView;
import com.brisaro.tango.slots.R;
import com.cydefen.sdk.ErrorCode;
import com.cydefen.sdk.Response;
import com.cydefen.sdk.SessionFactory;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConfirmListener;

public class TangoLoginActivity extends LoginActivity {
    /**
     * Overrides the base layout hook with an empty body, so this screen does no extra layout
     * preparation here.
     */
    @Override
    public void prepareLayout() {
    }

    @Override
    protected void onAutoLogin() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Each blocking SDK call is bracketed by show and hide progress runnables posted
                // to the UI thread, so the spinner covers only the time spent waiting.
                runOnUiThread(showProgressRunnable);
                Response response = SessionFactory.getSession().authenticateSync(TangoLoginActivity.this, 0);
                runOnUiThread(hideProgressRunnable);

                final Integer code = response.getErrorCode();
                // Zero means success. The two Tango-specific codes below prompt an install or
                // update, and any other code is reported as an error message.
                if (code == 0) {
                    runOnUiThread(showProgressRunnable);
                    Response profileInfo = SessionFactory.getSession().getMyProfileSync(TangoLoginActivity.this, 0);
                    runOnUiThread(hideProgressRunnable);

                    if (profileInfo.getErrorCode() == 0) {
                        try {
                            // Only the first entry of the "Profile" array is read as the current
                            // user.
                            JSONObject jsonObject = profileInfo.getResult().getJSONArray("Profile").getJSONObject(0);
                            TangoFriend currentTangoUser = new TangoFriend(jsonObject);
                            runOnUiThread(showProgressRunnable);
                            Response tokenResponse = SessionFactory.getSession().getAccessTokenSync(TangoLoginActivity.this, 0);
                            runOnUiThread(hideProgressRunnable);

                            if (tokenResponse.getErrorCode() == 0) {
                                String token = tokenResponse.getResult().getString("Token");

                                // Login continues in TangoLoginTask, submitted to the same
                                // executor. A failed profile or token call, or a JSON error, ends
                                // the flow with no message shown.
                                executor.submit(new TangoLoginTask(token, currentTangoUser.getFirstName(), currentTangoUser.getLastName(),
                                        currentTangoUser.getProfilePhotoUrl()));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (code == ErrorCode.TANGO_SDK_TANGO_APP_NOT_INSTALLED.getValue()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both install-related branches register a listener whose confirm
                            // starts the Tango install through the SDK, while cancel does nothing;
                            // they differ only in the dialog texts.
                            loadingDialog.addListener(new ConfirmListener() {

                                @Override
                                public void onConfirm() {
                                    SessionFactory.getSession().installTango();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            loadingDialog.setTexts(getString(R.string.install_tango),
                                    getString(R.string.tango_sdk_tango_app_not_installed));
                        }
                    });
                } else if (code == ErrorCode.TANGO_SDK_TANGO_APP_NO_SDK_SUPPORT.getValue()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.addListener(new ConfirmListener() {

                                @Override
                                public void onConfirm() {
                                    SessionFactory.getSession().installTango();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            loadingDialog.setTexts(getString(R.string.update_tango), getString(R.string.tango_sdk_tango_app_not_sdk_support));
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the UI update if the activity is already finishing by the time
                            // the background call returns.
                            if (!isFinishing()) {
                                // Prefers the SDK's error text: it is shown in messageDialog when
                                // one exists and as a toast otherwise, and a generic toast is used
                                // only when the SDK gave no text.
                                if (messageDialog != null && response.getErrorText() != null) {
                                    messageDialog.showContent(response.getErrorText());
                                } else if (messageDialog == null && response.getErrorText() != null) {
                                    CommonApplication.getInstance().showToast(response.getErrorText(), false);
                                } else {
                                    CommonApplication.getInstance().showToast(getString(R.string.an_error_has_occured_please_try_again_later), false);
                                }

                                ((MyTextView) findViewById(R.id.connectTextView)).setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected boolean isAutoLogin() {
        try {
            return SessionFactory.getSession().tangoIsInstalled();
        } catch (UnsatisfiedLinkError e) {
            // SDK unavailable: fall back to checking for the Tango package directly
            return isPackageInstalled("com.prisatro.production");
        } catch (Exception e) {
            return isPackageInstalled("com.prisatro.production");
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, so reaching the next
     * line means it is installed; every exception leaves the result false.
     */
    public boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
            installed = true;
        } catch (PackageManager.NameNotFoundException ignored) {} catch (Exception ignored) {}
        return installed;
    }
}
