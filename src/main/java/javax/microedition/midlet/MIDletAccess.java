package javax.microedition.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.DisplayAccess;

/**
 * The host's way into a MIDlet: starts it and reaches its Display.
 */
public class MIDletAccess {
	private final MIDlet midlet;
	private DisplayAccess displayAccess;

	MIDletAccess(MIDlet midlet) {
		this.midlet = midlet;
	}

	public void startApp() throws MIDletStateChangeException {
		midlet.startApp();
	}

	public DisplayAccess getDisplayAccess() {
		if (displayAccess == null) {
			displayAccess = new DisplayAccess(Display.getDisplay(midlet));
		}
		return displayAccess;
	}
}
