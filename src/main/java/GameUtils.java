/*
 * Provides static helpers for a game: degree-based sine and cosine from a quarter-wave table,
 * 16.16 fixed-point arithmetic, random numbers, easing, digit scanning and parsing, and a compact
 * binary format for arrays. In that binary format each array is written as a short length followed
 * by its elements, and a length of 0 stands for null, so each read method undoes its matching
 * write method. Text resources are read as a sequence of UTF records either into string arrays or
 * into key/value tables. The static properties table backs the getProperty family, and splitLines
 * and splitCommas resolve their argument through it before splitting.
 */
import com.jalrorel.sdk.android.RecordStore;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

final class GameUtils {
    /**
     * Shared key/value table read by getProperty, getIntProperty and getPropertyOrKey; while it is
     * null every lookup returns its default.
     */
    static Hashtable properties;
    /**
     * Shared generator behind nextNonNegative, randomInRange and shuffle.
     */
    static Random random = new Random();
    // Sine of 0..90 degrees in 16.16 fixed point.
    private static final int[] sineTable = {0, 1143, 2287, 3429, 4571, 5711, 6850, 7986, 9120, 10252, 11380, 12504, 13625,
            14742, 15854, 16961, 18064, 19160, 20251, 21336, 22414, 23485, 24550, 25606, 26655, 27696, 28729, 29752,
            30767, 31772, 32767, 33753, 34728, 35693, 36647, 37589, 38521, 39440, 40347, 41243, 42125, 42995, 43852,
            44695, 45525, 46340, 47142, 47929, 48702, 49460, 50203, 50931, 51643, 52339, 53019, 53683, 54331, 54963,
            55577, 56175, 56755, 57319, 57864, 58392, 58903, 59395, 59870, 60326, 60763, 61183, 61583, 61965, 62328,
            62672, 62997, 63302, 63589, 63856, 64103, 64331, 64540, 64729, 64898, 65047, 65176, 65286, 65376, 65446,
            65496, 65526, 65536};

    // Sine of an angle in degrees, in 16.16 fixed point.
    static int sin(int angle) {
        // Folds any angle into 0..90 using sin symmetries: for example sin(200) is -sineTable[20],
        // sin(-30) is -sin(30), and sin(450) recurses as -sin(270), which gives sineTable[90] =
        // 65536.
        return angle < 180 ? angle < 0 ? -sin(-angle % 360) : angle < 90 ? sineTable[angle] : sineTable[180 - angle]
                : angle < 270 ? -sineTable[angle - 180] : angle < 360 ? -sineTable[360 - angle] : -sin((angle - 180) % 360);
    }

    // Cosine of an angle in degrees, in 16.16 fixed point.
    static int cos(int angle) {
        // Loops instead of recursing to normalise the angle; a negative angle is negated first,
        // which is valid because cosine is even.
        while (true) {
            if (angle < 180) {
                if (angle < 0) {
                    angle = -angle % 360;
                    continue;
                }
                // cos(a) = sin(90 - a) in the first quadrant; for 90..179 the value is negative,
                // for example cos(120) = -sineTable[30] = -32767.
                return angle < 90 ? sineTable[90 - angle] : -sineTable[angle - 90];
            } else if (angle < 270) {
                // For 180..269, cos(240) = -sineTable[30], which is -0.5 in 16.16.
                return -sineTable[270 - angle];
            } else if (angle >= 360) {
                angle %= 360;
                continue;
            }
            // For 270..359, cos(300) = sineTable[30] = 32767, which is 0.5.
            return sineTable[angle - 270];
        }
    }

    GameUtils() {
    }

    // Mixes the bits of an integer key.
    static int hash(int key) {
        // Alternating shifts, adds and xors spread each input bit over the result; the right
        // shifts are arithmetic, so the sign bit is copied down.
        key = ~(key << 15) + key;
        key ^= key >> 10;
        key += key << 3;
        key ^= key >> 6;
        key += ~(key << 11);
        return key ^ key >> 16;
    }

    static int clamp(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }

    /**
     * Maps an ever-growing value onto 0..length and back, for example length 5 gives
     * 0,1,2,3,4,5,4,3,... and value 7 gives 10 - 7 = 3. A negative value stays negative after the
     * modulo and is returned as it is.
     */
    static int pingPong(int value, int length) {
        if (length == 0) {
            return 0;
        }
        value %= length << 1;
        if (value < length) {
            return value;
        }
        return (length << 1) - value;
    }

