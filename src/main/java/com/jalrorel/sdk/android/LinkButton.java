package com.jalrorel.sdk.android;

/** A bar button of the news page that opens its action URL (demo / buy). */
public final class LinkButton extends BarWithOverlay {
	private String action;

	public LinkButton(int w, int h, GImage leftCap, GImage tile, GImage rightCap, TextWidget label,
			GImage overlay, int offsetX, int offsetY, String action) {
		super(w, h, leftCap, tile, rightCap, label, overlay, offsetX, offsetY);
		this.action = action;
	}

	@Override
	public final void onClick(int x, int y) {
		Browser.open(action);
	}
}
