/*
 * Runs the game loop and routes input to the engine on a J2ME canvas. run repeats engine.logic and
 * a forced repaint under the canvas lock until exitApp is set, sleeping to pad each frame to
 * Sys.INTERVAL, and then calls MainLet.quitApp. hideNotify pauses the engine and sets the static
 * pause flag unless SimpleGame.smsHideFlag is set. While paused, paint draws a black screen with a
 * centered prompt instead of the game, and the next key or pointer press resumes. Static counters
 * expose the average and current frame rates.
 */
package cat.platform.j2me;

import framework.Engine;
import framework.Global;
import framework.Platform;
import framework.SimpleGame;
import framework.Sys;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MyGameCanvas extends Canvas implements Platform, Runnable {
	public static boolean pause = false;
	public static boolean exitApp = false;
	/**
	 * Grows by 1000 each frame, so dividing it by elapsed milliseconds gives frames per second.
	 */
	public static long cycles = 0L;
	public static long tfps = 0L;
	public static long cfps = 0L;
	public Engine engine;
public static Graphics currentGraphics;
	public MyGameCanvas() {
		this.setFullScreenMode(true);
	}
	public MyGameCanvas(Engine engine) {
		this.setFullScreenMode(true);
		this.setEngine(engine);
	}
	public void exit() {
		exitApp = true;
	}
        public void hideNotify() {
			if (SimpleGame.smsHideFlag == false) {
				super.hideNotify();
				this.engine.pause();
				pause = true;
				Global.resetAllKeyState();
			}
	}

/**
 * While paused, a press only resumes; the key itself never reaches the engine. Releases and drags
 * are dropped while paused, so the prompt stays until a press.
 */
public void keyPressed(final int keyCode) {
	if (pause == true) {
		this.engine.resume();
		pause = false;
	} else {
		engine.keyPressed(keyCode);
	}
}

public void setEngine(Engine engine) {
this.engine = engine;
}
	protected void keyReleased(final int keyCode) {
		if (pause == false) {
			this.engine.keyReleased(keyCode);
		}
	}

	protected void pointerDragged(final int x, final int y) {
		if (pause == false) {
			this.engine.pointerDragged(x, y);
		}
	}

	protected void pointerPressed(final int x, final int y) {
			if (pause == true) {
				this.engine.resume();
				pause = false;
			} else {
				this.engine.pointerPressed(x, y);
			}
	}

	protected void pointerReleased(final int x, final int y) {
		if (pause == false) {
			this.engine.pointerReleased(x, y);
		}
	}

	public void paint(final Graphics g) {
            currentGraphics = g;
            if (pause == true) {
				g.setColor(0);
				g.fillRect(0, 0, Global.scrWidth, Global.scrHeight);
				g.setColor(0x00ffffff);
				g.drawString("点击屏幕继续", Global.scrWidth >> 1,Global.scrHeight >> 1, Graphics.HCENTER | Graphics.BASELINE);
				
	        } else {
                    this.engine.paint(g);
	        }
	}

	public void run() {
		// The minus 1 keeps every elapsed time at 1 ms or more, so neither frame-rate division can
		// divide by zero.
		final long tbase = System.currentTimeMillis() - 1;
		while (exitApp == false) {
			cycles += 1000L;
			final long sysTime = System.currentTimeMillis() - 1;
			// Touches and hide/show notifications take this lock too, so they land between frames.
			synchronized (this) {
				this.engine.logic();
				this.repaint();
				this.serviceRepaints();
			}
			final long actTime = System.currentTimeMillis() - sysTime;
			// A frame that already took the whole interval only yields, so slow frames are not
			// delayed further.
			if (actTime >= Sys.INTERVAL) {
				Thread.yield();
			} else {
				try {
					Thread.sleep(Sys.INTERVAL - actTime);
				} catch (InterruptedException e) {
				}
			}
			tfps = cycles / (System.currentTimeMillis() - tbase);
			cfps = 1000L / (System.currentTimeMillis() - sysTime);
		}
		MainLet.quitApp();
	}

                @Override
        protected void showNotify() {
            super.showNotify();
	}
}
