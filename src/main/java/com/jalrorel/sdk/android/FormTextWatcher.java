/*
 * Reruns the form's enable rules on every text change and, when the change came from the key
 * field, switches between a key-only layout and the layout with type and contact controls. A key
 * counts as matching only when expectedKey is non-empty and equals the field's text.
 */
package com.jalrorel.sdk.android;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

final class FormTextWatcher implements TextWatcher {
	private final String expectedKey;
	private final EditText keyField;
	private final EditText titleField;
	private final Button submitButton;
	private final EditText bodyField;
	private final EditText contactField;
	private final CheckBox agreeBox;
	private final Button sendButton;
	private final Button keySubmitButton;
	private final LinearLayout typeRow;
	private final Spinner typeSpinner;
	private final TextView contactLabel;
	private final LinearLayout contactRow;
	private MicroPurchaseMethod owner;

	FormTextWatcher(MicroPurchaseMethod owner, String expectedKey, EditText keyField,
			Button submitButton, EditText titleField, EditText bodyField, EditText contactField, CheckBox agreeBox,
			Button sendButton, Button keySubmitButton, LinearLayout typeRow,
			Spinner typeSpinner, TextView contactLabel, LinearLayout contactRow) {
		this.owner = owner;
		this.expectedKey = expectedKey;
		this.keyField = keyField;
		this.submitButton = submitButton;
		this.titleField = titleField;
		this.bodyField = bodyField;
		this.contactField = contactField;
		this.agreeBox = agreeBox;
		this.sendButton = sendButton;
		this.keySubmitButton = keySubmitButton;
		this.typeRow = typeRow;
		this.typeSpinner = typeSpinner;
		this.contactLabel = contactLabel;
		this.contactRow = contactRow;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// A null or empty expectedKey never matches, so an empty key field cannot unlock the
		// key-only path.
		boolean keyMatches = expectedKey != null && expectedKey.length() > 0 && expectedKey.equals(keyField.getText().toString());
		// Submitting needs key, title, body and the agree box; contact may stay empty only when
		// the key matches, e.g. a matching key with empty contact enables submit, a non-matching
		// one does not.
		boolean enable = keyField.length() > 0 && titleField.length() > 0
				&& bodyField.length() > 0 && (keyMatches || contactField.length() > 0)
				&& agreeBox.isChecked();
		submitButton.setEnabled(enable);
		// The send button ignores the contact field, the key match and the agree box.
		sendButton.setEnabled(keyField.length() > 0 && titleField.length() > 0
				&& bodyField.length() > 0);
		// Edits to any other field this watcher observes refresh only the buttons, never the
		// layout.
		if (s == keyField.getEditableText()) {
			if (keyMatches) {
				// A matching key shows keySubmitButton and hides the type and contact controls,
				// which the submit rule above then does not require.
				keySubmitButton.setVisibility(View.VISIBLE);
				typeRow.setVisibility(View.GONE);
				typeSpinner.setVisibility(View.GONE);
				contactLabel.setVisibility(View.GONE);
				contactRow.setVisibility(View.GONE);
			} else {
				keySubmitButton.setVisibility(View.GONE);
				typeRow.setVisibility(View.VISIBLE);
				typeSpinner.setVisibility(View.VISIBLE);
				contactLabel.setVisibility(View.VISIBLE);
				contactRow.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int before,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
