/*
 * Keeps an int in memory only in masked form, so the plain value exists just while get or set run.
 * Counters can be copied, compared, hashed and streamed in that stored form without decoding.
 */
package com.jalrorel.sdk.android;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Holds an int stored bit-reversed and XOR-masked. */
public final class Counter {
    private int value;
    private boolean sealed = false;
    private KeyTable keyTable = null;

    public Counter(int initialValue) {
        set(initialValue);
    }

    public static final void fill(Counter[] counters, int initialValue) {
        for (int index = 0; index < counters.length; index++)
            counters[index] = new Counter(initialValue);
    }

    static final Counter wrap(int initialValue) {
        return new Counter(initialValue);
    }

    static final Counter createSealed(int initialValue) {
        Counter counter = new Counter(initialValue);
        counter.sealed = true;
        counter.keyTable = SdkUtils.table;
        return counter;
    }

    static final Counter wrap(Counter other) {
        return createSealed(other.get());
    }

    public final int get() {
        int result = 0;
        // Undoes set: XOR with the same mask, then reverse the bits again, since reversing twice
        // restores the original order.
        int masked = this.value ^ 0xF75AF96E;
        for (int bit = 0; bit < 32; bit++)
            result |= (masked >>> 31 - bit & 1) << bit;
        return result;
    }

    /**
     * Example: set(1) moves bit 0 to bit 31, giving 0x80000000, then XORs in the mask; the plain
     * value is returned unchanged.
     */
    public final int set(int newValue) {
        int reversed = 0;
        for (int bit = 0; bit < 32; bit++)
            reversed |= (newValue >>> 31 - bit & 1) << bit;
        this.value = 0xF75AF96E ^ reversed;
        return newValue;
    }

    /**
     * Copies the stored word directly, which works because every counter uses the same mask.
     */
    public final void update(Counter other) {
        this.value = other.value;
    }

    /** Adds delta to the value. */
    public final void update(int delta) {
        set(get() + delta);
    }

    /**
     * Reads the stored form, so the stream must hold a word written by writeTo, not a plain int.
     */
    public final void readFrom(DataInputStream input) throws IOException {
        this.value = input.readInt();
    }

    public final void writeTo(DataOutputStream output) throws IOException {
        output.writeInt(this.value);
    }

    @Override
    public final boolean equals(Object obj) {
        // A null or non-Counter argument throws inside the try and yields false. Equal stored
        // words mean equal values because the encoding is one-to-one.
        boolean equal = false;
        try {
            equal = ((Counter) obj).value == this.value;
        } catch (Throwable throwable) {
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        return this.value;
    }

    @Override
    public final String toString() {
        return "" + (this.sealed ? this.value : get());
    }
}
