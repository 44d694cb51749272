/*
 * Node that holds a text string and works out where to draw it inside its width and height, using
 * the engine's current font. The constructor optionally wraps the text, then centers it
 * horizontally by its longest line and vertically by its line count. Both offsets are clamped at
 * zero when the text is larger than the box. TextBoxListener rewraps the text against a
 * container's width when it is messaged.
 */
package com.jalrorel.sdk.android;

public class TextBox extends NodeContainer {
    public String text = null;

    /**
     * textX and textY are the text's drawing offsets inside the box, set by the centering steps
     * below.
     */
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
        // The text is measured with the font for the engine's current font id.
        font = FontFactory.getFont(Engine.getInstance().getFontId());

        int align;
        int lineCount;
        String shownText;
        shownText = this.text;
        if (wrapText) {
            // The wrap width is the box width minus both margins and 4 more units.
            shownText = Geometry.wrapText(this.text, getWidth() - marginLeft - marginRight - 4, font);
        }
        if (centerHorizontally) {
            // For example, a box 100 wide with a longest line of width 60 gives textX = 50 - 30 =
            // 20; a wider line clamps to 0.
            textX = getWidth() / 2 - font.getStringWidth(Geometry.longestLine(shownText)) / 2;
            if (textX < 0) {
                textX = 0;
            }
        }
        if (centerVertically) {
            // number of text lines
            lineCount = shownText.length() > 0 ? 1 : 0;
            for (int i = 0; i < shownText.length(); i++) {
                if (shownText.charAt(i) == '\n') {
                    lineCount++;
                }
            }
            // For example, height 40, font height 10 and 3 lines give 20 - 30/2 = 5.
            textY = getHeight() / 2 - font.getHeight() * lineCount / 2;
            if (textY < 0) {
                textY = 0;
            }
        }

        align = this.alignFlags;
        this.alignFlags = align;
        if (this.alignFlags != 0) {
            if (wrapText) {
                Geometry.wrapText(this.text, getWidth() - marginLeft - marginRight - 4, font);
            }
            if ((align & 1) != 0) {
                if (!wrapText && text.length() > 0) {
                    setWidth(font.getStringWidth(Geometry.longestLine(text)) + marginLeft + marginRight);
                }
            }
            if ((align & 4) != 0) {
                if (!wrapText && text.length() > 0) {
                    setWidth(font.getStringWidth(Geometry.longestLine(text)) + marginLeft + marginRight);
                }
            }
        }

    }

}
