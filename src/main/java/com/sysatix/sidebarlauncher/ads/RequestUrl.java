/*
 * Builds an ad's request URL by appending one query parameter for each extra param, with its value
 * fetched through IntentUtils according to the param's type. The first result is cached, so later
 * changes to baseUrl or extraParams are not seen.
 */
package com.sysatix.sidebarlauncher.ads;

import android.content.Context;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import com.sysatix.sidebarlauncher.util.IntentUtils;
import com.sysatix.sidebarlauncher.util.Logger;

public class RequestUrl {

    // base url
    String baseUrl;

    // extra data, include android id, wifi mac address, imei
    public List<AdParam> extraParams;
    
    private String cachedUrl;

    /**
     * With no extra params, the base URL is returned unchanged and cached.
     */
    public String buildUrl(Context context) {
        if (cachedUrl != null) {
            return cachedUrl;
        }
        
        if (extraParams == null || extraParams.size() == 0) {
            cachedUrl = baseUrl;
            Logger.warn("boatconfigfetcher", "url with extra = " + cachedUrl);
            return baseUrl;
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append(baseUrl);

        try {
            List<NameValuePair> existingParams = URLEncodedUtils.parse(new URI(baseUrl), (String) null);
            if (existingParams.size() == 0) {
                buffer.append("?");
            } else {
                buffer.append("&");
            }

            List<NameValuePair> params = new LinkedList<NameValuePair>();
            // Types other than the three constants are skipped without error; the resulting pairs
            // are URL-encoded as UTF-8 form data.
            for (AdParam p : extraParams) {
                if (p.type.equals(AdParam.ANDROID_ID_TYPE)) {
                    params.add(new BasicNameValuePair(p.key, IntentUtils.getAndroidId(context)));
                } else if (p.type.equals(AdParam.WIFI_MAC_TYPE)) {
                    params.add(new BasicNameValuePair(p.key, IntentUtils.getWifiMac(context)));
                }
                else if (p.type.equals(AdParam.IMEI_TYPE)) {
                    params.add(new BasicNameValuePair(p.key, IntentUtils.getImei(context)));
                }
            }
            buffer.append(URLEncodedUtils.format(params, "utf-8"));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        cachedUrl = buffer.toString();
        Logger.warn("boatconfigfetcher", "url with extra = " + cachedUrl);
        return cachedUrl;
    }
}
