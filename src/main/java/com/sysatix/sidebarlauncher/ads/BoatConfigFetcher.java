/*
 * Runs the background fetch of ad configuration through a process-wide singleton. loadConfig posts
 * a message to a handler, and the handler calls startLoadAd. startLoadAd builds one shared HTTP
 * client from the AppInfo given to setConfig and starts a BoatConfigFetchTask, with at most one
 * task running at a time. getBoatRequest and getParams return whatever the interstitialAd and
 * onlineConfig fields hold. cleanUp drops the listeners, cancels the task and closes the client.
 */
package com.sysatix.sidebarlauncher.ads;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Handler;

import com.sysatix.sidebarlauncher.util.IntentUtils;
import com.sysatix.sidebarlauncher.util.Logger;

import java.util.ArrayList;

public class BoatConfigFetcher {

    private static BoatConfigFetcher instance;

    private AppInfo config;

    private BoatConfigFetchTask loadTask;

    AndroidHttpClient httpClient;

    ArrayList<AdLoadListener> listeners = new ArrayList<AdLoadListener>();

    int retryCount = 0;

    AdConfigRequest textAd;

    /**
     * @return the interstitialAd
     */
    public BoatConfigRequest getBoatRequest() {
        return interstitialAd;
    }

    ConfigParams onlineConfig;

    /**
     * @return the onlineConfig
     */
    public ConfigParams getParams() {
        return onlineConfig;
    }

    BoatConfigRequest interstitialAd;

    Handler handler;

    static final int MSG_LOAD_CONFIG = 1000;

    private BoatConfigFetcher() {
        // Handler's no-arg constructor binds to the current thread's Looper. The first getInstance
        // call must therefore happen on a thread that has one, and startLoadAd later runs on that
        // thread.
        handler = new FetcherHandler(this);
    }

    public static BoatConfigFetcher getInstance() {
        if (instance == null) {
            instance = new BoatConfigFetcher();
        }

        return instance;
    }

    public static void resetInstance() {
        // Only forgets the instance. Its task, pending messages and client are not stopped, so
        // call cleanUp first if they should stop.
        instance = null;
    }

    public void setConfig(AppInfo config) {
        this.config = config;
    }

    public void loadConfig() {
        // Removing any pending message first merges repeated calls into a single load; a task that
        // is already running is guarded separately in startLoadAd.
        if (handler.hasMessages(MSG_LOAD_CONFIG)) {
            handler.removeMessages(MSG_LOAD_CONFIG);
        }

        handler.sendEmptyMessage(MSG_LOAD_CONFIG);
    }

    final void startLoadAd() {
        Logger.debug("boatconfigfetcher", "startLoadAd");

        // if loadTask is pending or running, return directly
        if (IntentUtils.isRunning(loadTask)) {
            Logger.info("boatconfigfetcher", "load boat ad task is running, skip");
            return;
        }

        if (httpClient == null) {
            // setConfig must have been called before this runs, because config.userAgent is read;
            // a null agent falls back to a fixed default.
            httpClient = AndroidHttpClient
                    .newInstance(config.userAgent == null ? "Android/1.0" : config.userAgent);
            // Caps, in milliseconds, how long a request waits to get a pooled connection.
            httpClient.getParams().setLongParameter("http.connection-manager.timeout", 1000);
        }

        loadTask = new BoatConfigFetchTask(this);
        // From Honeycomb on, execute() runs tasks one at a time on a shared serial executor; the
        // thread pool keeps this fetch from waiting behind other AsyncTasks.
        if (IntentUtils.isHoneycombOrLater()) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, config);
        } else {
            loadTask.execute(config);
        }
    }

    private void stopLoading() {
        Logger.debug("boatconfigfetcher", "boat configure fetcher, stop loading");

        if (IntentUtils.isRunning(loadTask)) {
            loadTask.cancel(true);
            loadTask = null;
        }

        handler.removeMessages(MSG_LOAD_CONFIG);

        if (httpClient != null) {
            try {
                httpClient.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Nulling the client makes the next startLoadAd build a fresh one, so the fetcher
            // stays usable after cleanUp.
            httpClient = null;
        }
    }

    public void addListener(AdLoadListener listener) {
        listeners.add(listener);
    }

    private void clearListeners() {
        listeners.clear();
    }

    public void cleanUp() {
        Logger.debug("boatconfigfetcher", "boat configure fetcher, clean up");
        clearListeners();
        stopLoading();
    }
}
