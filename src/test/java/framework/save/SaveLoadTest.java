/*
 * Saves the game to record stores and loads it back in three ways: from the title, from a script,
 * and by calling ScriptCommands directly. recordKeepsEveryField is the widest check: fill writes
 * values made from k into every saved field, fields prints them in a fixed order, and after saving
 * k = 1 and overwriting with k = 2 a load must reproduce the first printout exactly. The other
 * tests cover an empty slot, the slot-2 record that opens the world map, a store that can't be
 * written, a cut-off record, and slot 0 loaded by a script. Direct state changes are made while
 * holding MainLet's canvas lock.
 */
package framework.save;

import app.battle.EquipSlots;
import app.battle.Hero;

import cat.platform.j2me.MainLet;

import com.nordanex.Game;
import com.nordanex.J2meTestRunner;
import com.nordanex.ShanZhaiActivity;

import framework.Global;
import framework.SimpleGame;
import framework.actor.Npc;
import framework.menu.MainMenu;
import framework.script.ScriptCommands;
import framework.script.ScriptParser;
import framework.script.ScriptState;
import framework.stats.StatValue;
import framework.text.TextPanel;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;

/** Saving to a slot and loading it again (J43, J57, J58, J9): the save record and its two readers. */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveLoadTest {
	/**
	 * game stays null until newGame runs, which is why stop checks it.
	 */
	private Game game;
	private SimpleGame g;

	@After
	public void stop() {
		if (game != null) game.stop();
	}

	private void newGame() {
		game = Game.start().toTitle().newGame();
		g = SimpleGame.instance;
	}

	private boolean onMap(String name) {
		// A map counts as loaded only when the map subsystem is current, loading has reached
		// loadingStop and the named file is the one loaded.
		return game.until(() -> g.currSubSys == g.mm && SimpleGame.loadingProgress >= SimpleGame.loadingStop
				&& name.equals(g.mm.mapController.mapName), 20000);
	}

	/** The title's 继续游戏 (the cursor is on it once a slot holds a save), then a slot tapped twice. */
	private void loadFromTitle(int slot) {
		// (320, 223) is 继续游戏, and subMode 1 is the slot list. Slot rows lie 70 px apart from y
		// 108, so slot 2 is at y 248.
		game.tap(320, 223);
		assertEquals(1, MainMenu.subMode);
		game.tap(320, 108 + 70 * slot);
		game.tap(320, 108 + 70 * slot);
	}

	/** 天书 → 保存游戏, 存档一 twice, 确定 */
	private void saveToSlotOne() {
		// Opens 天书 without openTianshu's wait; y 78 is 保存游戏, y 94 is the first slot, and (255,
		// 214) confirms.
		game.tap(600, 22);
		game.tap(320, 78);
		game.tap(320, 78);
		game.tap(350, 94);
		game.tap(350, 94);
		game.tap(255, 214);
	}

	private static String notice() {
		// When no notice is on screen, the last queued one is read, so the text is found whether
		// or not it has been shown yet.
		TextPanel p = Global.currNotify != null ? Global.currNotify : (TextPanel) Global.notify.lastElement();
		return String.join("", p.lines);
	}

	@Test
	public void savedGameComesBackFromTheTitle() {
		newGame();
		// The drag moves the hero off the start position, so a restored position proves the load;
		// waiting for idle keeps x and y from changing while they are read.
		game.drag(90, 260, 40, 260);
		game.until(() -> Global.walkHero.isIdle(), 5000);
		int x, y;
		synchronized (MainLet.instance.canvas) {
			Global.money = 321;
			x = Global.walkHero.x;
			y = Global.walkHero.y;
		}
		saveToSlotOne();
		assertTrue(Global.rmsExists[0]);
		// rmsLvl holds the slot's level label, 1级 for a new hero.
		assertEquals("1级", Global.rmsLvl[0]);
		assertTrue(notice().contains("存档成功"));
		game.tap(440, 304);
		synchronized (MainLet.instance.canvas) {
			// money is changed after the save, so only the load can bring back 321.
			Global.money = 5;
		}
		game.backToTitle();
		loadFromTitle(0);
		assertTrue(onMap("map01.map"));
		synchronized (MainLet.instance.canvas) {
			assertEquals(321, Global.money);
			assertEquals(x, Global.walkHero.x);
			assertEquals(y, Global.walkHero.y);
			// The loaded hero must be the same object as the map's main hero.
			assertSame(Global.walkHero, g.mm.getMainHero());
		}
	}

	/** Sets every field the record holds to values made from k. */
	private void fill(int k) {
		Hero h = Global.walkHero;
		// Every value differs between k = 1 and k = 2: for example money is 100 or 200, and the
		// hero stands at x 344 or 360.
		h.scale = 3 + k;
		Global.money = 100 * k;
		Global.heroExp = 10 * k;
		g.mm.hpPotionSlot = k;
		g.mm.mpPotionSlot = 4 + k;
		Global.isAutoUseSupply = k == 1;
		Global.curopenmap = k;
		g.masterinfo.setSlot(k);
		EquipSlots.itemCounts[5] = k;
		EquipSlots.equippedIds[1] = 14 + k;
		Arrays.fill(Global.ismapopen, 0);
		Global.ismapopen[k] = 1;
		Global.curmap = k;
		h.baseAttack = 100 + k;
		h.baseSpeed = 10 + k;
		h.baseHp = 500 + k;
		h.baseMp = 250 + k;
		h.baseAccuracy = 2 + k;
		h.baseEvasion = 3 + k;
		Global.skilllevel[2] = (byte) k;
		h.hpPercent = 100 + k;
		h.mpPercent = 110 + k;
		h.accuracySkillBonus = k;
		h.evasionSkillBonus = 2 * k;
		// Stats are recalculated before hp and mana are set, so the current values come out k and
		// 2k below the new maxima.
		h.recalcStats();
		h.hp[0] = h.hp[1] - k;
		h.mana[0] = h.mana[1] - 2 * k;
		Global.coolingtime[1][0] = 40 * k;
		Global.isSkillbegan[1] = k == 1;
		// A key named after k shows whether the stat map was restored: after the load, k2 must be
		// gone.
		Global.sconst.put("k" + k, new StatValue("k" + k, k));
		Global.boxList[0].setOpen(k == 1);
		h.setPosition(328 + 16 * k, 184);
		g.mm.mapController.sprites.getById(2).x = 328 + 16 * k;
		// A merchant script that is running and skipping at index k, owned by the hero, checks
		// that scripts are saved along with their owner and position.
		ScriptState s = ScriptParser.loadScript("/rpg/script/merchant.sc", h, false);
		s.isSkipping = s.isRunning = true;
		s.currentIndex = k;
		ScriptParser.scripts.addElement(s);
	}

	private String fields() {
		Hero h = Global.walkHero;
		StringBuilder s = new StringBuilder();
		// Values print in a fixed order, one per line; the cooldown prints in tens rounded up, so
		// 31 to 40 all give 4.
		for (Object v : new Object[] { h.scale, Global.money, Global.heroExp, g.mm.hpPotionSlot, g.mm.mpPotionSlot,
				Global.isAutoUseSupply, Global.curopenmap, g.masterinfo.getSelectedSlot(),
				Arrays.toString(EquipSlots.itemCounts), Arrays.toString(EquipSlots.equippedIds),
				Arrays.toString(Global.ismapopen), Global.curmap, Arrays.toString(h.hp), Arrays.toString(h.mana),
				h.baseAttack, h.baseSpeed, h.baseHp, h.baseMp, h.baseAccuracy, h.baseEvasion, h.attack, h.defense,
				h.accuracy, h.evasion, Arrays.toString(Global.skilllevel), h.hpPercent, h.mpPercent,
				h.accuracySkillBonus, h.evasionSkillBonus, Arrays.toString(Global.isSkillbegan),
				// a running cooldown may be counted down by the hero's updates while the map loads
				(Global.coolingtime[1][0] + 9) / 10, new TreeSet(Global.sconst.keySet()), Global.boxList[0].open,
				g.mm.mapController.mapName }) {
			s.append(v).append('\n');
		}
		TreeSet<String> npcs = new TreeSet<>();
		// Only sprites with a spriteKey of 0 or more are listed, and a TreeSet sorts them, so list
		// order makes no difference.
		for (Npc n = g.mm.mapController.sprites.head; n != null; n = n.next) {
			if (n.spriteKey >= 0) npcs.add(n.spriteKey + "@" + n.x + "," + n.y + "/" + n.getDirection() + "/" + n.task + "/" + n.isVisible());
		}
		s.append(npcs).append('\n');
		for (Object o : ScriptParser.scripts) {
			ScriptState ss = (ScriptState) o;
			s.append(ss.name + "@" + ss.currentIndex + " by " + ss.owner.spriteKey + " " + ss.isSkipping + "\n");
		}
		return s.toString();
	}

	@Test
	public void recordKeepsEveryField() {
		newGame();
		synchronized (MainLet.instance.canvas) {
			fill(1);
			String saved = fields();
			ScriptCommands.saveGame(g, 1);
			fill(2);
			// The snapshots must differ here, which shows that fill changed the fields the load
			// has to restore.
			assertNotEquals(saved, fields());
			ScriptCommands.loadSave(g, 1);
			assertEquals(saved, fields());
		}
	}

	@Test
	public void emptySlotSaysSoAndAutosaveOpensTheWorldMap() {
		newGame();
		synchronized (MainLet.instance.canvas) {
			// Slot 2 is the one the world map's autosave writes, and slot 1 stays empty.
			ScriptCommands.saveGame(g, 2);
		}
		game.backToTitle();
		loadFromTitle(1);
		game.idle(300);
		// An empty slot only shows 无记录, and the title stays on its main list.
		assertTrue(notice().contains("无记录"));
		assertSame(g.cover, g.currSubSys);
		assertEquals(0, MainMenu.subMode);
		loadFromTitle(2);
		// The slot-2 record opens the world map, with map01 loaded under it.
		assertTrue(game.until(() -> g.currSubSys == g.mapinfo, 20000));
		assertEquals("map01.map", g.mm.mapController.mapName);
	}

	/** A store that can't be written leaves its slot empty, with no 存档成功; a record that breaks off loads nothing and the title stays. */
	@Test
	public void failedSaveOrLoadIsNotTakenForDone() throws Exception {
		newGame();
		synchronized (MainLet.instance.canvas) {
			// A directory at slot 0's store path makes writing that slot fail.
			new File(ShanZhaiActivity.getInstance().getFilesDir(), "rms/" + Global.rmsRoot + 0).mkdirs();
			ScriptCommands.saveGame(g, 1);
			RecordStore rs = RecordStore.openRecordStore(Global.rmsRoot + 1, false);
			// Cuts slot 1's record to its first 40 bytes, so reading it breaks off.
			rs.setRecord(1, rs.getRecord(1), 0, 40);
		}
		saveToSlotOne();
		assertFalse(Global.rmsExists[0]);
		// A failed save must neither show nor queue any notice.
		assertTrue(Global.notify.isEmpty() && Global.currNotify == null);
		game.tap(440, 304);
		game.backToTitle();
		loadFromTitle(1);
		game.idle(300);
		// Loading the cut record changes nothing: the title remains current, on its main list.
		assertSame(g.cover, g.currSubSys);
		assertEquals(0, MainMenu.subMode);
	}

	@Test
	public void scriptLoadsSlotZero() {
		newGame();
		synchronized (MainLet.instance.canvas) {
			Global.money = 321;
			// Slot 0 holds money 321; the later 5 shows whether the script's load restored it.
			ScriptCommands.saveGame(g, 0);
			Global.money = 5;
			// as map01's zone does
			ScriptCommands.loadMap(g, "Map_01", 288, 736);
		}
		assertTrue(onMap("Map_01.map"));
		// down to the traveller, who saves into the empty slots (cmd 33) and loads slot 0 (cmd 34)
		game.drag(100, 270, 100, 330);
		game.until(() -> Global.walkHero.isIdle(), 5000);
		game.tap(590, 306);
		// taps close the traveller's line, then the script saves and loads
		game.until(() -> {
			// Each text box is tapped closed until the script's load has brought back map01.
			if (Global.isTextBoxActive) {
				game.tap(320, 350);
			}
			return !Global.isTextBoxActive && "map01.map".equals(g.mm.mapController.mapName);
		}, 20000);
		assertTrue(onMap("map01.map"));
		assertEquals(321, Global.money);
		// The traveller's save fills slots 1 and 2, which were empty until then.
		assertTrue(Global.rmsExists[1] && Global.rmsExists[2]);
	}
}
