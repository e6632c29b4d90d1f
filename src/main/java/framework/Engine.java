package framework;

import javax.microedition.lcdui.Graphics;

/**
 * The game loop as the MIDlet and its canvas drive it: the canvas calls logic and paint once a
 * frame and forwards its key and pointer events.
 */
public interface Engine {
	void init();

	void logic();

	void paint(Graphics g);

	void clear();

	void pause();

	void resume();

	void stop();

	boolean isPaused();

	void repaint();

	void setPlatform(Platform p);

	void keyPressed(int key);

	void keyReleased(int key);

	void pointerPressed(int x, int y);

	void pointerDragged(int x, int y);

	void pointerReleased(int x, int y);
}
