/*
 * Downloads the byte data for queued DataStore requests on one background worker thread, serving
 * each request from local storage when a cached copy exists. enqueue starts the worker on its
 * first call and appends the request to a shared queue, whose monitor wakes the worker. run takes
 * requests oldest first and passes each to download. download fills the store through saveData
 * with the bytes and a status string. stopAll sets a shared flag that ends the loop and makes
 * later enqueue calls do nothing.
 */
package com.jalrorel.sdk.android;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Vector;

public final class DownloadThread extends Thread {
    private static boolean started = false;
    private static boolean stopped = false;
    private static Vector queue = new Vector();

    public static void stopAll() {
        // The flag is set before the notify, so a worker blocked in wait wakes, rechecks the loop
        // condition and exits.
        stopped = true;
        synchronized (queue) {
            queue.notify();
        }
    }

    public static void enqueue(DataStore store) {
        if (isStopped())
            return;
        // Only the first accepted call starts a worker; all later requests go to that same thread.
        if (!started) {
            new DownloadThread().start();
            started = true;
        }
        synchronized (queue) {
            queue.addElement(store);
            queue.notify();
        }
    }

    private static void download(DataStore store) {
        byte[] data = null;
        // A cache hit skips the network entirely and is reported as "Ok(from cache)" without being
        // saved again.
        if (store.getCacheName() != null)
            data = GameThread.storage.loadBytes(store.getCacheName());
        String status;
        if (data == null) {
            Handle handle = null;
            DataInputStream input = null;
            ByteArrayOutputStream buffer = null;
            boolean completed = false;
            try {
                try {
                    TimestampedSource source = (TimestampedSource) ConnectionFactory.open(store.getUrl());
                    handle = source;
                    input = source.openDataStream();
                    long length;
                    // A length of -1 means the size is unknown, so the stream is read one byte at
                    // a time until end of stream. Otherwise an array of exactly that size is
                    // filled; for example, a length of 1024 gives byte[1024] read fully.
                    if ((length = source.getLength()) == -1L) {
                        buffer = new ByteArrayOutputStream();
                        int read;
                        while ((read = input.read()) != -1)
                            buffer.write(read);
                        data = buffer.toByteArray();
                        buffer.close();
                    } else {
                        data = new byte[(int) length];
                        input.readFully(data);
                    }
                } catch (Exception exception) {
                    // Any failure while opening or reading discards partial bytes, so the store
                    // gets the failed status rather than truncated data.
                    data = null;
                    GameThread.current.log(new StringBuffer().append("Excpt ").append(exception.getClass().getName()).append(": ").append(exception.getMessage()).toString());
                }
                completed = true;
            } finally {
                // Close errors are swallowed so they cannot replace the result or an exception
                // already in flight.
                try {
                    if (input != null)
                        input.close();
                    if (buffer != null)
                        buffer.close();
                    if (handle != null)
                        handle.close();
                } catch (Exception closeException) {
                }
                // on an unexpected error, cache what was read before the error propagates
                if (!completed && (data != null) && (store.getCacheName() != null))
                    GameThread.storage.saveBytes(store.getCacheName(), data);
            }
            if (data != null) {
                status = "Ok(downloaded)";
                if (store.getCacheName() != null)
                    GameThread.storage.saveBytes(store.getCacheName(), data);
            } else {
                status = "Failed (ok but 0 bytes)";
            }
        } else
            status = "Ok(from cache)";
        // Called on every path, with null data when the download failed, so each queued store gets
        // exactly one result.
        store.saveData(data, status);
    }

    private static boolean isStopped() {
        return stopped;
    }

    @Override
    public final void run() {
        while (!isStopped()) {
            DataStore store = null;
            synchronized (queue) {
                // Takes the head of the queue, so requests are served in the order they were
                // enqueued.
                if (queue.size() > 0) {
                    store = (DataStore) queue.elementAt(0);
                    queue.removeElementAt(0);
                } else {
                    try {
                        // With the queue empty, this waits until enqueue or stopAll notifies; the
                        // outer loop then rechecks the stop flag before looking at the queue
                        // again.
                        queue.wait();
                    } catch (Exception exception) {
                    }
                }
            }
            // The download runs outside the queue lock, so enqueue can keep adding requests while
            // a slow transfer is in progress.
            if (store != null) {
                GameThread.current.log(new StringBuffer().append("dl ").append(store.getCacheName()).append(" from ").append(store.getUrl()).toString());
                download(store);
            }
        }
    }
}
