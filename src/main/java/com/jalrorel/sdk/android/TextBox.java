package com.jalrorel.sdk.android;

public class TextBox extends NodeContainer {
    public String text = null;

    private int textX = 0, textY = 0, offsetU = 0;
    public int marginLeft = 0, marginRight = 0;
    private int reservedV = 0;
    private int reservedW = 0;

    TextFont font = null;

    private boolean centerHorizontally = true, centerVertically = true;

    public boolean wrapText = false;

    private int alignFlags = 0;

    private MessageHandler listener = new TextBoxListener(this);

    public TextBox(int width, int height, String text) {
        super(width, height);
        this.text = text;
        font = FontFactory.getFont(ScreenConfig.getInstance().getFontId());

        int am;
        int clen;
        String sss;
        sss = this.text;
        if (wrapText) {
            sss = Geometry.wrapText(this.text, getWidth() - marginLeft - marginRight - 4, font);
        }
        if (centerHorizontally) {
            textX = getWidth() / 2 - font.getStringWidth(Geometry.longestLine(sss)) / 2;
            if (textX < 0) {
                textX = 0;
            }
        }
        if (centerVertically) {
            // number of text lines
            clen = sss.length() > 0 ? 1 : 0;
            for (int ii = 0; ii < sss.length(); ii++) {
                if (sss.charAt(ii) == '\n') {
                    clen++;
                }
            }
            textY = getHeight() / 2 - font.getHeight() * clen / 2;
            if (textY < 0) {
                textY = 0;
            }
        }

        am = this.alignFlags;
        this.alignFlags = am;
        if (this.alignFlags != 0) {
            if (wrapText) {
                Geometry.wrapText(this.text, getWidth() - marginLeft - marginRight - 4, font);
            }
            if ((am & 1) != 0) {
                if (!wrapText && text.length() > 0) {
                    setWidth(font.getStringWidth(Geometry.longestLine(text)) + marginLeft + marginRight);
                }
            }
            if ((am & 4) != 0) {
                if (!wrapText && text.length() > 0) {
                    setWidth(font.getStringWidth(Geometry.longestLine(text)) + marginLeft + marginRight);
                }
            }
        }

    }

}
