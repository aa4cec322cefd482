/*
 * Answers the name editor's keyboard action by clicking the cancel button, so the action closes
 * the editor without saving.
 */
package com.sysatix.sidebarlauncher.widget;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The keyboard's done action closes the name editor as its cancel button does.
 */
class NameEditorActionListener implements TextView.OnEditorActionListener {
	final EditCategoryView editor;
	final View cancelButton;

	NameEditorActionListener(EditCategoryView editor, View cancelButton) {
		this.editor = editor;
		this.cancelButton = cancelButton;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Every actionId takes this path, not only done, and the result of performClick tells the
		// keyboard whether the action was handled.
		return cancelButton.performClick();
	}
}
