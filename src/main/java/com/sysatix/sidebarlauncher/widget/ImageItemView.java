/*
 * Item view that shows only an image. The ImageView child with id image is found after inflation,
 * and clicks and long clicks are forwarded to the LauncherItem given through setItem. The title
 * setters and setTitleColor do nothing.
 */
package com.sysatix.sidebarlauncher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sysatix.sidebarlauncher.R;
import com.sysatix.sidebarlauncher.cards.LauncherItem;

public class ImageItemView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, ItemView {
	private ImageView imageView;
	
	public ImageItemView(Context context) {
		super(context);
	}
	
	public ImageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ImageItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		imageView = (ImageView) findViewById(R.id.image);
	}

	protected LauncherItem item;
	
	@Override
	public void setItem(LauncherItem item) {
		this.item = item;
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public void setTitle(String title) {}

	public void setTitle(CharSequence title) {}

	@Override
	public void setTitle(int resId) {}

	@Override
	public boolean onLongClick(View v) {
		return item.onLongPress(v);
	}

	@Override
	public void onClick(View v) {
		item.onClick(v);
	}

	@Override
	public void setImageDrawable(Bitmap bitmap) {
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		imageView.setImageBitmap(bitmap);
	}

	@Override
	public void setImageResource(int resId) {
		// The resource is loaded through this view's Resources and passed on as a drawable.
		imageView.setImageDrawable(getResources().getDrawable(resId));
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		imageView.setImageDrawable(drawable);
	}

	@Override
	public void setImageURI(Uri uri) {
		imageView.setImageURI(uri);
	}

	@Override
	public void setScaleType(ImageView.ScaleType scaleType) {
		imageView.setScaleType(scaleType);
	}

	@Override
	public void setTitleColor(int color) {}
	
}
