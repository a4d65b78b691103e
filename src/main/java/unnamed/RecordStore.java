package unnamed;

import java.io.DataInputStream;

public final class RecordStore {
    public static final DataInputStream openInput(String store, int id) { return null; }
    public static final void writeRecord(String store, int id, byte[] data) {}
    public static final byte[] readRecord(String store, int id) { return null; }
    public static final int recordSize(String store, int id) { return 0; }
    public static final void deleteRecordStore(String store) {}
    public static final int pickEntry(int start, int end) { return start; }
}
