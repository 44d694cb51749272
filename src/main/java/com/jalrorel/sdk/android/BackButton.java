package com.jalrorel.sdk.android;

public final class BackButton extends BarButton {

	public BackButton(int w, int h, GImage leftCap, GImage tile, GImage rightCap, TextWidget label) {
		super(w, h, leftCap, tile, rightCap, label);
	}

	@Override
	public final void onClick(int x, int y) {
		NewsWindow tabs = (NewsWindow)parent.parent;
		ScrollPanel scroll = tabs.menu;
		tabs.setSize(tabs.getWidth(), scroll.getHeight());
		scroll.setViewport(tabs);
		tabs.resetActive(false);
	}

}
