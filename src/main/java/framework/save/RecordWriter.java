/*
 * Buffers typed values in memory and stores them as one record of a named record store. The write
 * methods append to the buffer in call order, and commit saves the buffer as record 1, replacing
 * any earlier content. readRecord returns that record, or null. The store name is static, so every
 * instance commits to and reads from the store named by the most recently built writer.
 */
package framework.save;

import framework.Sys;
import framework.util.Log2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public final class RecordWriter {
    private static String storeName;
    private RecordStore store = null;
    private ByteArrayOutputStream buffer;
    private DataOutputStream output;

    public RecordWriter(String name) {
        storeName = name;

        try {
            // Opening with create set makes sure the store exists; it is closed at once because
            // each later operation reopens it.
            this.store = RecordStore.openRecordStore(name, true);
            this.store.closeRecordStore();
        } catch (Exception e) {
            Log2.logException(e);
        }

        this.buffer = new ByteArrayOutputStream();
        this.output = new DataOutputStream(this.buffer);
    }

    /**
     * Every error is logged, not rethrown; false tells the caller that the record was not stored.
     */
    public final boolean commit() {
        try {
            this.output.flush();
            byte[] data = this.buffer.toByteArray();
            if (Sys.ENABLE_LOG) {
                System.out.println("len=" + data.length);
            }

            this.store = RecordStore.openRecordStore(storeName, true);
            if (Sys.ENABLE_LOG) {
                System.out.println("databaseName=" + storeName);
            }

            try {
                // Record IDs start at 1, so an existing record is overwritten in place, and an
                // empty store gets its first record, which then has ID 1.
                if (this.store.getNumRecords() > 0) {
                    this.store.setRecord(1, data, 0, data.length);
                } else {
                    this.store.addRecord(data, 0, data.length);
                }
            } finally {
                this.store.closeRecordStore();
            }
            // The buffer is emptied only after a successful store, so a failed commit keeps its
            // bytes.
            this.buffer.reset();
        } catch (Exception e) {
            Log2.logException(e);
            return false;
        }
        return true;
    }

    public final void writeByte(byte value) {
        try {

            this.output.writeByte(value);
        } catch (IOException e) {
            Log2.logException(e);
        }
    }

    public final void writeInt(int value) {
        try {
            this.output.writeInt(value);
        } catch (IOException e) {
            Log2.logException(e);
        }
    }

    public final void writeString(String value) {
        try {
            this.output.writeUTF(value);
        } catch (IOException e) {
            Log2.logException(e);
        }
    }

    public final void writeBoolean(boolean value) {
        try {
            this.output.writeBoolean(value);
        } catch (IOException e) {
            Log2.logException(e);
        }
    }

    public final void writeShort(int value) {
        try {
            this.output.writeShort(value);
        } catch (IOException e) {
            Log2.logException(e);
        }
    }

    public final byte[] readRecord() {
        byte[] data = null;

        try {
            this.store = RecordStore.openRecordStore(storeName, true);
            // Returns null when the store is empty or cannot be opened.
            if (this.store.getNumRecords() > 0) data = this.store.getRecord(1);
            this.store.closeRecordStore();
        } catch (Exception e) {
            Log2.logException(e);
        }

        return data;
    }

    /**
     * Only the low 8 bits are written, so 200 is stored as the byte 0xC8 and reads back as -56
     * through readByte or 200 through readUnsignedByte.
     */
    public final void writeUnsignedByte(int value) {
        try {
            this.output.writeByte(value);
        } catch (IOException e) {
            Log2.logException(e);
        }

    }
}
