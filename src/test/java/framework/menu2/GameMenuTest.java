/*
 * Drives the in-game menu and 天书 by tapping screen coordinates on a freshly started game, then
 * checks the static state in Global, EquipSlots and MapScene and the pixels of the drawn frame.
 * Every test starts from the new game made in newGame and ends in stop. The helpers open the menu,
 * 天书 or the settings list and then wait through check, which polls a condition and fails the test
 * if it never holds. Most list entries take two taps: the first highlights the entry and the
 * second runs it. check, notice, openTianshu and openSettings are static so that ShopTest and
 * WorldMapTest reuse them.
 */
package framework.menu2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.battle.EquipSlots;

import com.nordanex.Game;
import com.nordanex.J2meTestRunner;

import framework.Global;
import framework.SimpleGame;
import framework.map.MapScene;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The in-game menu (菜单, J38-J41) and 天书 (J42, J43, J45-J47), tapped on the U_01 frame rects. */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameMenuTest {
	/**
	 * The running game and the game's singleton, set afresh before each test; menu is the MainMenu
	 * whose scene, subState, subMenuIndex and menuMode the tests read.
	 */
	Game game;
	SimpleGame sg;
	MainMenu menu;

	@Before
	public void newGame() {
		// Goes from launch through the title into a new game, so each test starts with the
		// new-game hero and inventory on the first map.
		game = Game.start().toTitle().newGame();
		sg = SimpleGame.instance;
		menu = sg.masterinfo;
	}

	@After
	public void stop() {
		// Runs after every test whether it passed or failed, so no game is left running.
		game.stop();
	}

	static void check(Game game, BooleanSupplier condition) {
		// The result of game.until is asserted, so a condition that never holds within the 15000
		// limit fails the test instead of letting it continue on a wrong state.
		assertTrue(game.until(condition, 15000));
	}

	/** Waits for the notice the menu shows, closes it with a tap off the panels and returns its text. */
	static String notice(Game game) {
		check(game, () -> Global.currNotify != null);
		// The text is read before the notice is closed; (632, 354) lies outside the panels, so the
		// tap dismisses the notice without pressing a menu button.
		String text = String.join("", Global.currNotify.lines);
		game.tap(632, 354);
		// Waiting for notifing to clear keeps the next tap from landing on the notice.
		check(game, () -> !Global.notifing);
		return text;
	}

	int px(int x, int y) {
		// Drops the alpha byte so colours compare as 0xRRGGBB values.
		return game.frame().getPixel(x, y) & 0xFFFFFF;
	}

	/** Taps the HUD's 菜单 (pad cell 10). */
	void openMenu() {
		game.tap(530, 22);
		// Both 菜单 and 天书 use the same MainMenu object, told apart by menuname: 0 here, 2 for 天书.
		check(game, () -> sg.currSubSys == menu && Global.menuname == 0);
	}

	/** Taps the HUD's 天书 (pad cell 11) and waits for its opening animation to end. */
	static void openTianshu(Game game) {
		game.tap(602, 22);
		SimpleGame sg = SimpleGame.instance;
		// saveFlag must also be false, because entry taps made during the opening animation are
		// not acted on.
		check(game, () -> sg.currSubSys == sg.masterinfo && Global.menuname == 2 && !sg.masterinfo.saveFlag);
	}

	/** 天书 -> 系统设置 (entry 5, tapped twice: the first tap highlights it). */
	static void openSettings(Game game) {
		openTianshu(game);
		// 天书 entries sit 34 px apart from y 78, so entry 5 lies at 78 + 34 * 5 = 248.
		game.tap(320, 248);
		game.tap(320, 248);
		check(game, () -> SimpleGame.instance.masterinfo.menuMode == 5);
	}

	@Test
	public void menuOpensOnTheStatusPageSwitchesTabsAndCloses() {
		openMenu();
		// The menu opens on scene 0, the status page.
		assertEquals(0, menu.scene);
		check(game, () -> px(64, 28) == 0x6070B0);   // the status tab is lit
		// Each pair holds a tab's tap x and the scene it shows; the lit pixel is checked 41 px
		// left of the tap. For example, tapping x 205 waits for scene 1 and the colour at (164,
		// 28). The last pair returns to the status tab.
		int[][] tabs = { { 205, 1 }, { 305, 2 }, { 405, 3 }, { 105, 0 } };
		for (int[] t : tabs) {
			game.tap(t[0], 39);
			check(game, () -> menu.scene == t[1] && px(t[0] - 41, 28) == 0x6070B0);
		}
		// (535, 315) closes the menu, and control returns to the map subsystem mm.
		game.tap(535, 315);
		check(game, () -> sg.currSubSys == sg.mm);
	}

	@Test
	public void itemsPageUsesPotionsSetsTheAutoRefillAndUsesStatItems() {
		// Slot 5 gets three of the potion that becomes the auto-refill below, and slot 13 gets the
		// single stat item used last.
		EquipSlots.itemCounts[5] = 3;
		EquipSlots.itemCounts[13] = 1;
		openMenu();
		// With hp at 1, the heal shows as hp 101, and itemCounts[0] falling from 10 to 9 shows
		// that one 血药1 was spent.
		Global.walkHero.hp[0] = 1;
		game.tap(205, 39);
		game.tap(95, 186);   // potions: 血药1, 蓝药1, 蓝药2, 丹药6
		game.tap(213, 91);
		game.tap(213, 91);
		game.tap(270, 168);   // 消耗
		check(game, () -> EquipSlots.itemCounts[0] == 9 && Global.walkHero.hp[0] == 101);
		game.tap(309, 91);
		game.tap(309, 91);
		game.tap(370, 168);
		game.tap(370, 168);   // 设置
		assertEquals("自动补蓝设置成功", notice(game));
		// The auto-refill setting is stored on the map subsystem, so it still applies after the
		// menu closes.
		assertEquals(5, sg.mm.mpPotionSlot);
		game.tap(357, 91);
		game.tap(357, 91);
		game.tap(270, 168);
		assertEquals("等级+1", notice(game));
		// scale holds the hero's level: the new game's level 1 plus the item's one.
		assertEquals(2, Global.walkHero.scale);
		assertEquals(0, EquipSlots.itemCounts[13]);
		game.tap(535, 315);
		game.tap(535, 315);
		check(game, () -> sg.currSubSys == sg.mm);
		// With mana at 0 and the auto-refill set to slot 5, the map drinks from that slot, so its
		// count falls below 3.
		Global.walkHero.mana[0] = 0;   // play drinks the potion the menu set
		check(game, () -> EquipSlots.itemCounts[5] < 3);
	}

	@Test
	public void equippingAppliesTheBonusesAndTheLookAndPutsTheOldItemBack() {
		EquipSlots.itemCounts[36] = 1;
		EquipSlots.itemCounts[37] = 1;
		// attack is read before equipping, so the sword's bonus is checked as a difference of 5.
		int attack = Global.walkHero.attack;
		openMenu();
		game.tap(205, 39);   // the weapon tab: 剑1, 剑2
		game.tap(213, 91);
		game.tap(213, 91);
		// subState 2 is the equip confirmation opened by the second tap.
		check(game, () -> menu.subState == 2);
		game.tap(255, 214);
		assertEquals("装备成功", notice(game));
		assertEquals(36, EquipSlots.equippedIds[0]);
		assertEquals(attack + 5, Global.walkHero.attack);
		game.tap(213, 91);
		game.tap(213, 91);
		game.tap(255, 214);
		assertEquals("装备成功", notice(game));
		assertEquals(37, EquipSlots.equippedIds[0]);
		// Equipping 剑2 puts 剑1 (id 36) back in the bag, takes 37 out of it, and leaves attack at
		// the starting value plus 5.
		assertEquals(1, EquipSlots.itemCounts[36]);
		assertEquals(0, EquipSlots.itemCounts[37]);
		assertEquals(attack + 5, Global.walkHero.attack);
		// accouterId 1 chooses the look drawn for the hero, which the pixel scan below checks.
		assertEquals(1, Global.accouterId);
		game.tap(535, 315);
		game.tap(535, 315);
		check(game, () -> sg.currSubSys == sg.mm);
		check(game, () -> {   // the hero holds the yellow sword j_1
			// Scans a 45 by 50 pixel box around the hero for any pixel of the sword's yellow.
			android.graphics.Bitmap f = game.frame();
			for (int y = 150; y < 200; y++) {
				for (int x = 300; x < 345; x++) {
					if ((f.getPixel(x, y) & 0xFFFFFF) == 0xE0C040) {
						return true;
					}
				}
			}
			return false;
		});
	}

	@Test
	public void equipmentAboveTheHerosLevelIsRefused() {
		EquipSlots.itemCounts[35] = 1;   // 鞋7 needs level 10
		openMenu();
		game.tap(205, 39);
		game.tap(95, 134);
		game.tap(213, 91);
		game.tap(213, 91);
		assertEquals("等级不够", notice(game));
		// The refusal opens no equip dialog, and equippedIds[2] stays -1, which means empty.
		assertNotEquals(2, menu.subState);
		assertEquals(-1, EquipSlots.equippedIds[2]);
		// Raising the level to the required 10 lets the same two taps open the dialog.
		Global.walkHero.scale = 10;
		game.tap(213, 91);
		game.tap(213, 91);
		check(game, () -> menu.subState == 2);
	}

	@Test
	public void skillUpgradeCostsMerit() {
		// money is the merit the skill page spends; 1000 covers the 100 that 百裂 costs at level 0,
		// leaving 900.
		Global.money = 1000;
		openMenu();
		game.tap(305, 39);
		game.tap(225, 100);
		game.tap(225, 100);   // 百裂, level 0: 100 merit
		check(game, () -> menu.subState == 1);
		game.tap(255, 222);
		assertEquals("百裂已达到2级", notice(game));
		// skilllevel counts from 0 while the notice names the level reached, so a stored 1 reads
		// as 2级.
		assertEquals(1, Global.skilllevel[0]);
		assertEquals(900, Global.money);
	}

	@Test
	public void skillUpgradeStopsAtLevel4AndOffersThePurchaseWithoutMerit() {
		// Level 4 is the top level, so this upgrade is refused even with 10000 merit.
		Global.skilllevel[1] = 4;
		Global.money = 10000;
		openMenu();
		game.tap(305, 39);
		game.tap(225, 148);
		game.tap(225, 148);
		assertEquals("已升到最高级", notice(game));
		assertEquals(4, Global.skilllevel[1]);
		Global.money = 99;   // 百裂 costs 100
		game.tap(225, 100);
		game.tap(225, 100);
		// With merit short by one, the skill page hands off to the purchase on the map scene:
		// state 3 with payItem 2, and isInSkillBuyMoney set.
		check(game, () -> MapScene.state == 3 && sg.mm.payItem == 2 && Global.isInSkillBuyMoney);
		game.tap(410, 246);   // buy: the billing stand-in refuses
		// After the refusal the menu is back on the skill page (scene 2), and neither merit nor
		// the skill level has changed.
		check(game, () -> sg.currSubSys == menu && menu.scene == 2);
		assertEquals(99, Global.money);
		assertEquals(0, Global.skilllevel[0]);
	}

	@Test
	public void tianshuEntries1To4NeedTheLicenceAnd5OpensTheSettings() {
		openTianshu(game);
		for (int i = 1; i <= 4; i++) {
			// Entries 1 to 4 lie at y 112, 146, 180 and 214; without isCheckOk each answers with
			// 功能未激活 and the menu stays current.
			game.tap(320, 78 + 34 * i);
			game.tap(320, 78 + 34 * i);
			assertEquals("功能未激活", notice(game));
			assertEquals(0, MapScene.state);
			assertEquals(menu, sg.currSubSys);
		}
		game.tap(320, 248);   // 系统设置 highlighted, then 确定 runs it
		game.tap(276, 304);
		check(game, () -> menu.menuMode == 5 && menu.subState == 1);
		game.tap(374, 304);   // settings 返回, then 天书 返回
		check(game, () -> menu.subState == 0);
		game.tap(374, 304);
		check(game, () -> sg.currSubSys == sg.mm);
	}

	@Test
	public void withTheLicenceTianshuEntry2StartsThePurchase() {
		// With isCheckOk set, entry 2 starts the purchase instead of showing the notice.
		Global.isCheckOk = true;
		openTianshu(game);
		game.tap(320, 146);
		game.tap(320, 146);
		check(game, () -> MapScene.state == 3 && sg.mm.payItem == 2);
	}

	@Test
	public void savePageSavesToASlot() {
		openTianshu(game);
		game.tap(320, 78);   // 保存游戏 (highlighted from the start)
		// menuname 3 is the save page.
		check(game, () -> Global.menuname == 3);
		// (350, 94) is slot 0; subState 1 is its confirmation dialog.
		game.tap(350, 94);
		check(game, () -> menu.subState == 1);
		game.tap(255, 214);
		assertEquals("存档成功", notice(game));
		assertTrue(Global.rmsExists[0]);
		// (440, 304) leaves the save page and goes straight back to the map.
		game.tap(440, 304);
		check(game, () -> sg.currSubSys == sg.mm);
	}

	@Test
	public void specialMapsCannotBeSaved() {
		// Naming Map_07 as the current map makes the save page refuse every slot, so the dialog
		// stays closed and slot 1 stays empty.
		sg.mm.mapController.mapName = "Map_07.map";
		openTianshu(game);
		game.tap(320, 78);
		check(game, () -> Global.menuname == 3);
		game.tap(350, 164);
		game.tap(350, 164);
		assertEquals("特殊场景不能保存", notice(game));
		assertEquals(0, menu.subState);
		assertFalse(Global.rmsExists[1]);
	}

	@Test
	public void soundSettingTurnsTheMusicOnAndOff() {
		openSettings(game);
		game.tap(320, 128);
		game.tap(320, 128);
		// subState 2 is the sound dialog, with 开启 at x 236 and 关闭 at x 404.
		check(game, () -> menu.subState == 2);
		game.tap(236, 230);   // 开启, 确定
		game.tap(320, 280);
		check(game, () -> menu.subState == 1 && Global.enableSound);
		game.tap(320, 128);
		game.tap(404, 230);   // 关闭, then the gap between the two
		game.tap(320, 230);
		check(game, () -> menu.subState == 1 && !Global.enableSound);
	}

	@Test
	public void helpScrollsAndCloses() {
		openSettings(game);
		game.tap(320, 168);
		game.tap(320, 168);
		// subMenuIndex 3 is help.
		check(game, () -> menu.subState == 2 && menu.subMenuIndex == 3);
		check(game, () -> px(456, 75) == 0xFFFF00);   // the scroll marker at the top
		// Two taps at (505, 270) scroll the text, so the marker leaves its top position.
		game.tap(505, 270);
		game.tap(505, 270);
		check(game, () -> px(456, 75) != 0xFFFF00);
		// (555, 314) closes help and returns to the settings list.
		game.tap(555, 314);
		check(game, () -> menu.subState == 1);
	}

	@Test
	public void returnToTheTitleAsksAndGoesToTheTitleMenu() {
		openSettings(game);
		game.tap(320, 208);
		game.tap(320, 208);
		// subMenuIndex 4 asks whether to return to the title, and 取消 goes back to the list.
		check(game, () -> menu.subState == 2 && menu.subMenuIndex == 4);
		game.tap(385, 214);   // 取消
		check(game, () -> menu.subState == 1);
		game.tap(320, 208);
		game.tap(255, 214);
		// Confirming makes the cover subsystem current and puts the title menu,
		// framework.menu.MainMenu, on screenState 3.
		check(game, () -> sg.currSubSys == sg.cover && framework.menu.MainMenu.screenState == 3);
	}
}
