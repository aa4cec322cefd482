/*
 * Downloads the portrait and landscape images of the boat interstitial into a cache folder on a
 * background thread, then reports back to BoatInterstitial on the main thread. Each image goes
 * into a file named by its URL's hash code, so an image already on disk is not fetched again and
 * BoatInterstitial can find it. On failure onResult schedules another requestCreatives through the
 * interstitial's handler. After three runs it gives up and tells the listener.
 */
package com.sysatix.sidebarlauncher.ads;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sysatix.sidebarlauncher.EventTracker;
import com.sysatix.sidebarlauncher.util.IntentUtils;
import com.sysatix.sidebarlauncher.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

class CreativeDownloadTask extends AsyncTask<String, Integer, Boolean> {
    final BoatInterstitial target;

    CreativeDownloadTask(BoatInterstitial target) {
        this.target = target;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return downloadCreatives(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onResult(result);
    }

    /**
     * Download real boat ads images.
     *
     * @param urls input the string array with 2 element, {@code [0]} is the
     *             url of port, {@code [1]} is the url of land
     * @return true if success, false if a download failed, null if a url is empty
     */
    protected Boolean downloadCreatives(String... urls) {
        // Precondition: urls holds at least two elements, or this throws
        // ArrayIndexOutOfBoundsException.
        final String url = urls[0];
        final String urlLand = urls[1];

        // onResult treats this null as a failure, so an empty URL still counts toward the retry
        // limit.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(urlLand)) {
            return null;
        }

        final File cacheDir = target.activity.getCacheDir();
        final File folder = new File(cacheDir, CREATIVE_FOLDER);

        // purge the media files
        purgeCache(folder);

        // make sure the folder exists
        if (!folder.exists() || !folder.isDirectory()) {
            // Recreates the folder when it is missing, including right after purgeCache has
            // deleted it.
            folder.mkdirs();
        }

        // download to local
        final boolean port = downloadFile(url, folder);
        // Both downloads are attempted even when the portrait one failed, because each result is
        // stored before they are combined.
        final boolean land = downloadFile(urlLand, folder);

        // verify the result
        return port && land;
    }

    private void purgeCache(File folder) {
        final long size = IntentUtils.getFolderSize(folder);
        Logger.debug(TAG, "check folder size for purge=" + size);
        // 52428800 bytes is 50 * 1024 * 1024. Above that, the whole folder is deleted, including
        // images of older configs, and the downloads start over.
        if (size > 52428800L) {
            Logger.debug(TAG, "remove folder, path=" + folder.getAbsolutePath());
            IntentUtils.deleteFolder(folder);
        }
    }

    /**
     * Download one boat ads image into the folder.
     *
     * @param url the image url
     * @param folder the folder of download to
     * @return true if success, otherwise return false
     */
    private boolean downloadFile(String url, File folder) {
        Logger.debug(TAG, "exec download creative, url=" + url);

        if (TextUtils.isEmpty(url) || folder == null) {
            return false;
        }
        boolean resultOK = true;

        // This name must match BoatInterstitial.isReady and clearCreatives, which look files up by
        // the same hash.
        final String fileName = String.valueOf(url.hashCode());
        final File outFile = new File(folder, fileName);
        // An existing file counts as complete, since the catch below deletes the file of a failed
        // download.
        if (outFile.exists() && outFile.isFile()) {
            Logger.debug(TAG, "already downloaded, skip");
            return resultOK;
        }

        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            // Cancellation is polled between steps and before every 1024-byte chunk. Each hit
            // throws into the catch, which deletes the partial file and returns false.
            if (isCancelled()) {
                throw new IllegalStateException("user cancel before start connecting");
            }
            final URL resUrl = new URL(url);
            connection = (HttpURLConnection) resUrl.openConnection();
            if (isCancelled()) {
                throw new IllegalStateException("user cancel before after connecting");
            }
            // Each timeout is 30 seconds; a connect or read stall past it throws and fails this
            // image.
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setInstanceFollowRedirects(true);

            final InputStream input = connection.getInputStream();
            if (isCancelled()) {
                throw new IllegalStateException("user cancel before after get input stream");
            }

            output = new FileOutputStream(outFile);
            final byte data[] = new byte[1024];

            while (!isCancelled()) {
                final int count = input.read(data, 0, 1024);
                if (count == -1) {
                    output.close();
                    // End of stream. Returning here still runs the finally block, which
                    // disconnects.
                    return true;
                }
                output.write(data, 0, count);
            }
            output.close();
            throw new IllegalStateException("user cancel before during read input stream");
        } catch (Exception e) {
            Logger.exception(TAG, "error happens, delete creative, path=" + outFile.getAbsolutePath(), e);
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException ignored) {
            }
            // Removes whatever was written, so a later isReady or downloadFile never accepts a
            // partial image.
            if (outFile.exists() && outFile.isFile()) {
                outFile.delete();
            }
            resultOK = false;
        } finally {
            if (connection != null) {
                // Also closes the connection's input stream.
                connection.disconnect();
            }
        }

        return resultOK;
    }

    protected void onResult(Boolean result) {
        super.onPostExecute(result);

        // Both false and null count as failure.
        if (Boolean.TRUE.equals(result)) {
            final Map<String, String> map = new HashMap<String, String>();
            map.put("received", "boat");
            EventTracker.logEventWithParams(target.activity, "inter_ad", map);

            Logger.debug("LR", "request boat ads, success");
            Logger.debug(TAG, "request boat ads, success");
        } else {
            Logger.debug(TAG, "onPostExecute, mGetAdsCount=" + target.retryCount);
            // Same scheme as the config fetch: the first and second failures repost
            // MSG_REQUEST_BOAT_INTERSTITIAL after 10000 ms, and the third stops and notifies the
            // listener if one is set.
            target.retryCount++;
            if (target.retryCount < 3) {
                Logger.debug(TAG, "retry to get boat interstitial");
                Logger.debug("LR", "request boat ads, failed, retry: " + target.retryCount);
                target.handler.sendEmptyMessageDelayed(BoatInterstitial.MSG_REQUEST_BOAT_INTERSTITIAL, 10000L);
            } else {
                Logger.debug(TAG, "get boat interstitial, reach max count");
                Logger.debug("LR", "request boat ads, failed, retry failed");
                if (target.listener != null) {
                    target.listener.onBoatAdFailed();
                }
            }
        }
    }

    static String TAG = BoatInterstitial.TAG;
    /**
     * Subfolder of the activity's cache directory, which BoatInterstitial also reads and clears.
     */
    static String CREATIVE_FOLDER = "boat_creative_cache";
}
