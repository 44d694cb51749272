/*
 * Horizontally stretchable bar built from a left cap, a repeated tile and a right cap, with an
 * optional label, which registers a CLICK handler for itself.
 */
package com.jalrorel.sdk.android;

public abstract class MessageBus extends LabeledElement implements Paintable, Clickable {
	private GImage leftCap;
	private GImage tile;
	private GImage rightCap;
	public TextWidget label;

	public MessageBus(int w, int h, GImage leftCap, GImage tile, GImage rightCap, TextWidget label) {
		super(w, h, "");
		this.leftCap = leftCap;
		this.tile = tile;
		this.rightCap = rightCap;
		this.label = label;
		messageListeners.add("CLICK", new ClickMessageHandler(this));
	}

	@Override
	public void draw(final Graphics g) {
		int x = 0;
		// Tiles are laid from x = 0 until the right cap's start. With width 100, a right cap of 10
		// and a tile of 40, tiles go at 0, 40 and 80, and the caps painted afterwards cover the
		// overhang. A tile of zero width would never end the loop.
		while (x < getWidth() - rightCap.getWidth()) {
			this.tile.draw(g, x, 0, 0);
			x += tile.getWidth();
		}
		leftCap.draw(g, 0, 0, 0);
		rightCap.draw(g, getWidth() - rightCap.getWidth(), 0, 0);
		if (label != null) {
			label.draw(g);
		}
	}
}
