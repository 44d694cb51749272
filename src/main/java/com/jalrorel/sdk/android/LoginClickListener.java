/*
 * Handles a click by reading the username and password fields and passing them to the owning
 * LoginForm's login.
 */
package com.jalrorel.sdk.android;

import android.view.View;
import android.widget.EditText;

final class LoginClickListener implements View.OnClickListener {
	private LoginForm owner;
	private final EditText userField;
	private final EditText passField;

	LoginClickListener(LoginForm owner, EditText userField, EditText passField) {
		this.owner = owner;
		this.userField = userField;
		this.passField = passField;
	}

	@Override
	public final void onClick(View v) {
		String user = userField.getText().toString();
		String pass = passField.getText().toString();
		owner.login(user, pass);

		// The values are stored only after login returns, so if login throws, the owner's fields
		// keep their old values.
		owner.userName = user;
		owner.password = pass;
	}

}
