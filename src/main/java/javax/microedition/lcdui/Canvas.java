package javax.microedition.lcdui;

import com.nordanex.ShanZhaiActivity;
import com.nordanex.achieve.AndroidSystem;

/**
 * MIDP Canvas. A frame is painted into the game-sized buffer AndroidSystem.instance.buff through
 * one Graphics kept for the canvas's life, so a translation the engine leaves in place carries
 * over to the next frame; the activity's view then scales the buffer onto the screen. Input and
 * notifications reach the protected hooks through DisplayAccess.
 */
public abstract class Canvas extends Displayable {
	private boolean repaintPending;
	private Graphics graphics;

	protected Canvas() {
	}

	/** The Android window is always full screen, so there is nothing to change. */
	public void setFullScreenMode(boolean mode) {
	}

	/** Asks for a paint of the whole canvas at the next serviceRepaints. */
	public final void repaint() {
		repaintPending = true;
	}

	/**
	 * Paints a pending frame into the buffer and shows it, before returning. Works on any thread
	 * and from inside the engine's logic; with no surface yet the frame stays in the buffer.
	 */
	public final void serviceRepaints() {
		synchronized (this) {
			if (!repaintPending) {
				return;
			}
			repaintPending = false;
			Image buff = AndroidSystem.instance.buff;
			if (graphics == null) {
				graphics = buff.getGraphics();
			}
			graphics.resetClip(buff.getWidth(), buff.getHeight());
			// Whoever copies the frame under the bitmap's lock gets a whole one.
			synchronized (buff.bitmap) {
				paint(graphics);
			}
		}
		ShanZhaiActivity activity = ShanZhaiActivity.getInstance();
		if (activity != null && activity.view != null) {
			activity.view.repaint();
		}
	}

	protected void hideNotify() {
	}

	protected void showNotify() {
	}

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected abstract void paint(Graphics g);
}
