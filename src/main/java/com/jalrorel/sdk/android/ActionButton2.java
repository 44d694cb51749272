package com.jalrorel.sdk.android;

public final class ActionButton2 extends MessageBus {

	public ActionButton2(int w, int h, GImage leftCap, GImage tile, GImage rightCap, TextWidget label) {
		super(w, h, leftCap, tile, rightCap, label);
	}

	@Override
	public final void onClick(int i, int j) {
		NewsTabs tabs = (NewsTabs)parent.parent;
		ScrollPanel scroll = tabs.menu;
		tabs.setSize(tabs.getWidth(), scroll.getHeight());
		scroll.setViewport(tabs);
		tabs.resetActive(false);
	}

}
