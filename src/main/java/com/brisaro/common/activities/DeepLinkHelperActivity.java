/*
 * Turns an incoming launch into a saved pending action and then forwards the user to the right
 * screen. onCreate sorts launches three ways: a notification flag goes straight to
 * navigateToTarget, a web URL on the app's own host is parsed by onNewIntent, and anything without
 * a recognized link finishes at once. onNewIntent and the Branch session callback set up in
 * onStart read action and popup ids from query parameters or session params and save them through
 * CommonApplication under R.string keys. navigateToTarget picks the destination from
 * CommonApplication state (lastActivity, mainResponse, currentActivity, stored access code) and
 * finishes this activity.
 */
package com.brisaro.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.responses.enumerations.Popup;
import com.crashlytics.android.Crashlytics;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

import org.json.JSONObject;

import unnamed.AppIndexing;
import com.brisaro.tango.slots.R;
import unnamed.BranchError;
import unnamed.Logger;

public class DeepLinkHelperActivity extends Activity {

    /**
     * Created only for web-host links in onCreate and null for notification and Branch launches,
     * so its uses check for null first.
     */
    private AppIndexing deepLinkTracker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started from a notification: go straight to the game
        if (getIntent().getBooleanExtra("notification_parameter", false)) {
            Logger.d("DeepLinkHelperActivity", "onCreate deep_link_activity_notification_parameter start game");
            // navigateToTarget finishes the activity in every branch, and an activity finished
            // inside onCreate skips onStart, so no Branch session is started for notification
            // launches.
            navigateToTarget();
        } else {
            Intent intent = getIntent();

            // Process The Uri (deep link) that this activity receives
            String intentData = intent.getDataString();
            if (intentData != null && intentData.contains("www.gameapp.example")) {
                Logger.d("DeepLinkHelperActivity", "onCreate proccess deepLink intent");

                deepLinkTracker = new AppIndexing(this);

                // Routing the first launch through onNewIntent means the same parser handles it
                // and any later intent; if it navigates, the activity finishes before onStart.
                onNewIntent(intent);
            }
            // Branch.io link, handled in onStart
            else if (intentData != null && intentData.contains("://open")) {


            }
            // No link to process! Just finish
            else {
                // Finishing here also keeps onStart from running, so a launch with no usable link
                // never starts a Branch session.
                finish();
            }

        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        // init Branch.io session
        final Branch branch = Branch.a(this);
        // Reached only by launches not finished in onCreate: Branch links, and web links whose
        // promo id was not positive. The callback does all the work, and the current intent's data
        // Uri is passed along with the activity.
        branch.a(new Branch.g() {
                      @Override
                      public void a(BranchUniversalObject o, LinkProperties linkProperties, BranchError error) {
                          // Catch Branch.io initialized callback
                          if (null == error && null != o) {
                              Logger.d("DeepLinkHelperActivity", "onStart branch.io proccess Deep Link");

                              JSONObject sessionParams = o.c();
                              // timestamp of the last processed Branch.io click, so the same click is not processed twice
                              long prevProccesedBranchIoItem = CommonApplication.getInstance().getAppPreferences().getLong("branchPrevProccessedItemTimestamp", 0);

                              // Acts only on a non-empty session from a link click whose click
                              // timestamp differs from the last one handled; e.g. with 12345
                              // stored, a session reporting 12345 is ignored, while 12346 is
                              // processed and stored. Sessions failing this test do nothing and
                              // leave the activity open.
                              if (sessionParams.length() > 0 && sessionParams.optBoolean("+clicked_branch_link", false) && sessionParams.optLong("+click_timestamp") != prevProccesedBranchIoItem) {
                                  // this will overwrite each time
                                  CommonApplication.getInstance().saveLong("branchPrevProccessedItemTimestamp", sessionParams.optLong("+click_timestamp"));
                                  // check if local deep link or remote notification
                                  String type = sessionParams.optString("mode", "local");
                                  // Local Deep Link / promotion
                                  if (type.equals("local")) {
                                      int intentExtraParam = sessionParams.optInt("popupId", -1);
                                      // popupId defaults to -1, so only a positive id saves a
                                      // pending action and navigates.
                                      if (intentExtraParam > 0) {
                                          Logger.d("DeepLinkHelperActivity", "parseBranchIoParams Branch.io ------------> " + sessionParams.optBoolean("+is_first_session") + " || " + sessionParams.optBoolean("+clicked_branch_link"));
                                          Logger.d("DeepLinkHelperActivity", "parseBranchIoParams Branch.io onInitFinished (local) promo: " + intentExtraParam);
                                          CommonApplication.getInstance().saveInt(getString(R.string.pending_action_from_intent), intentExtraParam);

                                          // Only popupId 23 also carries a coupon, saved as the
                                          // pending extra next to the id.
                                          if (intentExtraParam == 23) {
                                              String extraParam = sessionParams.optString("coupon");
                                              if (extraParam != null) {
                                                  CommonApplication.getInstance().saveString(getString(R.string.pending_action_from_intent_extra), extraParam);
                                                  Logger.i("DeepLinkHelperActivity", "parseBranchIoParams Branch.io received -> coupon: " + extraParam);
                                              }
                                          }
                                          branch.a("processed");
                                          navigateToTarget();
                                      }
                                  }
                                  // Remote Notification / Action
                                  else if (type.equals("remote")) {
                                      // optLong yields -1 when om_action is absent and only a
                                      // positive id is saved; om_action_cls is saved separately
                                      // when non-empty, and navigation happens either way.
                                      Long omActionId = sessionParams.optLong("om_action", -1);
                                      if (omActionId != null && omActionId > 0) {
                                          CommonApplication.getInstance().saveLong(getString(R.string.omAction), omActionId);
                                          Logger.i("DeepLinkHelperActivity", "parseBranchIoParams Branch.io received -> om_action: " + omActionId);
                                      }

                                      String omActionCls = sessionParams.optString("om_action_cls");
                                      if (omActionCls != null && omActionCls.length() > 0) {
                                          CommonApplication.getInstance().saveString(getString(R.string.omActionCls), omActionCls);
                                          Logger.i("DeepLinkHelperActivity", "parseBranchIoParams Branch.io received -> om_action_cls: " + omActionCls);
                                      }

                                      Logger.d("DeepLinkHelperActivity", "parseBranchIoParams Branch.io onInitFinished (remote) | om_action: " + omActionId + " | om_actions_cls: " + omActionCls);

                                      branch.a("processed");
                                      navigateToTarget();

                                  }
                              }

                          } else if (null != error || (null == o && null == linkProperties)) {
                              navigateToTarget();
                          }
                      }
                  }

                , this.getIntent().getData(), this
        );
    }

