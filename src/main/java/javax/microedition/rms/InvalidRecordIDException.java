/*
 * Thrown by RecordStore when getRecord or setRecord names an id it does not hold; the message is
 * that id.
 */
package javax.microedition.rms;

/** MIDP: InvalidRecordIDException. */
public class InvalidRecordIDException extends RecordStoreException {
	public InvalidRecordIDException() {
	}

	public InvalidRecordIDException(String message) {
		super(message);
	}
}