    // True if a ray from the point towards smaller x crosses the edge.
    private static boolean crossesEdge(int x, int y, int startX, int startY, int endX, int endY) {
        // The half-open y test counts a vertex shared by two edges only once, and it rejects
        // horizontal edges before the division, so endY - startY is never zero there. The x of the
        // crossing is truncated by integer division.
        return (startY <= y && y < endY || endY <= y && y < startY)
                && x > (endX - startX) * (y - startY) / (endY - startY) + startX;
    }

    /**
     * The polygon is a flat x,y array with an even length; fewer than three points gives false.
     * Inside/outside follows the even-odd rule: each edge crossed flips the flag.
     */
    static boolean isPointInPolygon(short[] polygon, int x, int y) {
        if (polygon == null || polygon.length < 6) {
            return false;
        }
        boolean inside = false;
        int startX = polygon[0];
        int startY = polygon[1];
        int i = 2;
        while (i < polygon.length) {
            int endX = polygon[i++];
            int endY = polygon[i++];
            if (crossesEdge(x, y, startX, startY, endX, endY)) {
                inside = !inside;
            }
            startX = endX;
            startY = endY;
        }
        // Closes the ring with the edge from the last vertex back to the first, which the loop
        // does not visit.
        if (crossesEdge(x, y, startX, startY, polygon[0], polygon[1])) {
            inside = !inside;
        }
        return inside;
    }

    /**
     * Rounds up for positive operands, for example ceilDiv(7, 3) = 9 / 3 = 3.
     */
    static int ceilDiv(int a, int b) {
        return (a + b - 1) / b;
    }

    static int nextNonNegative() {
        // Clearing the sign bit gives 0..Integer.MAX_VALUE; Math.abs would leave Integer.MIN_VALUE
        // negative.
        return random.nextInt() & Integer.MAX_VALUE;
    }

    static int randomInRange(int min, int max) {
        // Treats the 31-bit random as a fraction of 2^31 and scales it to the range, giving
        // min..max-1. For example min 10, max 20 and a draw of 2^30 give (2^30 * 10) >> 31 = 5, so
        // the result is 15. When min equals max the result is min.
        return (int) ((((long) nextNonNegative()) * ((long) (max - min))) >> 31) + min;
    }

    /**
     * Returns the same array when the size already matches; otherwise the copy is truncated or
     * padded with zeros.
     */
    static short[] resize(short[] array, int newSize) {
        if (array.length == newSize) {
            return array;
        }
        short[] newArray = new short[newSize];
        System.arraycopy(array, 0, newArray, 0, Math.min(array.length, newArray.length));
        return newArray;
    }

    static final int toFixed(int value) {
        return value << 16;
    }

    static final int toInt(int fixed) {
        // The arithmetic shift floors, so -1.5 (-98304) becomes -2.
        return fixed >> 16;
    }

    static int multiplyFixed(int a, int b) {
        // The 64-bit product keeps 32 fraction bits before the shift, for example 1.5 (98304)
        // times 2.0 (131072) gives 196608, which is 3.0.
        return (int) ((((long) a) * ((long) b)) >> 16);
    }

    static int divideFixed(int a, int b) {
        // Shifting the dividend by 32 and the quotient back by 16 keeps 16 fraction bits. For
        // example 3.0 / 2.0 gives 98304, which is 1.5. A zero divisor throws ArithmeticException.
        return (int) ((((long) a) << 32) / ((long) b) >> 16);
    }

    // Integer square root by Newton iteration.
    static final int sqrt(int a) {
        if (a == 0) {
            return 0;
        }
        // Starting from about a/2, the estimates decrease until they stop falling, and the last
        // decreasing one is floor(sqrt(a)). For a = 10: 5, then 3, then 3 again, so the result is
        // 3.
        int sqrt = (a + 1) >> 1;
        int lastSqrt = a;
        while (true) {
            sqrt = (sqrt + (a / sqrt)) >> 1;
            if (lastSqrt <= sqrt) {
                return lastSqrt;
            }
            lastSqrt = sqrt;
        }
    }

