/*
 * Lays out and draws one list entry made of an optional SpriteSheet icon and optional word-wrapped
 * BitmapFont text. layout(maxWidth) must run before paint. It measures the icon, wraps the text
 * into (start, length) pairs in lineBounds, and sets iconWidth, lineWidth, height and totalWidth.
 * paint then uses those values to centre the icon and text in the width it is given.
 */
import com.jalrorel.sdk.android.Graphics;

final class TextItem {

    short[] lineBounds;
    private SpriteSheet icons;
    private int iconIndex;
    BitmapFont font;
    String text;
    int totalWidth;
    int lineWidth;
    int iconWidth;
    int height;
    int minHeight;
    int padding = 2;
    boolean disabled;
    boolean keepWithNext;
    boolean hidden;

    TextItem(SpriteSheet ss, int iconIndex) {
        this(ss, iconIndex, null, null, 0);
    }

    /**
     * The sheet's animRanges holds two entries per animation. If there is no sheet, or iconIndex
     * names no animation, it is set to -1 and no icon is drawn.
     */
    TextItem(SpriteSheet ss, int iconIndex, BitmapFont font, String text, int minItemHeight) {
        icons = ss;
        this.iconIndex = iconIndex;
        this.font = font;
        this.text = text;
        minHeight = minItemHeight;
        height = 0;
        if (icons == null || iconIndex >= (icons.animRanges.length >> 1)) {
            this.iconIndex = -1;
        }
    }

    TextItem(BitmapFont bitmapFont, String text, int minItemHeight) {
        this(null, 0, bitmapFont, text, minItemHeight);
    }

    /**
     * Height starts at minHeight. An icon makes it at least the icon frame height, plus padding
     * above and below. Text is wrapped to the width left after the icon and three paddings: with
     * maxWidth 200, a 32-pixel icon and padding 2, that leaves 162.
     */
    final void layout(int maxWidth) {
        iconWidth = 0;
        lineWidth = 0;
        height = minHeight;
        if (icons != null && iconIndex >= 0) {
            iconWidth = icons.getFrameWidth(iconIndex);
            height = Math.max(height, icons.getFrameHeight(iconIndex));
            height += padding + padding;
        }
        if (text != null) {
            lineWidth = maxWidth - iconWidth - padding - padding - padding;
            short[] lines;
            if (text == null) {
                lines = null;
            } else {
                // first pass counts the lines, second pass fills them in
                int lineCount = wrapText(font, text, lineWidth, null);
                lines = new short[lineCount + lineCount];
                wrapText(font, text, lineWidth, lines);
            }
            lineBounds = lines;
            // Text that fits on one line shrinks lineWidth to its real width, so paint can centre
            // it tightly.
            if (lineBounds.length >> 1 == 1) {
                lineWidth = font.stringWidth(text);
            }
            // The text block's height is its line count times the line height, plus padding above
            // and below.
            height = Math.max(height, font.lineHeightValue() * (lineBounds.length >> 1)) + padding + padding;
        }
        totalWidth = iconWidth + lineWidth;
    }

    // Stores start index and length of each wrapped line as pairs; returns the line count.
    private static int wrapText(BitmapFont fontData, String text, int maxWidth, short[] lines) {
        // Words are added to the current line one at a time, and each word's width is measured
        // together with the space before it. For "ab cd" with room only for "ab", the pairs are
        // (0, 2) and (3, 2). The separating space or newline is skipped and belongs to neither
        // line.
        int textLength = text.length();
        int lineIndex = 0;
        int currentWidth = 0;
        int currentIndex = 0;
        int lineStart = 0;
        while (lineStart < textLength) {
            int spaceAfterIndex = currentIndex;
            if (currentIndex < textLength && text.charAt(currentIndex) == ' ') {
                spaceAfterIndex++;
            }
            int firstSpaceIndex = text.indexOf(' ', spaceAfterIndex);
            int newLineIndex = text.indexOf('\n', spaceAfterIndex);
            int spaceOrNewLineIndex;
            if (firstSpaceIndex < 0) {
                spaceOrNewLineIndex = newLineIndex;
            } else {
                spaceOrNewLineIndex = newLineIndex < 0 ? firstSpaceIndex : Math.min(firstSpaceIndex, newLineIndex);
            }
            // When no separator follows, the word runs to the end of the text.
            if (spaceOrNewLineIndex > textLength || spaceOrNewLineIndex < 0) {
                spaceOrNewLineIndex = textLength;
            }
            boolean isNewLine = spaceOrNewLineIndex < textLength && text.charAt(spaceOrNewLineIndex) == '\n';
            currentWidth += fontData.stringWidthRange(text, currentIndex, spaceOrNewLineIndex - currentIndex);
            // If the word fits and a space follows, the line keeps growing and the running width
            // carries over. A newline or the end of the text closes the line here.
            if (currentWidth <= maxWidth) {
                if (spaceOrNewLineIndex < textLength && !isNewLine) {
                    currentIndex = spaceOrNewLineIndex;
                    continue;
                }
                currentIndex = spaceOrNewLineIndex;
            }
            // A word too wide for an empty line is still placed whole on its own line, so the loop
            // always advances.
            if (currentIndex == lineStart) {
                currentIndex = spaceOrNewLineIndex;
            }
            if (lines != null) {
                lines[lineIndex + lineIndex] = (short) lineStart;
                lines[lineIndex + lineIndex + 1] = (short) (currentIndex - lineStart);
            }
            lineIndex++;
            if (currentIndex < textLength && (text.charAt(currentIndex) == ' ' || text.charAt(currentIndex) == '\n')) {
                currentIndex++;
            }
            lineStart = currentIndex;
            currentWidth = 0;
        }
        return lineIndex;
    }

    /**
     * The icon and text block is centred in width starting at x. The icon is drawn at its own
     * centre with anchor 3 and is vertically centred in height, and the text lines are vertically
     * centred as a block. Without an icon, the text is drawn with anchor 1 at the block's centre
     * x.
     */
    final void paint(Graphics g, int x, int y, int width) {
        int itemX = (width - iconWidth - lineWidth >> 1) + x;
        if (icons != null && iconIndex >= 0) {
            icons.draw(g, iconIndex, itemX + (iconWidth >> 1), y + (height >> 1), 0, 3);
            itemX += padding + iconWidth;
        }
        if (text != null) {
            int textHeight = font.lineHeightValue() * (lineBounds.length >> 1);
            int lineY = (height - textHeight >> 1) + y;
            int anchor = 0;
            if (iconIndex < 0) {
                itemX += lineWidth >> 1;
                anchor = 1;
            }
            int i = 0;
            while (i < lineBounds.length >> 1) {
                // lineBounds holds each line's start and length as a pair, and lines are drawn one
                // line height apart.
                font.drawText(g, text, lineBounds[i + i], lineBounds[i + i + 1], itemX, lineY, anchor);
                lineY += font.lineHeightValue();
                i++;
            }
        }
    }
}
