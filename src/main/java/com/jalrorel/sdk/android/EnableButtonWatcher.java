/*
 * Keeps a submit button enabled only while both the email and password fields hold at least one
 * character, re-checking after every text change in a field it is registered on.
 */
package com.jalrorel.sdk.android;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

final class EnableButtonWatcher implements TextWatcher {
	private final EditText emailField;
	private final EditText passwordField;
	private final Button submitButton;
	private LoginForm owner;

	EnableButtonWatcher(LoginForm owner, Button submitButton, EditText emailField,
			EditText passwordField) {
		this.owner = owner;
		this.submitButton = submitButton;
		this.emailField = emailField;
		this.passwordField = passwordField;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// Reads both fields rather than the edited text, so one watcher instance can serve both
		// fields.
		submitButton.setEnabled(emailField.length() > 0
				&& passwordField.length() > 0);
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}
}
