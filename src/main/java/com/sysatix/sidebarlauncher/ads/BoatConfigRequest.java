package com.sysatix.sidebarlauncher.ads;

/**
 * Adds token and url fields to the inherited URL builder.
 */
public class BoatConfigRequest extends RequestUrl {

    // token
    public String token;

    public String url;
}
