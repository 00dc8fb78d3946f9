/*
 * Shows the list of slot themes and turns a tap on one into either a purchase or a
 * download-and-load that ends by starting SlotsActivity. onCreate builds the list, the dialogs and
 * a bitmap cache, and setMode feeds the adapter from one of two static theme lists held by
 * SlotsApplication. Tapping an owned theme submits a DownloadThemeTask to the executor, which
 * finds or fetches the theme's configuration file and hands it to loadThemeStream. A locked theme
 * opens the buy dialog, whose choice submits a PurchaseThemeTask. Worker steps change views only
 * through runOnUiThread, and pendingTask records the last task so the network dialog's retry can
 * resubmit it.
 */
package com.brisaro.slots.activities;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.activities.BaseActivity;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.brisaro.common.util.AdjustIOEvent;
import com.brisaro.common.views.HorizonListView;
import com.brisaro.common.views.MyTextView;
import com.brisaro.slots.SlotsApplication;
import com.brisaro.slots.responses.ThemeResponse;
import com.brisaro.slots.responses.ThemesResponse;
import com.brisaro.tango.slots.R;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.crashlytics.android.Crashlytics;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import unnamed.BuyThemeDialog;
import unnamed.BuyThemeRequest;
import unnamed.DialogButtonListener;
import unnamed.DownloadThemeZipRequest;
import unnamed.GeneralMessageDialog;
import unnamed.Logger;
import unnamed.NetworkDialogListener;
import unnamed.NetworkProblemsDialog;
import unnamed.NumberFormatter;
import unnamed.ThemeDownloadManager;
import unnamed.ThemeFileStore;
import unnamed.ThemeListAdapter;
import unnamed.ThemeListener;

