package com.sysatix.sidebarlauncher.ads;

/**
 * Passed to the fetch task. A null userAgent falls back to "Android/1.0".
 */
public class AppInfo {

    // application build id
    public String buildId;

    // channel id
    public String channel;

    // application user agent
    public String userAgent;

    public String appName, appVersion;

    // whether ads were removed by purchase, the default locale and Build.VERSION.SDK_INT
    public boolean pro;
    public String locale;
    public int apiLevel;
}
