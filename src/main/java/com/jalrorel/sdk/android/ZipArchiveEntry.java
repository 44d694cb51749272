/*
 * Copy of the zip entry named by the archive's resource 2, the second source string. It keeps the
 * archive so readCrc can close it.
 */
package com.jalrorel.sdk.android;

import java.util.zip.ZipEntry;

final class ZipArchiveEntry extends ZipEntry {

    private ZipArchive archive = null;

    ZipArchiveEntry(ZipArchive archive) {
        this(archive, (byte) 0);
    }

    private ZipArchiveEntry(ZipArchive archive, byte stub) {
        super(archive.getEntry((String) archive.getResource((byte) 2)));
        this.archive = archive;
    }

    public final int readCrc() {
        // The CRC is cast to int, so values above 2^31 - 1 turn negative. The archive is closed
        // after reading and close failures are ignored.
        int result = (int) getCrc();
        try {
            archive.close();
        } catch (Exception e) {
            // ignored
        }
        return result;
    }
}
