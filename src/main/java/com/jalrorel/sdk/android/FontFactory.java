package com.jalrorel.sdk.android;

import java.util.Hashtable;

/** Loads the YC bitmap fonts once, by path or by the ids of the current {@link Engine}. */
public final class FontFactory {
    private static Hashtable fonts = new Hashtable();

    public static TextFont getFont(int id) {
        Engine config = Engine.getInstance();
        switch (id) {
            case Engine.FONT_COUNTER:
                return getFont(config.getCounterPath());
            case Engine.FONT_MAIN:
                return getFont(config.getMainPath());
            case Engine.FONT_HEADLINE:
                return getFont(config.getHeadlinePath());
            default:
                return getFont(config.getDroidSansPath());
        }
    }

    public static synchronized TextFont getFont(String path) {
        TextFont font = (TextFont) fonts.get(path);
        if (font == null) {
            font = BitmapFont.loadFont(path, 0, 0, 0, false, false);
            if (font != null) {
                fonts.put(path, font);
            }
        }
        return font;
    }
}
