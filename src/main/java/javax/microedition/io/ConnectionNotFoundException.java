package javax.microedition.io;

/** MIDP: the target of a connection or platform request cannot be reached. */
public class ConnectionNotFoundException extends java.io.IOException {
	public ConnectionNotFoundException() {
	}

	public ConnectionNotFoundException(String s) {
		super(s);
	}
}
