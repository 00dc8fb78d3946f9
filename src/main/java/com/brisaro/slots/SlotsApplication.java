/*
 * Sets up process-wide state for the slots app and keeps it in static fields that other screens
 * read. onCreate fills the shared Constants, builds the screen-size precomputations, resolves
 * platform activity classes from string resources and starts the resource loader.
 * adjustAspectRatio may later replace precomputations with a narrower play area.
 * initSlotConfiguration reads a theme zip whose first entry must be the configuration XML, then
 * loads that theme's graphics from the rest of the same stream into slotConfiguration and
 * slotGraphics.
 */
package com.brisaro.slots;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.GameId;
import com.brisaro.common.platform.PlatformId;
import com.brisaro.common.platform.RestServer;
import com.brisaro.common.sounds.CommonSoundResource;
import com.brisaro.slots.graphics.AllPrecomputations;
import com.brisaro.slots.graphics.OptimizedAllPrecomputations;
import com.brisaro.slots.graphics.SlotCommonGraphics;
import com.brisaro.slots.graphics.SlotCommonGraphicsLoader;
import com.brisaro.slots.graphics.SlotsResources;
import com.brisaro.slots.responses.MainResponse_3;
import com.brisaro.slots.responses.StatisticsResponse_3;
import com.brisaro.slots.responses.ThemesResponse;
import com.brisaro.slots.views.StatisticsSpecificView;
import com.brisaro.tango.slots.R;

import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;

import unnamed.GraphicsConfig;
import unnamed.GraphicsConfigParser;
import unnamed.Logger;
import unnamed.ResourceLoader;
import unnamed.ThemeDownloadManager;
import unnamed.ThemeFileStore;

