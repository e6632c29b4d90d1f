package javax.microedition.rms;

import com.nordanex.ShanZhaiActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * MIDP RecordStore kept as one file per store in the app's own files directory, so saves outlive
 * the process. Every change is written through at once, and each open reads the file, so handles
 * that are never closed lose nothing. Record ids start at 1.
 */
public class RecordStore {
	private final File file;
	private int nextId = 1;
	private final TreeMap records = new TreeMap();

	private RecordStore(File file) {
		this.file = file;
	}

	/** The folder of the stores. */
	private static File dir() {
		File dir = new File(ShanZhaiActivity.getInstance().getFilesDir(), "rms");
		dir.mkdirs();
		return dir;
	}

	/**
	 * Opens the store of that name; a missing store is created when createIfNecessary is set and
	 * otherwise throws RecordStoreNotFoundException.
	 */
	public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary)
			throws RecordStoreException {
		synchronized (RecordStore.class) {
			RecordStore store = new RecordStore(new File(dir(), recordStoreName));
			if (store.file.exists()) {
				store.load();
			} else if (createIfNecessary) {
				store.save();
			} else {
				throw new RecordStoreNotFoundException(recordStoreName);
			}
			return store;
		}
	}

	/** The names of the stores, or null when there are none. */
	public static String[] listRecordStores() {
		String[] names = dir().list();
		return names == null || names.length == 0 ? null : names;
	}

	public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
		synchronized (RecordStore.class) {
			int id = nextId++;
			records.put(Integer.valueOf(id), copy(data, offset, numBytes));
			save();
			return id;
		}
	}

	public void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreException {
		synchronized (RecordStore.class) {
			if (!records.containsKey(Integer.valueOf(recordId))) {
				throw new InvalidRecordIDException(String.valueOf(recordId));
			}
			records.put(Integer.valueOf(recordId), copy(newData, offset, numBytes));
			save();
		}
	}

	/** A copy of the record. */
	public byte[] getRecord(int recordId) throws RecordStoreException {
		byte[] data = (byte[]) records.get(Integer.valueOf(recordId));
		if (data == null) {
			throw new InvalidRecordIDException(String.valueOf(recordId));
		}
		return (byte[]) data.clone();
	}

	public int getNumRecords() {
		return records.size();
	}

	/** Everything is already written, so there is nothing left to do. */
	public void closeRecordStore() throws RecordStoreException {
	}

	private static byte[] copy(byte[] data, int offset, int numBytes) {
		byte[] record = new byte[numBytes];
		System.arraycopy(data, offset, record, 0, numBytes);
		return record;
	}

	/** The file holds the next id, the record count, then each record's id, length and bytes. */
	private void load() throws RecordStoreException {
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				nextId = in.readInt();
				int count = in.readInt();
				for (int i = 0; i < count; i++) {
					int id = in.readInt();
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					records.put(Integer.valueOf(id), data);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}

	private void save() throws RecordStoreException {
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
			try {
				out.writeInt(nextId);
				out.writeInt(records.size());
				for (Iterator i = records.entrySet().iterator(); i.hasNext();) {
					Map.Entry entry = (Map.Entry) i.next();
					byte[] data = (byte[]) entry.getValue();
					out.writeInt(((Integer) entry.getKey()).intValue());
					out.writeInt(data.length);
					out.write(data);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}
}
