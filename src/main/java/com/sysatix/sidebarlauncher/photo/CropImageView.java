/*
 * Extends ZoomImageView with crop windows drawn over the image. Each window keeps its own matrix,
 * which is copied from the image matrix on layout and zoom and shifted by the same delta on pan,
 * then recomputed so its on-screen rect follows the image. A touch picks a window's handle on
 * down, moves or grows the window on move, and on release zooms to frame it. A
 * BoundsCorrectionTask posted 200 later then pans the window back inside the view. Touches are
 * refused while the owning CropImageActivity shows its preview.
 */
package com.sysatix.sidebarlauncher.photo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

public class CropImageView extends ZoomImageView  {
    
    float touchX, touchY;
    /**
     * Hit code from CropWindow.getHit for the window being dragged.
     */
    int activeHandle;
    ArrayList<CropWindow> cropWindows = new ArrayList<CropWindow>();
    CropWindow activeWindow = null;
    /**
     * Must be a CropImageActivity, because onTouchEvent casts it to one.
     */
    Context parentActivity;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean change, int left, int top, int right, int bottom) {
        super.onLayout(change, left, top, right, bottom);
        // Windows are synced only once a bitmap is displayed.
        if ( bitmapDisplayed.getBitmap() != null ) {
            for ( CropWindow w : cropWindows ) {
                w.matrix.set(getImageMatrix());
                w.recompute();
                if ( w.focused )
                    animateZoomToWindow(w);
            }
        }
    }
    
    @Override
    protected void zoomToPoint(float scale, float cx, float cy) {
        super.zoomToPoint(scale, cx, cy);
        for ( CropWindow w : cropWindows ) {
            w.matrix.set(getImageMatrix());
            w.recompute();
        }
    }
    
    @Override
    protected void postTranslate(float dx, float dy) {
        super.postTranslate(dx, dy);
        // Applies the pan delta to each window's matrix instead of copying the image matrix again.
        for ( int i = 0; i < cropWindows.size(); i++ ) {
            CropWindow w = cropWindows.get(i);
            w.matrix.postTranslate(dx, dy);
            w.recompute();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean r = false;
        // While the activity is in preview, this returns false and the touch goes unhandled.
        if ( !((CropImageActivity)parentActivity).isCropping ) {
            switch ( event.getAction() ) {
            case MotionEvent.ACTION_DOWN:
                // The first window in list order whose handle or body is hit wins.
                for ( int i = 0; i < cropWindows.size(); i++ ) {
                    CropWindow w = cropWindows.get(i);
                    int h = w.getHit(event.getX(), event.getY());
                    if ( h != CropWindow.GROW_NONE ) {
                        activeHandle = h;
                        activeWindow = w;
                        touchX = event.getX();
                        touchY = event.getY();
                        activeWindow.setMode(h == CropWindow.MOVE ? ModifyMode.Move : ModifyMode.Grow);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if ( activeWindow != null) {
                    animateZoomToWindow(activeWindow);
                    activeWindow.setMode(ModifyMode.None);
                }
                activeWindow = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if ( activeWindow != null ) {
                    // Deltas are measured from the previous event, so touchX and touchY advance
                    // after each move.
                    activeWindow.handleMotion(activeHandle, event.getX() - touchX, event.getY() - touchY);
                    touchX = event.getX();
                    touchY = event.getY();
                    keepWindowInBounds(activeWindow);
                }
                break;
            default:break;
            }
            
            switch ( event.getAction() ) {
            case MotionEvent.ACTION_UP:
                center(true, true);
                break;
            case MotionEvent.ACTION_MOVE:
                if ( getScale() == 1f )
                    center(true, true);
                break;
            default:break;
            }
            r = true;
        }
        return r;
    }
    
    /**
     * Pans the image by the shift that brings an overflowing window edge back inside the view, and
     * the left and top corrections win over right and bottom. Example: with view edges 0 and 1080,
     * a window from -30 to 900 gives dx 30. A window from 100 to 1100 gives dx 0, so dxRight of
     * -20 is used.
     */
    final void keepWindowInBounds(CropWindow w) {
        Rect wr = w.drawRect;
        int dx = Math.max(0, getLeft() - wr.left);
        int dxRight = Math.min(0, getRight() - wr.right);
        int dy = Math.max(0, getTop() - wr.top);
        int dyBottom = Math.min(0, getBottom() - wr.bottom);
        if ( dx == 0 ) dx = dxRight;
        if ( dy == 0 ) dy = dyBottom;
        if ( dx != 0 || dy != 0 ) {
            panBy(dx, dy);
        }
    }
    
    /**
     * Aims for the window to fill 60% of the view along its tighter axis, relative to the current
     * scale, and never below scale 1. Example: a 1080x1920 view and a 540x480 window give scalex
     * 1.2 and scaley 2.4, so the target is 1.2 at scale 1. The 0.2/1.2 change exceeds 1%, so the
     * view zooms toward the window's centre.
     */
    private void animateZoomToWindow(CropWindow w) {
        float desiredScale = 0;
        Rect wr = w.drawRect;
        float ww = wr.width();
        float wh = wr.height();
        float vw = getWidth();
        float vh = getHeight();
        float scalex = vw / ww * 0.6f;
        float scaley = vh / wh * 0.6f;
        desiredScale = Math.min(scalex, scaley);
        float currentScale = getScale();
        desiredScale = Math.max(1f, desiredScale * currentScale);
        float diff = desiredScale - getScale();
        if ( Math.abs(diff) / desiredScale > 1e-2 ) {
            float cr[] = {w.cropRect.centerX(),w.cropRect.centerY()};
            getImageMatrix().mapPoints(cr);
            zoomToPointAnimated(desiredScale, cr[0], cr[1], 200f);
        }
        // The delay matches the 200 passed as the animation duration, so bounds are corrected
        // after the zoom.
        handler.postDelayed(new BoundsCorrectionTask(this, w), 200);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
        	for ( int i = 0; i < cropWindows.size(); i++ )
                cropWindows.get(i).draw(canvas);
        } catch(Exception oe) {
            oe.printStackTrace();
        }
    }
    
    public void addCropWindow(CropWindow w) {
        cropWindows.add(w);
        invalidate();
    }
    
    public void removeCropWindow(CropWindow w) {
        cropWindows.remove(w);
        invalidate();
    }
}
