package com.sysatix.sidebarlauncher.cards;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.sysatix.sidebarlauncher.util.Logger;

/**
 * Decides, after the check view is laid out, whether to expand at once or first force the status
 * bar back.
 */
class FullscreenLayoutListener implements OnGlobalLayoutListener {
	final ExpandStatusBarCard owner;

	FullscreenLayoutListener(
			ExpandStatusBarCard expandStatusBarCard) {
		this.owner = expandStatusBarCard;
	}

	@Override
	public void onGlobalLayout() {
		try {
			Logger.debug("exitem", "onGlobalLayout has message? " + owner.handler.hasMessages(5));
			// A pending removal means this layout pass follows an earlier decision, so it is not
			// handled again.
			if (owner.handler.hasMessages(5)) {
				return;
			}
			DisplayMetrics dm = owner.context.getResources().getDisplayMetrics();
			// A height equal to the display height means the overlay was given the whole screen,
			// including the status bar area.
			if (owner.fullscreenCheckView != null
					&& dm.heightPixels == owner.fullscreenCheckView.getHeight()) {
				WindowManager wm = (WindowManager) owner.context.getSystemService(Context.WINDOW_SERVICE);
				// Setting the flag on the overlay brings the status bar back before expanding.
				owner.layoutParams.flags = owner.layoutParams.flags | LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
				wm.updateViewLayout(owner.fullscreenCheckView, owner.layoutParams);
				// Expansion runs after 400 ms so the layout update can apply first. The overlay is
				// removed after 5 s.
				owner.handler.sendEmptyMessageDelayed(5, 5000);
				owner.handler.sendEmptyMessageDelayed(6, 400);
			} else {
				owner.removeFullscreenCheckView();
				owner.expandStatusBarPanel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
