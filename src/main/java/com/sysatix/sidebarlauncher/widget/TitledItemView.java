package com.sysatix.sidebarlauncher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.cards.LauncherItem;

/**
 * ItemView with an image (@id/image) above a title (@id/title). Both are found in onFinishInflate.
 */
public class TitledItemView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, ItemView {
	private ImageView imageView;
	private TextView titleView;
	protected LauncherItem item;

	public TitledItemView(Context context) {
		super(context);
	}

	public TitledItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		imageView = (ImageView) findViewById(R.id.image);
		titleView = (TextView) findViewById(R.id.title);
		// item_phone names its title tv_thumbnail_title.
		if (titleView == null) titleView = (TextView) findViewById(R.id.tv_thumbnail_title);
	}

	@Override
	public void setItem(LauncherItem item) {
		this.item = item;
		// Clicks and long presses go to item.
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		item.onClick(v);
	}

	@Override
	public boolean onLongClick(View v) {
		return item.onLongPress(v);
	}

	@Override
	public void setTitle(String title) {
		titleView.setText(title);
	}

	@Override
	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	public CharSequence getTitle() {
		return titleView.getText();
	}

	@Override
	public void setTitleColor(int color) {
		titleView.setTextColor(color);
	}

	@Override
	public void setImageDrawable(Bitmap bitmap) {
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		imageView.setImageBitmap(bitmap);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		imageView.setImageDrawable(drawable);
	}

	@Override
	public void setImageResource(int resId) {
		imageView.setImageDrawable(getResources().getDrawable(resId));
	}

	@Override
	public void setImageURI(Uri uri) {
		imageView.setImageURI(uri);
	}

	@Override
	public void setScaleType(ImageView.ScaleType scaleType) {
		imageView.setScaleType(scaleType);
	}
}