public class SlotsApplication extends CommonApplication {
    /**
     * Insertion-ordered map capped at five entries: putting a sixth key evicts the one inserted
     * first. The synchronized wrapper makes single calls thread-safe, but iterating still needs a
     * lock on the map.
     */
    public static Map<Long, Bitmap> bitmapCache2 = Collections.synchronizedMap(new LinkedHashMap<Long, Bitmap>() {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, Bitmap> aEldest) {
            return size() > 5;
        }
    });
    /**
     * With zero core threads, a maximum of one and an unbounded queue, at most one worker exists,
     * so submitted tasks run one at a time in submission order. An idle worker exits after 5000 ms
     * and a new one starts on the next submit.
     */
    public static ExecutorService threadPool = new ThreadPoolExecutor(0, 1, 5000L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    public static ThemesResponse themesResponse;
    public static ThemesResponse otherThemesResponse;
    public static OptimizedAllPrecomputations precomputations;

    public static GraphicsConfig slotConfiguration;
    public static SlotCommonGraphics slotGraphics;

    private ThemeDownloadManager themeDownloadManager;

    public static long lastSyncTime;
    public static int syncCounter;

    /**
     * Always selects the release load-balancer server. initAdjust at the end of onCreate compares
     * REST_SERVER against this same value.
     */
    private void detectCountryCode() {
            Constants.REST_SERVER = RestServer.RELEASE_PLATFORM_LOAD_BALANCER_SERVER;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();

        fifthPlatformClass = StatisticsSpecificView.class;
        sixthPlatformClass = StatisticsResponse_3.class;

        detectCountryCode();

        Constants.PLATFORM = PlatformId.ANDROID;
        Constants.GAME_ID = GameId.SLOTS;
        Constants.DEVICE_MODEL = android.os.Build.MODEL;
        Constants.OS_VERSION = android.os.Build.VERSION.RELEASE;
        Constants.GAME_PACKAGE = getPackageName();

        Constants.API_VERSION_NAME = "2.0";
        Constants.API_VERSION_NUMBER = "9";

        Constants.DEFAULT_NORMAL_TIME_OUT = 7000;
        Constants.DEFAULT_DELAYED_TIME_OUT = 20000;

        // The static precomputation runs first, then the optimized instance is built for the same
        // full screen size. adjustAspectRatio can replace it later.
        AllPrecomputations.precompute(Constants.DEVICE_SCREEN_WIDTH, Constants.DEVICE_SCREEN_HEIGHT);
        precomputations = new OptimizedAllPrecomputations(Constants.DEVICE_SCREEN_WIDTH, Constants.DEVICE_SCREEN_HEIGHT);

        // A ClassNotFoundException skips every assignment after the failing one, and those class
        // fields keep their previous values. The error is only printed.
        try {
            firstPlatformClass = Class.forName(getString(R.string.login_activity_class));
            secondPlatformClass = Class.forName(getString(R.string.splash_screen_activity_class));
            thirdPlatformClass = Class.forName(getString(R.string.main_menu_activity_class));
            fourthPlatformClass = Class.forName(getString(R.string.settings_activity_class));
            seventhPlatformClass = Class.forName(getString(R.string.main_response_class));
            // An empty resource string leaves this class null instead of calling Class.forName
            // with an empty name.
            eighthPlatformClass = getString(R.string.fortumo_payment_activity_class).equals("") ? null : Class.forName(getString(R.string.fortumo_payment_activity_class));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        resourceLoader = new SlotsResources();
        resourceLoader.start();

        themeDownloadManager = new ThemeDownloadManager();

        initAdjust(Constants.REST_SERVER == RestServer.RELEASE_PLATFORM_LOAD_BALANCER_SERVER);
    }

    /**
     * ZipInputStream whose close() does nothing. Code that is handed this stream and closes it
     * when done leaves the zip open for the entries that follow. closeUnderlying does the real
     * close.
     */
    public static class NonClosingZipInputStream extends ZipInputStream {
        public NonClosingZipInputStream(InputStream in) {
            super(in);
        }

        public void close() {

        }

        public void closeUnderlying() throws IOException {
            super.close();
        }
    }

    /**
     * Both statics are cleared first, so any early return or caught failure leaves them null, and
     * callers detect failure that way. Exceptions inside the try are printed and swallowed. Only
     * closeUnderlying in finally can throw out of this method.
     */
    public static void initSlotConfiguration(InputStream zipInputStream, int themeId, ThemeFileStore.ProgressCallback progressCallback) throws IOException, SAXException, ParserConfigurationException {
        slotGraphics = null;
        slotConfiguration = null;

        NonClosingZipInputStream ncZipInputStream = new NonClosingZipInputStream(zipInputStream);

        try {
            ZipEntry entry = ncZipInputStream.getNextEntry();

            // The configuration XML must be the very first zip entry. Otherwise nothing is loaded.
            if (entry == null || !("slot_configuration.xml".equals(entry.getName()))) {
                return;
            }

            List<GraphicsConfig> configs = GraphicsConfigParser.parse(ncZipInputStream);

            // All configs are scanned without breaking out of the loop. If several share themeId,
            // the last one in the list wins.
            for (GraphicsConfig config : configs) {
                if (config.getThemeId() == themeId) {
                    slotConfiguration = config;
                }
            }

            if (slotConfiguration == null) {
                return;
            }

            // Reads the remaining zip entries from the same stream position, just after the XML
            // entry.
            slotGraphics = SlotCommonGraphicsLoader.load(ncZipInputStream, slotConfiguration, progressCallback);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Logger.debug("TRACK", "initSlotConfiguration finally");
            // Runs on every path, including the early returns, so the caller's stream is always
            // closed here.
            ncZipInputStream.closeUnderlying();
        }
    }

    /**
     * True once the shared slot bitmaps of SlotsResources are loaded.
     */
    public static boolean isReady() {
        return ResourceLoader.loaded;
    }

    /**
     * Returns the cached main response cast to MainResponse_3. A null cache yields null, and a
     * cached object of another type throws ClassCastException.
     */
    public static MainResponse_3 initSoundResources() {
        return (MainResponse_3) mainResponseCache;
    }

    @Override
    public void registerSounds(Map<Integer, CommonSoundResource> resourceMap) {
        int res = R.raw.select_theme_button_sound;
        // Key is 65536 + 11 = 65547. A later put with an equal key would replace this entry.
        int code = 1 << 16 | 11;
        resourceMap.put(code, new CommonSoundResource(res));

        res = R.raw.level_up_sound;
        code = 16;
        resourceMap.put(code, new CommonSoundResource(res));

        res = R.raw.level_up_bonus_sound;
        code = 15;
        resourceMap.put(code, new CommonSoundResource(res));

        res = R.raw.level_up_beam_light_sound;
        code = 14;
        resourceMap.put(code, new CommonSoundResource(res));

        res = R.raw.congratulations_you_have_leveled_up;
        code = 17;
        resourceMap.put(code, new CommonSoundResource(res));
    }

    /**
     * aspectRatios are given in thousandths, for example 1333 for 1.333.
     */
    public void adjustAspectRatio(float[] aspectRatios) {
        // Truncates the screen ratio to three decimals so it compares like the inputs. For
        // example, 1.7777 becomes 1777, then 1.777.
        int modifiedRatio = (int) (AllPrecomputations.RATIO * 1000);
        float playing = modifiedRatio / 1000F;
        float adjusted = 0.0F;
        float playingDif = Float.MAX_VALUE;

        // pick the closest supported ratio that does not exceed the screen's ratio
        for (float ratio : aspectRatios) {
            float newRatio = ratio / 1000F;
            float dif = Math.abs(newRatio - playing);
            dif = Math.min(playingDif, dif);

            // Takes a ratio only if it is strictly closer than the best so far and not wider than
            // the screen. For playing 1.777 and inputs {1333, 1777, 2000}: 1.333 is taken, then
            // 1.777 (difference 0), and 2.0 is skipped. If no input is at or below playing,
            // adjusted stays 0.0.
            if (dif < playingDif && newRatio <= playing) {
                playingDif = dif;
                adjusted = newRatio;
            }
        }

        int adjustedW, adjustedH;

        // An exact match keeps the full screen size.
        if (adjusted - playing == 0) {
            adjustedW = AllPrecomputations.WIDTH;
            adjustedH = AllPrecomputations.HEIGHT;
        } else {
            // Otherwise the height is kept and the width is narrowed. For example, HEIGHT 720 with
            // adjusted 1.5 gives width 1080.
            adjustedW = (int) (AllPrecomputations.HEIGHT * adjusted);
            adjustedH = AllPrecomputations.HEIGHT;
        }

        precomputations = new OptimizedAllPrecomputations(adjustedW, adjustedH);

        // The ratio chosen on an earlier run, or -1 if none was stored.
        float ratio = getAppPreferences().getFloat("aspectRatio", -1.0F);

        // When the chosen ratio differs from the stored one, app files named theme_* or
        // configuration_* are deleted. The new ratio is then saved, so the deletion happens only
        // on a change.
        if (ratio == -1.0F || ratio != adjusted) {
            String[] files = null;

            try {
                files = getInstance().fileList();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            if (files != null) {
                for (String file : files) {
                    if (file.startsWith("theme_") || file.startsWith("configuration_")) {
                        getInstance().deleteFile(file);
                    }
                }
            }
            saveFloat("aspectRatio", adjusted);
        }
    }

    public ThemeDownloadManager getThemeDownloadManager() {
        return themeDownloadManager;
    }
}
