package javax.microedition.lcdui;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * MIDP Display: one per MIDlet; it holds the Displayable that is shown, which gets the input and
 * the hide/show notifications.
 */
public class Display {
	private static final Hashtable displays = new Hashtable();

	private Displayable current;

	private Display() {
	}

	public static Display getDisplay(MIDlet midlet) {
		synchronized (displays) {
			Display display = (Display) displays.get(midlet);
			if (display == null) {
				display = new Display();
				displays.put(midlet, display);
			}
			return display;
		}
	}

	public void setCurrent(Displayable displayable) {
		current = displayable;
	}

	public Displayable getCurrent() {
		return current;
	}
}
