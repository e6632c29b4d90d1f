/*
 * Contract for a game subsystem covering setup, per-frame logic, painting, clearing and touch
 * events, with save and load inherited from Saveable.
 */
package framework;

import framework.save.Saveable;

import javax.microedition.lcdui.Graphics;

public interface SubSys extends Saveable {
	void init();

	void logic();

	void paint(Graphics g);

	void clear();

	void pointerPressed(int x, int y);

	void pointerDragged(int x, int y);

	void pointerReleased(int x, int y);
}
