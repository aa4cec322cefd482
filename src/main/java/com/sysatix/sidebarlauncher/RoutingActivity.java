/*
 * Started with the extras action, package and activity. For action 2 it stays open until the
 * shortcut activity returns, then hands the result to the static editor. Any other action, or a
 * failed start, finishes at once. Because the editor is a static field, it must be set before this
 * activity starts and is cleared on every result.
 */
package com.sysatix.sidebarlauncher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sysatix.sidebarlauncher.util.Logger;
import com.sysatix.sidebarlauncher.widget.EditCategoryView;

/**
 * Runs a request the sidebar cannot run itself. Action 2: asks the chosen app's create-shortcut
 * activity (extras package, activity) for a shortcut and hands the result to the editor that
 * started it, then finishes.
 */
public class RoutingActivity extends Activity {
	/** The editor that started the request; set by EditCategoryView before it starts this. */
	public static EditCategoryView editor;

	/**
	 * Kept from the starting intent, because the shortcut result only carries it once
	 * onActivityResult adds it.
	 */
	private String packageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		packageName = intent.getStringExtra("package");
		if (intent.getIntExtra("action", 0) == 2) {
			Intent shortcut = new Intent(Intent.ACTION_CREATE_SHORTCUT);
			shortcut.setClassName(packageName, intent.getStringExtra("activity"));
			try {
				// Returns without finishing, so the activity stays to receive the result under
				// request code 2.
				startActivityForResult(shortcut, 2);
				return;
			} catch (Exception e) {
				Logger.error("sb", "create shortcut failed", e);
				SidebarManager.getInstance().showMessage(R.string.app_selection_failed);
			}
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2 && resultCode == RESULT_OK && data != null && editor != null) {
			// saveShortcut reads the app's package from the result.
			data.putExtra("package", packageName);
			editor.saveShortcut(data);
		}
		// Cleared on every result, cancelled or not, so a later request cannot reach an old
		// editor.
		editor = null;
		finish();
	}
}
