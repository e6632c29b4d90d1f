/*
 * Drives the whole app through Game and checks its lifecycle state on SimpleGame, MainMenu,
 * MyGameCanvas and the exit dialog. Each test keeps its Game in the field, so the @After method
 * can stop it even when an assertion fails partway. Pause and resume go through Instrumentation
 * calls on the activity, and Robolectric's latest AlertDialog shadow answers the exit dialog.
 * Pixel checks read the frame buffer that the game loop paints on its own schedule, so most of
 * them poll with until rather than read once.
 */
package com.nordanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import cat.platform.j2me.MainLet;
import cat.platform.j2me.MyGameCanvas;

import framework.Global;
import framework.SimpleGame;
import framework.menu.MainMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's life: start-up (J1), pause and resume (J5), the exit confirmation (J6, J13), more games (J14). */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LifecycleTest {
	/**
	 * Stays null when a test fails before Game.start returns, which is why stop checks it.
	 */
	private Game game;

	@After
	public void stop() {
		if (game != null) {
			game.stop();
		}
	}

	/** Whether the frame shows "点击屏幕继续": black, with white text around the centre. */
	private boolean showsResumePrompt() {
		// A non-black corner at (5,5) rules out the prompt at once. Otherwise any pure white pixel
		// in the 120 by 25 box from (260,160) counts as its text. Masking with 0xFFFFFF drops
		// alpha, so only RGB is compared.
		Bitmap f = game.frame();
		if ((f.getPixel(5, 5) & 0xFFFFFF) != 0) {
			return false;
		}
		for (int x = 260; x < 380; x++) {
			for (int y = 160; y < 185; y++) {
				if ((f.getPixel(x, y) & 0xFFFFFF) == 0xFFFFFF) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean showsTitle() {
		// Polls for up to 5000 ms for the same colour at (320,66) that TitleTest expects once the
		// menu is up.
		return game.until(() -> (game.frame().getPixel(320, 66) & 0xFFFFFF) == 0x405080, 5000);
	}

	private void answer(int button) {
		// The latest dialog must already be showing. The 300 ms idle after the click lets the game
		// handle the answer before the test reads state.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		game.idle(300);
	}

	@Test
	public void startRunsTheMidletNamedInTheStringsWithItsLoopAndTheTitle() {
		game = Game.start();
		// The string resource holds a class name, so the running MIDlet's class must match it, and
		// the next line checks that it is the MainLet singleton.
		assertEquals(game.activity.getString(com.duole.mjtb_yd.R.string.midlet),
				ShanZhaiActivity.currMIDlet.getClass().getName());
		assertTrue(ShanZhaiActivity.currMIDlet == MainLet.instance);
		SimpleGame sg = SimpleGame.instance;
		assertTrue(sg.currSubSys == sg.cover);
		assertTrue(Global.enableSound);
		// the loop paints the title's screens into the frame buffer: a logo, or the music prompt after them
		assertTrue(game.until(() -> {
			int logo = game.frame().getPixel(320, 180) & 0xFFFFFF;
			return logo == 0x203A80 || logo == 0x207040 || (game.frame().getPixel(320, 110) & 0xFFFFFF) == 0xF6C34C;
		}, 10000));
	}

	@Test
	public void pauseShowsTheResumePromptAndATapResumesWithoutActing() {
		game = Game.start().toTitle();
		new Instrumentation().callActivityOnPause(game.activity);
		assertTrue(SimpleGame.instance.isPaused());
		assertTrue(game.until(this::showsResumePrompt, 5000));
		// After resume the prompt must stay until a tap, and that tap is spent on resuming, so the
		// cursor is still 26.
		new Instrumentation().callActivityOnResume(game.activity);
		game.idle(300);
		assertTrue(showsResumePrompt());
		game.tap(320, 278); // the title's down arrow: only resumes
		assertFalse(SimpleGame.instance.isPaused());
		assertTrue(showsTitle());
		assertEquals(26, MainMenu.menuCursor);
	}

	/** Back from a pause with the finger down: a lift or a drag first keeps the prompt, and a tap resumes. */
	@Test
	public void aLiftOrDragFirstAfterAPauseKeepsThePromptUntilATap() {
		game = Game.start().toTitle();
		// Runs pause and resume twice, sending a lone ACTION_UP and then an ACTION_MOVE straight
		// to the view, as if a finger stayed down across the pause. Neither may clear the prompt,
		// but the tap after each must.
		for (int action : new int[] { MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE }) {
			new Instrumentation().callActivityOnPause(game.activity);
			new Instrumentation().callActivityOnResume(game.activity);
			MotionEvent event = MotionEvent.obtain(0, 0, action, 100, 100, 0);
			game.activity.view.onTouchEvent(event);
			game.idle(300);
			assertTrue(showsResumePrompt());
			game.tap(320, 278);
			assertFalse(SimpleGame.instance.isPaused());
		}
	}

	@Test
	public void backAsksToExitCancelLeavesItPausedAndConfirmEndsTheApp() {
		game = Game.start();
		assertTrue(game.until(() -> MainMenu.screenState == 2, 15000));
		game.back();
		// Back pauses both the game and the canvas flag before any dialog answer.
		assertTrue(SimpleGame.instance.isPaused() && MyGameCanvas.pause);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(game.exited);
		assertTrue(SimpleGame.instance.isPaused());
		assertTrue(game.until(this::showsResumePrompt, 5000));
		game.back();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.exited);
	}

	@Test
	public void titleExitAsksAndConfirmEndsTheApp() {
		game = Game.start().toTitle();
		// Up from 26 wraps to 32, as TitleTest's cursor test shows.
		game.tap(320, 168); // up: from new game round to exit
		assertEquals(32, MainMenu.menuCursor);
		game.tap(320, 223);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(game.exited);
		assertTrue(showsTitle());
		game.tap(320, 223);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.exited);
	}

	@Test
	public void moreGamesCornerPausesUntilTheNextTap() {
		game = Game.start().toTitle();
		game.tap(30, 30);
		assertTrue(SimpleGame.instance.isPaused());
		// The pause must outlast 500 ms of idling and end only with the next tap.
		game.idle(500);
		assertTrue(SimpleGame.instance.isPaused());
		game.tap(320, 330);
		assertFalse(SimpleGame.instance.isPaused());
		assertTrue(showsTitle());
	}
}
