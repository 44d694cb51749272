package com.jalrorel.sdk.android;

public abstract class BarWithOverlay extends MessageBus implements Paintable,
		Clickable {
	//-> Fields
	private GImage overlay;
	private int offsetX, offsetY;

	//<- Construction
	public BarWithOverlay(int w, int h, GImage leftCap, GImage slide, GImage rightCap, TextWidget title,
			GImage overlay, int offsetX, int offsetY) {
		super(w, h, leftCap, slide, rightCap, title);
		this.overlay = overlay;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	//<- LabeledElement
	@Override
	public final void draw(final Graphics g) {
		super.draw(g);
		overlay.draw(g, offsetX, offsetY, 0);
		if(clickHandler != null)
			clickHandler.draw(g);
	}
}
