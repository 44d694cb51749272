package com.jalrorel.sdk.android;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class LineDataInputStream extends DataInputStream {

    public LineDataInputStream(InputStream in) {
        super(in);
    }

    public final String readTextLine() throws IOException {
        StringBuffer sb = new StringBuffer();
        try {
            for (; ; ) {
                byte b = readByte();
                if (b == '\r' || b == '\n') {
                    if (b == '\r') {
                        readByte();
                    }
                    break;
                } else {
                    sb.append((char) b);
                }
            }
        } catch (EOFException e) {
            // end of stream ends the line
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    public final Counter readRecord() throws IOException {
        Counter r = new Counter(0);
        r.readFrom(this);
        return r;
    }

    public final String readSecureUtf() throws IOException {
        String s = readUTF();
        s = SdkUtils.bytesToUtf(SdkUtils.hexToBytes(s, SecureStore.xorKey.get(), false), false);
        return "".equals(s) ? null : s;
    }
}
