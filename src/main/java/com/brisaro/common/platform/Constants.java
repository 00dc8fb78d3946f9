/*
 * Holds shared, mutable static settings for the platform client; most fields stay null or 0 until
 * startup code assigns them, while the API version and server URLs carry defaults.
 */
package com.brisaro.common.platform;

public class Constants {

    /** This is where all the constants go, together with their initialization */

    public static GameId GAME_ID;
    public static GameSubId GAME_SUB_ID;
    public static PlatformId PLATFORM;
    public static String GAME_VERSION_NAME;
    public static String GAME_VERSION_NUMBER;
    public static String API_VERSION_NAME = "1.0";
    public static String API_VERSION_NUMBER = "1";
    public static String GAME_PACKAGE;
    public static String UDID;
    public static String TIMEZONE;
    public static String DEVICE_MODEL;
    public static String OS_VERSION;
    public static String COUNTRY_CODE;

    /**
     * Plain int fields, so they read 0 until assigned.
     */
    public static int DEVICE_SCREEN_WIDTH;
    public static int DEVICE_SCREEN_HEIGHT;
    public static int DEFAULT_DELAYED_TIME_OUT;
    public static int DEFAULT_NORMAL_TIME_OUT;

    public static String PLATFORM_URL;
    /**
     * A JVM system property "slots.platform.url" overrides this default when it is set at class
     * initialization.
     */
    public static String PLATFORM_RELEASE_LOAD_BALANCER_URL = System.getProperty("slots.platform.url", "platform00.release.example/platform");
    public static String PLATFORM_DEVELOPMENT_TASOSLOCAL_URL = "10.0.0.44:8080/platform";
	public static String PLATFORM_DEVELOPMENT_URL = "staging.release.example/platform";

    /**
     * RestClient logs each request and text response only while this equals
     * DEVELOPMENT_PLATFORM_SERVER.
     */
    public static RestServer REST_SERVER;


}
