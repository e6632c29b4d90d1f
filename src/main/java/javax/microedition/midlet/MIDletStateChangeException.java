package javax.microedition.midlet;

/** MIDP: a MIDlet state change failed. */
public class MIDletStateChangeException extends Exception {
	public MIDletStateChangeException() {
	}

	public MIDletStateChangeException(String message) {
		super(message);
	}
}
