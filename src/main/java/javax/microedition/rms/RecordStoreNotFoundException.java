/*
 * Thrown by openRecordStore when the named store's file is missing and createIfNecessary is false.
 */
package javax.microedition.rms;

/** MIDP: RecordStoreNotFoundException. */
public class RecordStoreNotFoundException extends RecordStoreException {
	public RecordStoreNotFoundException() {
	}

	public RecordStoreNotFoundException(String message) {
		super(message);
	}
}
