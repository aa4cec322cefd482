/*
 * Adds titles to ImageItemView by forwarding the ItemView title setters to one TextView that is
 * found once inflation finishes.
 */
package com.sysatix.sidebarlauncher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sysatix.sidebarlauncher.R;

/**
 * ImageItemView with a title (@id/title) under its image. The title is found in onFinishInflate.
 */
public class TitledItemView extends ImageItemView {
	private TextView titleView;

	public TitledItemView(Context context) {
		super(context);
	}

	public TitledItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleView = (TextView) findViewById(R.id.title);
		// item_phone names its title tv_thumbnail_title.
		if (titleView == null) titleView = (TextView) findViewById(R.id.tv_thumbnail_title);
	}

	@Override
	public void setTitle(String title) {
		// titleView stays null when the layout has neither id, so the title setters need one of
		// them and must not run before inflation finishes.
		titleView.setText(title);
	}

	@Override
	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	@Override
	public void setTitleColor(int color) {
		titleView.setTextColor(color);
	}
}
