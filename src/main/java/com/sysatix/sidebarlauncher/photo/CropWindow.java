/*
 * Keeps a crop rectangle in bitmap pixels and draws it over a view, using a matrix that maps
 * bitmap pixels to view pixels. setup must run first: it stores the matrix, a copy of the image
 * bounds and the caller's own RectF, which handleMotion then edits in place. A touch is first
 * classified by getHit, and the caller passes that result with each drag to handleMotion.
 * handleMotion turns the drag into bitmap pixels, moves or grows the rectangle without leaving the
 * image, and refreshes drawRect through recompute. draw paints from drawRect alone, so drawRect
 * must be recomputed whenever the matrix or cropRect changes.
 */
package com.sysatix.sidebarlauncher.photo;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * The crop rectangle shown over a CropImageView. cropRect is in bitmap pixels; matrix maps it to
 * the view, giving drawRect. Touches on an edge grow it (keeping the aspect ratio if asked),
 * touches inside move it; it never leaves the image.
 */
class CropWindow {
    // getHit results; edges are bit flags and may be combined at a corner.
    static final int GROW_NONE = 1;
    static final int GROW_LEFT_EDGE = 2;
    static final int GROW_RIGHT_EDGE = 4;
    static final int GROW_TOP_EDGE = 8;
    static final int GROW_BOTTOM_EDGE = 16;
    static final int MOVE = 32;

    // How near an edge (view pixels) a touch must be to grab it, and the smallest window side.
    private static final float HIT_SLOP = 20f;
    /**
     * MIN_SIDE is tested in view pixels after mapping, so at a view scale of 0.5 a side under 50
     * bitmap pixels is refused.
     */
    private static final float MIN_SIDE = 25f;

    private final View view;
    final Matrix matrix = new Matrix();
    Rect drawRect;
    RectF cropRect;
    boolean focused;

    private RectF imageRect;
    private boolean maintainAspectRatio;
    private float aspectRatio;
    private ModifyMode mode = ModifyMode.None;

    private final Paint shadePaint = new Paint();
    private final Paint outlinePaint = new Paint();

