package com.sysatix.sidebarlauncher.ads;

public class AdParam {

    /**
     * RequestUrl adds a value only for these three type strings.
     */
    public static String ANDROID_ID_TYPE = "ANDROIDID";
    public static String WIFI_MAC_TYPE = "WIFIMAC";
    public static String IMEI_TYPE = "IMEI";
    
    // param key
    public String key;

    // param type, one of: android id, wifi mac address, imei
    public String type;
}
