/*
 * Application object that owns the game canvas and one loop thread. The constructor starts the
 * thread, which idles until onEnter sets running and the window has focus, then initializes the
 * game and runs update and repaint frames about every 40 ms until onExit or exit clears running.
 * onPause sets paused, which makes the loop idle.
 */
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;

import com.jalrorel.sdk.android.DisplayManager;

import java.io.FileInputStream;
import java.io.InputStream;

public final class Main extends com.jalrorel.sdk.android.RegisteredObject implements Runnable {

    public static Main instance;
    public static GameCanvas game;
	public static GameCanvas altCanvas = null;
	public static volatile boolean paused;
	public static String release = android.os.Build.VERSION.RELEASE;
	private static volatile boolean running;
	private static Thread loopThread;

	public Main() {
		instance = this;
		game = new GameCanvas();

		loopThread = new Thread(this);
		loopThread.start();
	}

	public static void setOrientation(int orientation) {
		System.out.println("orientation " + orientation);
		int o = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		if (orientation == 1) {
			o = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		com.jalrorel.sdk.android.AppCtrl.context.setRequestedOrientation(o);
		
		GameUtils.sleep(100);
		game.refresh();
		game.refresh();
		GameUtils.sleep(100);
		game.sizeChanged(0, 0);
	}

	public static final InputStream openStream(String s) {
		return openAsset(s);
	}

	public static InputStream openFile(String s) {
		InputStream is = null;
		try {
			is = new FileInputStream(s);
		} catch (Exception e) {
		}
		return is;
	}

	/**
	 * Strips one leading '/' because asset names are relative, and returns null on any failure;
	 * BitmapFont's load relies on that null to stop reading files.
	 */
	private static InputStream openAsset(String s) {
		InputStream is = null;
		try {
			if (s.charAt(0) == '/') {
				s = s.substring(1);
			}
			AssetManager assMgr = com.jalrorel.sdk.android.AppCtrl.context.getAssets();
			is = assMgr.open(s);
		} catch (Exception e) {
		}
		return is;
	}

	@Override
	protected final void onEnter() {
		DisplayManager.getInstance().setDisplayable(game);
		running = true;
		if (paused) {
			GameEngine.onResume();
		}
	}

	@Override
	protected final void onExit() {
		running = false;
	}

	public final void exit() {
		running = false;
	}

	@Override
	protected final void onPause() {
		GameEngine.onPause();
		paused = true;
	}

	@Override
	public final void run() {
		while (!running) {
			GameUtils.sleep(100);
		}
		while (!com.jalrorel.sdk.android.AppCtrl.context.hasWindowFocus()) {
			System.out.println("waiting for window focus");
			GameUtils.sleep(100);
		}

		try {
			com.jalrorel.sdk.android.SecureStore.setMasks(0x61a80, 0xaae60);

			GameEngine.initGame();
		} catch (Exception e) {
			try {
				// If recording throws, the second exception is recorded; a failure there leaves
				// run.
				GameEngine.recordError(e);
			} catch (Exception e2) {
				GameEngine.recordError(e2);
			}
		}
		long sleeptime;
		long beforeTime = 0L;
		long now;
		while (running) {
			while (paused && running) {
				GameUtils.sleep(500);
			}
			// beforeTime is the earliest start of the next frame: if it is 1040 and the loop
			// arrives at 1025, it waits in 10 ms steps until 1040, then moves it to 1080. If more
			// than 40 ms have passed, it resets to now, so late frames are not made up.
			now = System.currentTimeMillis();
			sleeptime = now - beforeTime;
			while (sleeptime < 0) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException ex) {
				}

				now = System.currentTimeMillis();
				sleeptime = now - beforeTime;
			}

			// frame time is 40 ms
			if (sleeptime > 40L) {
				beforeTime = now;
			} else {
				beforeTime += 40L;
			}

			try {
				GameEngine.updateAudio();
				GameEngine.updateFrame();
				GameEngine.flushEffects();
			} catch (Exception e) {
				try {
					GameEngine.recordError(e);
				} catch (Exception e2) {
					GameEngine.recordError(e2);
				}
			}

			Thread.yield();
			game.refresh();
		}
		DisplayManager.getInstance().setDisplayable(null);
		System.gc();
		loopThread = null;
		System.gc();
		notifyDestroyed();
	}
}
