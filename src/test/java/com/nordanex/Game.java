package com.nordanex;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cat.platform.j2me.MainLet;
import cat.platform.j2me.MyGameCanvas;

import com.nordanex.achieve.AndroidSystem;

import framework.SimpleGame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a player does: starts ShanZhaiActivity, sends touches in game coordinates
 * (640x360) through ShanZhaiView.onTouchEvent in screen pixels, the back key through onKeyDown,
 * and reads what the game shows from the frame buffer.
 */
public final class Game {
	public final ShanZhaiActivity activity;
	/** Set when the app asked to end the process (System.exit, which tests turn into an exception). */
	public boolean exited;

	private Game(ShanZhaiActivity activity) {
		this.activity = activity;
	}

	/** Starts the app; each test runs in a sandbox of its own (J2meTestRunner), so all is new. */
	public static Game start() {
		if (!(System.getSecurityManager() instanceof NoExit)) {
			System.setSecurityManager(new NoExit());
		}
		// Robolectric's MediaPlayer plays only sources it was told of; here every file is a 1 s track.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		return new Game(Robolectric.buildActivity(ShanZhaiActivity.class).setup().get());
	}

	/** Ends the game loop, so that no game goes on running beside the next test. */
	public void stop() {
		MyGameCanvas.exitApp = true;
		for (int i = 0; i < 100 && MainLet.instance != null; i++) {
			sleep(20);
		}
	}

	/** Turns the app's System.exit into an exception, so that ending the app ends no test run. */
	static final class NoExit extends SecurityManager {
		static final class Exit extends SecurityException {
		}

		@Override
		public void checkExit(int status) {
			for (StackTraceElement e : new Throwable().getStackTrace()) {
				if (e.getClassName().equals(ShanZhaiActivity.class.getName())) {
					throw new Exit();
				}
			}
		}

		@Override
		public void checkPermission(java.security.Permission perm) {
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets the game loop run for ms, handing the UI thread's queue on meanwhile. */
	public void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			try {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			} catch (NoExit.Exit e) {
				exited = true;
			}
			sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	/** Waits up to ms for the condition; returns whether it came true. */
	public boolean until(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			idle(20);
		}
		return true;
	}

	private void touch(int action, int x, int y) {
		Rect game = AndroidSystem.instance.game;
		Rect screen = AndroidSystem.instance.screen;
		float sx = screen.left + (x - game.left) * (float) screen.width() / game.width();
		float sy = screen.top + (y - game.top) * (float) screen.height() / game.height();
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, sx, sy, 0);
		activity.view.onTouchEvent(event);
		event.recycle();
	}

	/** Holds the touch until the game loop has run a whole frame on it, also on a slow machine. */
	public void tap(int x, int y) {
		long cycles = MyGameCanvas.cycles;
		touch(MotionEvent.ACTION_DOWN, x, y);
		idle(200);
		until(() -> MyGameCanvas.cycles >= cycles + 2000, 10000);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(200);
	}

	/** Touches (x, y), holds until the game has reacted (up to 5 s), then lifts: a tap as short as a frame. */
	public void tapUntil(int x, int y, BooleanSupplier reacted) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		for (long end = System.currentTimeMillis() + 5000; !reacted.getAsBoolean() && System.currentTimeMillis() < end;) {
			sleep(1);
		}
		touch(MotionEvent.ACTION_UP, x, y);
		idle(100);
	}

	/** A press on the joystick's very centre points right, so a walk starts off it, toward (x2, y2). */
	public void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		idle(100);
		for (int i = 1; i <= 8; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8);
			idle(100);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		idle(200);
	}

	public void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(200);
	}

	/** From the start to the title menu: the logos, the music prompt (off), the intro skipped. */
	public Game toTitle() {
		if (!until(() -> framework.menu.MainMenu.screenState == 2, 15000)) {
			throw new AssertionError("no music prompt");
		}
		tap(610, 330);
		until(() -> framework.menu.MainMenu.screenState == 1, 5000);
		tap(610, 330);
		if (!until(() -> framework.menu.MainMenu.screenState == 3, 10000)) {
			throw new AssertionError("no title menu");
		}
		return this;
	}

	/** From the title menu (cursor on new game, no save) to the hero standing on the first map. */
	public Game newGame() {
		tap(320, 223);
		if (!until(() -> SimpleGame.instance.currSubSys == SimpleGame.instance.mm
				&& SimpleGame.loadingProgress >= SimpleGame.loadingStop, 20000)) {
			throw new AssertionError("no map");
		}
		idle(300);
		return this;
	}

	/** From the map through 天书 → 系统设置 → 回主菜单 (each tapped twice) and 确定 to the title menu. */
	public Game backToTitle() {
		tap(600, 22);
		tap(320, 248);
		tap(320, 248);
		tap(320, 208);
		tap(320, 208);
		tap(255, 214);
		SimpleGame sg = SimpleGame.instance;
		if (!until(() -> sg.currSubSys == sg.cover && framework.menu.MainMenu.screenState == 3, 10000)) {
			throw new AssertionError("no title menu");
		}
		return this;
	}

	/** A copy of the game's current frame (640x360). */
	public Bitmap frame() {
		Bitmap buffer = AndroidSystem.instance.buff.bitmap;
		synchronized (buffer) {
			return buffer.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	public void shot(File file) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			frame().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
