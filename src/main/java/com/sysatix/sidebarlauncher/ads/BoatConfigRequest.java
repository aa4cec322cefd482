package com.sysatix.sidebarlauncher.ads;

/**
 * Adds token and the creative urls (portrait, landscape) to the inherited URL builder; the ad link is its baseUrl.
 */
public class BoatConfigRequest extends RequestUrl {

    // token
    public String token;

    public String creative, creativeLand;
}
