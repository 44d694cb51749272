/*
 * Button that restores its grandparent NewsTabs window to the menu's height, hands the window to
 * the menu as viewport, and resets its active state.
 */
package com.jalrorel.sdk.android;

public final class BackButton extends MessageBus {

	public BackButton(int w, int h, GImage leftCap, GImage tile, GImage rightCap, TextWidget label) {
		super(w, h, leftCap, tile, rightCap, label);
	}

	@Override
	public final void onClick(int x, int y) {
		// A parent chain that does not end in a NewsTabs makes this cast throw ClassCastException.
		NewsTabs window = (NewsTabs)parent.parent;
		ScrollPanel menu = window.menu;
		window.setSize(window.getWidth(), menu.getHeight());
		menu.setViewport(window);
		window.resetActive(false);
	}

}
