package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

/** Whole-record access to the MIDP record stores; record ids start at 1. */
public final class RecordStore {
    private static final Random random = new Random();

    /** A stream over the record's bytes, or null when the store or record is missing. */
    public static final DataInputStream openInput(String store, int id) {
        try {
            // A missing store or record makes readRecord return null, and the stream constructor's
            // exception lands in the catch below.
            return new DataInputStream(new ByteArrayInputStream(readRecord(store, id)));
        } catch (Exception e) {
            return null;
        }
    }

    /** Adds empty records until id exists, then sets it. */
    public static final void writeRecord(String store, int id, byte[] data) {
        javax.microedition.rms.RecordStore rs = null;
        try {
            rs = javax.microedition.rms.RecordStore.openRecordStore(store, true);
            // Record ids are handed out in order, so ids below id are filled with empty records:
            // for an empty store and id 2, records 1 and 2 are added.
            while (rs.getNextRecordID() <= id) {
                rs.addRecord(null, 0, 0);
            }
            rs.setRecord(id, data, 0, data.length);
        } catch (Exception e) {
        }
        // The store is closed outside the try, so it is closed even after a failed write.
        close(rs);
    }

    public static final byte[] readRecord(String store, int id) {
        javax.microedition.rms.RecordStore rs = null;
        byte[] data = null;
        try {
            // false: a missing store is not created, and data stays null.
            rs = javax.microedition.rms.RecordStore.openRecordStore(store, false);
            data = rs.getRecord(id);
        } catch (Exception e) {
        }
        close(rs);
        return data;
    }

    public static final int recordSize(String store, int id) {
        byte[] data = readRecord(store, id);
        return data == null ? 0 : data.length;
    }

    public static final void deleteRecordStore(String store) {
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore(store);
        } catch (Exception e) {
        }
    }

    /** A random int in [start, end]. */
    public static final int pickEntry(int start, int end) {
        // end must not be less than start; 3..5 yields 3, 4 or 5.
        return start + random.nextInt(end - start + 1);
    }

    private static final void close(javax.microedition.rms.RecordStore rs) {
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
