/*
 * Loads a bitmap font from numbered resource chunks and measures or draws strings with it.
 * loadFont collects each chunk's characters, metrics and glyph images, then sorts the three lists
 * together by character and records where runs such as 'A'..'Z' start and end. indexOfChar uses
 * those runs to answer by offset or to narrow the window before a binary search. getStringWidth
 * and drawString both walk a string through indexOfChar, adding each glyph's advance.
 */
package com.jalrorel.sdk.android;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class BitmapFont implements TextFont {
  private static int[] scratch = new int[100];
  private boolean ready = false;
  private int height;
  /**
   * chars, glyphs and glyphMetrics are parallel arrays sorted by character after loadFont; each
   * glyphMetrics row holds the x offset, y offset and advance that drawString applies.
   */
  private Glyph[] glyphs;
  private char[] chars;
  private byte[][] glyphMetrics;
  /**
   * Advance for ' ', which gets no glyph of its own; a later chunk's space entry overwrites an
   * earlier one.
   */
  private int spaceWidth;
  
  /**
   * Each pair holds the sorted positions of a run's first and last character, or -1; indexOfChar
   * assumes every character between them is present.
   */
  private int bangIndex = -1;
  private int atIndex = -1;
  
  private int upperAIndex = -1;
  private int upperZIndex = -1;
  
  private int lowerAIndex = -1;
  private int lowerZIndex = -1;
  
  private int cyrUpperAIndex = -1;
  private int cyrUpperYaIndex = -1;
  
  private int cyrLowerAIndex = -1;
  private int cyrLowerYaIndex = -1;
  private static char SEPARATOR = '^';
  private static String separatorString = "" + SEPARATOR;

  /**
   * Returns c's position in chars or -1. A recorded run either answers by offset (with upperAIndex
   * 40, 'C' gives 42) or narrows the window to the side of the run where c must lie, and the
   * remaining window is binary searched.
   */
  private int indexOfChar(char c) {
    int start = 0;
    int end = chars.length - 1;
    if (bangIndex != -1) {
      if (c >= '!' && c <= '@') {
        return bangIndex + (c - '!');
      } else
        if (c < '!') {
          end = bangIndex - 1;
        } else {
          start = atIndex + 1;
        }
    }
    if (upperAIndex != -1) {
      if (c >= 'A' && c <= 'Z') {
        return upperAIndex + (c - 'A');
      } else if (c < 'A') {
        end = upperAIndex - 1;
      } else {
        start = upperZIndex + 1;
      }
    }
    if (lowerAIndex != -1) {
      if (c >= 'a' && c <= 'z') {
        return lowerAIndex + (c - 'a');
      } else if (c < 'a') {
        end = lowerAIndex - 1;
      } else {
        start = lowerZIndex + 1;
      }
    }
    if (cyrUpperAIndex != -1) {
      if (c >= 'А' && c <= 'Я') {
        return cyrUpperAIndex + (c - 'А');
      } else if (c < 'А') {
        end = cyrUpperAIndex - 1;
      } else {
        start = cyrUpperYaIndex + 1;
      }
    }
    if (cyrLowerAIndex != -1) {
      if (c >= 'а' && c <= 'я') {
        return cyrLowerAIndex + (c - 'а');
      } else if (c < 'а') {
        end = cyrLowerAIndex - 1;
      } else {
        start = cyrLowerYaIndex + 1;
      }
    }
    if (start > end) {
      return -1;
    }
    // binary search on array
    
    if (chars[end] == c) {
      // The loop below never tests chars[end], so a match there is handled by moving start onto
      // it, which also ends the loop.
      start = end;
    }
    // If c is present it stays within start..end-1; e.g. chars "BDFH" and c 'F': mid 1 'D' moves
    // start to 1, then mid 2 matches and collapses both bounds to 2.
    while (end - start > 1) {
      int mid = (end + start) >> 1;
      char currentChar = chars[mid];
      if (currentChar > c) {
        end = mid;
      } else if (currentChar < c) {
        start = mid;
      } else {
        end = mid;
        start = mid;
      }
    }
    if (c == chars[start]) {
      return start;
    }
    return -1;
  }

  /**
   * Chunks resourceName0, resourceName1, ... are opened in turn; loading stops at the first chunk
   * found in neither form, and an unreadable table makes the whole call return null.
   */
  public static BitmapFont loadFont(String resourceName, int outerHorizontalLeft, int outerVerticalSpacing, int colorName, boolean horizontalOffsetPoints, boolean option) {
    BitmapFont result = new BitmapFont();
    Vector imgVec = new Vector();
    Vector glyfVec = new Vector();
    int charsRead = 0;
    String set = "";
    // Once set this is never cleared, so every later chunk is looked up without the .dat suffix
    // and its characters are shifted into the 0xFF00 range.
    boolean highByte = false;
    boolean eof = false;
    // These persist across chunks, so an 'I' or 'i' in any later chunk is disabled too.
    boolean seenUpperI = false;
    boolean seenLowerI = false;
    int chunkNum = 0;
    while(!eof) {
      String fileName =  resourceName + chunkNum;
      InputStream in;
      if(highByte == false) {
        in = Geometry.openResource(fileName + ".dat");
      } else {
        in = Geometry.openResource(fileName + "");
      }
      if (in == null) {
        if (highByte == false) {
          // retry the same chunk with glyphs mapped into the 0xFF00 range
          highByte = true;
          continue;
        }
        // Even when the first chunk is missing, the loop ends normally and an empty font with
        // height 0 is returned, not null.
        if (chunkNum == 0) {
          System.out.print("Font not found: " + fileName + "\n");
          eof = true;
          continue;
        } else {
          eof = true;
          continue;
        }
      }
      DataInputStream ds = new DataInputStream(in);
      char[] chars;
      byte[][] glyphMetrics;
      try {
        // Table layout: one unsigned count byte (0 to 255), then per entry a two-byte char and
        // three signed metric bytes, then one height byte; each chunk's height replaces the
        // previous one.
        charsRead = ds.readUnsignedByte();
        chars = new char[charsRead];
        glyphMetrics = new byte[charsRead][3];
        for(int i = 0; i < charsRead; ++i) {
          if(highByte) {
            // e.g. a stored 0x0041 becomes 0xFF41, which is what '_' followed by 'A' looks up in
            // getStringWidth and drawString.
            chars[i] = (char)(ds.readChar() | 0xFF00);
          } else {
            chars[i] = ds.readChar();
          }
          // only the first 'I' and 'i' are kept, later ones are disabled
          if(seenUpperI) {
            if(chars[i] == 'I') {
              chars[i] = 0xFFFF;
            }
          } else if(chars[i] == 'I') {
            seenUpperI = true;
          }

          if(seenLowerI) {
            if(chars[i] == 'i') {
              chars[i] = 0xFFFF;
            }
          } else if(chars[i] == 'i') {
            seenLowerI = true;
          }

          glyphMetrics[i][0] = ds.readByte();
          glyphMetrics[i][1] = ds.readByte();
          glyphMetrics[i][2] = ds.readByte();
        }
        result.height = ds.readByte();
        ds.close();
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }

      InputStream imgIns;
      imgIns = Geometry.openResource(fileName + ".pak");
      
      PngSprite spr = new PngSprite(imgIns);
      spr.recolor(0, 0, 0, false);
      for (int i = 0; i < charsRead; i++) {
        // Frame i belongs to table entry i; spaces are kept out of the lookup table and only set
        // spaceWidth.
        if (chars[i] != ' ') {
          set = set + chars[i];
          glyfVec.addElement(glyphMetrics[i]);
          imgVec.addElement(spr.frames[i]);
        } else {
          result.spaceWidth = glyphMetrics[i][2];
        }
      }
      ++chunkNum;
      try {
        imgIns.close();
      } catch (Exception e) {
      }
      spr.frames = null;
  
    }
    int glyphCount = set.length();
    result.chars = new char[glyphCount];
    set.getChars(0, glyphCount, result.chars, 0);
    result.glyphs = new Glyph[imgVec.size()];
    imgVec.copyInto(result.glyphs);
    result.glyphMetrics = new byte[glyfVec.size()][];
    glyfVec.copyInto(result.glyphMetrics);
    // Selection sort: the smallest remaining character is swapped into i in all three arrays
    // together, keeping them aligned; the switch runs after the swap, so run bounds record final
    // sorted positions.
    for (int i = 0; i < glyphCount; i++) {
      char fc = result.chars[i];
      int fci = i;
      int j = i + 1;
      while (j < glyphCount) {
        if (fc > result.chars[j]) {
          fc = result.chars[j];
          fci = j;
        }
        j++;
      }
      if (i != fci) {
        char tCh = result.chars[i];
        byte[] tGM = result.glyphMetrics[i];
        Glyph tIm = result.glyphs[i];
        result.chars[i] = result.chars[fci];
        result.glyphs[i] = result.glyphs[fci];
        result.glyphMetrics[i] = result.glyphMetrics[fci];
        result.chars[fci] = tCh;
        result.glyphs[fci] = tIm;
        result.glyphMetrics[fci] = tGM;
      }

      // remember the bounds of contiguous ranges for fast lookup
      switch (result.chars[i]) {
      case '!':
        result.bangIndex = i;
        break;
      case '@':
        result.atIndex = i;
        break;

      case 'A':
        result.upperAIndex = i;
        break;
      case 'Z':
        result.upperZIndex = i;
        break;

      case 'a':
        result.lowerAIndex = i;
        break;
      case 'z':
        result.lowerZIndex = i;
        break;

      case 'А':
        result.cyrUpperAIndex = i;
        break;
      case 'Я':
        result.cyrUpperYaIndex = i;
        break;

      case 'а':
        result.cyrLowerAIndex = i;
        break;
      case 'я':
        result.cyrLowerYaIndex = i;
        break;
      default:
        break;
      }
    }

    return result;
  }



  /**
   * Sums advances; spaces add spaceWidth and characters without a glyph add nothing, e.g. "Ab"
   * with advances 7 and 6 gives 13.
   */
  public final int getStringWidth(String text) {
    int space = spaceWidth;
    int sWidth = 0;
    int charIndex;
    int i = 0;
    int length = text.length();
    for (; i < length; i++) {
      char c = text.charAt(i);
      if (c == ' ') {
        sWidth += space;
      }
      // '_' prefixes a character from the 0xFF00 range
      if (c == '_') {
          // '_' must be followed by another character; the pair counts as one glyph.
          c = (char) (0xFF00 | text.charAt(++i));
      }
      charIndex = indexOfChar(c);
      if (charIndex != -1) {
        sWidth += glyphMetrics[charIndex][2];
      }
    }

    return sWidth;
  }

  public final int getHeight() {
    return height;
  }

  /**
   * Anchor bits shift the start point: 1 centres and 8 right-aligns on the string width, 64
   * centres and 32 bottom-aligns on the font height; e.g. width 40 with bit 1 moves x left by 20.
   * Each glyph is then drawn at its offsets and x moves by its advance.
   */
  public final void drawString(Graphics g, String s, int x, int y, int alignString) {
    if ((alignString & 1) == 1) {
      x -= getStringWidth(s) >> 1;
    }

    if ((alignString & 8) == 8) {
      x -= getStringWidth(s);
    }

    if ((alignString & 64) == 64) {
      y -= height >> 1;
    }

    if ((alignString & 32) == 32) {
      y -= height;
    }
    int space = spaceWidth;
    int charIndex;
    int i = 0;
    int length = s.length();
    for (; i < length; i++) {
      char c = s.charAt(i);
      if (c == ' ') {
        x += space;
      }
      if (c == '_') {
          c = (char) (0xFF00 | s.charAt(++i));
      }
      charIndex = indexOfChar(c);
      if (charIndex != -1) {
        g.drawImage(glyphs[charIndex], x + glyphMetrics[charIndex][0], y + glyphMetrics[charIndex][1], 20);
        x += glyphMetrics[charIndex][2];
      }
    }

  }


  public final boolean hasChar(char c) {
    return indexOfChar(c) != -1;
  }
}
