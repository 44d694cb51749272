package com.jalrorel.sdk.android;

/**
 * Text form of the licence verdict stored in the shared table (decimal; negative = licensed).
 */
final class ValueCodec {
    static String encode(int value) {
        return Integer.toString(value);
    }
}
