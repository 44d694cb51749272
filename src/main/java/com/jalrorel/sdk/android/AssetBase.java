package com.jalrorel.sdk.android;

/** MIDP Canvas: a Displayable that paints itself and takes keys and touches from the GameView. */
public abstract class AssetBase extends BaseComponent {

	protected AssetBase() {
		if (AppCtrl.midletview != null) {
			width = AppCtrl.midletview.canvasWidth;
			height = AppCtrl.midletview.canvasHeight;
		}
	}

	public abstract void paint(Graphics g);

	public void onKeyPressed(int keyCode) {
	}

	public void onKeyReleased(int keyCode) {
	}

	public void onPointerPressed(int x, int y) {
	}

	public void onPointerDragged(int x, int y) {
	}

	public void onPointerReleased(int x, int y) {
	}

	public void sizeChanged(int w, int h) {
	}

	@Override
	protected void setSize(int w, int h) {
		super.setSize(w, h);
		sizeChanged(w, h);
	}

	/** Asks the view to paint this canvas soon. */
	public final void repaint() {
		if (AppCtrl.midletview != null) {
			AppCtrl.midletview.requestRender();
		}
	}

	/** Paints this canvas now, if it is shown. */
	public final void serviceRepaints() {
		if (AppCtrl.midletview != null && AppCtrl.currentCanvas == this) {
			AppCtrl.midletview.render();
		}
	}

	/** MIDP game actions: UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8 (number keys and the d-pad). */
	public int getGameAction(int keyCode) {
		switch (keyCode) {
		case 50: case 19: return 1;
		case 52: case 21: return 2;
		case 54: case 22: return 5;
		case 56: case 20: return 6;
		case 53: case 23: return 8;
		default: return 0;
		}
	}
}
