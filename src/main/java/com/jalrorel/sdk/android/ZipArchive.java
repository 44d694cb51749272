/*
 * Zip file opened from the path in the first element of a String array source. On construction it
 * builds a ZipArchiveEntry for the entry named by the second element. validateEntry reads that
 * entry's CRC, which closes the archive, stores it as decimal text in the shared entryNames array,
 * and returns ArchiveSource's default.
 */
package com.jalrorel.sdk.android;

import java.io.IOException;
import java.util.zip.ZipFile;

final class ZipArchive extends ZipFile {

    /**
     * Static array shared by every instance; validateEntry writes the CRC text to index 1.
     */
    public static Object[] entryNames = new String[3];

    public Object sourceArgs = null;

    private ZipArchiveEntry entry;

    public ZipArchive(Object source) throws IOException {
        super(((String[]) source)[0]);
        sourceArgs = source;
        entry = (ZipArchiveEntry) getResource((byte) 13);
    }

    public final ArchiveSource validateEntry() {
        ArchiveSource result = ArchiveSource.getDefault();
        entryNames[1] = "" + entry.readCrc();
        if (entryNames[1] != null && !((String) getResource((byte) 3)).startsWith((String) entryNames[1])) {
            result = ArchiveSource.getDefault();
        }
        return result;
    }

    /**
     * Maps resource ids to values: 2 gives the source's second string, 13 a new entry, and any
     * other id null.
     */
    protected final Object getResource(byte resourceId) {
        Object result = null;
        switch (resourceId) {
            case 2:
                result = ((String[]) sourceArgs)[1];
                break;
            case 13:
                result = new ZipArchiveEntry(this);
                break;
        }
        return result;
    }
}
