package com.jalrorel.sdk.android;

/** MIDP Display: shows one Displayable at a time in the GameView. */
public final class DisplayManager {

	public static BaseComponent slotA = null;
	public static Command slotB = null;
	public static Object emptyKey = null;

	private static final DisplayManager instance = new DisplayManager();

	public DisplayManager() {
	}

	public static DisplayManager getInstance() {
		return instance;
	}

	public BaseComponent getDisplayable() {
		return AppCtrl.currentDisplayable;
	}

	/** Shows the alert; it returns to next when it is done. */
	public void setDisplayable(BaseComponent alert, BaseComponent next) {
		AppCtrl.nextDisplayable = next;
		setDisplayable(alert);
	}

	public void setDisplayable(BaseComponent next) {
		BaseComponent old = AppCtrl.currentDisplayable;
		if (old == next) {
			return;
		}
		if (old != null) {
			old.setActive(false);
		}
		AppCtrl.currentDisplayable = next;
		AppCtrl.currentCanvas = next instanceof AssetBase ? (AssetBase) next : null;
		if (AppCtrl.midletview != null) {
			AppCtrl.midletview.attachCanvas(AppCtrl.currentCanvas);
		}
		if (next != null) {
			next.setActive(true);
		}
	}
}
