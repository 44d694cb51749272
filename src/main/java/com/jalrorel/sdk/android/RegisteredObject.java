/*
 * A Browser subtype whose instances register with SecureStore when constructed. Its equality comes
 * from SecureStore.matches, or from the inherited check if that throws.
 */
package com.jalrorel.sdk.android;

public abstract class RegisteredObject extends Browser {

	public RegisteredObject() {
		register();
	}

	protected void register() {
		SecureStore.register(this);
	}

	@Override
	public final boolean equals(Object obj) {

		try {
			return SecureStore.matches(obj);
		} catch (Exception e) {
			return super.equals(obj);
		}
	}

}
