package com.jalrorel.sdk.android;

public abstract class MessageBus extends LabeledElement implements Paintable, Clickable {
	private GImage leftCap;
	private GImage tile;
	private GImage rightCap;
	public TextWidget clickHandler;

	public MessageBus(int w, int h, GImage leftCap, GImage slide, GImage rightCap, TextWidget title) {
		super(w, h, "");
		this.leftCap = leftCap;
		this.tile = slide;
		this.rightCap = rightCap;
		clickHandler = title;
		messageListeners.add("CLICK", new ClickMessageHandler(this));
	}

	@Override
	public void draw(final Graphics g) {
		int x = 0;
		stop: {
			while (true) {
				if (x >= getWidth() - rightCap.getWidth()) {
					break stop;
				}
				this.tile.draw(g, x, 0, 0);
				x += tile.getWidth();
			}
		}
		leftCap.draw(g, 0, 0, 0);
		rightCap.draw(g, getWidth() - rightCap.getWidth(), 0, 0);
		if (clickHandler != null) {
			clickHandler.draw(g);
		}
		return;
	}
}
