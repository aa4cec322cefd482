/*
 * Shows a full-screen image ad whose portrait and landscape pictures are files named in the
 * launching intent, together with a link. onCreate decodes both images and reads the link, and
 * finishes at once if any piece is missing. Otherwise it logs a show event and displays the
 * picture that matches the current orientation. A tap anywhere logs a click, opens the link in the
 * Play Store or a browser, and finishes; releasing the back key also finishes.
 */
package com.sysatix.sidebarlauncher.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.sysatix.sidebarlauncher.EventTracker;
import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.util.IntentUtils;
import com.sysatix.sidebarlauncher.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

public class BoatInterstitialAdActivity extends Activity implements View.OnClickListener {

    private String adUrl;

    private Bitmap portraitBitmap;
    private Bitmap landscapeBitmap;

    private ImageView adImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a complete ad the activity finishes before logging a show or inflating the layout.
        if (!loadAdData(getIntent())) {
            quitApp();
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("show", "boat");
        EventTracker.logEventWithParams(this, "inter_ad", params);

        setContentView(R.layout.boat_interstitial);

        View view = findViewById(R.id.iv_boat_interstitial_root);
        // The whole root view is the click target, so any tap counts as an ad click.
        view.setOnClickListener(this);

        adImage = (ImageView) view.findViewById(R.id.iv_exit_boat_interstitial);
        // Both bitmaps stay in memory for the life of the activity, so a rotation only swaps which
        // one is shown.
        updateImage();
    }

    /**
     * Returns true only when all three extras are usable: key_bitmap and key_bitmap_land must each
     * name an existing regular file that decodes, and key_ad_url must be non-empty. The checks run
     * in that order and stop at the first failure, so a bad landscape file leaves the portrait
     * bitmap decoded but unused.
     */
    private boolean loadAdData(Intent intent) {
        if (intent == null) {
            return false;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return false;
        }

        String portraitPath = bundle.getString("key_bitmap");
        if (TextUtils.isEmpty(portraitPath)) {
            return false;
        }

        File portraitFile = new File(portraitPath);
        // isFile rejects directories, which exist but cannot be decoded.
        if (!portraitFile.exists() || !portraitFile.isFile()) {
            return false;
        }
        portraitBitmap = decodeBitmap(portraitFile);
        if (portraitBitmap == null) {
            return false;
        }

        String landscapePath = bundle.getString("key_bitmap_land");
        if (TextUtils.isEmpty(landscapePath)) {
            return false;
        }

        File landscapeFile = new File(landscapePath);
        if (!landscapeFile.exists() || !landscapeFile.isFile()) {
            return false;
        }
        landscapeBitmap = decodeBitmap(landscapeFile);
        if (landscapeBitmap == null) {
            return false;
        }

        adUrl = bundle.getString("key_ad_url");
        if (TextUtils.isEmpty(adUrl)) {
            return false;
        }

        return true;
    }

    /**
     * Returns null instead of throwing when the file cannot be read or decoded; catching Error
     * also covers OutOfMemoryError on large images.
     */
    private Bitmap decodeBitmap(File file) {
        Bitmap bitmap = null;
        FileInputStream stream = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            stream = new FileInputStream(file);
            // decodeStream itself returns null for data it cannot decode, and loadAdData treats
            // that as a failure.
            bitmap = BitmapFactory.decodeStream(stream, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, including when decoding failed.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    private boolean isLandscape() {
        int orientation = getResources().getConfiguration().orientation;

        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void updateImage() {
        // Any orientation other than landscape, including undefined, shows the portrait image.
        if (isLandscape()) {
            adImage.setImageBitmap(landscapeBitmap);
        } else {
            adImage.setImageBitmap(portraitBitmap);
        }
    }

    /**
     * Finishes only this activity.
     */
    private void quitApp() {
        Logger.debug("boatinterstitialadactivity", "boat interstitial ad activity, quit app");

        finish();
    }

    @Override
    public void onClick(View v) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("click", "boat");
        EventTracker.logEventWithParams(this, "inter_ad", params);

        // open in the Play Store if possible, otherwise in the browser
        if (IntentUtils.canOpenInMarket(this, adUrl, "com.android.vending")) {
            IntentUtils.openInMarket(BoatInterstitialAdActivity.this, adUrl);
        } else {
            // launch browser to handle it
            Intent i = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(adUrl);
            Logger.debug("boatinterstitialadactivity", "boat interstitial ad activity, onclick uri="
                    + uri);
            // With the type set, only activities that accept text/html for this URI can match. If
            // none does, startActivity throws, and the error is printed and ignored.
            i.setDataAndType(uri, "text/html");
            try {
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Finishes after every click, whether or not any app opened the link.
        quitApp();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Called only when the activity handles configuration changes itself; the kept bitmaps are
        // swapped without decoding again.
        updateImage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Tracking starts on the first press so onKeyUp can tell a full back press from a
                // stray release; returning true stops the default back handling from finishing
                // early.
                if (event.getRepeatCount() == 0) {
                    event.startTracking();
                }
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Finishes only on a tracked, uncanceled release, so one back press closes the ad
                // once.
                if (event.isTracking() && !event.isCanceled()) {
                    quitApp();
                }
                return true;
        }

        return super.onKeyUp(keyCode, event);
    }

}
