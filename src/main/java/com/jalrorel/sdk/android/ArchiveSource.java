/*
 * Wraps an Android Paint built from a face, style-flag and size triple, and hands out cached
 * instances through getInstance. It exposes ascent, height and text-width measurements taken from
 * that Paint. The cache key is face OR flags, and getInstance always passes size 0, so every
 * cached instance uses the default text size. The first construction also fills several shared
 * statics (activeCodec, tag, stringCodec, and fields of DisplayManager and Command). matchesText
 * and matchesTag later read those statics.
 */
package com.jalrorel.sdk.android;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.Hashtable;

public final class ArchiveSource {
    private final static Hashtable cache = new Hashtable();
    /**
     * Base size is the platform Paint default plus SdkConfig.extraTextSize, truncated to int; the
     * small and large sizes are two below and two above it.
     */
    private static final int defaultTextSize = (int) (new Paint(Paint.ANTI_ALIAS_FLAG).getTextSize() + SdkConfig.extraTextSize);
    private final static int smallTextSize = defaultTextSize - 2;
    private final static int largeTextSize = defaultTextSize + 2;

    private static String cacheKey = null;
    private static String defaultKey = String.valueOf(0);

    private static Cipher2 stringCodec = null;
    protected static Object lastHandle = null;

    private static final Object defaultCodec =
            new TextInputField(SdkUtils.bytesToUtf(new byte[]{}, true), null, 1, 0);

    public static Cipher2 activeCodec = null;
    public static Cipher2 spareCodec = null;

    public static String[] emptyPair = new String[]{"", ""};
    public static byte[] emptyBytes = new byte[]{};

    public static Object tag = "MIDlet-XSection";

    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int face = 0;

    private int flags = 0;

    private int size = 0;

    private ImageSlide matcher = null;

    private Object lookupResult = null;

    public static ArchiveSource getDefault() {
        return getInstance(0, 0, 0);
    }

    public static ArchiveSource getInstance(int face, int flags, int size) {

        // Accepted faces are 0, 32 and 64. Flags is a three-bit mask (1 bold, 2 italic, 4
        // underline), so only 0 to 7 pass.
        if (((face != 0 && face != 32 && face != 64) ||
                (flags < 0 || flags > 7))) {
            throw new IllegalArgumentException(); // unknown styles are not allowed
        }

        // Face values and flags use disjoint bits, so OR gives a distinct key per pair, e.g. face
        // 32 with flags 3 gives 35; a zero hash uses defaultKey.
        final int hash = face | flags;

        cacheKey = (hash != 0) ? String.valueOf(hash) :
                defaultKey;

        // Copying the shared static into a local keeps get and put on the same key even if another
        // call reassigns cacheKey in between.
        final String mergedKey = cacheKey;
        ArchiveSource out = (ArchiveSource) ArchiveSource.cache.get(mergedKey);

        if (out == null) { // nothing in cache
            // the size is not part of the cache key, fonts are always created with the normal size
            out = new ArchiveSource(face, flags, 0);
            ArchiveSource.cache.put(mergedKey, out);
        }

        return out;
    }

    private ArchiveSource(int face, int flags, int size) {
        this.face = face;
        this.flags = flags;
        this.size = size;

        // Only face 32 maps to monospace; faces 0 and 64 both get the default typeface.
        Typeface typeface = (face == 32) ?
                Typeface.MONOSPACE :
                Typeface.DEFAULT;

        int fontStyleFlags = Typeface.NORMAL;

        if ((flags & 3) == 3) {
            // both bold and italic specified -> use combined bold-italic
            fontStyleFlags = Typeface.BOLD_ITALIC;
        } else if ((flags & 1) != 0) {
            // only bold
            fontStyleFlags = Typeface.BOLD;
        } else if ((flags & 2) != 0) {
            // only italic
            fontStyleFlags = Typeface.ITALIC;
        }

        // This shared setup runs only while activeCodec is still null, which is the first
        // construction unless something resets it. The cast requires defaultCodec's TextInputField
        // to be a Cipher2.
        if (ArchiveSource.activeCodec == null) {
            ArchiveSource.activeCodec = (Cipher2) defaultCodec;
            DisplayManager.slotB = null;
            DisplayManager.emptyKey =
                    SdkUtils.bytesToUtf((byte[]) DisplayManager.emptyKey, true);
            ArchiveSource.tag = ArchiveSource.activeCodec.getText();

            // initialize the associated text content
            ArchiveSource.stringCodec = new TextLabel("", (String) ArchiveSource.tag);
            Command.sharedBuffer = new Object[3];
        }

        paint.setTypeface(Typeface.create(typeface, fontStyleFlags));
        if ((flags & 4) != 0) {
            paint.setUnderlineText(true);
        }

        // Size 8 picks the small size and 16 the large; any other value, including the 0 that
        // getInstance passes, keeps the default.
        int useSize = defaultTextSize;

        if (size == 8) {
            useSize = smallTextSize;
        } else if (size == 16) {
            useSize = largeTextSize;
        }

        paint.setTextSize(useSize);
        paint.setStyle(Paint.Style.FILL);
    }

    public final int getAscent() {
        // Paint.ascent is negative (above the baseline), so it is negated to give a positive pixel
        // count.
        return -(int) paint.ascent();
    }

    public final int getHeight() {
        return (int) (paint.descent() - paint.ascent());
    }

    public final int getTextSize() {
        return (int) paint.getTextSize();
    }

    /**
     * Decodes src through stringCodec; if that throws, a token from DisplayManager.slotA is used
     * instead. The method returns true only when a result exists, src is non-null, and
     * ImageSlide.matches accepts src against the result. That result must be a String array, or
     * the uncaught cast throws.
     */
    final boolean matchesText(final String src) {
        try {
            lookupResult = ArchiveSource.stringCodec.decode(src);
        } catch (Exception e) {
            lookupResult = DisplayManager.slotA.getToken(BaseComponent.globalToken);
        }

        boolean isMatched = (lookupResult != null && src != null);
        if (isMatched) {
            if (matcher == null) {
                matcher = new ImageSlide(src, null, 1, null);
            }

            isMatched = ImageSlide.matches(0,
                    src, (String[]) lookupResult);
        }

        return isMatched;
    }

    public final int measureText(final String s) {
        return (int) paint.measureText(s);
    }

    public final int measureSubstring(String s, int start, int numChar) {
        // numChar counts characters from start, so start + numChar must not exceed s.length() or
        // substring throws.
        return measureText(s.substring(start, start + numChar));
    }

    /**
     * Returns whether stringCodec.encode of TextLabel.keyHolder equals other. Before that, a
     * byte[][] keyHolder is replaced in place by its String[] form. Any exception, including a
     * failed cast, returns the initial true.
     */
    static boolean matchesTag(final Object other) {
        boolean out = true;

        try {

            String[] tokens;
            if (TextLabel.keyHolder != null) {
                // convert the raw byte tokens into strings once
                tokens = new String[((byte[][]) TextLabel.keyHolder).length];
                for (int i = 0; i < tokens.length; i++) {
                    String textTok = SdkUtils.bytesToUtf(((byte[][]) TextLabel.keyHolder)[i], true);
                    tokens[i] = textTok;
                }
                // An empty array becomes null, which makes the check below yield false.
                TextLabel.keyHolder = tokens.length > 0 ? tokens : null;
            }

            out = TextLabel.keyHolder != null &&
                    ArchiveSource.stringCodec.encode(TextLabel.keyHolder).equals(other);
        } catch (Exception e) {
        }

        return out;
    }
}
