package com.jalrorel.sdk.android;

/**
 * 64-bit FNV-1a hash of a string's UTF-8 bytes (the licence server answers with it).
 */
final class HashUtil {
    static long hash(String s) {
        long h = 0xcbf29ce484222325L;
        byte[] data = s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            h ^= data[i] & 0xff;
            h *= 0x100000001b3L;
        }
        return h;
    }
}