    static int approach(int val, int target, int increment, int maxIncrement) {
        int delta = target - val;
        if (delta != 0) {
            int step;
            // The step is delta * increment / 128, rounded away from zero. A negative d is floored
            // by the shift, and a positive d is rounded up by shifting its negation. For example d
            // = 100 gives a step of 1.
            int d = delta * increment;
            if (d <= 0) {
                step = d >> 7;
            } else {
                step = -((-d) >> 7);
            }
            // The step is clamped to within plus or minus maxIncrement; for example val 0, target
            // 1000, increment 32 gives 250, which a maxIncrement of 100 cuts to 100.
            if (step < (-maxIncrement)) {
                step = -maxIncrement;
            }
            if (step > maxIncrement) {
                step = maxIncrement;
            }
            // A zero step, as with an increment of 0, still moves one unit toward the target, so a
            // value whose delta is nonzero always changes.
            if (step != 0) {
                val += step;
            } else if (target > val) {
                val++;
            } else {
                val--;
            }
            return val;
        }
        val = target;
        return val;
    }

    static int approachCapped(int val, int target, int increment) {
        // Same easing, with a fixed cap of 16777215 on the step size.
        return approach(val, target, increment, 16777215);
    }

    /**
     * Returns the index of the first digit in [pos, end), or -1 if there is none.
     */
    public static int indexOfDigit(String s, int pos, int end) {
        while (pos < end) {
            char c = s.charAt(pos);
            if (c >= '0' && c <= '9') {
                return pos;
            }
            pos++;
        }
        return -1;
    }

    /**
     * Returns the length of the digit run that starts at pos; it is 0 if the character at pos is
     * not a digit.
     */
    public static int countDigits(String s, int pos, int end) {
        int digitEnd = pos;
        while (digitEnd < end) {
            char c = s.charAt(digitEnd);
            if (c < '0' || c > '9') {
                break;
            }
            digitEnd++;
        }
        return digitEnd - pos;
    }

    static int parseIntAt(String s, int pos, int end) {
        if (pos >= end) {
            // An empty range returns Integer.MIN_VALUE as a marker, so callers can tell it apart
            // from a parsed 0.
            return Integer.MIN_VALUE;
        }
        int value = 0;
        boolean negative = false;
        char ch = s.charAt(pos);
        if (ch == '-') {
            negative = true;
            pos++;
        } else if (ch == '+') {
            pos++;
        }
        // Parsing stops at the first non-digit, so "12ab" gives 12 and a lone "-" gives 0.
        // Subtracting 48 turns '0'..'9' into 0..9. There is no overflow check.
        while (pos < end) {
            ch = s.charAt(pos);
            if (ch < '0' || ch > '9') {
                break;
            }
            value = (value * 10) + (ch - 48);
            pos++;
        }
        if (negative) {
            return -value;
        }
        return value;
    }

    static int parseInt(String s) {
        // A null string gives 0 and an empty one gives Integer.MIN_VALUE.
        return s == null ? 0 : parseIntAt(s, 0, s.length());
    }

    static String padNumber(String value, int plus, int minLength) {
        // Adds plus to the parsed number and left-pads it with zeros, for example ("7", 1, 3)
        // gives "008". Non-numeric text makes Integer.parseInt throw NumberFormatException.
        String v = Integer.toString(Integer.parseInt(value) + plus);
        while (v.length() < minLength) {
            v = new StringBuffer().append("0").append(v).toString();
        }
        return v;
    }

    static int sum(int[] values) {
        int total = 0;
        for (int i = 0; i < values.length; i++) {
            total += values[i];
        }
        return total;
    }

    static int countTrue(boolean[] flags) {
        return countTrue(flags, 0, flags.length);
    }