    /**
     * Finishes this activity in every path. If lastActivity is set nothing is started. Otherwise,
     * with no stored access code and a currentActivity present, firstPlatformClass is brought
     * forward whatever mainResponse is; else a non-null mainResponse brings thirdPlatformClass
     * forward and a null one starts secondPlatformClass afresh.
     */
    private void navigateToTarget() {
        Logger.d("DeepLinkHelperActivity", "gotoActivity mainResponse: " + CommonApplication.getInstance().mainResponse);
        Logger.d("DeepLinkHelperActivity", "gotoActivity access_code: " + CommonApplication.getInstance().getAppPreferences().getString(getString(R.string.access_code_preference_key), null));
        Logger.d("DeepLinkHelperActivity", "gotoActivity loginActivity: " + CommonApplication.getInstance().currentActivity);
        //if user has in-game activity - we wont do anything
        if (CommonApplication.getInstance().lastActivity != null) {
            Logger.d("DeepLinkHelperActivity", "gotoActivity user is In Game! wont do anything!");
            finish();
        } else {

            if (CommonApplication.getInstance().mainResponse != null) {
                if (CommonApplication.getInstance().getAppPreferences().getString(getString(R.string.access_code_preference_key), null) == null && CommonApplication.getInstance().currentActivity != null
                        ) {
                    Logger.d("DeepLinkHelperActivity", "gotoActivity: I ll bring to front LoginActivity cause it exists");
                    Intent intent = new Intent(getApplicationContext(), CommonApplication.firstPlatformClass);
                    // REORDER_TO_FRONT brings an existing instance of the target forward instead
                    // of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else {
                    Logger.d("DeepLinkHelperActivity", "gotoActivity: User is connected, to to MainMenu activity");
                    Intent intent = new Intent(getApplicationContext(), CommonApplication.thirdPlatformClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }

            } else {
                if (CommonApplication.getInstance().getAppPreferences().getString(getString(R.string.access_code_preference_key), null) == null && CommonApplication.getInstance().currentActivity != null
                        ) {
                    Logger.d("DeepLinkHelperActivity", "gotoActivity: I ll bring to front LoginActivity cause it exists");
                    Intent intent = new Intent(getApplicationContext(), CommonApplication.firstPlatformClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else {
                    Logger.d("DeepLinkHelperActivity", "gotoActivity: app is closed go to SplashScreen ");
                    Intent intent = new Intent(getApplicationContext(), CommonApplication.secondPlatformClass);
                    // NEW_TASK with CLEAR_TOP starts the target in its task and drops any
                    // activities above an existing instance of it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            }
            finish();
        }
    }



    @Override
    public void onNewIntent(Intent intent) {
        // Replacing the stored intent makes getIntent() in onStart and later calls see the newest
        // link, not the one the activity was created with.
        this.setIntent(intent);
        String action = intent.getAction();
        String intentData = intent.getDataString();
        try {
            // Only VIEW intents with data are parsed; anything else returns without saving or
            // navigating.
            if (Intent.ACTION_VIEW.equals(action) && intentData != null) {

                if (deepLinkTracker != null) {
                    deepLinkTracker.handleDeepLink(getReferrer());
                }

                Uri data = intent.getData();

                Long omAction = (long) -1;
                try {
                    // Accepts both om_action and omaction; when both are missing nothing is saved
                    // and -1 is logged, and a non-numeric value stores -1 through the catch below.
                    String omActionStr = data.getQueryParameter("om_action");
                    if (data.getQueryParameter("om_action") == null) {
                        omActionStr = data.getQueryParameter("omaction");
                    }
                    if (omActionStr != null) {
                        omAction = Long.valueOf(omActionStr);
                        CommonApplication.getInstance().saveLong(getString(R.string.omAction), omAction);
                    }

                    Logger.i("AppIndexApi", "onNewIntent received -> om_action: " + omAction);
                } catch (NumberFormatException e) {
                    CommonApplication.getInstance().saveLong(getString(R.string.omAction), -1);
                }


                int intentExtraParam = -1;
                try {
                    // Integer.parseInt throws NumberFormatException for a missing parameter as
                    // well as for text, so both store -1 and leave intentExtraParam at -1, which
                    // triggers the path-segment fallback below.
                    intentExtraParam = Integer.parseInt(data.getQueryParameter("promo"));
                    CommonApplication.getInstance().saveInt(getString(R.string.pending_action_from_intent), intentExtraParam);
                    Logger.i("AppIndexApi", "onNewIntent received -> promo : " + intentExtraParam);
                } catch (NumberFormatException e) {
                    CommonApplication.getInstance().saveInt(getString(R.string.pending_action_from_intent), -1);
                }

                try {
                    // promoextra is consulted only when promoExtra is absent; a value is saved
                    // only when one of them exists.
                    String intentExtraParameter = data.getQueryParameter("promoExtra");
                    if (data.getQueryParameter("promoExtra") == null) {
                        intentExtraParameter = data.getQueryParameter("promoextra");
                    }
                    if (intentExtraParameter != null) {
                        CommonApplication.getInstance().saveString(getString(R.string.pending_action_from_intent_extra), intentExtraParameter);

                    }


                    Logger.i("AppIndexApi", "onNewIntent received -> promoExtra : " + intentExtraParameter);
                } catch (Exception e) {
                    CommonApplication.getInstance().saveString(getString(R.string.pending_action_from_intent_extra), "");
                }

                // No promo parameter: take the popup name from the last path segment
                if(intentExtraParam == -1){
                    try{
                        // Example: data ending in /offers/bonus/ loses the slash and yields bonus;
                        // data ending in /bonus?x=1 yields bonus?x=1, which splits into two parts
                        // and becomes bonus. A segment like bonus? splits into one part and is
                        // passed on unchanged. Popup.getFromString turns the segment into the id
                        // saved; any exception saves -1.
                        String linkStr = intentData;
                        // in case uri data contains '/' at the end (string will return empty string)
                        if(intentData.endsWith("/")) linkStr = linkStr.substring(0, linkStr.length() - 1);
                        int lastIndex = linkStr.lastIndexOf("/");
                        linkStr = linkStr.substring(lastIndex + 1);
                        if(linkStr.contains("?") && linkStr.split("\\?").length == 2){
                            linkStr = linkStr.split("\\?")[0];
                        }
                        intentExtraParam = Popup.getFromString(linkStr);
                        Logger.i("AppIndexApi", "onNewIntent received -> *promo : " + intentExtraParam);
                        CommonApplication.getInstance().saveInt(getString(R.string.pending_action_from_intent), intentExtraParam);
                    }catch (Exception e){
                        CommonApplication.getInstance().saveInt(getString(R.string.pending_action_from_intent), -1);
                    }
                }


                // Only a positive id, from promo or the path fallback, starts indexing and
                // navigates; otherwise the activity stays open, and when called from onCreate the
                // Branch callback in onStart decides.
                if (intentExtraParam > 0) {
                    if (deepLinkTracker != null) {
                        deepLinkTracker.startIndexing(intentExtraParam);
                    }

                    navigateToTarget();
                }

            }
        } catch (Exception e) {
            Logger.e("AppIndexApi", "onNewIntent ex: " + e);
            Crashlytics.logException(e);
            Crashlytics.log(1, "onNewIntent", e.toString() + " data: " + intentData);
        }


    }

    @Override
    public Uri getReferrer() {
        // Activity.getReferrer exists from API 22, so older devices ask the tracker instead.
        if (Build.VERSION.SDK_INT >= 22) {
            return super.getReferrer();
        } else {
            return deepLinkTracker.getReferrer(this);
        }
    }

    @Override
    protected void onStop() {
        // The tracker exists only for web-host launches, hence the null check.
        if (deepLinkTracker != null) {
            deepLinkTracker.stopIndexing();
        }
        super.onStop();
    }

}