    CropWindow(View view) {
        this.view = view;
        shadePaint.setColor(0x7F000000);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3f);
        outlinePaint.setAntiAlias(true);
    }

    /**
     * m maps bitmap pixels to the view; imageRect bounds the window; circle is not drawn
     * differently (every crop here is rectangular).
     */
    void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean maintainAspectRatio) {
        matrix.set(m);
        this.imageRect = new RectF(imageRect);
        // imageRect is copied but cropRect is kept by reference, so every move and grow shows up
        // in the caller's RectF.
        this.cropRect = cropRect;
        this.maintainAspectRatio = maintainAspectRatio;
        // The ratio is fixed by the starting rectangle: for a 200 by 100 window it is 2, and every
        // grow that keeps the ratio keeps the width twice the height.
        aspectRatio = cropRect.width() / cropRect.height();
        recompute();
    }

    void recompute() {
        drawRect = computeLayout();
    }

    private Rect computeLayout() {
        RectF r = new RectF(cropRect);
        matrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    /**
     * Which part of the window is under view point (x, y): GROW_NONE, edge flags, or MOVE.
     */
    int getHit(float x, float y) {
        // The layout is rebuilt from the current matrix and cropRect rather than read from
        // drawRect. With the window at 100,100 to 300,200, a touch at (105,105) is within 20 of
        // the left and top edges and gives GROW_LEFT_EDGE | GROW_TOP_EDGE (10), while (200,150) is
        // near no edge but inside, giving MOVE.
        Rect r = computeLayout();
        // These bounds stop an edge from being grabbed far beyond its ends along its own length.
        boolean nearX = x >= r.left - HIT_SLOP && x < r.right + HIT_SLOP;
        boolean nearY = y >= r.top - HIT_SLOP && y < r.bottom + HIT_SLOP;
        int hit = 0;
        if ( nearY && Math.abs(r.left - x) < HIT_SLOP ) hit |= GROW_LEFT_EDGE;
        if ( nearY && Math.abs(r.right - x) < HIT_SLOP ) hit |= GROW_RIGHT_EDGE;
        if ( nearX && Math.abs(r.top - y) < HIT_SLOP ) hit |= GROW_TOP_EDGE;
        if ( nearX && Math.abs(r.bottom - y) < HIT_SLOP ) hit |= GROW_BOTTOM_EDGE;
        if ( hit == 0 )
            hit = r.contains((int) x, (int) y) ? MOVE : GROW_NONE;
        return hit;
    }

    /**
     * Applies a drag of (dx, dy) view pixels to the part getHit returned.
     */
    void handleMotion(int edge, float dx, float dy) {
        // The inverse takes the drag into bitmap pixels; mapVectors ignores translation, so only
        // the scale counts: at view scale 2, a 10-pixel drag becomes 5 bitmap pixels.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] d = {dx, dy};
        inverse.mapVectors(d);
        if ( edge == MOVE ) {
            // Each offset is clamped so the window stops at the image border: with the image
            // spanning 0 to 400 and the window's right side at 390, a drag of 30 moves it by only
            // 10.
            float ox = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, d[0]));
            float oy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, d[1]));
            cropRect.offset(ox, oy);
        } else if ( edge != GROW_NONE ) {
            boolean h = (edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) != 0;
            boolean v = (edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) != 0;
            // The sign is flipped for the left and top edges so that dragging outward always gives
            // positive growth.
            float gx = !h ? 0 : (edge & GROW_LEFT_EDGE) != 0 ? -d[0] : d[0];
            float gy = !v ? 0 : (edge & GROW_TOP_EDGE) != 0 ? -d[1] : d[1];
            if ( maintainAspectRatio ) {
                // The axis with the larger drag, weighed by the ratio, decides and the other axis
                // follows. At ratio 2, a left-top drag of (-10,-2) gives gx 10 and gy 2; since 10
                // >= 4, gy becomes 5.
                if ( h && (!v || Math.abs(gx) >= Math.abs(gy) * aspectRatio) )
                    gy = gx / aspectRatio;
                else
                    gx = gy * aspectRatio;
            }
            // The edge held is moved; the other side stays, or both sides share a growth that
            // only follows from the aspect ratio.
            RectF r = new RectF(cropRect);
            if ( (edge & GROW_LEFT_EDGE) != 0 ) r.left -= gx;
            else if ( (edge & GROW_RIGHT_EDGE) != 0 ) r.right += gx;
            else { r.left -= gx / 2; r.right += gx / 2; }
            // With only a side edge held and the ratio kept, gy is split between top and bottom: a
            // right-edge drag of 10 at ratio 2 gives gy 5, so 200 by 100 becomes 210 by 105.
            if ( (edge & GROW_TOP_EDGE) != 0 ) r.top -= gy;
            else if ( (edge & GROW_BOTTOM_EDGE) != 0 ) r.bottom += gy;
            else { r.top -= gy / 2; r.bottom += gy / 2; }
            // The new sides are mapped into view pixels so they can be tested against MIN_SIDE.
            float[] side = {r.width(), r.height()};
            matrix.mapVectors(side);
            // A drag that would leave the image or shrink the window below the minimum is dropped.
            if ( !imageRect.contains(r) || side[0] < MIN_SIDE || side[1] < MIN_SIDE )
                return;
            cropRect.set(r);
        }
        // GROW_NONE also reaches this point and redraws without any change.
        recompute();
        view.invalidate();
    }

    /**
     * The view is invalidated only when the mode actually changes.
     */
    void setMode(ModifyMode mode) {
        if ( mode != this.mode ) {
            this.mode = mode;
            view.invalidate();
        }
    }

    void setFocused(boolean focused) {
        this.focused = focused;
    }

    /**
     * Shades the view outside the window, outlines it, and marks the edge handles while focused.
     */
    void draw(Canvas canvas) {
        // The four shade bands are a full-width strip above, a full-width strip below, and the
        // left and right strips between r.top and r.bottom, so no pixel is shaded twice.
        Rect r = drawRect;
        int w = view.getWidth();
        int h = view.getHeight();
        if ( focused ) {
            canvas.drawRect(0, 0, w, r.top, shadePaint);
            canvas.drawRect(0, r.bottom, w, h, shadePaint);
            canvas.drawRect(0, r.top, r.left, r.bottom, shadePaint);
            canvas.drawRect(r.right, r.top, w, r.bottom, shadePaint);
        }
        outlinePaint.setColor(focused ? Color.WHITE : Color.BLACK);
        canvas.drawRect(r, outlinePaint);
        if ( focused ) {
            // Each handle is a square of side HIT_SLOP centred on an edge's midpoint.
            float s = HIT_SLOP / 2;
            canvas.drawRect(r.left - s, r.centerY() - s, r.left + s, r.centerY() + s, outlinePaint);
            canvas.drawRect(r.right - s, r.centerY() - s, r.right + s, r.centerY() + s, outlinePaint);
            canvas.drawRect(r.centerX() - s, r.top - s, r.centerX() + s, r.top + s, outlinePaint);
            canvas.drawRect(r.centerX() - s, r.bottom - s, r.centerX() + s, r.bottom + s, outlinePaint);
        }
    }

    /**
     * The window in bitmap pixels.
     */
    Rect getCropRect() {
        // The cast truncates, so a left of 10.7 becomes 10.
        return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
    }
}
