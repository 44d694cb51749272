/*
 * Turns trimmed text into numbers, URLs and dates, returning -1 or null for null, blank or
 * malformed input instead of throwing. Dates are built from integers parsed by parseInt.
 */
package com.jalrorel.sdk.android;

import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

final class ValueParser {
    static double parseDouble(String text) {
        double d = -1.0D;
        if (text != null) {
            text = text.trim();
            if (text.length() > 0)
                try {
                    d = Double.parseDouble(text);
                } catch (Exception exception) {
                }
        }
        return d;
    }

    static int parseInt(String text) {
        // Returned on failure, so a genuine -1 cannot be told apart from bad input.
        int result = -1;
        if (text != null) {
            text = text.trim();
            if (text.length() > 0)
                try {
                    result = Integer.parseInt(text);
                } catch (Exception exception) {
                }
        }
        return result;
    }

    static URL parseUrl(String text) {
        URL url = null;
        if (text != null) {
            text = text.trim();
            if (text.length() > 0)
                try {
                    url = new URL(text);
                } catch (Exception exception) {
                }
        }
        return url;
    }

    static Date parseDate(String text) {
        Date date = null;
        if (text != null) {
            text = text.trim();
            if (text.length() > 0)
                try {
                    // Expects six semicolon-separated fields, year;month;day;hour;minute;second,
                    // with a one-based month. Fewer tokens throw, and the method returns null.
                    StringTokenizer tokenizer = new StringTokenizer(text, ";");
                    int year = parseInt(tokenizer.nextToken());
                    int month = parseInt(tokenizer.nextToken()) - 1;
                    int day = parseInt(tokenizer.nextToken());
                    int hour = parseInt(tokenizer.nextToken());
                    int minute = parseInt(tokenizer.nextToken());
                    int second = parseInt(tokenizer.nextToken());
                    // A non-numeric field becomes -1, and the default lenient calendar rolls it
                    // into a neighbouring value rather than failing. Milliseconds keep the current
                    // instant's value because set leaves them untouched, and the default time zone
                    // applies.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, day, hour, minute, second);
                    date = calendar.getTime();
                } catch (Exception exception) {
                }
        }
        return date;
    }
}
