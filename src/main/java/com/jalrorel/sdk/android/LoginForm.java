package com.jalrorel.sdk.android;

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
}
