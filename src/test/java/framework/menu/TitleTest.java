/*
 * Starts the app through Game and walks the start-up screens and title menu with taps at fixed
 * points. It checks MainMenu's static screenState, menuCursor and subMode, along with frame
 * pixels. Colour checks go through shows, which polls for up to 5 s, because the game loop paints
 * on its own timing. choose moves the cursor down to a wanted entry. The last test instead draws
 * animation parts into an offscreen Image under the canvas lock and reads its pixels back.
 */
package framework.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import cat.platform.j2me.MainLet;

import com.duole.mjtb_yd.R;
import com.nordanex.Game;
import com.nordanex.J2meTestRunner;

import framework.Global;
import framework.SimpleGame;
import framework.Sys;
import framework.animation.Animation2;
import framework.animation.Part;
import framework.animation.SpriteSet;
import framework.menu2.MapLevelTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The start-up screens and the title menu (jobs J2-J4, J7-J12), driven by taps from the start. */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleTest {
	// touch areas (tools/mkassets.py)
	static final int[] UP = { 320, 168 }, DOWN = { 320, 278 }, SELECT = { 320, 223 };
	/**
	 * ON and OFF answer the music prompt, and BACK leaves a title sub-page.
	 */
	static final int[] ON = { 30, 330 }, OFF = { 610, 330 }, BACK = { 595, 330 };

	private Game game;

	@After
	public void stop() {
		if (game != null) {
			game.stop();
		}
	}

	private void tap(int[] at) {
		game.tap(at[0], at[1]);
	}

	private int pixel(int x, int y) {
		// Drops alpha, so callers compare plain RGB.
		return game.frame().getPixel(x, y) & 0xFFFFFF;
	}

	private boolean shows(int x, int y, int rgb) {
		return game.until(() -> pixel(x, y) == rgb, 5000);
	}

	private Bitmap region(int x, int y, int w, int h) {
		// Cuts a region out of the current frame, so a later cut can be compared with sameAs.
		return Bitmap.createBitmap(game.frame(), x, y, w, h);
	}

	/** Taps to the title entry, then select. */
	private void choose(int entry) {
		// Seven DOWN taps at most is enough to cycle the entries. An entry the cursor never lands
		// on, such as 28, fails the assert instead of looping.
		for (int i = 0; i < 7 && MainMenu.menuCursor != entry; i++) {
			tap(DOWN);
		}
		assertEquals(entry, MainMenu.menuCursor);
		tap(SELECT);
	}

	@Test
	public void logosShowOnWhiteInTurnThenTheMusicPrompt() {
		// a slow loop, so that the first logo (21 paints) outlasts the start
		Sys.INTERVAL = 400;
		// INTERVAL is static and was set to 400 just above, so the first logo stays on screen long
		// enough for polling to catch it.
		game = Game.start();
		assertTrue(game.until(() -> MainMenu.screenState == 0 && pixel(320, 180) == 0x203A80, 10000));
		assertEquals(0xFFFFFF, pixel(5, 5));
		assertTrue(game.until(() -> pixel(320, 180) == 0x207040, 15000));
		// Drops back to 80 once the second logo shows, so the rest of start-up runs fast.
		Sys.INTERVAL = 80;
		assertTrue(game.until(() -> MainMenu.screenState == 2, 10000));
		assertTrue(shows(320, 110, 0xF6C34C));
	}

	@Test
	public void musicPromptOffTurnsTheSoundOffAndStartsTheIntro() {
		game = Game.start();
		assertTrue(game.until(() -> MainMenu.screenState == 2, 15000));
		assertTrue(Global.enableSound);
		tap(OFF);
		assertTrue(game.until(() -> MainMenu.screenState == 1, 5000));
		assertFalse(Global.enableSound);
	}

	@Test
	public void introLoadsTheTablesAndEndsOnTheMenu() {
		game = Game.start();
		assertTrue(game.until(() -> MainMenu.screenState == 2, 15000));
		tap(ON);
		assertTrue(game.until(() -> MainMenu.screenState == 1, 5000));
		assertTrue(shows(320, 110, 0x000000));
		// five lines fade in and out, about 3 s each, with no tap
		assertTrue(game.until(() -> MainMenu.screenState == 3, 60000));
		// The intro fills the NPC, enemy, box and level tables, and slot 0 reads as having no
		// record.
		assertTrue(Global.npcList.length > 0 && Global.enemys.length > 0 && Global.boxList.length > 0);
		assertNotNull(MapLevelTable.entries);
		assertEquals("无记录", Global.rmsDate[0]);
		assertEquals(0, MainMenu.subMode);
		assertTrue(shows(320, 66, 0x405080));
	}

	@Test
	public void cursorWrapsBothWaysAndSkipsEntry28() {
		game = Game.start().toTitle();
		assertEquals(26, MainMenu.menuCursor);
		assertTrue(shows(320, 66, 0x405080));
		// Up from 26 wraps to 32 and runs down to 27 without 28, then from 26 wraps again. Down
		// from 32 wraps to 26, then 27, then 29.
		int[] up = { 32, 31, 30, 29, 27, 26, 32 };
		for (int i = 0; i < up.length; i++) {
			tap(UP);
			assertEquals(up[i], MainMenu.menuCursor);
		}
		int[] down = { 26, 27, 29 };
		for (int i = 0; i < down.length; i++) {
			tap(DOWN);
			assertEquals(down[i], MainMenu.menuCursor);
		}
	}

	@Test
	public void newGameOverASaveAsksFirstThenStartsOnTheFirstMap() throws Exception {
		game = Game.start();
		// an autosave, as its first record begins: date and level text
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF("2024-01-01");
		out.writeUTF("Lv.3");
		RecordStore.openRecordStore("rpg_2", true).addRecord(bytes.toByteArray(), 0, bytes.size());
		game.toTitle();
		assertEquals(27, MainMenu.menuCursor);
		tap(UP);
		tap(SELECT);
		assertTrue(SimpleGame.instance.cover.dialogOpen);
		assertTrue(shows(212, 210, 0x34466E));
		// "No" keeps the save and closes the dialog. "Yes" on the second try deletes slot 2 before
		// the new game loads.
		game.tap(385, 214); // no
		assertFalse(SimpleGame.instance.cover.dialogOpen);
		assertTrue(Global.rmsExists[2]);
		assertTrue(shows(212, 210, 0x102030));
		tap(SELECT);
		game.tap(255, 214); // yes
		assertFalse(Global.rmsExists[2]);
		assertEquals("无记录", Global.rmsDate[2]);
		SimpleGame sg = SimpleGame.instance;
		// Both the map subsystem and a finished loading bar are needed before the map name and
		// hero tile are read.
		assertTrue(game.until(() -> sg.currSubSys == sg.mm && SimpleGame.loadingProgress >= SimpleGame.loadingStop, 30000));
		assertEquals("map01.map", sg.mm.mapController.mapName);
		assertEquals(20, Global.walkHero.x / 16);
		assertEquals(11, Global.walkHero.y / 16);
	}

	@Test
	public void slotPageSelectsOnTheFirstTapSaysNoRecordOnTheSecondAndGoesBack() {
		game = Game.start().toTitle();
		choose(27);
		assertEquals(1, MainMenu.subMode);
		assertTrue(shows(400, 120, 0xB8BCC8));
		assertTrue(shows(220, 100, 0xFFE040));
		// The first tap on slot 1 only moves the highlight. The second tap, on an empty slot,
		// posts a notice and returns to subMode 0.
		game.tap(320, 178); // slot 1: selected
		assertEquals(1, MainMenu.subMode);
		assertTrue(shows(220, 170, 0xFFE040));
		assertEquals(0xB8BCC8, pixel(220, 100));
		game.tap(320, 178); // again: empty
		assertEquals(0, MainMenu.subMode);
		assertTrue(game.until(() -> Global.currNotify != null && "无记录".equals(Global.currNotify.lines[0]), 5000));
		tap(SELECT);
		assertTrue(shows(220, 100, 0xFFE040));
		tap(BACK);
		assertEquals(0, MainMenu.subMode);
		assertEquals(27, MainMenu.menuCursor);
	}

	@Test
	public void soundEntryTurnsTheMusicOnAndOff() {
		game = Game.start().toTitle();
		choose(29);
		assertEquals(3, MainMenu.subMode);
		assertTrue(shows(320, 110, 0xF6C34C));
		// ON answers and closes the page. The cursor stays on 29, so SELECT opens it again for
		// OFF.
		tap(ON);
		assertTrue(Global.enableSound);
		assertEquals(0, MainMenu.subMode);
		tap(SELECT);
		tap(OFF);
		assertFalse(Global.enableSound);
		assertEquals(0, MainMenu.subMode);
	}

	@Test
	public void helpScrollsByLinesWithinItsTextAndGoesBack() {
		game = Game.start().toTitle();
		choose(30);
		assertEquals(4, MainMenu.subMode);
		game.idle(300);
		// Up at the top leaves the text unchanged, down changes it, and one up restores the first
		// snapshot exactly.
		Bitmap top = region(60, 50, 480, 250);
		game.tap(605, 80); // up at the top: stays
		assertTrue(top.sameAs(region(60, 50, 480, 250)));
		game.tap(605, 270); // down
		assertFalse(top.sameAs(region(60, 50, 480, 250)));
		game.tap(605, 80);
		assertTrue(top.sameAs(region(60, 50, 480, 250)));
		tap(BACK);
		assertEquals(0, MainMenu.subMode);
	}

	@Test
	public void aboutNamesTheAppAndGoesBack() throws Exception {
		game = Game.start().toTitle();
		choose(31);
		assertEquals(5, MainMenu.subMode);
		// aboutLines is private, so reflection reads it from the cover's MainMenu.
		Field about = MainMenu.class.getDeclaredField("aboutLines");
		about.setAccessible(true);
		String text = String.join("", (String[]) about.get(SimpleGame.instance.cover));
		assertTrue(text.contains("（" + game.activity.getString(R.string.app_name) + "）"));
		assertTrue(shows(300, 250, 0x101622));
		game.tap(45, 330); // the other back
		assertEquals(0, MainMenu.subMode);
	}

	/**
	 * Drawing as the title does: with cached frames a new action frees the old one's images and
	 * drawAction draws the asked action where asked (Emo00: action n is a white disc with a dot,
	 * blue for 1, green for 2); a line part ends at its size from its start.
	 */
	@Test
	public void cachedActionsDrawWhereAskedAndFreeTheOldImagesAndLinesEndAtTheirSize() throws Exception {
		game = Game.start();
		Image image = Image.createImage(60, 60);
		Graphics g = image.getGraphics();
		// Game objects are built and drawn under the canvas lock, as the other tests do when they
		// touch game state from the test thread.
		synchronized (MainLet.instance.canvas) {
			Animation2 emo = new Animation2("/rpg/sprite/Emo00");
			emo.cacheFrames = true;
			// With cacheFrames set, switching to action 1 leaves action 0's first frame with a
			// null image.
			emo.setAction(0, -1);
			emo.setAction(1, -1);
			assertNull(emo.data.animations[0].frames[0].image);
			emo.drawAction(g, 1, 30, 30);
			emo.drawAction(g, 2, 30, 55);
			Part line = new Part(); // type 1, red, 5 x 0
			// load is private, so it is called reflectively on a raw record with no SpriteSet.
			Method load = Part.class.getDeclaredMethod("load", int.class, DataInputStream.class, SpriteSet.class);
			load.setAccessible(true);
			load.invoke(line, 0, new DataInputStream(new ByteArrayInputStream(new byte[] { 1, 0, -1, 0, 0, 0, 5, 0, 0 })), null);
			line.draw(g, 5, 50, (byte) 0);
		}
		int[] rgb = new int[3];
		// Each getRGB call reads one pixel into slot 0, 1 or 2, and the expected string holds
		// their colours in that order.
		image.getRGB(rgb, 0, 1, 30, 13, 1, 1);
		image.getRGB(rgb, 1, 1, 30, 38, 1, 1);
		image.getRGB(rgb, 2, 1, 8, 50, 1, 1);
		assertEquals("2060ff,20c040,ff0000", String.format("%x,%x,%x", rgb[0] & 0xFFFFFF, rgb[1] & 0xFFFFFF, rgb[2] & 0xFFFFFF));
	}
}
