/*
 * Fetches the boat ad configuration on a background thread and hands it to BoatConfigFetcher's
 * listeners. doInBackground builds a request URL from the first AppInfo and performs an HTTP GET
 * with the fetcher's shared httpClient. When a body arrives, the same JSON is parsed three
 * separate times into the fetcher's textAd, interstitialAd and onlineConfig fields. onPostExecute
 * then runs on the main thread and either notifies every AdLoadListener with those fields or
 * schedules another attempt through the fetcher's handler. The retry counter lives on the fetcher,
 * so it carries across task instances.
 */
package com.sysatix.sidebarlauncher.ads;

import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.text.TextUtils;

import com.sysatix.sidebarlauncher.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

class BoatConfigFetchTask extends AsyncTask<AppInfo, Integer, Boolean> {
    final BoatConfigFetcher target;

    BoatConfigFetchTask(BoatConfigFetcher target) {
        this.target = target;
    }

    @Override
    protected Boolean doInBackground(AppInfo... infos) {
        return fetchConfig(infos);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }

    /**
     * Request boat ads config from boat, and parse to collect every type of
     * ad config.
     */
    protected Boolean fetchConfig(AppInfo... infos) {
        // Precondition: at least one AppInfo must be passed, since only infos[0] is read and an
        // empty array throws here.
        final AppInfo info = infos[0];

        final TimeZone tz = TimeZone.getDefault();
        // The system property sidebarlauncher.adserver, when set, replaces the ad server's address
        // (runs and tests point it at a stand-in server on this machine).
        final StringBuilder url = new StringBuilder(System.getProperty("sidebarlauncher.adserver",
                "http://api.adserver.example/textbanner?package=com.sysatix.sidebarlauncher"));
        // getRawOffset is in milliseconds, excludes daylight saving, and the division is integral,
        // so the offset is sent in whole hours: UTC+5:30 gives 19800000 / 3600000 = 5.
        url.append("&timezone=").append(tz.getRawOffset() / DateUtils.HOUR_IN_MILLIS);
        url.append("&version=").append(info.appVersion);
        url.append("&pro=").append(info.pro);
        url.append("&locale=").append(info.locale);
        url.append("&apilevel=").append(info.apiLevel);

        Logger.verbose(TAG, "LoadBoatAdTask url = " + url);

        // Cancellation is checked before and after the blocking request. A cancelled task returns
        // false, and AsyncTask then calls onCancelled instead of onPostExecute, so no retry is
        // scheduled.
        if (isCancelled()) {
            return false;
        }

        final String resp = requestUrl(url.toString());

        if (isCancelled()) {
            return false;
        }

        Logger.verbose(TAG, "LoadBoatAdTask response = " + resp);

        boolean result = false;
        // A null body means a non-200 status or an exception. Any body counts as success, even one
        // that is not valid JSON, in which case all three fields end up null and listeners receive
        // nulls.
        if (resp != null) {
            result = true;
            parseTextAd(resp);
            // Each parser builds its own JSONObject and catches its own errors, so one section
            // failing leaves the others intact.
            parseInterstitialAd(resp);
            parseOnlineConfig(resp);
        }

        return result;
    }

