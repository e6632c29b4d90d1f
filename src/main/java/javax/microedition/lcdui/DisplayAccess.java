package javax.microedition.lcdui;

/**
 * The host's way into a Display: forwards the activity's pause/resume and the touches to the
 * protected hooks of the current Canvas. Each call holds the canvas's lock, which the game
 * thread holds for a frame, so the engine never sees an event in the middle of a frame.
 */
public class DisplayAccess {
	private final Display display;

	public DisplayAccess(Display display) {
		this.display = display;
	}

	/** The current Canvas, or null when none is shown. */
	private Canvas canvas() {
		Displayable current = display.getCurrent();
		return current instanceof Canvas ? (Canvas) current : null;
	}

	public void hideNotify() {
		Canvas canvas = canvas();
		if (canvas != null) {
			synchronized (canvas) {
				canvas.hideNotify();
			}
		}
	}

	public void showNotify() {
		Canvas canvas = canvas();
		if (canvas != null) {
			synchronized (canvas) {
				canvas.showNotify();
			}
		}
	}

	public void pointerPressed(int x, int y) {
		Canvas canvas = canvas();
		if (canvas != null) {
			synchronized (canvas) {
				canvas.pointerPressed(x, y);
			}
		}
	}

	public void pointerDragged(int x, int y) {
		Canvas canvas = canvas();
		if (canvas != null) {
			synchronized (canvas) {
				canvas.pointerDragged(x, y);
			}
		}
	}

	public void pointerReleased(int x, int y) {
		Canvas canvas = canvas();
		if (canvas != null) {
			synchronized (canvas) {
				canvas.pointerReleased(x, y);
			}
		}
	}
}
