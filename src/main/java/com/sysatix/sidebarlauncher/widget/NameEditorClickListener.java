/*
 * One listener is shared by the name editor's save button, its cancel button and the area around
 * it, and only a click on save changes the card.
 */
package com.sysatix.sidebarlauncher.widget;

import android.view.View;
import android.widget.EditText;

import com.sysatix.sidebarlauncher.cards.CardItem;

/**
 * Clicks in the name editor: save stores the typed title on the card; save, cancel and the area
 * around the editor all close it.
 */
class NameEditorClickListener implements View.OnClickListener {
	final EditCategoryView editor;
	final View saveButton;
	final EditText editText;
	final View cancelButton;
	final CardItem category;

	NameEditorClickListener(EditCategoryView editor, View saveButton, EditText editText, View cancelButton, CardItem category) {
		this.editor = editor;
		this.saveButton = saveButton;
		this.editText = editText;
		this.cancelButton = cancelButton;
		this.category = category;
	}

	@Override
	public void onClick(View v) {
		if (v == saveButton) {
			// The text is stored as typed, without trimming, and the title view then shows
			// whatever getTitle returns afterwards.
			category.setTitle(editText.getText().toString());
			editor.titleView.setText(category.getTitle());
		}
		// Every click, whichever view it came from, ends by hiding the keyboard of the edit text.
		editor.hideKeyboard(editText);
	}
}
