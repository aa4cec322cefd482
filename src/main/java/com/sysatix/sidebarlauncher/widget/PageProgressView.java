/*
 * Draws its image clipped to a left-hand share of its width, and setProgress sets that share.
 */
package com.sysatix.sidebarlauncher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A bar: the image is drawn over the background up to the progress, 0 (none) to 10000 (full
 * width).
 */
public class PageProgressView extends ImageView {
	private int progress;

	public PageProgressView(Context context) {
		super(context);
	}

	public PageProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		// invalidate makes the new clip take effect on the next draw.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// View.draw paints the background before onDraw, so only the image is clipped, and save
		// and restore keep the clip from reaching anything drawn later.
		canvas.save();
		// Integer math: a width of 300 at progress 5000 clips at x 150.
		canvas.clipRect(0, 0, getWidth() * progress / 10000, getHeight());
		super.onDraw(canvas);
		canvas.restore();
	}
}
