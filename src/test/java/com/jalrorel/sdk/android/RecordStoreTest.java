package com.jalrorel.sdk.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {

    @Test
    public void recordsSurviveCloseAndReopenAndMissingIdsAreRefused() throws Exception {
        new AppCtrl(Robolectric.buildActivity(Activity.class).create().get());

        RecordStore rs = RecordStore.open("save", true);
        int first = rs.addRecord(new byte[] {1, 2, 3}, 0, 3);
        int second = rs.addRecord(new byte[] {9}, 0, 1);
        rs.setRecord(first, new byte[] {4, 5}, 0, 2);
        rs.closeStore();

        rs = RecordStore.open("save", false);
        assertEquals(2, rs.getNumRecords());
        assertArrayEquals(new byte[] {4, 5}, rs.getRecord(first));
        assertArrayEquals(new byte[] {9}, rs.getRecord(second));
        try {
            rs.getRecord(3);
            fail("record 3 does not exist");
        } catch (InvalidRecordIdException expected) {
        }
        rs.closeStore();
    }

    @Test
    public void offsetsPickTheBytesAndDeletedRecordsAreNotCounted() throws Exception {
        new AppCtrl(Robolectric.buildActivity(Activity.class).create().get());

        RecordStore rs = RecordStore.open("offsets", true);
        int first = rs.addRecord(new byte[] {7, 1, 2, 3}, 1, 3);
        int second = rs.addRecord(new byte[] {9}, 0, 1);
        rs.setRecord(second, new byte[] {7, 7, 4, 5}, 2, 2);
        assertArrayEquals(new byte[] {1, 2, 3}, rs.getRecord(first));
        byte[] buffer = new byte[4];
        assertEquals(2, rs.readRecord(second, buffer, 2));
        assertArrayEquals(new byte[] {0, 0, 4, 5}, buffer);

        rs.deleteRecord(first);
        assertEquals(1, rs.getNumRecords());
        rs.closeStore();
    }
}
