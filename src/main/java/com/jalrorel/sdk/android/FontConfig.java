/*
 * Installs itself as Engine.instance, supplying a fixed badge position of (25, 22) and the
 * resource paths of four fonts.
 */
package com.jalrorel.sdk.android;

public final class FontConfig extends Engine {
	public static void install() {
		// Replaces whatever Engine instance was set before.
		Engine.instance = new FontConfig();
	}

	@Override
	public final int getBadgeX() {
		return 25;
	}

	@Override
	public final int getBadgeY() {
		return 22;
	}

	@Override
	public final String getCounterPath() {
		return "/yourcraft/fonts/YCLogoCounter/1";
	}

	@Override
	public final String getMainPath() {
		return "/yourcraft/fonts/YCMain/1";
	}

	@Override
	public final String getHeadlinePath() {
		return "/yourcraft/fonts/YCHeadlineRed/1";
	}

	@Override
	public final String getDroidSansPath() {
		return "/yourcraft/fonts/DroidSans/1";
	}
}
