/*
 * Sets up process-wide state once per app start and holds it for the rest of the app. onCreate
 * writes device, version, country and time-zone values into Constants, starts the third-party
 * SDKs, loads fonts, preferences, screen metrics and sounds, and picks a billing adapter by
 * GAME_SUB_ID. The constructor stores the object in a static field, so the static helpers reach
 * its fields through it and most of them assume onCreate has already run. Server data placed in
 * the public fields (mainResponse, price points, accessory types) is read back by the filtering,
 * offer and story helpers. Server time is kept as a cached SNTP client plus the elapsed-realtime
 * moment it was obtained.
 */
package com.brisaro.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.support.v4.util.LruCache;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.brisaro.common.activities.MainMenuActivity;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.FacebookNameSpaces;
import com.brisaro.common.platform.FacebookStories;
import com.brisaro.common.platform.GameSubId;
import com.brisaro.common.platform.requests.GetAdBannerRequest;
import com.brisaro.common.platform.responses.AccessoryResponse;
import com.brisaro.common.platform.responses.AccessoryTypeResponse;
import com.brisaro.common.platform.responses.AccessoryTypesResponse;
import com.brisaro.common.platform.responses.CheckoutPricePointResponse;
import com.brisaro.common.platform.responses.GameServerResponse;
import com.brisaro.common.platform.responses.IQPricePointResponse;
import com.brisaro.common.platform.responses.IQPricePointsResponse;
import com.brisaro.common.platform.responses.LuckyWheelWinningPointsResponse;
import com.brisaro.common.platform.responses.MainResponse;
import com.brisaro.common.platform.responses.ReleasedAppResponse;
import com.brisaro.common.platform.responses.ScratchesResponse;
import com.brisaro.common.platform.responses.enumerations.UserType;
import com.brisaro.common.sounds.CommonSoundResource;
import com.brisaro.common.util.AnalyticsUtils;
import com.brisaro.common.views.MyTextView;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import io.branch.referral.Branch;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import com.brisaro.tango.slots.R;
import unnamed.IntTriple;
import unnamed.ServerFinder;
import unnamed.ScreenLayout;
import unnamed.ResourceLoader;
import unnamed.PlatformListener;
import unnamed.SoundPoolPlayer;
import unnamed.FlurryTracker;
import unnamed.InternetQAdapter;
import unnamed.Logger;
import unnamed.PlayPhoneAdapter;
import unnamed.SeasonalResourceCache;
import unnamed.SntpClient;
import unnamed.CheckoutHandler;
import unnamed.HalloweenSeasonalViewFactory;
import unnamed.SeasonalFactory;
import unnamed.SummerSeasonalFactory;
import unnamed.XMasSeasonalFactory;
import unnamed.SdkKits;

public class CommonApplication extends MultiDexApplication {


    /**
     * Set in the constructor rather than in onCreate, so it is non-null before any onCreate step
     * runs; every static helper below dereferences it.
     */
    protected static CommonApplication instance;

    public static Gson gson = new Gson();
    public static JsonParser jsonParser = new JsonParser();

    public Display display;

    public DisplayMetrics displayMetrics;

    /**
     * Chosen in initScreenMetrics from the screen density bucket, falling back to HDPI for
     * densities not listed there.
     */
    public GetAdBannerRequest.Size bannerSize;

    /**
     * Set from FLAG_DEBUGGABLE at the very start of onCreate, before loadDeviceUdid runs, so the
     * UDID debug log there sees the right value.
     */
    public boolean debuggable = false;

    public ScratchesResponse scratchesResponse;

    public Typeface regularFont, boldFont, digitFont, leagueSpartanFont;



    public MainResponse mainResponse;

    public GameServerResponse primaryGameServer, secondaryGameServer;

    public List<GameServerResponse> gameServers;

    public List<CheckoutPricePointResponse> checkoutPricePoints;

    public List<CheckoutPricePointResponse> alternateCheckoutPricePoints;

    public IQPricePointsResponse iqPricePoints;

    public IQPricePointsResponse alternateIqPricePoints;

    public LuckyWheelWinningPointsResponse luckyWheelWinningPoints;

    public List<String> facebookPostedStories;

    /**
     * Created in initScreenMetrics with a maximum of Integer.MAX_VALUE; because no sizeOf override
     * is given, each entry counts as 1, so the cache keeps entries by count only.
     */
    public LruCache<IntTriple, Bitmap> bitmapCache;
    public static Bitmap cachedBitmap;

    /**
     * A non-null slots.ntp.host system property replaces the list with that single host; otherwise
     * the four public NTP pool hosts are used.
     */
    public static String[] ntpServers = System.getProperty("slots.ntp.host") != null ? new String[] { System.getProperty("slots.ntp.host") } : new String[] {
		    "pool.ntp.org",
		    "us.pool.ntp.org",
		    "uk.pool.ntp.org",
		    "europe.pool.ntp.org"
    };
    /**
     * Pairs the SNTP client that answered with SystemClock.elapsedRealtime() at the moment it was
     * found; it stays null until ensureServerTime succeeds.
     */
    private static Pair<SntpClient, Long> serverTimeSync;

