/*
 * Displays a bitmap through two matrices: a base matrix that fits and centres the bitmap in the
 * view, recomputed on layout and on each new bitmap, and a supplementary matrix holding the user's
 * zoom and pan. Every change rebuilds the shown matrix as base followed by supplementary. Zooming
 * scales the supplementary matrix about a point and then calls center, which pans so the image
 * either sits centred or leaves no empty border. The animated zoom reaches its target by posting
 * steps to the handler.
 */
package com.sysatix.sidebarlauncher.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that fits its bitmap into the view (base matrix) and lets it be zoomed and panned
 * on top of that (supplementary matrix). The image matrix is always base then supplementary.
 */
public class ZoomImageView extends ImageView {

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    /**
     * A scratch array reused by getScale to avoid allocating on each call.
     */
    private final float[] values = new float[9];

    BitmapDrawable bitmapDisplayed;
    protected final Handler handler = new Handler();

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
        // Starting with a drawable that has no bitmap lets every getBitmap check run before
        // setBitmap is ever called.
        bitmapDisplayed = new BitmapDrawable(context.getResources(), (Bitmap) null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if ( bitmapDisplayed.getBitmap() != null ) {
            // The base fit depends on the view size, which is only known once layout has run.
            updateBaseMatrix();
            setImageMatrix(getImageViewMatrix());
        }
    }

    /**
     * Shows bitmap fitted into the view; resetSupp drops any zoom and pan.
     */
    void setBitmap(Bitmap bitmap, boolean resetSupp) {
        bitmapDisplayed = new BitmapDrawable(getResources(), bitmap);
        setImageDrawable(bitmapDisplayed);
        if ( resetSupp )
            suppMatrix.reset();
        updateBaseMatrix();
        setImageMatrix(getImageViewMatrix());
    }

    // Scales the bitmap to fit the view and centres it; before layout there is nothing to fit.
    private void updateBaseMatrix() {
        Bitmap b = bitmapDisplayed.getBitmap();
        float vw = getWidth();
        float vh = getHeight();
        baseMatrix.reset();
        if ( b == null || vw <= 0 || vh <= 0 )
            return;
        // Example: a 1000 by 500 view and a 400 by 400 bitmap give scale min(2.5, 1.25) = 1.25, so
        // the image becomes 500 by 500 and is shifted right by 250.
        float scale = Math.min(vw / b.getWidth(), vh / b.getHeight());
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((vw - b.getWidth() * scale) / 2f, (vh - b.getHeight() * scale) / 2f);
    }

    private Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /**
     * The zoom on top of the fitted image: 1 when the image just fits.
     */
    protected float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    void zoomTo(float scale) {
        zoomToPoint(scale, getWidth() / 2f, getHeight() / 2f);
    }

    protected void zoomToPoint(float scale, float cx, float cy) {
        // The factor is relative to the current scale: going from 2 to 3 posts a scale of 1.5
        // about (cx, cy).
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, cx, cy);
        setImageMatrix(getImageViewMatrix());
        center(true, true);
    }

    /**
     * Zooms to scale around (cx, cy) over durationMs, one step per frame.
     */
    protected void zoomToPointAnimated(final float scale, final float cx, final float cy, final float durationMs) {
        final float oldScale = getScale();
        // The zoom is linear in time: from 1 to 2 over 200 ms the rate is 0.005 per ms, so the
        // scale is 1.5 after 100 ms.
        final float perMs = (scale - oldScale) / durationMs;
        final long start = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Clamping ms makes the last step land exactly on the target; each following step
                // is posted 16 ms later.
                float ms = Math.min(durationMs, SystemClock.uptimeMillis() - start);
                zoomToPoint(oldScale + perMs * ms, cx, cy);
                if ( ms < durationMs )
                    handler.postDelayed(this, 16);
            }
        });
    }

    protected void postTranslate(float dx, float dy) {
        // Only the supplementary matrix changes; the view is updated by the caller, as panBy and
        // center do.
        suppMatrix.postTranslate(dx, dy);
    }

    void panBy(float dx, float dy) {
        postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Pans so the image is centred on an axis where it is smaller than the view, and leaves no
     * empty border on an axis where it is larger.
     */
    protected void center(boolean horizontal, boolean vertical) {
        Bitmap b = bitmapDisplayed.getBitmap();
        if ( b == null )
            return;
        RectF r = new RectF(0, 0, b.getWidth(), b.getHeight());
        getImageViewMatrix().mapRect(r);
        float dx = horizontal ? centerDelta(r.left, r.right, getWidth()) : 0;
        float dy = vertical ? centerDelta(r.top, r.bottom, getHeight()) : 0;
        postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * The shift along one axis for center: the image spans lo..hi, the view 0..view.
     */
    private static float centerDelta(float lo, float hi, int view) {
        if ( hi - lo < view )
            return (view - (hi - lo)) / 2f - lo;
        if ( lo > 0 )
            return -lo;
        if ( hi < view )
            return view - hi;
        return 0;
    }
}
