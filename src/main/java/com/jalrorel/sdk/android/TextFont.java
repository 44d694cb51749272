/*
 * Font contract for measuring string width, reporting line height and drawing a string with an
 * anchor value.
 */
package com.jalrorel.sdk.android;

public interface TextFont {
  int getStringWidth(String s);

  int getHeight();

  void drawString(Graphics g, String text, int x, int y, int anchor);
}