public class SelectThemeActivity extends BaseActivity {
    private static int bulletFrame = 0;
    /**
     * Selects which theme list is shown: THREE uses SlotsApplication.themesResponse and FIVE uses
     * otherThemesResponse. A download passes 3 or 5 as the reel count based on it.
     */
    private volatile Mode mode;
    private ImageButton exitButton;
    private HorizonListView themeList;
    /**
     * Cycles through four frames, lighting each of the three bullets in turn and then none. It
     * reposts itself every 250 ms until loadThemeStream or onDestroy removes it from the handler.
     */
    private Runnable bulletAnimation = new Runnable() {
        @Override
        public void run() {
            //noinspection MagicNumber
            bulletFrame = (bulletFrame + 1) % 4;

            switch (bulletFrame) {
                case 0:
                    firstBulletView.setImageResource(R.drawable.white_circle);
                    secondBulletView.setImageResource(R.drawable.semi_transparent_circle);
                    thirdBulletView.setImageResource(R.drawable.semi_transparent_circle);
                    break;
                case 1:
                    firstBulletView.setImageResource(R.drawable.semi_transparent_circle);
                    secondBulletView.setImageResource(R.drawable.white_circle);
                    thirdBulletView.setImageResource(R.drawable.semi_transparent_circle);
                    break;
                case 2:
                    firstBulletView.setImageResource(R.drawable.semi_transparent_circle);
                    secondBulletView.setImageResource(R.drawable.semi_transparent_circle);
                    thirdBulletView.setImageResource(R.drawable.white_circle);
                    break;
                case 3:
                    firstBulletView.setImageResource(R.drawable.semi_transparent_circle);
                    secondBulletView.setImageResource(R.drawable.semi_transparent_circle);
                    thirdBulletView.setImageResource(R.drawable.semi_transparent_circle);
                    break;
                default:
            }

            //noinspection MagicNumber
            handler.postDelayed(this, 250);
        }
    };
    /**
     * Holds the task that last started running, set at the start of each DownloadThemeTask or
     * PurchaseThemeTask run. The network dialog's retry resubmits it, and its cancel checks its
     * type.
     */
    private Runnable pendingTask;
    private Handler handler;
    private ThemeListAdapter themeAdapter;
    private ProgressDialog progressDialog;
    private NetworkProblemsDialog wirelessDialog;
    private BuyThemeDialog buyDialog;
    private GeneralMessageDialog downloadDialog;
    private GeneralMessageDialog memoryDialog;
    /**
     * False while a theme is loading or a choice is pending, so taps on the list are ignored.
     * setLoadingVisible keeps it as the inverse of the loading overlay's visibility.
     */
    private volatile boolean selectionEnabled;
    private FrameLayout loadingView;
    private MyTextView loadingText;
    private ImageView firstBulletView;
    private ImageView secondBulletView;
    private ImageView thirdBulletView;
    private Button reelSwitchButton;
    private MyTextView diamondBalanceText;
    /**
     * Theme bitmaps keyed by theme id. Only the first two bitmaps of each array count toward the
     * byte budget, and the cache is emptied in onStop and onDestroy.
     */
    private LruCache<Long, Bitmap[]> bitmapCache;
    /**
     * Per-theme load stage shared with the adapter. As a ConcurrentHashMap it allows access from
     * several threads; setMode resets each shown theme to NOT_STARTED.
     */
    private Map<Long, ThemeLoadingState> themeLoadingStates;
    /**
     * The null checks let these tasks run harmlessly after onDestroy has set the dialog fields to
     * null.
     */
    private Runnable showWirelessDialogTask = new Runnable() {
        @Override
        public void run() {
            if (wirelessDialog != null) {
                wirelessDialog.show();
            }
        }
    };
    private Runnable showMemoryDialogTask = new Runnable() {
        @Override
        public void run() {
            if (memoryDialog != null) {
                memoryDialog.show();
            }
        }
    };
    /**
     * Receives progress for all downloads from the download manager and passes the whole map to
     * the adapter on the UI thread. Completion is handled per task inside DownloadThemeTask
     * instead. It is added in onCreate and removed in onDestroy.
     */
    final ThemeDownloadManager.DownloadListener downloadProgressListener = new ThemeDownloadManager.DownloadListener() {
        @Override
        public void onDownloadComplete(long themeId) {

        }

        @Override
        public void onProgressChanged(final Map<Long, Float> progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    themeAdapter.setProgress(progress);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonApplication.getInstance().onActivityResumed(this);
        setContentView(R.layout.select_theme_activity_layout);

        // Without both static theme lists there is nothing to show, so the activity finishes
        // without building its views, dialogs or cache. onStop and onDestroy null-check those
        // fields for this case.
        if (SlotsApplication.themesResponse == null || SlotsApplication.otherThemesResponse == null) {
            finish();
        } else {
            // This event fires only once: it is tracked while the preference flag is unset, then
            // the flag is saved so later entries skip it.
            if (!CommonApplication.getInstance().getAppPreferences().getBoolean(getString(R.string.apps_flyer_first_enter_select_theme_preference_key), false)) {
                Adjust.trackEvent(new AdjustEvent(AdjustIOEvent.ENTER_SELECT_THEME.getValue()));
                CommonApplication.getInstance().saveBoolean(getString(R.string.apps_flyer_first_enter_select_theme_preference_key), true);
            }
            // While this screen is up, the hardware volume keys adjust the music stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            diamondBalanceText = (MyTextView) findViewById(R.id.diamondBalance);
            updateDiamondBalance();

            reelSwitchButton = (Button) findViewById(R.id.threeFiveReelSwitch);
            reelSwitchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonApplication.getSoundPlayer().play(65547);
                    toggleReelMode();
                }
            });
            // The switch is hidden here, so the setMode(Mode.FIVE) call at the end of onCreate
            // decides which list is shown.
            reelSwitchButton.setVisibility(View.GONE);

            handler = new Handler();

            themeLoadingStates = new ConcurrentHashMap<>();
            // getMemoryClass gives the per-app heap limit in megabytes, and the cache gets 40% of
            // it in bytes. For a class of 64 that is 1024*1024*64*4/10 = 26843545 bytes after
            // integer division.
            int memoryClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            //noinspection MagicNumber,MagicNumber
            int cacheSize = 1024 * 1024 * memoryClass * 4 / 10;

