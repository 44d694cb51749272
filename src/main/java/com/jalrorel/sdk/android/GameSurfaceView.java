/*
 * Base SurfaceView that routes Android key and touch input to whatever canvas
 * AppCtrl.getCurrentCanvas() returns at that moment. Key codes pass through the fixed keyCodeMap
 * and then the optional static extraKeyMap. Touch positions are shifted by offsetX and offsetY
 * before reaching the canvas. Size and focus changes are pushed to the canvas, followed by a
 * repaint, and surface lifecycle callbacks maintain surfaceReady.
 */
package com.jalrorel.sdk.android;

import android.content.Context;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class GameSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {
	
	/**
	 * Optional second-stage table of {from, to} pairs, applied after keyCodeMap; null disables it.
	 * It is static, so every instance shares it.
	 */
	private static volatile int[][] extraKeyMap = null;
	
	public int canvasWidth = 0;
	public int canvasHeight = 0;
	private Paint paint = new Paint();
	/**
	 * Subtracted from raw touch coordinates so the canvas receives positions relative to its own
	 * origin.
	 */
	public int offsetX = 0;
	public int offsetY = 0;

	/**
	 * Added to the width and height passed to setCanvasSize before they reach the canvas.
	 */
	private int insetX = 0;
	private int insetY = 0;
	// Android key code to game key code.
	private final int[][] keyCodeMap = new int[][] {
			new int[] { KeyEvent.KEYCODE_0, 48 },
			new int[] { KeyEvent.KEYCODE_1, 49 },
			new int[] { KeyEvent.KEYCODE_2, 50 },
			new int[] { KeyEvent.KEYCODE_3, 51 },
			new int[] { KeyEvent.KEYCODE_4, 52 },
			new int[] { KeyEvent.KEYCODE_5, 53 },
			new int[] { KeyEvent.KEYCODE_6, 54 },
			new int[] { KeyEvent.KEYCODE_7, 55 },
			new int[] { KeyEvent.KEYCODE_8, 56 },
			new int[] { KeyEvent.KEYCODE_9, 57 },
			new int[] { KeyEvent.KEYCODE_STAR, 42 },
			new int[] { KeyEvent.KEYCODE_POUND, 35 },
			new int[] { KeyEvent.KEYCODE_DPAD_UP, 19 },
			new int[] { KeyEvent.KEYCODE_DPAD_DOWN, 20 },
			new int[] { KeyEvent.KEYCODE_DPAD_LEFT, 21 },
			new int[] { KeyEvent.KEYCODE_DPAD_RIGHT, 22 },
			new int[] { KeyEvent.KEYCODE_DPAD_CENTER, 23 },
			new int[] { KeyEvent.KEYCODE_BACK, 1048560 },
			new int[] { KeyEvent.KEYCODE_MENU, 1048561 },
			new int[] { KeyEvent.KEYCODE_A, 1048562 },
			new int[] { KeyEvent.KEYCODE_B, 1048563 },
			new int[] { KeyEvent.KEYCODE_X, 1048564 },
			new int[] { KeyEvent.KEYCODE_Y, 1048565 }, };
	private int mappedCode = 0;
	private int lookupKey = 0;
	private int keyCode = 0;
	private int action = 0;
	private AssetBase activeCanvas = null;
	private int mappedCommand = 0;
	private int touchAction = 0;
	private boolean handled = false;
	private AssetBase touchCanvas = null;
	private int currentX = 0;
	private int currentY = 0;
	/**
	 * Unlike the other scratch fields, these carry the last reported touch point from one move
	 * event to the next.
	 */
	private int pointerX;
	private int pointerY;
	public SurfaceHolder holder;
	/**
	 * Set true in surfaceCreated and false on pause or when the surface is destroyed.
	 */
	public boolean surfaceReady = false;

	public GameSurfaceView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		holder = getHolder();
		holder.addCallback(this);
	}

	/**
	 * Swallows any exception from the lookup or the repaint, so size and focus callbacks never
	 * propagate it.
	 */
	private static void repaintCanvas() {
		try {
			AssetBase canvas = AppCtrl.getCurrentCanvas();
			if (canvas != null) {
				canvas.repaint();
			}
		} catch (Exception e) {
		}
	}

	public final void onPause() {
		surfaceReady = false;
	}

	public final void setCanvasSize(int width, int height) {
		// A negative dimension means use the view's current size; for example, setCanvasSize(-1,
		// 800) on a 480-pixel-wide view yields canvasWidth 480 + insetX.
		if (width < 0) {
			width = getWidth();
		}
		canvasWidth = width + insetX;
		if (height < 0) {
			height = getHeight();
		}
		canvasHeight = height + insetY;
		AssetBase canvas = AppCtrl.getCurrentCanvas();
		if (canvas != null) {
			// Both the public fields and setSize are updated so the canvas sees the new size
			// before the repaint below.
			canvas.width = this.canvasWidth;
			canvas.height = this.canvasHeight;
			canvas.setSize(this.canvasWidth, this.canvasHeight);
		}
		repaintCanvas();
	}

	public abstract void attachCanvas(AssetBase canvas);

	@Override
	public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
		keyCode = keyEvent.getKeyCode();
		// Returning false lets the system handle volume keys.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return false;
		}
		// Auto-repeat events are consumed without notifying the canvas, so holding a key gives one
		// press and one release.
		if (keyEvent.getRepeatCount() > 0) {
			return true;
		}
		action = keyEvent.getAction();
		if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP) {
			SystemClock.sleep(10L);
			return super.dispatchKeyEvent(keyEvent);
		}
		activeCanvas = AppCtrl.getCurrentCanvas();
		if (activeCanvas == null) {
			SystemClock.sleep(10L);
			return super.dispatchKeyEvent(keyEvent);
		}
		mappedCode = 0;
		int i = 0;
		// Linear search of the fixed table; an unmatched key leaves mappedCode at 0.
		while (i < keyCodeMap.length) {
			if (keyCodeMap[i][0] == keyCode) {
				mappedCode = keyCodeMap[i][1];
				break;
			}
			i++;
		}
		if (extraKeyMap != null) {
				// The extra table is keyed by the translated code when one exists, else by the raw
				// Android code, and a match replaces the result. For example, if keyCodeMap gives
				// 23 for DPAD_CENTER and extraKeyMap holds {23, 7}, the canvas receives 7.
				lookupKey = mappedCode == 0 ? keyCode : mappedCode;
				for (i = 0; i < extraKeyMap.length; i++) {
					if (extraKeyMap[i][0] == lookupKey) {
						mappedCode = extraKeyMap[i][1];
						break;
					}
				}
		}
		mappedCommand = mappedCode;
		// Zero means neither table matched, so the event falls back to default handling.
		if (mappedCommand == 0) {
			SystemClock.sleep(10L);
			return super.dispatchKeyEvent(keyEvent);
		}
		if (action == KeyEvent.ACTION_DOWN) {
			activeCanvas.onKeyPressed(mappedCommand);
		} else {
			activeCanvas.onKeyReleased(mappedCommand);
		}
		SystemClock.sleep(10L);
		return true;
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
		touchAction = motionEvent.getAction();
		touchCanvas = AppCtrl.getCurrentCanvas();
		if (touchCanvas != null) {
			handled = false;
			switch (touchAction) {
			case MotionEvent.ACTION_DOWN:
				// The press point becomes the reference for the drag filtering below.
				pointerX = (int) motionEvent.getX() - offsetX;
				pointerY = (int) motionEvent.getY() - offsetY;
				touchCanvas.onPointerPressed(pointerX, pointerY);
				handled = true;
				break;
			case MotionEvent.ACTION_MOVE:
				currentX = (int) motionEvent.getX() - offsetX;
				currentY = (int) motionEvent.getY() - offsetY;
				// Drags are reported only when the pointer moves more than 2 pixels on either axis
				// from the last reported point. From (100,100), a move to (102,101) is dropped,
				// but (103,100) is sent and becomes the new reference.
				if (Math.abs(currentX - pointerX) > 2
						|| Math.abs(currentY - pointerY) > 2) {
					pointerX = currentX;
					pointerY = currentY;
					touchCanvas.onPointerDragged(pointerX, pointerY);
				}
				handled = true;
				SystemClock.sleep(10L);
				break;
			case MotionEvent.ACTION_UP:
				// Resets the reference point; the release itself is reported at the event's own
				// position.
				pointerX = 0;
				pointerY = 0;
				touchCanvas.onPointerReleased(
						(int) motionEvent.getX() - offsetX, (int) motionEvent
								.getY()
								- offsetY);
				handled = true;
			default:
			}
			SystemClock.sleep(10L);
			return handled;
		}
		// With no current canvas, the event goes to default handling.
		SystemClock.sleep(10L);
		return super.dispatchTouchEvent(motionEvent);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Forwards every view resize to the canvas through setCanvasSize.
		setCanvasSize(w, h);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		AssetBase canvas = AppCtrl.getCurrentCanvas();
		if (canvas != null) {
			// Passes the focus state to the canvas through setActive before repainting.
			canvas.setActive(hasFocus);
		}
		repaintCanvas();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = false;
		surfaceReady = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}
}
