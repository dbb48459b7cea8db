/*
 * Holds app-wide settings: a debug flag, app id and version, server addresses and store links,
 * plus static country and language codes that start empty.
 */
package com.obvevel.info;

public class Info {

    public static final Boolean DEBUG = false;

    public static final String APPID = "iv/9ekmYJ935Ut6UJwcH1A92GQIZgMBeiz7iM7snu6g=";
    public static final String APPVER = "1.1.5";


    /**
     * Not final, so other code can reassign this and LANGUAGE_CODE at runtime, and every reader
     * shares the current value.
     */
    public static String NATION_CODE = "";

    public static String LANGUAGE_CODE = "";

    public final static String MASTER_HTTP = "http://";
    // The system property obvevel.server points the app at another server (e.g. the replacement on 127.0.0.1).
    public final static String MASTER_URL = System.getProperty("obvevel.server", "http://203.0.113.10:8282");
    /**
     * Fixed in code, so unlike MASTER_URL it ignores the obvevel.server property.
     */
    public final static String LINK_URL = "http://203.0.113.10:8282/";


    public final static String ANDROID_STORE = "market://details?id=com.gamecenter";
    public final static String APPLE_STORE = "http://203.0.113.10:8282/?idx=2";
}