    public static String pendingMessage;

    public static int sessionCounter = 0;
    public static String appName;
    public static int[] allowedGameIds;
    /**
     * Volatile so a write on one thread is seen by reads on other threads.
     */
    public static volatile boolean appActive;

    public WeakReference<Activity> currentActivity, lastActivity;

    public static PlayPhoneAdapter playPhoneAdapter;
    public static CheckoutHandler yCoinsAdapter;
    public static InternetQAdapter internetQAdapter;
    /**
     * Each of these eight fields is only declared here.
     */
    public static Class firstPlatformClass,
    secondPlatformClass,
    thirdPlatformClass,
    fourthPlatformClass,
    fifthPlatformClass,
    sixthPlatformClass,
    seventhPlatformClass,
    eighthPlatformClass;


    public PlatformListener analyticsHandler;
    private static final AnalyticsUtils analytics = new AnalyticsUtils();


    private ConnectivityManager connectivityManager;
    private AudioManager audioManager;
    private SoundPoolPlayer soundPlayer;
    private boolean sessionFlag;
    private AccessoryTypesResponse accessoryTypes;
    /**
     * Keyed by accessory type id; rebuilt from scratch on each non-null setAccessoryTypes call.
     */
    private HashMap<Long, Set<AccessoryResponse>> maleAccessoriesByType, femaleAccessoriesByType;
    private HashMap<Long, AccessoryTypeResponse> maleAccessoryTypes, femaleAccessoryTypes;
    public SharedPreferences preferences;
    /**
     * Players added through registerPlayer; null until initSoundResources runs, so registrations
     * made earlier are dropped.
     */
    private Set<MediaPlayer> activePlayers;
    /**
     * Filled by initLoginProviders with the three seasonal factories that getActiveLoginProvider
     * searches.
     */
    private Set<SeasonalFactory> serviceHandlers;

    public static ResourceLoader resourceLoader;


    public static MainResponse mainResponseCache;


    public CommonApplication() {
        instance = this;
    }

    public static CommonApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // The order below matters: GAME_SUB_ID must be set before the push, Tapjoy and adapter
        // steps read it, and preferences must be loaded before registerC2dm reads them.
        super.onCreate();

        if((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            debuggable = true;
        }


        // Runs first, while only the debuggable flag is known; it depends on nothing else set up
        // in this method.
        loadDeviceUdid();


        loadGameVersion();

        SdkKits.initialize(this, new Crashlytics());

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);


