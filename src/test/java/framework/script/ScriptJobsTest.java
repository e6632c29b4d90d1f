package framework.script;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import app.battle.EquipSlots;

import cat.platform.j2me.MainLet;

import cn.cmgame.billing.api.GameInterface;

import com.nordanex.Game;
import com.nordanex.J2meTestRunner;

import framework.Global;
import framework.SimpleGame;
import framework.Sys;
import framework.actor.Npc;
import framework.map.MapScene;
import framework.event.Event;
import framework.map2.TileMap;
import framework.menu.MainMenu;
import framework.scene.AnimatedSprite;
import framework.scene.SceneController;
import framework.scene.Timeline;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The story jobs (J27-J36) from the start: a new game, then the shipped scripts as the map runs
 * them. The guide below the hero plays one step per talk (talk = tap the attack cell); a test
 * that starts at a later step sets the script's own counter "step" first, as a save would.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScriptJobsTest {
	private Game game;
	private SimpleGame sg;
	/** The notices shown while playUntil ran. */
	private final List<String> notices = new ArrayList<>();

	@Before
	public void start() {
		game = Game.start().toTitle().newGame();
		sg = SimpleGame.instance;
	}

	@After
	public void stop() {
		game.stop();
	}

	private static String text() {
		return String.join("", Global.textMsg);
	}

	private static int step() {
		return ScriptCommands.getConst("step").getValue();
	}

	private static boolean idle() {
		return ScriptParser.scripts.isEmpty() && Global.noneActiveScript;
	}

	/** Sets the guide's step and talks to it, lifting the finger once its script has started. */
	private void talk(int step) {
		ScriptCommands.getConst("step").setValue(step);
		game.tapUntil(590, 306, () -> !ScriptParser.scripts.isEmpty());
	}

	/** Lets the scripts run until done holds, tapping on through text boxes, choices, lists and notices. */
	private void playUntil(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (Global.currNotify != null && Global.notifing) {
				String s = String.join("", Global.currNotify.lines);
				if (!notices.contains(s)) {
					notices.add(s);
				}
			}
			if (Global.isTextBoxActive || Global.isChoiceActive || Global.isListBoxActive || Global.notifing) {
				game.tap(320, 350);
			} else {
				game.idle(50);
			}
		}
	}

	/** Counts the pixels of the rect whose colour is within 0x30 of rgb in each channel. */
	private static int count(Bitmap f, int x, int y, int w, int h, int rgb) {
		int n = 0;
		for (int i = x; i < x + w; i++) {
			for (int j = y; j < y + h; j++) {
				int p = f.getPixel(i, j);
				boolean near = true;
				for (int k = 0; k < 24; k += 8) {
					near &= Math.abs((p >> k & 0xFF) - (rgb >> k & 0xFF)) < 0x30;
				}
				n += near ? 1 : 0;
			}
		}
		return n;
	}

	/** J27: the init script set the story counter; a talk jumps on it, runs to the script's last line and ends. */
	@Test
	public void scriptsRunFromTheMapAndEnd() {
		assertEquals(0, step());
		assertEquals(0, ScriptCommands.getConst("won").getValue());
		talk(5);
		assertTrue(game.until(() -> Global.isTextBoxActive && text().equals("向导：一路保重。"), 5000));
		assertEquals(1, ScriptParser.scripts.size());
		playUntil(ScriptJobsTest::idle, 10000);
		assertEquals(0, Global.iscout);
		assertEquals(5, step());
		assertEquals(0, Global.money);
	}

	/** J28: the bubble types its text; a tap or the attack cell (Fire) completes a page, the next turns it or closes. */
	@Test
	public void textBoxTypesTurnsPagesAndCloses() {
		game.tapUntil(590, 306, () -> Global.isTextBoxActive);
		assertTrue(game.until(() -> Global.iscout == 2 && SimpleGame.drawNum > Global.textMsg[0].length(), 5000));
		assertTrue(text().startsWith("向导：少侠"));
		Bitmap f = game.frame();
		assertEquals(0xFFF4ECD4, f.getPixel(Global.dialog_x + 120, Global.dialog_y + 68));
		assertTrue(count(f, Global.dialog_textx, Global.dialog_texty, 120, 20, 0) > 20);
		game.tapUntil(320, 180, () -> !Global.isTextBoxActive);
		assertTrue(game.until(() -> Global.isTextBoxActive, 3000));
		assertTrue(Global.textMsg.length > 2 && text().endsWith("请你出手相助。"));
		int first = Global.textMsg[0].length() + Global.textMsg[1].length();
		assertTrue(SimpleGame.drawNum < first);
		game.tapUntil(590, 306, () -> SimpleGame.drawNum >= first);
		assertTrue(Global.isTextBoxActive);
		game.tapUntil(320, 180, () -> SimpleGame.drawNum < first);
		assertTrue(Global.isTextBoxActive);
		assertTrue(game.until(() -> SimpleGame.drawNum > first, 5000));
		game.tapUntil(320, 180, () -> !Global.isTextBoxActive);
		assertTrue(game.until(() -> Global.isChoiceActive && Global.iscout == 0, 3000));
	}

	/** J29: the choice box draws ExtendCmd 15's answers, the list box its entries in a frame; a tap takes the first. */
	@Test
	public void choiceAndListBoxesTakeTheFirstEntry() {
		talk(0);
		playUntil(() -> Global.isChoiceActive, 10000);
		assertArrayEquals(new String[] { "愿意", "再想想" }, Global.choiceinfo);
		game.idle(300);
		Bitmap f = game.frame();
		assertTrue(count(f, Global.choice_pos[0], Global.choice_pos[1], 80, 24, 0xFF0000) > 20);
		assertTrue(count(f, Global.choice_pos[0], Global.choice_pos[1] + 28, 80, 24, 0xFF0000) > 20);
		game.tapUntil(320, 180, () -> !Global.isChoiceActive);
		assertEquals(0, ScriptCommands.getConst("choicecount").getValue());
		assertTrue(game.until(() -> Global.isListBoxActive, 3000));
		assertArrayEquals(new String[] { "下山除妖", "四处看看" }, Global.listBoxMsg);
		game.idle(300);
		f = game.frame();
		int h = (Global.textMsg.length + 3) * Sys.fontHeight, y = 180 - h / 2;
		assertEquals(0xFFC8A050, f.getPixel(82, y + 2));
		assertTrue(count(f, 160, y + Sys.fontHeight / 2 + Global.textMsg.length * Sys.fontHeight, 60, Sys.fontHeight, 0xFF0000) > 20);
		assertTrue(count(f, 160, y + Sys.fontHeight / 2 + (Global.textMsg.length + 1) * Sys.fontHeight, 60, Sys.fontHeight, 0xFFFFFF) > 20);
		game.tapUntil(320, 180, () -> !Global.isListBoxActive);
		assertEquals(0, ScriptCommands.getConst("choice").getValue());
		playUntil(ScriptJobsTest::idle, 10000);
		assertEquals(1, step());
		// After a list box, text boxes page two lines again: the long text turns to its third line.
		talk(0);
		playUntil(() -> Global.isTextBoxActive && Global.textMsg.length > 2, 10000);
		int first = Global.textMsg[0].length() + Global.textMsg[1].length();
		game.tapUntil(590, 306, () -> SimpleGame.drawNum >= first);
		game.tapUntil(320, 180, () -> SimpleGame.drawNum < first);
		assertTrue(Global.isTextBoxActive);
	}

	/** J30: the black screen, then lines fading in and out over snow, then the story screen scrolling away. */
	@Test
	public void blackScreenFadingTextAndStoryScreen() {
		talk(2);
		assertTrue(game.until(() -> Global.islizi == 1, 8000));
		assertArrayEquals(new String[] { "山中岁月长", "妖气渐起" }, sg.liziinfo);
		game.idle(800);
		Bitmap f = game.frame();
		assertEquals(0xFF000000, f.getPixel(590, 306));
		assertTrue(count(f, 260, 180, 120, 24, 0xFFFFFF) > 10);
		assertTrue(game.until(() -> Global.isStoryScreenActive, 15000));
		assertTrue(text().startsWith("很久以前"));
		assertTrue(game.until(() -> Global.storyY < 300, 15000));
		f = game.frame();
		assertTrue(count(f, 20, Global.storyY, 200, 20, 0xFFFFFF) > 20);
		assertTrue(count(f, 600, 340, 40, 20, 0xFFFFFF) > 10);
		playUntil(ScriptJobsTest::idle, 90000);
		assertNull(sg.player);
		assertEquals(3, step());
	}

	/** J31: the scene plays over the map, holds on its speech, hands the map back without its sprites, and the script goes on. */
	@Test
	public void scenePlaysAndReturnsToTheMap() {
		talk(1);
		playUntil(() -> sg.currSubSys == sg.movie, 30000);
		assertTrue(sg.movie.running);
		int npcs = sg.mm.mapController.npcs.length - sg.movie.mainSprites.length;
		assertTrue(sg.movie.mainSprites.length > 0);
		assertTrue(game.until(() -> Global.isTextBoxActive, 10000));
		assertEquals("那团火光就是妖气。", text());
		game.idle(200);
		int frame = sg.movie.frame;
		game.idle(500);
		assertEquals(frame, sg.movie.frame);
		playUntil(ScriptJobsTest::idle, 30000);
		assertEquals(sg.mm, sg.currSubSys);
		assertEquals(npcs, sg.mm.mapController.npcs.length);
		assertEquals(100, Sys.FRAME_PER_MM);
		assertEquals(2, step());
	}

	/**
	 * J31 on scene data of other shapes, as loadScene reads it: no map (the timeline paints the
	 * sprites), a one-frame keyframe, a sprite shown before its first sample, an event type that
	 * is neither speech nor effect. A scene's recentre request recentres the game's map, and a
	 * scene's private map read with its records skipped keeps its zones.
	 */
	@Test
	public void scenesOfOtherShapesPlay() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(1);   // sprite: layer 1, frames 0-40, samples at frames 10 and 40
		for (int v : new int[] { 0, 40, 2, 100, 100, 0, 10, 100, 100, 0, 40 }) {
			out.writeShort(v);
		}
		out.writeUTF("fire");
		out.write(new byte[] { 1, 1, 12, 12 });   // timeline: one move keyframe over frame 5 alone
		for (int v : new int[] { 5, 5, 100, 100, 0, 0, 0, 0 }) {
			out.writeShort(v);
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		SceneController scene = new SceneController(sg);
		AnimatedSprite sprite = new AnimatedSprite(0, scene);
		sprite.read(in);
		scene.sprites = scene.mainSprites = new AnimatedSprite[] { sprite };
		scene.backSprites = scene.frontSprites = new AnimatedSprite[0];
		scene.effects = new Event[1];   // the null slot of an event type loadScene does not know
		scene.timeline = new Timeline();
		scene.timeline.read(in, scene);
		scene.duration = 10;
		scene.running = true;
		scene.frame = 5;
		scene.paint(Image.createImage(640, 360).getGraphics());
		scene.logic();
		assertEquals(6, scene.frame);

		TileMap map = sg.mm.mapController;
		synchronized (MainLet.instance.canvas) {
			map.setCamPos(100, 0);
			map.markRecenter();
			map.centerOnFocus();
			assertEquals(Global.walkHero.x - 320, map.camX);
			map = new TileMap(sg.mm);
			map.loadMap("Map_01", 0, 0, true, false);
		}
		assertEquals("map01", map.zones[0].label);
	}

	/** J32: the guide shows an emote and plays an action, the camera pans toward a point (up to the map's edge) and comes back to the hero. */
	@Test
	public void npcAndCameraCommands() {
		Npc guide = sg.mm.mapController.sprites.getById(1);
		talk(1);
		playUntil(() -> guide.emoPending, 15000);
		assertEquals(0, guide.emo);
		assertTrue(game.until(() -> guide.sprite.actionIndex == 4, 5000));
		assertTrue(game.until(() -> sg.mm.mapController.camX == 960 - 640 && Global.focusMoveX == 0, 10000));
		playUntil(ScriptJobsTest::idle, 40000);
		assertEquals(Global.walkHero.x - 320, sg.mm.mapController.camX);
	}

	/** J33: HUD, letterbox, shake, flash, sprites-only map, weather, a map animation and a UI animation. */
	@Test
	public void screenAndUiEffects() {
		talk(1);
		assertTrue(game.until(() -> Global.is_showUi == 1 && sg.y == 360 * 12 / 100 && sg.y2 == 360 * 88 / 100, 10000));
		assertTrue(game.until(() -> sg.currY == sg.y, 10000));
		assertEquals(0xFF000000, game.frame().getPixel(320, 10));
		playUntil(() -> SimpleGame.shockRemain > 0, 15000);
		assertTrue(game.until(() -> game.frame().getPixel(600, 200) == 0xFFFFE080, 5000));
		assertTrue(game.until(() -> sg.mm.mapController.overlayOnly, 5000));
		assertTrue(game.until(() -> !sg.mm.mapController.overlayOnly && sg.mm.effectType == 2, 5000));
		assertTrue(game.until(() -> Global.uiItem.size() == 1 && "ui1".equals(((framework.effect.EffectItem) Global.uiItem.elementAt(0)).label), 5000));
		assertTrue(game.until(() -> Global.uiItem.isEmpty(), 5000));
		playUntil(ScriptJobsTest::idle, 40000);
		assertEquals(0, Global.is_showUi);
		assertEquals(0, sg.y);
		assertEquals(0, sg.mm.effectType);
	}

	/** J34: the guide gives the mission (popup), the area-clear script finishes it once. */
	@Test
	public void missionsAreGivenAndFinished() {
		talk(0);
		playUntil(ScriptJobsTest::idle, 20000);
		assertEquals(1, Global.missions[0].status);
		assertTrue(notices.toString(), notices.contains("领取任务：除妖"));
		assertTrue(notices.contains("获得五百功德"));
		assertEquals(500, Global.money);
		for (int i = 0; i < 2; i++) {
			synchronized (MainLet.instance.canvas) {
				ScriptParser.registerScript(ScriptParser.loadScript("/rpg/script/win", Global.walkHero, true));
			}
			playUntil(ScriptJobsTest::idle, 10000);
		}
		assertEquals(2, Global.missions[0].status);
		assertTrue(notices.toString(), notices.contains("任务除妖完成"));
		assertEquals(800, Global.money);
	}

	/** J35: the licence check reaches the pay overlay; unpaid, the game goes back to the title. */
	@Test
	public void licenceCheckUnpaidGoesToTheTitle() {
		talk(3);
		playUntil(() -> MapScene.state == 3, 15000);
		assertEquals(0, sg.mm.payItem);
		game.tap(410, 246);
		assertTrue(game.until(() -> sg.currSubSys == sg.cover && MainMenu.screenState == 3, 10000));
		assertFalse(Global.isCheckOk);
		assertTrue(ScriptParser.scripts.isEmpty());
	}

	/** J35: paid, the story goes on (aura, skill, level, weapon look, equip, NPC AI); then the world map, autosaved. */
	@Test
	public void licencePaidThenWorldMapWithAutosave() throws Exception {
		GameInterface.setPaidForTests(true);
		talk(3);
		playUntil(() -> MapScene.state == 3, 15000);
		game.tap(410, 246);
		playUntil(ScriptJobsTest::idle, 15000);
		assertTrue(Global.isCheckOk);
		assertEquals(1, Global.ismo);
		assertEquals(2, Global.skilllevel[0]);
		assertEquals(3, Global.walkHero.scale);
		assertEquals(38, EquipSlots.equippedIds[0]);
		assertEquals(14, EquipSlots.equippedIds[1]);
		assertEquals(4, step());
		talk(4);
		playUntil(() -> sg.currSubSys == sg.mapinfo && idle(), 15000);
		assertEquals(1, Global.ismapopen[0]);
		assertEquals(1, Global.ismapopen[1]);
		assertTrue(notices.toString(), notices.contains("自动保存成功"));
		RecordStore.openRecordStore("rpg_" + (Global.maxRMSLoc - 1), false).closeRecordStore();
	}

	/** J35: the merchant opens the shop, the scribe the save screen, the smith the divine-weapon offer. */
	@Test
	public void npcsOpenShopSaveScreenAndWeaponOffer() {
		walk(100, 200, 20, 8);
		talk(0);
		playUntil(() -> sg.currSubSys == sg.masterinfo, 10000);
		assertEquals(1, Global.menuname);
		leave(535, 315, 374, 304, 374, 304);
		walk(40, 260, 17, 8);
		talk(0);
		playUntil(() -> sg.currSubSys == sg.masterinfo, 10000);
		assertEquals(3, Global.menuname);
		leave(440, 304, 440, 304);
		walk(160, 260, 23, 8);
		talk(0);
		playUntil(() -> MapScene.state == 3, 10000);
		assertEquals(4, sg.mm.payItem);
		assertEquals(1, Global.tmpWeaponId);
		assertEquals(19, Global.tmpNpcId);
	}

	/** Taps the given back buttons in turn (the shop's leads to the settings list) until the map is back. */
	private void leave(int... xy) {
		for (int i = 0; i < xy.length && sg.currSubSys != sg.mm; i += 2) {
			game.tap(xy[i], xy[i + 1]);
			game.idle(300);
		}
		assertTrue(game.until(() -> sg.currSubSys == sg.mm && idle(), 5000));
	}

	/** Taps the joystick toward (x, y), a step a tap, until the hero stands on tile (tx, ty). */
	private void walk(int x, int y, int tx, int ty) {
		for (int i = 0; i < 12 && (Global.walkHero.x / 16 != tx || Global.walkHero.y / 16 != ty); i++) {
			game.tap(x, y);
		}
		assertEquals(tx + "," + ty, Global.walkHero.x / 16 + "," + Global.walkHero.y / 16);
	}

	/** J36: the elder (Map_01) ends the game with the victory screen, back to the title; the hermit (Map_12) ends it. */
	@Test
	public void gameClearAndGameOver() {
		for (int spot = 0; spot < 2; spot++) {
			talk(4);
			playUntil(() -> sg.currSubSys == sg.mapinfo && idle(), 15000);
			game.tap(50 + 112 * spot + 42, 80);
			game.tap(50 + 112 * spot + 42, 80);
			assertTrue(game.until(() -> sg.currSubSys == sg.mm && SimpleGame.loadingProgress >= SimpleGame.loadingStop, 15000));
			assertEquals(spot == 0 ? "Map_01" : "Map_12", sg.mm.mapController.mapName.replace(".map", ""));
			game.idle(500);
			game.tap(590, 306);
			if (spot == 0) {
				playUntil(() -> sg.currSubSys == sg.gameEnd, 10000);
				game.idle(500);
				game.tap(320, 180);
			} else {
				playUntil(() -> sg.currSubSys == sg.cover && notices.contains("游戏结束！"), 10000);
			}
			assertTrue(game.until(() -> sg.currSubSys == sg.cover && MainMenu.screenState == 3, 10000));
			game.tap(320, 223);
			game.tap(255, 214);
			assertTrue(game.until(() -> sg.currSubSys == sg.mm && SimpleGame.loadingProgress >= SimpleGame.loadingStop, 20000));
			game.idle(300);
		}
	}
}
