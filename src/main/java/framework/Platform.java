package framework;

/**
 * What the engine asks of the host canvas: end the loop and paint a frame at once.
 */
public interface Platform {
	void exit();

	void repaint();

	void serviceRepaints();
}
