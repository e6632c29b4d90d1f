package framework.path;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import cat.platform.j2me.MainLet;

import com.nordanex.Game;
import com.nordanex.J2meTestRunner;

import framework.Global;
import framework.SimpleGame;
import framework.actor.Npc;
import framework.map2.TileMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The scene's PathFinder on the first map, as NPCs and chasing enemies use it: the hero stands on
 * (20,11) with the guide on the blocked tile (20,12) below.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PathFinderTest {
	private static int at(int tile) {
		return tile * 16 + 8;
	}

	@Test
	public void pathsGoAroundBlockedCellsAndAreLeftWithTheirOwner() {
		Game game = Game.start().toTitle().newGame();
		try {
			synchronized (MainLet.instance.canvas) {
				PathFinder finder = SimpleGame.instance.mm.pathFinder;
				TileMap map = SimpleGame.instance.mm.mapController;
				Npc hero = Global.walkHero;
				// already there: an empty path
				assertEquals(0, finder.findPath(hero, at(20), at(11)).length);
				// a blocked or off-map goal: none
				assertNull(finder.findPath(hero, at(20), at(12)));
				assertNull(finder.findPath(hero, at(60), at(11)));
				// round the guide: four steps of one cell, none blocked, ending on the goal; the owner keeps it
				int[] path = finder.findPath(hero, at(20), at(13));
				assertSame(path, hero.path);
				assertEquals(0, hero.pathIndex);
				assertEquals(4, path.length);
				int x = 20, y = 11;
				for (int cell : path) {
					int nx = cell & 0xFFFF, ny = cell >> 16;
					assertEquals(1, Math.abs(nx - x) + Math.abs(ny - y));
					assertEquals(0, map.collision[ny][nx]);
					x = nx;
					y = ny;
				}
				assertArrayEquals(new int[] { 20, 13 }, new int[] { x, y });
				// walled in on every side: the search runs out
				map.collision[11][19] = map.collision[11][21] = map.collision[10][20] = 1;
				assertNull(finder.findPath(hero, at(25), at(11)));
				assertNull(hero.path);
			}
		} finally {
			game.stop();
		}
	}
}
