/*
 * Bar that paints an extra image at a fixed offset on top of the base bar, keeping the text label
 * on top.
 */
package com.jalrorel.sdk.android;

public abstract class BarWithOverlay extends MessageBus implements Paintable,
		Clickable {
	//-> Fields
	private GImage overlay;
	private int offsetX, offsetY;

	//<- Construction
	public BarWithOverlay(int w, int h, GImage leftCap, GImage tile, GImage rightCap, TextWidget label,
			GImage overlay, int offsetX, int offsetY) {
		super(w, h, leftCap, tile, rightCap, label);
		this.overlay = overlay;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	//<- LabeledElement
	@Override
	public final void draw(final Graphics g) {
		// The base draw already paints the label, so it is painted a second time after the overlay
		// to stay visible above it.
		super.draw(g);
		overlay.draw(g, offsetX, offsetY, 0);
		if(label != null)
			label.draw(g);
	}
}
