/*
 * Persists news lists, byte arrays and long values in a RecordStore named YourCraft. Each record
 * starts with an 8-byte name tag followed by its data. Every public method normalizes the key to
 * eight characters, opens the store, finds the record by a linear scan of tags, and closes the
 * store in a finally block. All public methods except init are synchronized, since they share the
 * store field. init checks record 1 as a version tag and wipes and recreates the store on any
 * mismatch or error.
 */
package com.jalrorel.sdk.android;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class NewsStorage {

    private RecordStore store = null;
    private boolean resetOnInit = false;

    /**
     * Returns the existing id, or adds a new record holding just the first 8 name bytes (the tag).
     * Returns -1 if adding fails.
     */
    private int findOrCreateRecord(String name) {
        int id = findRecordId(name);
        if (id == -1) {
            byte[] nameBytes = name.getBytes();
            try {
                id = store.addRecord(nameBytes, 0, 8);
                GameThread.current.log("record " + name + " created");
            } catch (Exception x) {
                GameThread.current.log("failed to create " + name);
                id = -1;
            }
        }

        return id;
    }

    /**
     * Overwrites the record with tag plus data. On any failure it logs, tries to delete that
     * record and returns without throwing.
     */
    private void writeRecord(String name, byte[] data) {
        int id = -1;
        try {
            id = findOrCreateRecord(name);
            final int TAG_SIZE = 8;
            byte[] nameBytes = name.getBytes();
            // Sized from nameBytes.length, which is 8 for the ASCII tags normalizeTag yields, e.g.
            // 5 data bytes give a 13-byte record.
            byte[] newData = new byte[nameBytes.length + data.length];

            for (int i = 0; i < TAG_SIZE; i++) {
                newData[i] = nameBytes[i];
            }

            for (int i = 0; i < data.length; i++) {
                newData[i + TAG_SIZE] = data[i];
            }

            // The size check runs after the buffer is built, so an oversized write lands in the
            // catch and deletes the record.
            if (store.getMaxSize() < newData.length) {
                throw new Exception("file is too big (" + newData.length + " vs max = " + store.getMaxSize() + ")");
            }

            store.setRecord(id, newData, 0, newData.length);
        } catch (Exception x) {
            String msg = "setRec(" + name + "): " + x.getMessage();
            GameThread.current.log(msg);
            try {
                store.deleteRecord(id);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Scans ids from 1 up to getNextRecordId, skipping zero-size ones, and compares the first 8
     * bytes of each as a string with name. The buffer grows to fit the largest record seen.
     * Returns the first matching id, or -1 after logging.
     */
    private int findRecordId(String name) {
        int recordId = -1;
        byte[] tmp = new byte[8];
        try {
            for (int id = 1; id < store.getNextRecordId(); id++) {
                int size = store.getRecordSize(id);
                if (size == 0) {
                    continue;   // a deleted record
                }
                if (size > tmp.length) {
                    tmp = new byte[size];
                }

                store.readRecord(id, tmp, 0);
                String recName = new String(tmp, 0, 8);
                if (name.equals(recName)) {
                    recordId = id;
                    break;
                }
            }
        } catch (Exception x) {
            GameThread.current.log("getRecID(" + name + "): " + x.getMessage());
        }

        if (recordId == -1) {
            GameThread.current.log("getRecID(" + name + "): no record");
        }

        return recordId;
    }

    /**
     * Returns the bytes after the 8-byte tag; any exception, including one for a missing record,
     * yields null.
     */
    private byte[] readRecord(String name) {
        byte[] content = null;
        try {
            int id = findRecordId(name);
            int size = store.getRecordSize(id);
            byte[] temp = new byte[size];
            store.readRecord(id, temp, 0);

            // extract data excluding tag
            content = new byte[size - 8];
            for (int i = 0; i < content.length; i++) {
                content[i] = temp[i + 8];
            }
        } catch (Exception x) {
        }

        return content;
    }

    /**
     * Pads short tags with underscores and cuts long ones to 8 characters, logging any tag not
     * already 8 long. For example, "news" becomes "news____" and "settings1" becomes "settings".
     */
    private static String normalizeTag(String tag) {
        // validate tag
        if (tag.length() != 8) {
            GameThread.current.log("validateRec(" + tag + "): ill-formed tag");
        }

        // ensure tag is 8-chars long
        String newTag = tag;
        if (tag.length() < 8) {
            // expand it to 8
            while (newTag.length() < 8) {
                newTag += "_";
            }
        } else {
            // truncate it to 8
            newTag = tag.substring(0, 8);
        }

        return newTag;
    }

    /**
     * Every element must be a WindowInfo, or the cast throws and nothing is written. loadNews
     * reads an int before each WindowInfo, so entries round-trip only if writeTo writes that int
     * first.
     */
    public final synchronized void saveNews(String key, Vector newsEntries) {
        GameThread.current.log("saveNews(" + key + ")");

        key = normalizeTag(key);
        try {

            store = RecordStore.open("YourCraft", true, 1);

            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bo);

            for (int i = 0; i < newsEntries.size(); i++) {
                WindowInfo wi = (WindowInfo) newsEntries.elementAt(i);
                wi.writeTo(dos);
            }

            writeRecord(key, bo.toByteArray());

        } catch (Exception x) {
            GameThread.current.log("saveNews: " + x.getMessage());
        } finally {
            try {
                store.closeStore();
            } catch (Exception x) {
            }
        }
    }

    /**
     * Returns null when the record is missing or cannot be read.
     */
    public final synchronized byte[] loadBytes(String path) {
        path = normalizeTag(path);
        byte[] content = null;
        try {

            store = RecordStore.open("YourCraft", true, 1);
            content = readRecord(path);

        } catch (Exception x) {
            GameThread.current.log("getBytes: " + x.getMessage());
        } finally {
            try {
                store.closeStore();
            } catch (Exception x) {
            }
        }

        return content;
    }

    public final synchronized void saveBytes(String path, byte[] content) {
        path = normalizeTag(path);
        try {

            store = RecordStore.open("YourCraft", true, 1);
            writeRecord(path, content);

        } catch (Exception x) {
            GameThread.current.log("saveBytes: " + x.getMessage());
        } finally {
            try {
                store.closeStore();
            } catch (Exception x) {
            }
        }
    }

    /**
     * Stores the decimal text of number, e.g. 42 is kept as the bytes of "42" after the tag.
     */
    public final synchronized void saveLong(String key, long number) {
        GameThread.current.log("saveLong(" + key + ", " + number + ")");

        key = normalizeTag(key);
        try {

            store = RecordStore.open("YourCraft", true, 1);
            writeRecord(key, String.valueOf(number).getBytes());

        } catch (Exception x) {
            GameThread.current.log("saveLong: " + x.getMessage());
        } finally {
            try {
                store.closeStore();
            } catch (Exception x) {
            }
        }
    }

    /**
     * A missing record is written with defval through saveLong and defval is returned. That
     * reentrant call is allowed because both methods lock this same object. Text that does not
     * parse is logged and defval is returned.
     */
    public final synchronized long loadLong(String key, long defval) {
        GameThread.current.log("getLong(" + key + ")");

        long number = defval;
        key = normalizeTag(key);
        try {

            store = RecordStore.open("YourCraft", true, 1);
            byte[] temp = readRecord(key);
            if (temp != null) {
                number = Long.parseLong(new String(temp));
            } else {
                saveLong(key, defval);
            }
        } catch (Exception x) {
            GameThread.current.log("getLong: " + x.getMessage());
        } finally {
            try {
                store.closeStore();
            } catch (Exception x) {
            }
        }

        return number;
    }

    /**
     * Returns null if the record is missing or opening fails; otherwise it returns up to maxCount
     * entries. Reading stops at the first entry that fails, e.g. EOFException from readInt at the
     * end of data, and keeps the entries before it.
     */
    public final synchronized Vector loadNews(String key, int maxCount) {
        GameThread.current.log("getNews(" + key + ")");

        Vector newsEntries = null;
        key = normalizeTag(key);

        try {

            store = RecordStore.open("YourCraft", true, 1);
            byte[] rawData = readRecord(key);
            if (rawData == null) {
                // The finally block closes the store again and ignores any exception from that
                // second close.
                store.closeStore();
                return null; // not found
            }

            ByteArrayInputStream bi = new ByteArrayInputStream(rawData);
            DataInputStream dis = new DataInputStream(bi);
            newsEntries = new Vector();
            for (int i = 0; i < maxCount; i++) {
                try {
                    // Each stored entry is an int followed by the WindowInfo fields that its
                    // constructor reads.
                    int formatVersion = dis.readInt();
                    WindowInfo wi = new WindowInfo(dis);
                    newsEntries.addElement(wi);
                } catch (Exception x) {
                    // keep the entries read so far
                    GameThread.current.log("getNews: " + x.getMessage());
                    break;
                }
            }

        } catch (Exception x) {
            GameThread.current.log("getNews: " + x.getMessage());
            newsEntries = null;
        } finally {
            try {
                store.closeStore();
            } catch (Exception x) {
            }
        }

        return newsEntries;
    }

    /**
     * With resetOnInit set, the whole store is deleted before validation.
     */
    public final void init() {
        if (resetOnInit) {
            try {
                RecordStore.deleteRecordStore("YourCraft");
            } catch (Exception x) {
            }
        }

        try {

            store = RecordStore.open("YourCraft", true, 1);
            int recordCount = store.getNumRecords();

            if (recordCount == 0) {
                // fresh new
                store.addRecord("version#1.0.0.1 ".getBytes(), 0, 16);
            } else {

                final String fmt = "1.0.0.1 ";
                int REC_VERSION = 1;

                // The version is read from record id 1, the first record added to a fresh store;
                // its size must be 8 + 8 = 16.
                int recSize = store.getRecordSize(REC_VERSION);
                if (recSize != 8 + fmt.length()) {
                    throw new Exception("Version tag invalid size");
                }

                byte[] tmp = new byte[recSize];
                store.readRecord(REC_VERSION, tmp, 0);
                String name = new String(tmp, 0, 8);
                String ver = new String(tmp, 8, recSize - 8);

                if (!name.equals("version#")) {
                    throw new Exception("Version tag invalid name");
                }

                // check if version is OK
                if (!ver.equals(fmt)) {
                    throw new Exception("Invalid version");
                }
            }
        } catch (Exception x) {
            // On any mismatch or error, the store is closed, deleted and recreated with only the
            // version record, so all saved news and values are lost.
            GameThread.current.log("FileService::init: " + x.getMessage());

            try {
                // close
                store.closeStore();

                // delete all
                RecordStore.deleteRecordStore("YourCraft");

                store = RecordStore.open("YourCraft", true, 1);

                byte[] tmp = "version#1.0.0.1 ".getBytes();

                store.addRecord(tmp, 0, 16);
            } catch (Exception y) {
            }
        } finally {
            try {
                store.closeStore();
            } catch (Exception x) {
            }
        }
    }
}
