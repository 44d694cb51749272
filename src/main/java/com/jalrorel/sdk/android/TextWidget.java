package com.jalrorel.sdk.android;

import java.util.Vector;

public final class TextWidget implements Paintable {

	private String text;
	private TextFont font;
	private int x;
	private int y;
	private int maxWidth;
	private int maxHeight;
	private int right;
	private int bottom;
	private int anchor;
	private Vector lines = null;
	private int cachedHeight = -1;
	private int cachedLines = -1;

	public TextWidget(String text, TextFont font, int x, int y, int maxWidth,
			int maxHeight, int anchor) {
		this.text = text;
		this.font = font;
		this.x = x;
		this.y = y;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.right = x + maxWidth;
		this.bottom = y + maxHeight;
		this.anchor = anchor;
	}

	public static int measureHeight(String string, TextFont font,
			int maxWidth) {
		Vector v = wrapText(string, font, maxWidth);
		return v.size() * font.getHeight();
	}

	private static Vector wrapText(String text, TextFont font,
			int maxWidth) {
		String textToParse = text;
		Vector result = new Vector();

		while (true) {
			String textNextRow = "";
			int pointerStart = 0;
			int pointerEnd = 0;

			while ((font.getStringWidth(textNextRow) < maxWidth)
					&& (textToParse.length() > pointerEnd)) {
				if (textToParse.charAt(pointerEnd) == '\n') {
					break;
				}

				textNextRow = new StringBuffer().append(textNextRow)
						.append(textToParse.charAt(pointerEnd)).toString();
				pointerEnd++;
			}

			if ((textToParse.length() > pointerEnd + 1) && (pointerEnd > 4)) {
				while ((textToParse.charAt(pointerEnd) != ' ')
						&& (textToParse.charAt(pointerEnd) != '\n')
						&& (pointerEnd != 0)) {
					pointerEnd--;
				}

				if (pointerEnd == 0) {
					pointerEnd = textNextRow.length();
				}
			}

			result.addElement(textNextRow.substring(
					pointerStart, pointerEnd));

			if (textToParse.length() == pointerEnd) {
				break;
			}

			if (textToParse.charAt(pointerEnd) == '\n') {
				pointerEnd++;
			}

			textToParse = textToParse.substring(pointerEnd);
		}

		return result;
	}

	public final int getHeight() {
		if (cachedHeight == -1) {
			cachedHeight = measureHeight( text, font, maxWidth );
		}
		
		return cachedHeight;
	}
	
	public final void setPosition(int x, int y) {
		this.x = x;
		this.right = x + maxWidth;
		this.y = y;
		this.bottom = y + maxHeight;
	}

	@Override
	public final void draw(Graphics g) {
		if (lines == null) {
			lines = wrapText(text, font, maxWidth);
		}
		
		int lineCount = lines.size();
		int actualHeight = font.getHeight() * lineCount;
		int startY = y;
		if (actualHeight > maxHeight && lineCount > 1) {
			// we need to cut off some of the
			// text
			actualHeight = maxHeight;
			final int visibleLines = (actualHeight / font.getHeight());
			lineCount = visibleLines;
			lines.setSize(visibleLines);
			final String lastLine = (String) lines
					.elementAt(visibleLines - 1);
			final String newLastLine = lastLine
					.substring(0, Math.max(0, lastLine.length() - 3))
					.concat("...");
			lines.removeElementAt(visibleLines - 1);
			lines.addElement(newLastLine);
		}

		// vertical alignment
		if ((anchor & 8) == 8) {
			// don't do anything
		} else if ((anchor & 0x10) == 0x10) {
			startY = bottom - actualHeight;
		} else if ((anchor & 0x40) == 0x40) {
			startY = y + ( (maxHeight - actualHeight) / 2 );
		}

		for (int i = 0; i < lineCount; ++i) {
			String line = (String) lines.elementAt(i);
			TextFont f = font;
			int x1 = x;
			int right = this.right;

			// horizontal alignment
			final int lineWidth = f.getStringWidth(line);
			if ((anchor & 2) == 2) {
				// do nothing
			} else if ((anchor & 4) == 4) {
				x1 = right - lineWidth;
			} else if ((anchor & 0x20) == 0x20) {
				x1 += (right - x1 - lineWidth) / 2;
			}
			
			f.drawString(g, line, x1, startY + (font.getHeight() * i), 0);
		}
	}
}
