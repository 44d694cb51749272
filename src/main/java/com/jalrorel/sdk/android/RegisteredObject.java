package com.jalrorel.sdk.android;

public abstract class RegisteredObject extends AwardsScene {

	public RegisteredObject() {
		register();
	}

	protected void register() {
		ObjectRegistry.register(this);
	}

	@Override
	public final boolean equals(Object obj) {

		try {
			return ObjectRegistry.matches(obj);
		} catch (Exception e) {
			return super.equals(obj);
		}
	}

}