        Branch.a(this, true);

        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, getString(R.string.flurry_api_key));
        FlurryAgent.setCaptureUncaughtExceptions(false);


        AnalyticsUtils.init(getApplicationContext());


        // Enum valueOf throws IllegalArgumentException when the resource string is not a GameSubId
        // constant, which would stop onCreate here.
        Constants.GAME_SUB_ID = GameSubId.valueOf(getString(R.string.game_sub_id));
        Constants.COUNTRY_CODE = detectCountryCode();

        Constants.TIMEZONE = getTimeZoneOffsetString();

        appName = getString(R.string.app_name);

        // Only released apps whose game id is in this list survive filterReleasedApps.
        allowedGameIds = new int[] {1, 2, 3, 8, 9};

        regularFont = Typeface.createFromAsset(getAssets(), "Regular.otf");

        boldFont = Typeface.createFromAsset(getAssets(), "Bold.otf");

        digitFont = Typeface.createFromAsset(getAssets(), "Digit.ttf");

        leagueSpartanFont = Typeface.createFromAsset(getAssets(), "LeagueSpartan.otf");

        connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);


        // Passing false writes the XML defaults only for keys that have never been set, so a
        // user's stored values are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        initScreenMetrics();

        // Push registration is attempted only for these three sub ids; it reads the stored
        // registered flag, which defaults to false, and the enabled flag, which defaults to a
        // boolean resource.
        if (
        	Constants.GAME_SUB_ID == GameSubId.ABZORBA_ANDROID || 
        	Constants.GAME_SUB_ID == GameSubId.ABZORBA_ANDROID_CLASSIC || 
        	Constants.GAME_SUB_ID == GameSubId.TANGO
        	) {
            registerC2dm(this.preferences.getBoolean(getString(R.string.is_gcm_registered_preference_key), false), preferences.getBoolean(getString(R.string.is_c2dm_push_enabled_preference_key), getResources().getBoolean(R.bool.is_c2dm_push_enabled_preference_default_value)));
        }

        Logger.info("CommonApplication", "application is loading....");

        initSoundResources();

        initLoginProviders();

        initTapjoy();

        FlurryTracker.loadTrackingPreferences(this);


        try {
            // An adapter is loaded by reflection only when the sub id matches and its class-name
            // resource is non-empty; at most one of the three branches can match, since each tests
            // a different sub id.
            if (Constants.GAME_SUB_ID == GameSubId.PLAYPHONE && !getString(R.string.playphone_class).equals("")) {
                playPhoneAdapter = (PlayPhoneAdapter) Class.forName(getString(R.string.playphone_class))
                        .newInstance();
            }

            if (Constants.GAME_SUB_ID == GameSubId.INTERNET_Q && !getString(R.string.internetq_class).equals("")) {
                internetQAdapter = (InternetQAdapter) Class.forName(getString(R.string.internetq_class))
                        .newInstance();

                // Only the InternetQ adapter is initialized here; the other two are created and
                // left as they are.
                internetQAdapter.initialize();
            }

            if (Constants.GAME_SUB_ID == GameSubId.YCOINS && !getString(R.string.ycoins_class).equals("")) {
                yCoinsAdapter = (CheckoutHandler) Class.forName(getString(R.string.ycoins_class))
                        .newInstance();
            }


        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * Hook called by initSoundResources before the SoundPoolPlayer is built; an override can add
     * or replace entries in the map and they will be loaded with the common ones.
     */
    public void registerSounds(Map<Integer, CommonSoundResource> sounds) {}

    public static boolean isStandardGame() {
        // False for PLAYPHONE, FORTUMO, INTERNET_Q and YCOINS and true for every other sub id;
        // initTapjoy runs only when this is true.
        return Constants.GAME_SUB_ID != GameSubId.PLAYPHONE
                && Constants.GAME_SUB_ID != GameSubId.FORTUMO
                && Constants.GAME_SUB_ID != GameSubId.INTERNET_Q
                && Constants.GAME_SUB_ID != GameSubId.YCOINS;
    }

    public static boolean isNetworkConnected() {
        // Returns false before onCreate has fetched the ConnectivityManager, and false when there
        // is no active network or it is not connected.
        if(((CommonApplication)instance).connectivityManager != null) {
            NetworkInfo netInfo = ((CommonApplication)instance).connectivityManager.getActiveNetworkInfo();
            return (netInfo != null && netInfo.isConnected());
        } else {
            return false;
        }
    }

    private void initSoundResources() {
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Created before any sound plays, so registerPlayer drops players until this line runs.
        activePlayers = new HashSet<MediaPlayer>();

        // Keys are sound ids used by callers of the sound player; they are not in order and 13 to
        // 15, 17 and 28 are unused here.
        Map<Integer, CommonSoundResource> commonSounds = new HashMap<Integer, CommonSoundResource>();
        commonSounds.put(0, new CommonSoundResource(R.raw.chips_to_winner));
        commonSounds.put(2, new CommonSoundResource(R.raw.notification));
        commonSounds.put(3, new CommonSoundResource(R.raw.welcome_to_game));

        commonSounds.put(5, new CommonSoundResource(R.raw.daily_bonus_claim));
        commonSounds.put(8, new CommonSoundResource(R.raw.daily_bonus_dialog_animating));
        commonSounds.put(4, new CommonSoundResource(R.raw.daily_bonus_dialog_opens));
        commonSounds.put(6, new CommonSoundResource(R.raw.daily_bonus_installed));
        commonSounds.put(7, new CommonSoundResource(R.raw.daily_bonus_not_installed));

        commonSounds.put(9, new CommonSoundResource(R.raw.popup_balloon));
        commonSounds.put(10, new CommonSoundResource(R.raw.scratch_play_again_sound));
        commonSounds.put(12, new CommonSoundResource(R.raw.connect_facebook_sound));
        commonSounds.put(11, new CommonSoundResource(R.raw.instant_offer_small));

        commonSounds.put(16, new CommonSoundResource(R.raw.megabonus_bell));
        commonSounds.put(18, new CommonSoundResource(R.raw.megabonus_voicefx));
        commonSounds.put(19, new CommonSoundResource(R.raw.megabonus_icon_movement));
        commonSounds.put(20, new CommonSoundResource(R.raw.megabonus_spotlightsopen));
        commonSounds.put(21, new CommonSoundResource(R.raw.megabonus_icon_zoom));
        commonSounds.put(22, new CommonSoundResource(R.raw.megabonus_motionup));
        commonSounds.put(23, new CommonSoundResource(R.raw.megabonus_panel));

        commonSounds.put(24, new CommonSoundResource(R.raw.notification2));
        commonSounds.put(25, new CommonSoundResource(R.raw.claim_pressed));

        commonSounds.put(26, new CommonSoundResource(R.raw.dialog_offer_crazy));
        commonSounds.put(27, new CommonSoundResource(R.raw.dialog_offer_simple));

        commonSounds.put(1, new CommonSoundResource(R.raw.popup_open));

        commonSounds.put(29, new CommonSoundResource(R.raw.secret_bonus));

        commonSounds.put(30, new CommonSoundResource(R.raw.videoreward_show_chest));
        commonSounds.put(31, new CommonSoundResource(R.raw.videoreward_open));
        commonSounds.put(32, new CommonSoundResource(R.raw.videoreward_diamond_anim));
        commonSounds.put(33, new CommonSoundResource(R.raw.videoreward_lw_anim));

        registerSounds(commonSounds);

        // Built after registerSounds so that sounds added by a subclass are included; 0.7f is
        // passed as the second constructor argument.
        soundPlayer = new SoundPoolPlayer(commonSounds, 0.7f);
    }

    public static AnalyticsUtils getAnalytics() {
        return analytics;
    }

    /**
     * Returns the same AnalyticsUtils object as getAnalytics.
     */
    public static AnalyticsUtils getTracker() {
        return analytics;
    }

    public static boolean hasMainResponse() {
        return instance.mainResponse != null;
    }

    public static boolean isOnlineWithData() {
        // Needs both a live connection and a stored mainResponse; either one missing gives false.
        return isNetworkConnected() && instance.mainResponse != null;
    }

    public void showToast(final String message, final boolean isLong) {
        try {
            // The toast is posted to the main looper, so showToast can be called from any thread;
            // any failure, whether creating the handler or building the toast, is sent to
            // Crashlytics rather than thrown.
            final Handler handler = new Handler(getMainLooper());

            handler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        View layout = inflater.inflate(R.layout.toast_layout, null);


                        MyTextView text = (MyTextView)layout.findViewById(R.id.toastLayoutTextView);
                        text.setText(message);

                        Toast toast = new Toast(getApplicationContext());
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                        toast.setView(layout);
                        toast.show();


                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }

            });
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    public AudioManager getAudioManager() {
        return this.audioManager;
    }

    public static boolean areSoundsEnabled() {
        // Reads the stored flag and falls back to the boolean resource default when the key has
        // never been written.
        return instance.preferences.getBoolean(instance.getString(R.string.quick_settings_sounds_preference_key), instance.getResources().getBoolean(R.bool.quick_settings_sounds_preference_default_value));
    }

    public static boolean areBackgroundSoundsEnabled() {
        return instance.preferences.getBoolean(instance.getString(R.string.quick_settings_background_sounds_preference_key), instance.getResources().getBoolean(R.bool.quick_settings_background_sounds_preference_default_value));
    }

    public static SoundPoolPlayer getSoundPlayer() {
        return ((CommonApplication)instance).soundPlayer;
    }

    public static void releasePlayer(MediaPlayer player, boolean release) {
        // Matches by reference, removes only the first match and stops; a player that was never
        // registered is not released even when release is true.
        Iterator<MediaPlayer> it = ((CommonApplication)instance).activePlayers.iterator();
        while (it.hasNext()) {
            MediaPlayer clonedPlayer = it.next();
            if (clonedPlayer == player) {
                it.remove();
                if (release) {
                    player.release();
                }
                break;
            }
        }
    }

    public static void registerPlayer(MediaPlayer player) {
        Set<MediaPlayer> activePlayers = ((CommonApplication)instance).activePlayers;
        if (activePlayers != null) {
            activePlayers.add(player);
        }
    }

    public static void setAccessoryTypes(AccessoryTypesResponse accessoryTypes) {
        // A null argument leaves all previous maps and accessoryTypes untouched.
        if (accessoryTypes != null) {
            ((CommonApplication)instance).accessoryTypes = accessoryTypes;
            ((CommonApplication)instance).maleAccessoriesByType = new HashMap<Long, Set<AccessoryResponse>>();
            ((CommonApplication)instance).femaleAccessoriesByType = new HashMap<Long, Set<AccessoryResponse>>();

            ((CommonApplication)instance).maleAccessoryTypes = new HashMap<Long, AccessoryTypeResponse>();
            instance.femaleAccessoryTypes = new HashMap<Long, AccessoryTypeResponse>();

            // MALES FILLING
            for (AccessoryTypeResponse type : accessoryTypes.maleAccessoryTypesResponse) {
                // Parsed ids are stored on the type object itself, so later readers of the type
                // see the set without parsing again.
                type.client_exclude_male_accessory_type_ids = parseExcludedIds(type.exclude_male_accessory_type_ids);

                ((CommonApplication)instance).maleAccessoryTypes.put(type.id, type);

                // The new set is put into the map before it is filled, so the map and the loop
                // share the same set; duplicate accessories collapse according to
                // AccessoryResponse equality.
                Set<AccessoryResponse> accessories = new HashSet<AccessoryResponse>();
                ((CommonApplication)instance).maleAccessoriesByType.put(type.id, accessories);
                for (AccessoryResponse accessory : type.accessoriesResponse) {
                    accessories.add(accessory);
                }
            }

            // FEMALES FILLING
            for (AccessoryTypeResponse type : accessoryTypes.femaleAccessoryTypesResponse) {
                // Same steps as the male loop, using the female exclude list and maps.
                type.client_exclude_female_accessory_type_ids = parseExcludedIds(type.exclude_female_accessory_type_ids);

                instance.femaleAccessoryTypes.put(type.id, type);

                Set<AccessoryResponse> accessories = new HashSet<AccessoryResponse>();
                ((CommonApplication)instance).femaleAccessoriesByType.put(type.id, accessories);
                for (AccessoryResponse accessory : type.accessoriesResponse) {
                    accessories.add(accessory);
                }
            }
        }
    }

    private static Set<Long> parseExcludedIds(String source) {
        // Splits on commas and trims each part; parts that do not parse are skipped, so "3,
        // 7,x,,9" gives {3, 7, 9}, and null gives an empty set.
        Set<Long> target = new HashSet<Long>();
        if (source != null) {
            for (String excludeId : source.split(",")) {
                try {
                    target.add(Long.valueOf(excludeId.trim()));
                } catch (Exception e) {}
            }
        }
        return target;
    }

    public AccessoryTypesResponse getAccessoryTypes() {
        return this.accessoryTypes;
    }

    public HashMap<Long, Set<AccessoryResponse>> getMaleAccessories() {
        return this.maleAccessoriesByType;
    }

    public HashMap<Long, Set<AccessoryResponse>> getFemaleAccessories() {
        return this.femaleAccessoriesByType;
    }

    public HashMap<Long, AccessoryTypeResponse> getMaleAccessoryTypes() {
        return this.maleAccessoryTypes;
    }

    public HashMap<Long, AccessoryTypeResponse> getFemaleAccessoryTypes() {
        return this.femaleAccessoryTypes;
    }

    public static long getServerTimeMillis() {
        // Falls back to the device clock while no server has been synced; after a sync the cached
        // client's getNtpTime() is used instead.
        long time = System.currentTimeMillis();
        if (serverTimeSync != null) {
            SntpClient sntpClient = getCachedServerTime();
            time = sntpClient.getNtpTime();
        }
        return time;
    }

    private static SntpClient getCachedServerTime() {
        return (serverTimeSync == null ? null : serverTimeSync.first);
    }

    /**
     * Always returns false as written, whatever elapsed time is passed in.
     */
    private static boolean isServerTimeValid(long timeSyncRealtimeElapsed) {
        return false;
    }

    public static boolean ensureServerTime() {

        Pair<SntpClient, Long> timeSync = serverTimeSync;
        // A cached sync is reused only when isServerTimeValid accepts its recorded
        // elapsed-realtime stamp; otherwise a new reachable server is searched for.
        if (timeSync != null && isServerTimeValid(timeSync.second)) {
            return true;
        }

        // With no network the method returns false without searching and keeps any earlier sync in
        // place.
        if (isNetworkConnected()) {
            ServerFinder serverFinder = new ServerFinder();

            SntpClient serverTime = serverFinder.findReachableServer();

            if (serverTime != null) {
                // The realtime stamp uses elapsedRealtime, which is not changed by user edits to
                // the wall clock.
                serverTimeSync = new Pair<SntpClient, Long>(serverTime, SystemClock.elapsedRealtime());
                return true;
            }
        }
        return false;
    }

    private void registerC2dm(boolean isC2DMRegistered,
         boolean isC2DMPushEnabled)
     {

    	try
    	{

    		Logger.info("CommonApplication", "c2dmRegister.AndroidVersion:"+ Build.VERSION.SDK_INT+", isC2DMRegistered:"+ isC2DMRegistered +
    				", isC2DMPushEnabled:"+isC2DMPushEnabled);



	    	// API levels below 8 only log; from API 8 on, an intent is sent only when not yet
	    	// registered and push is enabled.
	    	if (Build.VERSION.SDK_INT < 8)    	
	    	{
	    		Logger.info("CommonApplication", "c2dmRegister.AndroidVersion(not register):"+ Build.VERSION.SDK_INT);            
	    	}
	    	else
	    	{
	    		Logger.info("CommonApplication", "c2dmRegister.AndroidVersion(register):"+Build.VERSION.SDK_INT);
	
	            if (!isC2DMRegistered && isC2DMPushEnabled)
	            {
	            	Logger.info("CommonApplication", "c2dmRegister.AndroidVersion(register send intent):"+Build.VERSION.SDK_INT);
	
	                Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
	                // The PendingIntent put in the "app" extra is built from an empty Intent with
	                // request code 0.
	                intent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
	                intent.putExtra("sender", "YOUR_C2DM_SENDER_ID");
	                // The implicit REGISTER intent is turned into an explicit one first; any
	                // exception or throwable here is logged and swallowed so app start goes on.
	                startService(resolveServiceIntent(this, intent));
	            }
	    	}
    	}
    	catch(Exception e)
    	{
			e.printStackTrace();
			Logger.exception("CommonApplication", "c2dmRegister Exception: ", e);
    	}
    	catch(Throwable e)
    	{
    		Logger.exception("CommonApplication", "c2dmRegister Throwable: ", e);
    		e.printStackTrace();
    	}
    }

    public static Intent resolveServiceIntent(Context context, Intent intent)
    {
    	PackageManager pm = context.getPackageManager();
    	// When several services match, the first entry returned by the package manager is used; no
    	// match gives null.
    	List<ResolveInfo> rInfoList = pm.queryIntentServices(intent, 0);
    	if (rInfoList == null || rInfoList.isEmpty())
    		return null;
    	else
    	{
    		ResolveInfo rInfo = rInfoList.get(0);
    		String PackageName = rInfo.serviceInfo.packageName;
    		String className = rInfo.serviceInfo.name;

    		ComponentName cName = new ComponentName(PackageName, className);
    		// Copies the caller's intent and adds the component, so the action and extras are
    		// kept.
    		Intent explicitIntent = new Intent(intent);
    		explicitIntent.setComponent(cName);
    		return explicitIntent;
    	}       	
    }
    
    public void saveString(String key, String value) {
        // Each save uses commit, which writes synchronously and blocks the caller until the write
        // finishes.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
       
    public void saveLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }
    
    public void saveInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    
    public void saveFloat(String key, float value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }
    
    public void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public SharedPreferences getAppPreferences() {

        return preferences;
    }



    public int getStatusBarHeight() {
        int result = 0;
        try {
            // Only API 11 to 13 look up the system status_bar_height dimension; every other level,
            // and any lookup failure, gives 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    result = getResources().getDimensionPixelSize(resourceId);
                }
            }

        } catch (Exception e) {

        }

        return result;
    }

    public boolean isOfflineOnly() {
        return false;
    }

    public static void controlPlayer(MediaPlayer player, MediaPlayerAction action) {
        // A null player or action does nothing; an IllegalStateException from calling MediaPlayer
        // in the wrong state is printed, not thrown.
        if (player != null && action != null) {
            try {
                switch (action) {
                    case PAUSE:
                        player.pause();
                        break;
                    case START:
                        player.start();
                        break;
                    case STOP:
                        player.stop();
                        break;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Edits mainResponse.releasedAppsResponse in place in four passes: drop ids not in
     * allowedGameIds, pull out this app, move uninstalled apps to the end, then put this app
     * first.
     */
    public void filterReleasedApps(MainResponse mainResponse) {
        if (mainResponse.releasedAppsResponse != null) {
            Iterator<ReleasedAppResponse> it = mainResponse.releasedAppsResponse.iterator();
            // Remove banned games
            while (it.hasNext()) {
                ReleasedAppResponse released = it.next();
                boolean removeGame = true;
                for (int id : allowedGameIds) {
                    if (id == released.released_game_id) {
                        removeGame = false;
                        break;
                    }
                }

                if (removeGame) {
                    it.remove();
                }
            }

            // Remove current app
            ReleasedAppResponse selfApp = null;
            it = mainResponse.releasedAppsResponse.iterator();
            while (it.hasNext()) {
                ReleasedAppResponse released = it.next();
                if (released.released_game_package.equals(this.getPackageName())) {
                    it.remove();
                    selfApp = released;
                    break;
                }
            }

            try {
                // Take out non-installed apps
                it = mainResponse.releasedAppsResponse.iterator();
                // A HashSet, so the uninstalled apps are appended in no fixed order among
                // themselves.
                Set<ReleasedAppResponse> toMoveToEnd = new HashSet<ReleasedAppResponse>();
                PackageManager pm = getPackageManager();
                while (it.hasNext()) {
                    ReleasedAppResponse released = it.next();
                    if (isPackageInstalled(released.released_game_package, pm) == false) {
                        it.remove();
                        toMoveToEnd.add(released);
                    }
                }

                // Append non-installed apps at the end
                for (ReleasedAppResponse appToMove : toMoveToEnd) {
                    mainResponse.releasedAppsResponse.add(appToMove);
                }
            } catch (RuntimeException re) {
                Crashlytics.logException(re);
            }

            // Move current app to top
            if (selfApp != null) {
                // Inserted last, so this app ends up first even though the uninstalled apps were
                // appended after it was removed.
                mainResponse.releasedAppsResponse.add(0, selfApp);
            }
        }
    }

    public Set<Integer> getAvailableGameIds() {
        return findInstalledGameIds(this.mainResponse);
    }

    private Set<Integer> findInstalledGameIds(MainResponse mainResponse) {
        // A missing released app list or a package-manager failure is logged, and the ids found so
        // far are returned.
        Set<Integer> allowedIds = new HashSet<Integer>();
        try {
            PackageManager pm = getPackageManager();
            for (ReleasedAppResponse released : mainResponse.releasedAppsResponse) {
                boolean isInstalled = isPackageInstalled(released.released_game_package, pm);

                if (isInstalled) {
                    allowedIds.add(released.released_game_id);
                }
            }
        } catch (RuntimeException re) {
            Crashlytics.logException(re);
        }
        return allowedIds;
    }

    public boolean isPackageInstalled(String packageName, PackageManager pm) {
        try {
            // Any package the package manager knows counts as installed; NameNotFoundException is
            // the only failure turned into false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public DisplayMetrics getDisplayMetrics() {

        return displayMetrics;
    }

    public void onActivityResumed(final Activity activity) {
    }

    public MainMenuActivity.TangoFriend getMainMenuState(Activity activity) {
        // Base version returns null; subclasses may override.
        return null;
    }

    public boolean isSessionFlagSet() {
        return sessionFlag;
    }

    public void setSessionFlag(boolean sessionFlag) {
        this.sessionFlag = sessionFlag;
    }

    private String detectCountryCode() {
        String countryCode;
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String simCC = tm.getSimCountryIso();
        // Uses the SIM country ISO when it is non-empty, else the country of the default locale,
        // which can itself be empty.
        if(simCC != null && simCC.length() > 0) {
            countryCode = simCC;
        } else {
            countryCode = Locale.getDefault().getCountry();
        }
        return countryCode;
    }

    public static String getTimeZoneOffsetString() {
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        // The offset is taken for the current instant, so daylight saving in effect now is
        // included.
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

        // Integer division drops minutes: +5:30 (19800000 ms) gives 5 and "GMT+05", and -3:30
        // (-12600000 ms) gives -3, shown as "GMT-03".
        String offset = String.format("%02d", Math.abs(offsetInMillis / 3600000));
        offset = "GMT" + (offsetInMillis >= 0 ? "+" : "-") + offset;

        return offset;
    }

    private void loadGameVersion() {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // When the package lookup fails, the version constants keep whatever they held before.
        if (pInfo != null) {
            Constants.GAME_VERSION_NAME = pInfo.versionName;
            Constants.GAME_VERSION_NUMBER = String.valueOf(pInfo.versionCode);
        }
    }

    public void loadDeviceUdid() {
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        	// Prefers the telephony device id; without one it uses Build.SERIAL, and only when
        	// that is null the ANDROID_ID, except for the one value compared here, which is
        	// skipped.
        	if(tm.getDeviceId() == null) {
	            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
	            if(android.os.Build.SERIAL != null) {
	            	Constants.UDID =  "ANDROID-SERIAL-" + android.os.Build.SERIAL;
	            } else if(android_id != null && android_id.equalsIgnoreCase("9774d56d682e549c") == false) {
	            	Constants.UDID =  "ANDROID-ID-" + android_id;
	            }
        	} else { // ‘true’ phone
        		Constants.UDID = tm.getDeviceId();
        	}
       
        	if(debuggable) Logger.debug("CommonApplication", "Constants.UDID: " + Constants.UDID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initScreenMetrics() {
    	WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        
        // The height excludes the status bar only when getStatusBarHeight returns a non-zero
        // value, which happens only on API 11 to 13.
        Constants.DEVICE_SCREEN_WIDTH = display.getWidth();
        Constants.DEVICE_SCREEN_HEIGHT = display.getHeight() - getStatusBarHeight();

        // Only exact density values are matched: 213 gives TVDPI, while a value such as 400 or 640
        // falls to the HDPI default.
        switch(displayMetrics.densityDpi) {
	        case 480:
	        	bannerSize = GetAdBannerRequest.Size.XXHDPI;
	        	break;
	        case 320:
	        	bannerSize = GetAdBannerRequest.Size.XHDPI;
	        	break;
	        case 240:
	        	bannerSize = GetAdBannerRequest.Size.HDPI;
	        	break;
	        case 213:
	        	bannerSize = GetAdBannerRequest.Size.TVDPI;
	        	break;
	        case 160:
	        	bannerSize = GetAdBannerRequest.Size.MDPI;
	        	break;
	        case 120:
	        	bannerSize = GetAdBannerRequest.Size.LDPI;
	        	break;
	        default:
	        	bannerSize = GetAdBannerRequest.Size.HDPI;
	        	break;
        }

        ScreenLayout.setScreenSize(Constants.DEVICE_SCREEN_WIDTH, Constants.DEVICE_SCREEN_HEIGHT);
        // init bitmap cache
        bitmapCache = new LruCache<IntTriple, Bitmap>(Integer.MAX_VALUE);
    }

    public void initAdjust(boolean enableProduction) {
        String appToken = getString(R.string.adjust_io_app_token);
        // Production uses INFO logging and sandbox uses VERBOSE.
        String environment = (enableProduction) ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX;
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        config.setLogLevel((enableProduction) ? LogLevel.INFO : LogLevel.VERBOSE);
        Adjust.onCreate(config);
    }

    private void initLoginProviders() {
        this.serviceHandlers = new HashSet<SeasonalFactory>();
        this.serviceHandlers.add(new SummerSeasonalFactory());
        this.serviceHandlers.add(new HalloweenSeasonalViewFactory());
        this.serviceHandlers.add(new XMasSeasonalFactory());
    }

    public SeasonalFactory getActiveLoginProvider() {
        // Returns the first factory whose seasonal type equals the current seasonal id, or null
        // when none match; because the set is a HashSet, which one is found first is not fixed if
        // two share a type.
        for (SeasonalFactory handler : this.serviceHandlers) {
            if (handler.getSeasonalType() == SeasonalResourceCache.getSeasonalId()) {
                return handler;
            }
        }
        return null;
    }

    private void initTapjoy() {
        getInstance();
        if (isStandardGame()) {
            // Tapjoy is started only for standard games and only when the key resource is longer
            // than two characters.
            if (getString(R.string.tapjoy_sdk_key).length() > 2) {
                final Hashtable<String, String> flags = new Hashtable<String, String>();
                flags.put("TJC_OPTION_ENABLE_LOGGING", "false");
                Tapjoy.setDebugEnabled(false);
                // connect runs on a new background thread so onCreate does not wait for it; the
                // listener only logs success or failure.
                new Thread() {
                    @Override
                    public void run() {
                        Tapjoy.connect(getApplicationContext(), getString(R.string.tapjoy_sdk_key), flags, new TJConnectListener() {
                            @Override
                            public void onConnectSuccess() {
                                Logger.debug("TapJoy", "connectSuccess");
                            }

                            @Override
                            public void onConnectFailure() {
                                Logger.error("TapJoy", "connectFail");
                            }
                        });
                    }
                }.start();
            }
        }
    }

    public enum MediaPlayerAction {
        START, PAUSE, STOP
    }

    public static boolean isSingleTypeTwoPricePoint(List<IQPricePointResponse> pricePoints) {
        // True only for a non-null list with exactly one entry whose the_type is 2; an empty list
        // or two entries give false.
        return pricePoints != null && pricePoints.size() == 1 && pricePoints.get(0).the_type == 2;
    }

    public static boolean hasIqPricePoints() {
        // True when either the primary or the alternate IQ price points pass that test; null
        // holders are skipped.
        return (getInstance().iqPricePoints != null && isSingleTypeTwoPricePoint(getInstance().iqPricePoints.iQPricePointsResponse))
            || (getInstance().alternateIqPricePoints != null && isSingleTypeTwoPricePoint(getInstance().alternateIqPricePoints.iQPricePointsResponse));
    }

    public boolean hasFacebookStory(FacebookStories story) {
        if (this.facebookPostedStories == null) {
            return false;
        }
        for (int i = 0; i < this.facebookPostedStories.size(); i++) {
            // An entry matches only when it contains both the current game's namespace string and
            // the story's name.
            if (this.facebookPostedStories.get(i).contains(FacebookNameSpaces.getStringForGame(Constants.GAME_ID)) && this.facebookPostedStories.get(i).contains(story.toString())) {
                return true;
            }
        }
        return false;
    }

    public boolean isFacebookUserWithStory(FacebookStories story){
        // Needs mainResponse to be set; a Facebook user qualifies by having the story or by
        // test_fb_user being 1.
        if(UserType.fromId(this.mainResponse.user_type_int) == UserType.IS_FACEBOOK){
                if(hasFacebookStory(story) || this.mainResponse.test_fb_user == 1){
                    return true;
                }
        }
        return false;
    }

    public Boolean shouldShowOfflineInstantOffer(boolean updateTimestamp) {
        // With no mainResponse the offer is always allowed and no timestamp is saved.
        if (this.mainResponse == null) {
            return true;
        }

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());

        // When nothing is stored, the default is now minus the interval, so the first check finds
        // exactly one interval elapsed and returns true.
        long lastTriggeredTime = getAppPreferences().getLong("last_triggered_offline_instant_offer_interval", c.getTimeInMillis() - this.mainResponse.offline_instant_offer_interval);
        long elapsedSinceLast = c.getTimeInMillis() - lastTriggeredTime;
        // With an interval of 3600000 ms and a last trigger 1000000 ms ago, elapsed is below the
        // interval, so the result is false; the timestamp is saved only when true is returned and
        // updateTimestamp is set.
        if (elapsedSinceLast >= this.mainResponse.offline_instant_offer_interval) {
            if (updateTimestamp) {
                saveLong("last_triggered_offline_instant_offer_interval", c.getTimeInMillis());
            }
            return true;
        }
        return false;
    }

}
