/*
 * Feeds CropImageActivity a 400x300 PNG, once through a content URI served by the shadow content
 * resolver and once as a path extra. It checks that the crop window stays inside the image at the
 * width:height ratio of SidebarManager's target size, and that the preview shows a bitmap of
 * exactly that size. It also checks that back returns to cropping and that save finishes the
 * activity after handing the preview bitmap itself to SidebarManager. An unreadable URI must
 * finish the activity during setup and leave no crop window.
 */
package com.sysatix.sidebarlauncher.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.SidebarManager;
import com.sysatix.sidebarlauncher.util.IntentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;

/** A picked image gets a crop window at the target ratio; preview, back, save. */
@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private File writeImage() throws Exception {
        File f = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A 400x300 image, so the crop rectangle has to fit inside the bounds 0,0 to 400,300
            // whatever target ratio is used.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static CropImageActivity start(Intent intent) {
        CropImageActivity a = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        // Idles the main looper after setup, so that work the activity posted while starting has
        // run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void cropsImageGivenAsUriAndAsPath() throws Exception {
        final File f = writeImage();
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The supplier is called on each open and gives a fresh stream every time.
        // FileNotFoundException is wrapped because a supplier cannot throw checked exceptions.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(f);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        cropAndSave(start(new Intent(Intent.ACTION_VIEW, uri)));
        // The same file, passed as a path extra with no data URI.
        cropAndSave(start(new Intent().putExtra("path", f.getPath())));
    }

    private void cropAndSave(CropImageActivity a) throws Exception {
        int w = SidebarManager.getInstance().getTargetWidth();
        int h = SidebarManager.getInstance().getTargetHeight();
        Rect r = a.cropWindow.getCropRect();
        assertTrue(r.toShortString(), new Rect(0, 0, 400, 300).contains(r));
        // Compared as floats with a 0.02 tolerance because edges are whole pixels. For example, a
        // 1.5 target is met by 300x200 exactly, but by 301x200 only to within 0.005.
        assertEquals((float) w / h, (float) r.width() / r.height(), 0.02f);

        // The preview button is the left one unless IntentUtils.isAlternateLayout() is true.
        View preview = a.findViewById(IntentUtils.isAlternateLayout() ? R.id.RightButton : R.id.LeftButton);
        preview.performClick();
        ImageView result = a.findViewById(R.id.ResultView);
        Bitmap shown = ((BitmapDrawable) result.getDrawable()).getBitmap();
        // The preview bitmap has exactly the target size, not the crop rectangle's size.
        assertEquals(w, shown.getWidth());
        assertEquals(h, shown.getHeight());

        // Back from the preview returns to a fresh window.
        a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.cropView.getVisibility());
        assertEquals(View.GONE, result.getVisibility());
        assertNotNull(a.cropWindow);
        assertFalse(a.isFinishing());

        preview.performClick();
        // Keeps the preview bitmap so the check below can require that SidebarManager gets this
        // same instance.
        Bitmap cropped = a.croppedBitmap;
        a.findViewById(R.id.RightButton).performClick();
        // Saving finishes asynchronously, so this polls for up to about two seconds and idles the
        // looper so that a finish posted back can run.
        for (int i = 0; i < 200 && !a.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a.isFinishing());
        assertSame(cropped, SidebarManager.getInstance().getCroppedBitmap());
    }

    @Test
    public void unreadableUriFinishesAtOnce() {
        // Nothing is registered for this URI, so reading it fails and the activity must finish
        // during setup, before a crop window is made.
        CropImageActivity a = start(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/images/media/404")));
        assertTrue(a.isFinishing());
        assertNull(a.cropWindow);
    }
}
