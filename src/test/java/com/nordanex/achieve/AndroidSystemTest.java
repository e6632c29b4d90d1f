/*
 * Tests AndroidSystem's screen fitting and touch translation with no game running. setUp installs
 * a fresh AndroidSystem and a do-nothing TestMidlet whose current screen is a Recorder canvas.
 * restore puts back the saved static instance, MIDlet and joystick. The Recorder logs each pointer
 * callback with the system's pointer fields read at that moment, so a test compares the whole log
 * against one list of strings.
 */
package com.nordanex.achieve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;

import app.battle.VirtualJoystick;

import com.nordanex.J2meTestRunner;
import com.nordanex.ShanZhaiActivity;

import framework.Global;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(J2meTestRunner.class)
public class AndroidSystemTest {
	private AndroidSystem savedSystem;
	private MIDlet savedMidlet;
	private VirtualJoystick savedJoy;
	private AndroidSystem system;
	/**
	 * JUnit builds a new test instance per test, so each test starts with an empty log in delivery
	 * order.
	 */
	private final List<String> events = new ArrayList<String>();

	/** Records each delivered touch with the pointer fields the engine would read. */
	class Recorder extends Canvas {
		protected void paint(Graphics g) {
		}

		protected void pointerPressed(int x, int y) {
			events.add("press " + x + "," + y + " p" + system.pointerId + " of " + system.pointerCount);
		}

		protected void pointerDragged(int x, int y) {
			events.add("drag " + x + "," + y + " m" + system.Move_nowptrId + " p" + system.pointerId);
		}

		protected void pointerReleased(int x, int y) {
			events.add("release " + x + "," + y + " u" + system.Up_nowptrId);
		}
	}

	static class TestMidlet extends MIDlet {
		protected void startApp() {
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	@Before
	public void setUp() {
		savedSystem = AndroidSystem.instance;
		savedMidlet = ShanZhaiActivity.currMIDlet;
		savedJoy = Global.joy;
		// The test runs with no joystick, and the saved one returns in restore.
		Global.joy = null;
		system = new AndroidSystem();
		MIDlet midlet = new TestMidlet();
		Display.getDisplay(midlet).setCurrent(new Recorder());
		ShanZhaiActivity.currMIDlet = midlet;
	}

	@After
	public void restore() {
		AndroidSystem.instance = savedSystem;
		ShanZhaiActivity.currMIDlet = savedMidlet;
		Global.joy = savedJoy;
	}

	@Test
	public void theGameScreenIsScaledToFitAndCentred() {
		// At 1280x800 the 640x360 game doubles to 1280x720, leaving (800 - 720) / 2 = 40 px bars
		// top and bottom. At 2000x900 the height limits the scale to 900 / 360 = 2.5, so the width
		// is 1600 and each side bar is 200 px.
		system.setScreen(1280, 800);
		assertEquals(new Rect(0, 0, 640, 360), system.game);
		assertEquals(new Rect(0, 40, 1280, 760), system.screen);
		system.setScreen(2000, 900);
		assertEquals(new Rect(200, 0, 1800, 900), system.screen);
		assertEquals(2000, AndroidSystem.SCREEN_WIDTH);
		assertEquals(900, AndroidSystem.SCREEN_HEIGHT);
		assertTrue(AndroidSystem.landScape);
	}

	@Test
	public void touchesReachTheCanvasInGameCoordinatesWithTheirPointerIndexes() {
		// 2.5 device pixels per game pixel, 200 px bars left and right
		system.setScreen(2000, 900);
		// In game pixels, (450 - 200) / 2.5 = 100 and 125 / 2.5 = 50. The second point maps to
		// (600,300).
		float[] first = { 450, 125 };
		float[] second = { 1700, 750 };
		system.checkPointEvent(event(MotionEvent.ACTION_DOWN, first));
		// Pointer index 1 shifted into the action bits marks the second pointer going down.
		system.checkPointEvent(event(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				first, second));
		system.checkPointEvent(event(MotionEvent.ACTION_MOVE, first, second));
		// With no index bits, pointer 0 is the one lifted. Once the release is delivered,
		// Up_nowptrId returns to -1.
		system.checkPointEvent(event(MotionEvent.ACTION_POINTER_UP, first, second));
		assertEquals(Arrays.asList("press 100,50 p0 of 1", "press 600,300 p1 of 2", "drag 100,50 m0 p0",
				"drag 600,300 m1 p1", "release 100,50 u0"), events);
		assertEquals(-1, system.Up_nowptrId);
	}

	/** An event with one pointer per point, ids 0, 1, ... */
	private static MotionEvent event(int action, float[]... points) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
		for (int i = 0; i < points.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
		}
		// Uses pointerCount points.length, meta and button state 0, x and y precision 1, and 0 for
		// device, edge flags, source and flags.
		return MotionEvent.obtain(0, 0, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
