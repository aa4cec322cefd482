/*
 * Keeps the name editor's save button in step with the edit text after each change.
 */
package com.sysatix.sidebarlauncher.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.sysatix.sidebarlauncher.R;

/**
 * Save is enabled only while the typed title is not empty and differs from the original title,
 * which the edit text keeps as its tag.
 */
class NameTextWatcher implements TextWatcher {
	final EditCategoryView editor;
	final EditText editText;

	NameTextWatcher(EditCategoryView editor, EditText editText) {
		this.editor = editor;
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Trimmed, so a title of only spaces counts as empty; with the tag "Work", typing " Work "
		// compares equal and save stays disabled.
		String text = s.toString().trim();
		// The save button is looked up on the editor on every change.
		editor.findViewById(R.id.save_button).setEnabled(text.length() > 0 && !text.equals(editText.getTag()));
	}
}
