package com.jalrorel.sdk.android;

/**
 * Draws frames of one sprite animation through SpriteAnimation. frameIndex is only ever set to 0
 * here, so getWidth, getHeight, draw and drawRegion all use the first frame.
 */
public final class AnimatedImage extends GImage {

	private int animationId;
	private int frameIndex;

	/**
	 * Create an image that draws frames of an animation.
	 * @param animationId Animation id.
	 * @param sequence Ignored.
	 * @return New image.
	 */
	public static AnimatedImage loadFromAnimation(int animationId, int sequence) {
		// Any exception is logged and turns into a null result. The sequence argument is never
		// stored.
		try {
			AnimatedImage image = new AnimatedImage();
			image.animationId = animationId;
			image.frameIndex = 0;
			return image;
		} catch (Exception ex) {
			GameThread.current.log("GImage::loadFromAnimation: \""
					+ ex.getMessage() + "");
			return null;
		}
	}

	@Override
	public final int getWidth() {
		return SpriteAnimation.getWidth(animationId, frameIndex);
	}

	@Override
	public final void draw(Graphics g, int x, int y, int anchor) {
		SpriteAnimation.drawFrame(g, x, y, animationId, frameIndex);
	}

	@Override
	public final void drawRegion(Graphics g, int src_x, int src_y, int w, int h,
			int transform, int x_dest, int y_dest, int anchor) {
		// The source rectangle, transform and anchor are ignored; the whole current frame is drawn
		// at the destination.
		SpriteAnimation.drawFrame(g, x_dest, y_dest, animationId, frameIndex);
	}

	@Override
	public final int getHeight() {
		return SpriteAnimation.getHeight(animationId, frameIndex);
	}

	/**
	 * A tick past the last frame wraps around, so with 4 frames, tick 6 draws frame 2. Ticks
	 * within range are used directly.
	 */
	public final void drawFrame(Graphics g, int x, int y, int tick) {
		int frame;
		// A single-frame animation draws frame 0 whatever the tick.
		if (SpriteAnimation.getFrameCount(animationId) == 1) {
			frame = 0;
		} else if (SpriteAnimation.getFrameCount(animationId) - 1 < tick) {
			frame = tick % SpriteAnimation.getFrameCount(animationId);
		} else {
			frame = tick;
		}
		SpriteAnimation.drawFrame(g, x, y, animationId, frame);
	}
}
