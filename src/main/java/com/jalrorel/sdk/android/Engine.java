package com.jalrorel.sdk.android;

/**
 * Screen configuration of the YC overlay, chosen once by GameThread: FontConfig (small screens) or
 * FontConfig480 (480 and up). Gives the badge position and the bitmap font paths; fonts are asked for by id
 * through {@link FontFactory#getFont(int)}.
 */
public abstract class Engine {
    static Engine instance = null;

    public static final int FONT_COUNTER = 0;
    public static final int FONT_MAIN = 1;
    public static final int FONT_HEADLINE = 2;
    public static final int FONT_BODY = 3;

    public static Engine getInstance() {
        return instance;
    }

    /** x of the unread badge on the logo. */
    public abstract int getBadgeX();

    /** y of the unread badge on the logo. */
    public abstract int getBadgeY();

    public abstract String getCounterPath();

    public abstract String getMainPath();

    public abstract String getHeadlinePath();

    public abstract String getDroidSansPath();

    /** Font of button labels. */
    public int getFontId() {
        return FONT_MAIN;
    }

    /** Font of news titles. */
    public int getTitleFontId() {
        return FONT_HEADLINE;
    }

    /** Font of news text. */
    public int getTextFontId() {
        return FONT_BODY;
    }
}
