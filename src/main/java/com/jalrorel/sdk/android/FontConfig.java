package com.jalrorel.sdk.android;

public final class FontConfig extends Engine {
	public static void install() {
		Engine.instance = new FontConfig();
	}

	@Override
	public final int getLineHeight() {
		return 25;
	}

	@Override
	public final int getAscent() {
		return 22;
	}

	@Override
	public final String getLogoFontPath() {
		return "/yourcraft/fonts/YCLogoCounter/1";
	}

	@Override
	public final String getMainFontPath() {
		return "/yourcraft/fonts/YCMain/1";
	}

	@Override
	public final String getHeadlineFontPath() {
		return "/yourcraft/fonts/YCHeadlineRed/1";
	}

	@Override
	public final String getBodyFontPath() {
		return "/yourcraft/fonts/DroidSans/1";
	}
}
