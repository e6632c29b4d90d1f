package framework.menu2;

import static framework.menu2.GameMenuTest.check;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.battle.DialogCommandHandler;

import cat.platform.j2me.MainLet;

import com.nordanex.Game;
import com.nordanex.J2meTestRunner;

import framework.Global;
import framework.SimpleGame;
import framework.script.ScriptState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The world map (J60), opened as the scripts do: ExtendCmd 20 (open a spot), 21 (current spot), 19 (show). */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldMapTest {
	Game game;

	@After
	public void stop() {
		game.stop();
	}

	/** Runs one ExtendCmd line through the game's extension handler, on the game loop's lock. */
	static void extend(int... args) {
		ScriptState line = new ScriptState(null);
		line.intArgs = new int[][] { args };
		synchronized (MainLet.instance.canvas) {
			new DialogCommandHandler(SimpleGame.instance).execute(line);
		}
	}

	@Test
	public void opensWithItsSpotsSelectsOneAndEntersItsMap() {
		game = Game.start().toTitle().newGame();
		SimpleGame sg = SimpleGame.instance;
		extend(20, 0);
		extend(20, 1);
		extend(21, 0);
		extend(19);
		assertEquals("自动保存成功", GameMenuTest.notice(game));
		assertEquals(sg.mapinfo, sg.currSubSys);
		assertTrue(Global.rmsExists[2]);
		game.tap(316, 80);   // spot 2 is closed
		game.tap(204, 80);   // spot 1 (Map_12): selected
		check(game, () -> Global.curmap == 1);
		assertEquals(sg.mapinfo, sg.currSubSys);
		game.tap(204, 80);   // again: enter
		check(game, () -> sg.currSubSys == sg.mm && "Map_12.map".equals(sg.mm.mapController.mapName)
				&& SimpleGame.loadingProgress >= SimpleGame.loadingStop);
		assertEquals(176, Global.walkHero.x);
		assertEquals(544, Global.walkHero.y);
	}
}
