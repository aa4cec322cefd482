/*
 * Shows the app's own interstitial, whose configuration comes from the BoatConfigFetcher singleton
 * and whose portrait and landscape images CreativeDownloadTask downloads into the cache directory.
 * load posts MSG_REQUEST_BOAT_INTERSTITIAL, BoatHandler calls requestCreatives, and the download
 * task retries through the same handler while sharing retryCount with this class. isReady and show
 * find the images with the same file naming the download uses, the hash code of each URL. show
 * then starts BoatInterstitialAdActivity with the click URL and both image paths.
 */
package com.sysatix.sidebarlauncher.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.sysatix.sidebarlauncher.EventTracker;
import com.sysatix.sidebarlauncher.util.IntentUtils;
import com.sysatix.sidebarlauncher.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BoatInterstitial implements InterstitialController {

    /**
     * Holds the activity that requests and shows the ads.
     */
    Activity activity;

    /**
     * Constructor
     *
     * @param act the activity that request and show ads
     */
    public BoatInterstitial(Activity act) {
        this.activity = act;
    }

    /**
     * Start to request boat interstitial ads.
     */
    @Override
    public void load() {
        // Dropping any queued request before posting keeps at most one pending, so repeated load
        // calls, or a load during a delayed retry, collapse into one immediate request.
        if (handler.hasMessages(MSG_REQUEST_BOAT_INTERSTITIAL)) {
            handler.removeMessages(MSG_REQUEST_BOAT_INTERSTITIAL);
        }
        handler.sendEmptyMessage(MSG_REQUEST_BOAT_INTERSTITIAL);

        final Map<String, String> map = new HashMap<String, String>();
        map.put("request", "boat");
        EventTracker.logEventWithParams(activity, "inter_ad", map);

        Logger.debug("LR", "request boat ads");
    }

    /**
     * Download real boat ads images.
     */
    void requestCreatives() {
        Logger.debug(TAG, "requst boat interstitial ads");

        if (activity.isFinishing()) {
            Logger.debug(TAG, "activity is finishing, skip request boat interstitial ads");
            return;
        }

        // The configuration is read at request time. When there is none, nothing is downloaded and
        // no retry is scheduled.
        final BoatConfigRequest req = BoatConfigFetcher.getInstance().getBoatRequest();
        if (req == null) {
            Logger.debug(TAG, "boat interstitial ad is empty, skip");
        } else if (IntentUtils.isRunning(creativeTask)) {
            Logger.warn(TAG, "load boat createtive task, skip");
        } else {
            creativeTask = new CreativeDownloadTask(this);
            // From Honeycomb on, execute runs tasks one at a time on a shared serial executor, so
            // the thread pool keeps this download from waiting behind other tasks.
            if (IntentUtils.isHoneycombOrLater()) {
                // Portrait first, then landscape, matching urls[0] and urls[1] in
                // downloadCreatives.
                creativeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req.creative, req.creativeLand);
            } else {
                creativeTask.execute(req.creative, req.creativeLand);
            }
        }
    }

    /**
     * Not only check if ads config is valid, but also check if the sources of ads are ready.
     */
    @Override
    public boolean isReady() {
        boolean ready = false;

        final BoatConfigRequest req = BoatConfigFetcher.getInstance().getBoatRequest();
        if (req == null) {
            Logger.debug(TAG, "no boat interstitial ads");
        } else if (TextUtils.isEmpty(req.creative)) {
            Logger.debug(TAG, "no creative for portrait");
        } else {
            final File cacheDir = activity.getCacheDir();
            final File folder = new File(cacheDir, CreativeDownloadTask.CREATIVE_FOLDER);

            // Files are named by String.hashCode of their URL, as in
            // CreativeDownloadTask.downloadFile; a URL of "a", for example, maps to a file named
            // 97.
            final File port = new File(folder, String.valueOf(req.creative.hashCode()));
            if (port.exists() && port.isFile()) {
                // Both images must be on disk; a failed download deletes its file, so a missing
                // one means that image is not ready.
                final File landFile = new File(folder, String.valueOf(req.creativeLand.hashCode()));
                if (landFile.exists() && landFile.isFile()) {
                    ready = true;
                }
            }
        }

        return ready;
    }

    @Override
    public void clear() {
        Logger.debug(TAG, "clear boat interstitial ads");

        // Resetting retryCount gives the next load a fresh three attempts.
        handler.removeMessages(MSG_REQUEST_BOAT_INTERSTITIAL);
        retryCount = 0;

        if (IntentUtils.isRunning(creativeTask)) {
            Logger.debug(TAG, "cancel boat interstitial ads creatives loading task");
            // cancel(true) interrupts the download thread, and a cancelled AsyncTask skips
            // onPostExecute, so no retry or failure callback follows.
            creativeTask.cancel(true);
            creativeTask = null;

            // Files are deleted only when a download was running; creatives from completed
            // downloads stay cached for isReady.
            clearCreatives();
        }
    }

    private void clearCreatives() {
        Logger.debug(TAG, "clear interstitial creatives");

        final BoatConfigRequest req = BoatConfigFetcher.getInstance().getBoatRequest();
        if (req != null) {
            final File cacheDir = activity.getCacheDir();
            final File folder = new File(cacheDir, CreativeDownloadTask.CREATIVE_FOLDER);

            if (!TextUtils.isEmpty(req.creative)) {
                final File file = new File(folder, String.valueOf(req.creative.hashCode()));
                if (file.exists() && file.isFile()) {
                    Logger.debug(TAG, "delete: url=" + req.creative);
                    Logger.debug(TAG, "delete: file=" + file.getAbsolutePath());
                    file.delete();
                }
            }

            if (!TextUtils.isEmpty(req.creativeLand)) {
                final File file = new File(folder, String.valueOf(req.creativeLand.hashCode()));
                if (file.exists() && file.isFile()) {
                    Logger.debug(TAG, "delete: url=" + req.creativeLand);
                    Logger.debug(TAG, "delete: " + file.getAbsolutePath());
                    file.delete();
                }
            }
        }
    }

    @Override
    public boolean show() {
        Logger.debug(TAG, "show boat interstitial ads");

        if (activity.isFinishing()) {
            Logger.warn(TAG, "show boat interstitial ads, activity is finishing, skip");
            return false;
        }

        if (isReady()) {
            Logger.debug(TAG, "boat interstitial ads is ready, show it");

            final BoatConfigRequest req = BoatConfigFetcher.getInstance().getBoatRequest();

            // The activity gets the click URL from buildUrl under key_ad_url, and the absolute
            // portrait and landscape image paths under key_bitmap and key_bitmap_land.
            final Intent i = new Intent(activity, BoatInterstitialAdActivity.class);
            i.putExtra("key_ad_url", req.buildUrl(activity));

            final File cacheDir = activity.getCacheDir();
            final File folder = new File(cacheDir, CreativeDownloadTask.CREATIVE_FOLDER);

            final File port = new File(folder, String.valueOf(req.creative.hashCode()));
            i.putExtra("key_bitmap", port.getAbsolutePath());

            final File landFile = new File(folder, String.valueOf(req.creativeLand.hashCode()));
            i.putExtra("key_bitmap_land", landFile.getAbsolutePath());
            activity.startActivity(i);
            return true;
        } else {
            Logger.debug(TAG, "boat interstitial ads NOT ready, skip to show it");
            return false;
        }
    }

    public void setListener(InterstitialAdManager l) {
        listener = l;
    }

    /**
     * Set through setListener and told onBoatAdFailed once CreativeDownloadTask gives up; it may
     * stay null.
     */
    InterstitialAdManager listener;

    static final int MSG_REQUEST_BOAT_INTERSTITIAL = 1010;
    static final String TAG = "boat";
    Handler handler = new BoatHandler(this);
    private CreativeDownloadTask creativeTask;
    /**
     * Shared with CreativeDownloadTask, which increments it on every failed download run.
     */
    int retryCount = 0;
}
