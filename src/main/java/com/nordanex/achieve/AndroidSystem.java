package com.nordanex.achieve;

import android.graphics.Rect;
import android.view.MotionEvent;

import cat.platform.j2me.MyGameCanvas;

import com.nordanex.ShanZhaiActivity;
import com.nordanex.tool.multipoint.WrapMotionEvent;

import framework.Global;
import framework.BaseGame;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.DisplayAccess;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * The Android side of the port, one for the process: the game-sized frame buffer and where it
 * lands on the device screen, the touches turned into game coordinates, and the pointer indexes
 * the engine reads while it handles them.
 */
public class AndroidSystem {
	public static AndroidSystem instance;
	/** Device screen size in pixels. */
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static boolean landScape;
	/** ShanZhaiView.onJoyStickTouchEvent reads a second pointer, so this stays false. */
	public static boolean showJoyStick = false;

	/** The frame the canvas paints, game.width() x game.height(). */
	public Image buff;
	/** The game screen in buff. */
	public Rect game;
	/** Where game lands on the device screen: scaled to fit and centred. */
	public Rect screen;
	/** Screen shake in device pixels, set by ShanZhaiView. */
	public int offx;
	public int offy;
	/** Pointers down, at most the length of BaseGame.jianzhiaa. */
	public int pointerCount;
	/** Index of the pointer whose press or drag is being delivered. */
	public int pointerId;
	/** Index of the pointer whose drag is being delivered. */
	public int Move_nowptrId;
	/** Index of the pointer whose release is being delivered; -1 at other times. */
	public int Up_nowptrId = -1;
	private ShanZhaiActivity activity;

	/**
	 * The buffer exists from here on, before the MIDlet and its game thread start.
	 */
	public AndroidSystem() {
		instance = this;
		game = new Rect(0, 0, Global.scrWidth, Global.scrHeight);
		screen = new Rect(game);
		buff = Image.createImage(game.width(), game.height());
	}

	public void setActivity(ShanZhaiActivity activity) {
		this.activity = activity;
	}

	/**
	 * Takes the device screen size; the game screen keeps its size and is scaled into the largest
	 * centred rectangle of its own shape.
	 */
	public void setScreen(int width, int height) {
		SCREEN_WIDTH = width;
		SCREEN_HEIGHT = height;
		landScape = width > height;
		int w = width;
		int h = width * game.height() / game.width();
		if (h > height) {
			h = height;
			w = height * game.width() / game.height();
		}
		int left = (width - w) / 2;
		int top = (height - h) / 2;
		screen = new Rect(left, top, left + w, top + h);
	}

	/**
	 * A touch on the view, on the UI thread. The pointer fields are set before each delivery,
	 * everything under the lock of the current canvas, which the game thread holds for a frame.
	 * The on-screen joystick sees each press, drag and release first (not while the game shows
	 * its pause prompt, where a tap resumes); the canvas gets those it passes through.
	 */
	public void checkPointEvent(MotionEvent event) {
		Displayable current = Display.getDisplay(ShanZhaiActivity.currMIDlet).getCurrent();
		if (current == null) {
			return;
		}
		DisplayAccess access = ShanZhaiActivity.currMIDlet.getMidletAccess().getDisplayAccess();
		int action = WrapMotionEvent.wrap(event).getAction();
		int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		synchronized (current) {
			pointerCount = Math.min(event.getPointerCount(), BaseGame.jianzhiaa.length);
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				if (index < pointerCount) {
					pointerId = index;
					float x = gameX(event.getX(index));
					float y = gameY(event.getY(index));
					if (Global.joy == null || MyGameCanvas.pause
							|| Global.joy.press(x, y, event.getPointerId(index))) {
						access.pointerPressed((int) x, (int) y);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < pointerCount; i++) {
					Move_nowptrId = i;
					pointerId = i;
					float x = gameX(event.getX(i));
					float y = gameY(event.getY(i));
					if (Global.joy == null || Global.joy.drag(x, y, event.getPointerId(i))) {
						access.pointerDragged((int) x, (int) y);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				if (index < pointerCount) {
					Up_nowptrId = index;
					float x = gameX(event.getX(index));
					float y = gameY(event.getY(index));
					if (Global.joy == null || Global.joy.release(x, y, event.getPointerId(index))) {
						access.pointerReleased((int) x, (int) y);
					}
					Up_nowptrId = -1;
				}
				break;
			}
		}
	}

	/** Device x to game x, through screen and game. */
	private float gameX(float x) {
		return game.left + (x - screen.left) * game.width() / screen.width();
	}

	private float gameY(float y) {
		return game.top + (y - screen.top) * game.height() / screen.height();
	}

	/** Ends the app, on the UI thread; may be called from the game thread. */
	public void notifyDestroyed() {
		final ShanZhaiActivity activity = this.activity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.exit();
			}
		});
	}
}
