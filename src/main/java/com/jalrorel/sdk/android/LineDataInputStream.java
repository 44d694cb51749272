/*
 * Extends DataInputStream with readers for text lines, Counter records and hex-encoded strings
 * decoded with SecureStore's key.
 */
package com.jalrorel.sdk.android;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class LineDataInputStream extends DataInputStream {

    public LineDataInputStream(InputStream in) {
        super(in);
    }

    public final String readTextLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        boolean ended = false;
        try {
            for (; ; ) {
                byte b = readByte();
                // After a CR one more byte is read and dropped, so CR LF counts as a single
                // terminator.
                if (b == '\r' || b == '\n') {
                    if (b == '\r') {
                        readByte();
                    }
                    break;
                } else {
                    line.write(b);
                }
            }
        } catch (EOFException e) {
            // end of stream ends the line
            ended = true;
        }
        // Bytes are decoded as UTF-8; an empty line before a terminator gives "", and EOF with
        // nothing read gives null. For example, "ab" then EOF gives "ab", and an exhausted stream
        // gives null.
        return line.size() > 0 || !ended ? new String(line.toByteArray(), "UTF-8") : null;
    }

    public final Counter readRecord() throws IOException {
        Counter r = new Counter(0);
        r.readFrom(this);
        return r;
    }

    public final String readSecureUtf() throws IOException {
        String s = readUTF();
        s = SdkUtils.bytesToUtf(SdkUtils.hexToBytes(s, SecureStore.xorKey.get(), false), false);
        // An empty decoded string is returned as null.
        return "".equals(s) ? null : s;
    }
}
