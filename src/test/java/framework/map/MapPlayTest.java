package framework.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import app.battle.EquipSlots;

import cat.platform.j2me.MainLet;

import com.nordanex.Game;
import com.nordanex.J2meTestRunner;

import framework.Global;
import framework.SimpleGame;
import framework.actor.Npc;
import framework.actor.SpriteList;
import framework.actor.behavior.ChaseMover;
import framework.actor.behavior.RouteFollower;
import framework.data.TreasureBox;
import framework.map2.TileMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Playing on the first map (J15-J21) from a new game: the joystick and the HUD, the box left of
 * the start, the zone below it to Map_01, the potions.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapPlayTest {
	private Game game;
	private SimpleGame sg;

	@Before
	public void start() {
		game = Game.start().toTitle().newGame();
		sg = SimpleGame.instance;
	}

	@After
	public void stop() {
		game.stop();
	}

	private static int rgb(Bitmap frame, int x, int y) {
		return frame.getPixel(x, y) & 0xFFFFFF;
	}

	/** Holds the joystick toward (x, y) until the hero stands on the middle of tile (tx, ty). */
	private void walk(int x, int y, int tx, int ty) {
		game.tapUntil(x, y, () -> Global.walkHero.x == tx * 16 + 8 && Global.walkHero.y == ty * 16 + 8);
		assertEquals(tx + "," + ty, Global.walkHero.x / 16 + "," + Global.walkHero.y / 16);
	}

	/** J16: the HUD shows full HP and mana bars; the joystick walks the hero up until the merchant blocks the way. */
	@Test
	public void joystickWalksUntilBlockedAndTheHudShowsTheBars() {
		Bitmap frame = game.frame();
		assertEquals(0xE03030, rgb(frame, 14, 12));
		assertEquals(0xE03030, rgb(frame, 210, 12));
		assertEquals(0x3060E0, rgb(frame, 210, 24));
		walk(100, 200, 20, 8);
		game.tapUntil(100, 200, () -> false);
		assertEquals(8 * 16 + 8, Global.walkHero.y);
		assertEquals(20 * 16 + 8, Global.walkHero.x);
		assertEquals(1, Global.walkHero.getDirection());
	}

	/** J19: beside the box the attack cell opens it once: the item (up to 99) and merit, the panel; a tap closes it. */
	@Test
	public void boxGivesItsRewardOnceAndATapClosesThePanel() throws IOException {
		walk(40, 260, 17, 11);
		synchronized (MainLet.instance.canvas) {
			EquipSlots.itemCounts[1] = 98;
		}
		game.tapUntil(590, 306, () -> TreasureBox.opened);
		assertEquals(99, EquipSlots.itemCounts[1]);
		assertEquals(1, TreasureBox.lastReward);
		assertEquals("血药2", TreasureBox.lastName);
		assertEquals(200, Global.money);
		game.idle(200);
		assertEquals(0x303850, rgb(game.frame(), 205, 140));
		game.tap(320, 100);
		assertFalse(TreasureBox.opened);
		game.tap(590, 306);
		assertFalse(TreasureBox.opened);
		assertEquals(200, Global.money);
		// Each box keeps its own amount and gold: a full slot leaves the other slot the whole amount,
		// and a bonus cut at the money cap is not carried to the next box.
		synchronized (MainLet.instance.canvas) {
			TreasureBox a = box(0, 2, 3, 50), b = box(99, 2, 3, 70);
			EquipSlots.itemCounts[14] = 98;
			a.open();
			assertEquals("99 3 3 250", EquipSlots.itemCounts[14] + " " + EquipSlots.itemCounts[2] + " " + TreasureBox.lastReward + " " + Global.money);
			Global.money = 9999990;
			b.open();
			assertEquals("9 9999999", TreasureBox.bonusGold + " " + Global.money);
			Global.money = 0;
			a.setOpen(false);
			a.open();
			assertEquals("9 3 50", EquipSlots.itemCounts[2] + " " + TreasureBox.lastReward + " " + Global.money);
		}
	}

	/** A box read from its record: the item in slot type + 14 and item index, amount of each, and gold. */
	private static TreasureBox box(int type, int index, int amount, int gold) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0);
		out.writeUTF("");
		for (int v : new int[] { 0, 0, type, index, amount, gold }) {
			out.writeInt(v);
		}
		TreasureBox box = new TreasureBox();
		box.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		return box;
	}

	/** J20, J15: the zone below the box leads to Map_01 through the loading bar; the hero stands where the zone says. */
	@Test
	public void zoneLeadsThroughTheLoadingBarToTheNextMap() {
		walk(40, 260, 17, 11);
		boolean[] bar = { false };
		game.tapUntil(100, 320, () -> bar[0] = SimpleGame.loadingProgress < SimpleGame.loadingStop
				&& rgb(game.frame(), 213, 315) == 0x40C060);
		assertTrue(bar[0]);
		assertTrue(game.until(() -> SimpleGame.loadingProgress >= SimpleGame.loadingStop, 10000));
		assertEquals("Map_01.map", sg.mm.mapController.mapName);
		assertEquals("18,46", Global.walkHero.x / 16 + "," + Global.walkHero.y / 16);
		assertTrue(game.until(() -> rgb(game.frame(), 14, 12) == 0xE03030, 5000));
	}

	/** The guide, set to chase the hero from (22,8), aims at the tile above him past a rock at (22,10); a rock on the route's next tile ends the route. */
	@Test
	public void npcRoutesTestTheTilesTheyAimAtAndStepOnto() {
		TileMap map = sg.mm.mapController;
		Npc guide = map.sprites.getById(1);
		synchronized (MainLet.instance.canvas) {
			map.collision[10][22] = 1;
			guide.x = 22 * 16 + 8;
			guide.y = 8 * 16 + 8;
			guide.tileX = 22;
			guide.tileY = 8;
			guide.path = null;
			new ChaseMover(guide).step(map);
			assertEquals((10 << 16) | 20, guide.path[guide.path.length - 1]);
			map.collision[guide.path[0] >>> 16][guide.path[0] & 0xFFFF] = 1;
			assertFalse(new RouteFollower(guide).moveAgain(map));
			assertNull(guide.path);
		}
	}

	/** Removing from an empty list does nothing; a sprite removed from the middle can be added again. */
	@Test
	public void spriteListTakesBackARemovedSprite() {
		SpriteList list = new SpriteList(sg.mm.mapController);
		Npc a = new Npc(), b = new Npc(), c = new Npc();
		list.remove(a);
		list.add(a);
		list.add(b);
		list.add(c);
		list.remove(b);
		list.add(b);
		int n = 0;
		for (Npc s = list.head; s != null && n <= list.count; s = s.next) {
			n++;
		}
		assertEquals(3, n);
		assertEquals(3, list.count);
	}

	/** Sends a key as the MIDP platform does (the Android host hands the game no keys; only these two have no touch). */
	private void key(int code) {
		synchronized (MainLet.instance.canvas) {
			MainLet.instance.canvas.keyPressed(code);
		}
		game.idle(300);
	}

	/** J21: * and # drink the HP and mana shortcuts, none at full; below half a potion is drunk by itself. */
	@Test
	public void potionKeysDrinkTheShortcutsAndLowHpDrinksByItself() {
		key('*');
		assertEquals(10, EquipSlots.itemCounts[0]);
		synchronized (MainLet.instance.canvas) {
			Global.walkHero.hp[0] = Global.walkHero.hp[1] - 150;
			Global.walkHero.mana[0] = Global.walkHero.mana[1] - 100;
		}
		key('*');
		assertEquals(9, EquipSlots.itemCounts[0]);
		assertEquals(Global.walkHero.hp[1] - 50, Global.walkHero.hp[0]);
		key('#');
		assertEquals(9, EquipSlots.itemCounts[4]);
		assertEquals(Global.walkHero.mana[1] - 50, Global.walkHero.mana[0]);
		synchronized (MainLet.instance.canvas) {
			Global.walkHero.hp[0] = 10;
		}
		assertTrue(game.until(() -> EquipSlots.itemCounts[0] == 8, 3000));
		assertEquals(110, Global.walkHero.hp[0]);
		// with the shortcut unbound, * only says so
		synchronized (MainLet.instance.canvas) {
			sg.mm.hpPotionSlot = -1;
		}
		key('*');
		assertEquals("未设置快捷药品", String.join("", Global.currNotify.lines));
		assertEquals(8, EquipSlots.itemCounts[0]);
	}
}
