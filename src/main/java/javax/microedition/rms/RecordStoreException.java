/*
 * Base record store error; RecordStore wraps its file read and write failures in it.
 */
package javax.microedition.rms;

/** MIDP: RecordStoreException. */
public class RecordStoreException extends Exception {
	public RecordStoreException() {
	}

	public RecordStoreException(String message) {
		super(message);
	}
}
