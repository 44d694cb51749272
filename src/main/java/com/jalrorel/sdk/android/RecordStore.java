/*
 * Keeps named stores of numbered byte records as private app files. Each store has a header file
 * holding the last assigned record id, a version counter and a last-modified time, plus one file
 * per record whose name ends in "_" and the id. One instance per store name is shared through a
 * static table and reference-counted: open increments the count, and closeStore decrements it and
 * removes the entry at zero. Each record method first requires the count to be positive, and
 * changes to records bump the version and rewrite the header under the table's lock.
 */
package com.jalrorel.sdk.android;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class RecordStore {
    /**
     * Maps each store name to its single live instance; its monitor also serializes record file
     * access across all stores.
     */
    private static final Hashtable openStores = new Hashtable();
    private static String fileSuffix = ".datrms";
    private static String logTag = "RS";
    private String name = null;
    private int lastRecordId = 0;
    private int version = 0;
    private long lastModified = 0L;
    /**
     * The number of outstanding open calls; zero means closed, and the record methods then throw
     * RecordStoreNotOpenException.
     */
    private int openCount = 0;
    private final Vector listeners = new Vector();

    private RecordStore(String storeName, boolean createIfMissing) {
        try {
            this.name = storeName;
            this.lastRecordId = 0;
            this.version = 0;
            this.lastModified = System.currentTimeMillis();
            try {
                // The header is 16 bytes: two ints followed by one long, in the order saveHeader
                // writes them.
                FileInputStream fileInput = AppCtrl.context.openFileInput(this.name + fileSuffix);
                DataInputStream input = new DataInputStream(fileInput);
                this.lastRecordId = input.readInt();
                this.version = input.readInt();
                this.lastModified = input.readLong();
                input.close();
                // An existing header fully defines the store, so the create-or-fail handling below
                // is skipped.
                return;
            } catch (FileNotFoundException notFound) {
                // no header yet: the store is created below if allowed
            } catch (IOException ioException) {
                throw new ApplicationException("" + ioException.getMessage());
            }
        } catch (Exception exception) {
            throw rethrow(new ApplicationException("constr " + exception.getMessage()));
        }
        // A store with no header file either fails here or is created with id 0, version 0 and the
        // current time.
        if (!createIfMissing)
            throw rethrow(new AppView());
        saveHeader();
    }

    public static RecordStore open(String storeName, boolean createIfMissing) {
        return open(storeName, createIfMissing, 0);
    }

    public static RecordStore open(String storeName, boolean createIfMissing, int authMode) {
        // Names must be 1 to 32 characters, and authMode must be 0 or 1; anything else is rejected
        // before any file is touched.
        if ((storeName == null) || (storeName.length() <= 0) || (storeName.length() > 32) || ((authMode != 0) && (authMode != 1)))
            throw new IllegalArgumentException();
        synchronized (openStores) {
            RecordStore store = (RecordStore) openStores.get(storeName);
            // Opening "scores" twice returns the same object with openCount 2; one closeStore then
            // leaves it open with count 1.
            if (store == null) {
                store = new RecordStore(storeName, createIfMissing);
                store.openCount = 1;
                openStores.put(storeName, store);
            } else {
                store.openCount += 1;
            }
            return store;
        }
    }

    private void notifyListeners(int eventType, int recordId) {
        synchronized (this.listeners) {
            for (int index = 0; index < this.listeners.size(); index++)
                this.listeners.elementAt(index);
        }
    }

    public static void deleteRecordStore(String storeName) throws InvalidRecordIdException, RecordStoreNotOpenException {
        synchronized (openStores) {
            RecordStore store = (RecordStore) openStores.get(storeName);
            // Opening with createIfMissing false makes deleting a store that has no header file
            // fail instead of creating it.
            store = open(storeName, false, 0);
            for (int id = 1; id <= store.getNumRecords(); id++)
                store.deleteRecord(id);
            // Forcing the count to 1 lets a single close drop the instance from the table, however
            // many opens were outstanding.
            store.openCount = 1;
            store.closeStore();
            AppCtrl.context.deleteFile(storeName + fileSuffix);
            return;
        }
    }

    private void saveHeader() {
        try {
            // Mode 0 overwrites the whole header file on each save.
            FileOutputStream fileOutput = AppCtrl.context.openFileOutput(this.name + fileSuffix, 0);
            DataOutputStream output = new DataOutputStream(fileOutput);
            output.writeInt(this.lastRecordId);
            output.writeInt(this.version);
            output.writeLong(this.lastModified);
            output.flush();
            output.close();
        } catch (IOException ioException) {
            Log.e(logTag, "sRSI '" + this.name + "' w error!");
            throw rethrow(new ApplicationException("" + ioException.getMessage()));
        }
    }

    public final int readRecord(int recordId, byte[] buffer, int offset)
            throws ApplicationException {
        byte[] record = getRecord(recordId);
        // An empty record returns 0 without touching the buffer.
        if ((record == null) || (record.length == 0))
            return 0;
        // The record must fit after offset; for example, a buffer of length 10 with offset 4
        // leaves room for 6 bytes, so a 7-byte record throws.
        if (buffer.length - offset < record.length)
            throw new ArrayIndexOutOfBoundsException();
        System.arraycopy(record, 0, buffer, offset, record.length);
        return record.length;
    }

    public final int addRecord(byte[] data, int offset, int length) throws ApplicationException {
        if (this.openCount <= 0)
            throw new RecordStoreNotOpenException();
        synchronized (openStores) {
            try {
                byte[] record = new byte[length];
                System.arraycopy(data, offset, record, 0, length);
                // The record file is written under the next id before the counter is incremented,
                // so a failed write leaves lastRecordId and the header unchanged.
                FileOutputStream fileOutput = AppCtrl.context.openFileOutput(this.name + fileSuffix + "_" + (this.lastRecordId + 1), 0);
                fileOutput.write(record);
                fileOutput.flush();
                fileOutput.close();
                // Ids only grow, so an id whose record was deleted is never handed out again by
                // addRecord.
                this.lastRecordId += 1;
                this.version += 1;
                this.lastModified = System.currentTimeMillis();
                saveHeader();
                notifyListeners(0, this.lastRecordId);
            } catch (Exception exception) {
                throw new ApplicationException("aR " + exception.getMessage());
            }
        }
        return this.lastRecordId;
    }

    public final void closeStore() throws RecordStoreNotOpenException {
        synchronized (openStores) {
            if (this.openCount <= 0)
                throw new RecordStoreNotOpenException();
            this.openCount -= 1;
            if (this.openCount <= 0) {
                openStores.remove(this.name);
                this.listeners.removeAllElements();
            }
        }
    }

    public final void deleteRecord(int recordId) throws InvalidRecordIdException, RecordStoreNotOpenException {
        if (this.openCount <= 0)
            throw new RecordStoreNotOpenException();
        if ((recordId <= 0) || (recordId > this.lastRecordId))
            throw new InvalidRecordIdException();
        synchronized (openStores) {
            // Only the record file is removed; lastRecordId stays the same, so the id remains in
            // the valid range, and getNumRecords stops counting it.
            AppCtrl.context.deleteFile(this.name + fileSuffix + "_" + recordId);
            this.version += 1;
            this.lastModified = System.currentTimeMillis();
            saveHeader();
            notifyListeners(2, recordId);
        }
    }

    public final void setRecord(int recordId, byte[] data, int offset, int length) throws ApplicationException {
        if (this.openCount <= 0)
            throw new RecordStoreNotOpenException();
        if ((recordId <= 0) || (recordId > this.lastRecordId))
            throw new InvalidRecordIdException();
        synchronized (openStores) {
            try {
                // Overwrites the whole record file with the given slice; an in-range id whose file
                // was deleted gets a new file.
                FileOutputStream fileOutput = AppCtrl.context.openFileOutput(this.name + fileSuffix + "_" + recordId, 0);
                fileOutput.write(data, offset, length);
                fileOutput.flush();
                fileOutput.close();
                this.version += 1;
                this.lastModified = System.currentTimeMillis();
                saveHeader();
                notifyListeners(1, recordId);
            } catch (Exception exception) {
                throw new ApplicationException("sR " + exception.getMessage());
            }
        }
    }

    public final int getNumRecords() throws RecordStoreNotOpenException {
        if (this.openCount <= 0)
            throw new RecordStoreNotOpenException();
        int count = 0;
        // Counts record files that exist for ids 1 to lastRecordId; after adding ids 1 to 3 and
        // deleting 2, lastRecordId is 3 and the count is 2.
        for (int id = 1; id <= this.lastRecordId; id++)
            if (AppCtrl.context.getFileStreamPath(this.name + fileSuffix + "_" + id).exists())
                count += 1;
        return count;
    }

    public final int getRecordSize(int recordId)
            throws InvalidRecordIdException, RecordStoreNotOpenException {
        int size = 0;
        if (this.openCount <= 0)
            throw new RecordStoreNotOpenException();
        if ((recordId <= 0) || (recordId > this.lastRecordId))
            throw new InvalidRecordIdException();
        synchronized (openStores) {
            try {
                File recordFile = AppCtrl.context.getFileStreamPath(this.name + fileSuffix + "_" + recordId);
                // A missing file yields a length of 0, and any exception also leaves size at 0.
                size = (int) recordFile.length();
            } catch (Exception exception) {
            }
            return size;
        }
    }

    public final int getMaxSize() throws RecordStoreNotOpenException {
        if (this.openCount <= 0)
            throw new RecordStoreNotOpenException();
        // A fixed value that does not depend on the store's contents.
        return 10485760;
    }

    public final byte[] getRecord(int recordId) throws ApplicationException {
        if (this.openCount <= 0)
            throw new RecordStoreNotOpenException();
        if ((recordId <= 0) || (recordId > this.lastRecordId))
            throw new InvalidRecordIdException();
        synchronized (openStores) {
            try {
                FileInputStream fileInput = AppCtrl.context.openFileInput(this.name + fileSuffix + "_" + recordId);
                DataInputStream input = new DataInputStream(fileInput);
                // The array is sized from available() on the freshly opened file, and readFully
                // then fills it.
                byte[] record = new byte[input.available()];
                input.readFully(record);
                input.close();
                return record;
            } catch (FileNotFoundException notFound) {
                notFound.printStackTrace();
                throw new ApplicationException("gR FNF " + notFound.getMessage());
            } catch (Exception exception) {
                throw new ApplicationException("gR " + exception.getMessage());
            }
        }
    }

    public final int getNextRecordId() throws RecordStoreNotOpenException {
        if (this.openCount <= 0)
            throw new RecordStoreNotOpenException();
        // addRecord uses this id next, since it writes the file for lastRecordId + 1.
        return this.lastRecordId + 1;
    }

    /** Throws a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown unchanged; the
        // RuntimeException return type lets callers write "throw rethrow(...)" so the compiler
        // sees the statement end.
        throw (T) thrown;
    }
}
