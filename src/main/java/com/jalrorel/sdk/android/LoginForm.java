package com.jalrorel.sdk.android;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

// The store's account login: the entered name and password go to the engine (request 5010).
final class LoginForm {

	String userName = null;

	String password = null;

	private final SdkCore engine;

	LoginForm(SdkCore engine) {
		this.engine = engine;
	}

	final void login(String user, String pass) {
		engine.login(user, pass);
	}

	// the form: account (e-mail) and password, and the login button, enabled once both are filled
	final View createView(Context context) {
		LinearLayout form = new LinearLayout(context);
		form.setOrientation(LinearLayout.VERTICAL);
		EditText emailField = new EditText(context);
		emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		EditText passwordField = new EditText(context);
		passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Button loginButton = new Button(context);
		loginButton.setText("Login");
		loginButton.setEnabled(false);
		EnableButtonWatcher watcher = new EnableButtonWatcher(this, loginButton, emailField, passwordField);
		emailField.addTextChangedListener(watcher);
		passwordField.addTextChangedListener(watcher);
		loginButton.setOnClickListener(new LoginClickListener(this, emailField, passwordField));
		form.addView(emailField);
		form.addView(passwordField);
		form.addView(loginButton);
		return form;
	}
}
