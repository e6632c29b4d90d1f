package framework;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

import cat.platform.j2me.MainLet;

import com.nordanex.Game;
import com.nordanex.J2meTestRunner;

import framework.menu.MainMenu;
import framework.stats.StatValue;
import framework.util.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Music and the sound switch (J61), setting.ini and the debug overlay (J62). */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsSoundTest {
	private Game game;

	@After
	public void stop() {
		if (game != null) game.stop();
	}

	@Test
	public void musicFollowsTheSoundSwitch() {
		List<MediaPlayer> players = new CopyOnWriteArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		game = Game.start();
		SimpleGame g = SimpleGame.instance;
		// the start-up prompt: on; the title music (0.mid) plays for ever
		assertTrue(game.until(() -> MainMenu.screenState == 2, 15000));
		game.tap(30, 330);
		MediaPlayer title = players.get(0);
		assertTrue(Global.enableSound);
		assertTrue(title.isPlaying());
		assertTrue(title.isLooping());
		game.tap(610, 330);
		assertTrue(game.until(() -> MainMenu.screenState == 3, 10000));
		// the title's sound entry (down twice, select): off stops it
		game.tap(320, 278);
		game.tap(320, 278);
		game.tap(320, 223);
		game.tap(610, 330);
		assertFalse(Global.enableSound);
		assertFalse(title.isPlaying());
		// back up to 开始游戏; the guide's first talk changes the track (ExtendCmd 5 1), kept silent
		game.tap(320, 168);
		game.tap(320, 168);
		game.newGame();
		game.tap(590, 306);
		assertTrue(game.until(() -> players.size() == 2, 5000));
		MediaPlayer track = players.get(1);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(title).getState());
		assertFalse(track.isPlaying());
		for (int i = 0; i < 20 && (((StatValue) Global.sconst.get("step")).getValue() != 1 || !Global.noneActiveScript); i++) {
			game.tap(320, 180);
		}
		// 天书 → 系统设置 → 音量设置: on, apply; the track plays, for ever
		game.tap(600, 22);
		game.tap(320, 248);
		game.tap(320, 248);
		game.tap(320, 128);
		game.tap(320, 128);
		game.tap(236, 230);
		game.tap(320, 280);
		assertTrue(Global.enableSound);
		assertTrue(track.isPlaying());
		assertTrue(track.isLooping());
		assertSame(g.masterinfo, g.currSubSys);
	}

	private static int blue(Bitmap frame) {
		int n = 0;
		for (int y = 0; y < 2 * Sys.fontHeight; y++) {
			for (int x = 0; x < 200; x++) {
				if (frame.getPixel(x, y) == 0xFF0000FF) n++;
			}
		}
		return n;
	}

	@Test
	public void settingKeysAndDebugOverlay() {
		game = Game.start().toTitle().newGame();
		// the shipped setting.ini, read at the start
		assertEquals("map01", Sys.initMap);
		assertEquals("init", Sys.initScript);
		assertEquals(328, Sys.initX);
		assertEquals(184, Sys.initY);
		assertFalse(Sys.DEBUG_ON);
		assertEquals(0, blue(game.frame()));
		// what "debug true" switches on: the hero's tile and the map's name in the top-left corner
		synchronized (MainLet.instance.canvas) {
			Sys.DEBUG_ON = Sys.ALPHA = true;
		}
		game.idle(300);
		assertTrue(blue(game.frame()) > 20);
	}

	@Test
	public void settingLinesEndInCrlfOrNot() {
		assertArrayEquals(new String[] { "map map01", "initY 184", "" },
				Utils.splitString("map map01\r\ninitY 184\r\n", "\r\n"));
		assertArrayEquals(new String[] { "map map01", "initY 184" }, Utils.splitString("map map01\r\ninitY 184", "\r\n"));
		assertArrayEquals(new String[] { "debug true" }, Utils.splitString("debug true", "\r\n"));
		assertArrayEquals(new String[] { "a", "b", "" }, Utils.splitString("a|b|", "|"));
	}
}
