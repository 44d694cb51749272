/*
 * Text and layout helpers: finding the longest line, word wrapping with hyphenated splitting of
 * overwide words, interval and rectangle hit tests, reading a stream fully, and opening named
 * resources through GameThread.resources.
 */
package com.jalrorel.sdk.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

public final class Geometry {
	/**
	 * Returns the line with the most characters; on a tie the earlier line wins, so "ab\ncde\nf"
	 * gives "cde". Text without a line break is returned unchanged.
	 */
	public static String longestLine(String s) {
		if( s.indexOf("\n") == -1 ) return s;
		String currentLine = "", ret = "";
		int maxLineLength = 0, currentLength = 0;
		for( int i = 0; i < s.length(); ++i ) {
			if( s.charAt(i) == '\n' ) {
				if( currentLength > maxLineLength ) {
					maxLineLength = currentLength;
					ret = currentLine;
				}
				currentLine = "";
				currentLength = 0;
				continue;
			}
			currentLine = currentLine + s.charAt(i);
			++currentLength;
		}
		// the last line has no trailing line break
		if( currentLength > maxLineLength ) {
			ret = currentLine;
		}
		return ret;
	}
	/**
	 * Each paragraph is first broken into words, overwide words are split, and the words are then
	 * packed greedily into lines no wider than maxWidth. The lines are trimmed and joined with
	 * "\n", and empty paragraphs stay as blank lines.
	 */
	public static String wrapText( String s, int maxWidth, TextFont f ) {
		Vector v = split( s, "\n" ), words;
		s = "";
		Enumeration e = v.elements(), e2;
		v = new Vector();
		while( e.hasMoreElements() ) {
			String paragraph = (String) e.nextElement();
			if( paragraph.length() == 0 ) v.addElement("");
			else {
				words = split( paragraph, " " );
				for( int i = 0; i < words.size(); ++i ) {
					String word = (String) words.elementAt(i);
					// Words shorter than 3 characters are never split, even when too wide.
					if( f.getStringWidth(word) > maxWidth && word.length() >= 3 ) {
						String w = "";
						for( int j = 0; j < word.length(); ++j ) {
							// The word is cut at the first character that overflows: if "abcde" is
							// too wide, "abcdefgh" becomes "abcd-" and "efgh". The tail is
							// inserted as the next word, so the outer loop checks it again.
							if( f.getStringWidth(w + word.charAt(j)) > maxWidth ) {
								words.setElementAt( w + "-", i );
								if( i == words.size()-1 ) words.addElement( word.substring( j, word.length() ) );
								else words.insertElementAt( word.substring( j, word.length() ), i+1 );
								break;
							}
							w += word.charAt(j);
						}
					}
				}
				paragraph = "";
				e2 = words.elements();
				while( e2.hasMoreElements() ) {
					String word = (String) e2.nextElement();
					if( paragraph.trim().length() > 0 ) {
						if( f.getStringWidth( paragraph + " " + word ) > maxWidth ) {
							v.addElement(paragraph);
							// The line starts with a leading space, which still counts as
							// non-empty at the check above and is removed by the trim when the
							// lines are joined.
							paragraph = " " + word;
						}
						else paragraph += " " + word;
					}
					else paragraph = word;
				}
				if( paragraph.length() > 0 ) v.addElement(paragraph);
			}
		}
		e = v.elements();
		while( e.hasMoreElements() ) {
			s += ((String) e.nextElement()).trim();
			if( e.hasMoreElements() ) s += "\n";
		}
		return s;
	}

	/**
	 * Consecutive separators yield empty strings, but a trailing separator adds no empty element:
	 * "a\n\nb\n" gives "a", "", "b". An empty input gives an empty Vector.
	 */
	private static Vector split( String s, String sep ) {
		Vector v = new Vector();
		int pos = 0, lastPos = 0;
		while( pos != -1 && lastPos < s.length() ) {
			pos = s.indexOf( sep, lastPos );
			if( pos != -1 ) {
				v.addElement( new String( s.substring( lastPos, pos ) ) );
				lastPos = pos + sep.length();
			}
			else v.addElement( new String( s.substring( lastPos ) ) );
		}
		return v;
	}

	/**
	 * True when the closed ranges [a,b] and [c,d] overlap, endpoints included: (0,5,5,9) is true.
	 * Each range is expected to run low to high.
	 */
	public static boolean intersects(int a, int b, int c, int d) {
		return	(a >= c && a <= d) || (b >= c && b <= d) || (c >= a && c <= b) || (d >= a && d <= b);
	}

	public static boolean pointInRect(int pX, int pY, int rX, int rY, int rW, int rH) {
		// The left and top edges count as inside and the right and bottom edges do not: a point at
		// rX+rW is outside.
		return pX >= rX && pY >= rY && pX < rX + rW && pY < rY + rH;
	}

	/**
	 * Reads until end of stream in 1024-byte chunks and leaves the stream open.
	 */
	public static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (;;) {
			int cb = is.read(buf);
			if (cb==-1) {
				break;
			}
			bos.write(buf, 0, cb);
		}
		return bos.toByteArray();
	}

	public static InputStream openResource( String filename ) {
		// Returns null while no resource source has been set.
		return ( GameThread.resources != null ? GameThread.resources.openStream(filename) : null );
	}
}