            bitmapCache = new LruCache<Long, Bitmap[]>(cacheSize) {
                @Override
                protected int sizeOf(Long key, Bitmap[] value) {
                    return entrySize(key, value);
                }

                protected int entrySize(Long key, Bitmap[] value) {
                    // An entry's size is row bytes times height, summed over the first two bitmaps
                    // only, so each cached array must hold at least two non-null bitmaps. Two
                    // 200x300 ARGB_8888 bitmaps give 2 * 800 * 300 = 480000.
                    return value[0].getRowBytes() * value[0].getHeight() + value[1].getRowBytes() * value[1].getHeight();
                }
            };

            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.please_wait));

            wirelessDialog = new NetworkProblemsDialog(this);
            wirelessDialog.addListener(new NetworkDialogListener() {
                @Override
                public void onWifiSettings() {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }

                @Override
                public void onRetry() {
                    // Resubmits whichever task ran last, so a failed download or a failed purchase
                    // is retried with the same arguments.
                    executor.submit(pendingTask);
                }

                @Override
                public void onCancel() {
                    // Only a download shows the loading overlay, so only then is the overlay
                    // hidden, which also re-enables the list. A failed purchase has already hidden
                    // its progress by this point.
                    if (pendingTask instanceof DownloadThemeTask) {
                        setLoadingVisible(false);
                    }
                }
            });

            buyDialog = new BuyThemeDialog(this);
            buyDialog.addListener(new ThemeListener() {
                @Override
                public void onThemeSelected(ThemeResponse theme) {
                    buyDialog.dismiss();
                    // The locally known balance is checked before the server is called. The server
                    // can still answer NOT_ENOUGH_DIAMONDS, which PurchaseThemeTask handles.
                    if (SlotsApplication.getInstance().mainResponse.diamonds >= theme.price) {
                        executor.submit(new PurchaseThemeTask(theme));
                    } else {
                        SlotsApplication.getInstance().showToast(getString(R.string.not_enough_diamonds), false);
                    }
                }
            });

            // This dialog asks before a theme download over a mobile connection. Its listener is
            // replaced on each tap because the listener captures the tapped theme.
            downloadDialog = new GeneralMessageDialog(this,
                    R.string.you_are_about_to_download_a_theme_through_you_mobile_connection,
                    R.string.empty_string,
                    new int[]{R.layout.general_dialog_green_button,
                            R.layout.general_dialog_green_button},
                    R.string.continue_,
                    R.string.cancel);

            memoryDialog = new GeneralMessageDialog(this,
                    R.string.your_device_does_not_have_enough_memory_to_load_the_theme,
                    R.string.empty_string,
                    new int[]{R.layout.general_dialog_green_button,
                            R.layout.general_dialog_green_button},
                    R.string.close_game,
                    R.string.continue_playing);
            memoryDialog.addListener(new DialogButtonListener() {
                @Override
                public void onButtonClicked(int buttonIndex) {
                    // Button 0 ends the whole process. Button 1 hides the overlay, which also
                    // re-enables selection, and closes the dialog.
                    switch (buttonIndex) {
                        case 0:
                            Process.killProcess(Process.myPid());
                            break;
                        case 1:
                            setLoadingVisible(false);
                            memoryDialog.dismiss();
                            break;
                        default:
                    }
                }
            });

            loadingView = (FrameLayout) findViewById(R.id.loadingView);
            setLoadingVisible(false);
            // A clickable overlay consumes touches, so while it is visible, taps do not reach the
            // theme list below it.
            loadingView.setClickable(true);

            loadingText = (MyTextView) findViewById(R.id.text);
            firstBulletView = (ImageView) findViewById(R.id.firstBullet);
            secondBulletView = (ImageView) findViewById(R.id.secondBullet);
            thirdBulletView = (ImageView) findViewById(R.id.thirdBullet);

            exitButton = (ImageButton) findViewById(R.id.exitButton);
            themeList = new HorizonListView(this);

            // The list is 172 dp tall, converted to pixels by density (172 px at density 1.0, 344
            // at 2.0). It is centered and inserted at child index 1 of the layout.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            //noinspection MagicNumber
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (172 * metrics.density));
            params.gravity = Gravity.CENTER;
            ((FrameLayout) findViewById(R.id.selectThemeLayout)).addView(themeList, 1, params);

            ((FrameLayout) findViewById(R.id.selectThemeLayout)).setKeepScreenOn(true);

            // The adapter shares the cache, the load-state map, the executor and the handler with
            // this activity. The listener passed to it overrides nothing.
            themeAdapter = new ThemeListAdapter(SelectThemeActivity.this, bitmapCache, themeLoadingStates, executor, handler, new ThemeListAdapter.ThemeAdapterListener() {
            });
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectThemeActivity.this.finish();
                }
            });
            themeList.setAdapter(themeAdapter);
            ((SlotsApplication) SlotsApplication.getInstance()).getThemeDownloadManager().addListener(downloadProgressListener);
            themeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ImageView themeImageView = (ImageView) view.findViewById(R.id.themeImageView);
                    // Taps count only while selection is enabled and the item's theme image is
                    // visible; otherwise they are ignored.
                    if (selectionEnabled && themeImageView.getVisibility() == View.VISIBLE) {
                        final ThemeResponse theme = (ThemeResponse) parent.getItemAtPosition(position);
                        // A theme is owned when the player's level reaches its unlock level or it
                        // was bought. For example, level 12 owns a theme available on level 10,
                        // while level 8 does not unless is_purchased is 1.
                        final boolean owned = (SlotsApplication.getInstance().mainResponse.level >= theme.available_on_level) || theme.is_purchased == 1;

                        if (owned) {
                            // Selection is disabled at once so further taps are ignored. It comes
                            // back when the loading overlay is hidden or the mobile-data prompt is
                            // cancelled.
                            selectionEnabled = false;

                            final boolean reloadRequired;
                            // A fresh download is needed when no version was saved (-1), the
                            // server version is newer, or the configuration file is missing. Saved
                            // 3 with server 4 gives true; saved 4 with server 4 and the file
                            // present gives false.
                            int fileVersion = ThemeFileStore.getSavedVersion(theme.id);
                            if (fileVersion == -1) {
                                reloadRequired = true;
                            } else if (theme.version_number > fileVersion) {
                                reloadRequired = true;
                            } else {
                                if (!Arrays.asList(fileList()).contains("configuration_" + String.valueOf(theme.id))) {
                                    reloadRequired = true;
                                } else {
                                    reloadRequired = false;
                                }
                            }

                            NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                            // The prompt appears only when a mobile connection is up and a
                            // download is needed. Otherwise the task is submitted directly, even
                            // on mobile when the stored file can be used as it is.
                            if (info != null && info.isConnected() && reloadRequired) {
                                // The dialog object is reused, so the previous theme's listener is
                                // cleared before the new one, which captures this theme, is added.
                                downloadDialog.clearListeners();
                                downloadDialog.addListener(new DialogButtonListener() {
                                    @Override
                                    public void onButtonClicked(int buttonIndex) {
                                        downloadDialog.dismiss();
                                        switch (buttonIndex) {
                                            case 0:
                                                executor.submit(new DownloadThemeTask(theme.id, theme.version_number, (mode == Mode.THREE) ? 3 : 5, reloadRequired));
                                                break;
                                            case 1:
                                                // Cancelling submits no task, so selection is
                                                // re-enabled here.
                                                selectionEnabled = true;
                                                break;
                                            default:
                                        }
                                    }
                                });
                                downloadDialog.show();
                            } else {
                                executor.submit(new DownloadThemeTask(theme.id, theme.version_number, (mode == Mode.THREE) ? 3 : 5, reloadRequired));
                            }
                        } else {
                            // In the dialog text, $1 becomes the unlock level and $2 the formatted
                            // price.
                            buyDialog.show(theme,
                                    theme.name,
                                    getString(R.string.buy_theme_dialog_content)
                                            .replace("$1", "" + theme.available_on_level)
                                            .replace("$2", NumberFormatter.format(theme.price)));
                        }
                    }
                }
            });

            // Fills the adapter. This call must come after the adapter, the load-state map and the
            // reel switch exist, because setMode uses all three.
            setMode(Mode.FIVE);
        }
    }

    /**
     * Showing the overlay turns selection off and hiding it turns selection back on. Nothing
     * happens if the overlay view was never found, as after the early finish in onCreate.
     */
    private void setLoadingVisible(boolean visible) {
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
            selectionEnabled = !visible;
        }
    }

    /**
     * Parses the configuration stream through SlotsApplication.initSlotConfiguration, then on the
     * UI thread either opens SlotsActivity or shows an error dialog. A null stream skips parsing
     * and counts as a network problem. SAX, parser and IO errors also leave loaded and failed both
     * false, which leads to the wireless dialog. Any other Throwable, such as an OutOfMemoryError,
     * sets failed and leads to the memory dialog.
     */
    private void loadThemeStream(final InputStream stream, final long themeId, final int version, final int reelCount) {
        final boolean loaded;
        final boolean failed;

        boolean loadedLocal = false;
        boolean failedLocal = false;

        try {
            if (stream != null) {
                SlotsApplication.initSlotConfiguration(stream, (int) themeId,
                        new ThemeFileStore.ProgressCallback() {
                            @Override
                            public void onProgress(final int progress) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Progress is clamped to 0..100, so 130 shows 100% and -5
                                        // shows 0%.
                                        loadingText.setText(getString(R.string.loading_percent) + " " + String.valueOf(Math.max(Math.min(progress, 100), 0)) + "%");
                                    }
                                });
                            }
                        });
                loadedLocal = true;
            }
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        catch (Throwable t) {
            t.printStackTrace();
            failedLocal = true;
        }

        // These values are copied into finals because the anonymous Runnable below can only
        // capture effectively final locals.
        loaded = loadedLocal;
        failed = failedLocal;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bullet animation stops in every outcome, before the finishing check.
                handler.removeCallbacks(bulletAnimation);
                // Everything is skipped once the activity is finishing, so no game screen is
                // started from a closing activity.
                if (!isFinishing()) {
                    if (loaded) {
                        // The loaded theme id and version are stored in SlotsApplication fields
                        // before SlotsActivity starts; this activity then finishes.
                        SlotsApplication.lastSyncTime = themeId;
                        SlotsApplication.syncCounter = version;
                        startActivity(new Intent(SelectThemeActivity.this, SlotsActivity.class));
                        CommonApplication.getInstance().setSessionFlag(true);
                        finish();
                    } else {
                        if (failed) {
                            // This code already runs on the UI thread, so runOnUiThread runs the
                            // dialog task at once.
                            runOnUiThread(showMemoryDialogTask);
                        } else {
                            runOnUiThread(showWirelessDialogTask);
                        }
                    }
                    loadingText.setText(getString(R.string.ready));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the list so it reflects current data, and asks the download manager to refresh
        // its themes.
        themeAdapter.notifyDataSetChanged();
        ((SlotsApplication) SlotsApplication.getInstance()).getThemeDownloadManager().refreshThemes();
    }

    @Override
    public void onBackPressed() {
        //noinspection MagicConstant
        if (loadingView.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }
    }

    private void updateDiamondBalance() {
        diamondBalanceText.setText(NumberFormatter.format(CommonApplication.getInstance().mainResponse.diamonds));
    }

    private void toggleReelMode() {
        // Flips between the two modes; setMode swaps the list and the switch image.
        switch (mode) {
            case FIVE:
                setMode(Mode.THREE);
                break;
            case THREE:
                setMode(Mode.FIVE);
                break;
            default:
        }
    }

    private void setMode(Mode mode) {
        this.mode = mode;
        // THREE shows themesResponse with the 3-reel switch image, and FIVE shows
        // otherThemesResponse with the 5-reel image.
        reelSwitchButton.setBackgroundResource((mode == Mode.THREE) ? R.drawable.select_reels_switch_3 : R.drawable.select_reels_switch_5);
        ThemesResponse themesResponse = (mode == Mode.THREE) ? SlotsApplication.themesResponse : SlotsApplication.otherThemesResponse;

        try {
            for (ThemeResponse theme : themesResponse.themesResponse) {
                themeLoadingStates.put(theme.id, ThemeLoadingState.NOT_STARTED);
            }
            themeAdapter.setThemes(themesResponse);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Logger.log("SelectThemeActivity", "themesResponse.themesResponse exception");
            CommonApplication.getInstance().showToast(getString(R.string.an_error_has_occured_please_try_again_later), true);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (bitmapCache != null) {
            // Cached bitmaps are dropped every time the screen stops, so entries are not kept
            // across stops.
            bitmapCache.evictAll();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the bullet animation, dismisses and drops each dialog, unregisters the shared
        // progress listener and empties the cache. Each field except the listener is null-checked
        // because onCreate may have finished early.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(bulletAnimation);
        }
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.cancel();
            progressDialog = null;
        }

        if (wirelessDialog != null) {
            wirelessDialog.hide();
            wirelessDialog.cancel();
            wirelessDialog = null;
        }

        if (buyDialog != null) {
            buyDialog.hide();
            buyDialog.cancel();
            buyDialog = null;
        }

        if (downloadDialog != null) {
            downloadDialog.hide();
            downloadDialog.cancel();
            downloadDialog = null;
        }

        if (memoryDialog != null) {
            memoryDialog.hide();
            memoryDialog.cancel();
            memoryDialog = null;
        }
        ((SlotsApplication) SlotsApplication.getInstance()).getThemeDownloadManager().removeListener(downloadProgressListener);

        if (bitmapCache != null) {
            bitmapCache.evictAll();
        }
    }

    enum Mode {
        THREE,
        FIVE
    }

    /**
     * Loads a theme by id: it shows the overlay with the animation, obtains the configuration file
     * and passes it to loadThemeStream. reelCount comes from the mode at tap time, and forceReload
     * comes from the tap's reload check.
     */
    class DownloadThemeTask implements Runnable {

        private final long themeId;
        private final int version;
        private final int reelCount;
        private final boolean forceReload;

        public DownloadThemeTask(long themeId, int version, int reelCount, boolean forceReload) {
            this.themeId = themeId;
            this.version = version;
            this.reelCount = reelCount;
            this.forceReload = forceReload;
        }

        @Override
        public void run() {
            // Recorded so the network dialog can retry or cancel this load.
            pendingTask = this;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The animation starts 250 ms later and keeps reposting itself until
                    // loadThemeStream removes it.
                    handler.postDelayed(bulletAnimation, 250);
                    loadingText.setText(R.string.empty_string);
                    setLoadingVisible(true);
                }
            });

            // When cancelDownload returns true for this theme, the task does not fetch the file
            // itself. Instead it adds a listener that waits for the manager to report this theme
            // complete, then loads the saved configuration.
            if (((SlotsApplication) SlotsApplication.getInstance()).getThemeDownloadManager().cancelDownload(themeId)) {
                ((SlotsApplication) SlotsApplication.getInstance()).getThemeDownloadManager().addListener(new ThemeDownloadManager.DownloadListener() {
                    @Override
                    public void onDownloadComplete(long id) {
                        // Completions for other themes are ignored. On a match the listener
                        // removes itself, so it acts once, and the load moves onto the executor.
                        if (themeId == id) {
                            ((SlotsApplication) SlotsApplication.getInstance()).getThemeDownloadManager().removeListener(this);
                            executor.submit(new Runnable() {
                                @Override
                                public void run() {
                                    InputStream stream = null;
                                    FileInputStream fileStream = null;
                                    try {
                                        // If the file is absent, stream stays null and
                                        // loadThemeStream shows the wireless dialog.
                                        fileStream = SlotsApplication.getInstance().openFileInput("configuration_" + String.valueOf(themeId));
                                        stream = fileStream;
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    loadThemeStream(stream, themeId, version, reelCount);
                                }
                            });
                        }
                    }

                    @Override
                    public void onProgressChanged(final Map<Long, Float> progress) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Float floatProgress = progress.get(themeId);
                                //noinspection MagicNumber
                                int intProgress = (int) (floatProgress == null ? 0.0F : floatProgress * 100);
                                loadingText.setText(getString(R.string.downloading_percent) + " " + String.valueOf(Math.max(Math.min(intProgress, 100), 0)) + "%");
                            }
                        });
                    }
                });
            } else {
                // Deleting both files first makes the check below find no configuration, so the
                // theme is downloaded again.
                if (forceReload) {
                    SlotsApplication.getInstance().deleteFile("theme_" + String.valueOf(themeId));
                    SlotsApplication.getInstance().deleteFile("configuration_" + String.valueOf(themeId));
                }
                InputStream stream = null;
                FileInputStream fileStream;
                //noinspection ConstantConditions
                if (Arrays.asList(SlotsApplication.getInstance().fileList()).contains("configuration_" + String.valueOf(themeId))) {
                    try {
                        fileStream = SlotsApplication.getInstance().openFileInput("configuration_" + String.valueOf(themeId));
                        stream = fileStream;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingText.setText(R.string.downloading_percent);
                        }
                    });

                    // The request is sized by the screen's width and height. result.first holds
                    // the stream and a Long passed to saveThemeConfiguration.
                    Pair<Pair<InputStream, Long>, GeneralResponse> result =
                            new DownloadThemeZipRequest(themeId, SlotsApplication.precomputations.WIDTH, SlotsApplication.precomputations.HEIGHT).call();

                    // Only a non-null result is saved, reopened and versioned. Otherwise stream
                    // stays null, which loadThemeStream treats as a network problem.
                    if (result.first != null) {
                        ThemeFileStore.saveThemeConfiguration(SlotsApplication.getInstance(),
                                themeId,
                                result.first.first,
                                result.first.second,
                                new ThemeFileStore.ProgressCallback() {
                                    @Override
                                    public void onProgress(final int progress) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadingText.setText(getString(R.string.downloading_percent) + " " + String.valueOf(Math.max(Math.min(progress, 100), 0)) + "%");
                                            }
                                        });
                                    }
                                });
                        try {
                            fileStream = SlotsApplication.getInstance().openFileInput("configuration_" + String.valueOf(themeId));
                            stream = fileStream;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The version is saved only after a download. The next tap on this theme
                        // then finds matching versions and, with the file present, skips the
                        // download.
                        ThemeFileStore.saveVersion(themeId, version);
                    }
                }
                // Every path through this branch ends here, with stream null whenever no
                // configuration file could be opened.
                loadThemeStream(stream, themeId, version, reelCount);
            }
        }

    }

    /**
     * Buys a theme with diamonds: it shows the progress dialog, calls BuyThemeRequest with the
     * account access code, and handles the result on the UI thread.
     */
    public class PurchaseThemeTask implements Runnable {
        private final ThemeResponse theme;

        public PurchaseThemeTask(ThemeResponse theme) {
            this.theme = theme;
        }

        @Override
        public void run() {
            pendingTask = this;
            runOnUiThread(showProgressBarRunnable);
            final Pair<GeneralResponse, ?> result = new BuyThemeRequest(SlotsApplication.getInstance().mainResponse.access_code, theme.id).call();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Success requires a response whose code maps to SUCCESS. Its changes are
                    // applied only while the activity is still open.
                    if (result.first != null && GeneralResponse.GeneralResponseCode.valueOf(result.first.code) == GeneralResponse.GeneralResponseCode.SUCCESS) {
                        if (!isFinishing()) {
                            // The price is taken from the local balance and the theme is marked
                            // bought in both theme lists wherever its id appears, so the adapter
                            // then treats it as owned.
                            SlotsApplication.getInstance().mainResponse.diamonds -= theme.price;
                            updateDiamondBalance();
                            theme.is_purchased = 1;

                            for (ThemeResponse themeResponse : SlotsApplication.themesResponse.themesResponse) {
                                if (themeResponse.id == theme.id) {
                                    themeResponse.is_purchased = 1;
                                }
                            }
                            for (ThemeResponse themeResponse : SlotsApplication.otherThemesResponse.themesResponse) {
                                if (themeResponse.id == theme.id) {
                                    themeResponse.is_purchased = 1;
                                }
                            }
                            themeAdapter.notifyDataSetChanged();
                            hideProgressBarRunnable.run();
                            SlotsApplication.getInstance().showToast(getString(R.string.success), false);
                            ((SlotsApplication) SlotsApplication.getInstance()).getThemeDownloadManager().refreshThemes();
                        }
                    } else {
                        hideProgressBarRunnable.run();
                        // A null response is shown as a network problem, and retry resubmits this
                        // purchase through pendingTask. Among server codes, only
                        // NOT_ENOUGH_DIAMONDS gives feedback; others just close the progress.
                        if (result.first == null) {
                            showWirelessDialogTask.run();
                        } else {
                            switch (GeneralResponse.GeneralResponseCode.valueOf(result.first.code)) {
                                case NOT_ENOUGH_DIAMONDS:
                                    SlotsApplication.getInstance().showToast(getString(R.string.not_enough_diamonds), false);
                                    break;
                                default:
                            }
                        }
                    }
                }
            });
        }


    }

    public enum ThemeLoadingState {
        NOT_STARTED,
        STARTED,
        FINISHED
    }
}
