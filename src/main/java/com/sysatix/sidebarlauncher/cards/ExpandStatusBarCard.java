package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.sysatix.sidebarlauncher.util.Logger;
import com.sysatix.sidebarlauncher.R;

import java.lang.reflect.Method;

/**
 * Expands the notification panel. A one-pixel overlay is first added to measure whether the
 * current screen is fullscreen.
 */
public class ExpandStatusBarCard extends ToggleTile {
	
	View fullscreenCheckView;
	LayoutParams layoutParams;
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the card.
	 */
	Handler handler = new ExpandHandler(this);
	
	public ExpandStatusBarCard(Context context) {
		super(context);
	}
	
	@Override
	public int performClick() {
		expandStatusBar();
		return 2;
	}
	
	public void expandStatusBar() {
	    Logger.debug("exitem", "expandStatusbar has message? " + handler.hasMessages(5));
		// A pending message 5 means the check view is still attached from an earlier tap. The
		// panel is expanded directly, and removal is pushed back to 10 s.
		if (handler.hasMessages(5)) {
	        handler.removeMessages(5);
	        handler.sendEmptyMessageDelayed(5, 10000);
	        expandStatusBarPanel();
	        return;
	    } else {
	        // Detaches any stale check view before re-adding it with fresh flags.
	        removeFullscreenCheckView();
	        if (fullscreenCheckView == null) {
	            layoutParams = new LayoutParams();
	            layoutParams.type = LayoutParams.TYPE_SYSTEM_OVERLAY;
	            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
	            layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
	            // One pixel wide and full height, so it can be measured against the display height
	            // without covering content.
	            layoutParams.width = 1;
	            layoutParams.height = LayoutParams.MATCH_PARENT;
	            layoutParams.format = PixelFormat.TRANSPARENT;

	            fullscreenCheckView = new View(context);
	        }
	        try {
	            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	            // The flag is cleared so the overlay's height can reach the full display when the
	            // foreground is fullscreen.
	            layoutParams.flags &= ~LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
	            wm.addView(fullscreenCheckView, layoutParams);
	            fullscreenCheckView.getViewTreeObserver().addOnGlobalLayoutListener(
	                    new FullscreenLayoutListener(this));
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	}
	
	/**
	 * Removal happens only when the view is attached. The view object is kept for reuse.
	 */
	final void removeFullscreenCheckView() {
		Logger.debug("exitem", "removeFullscreenCheckView mFullscreenCheckView " + fullscreenCheckView);
	    if (fullscreenCheckView != null) {
	        if (fullscreenCheckView.getParent() != null) {
	            WindowManager wm;
	            try {
	                wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				    wm.removeView(fullscreenCheckView);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }
	}
	
	/**
	 * JELLY_BEAN_MR1 and later expose expandNotificationsPanel, while older releases expose
	 * expand. Any reflection failure is only logged.
	 */
	final void expandStatusBarPanel() {
	    try {
			Object service = context.getSystemService("statusbar");
	        Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
			Method expand;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				expand = statusbarManager.getMethod("expandNotificationsPanel");
			} else {
				expand = statusbarManager.getMethod("expand");
			}
	        expand.invoke(service);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	@Override
	public int openSettings() {
		return -1;
	}
	
	@Override
	public void applyBackground() {
		super.applyBackground();
		itemView.setImageResource(R.drawable.mag_op_expand_status_bar);
	}
}
