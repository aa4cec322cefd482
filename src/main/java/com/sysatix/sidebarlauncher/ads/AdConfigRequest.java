package com.sysatix.sidebarlauncher.ads;

/**
 * Adds token, color and content fields to the inherited URL builder; the ad link is its baseUrl.
 */
public class AdConfigRequest extends RequestUrl {

    // token
    public String token;

    public String color, content;
}