    /**
     * Returns the body only for status 200 and null otherwise; network and read exceptions are
     * logged and also yield null.
     */
    private String requestUrl(String url) {
        String body = null;
        try {
            final HttpGet get = new HttpGet(url);
            final HttpResponse response = target.httpClient.execute(get);
            StatusLine status = response.getStatusLine();
            int code = status.getStatusCode();
            if (code == 200) {
                HttpEntity entity = response.getEntity();
                body = EntityUtils.toString(entity);
            } else {
                Logger.verbose(TAG, "get boat ads request failed");
                // frees the pooled connection, or the third try waits for one without end
                EntityUtils.consume(response.getEntity());
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error", e);
        }
        return body;
    }

    private void parseTextAd(String content) {
        try {
            final JSONObject json = new JSONObject(content);
            final String color = "color";
            final String msg = "content";
            final String url = "url";
            if (!json.isNull(color) && !json.isNull(msg) && !json.isNull(url)) {   // check that the required fields are present
                // The object is assigned before the extras are read, so a malformed extra entry
                // throws into the catch below, which discards the whole text ad.
                target.textAd = new AdConfigRequest();

                String colorValue = json.getString(color);
                // An empty color string is stored as null, so readers see either a real value or
                // null.
                target.textAd.color = TextUtils.isEmpty(colorValue) ? null : colorValue;
                target.textAd.content = json.getString(msg);
                target.textAd.baseUrl = json.getString(url);

                Logger.debug(TAG, "parse for boat text ad, color=" + target.textAd.color);
                Logger.debug(TAG, "parse for boat text ad, content=" + target.textAd.content);
                Logger.debug(TAG, "parse for boat text ad, url=" + target.textAd.baseUrl);

                // parse extras
                final String exs = "extra";
                if (!json.isNull(exs)) {
                    final JSONArray extras = json.getJSONArray(exs);
                    final List<AdParam> exParams = new ArrayList<AdParam>();
                    for (int i = 0; i < extras.length(); i++) {
                        final AdParam p = new AdParam();
                        // Each extra must be an object with string name and type; a non-object
                        // element or a missing field throws and voids the text ad.
                        final JSONObject one = (JSONObject) extras.get(i);
                        p.key = one.getString("name");
                        p.type = one.getString("type");

                        exParams.add(p);
                        Logger.debug(TAG, "add extral name=" + p.key + ", type=" + p.type);
                    }
                    target.textAd.extraParams = exParams;
                }
            } else {
                // make it null
                target.textAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // make it null to indicate the fetch failed
            target.textAd = null;
        }
    }

    private void parseInterstitialAd(String content) {
        try {
            final JSONObject json = new JSONObject(content);
            final String creative = "creative";
            final String creativeLand = "creative_land";
            final String url = "url";

            // check that the required fields are present
            if (!json.isNull(creative) && !json.isNull(creativeLand) && !json.isNull(url)) {
                // Reached only when creative, creative_land and url are all present, so users of
                // interstitialAd can rely on both image URLs; url becomes baseUrl.
                target.interstitialAd = new BoatConfigRequest();

                target.interstitialAd.creative = json.getString(creative);
                target.interstitialAd.creativeLand = json.getString(creativeLand);
                target.interstitialAd.baseUrl = json.getString(url);

                Logger.debug(TAG, "parse for boat interstitial ads, creative=" + target.interstitialAd.creative);
                Logger.debug(TAG, "parse for boat interstitial ads, creative_land=" + target.interstitialAd.creativeLand);

                // parse extras
                final String exs = "extra";
                if (!json.isNull(exs)) {
                    final JSONArray extras = json.getJSONArray(exs);
                    final List<AdParam> exParams = new ArrayList<AdParam>();
                    for (int i = 0; i < extras.length(); i++) {
                        final AdParam p = new AdParam();
                        final JSONObject one = (JSONObject) extras.get(i);
                        p.key = one.getString("name");
                        p.type = one.getString("type");

                        exParams.add(p);
                        Logger.debug(TAG, "add extral name=" + p.key + ", type=" + p.type);
                    }
                    target.interstitialAd.extraParams = exParams;
                }
            } else {
                // make it null
                target.interstitialAd = null;
            }
        } catch (Exception e) {
            // As with the text ad, an error midway, such as a bad extra entry, clears
            // interstitialAd even though it was already assigned.
            e.printStackTrace();
            // make it null to indicate the fetch failed
            target.interstitialAd = null;
        }
    }

    private void parseOnlineConfig(String content) {
        try {
            final JSONObject json = new JSONObject(content);
            final String conf = "onlineconfigure";
            // A missing or null onlineconfigure array clears onlineConfig.
            if (!json.isNull(conf)) {
                final JSONArray confs = json.getJSONArray(conf);
                for (int i = 0; i < confs.length(); i++) {
                    final JSONObject o = confs.getJSONObject(i);
                    // Only one key per object is read, whichever keys() returns first, so
                    // {"a":"1","b":"2"} contributes one pair. An empty object makes next() throw
                    // NoSuchElementException, which clears onlineConfig in the catch.
                    final String key = o.keys().next();
                    final String value = o.getString(key);

                    // Pairs with an empty key or an empty value are skipped.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        // The map is created lazily and otherwise reused, so pairs are added to
                        // any ConfigParams kept from an earlier fetch. If no pair qualifies,
                        // onlineConfig keeps its previous value.
                        if (target.onlineConfig == null) {
                            target.onlineConfig = new ConfigParams();
                        }
                        target.onlineConfig.put(key, value);
                    }
                }
            } else {
                target.onlineConfig = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            target.onlineConfig = null;
        }
    }

    protected void handleResult(Boolean result) {
        super.onPostExecute(result);

        Logger.debug(TAG, "onPostExecute, result=" + result);

        // fetchConfig returns only true or false, so unboxing result cannot throw here.
        if (result) {
            Logger.debug(TAG, "onPostExecute, mBoatTextAd=" + String.valueOf(target.textAd));
            Logger.debug(TAG, "onPostExecute, mBoatInterstitialAd=" + String.valueOf(target.interstitialAd));
            Logger.debug(TAG, "onPostExecute, mBoatOnlineConfigure=" + String.valueOf(target.onlineConfig));

            for (int i = 0; i < target.listeners.size(); i++) {
                final AdLoadListener l = target.listeners.get(i);
                // Listeners get the three fields as they stand, and any of them may be null.
                l.onAdConfigLoaded(target.textAd, target.interstitialAd, target.onlineConfig);
            }
        } else {
            Logger.debug(TAG, "onPostExecute, mGetConfigCount=" + target.retryCount);
            // The counter is incremented before the check. The first and second failures each
            // schedule a retry after 10000 ms, and the third calls onLoadFailed on every listener:
            // three attempts in all.
            target.retryCount++;
            if (target.retryCount < 3) {
                Logger.debug(TAG, "onPostExecute, retry to get boat configure");
                target.handler.sendEmptyMessageDelayed(BoatConfigFetcher.MSG_LOAD_CONFIG, 10000L);
            } else {
                Logger.debug(TAG, "onPostExecute, reach max count, skip retry");
                for (int i = 0; i < target.listeners.size(); i++) {
                    final AdLoadListener l = target.listeners.get(i);
                    l.onLoadFailed();
                }
            }
        }
    }

    static String TAG = "boatconfigfetcher";
}
