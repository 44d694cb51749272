package com.jalrorel.sdk.android;

/**
 * Stand-in for the ServerAd ad service, because the ad service and its
 * server can't be had. It only lets the game's calls run: no ads are fetched or shown.
 */
public final class ServerAd {

	private ServerAd() {
	}

	/** ServerAd.init, called once from GameEngine.initGame. */
	public static void init(int a, int b, long c, long d, int e, int f, boolean g, boolean h, int i, int j) {
	}

	/** Called each time the game enters its main menu. */
	public static void onMainMenu() {
	}

	/** Called when the player picks Play in the main menu. */
	public static void onMenuChoice() {
	}
}