    /**
     * Counts over the half-open range [from, to).
     */
    static int countTrue(boolean[] flags, int from, int to) {
        int n = 0;
        for (int i = from; i < to; i++) {
            if (flags[i]) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the length of the longest run of consecutive true values, for example {true, true,
     * false, true} gives 2.
     */
    static int longestRun(boolean[] flags) {
        int run = 0;
        int best = 0;
        for (boolean f : flags) {
            if (f) {
                run++;
                if (run > best) {
                    best = run;
                }
            } else {
                run = 0;
            }
        }
        return best;
    }

    /**
     * The times array is a fixed set of slots. A zero-filled slot counts as expired because now -
     * 0 is far beyond maxAgeMs.
     */
    static int countRecent(long[] times, int[] counts, int maxAgeMs, int count) {
        long now = System.currentTimeMillis();
        int expired = 0;
        // Finds the first slot that is at least maxAgeMs old, scanning from the start.
        while (expired < times.length && now - times[expired] < maxAgeMs) {
            expired++;
        }
        // When every slot is still recent, the new event is not recorded, but the total is still
        // returned.
        if (expired < times.length) {
            times[expired] = now;
            if (counts != null) {
                counts[expired] = count;
            }
        }
        // Sums the counts of the slots inside the window, including the one just stored; with a
        // null counts array each slot counts 1.
        int total = 0;
        for (int i = 0; i < times.length; i++) {
            if (now - times[i] < maxAgeMs) {
                total += counts == null ? 1 : counts[i];
            }
        }
        return total;
    }

    static void dumpStackTrace() {
        try {
            // Throwing and catching locally prints the current call stack without interrupting the
            // caller.
            throw new Exception("here");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void shuffle(int[] values, int from, int to) {
        // Fisher-Yates shuffle over [from, to): each position from the end swaps with a random
        // index from from..i inclusive.
        for (int i = to - 1; i > from; i--) {
            int j = from + nextNonNegative() % (i - from + 1);
            int tmp = values[i];
            values[i] = values[j];
            values[j] = tmp;
        }
    }

    static void shuffleAll(int[] values) {
        shuffle(values, 0, values.length);
    }

    static String replacePlaceholder(String pattern, char placeholder, String value) {
        // Only the first occurrence is replaced, for example ("Level #", '#', "3") gives "Level
        // 3".
        int index = pattern.indexOf(placeholder);
        if (index < 0) {
            return pattern;
        }
        return new StringBuffer().append(pattern.substring(0, index)).append(value).append(pattern.substring(index + 1, pattern.length())).toString();
    }

    static void sleep(long ms) {
        // A zero or negative delay still yields the thread once.
        if (ms <= 0) {
            Thread.yield();
            return;
        }
        try {
            // An interrupt ends the sleep early and is swallowed.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    static Hashtable loadProperties(Hashtable previous, String resourceName, char ignored) {
        DataInputStream in = new DataInputStream(Main.openStream(resourceName));
        Hashtable properties = new Hashtable();
        try {
            while (true) {
                // Each UTF record is one entry; the loop ends when the end of the stream throws
                // EOFException.
                String entry = in.readUTF();
                if (entry == null) {
                    break;
                }
                // Splits at the first character with code 58; records without it are skipped, and
                // a later duplicate key overwrites the earlier value.
                int pos = entry.indexOf(58);
                if (pos >= 0) {
                    int valuePos = pos + 1;
                    // Drops a single space after the separator, so "key: value" and "key:value"
                    // both store "value".
                    if (valuePos < entry.length() && entry.charAt(valuePos) == ' ') {
                        valuePos++;
                    }
                    String key = entry.substring(0, pos);
                    String value = entry.substring(valuePos);
                    // Every character with code 8211 in the value becomes a plain hyphen.
                    if (value.indexOf(8211) >= 0) {
                        value = value.replace((char) 8211, '-');
                    }
                    properties.put(key, value);
                }
            }
        } catch (EOFException e) {
        } catch (IOException e2) {
            // Other failures are printed, and the entries read so far are still returned.
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception e4) {
            }
        }
        return properties;
    }

    static void deleteRecordStore(String name) {
        try {
            // Any failure from the record store is printed, not thrown.
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void collectGarbage() {
        String msg;
        Runtime runtime = Runtime.getRuntime();
        long freeKb = runtime.freeMemory() / 1024;
        msg = new StringBuffer().append("gc (").append((runtime.totalMemory() - freeKb) >> 10).append("K/").append(runtime.totalMemory() >> 10).append("K)").toString();
        // Requests a collection, then pauses 200 ms to give it time before the caller continues.
        System.gc();
        sleep(200);
    }

    static String[] readStringsFromResource(String resourceName) {
        DataInputStream in = new DataInputStream(Main.openStream(resourceName));
        String[] strings = new String[0];
        int n = 0;
        try {
            while (true) {
                String s = in.readUTF();
                if (s == null) {
                    break;
                }
                if (n >= strings.length) {
                    // Capacity grows as 0, 8, 24, 56, ... so appends stay cheap; the final resize
                    // trims the array to the n strings read.
                    strings = resize(strings, (strings.length << 1) + 8);
                }
                n++;
                strings[n - 1] = s;
            }
        } catch (EOFException e) {
        } catch (IOException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception e4) {
            }
        }
        return resize(strings, n);
    }

    static byte[] readBytes(DataInputStream in) throws IOException {
        // The length is a signed short, so arrays of 1..32767 elements round-trip. A stored 0,
        // written for both null and empty arrays, reads back as null.
        short n = in.readShort();
        if (n == 0) {
            return null;
        }
        byte[] a = new byte[n];
        for (int i = 0; i < a.length; i++) {
            a[i] = in.readByte();
        }
        return a;
    }

    static byte[] resize(byte[] array, int newSize) {
        if (array.length == newSize) {
            return array;
        }
        byte[] newArray = new byte[newSize];
        System.arraycopy(array, 0, newArray, 0, Math.min(array.length, newArray.length));
        return newArray;
    }

    static int[] readInts(DataInputStream in) throws IOException {
        short n = in.readShort();
        if (n == 0) {
            return null;
        }
        int[] a = new int[n];
        for (int i = 0; i < a.length; i++) {
            a[i] = in.readInt();
        }
        return a;
    }

    static int[] resize(int[] array, int newSize) {
        if (array.length == newSize) {
            return array;
        }
        int[] newArray = new int[newSize];
        System.arraycopy(array, 0, newArray, 0, Math.min(array.length, newArray.length));
        return newArray;
    }

    static String[] readStrings(DataInputStream in) throws IOException {
        short n = in.readShort();
        if (n == 0) {
            return null;
        }
        String[] a = new String[n];
        for (int i = 0; i < a.length; i++) {
            a[i] = in.readUTF();
        }
        return a;
    }

    static String[] resize(String[] array, int newSize) {
        if (array.length == newSize) {
            return array;
        }
        String[] newArray = new String[newSize];
        System.arraycopy(array, 0, newArray, 0, Math.min(array.length, newArray.length));
        return newArray;
    }

    static short[] readShorts(DataInputStream in) throws IOException {
        short n = in.readShort();
        if (n == 0) {
            return null;
        }
        short[] a = new short[n];
        for (int i = 0; i < a.length; i++) {
            a[i] = in.readShort();
        }
        return a;
    }

    // Booleans are packed eight to a byte, lowest bit first.
    static boolean[] readBooleans(DataInputStream in) throws IOException {
        short n = in.readShort();
        if (n == 0) {
            return null;
        }
        boolean[] a = new boolean[n];
        for (int i = 0; i < a.length; i += 8) {
            int value = in.readUnsignedByte();
            int count = 8;
            // The last byte may hold fewer than eight flags.
            if (i + 8 > a.length) {
                count = a.length - i;
            }
            int shift = 0;
            int j = i;
            while (true) {
                int nextCount = count - 1;
                if (count <= 0) {
                    break;
                }
                int nextJ = j + 1;
                if (((1 << shift) & value) != 0) {
                    a[j] = true;
                } else {
                    a[j] = false;
                }
                shift++;
                count = nextCount;
                j = nextJ;
            }
        }
        return a;
    }

    static byte[] readAll(DataInputStream in) throws IOException {
        byte[] buffer = new byte[1024];
        // available() is only a size hint for the buffer; the loop copies 1024-byte chunks until
        // read returns -1.
        ByteArrayOutputStream out = new ByteArrayOutputStream(in.available());
        while (true) {
            int read = in.read(buffer);
            if (read == -1) {
                return out.toByteArray();
            }
            out.write(buffer, 0, read);
        }
    }

    static byte[] readResourceBytes(String resourceName) {
        DataInputStream in = null;
        InputStream raw = null;
        try {
            raw = Main.openStream(resourceName);
            // Returns null when the resource cannot be opened or reading throws IOException.
            if (raw == null) {
                return null;
            }
            in = new DataInputStream(raw);
            return readAll(in);
        } catch (IOException e) {
            return null;
        } finally {
            try {
                // Closes the wrapper and the raw stream separately; a close failure is printed,
                // and the result already computed is still returned.
                if (in != null) {
                    in.close();
                }
                if (raw != null) {
                    raw.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static void writeBytes(DataOutputStream out, byte[] a) throws IOException {
        // A null array is written as length 0, the same as an empty one, and either reads back as
        // null.
        if (a == null) {
            out.writeShort(0);
            return;
        }
        // writeShort keeps only 16 bits, so arrays longer than 32767 elements do not read back
        // correctly.
        out.writeShort(a.length);
        for (int i = 0; i < a.length; i++) {
            out.writeByte(a[i]);
        }
    }

    static void writeInts(DataOutputStream out, int[] a) throws IOException {
        if (a == null) {
            out.writeShort(0);
            return;
        }
        out.writeShort(a.length);
        for (int i = 0; i < a.length; i++) {
            out.writeInt(a[i]);
        }
    }

    static void writeStrings(DataOutputStream out, String[] a) throws IOException {
        if (a == null) {
            out.writeShort(0);
            return;
        }
        out.writeShort(a.length);
        for (int i = 0; i < a.length; i++) {
            out.writeUTF(a[i]);
        }
    }

    static void writeBooleans(DataOutputStream out, boolean[] a) throws IOException {
        if (a == null) {
            out.writeShort(0);
            return;
        }
        out.writeShort(a.length);
        // Packs eight flags per byte, lowest bit first, for example {true, false, true} becomes
        // the byte 5.
        for (int i = 0; i < a.length; i += 8) {
            int value = 0;
            int count = 8;
            if (i + 8 > a.length) {
                count = a.length - i;
            }
            int j = i;
            int shift = 0;
            while (true) {
                int nextCount = count - 1;
                if (count <= 0) {
                    break;
                }
                int nextJ = j + 1;
                if (a[j]) {
                    value |= 1 << shift;
                }
                shift++;
                count = nextCount;
                j = nextJ;
            }
            out.writeByte(value);
        }
    }

    static void writeShorts(DataOutputStream out, short[] a) throws IOException {
        if (a == null) {
            out.writeShort(0);
            return;
        }
        out.writeShort(a.length);
        for (int i = 0; i < a.length; i++) {
            out.writeShort(a[i]);
        }
    }

    static String[] splitLines(String value) {
        // The argument is first looked up as a property key; if that key is absent, the text
        // itself is split.
        return split(getPropertyOrKey(value), '\n');
    }

    static String[] splitCommas(String value) {
        return split(getPropertyOrKey(value), ',');
    }

    /**
     * Fields are 0-based and separated by character code 9. For "a\t\tc", index 1 is empty and
     * gives null, and index 2 gives "c". An index past the last field also gives null.
     */
    static String getTabField(String value, int index, char ignored) {
        if (value == null) {
            return null;
        }
        int end = value.length();
        int start = 0;
        while (start < end) {
            int tab = value.indexOf(9, start);
            if (tab < 0) {
                tab = end;
            }
            index--;
            if (index < 0) {
                return start == tab ? null : value.substring(start, tab);
            }
            start = tab + 1;
        }
        return null;
    }

    static String[] split(String value, char delimiter) {
        if (value == null) {
            return null;
        }
        // Counting the delimiters first sizes the array: n delimiters give n + 1 slots.
        int n = 0;
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) == delimiter) {
                n++;
            }
        }
        String[] parts = new String[(n + 1)];
        int start = 0;
        int part = 0;
        int lastIndex = value.length();
        while (true) {
            int index = value.indexOf(delimiter, start);
            if (index < 0) {
                index = lastIndex;
            }
            int nextPart = part + 1;
            // Empty parts are stored as null, so "a,,b" gives {"a", null, "b"}. A trailing
            // delimiter returns before filling the last slot, which stays null. An empty string
            // gives {null}.
            String str = start == index ? null : value.substring(start, index);
            start = index + 1;
            parts[part] = str;
            if (start >= lastIndex) {
                return parts;
            }
            part = nextPart;
        }
    }

    static int getIntPropertyFrom(Hashtable properties, String key, int defaultValue) {
        if (properties != null) {
            String value = (String) properties.get(key);
            if (value != null) {
                try {
                    // An empty value gives Integer.MIN_VALUE, and non-numeric text gives 0 instead
                    // of the default.
                    defaultValue = parseIntAt(value, 0, value.length());
                } catch (NumberFormatException e) {
                }
            }
        }
        return defaultValue;
    }

    static int getIntProperty(String key, int defaultValue) {
        return getIntPropertyFrom(properties, key, defaultValue);
    }

    static String getPropertyFrom(Hashtable properties, String key, String defaultValue) {
        if (properties == null) {
            return defaultValue;
        }
        String v = (String) properties.get(key);
        if (v == null) {
            v = defaultValue;
        }
        return v;
    }

    static String getProperty(String key, String defaultValue) {
        return getPropertyFrom(properties, key, defaultValue);
    }

    static String getPropertyOrKey(String key) {
        // Falls back to the key itself, so text with no table entry passes through unchanged.
        return getPropertyFrom(properties, key, key);
    }
}
