/*
 * Holds a component's name, listener, size and active flag, and calls onActivated or onDeactivated
 * only when setActive really changes that flag. The static token pair lets resolveToken cache a
 * caller's token, while a non-null globalToken takes precedence in what it returns.
 */
package com.jalrorel.sdk.android;

public abstract class BaseComponent {

	public static Object globalToken = null;

	private static Object cachedToken = null;

	protected String name = null;

	private Crc32Checksum style = null;

	protected ActionListener listener = null;

	public static Object players = null;

	protected int width = 0;

	protected int height = 0;

	private boolean active = false;

	// Caches the token unless it is the global one; the global token wins when set.
	public static Object resolveToken(Object token) {
		// Passing the global token itself returns the cache without storing anything, so an
		// earlier cached token survives.
		if (token == globalToken) {
			return cachedToken;
		}
		cachedToken = token;
		return globalToken == null ? cachedToken : globalToken;
	}

	public void addCommand(Command command) {
		if (command == null) {
			throw new NullPointerException();
		}
	}

	public void removeCommand(Command command) {
	}

	public void setName(String componentName) {
		name = componentName;
	}

	public void setListener(ActionListener eventListener) {
		listener = eventListener;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void onError(Exception ex) {
		ex.printStackTrace();
	}

	protected void onActivated() {
	}

	protected void onDeactivated() {
	}

	protected void setSize(int w, int h) {
		width = w;
		height = h;
	}

	protected final void setActive(boolean newState) {
		// Repeating the current state returns early, so neither hook fires twice in a row.
		if (newState == active) {
			return;
		}
		active = newState;
		if (active) {
			onActivated();
		} else {
			onDeactivated();
		}
	}

	public final Object getToken(Object token) {
		// Returns the cache even when a global token is set, unlike resolveToken.
		resolveToken(token);
		return cachedToken;
	}
}
