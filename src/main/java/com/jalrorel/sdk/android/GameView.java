package com.jalrorel.sdk.android;

import android.content.Context;
import android.graphics.Canvas;

/** The view AppCtrl shows: paints the current canvas into a frame image and posts it to the surface. */
public final class GameView extends GameSurfaceView {

	/** True once the view has its size, so the canvas can be painted. */
	public volatile boolean ready = false;

	/** The last painted frame. */
	public Glyph frame = null;

	/** A repaint was asked for and not yet done. */
	private volatile boolean pending = false;

	private final Runnable renderTask = new Runnable() {
		public void run() {
			if (pending) {
				render();
			}
		}
	};

	public GameView(Context context) {
		super(context);
	}

	@Override
	public void attachCanvas(AssetBase canvas) {
		if (canvas != null) {
			setCanvasSize(-1, -1);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		ready = w > 0 && h > 0;
	}

	public void requestRender() {
		pending = true;
		post(renderTask);
	}

	public synchronized void render() {
		pending = false;
		AssetBase canvas = AppCtrl.getCurrentCanvas();
		if (canvas == null || canvasWidth <= 0 || canvasHeight <= 0) {
			return;
		}
		if (frame == null || frame.getWidth() != canvasWidth || frame.getHeight() != canvasHeight) {
			frame = Glyph.createImage(canvasWidth, canvasHeight);
		}
		canvas.paint(new CanvasGraphics(frame));
		Canvas surface = holder.lockCanvas();
		if (surface != null) {
			surface.drawBitmap(frame.bitmap, offsetX, offsetY, null);
			holder.unlockCanvasAndPost(surface);
		}
	}

	public synchronized void dispose() {
		ready = false;
		removeCallbacks(renderTask);
		frame = null;
	}
}
