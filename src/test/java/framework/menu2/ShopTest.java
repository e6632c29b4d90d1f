package framework.menu2;

import static framework.menu2.GameMenuTest.check;
import static org.junit.Assert.assertEquals;

import app.battle.EquipSlots;

import com.nordanex.Game;
import com.nordanex.J2meTestRunner;

import framework.Global;
import framework.SimpleGame;
import framework.map.MapScene;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The shop (随身商店, J44): 天书 -> 系统设置 -> 随身商店, tapped on the U_01 frame 4 and 17 rects. */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {
	Game game;
	SimpleGame sg;
	MainMenu menu;

	@Before
	public void newGame() {
		game = Game.start().toTitle().newGame();
		sg = SimpleGame.instance;
		menu = sg.masterinfo;
	}

	@After
	public void stop() {
		game.stop();
	}

	void openShop() {
		GameMenuTest.openSettings(game);
		game.tap(320, 88);   // 随身商店 is highlighted from the start
		check(game, () -> Global.menuname == 1);
	}

	/** Taps the first cell (the cursor's own: the count dialog opens), + n times, 确定. */
	void trade(int plus) {
		game.tap(89, 91);
		check(game, () -> menu.subState == 2);
		for (int i = 0; i < plus; i++) {
			game.tap(420, 148);
		}
		game.tap(255, 228);
		check(game, () -> menu.subState == 3);
	}

	@Test
	public void buysAndSellsAtHalfPrice() {
		Global.money = 1000;
		openShop();
		game.tap(89, 91);
		check(game, () -> menu.subState == 2 && (game.frame().getPixel(185, 105) & 0xFFFFFF) == 0x303850);
		game.tap(420, 148);
		game.tap(420, 148);
		game.tap(255, 228);   // 3 血药1 at 20
		check(game, () -> menu.subState == 3);
		assertEquals(13, EquipSlots.itemCounts[0]);
		assertEquals(940, Global.money);
		game.tap(255, 214);
		game.tap(205, 40);   // 贩卖
		trade(1);   // 2 血药1 at 10
		assertEquals(11, EquipSlots.itemCounts[0]);
		assertEquals(960, Global.money);
		game.tap(255, 214);
		for (int i = 1; i < 20; i++) {
			EquipSlots.itemCounts[i] = 1;   // 20 kinds, more than the 18 cells
		}
		game.tap(205, 40);
		game.tap(211, 91);
		game.tap(211, 91);   // the third cell takes taps too
		check(game, () -> menu.subState == 2);
		game.tap(255, 228);
		game.tap(255, 214);
		game.tap(535, 315);   // the sell page's 返回 leads to the map
		check(game, () -> sg.currSubSys == sg.mm);
	}

	@Test
	public void countsStopAt99OwnedAndAtTheOwnedCount() {
		Global.money = 10000;
		EquipSlots.itemCounts[0] = 97;
		EquipSlots.itemCounts[15] = 2;   // 衣2, price 60
		openShop();
		game.tap(89, 91);
		check(game, () -> menu.subState == 2);
		game.tap(370, 148);   // - stops at 1
		game.tap(370, 148);
		game.tap(420, 148);
		game.tap(420, 148);
		game.tap(420, 148);   // + stops at 2
		game.tap(255, 228);
		check(game, () -> menu.subState == 3);
		assertEquals(99, EquipSlots.itemCounts[0]);
		assertEquals(9960, Global.money);
		game.tap(255, 214);
		game.tap(205, 40);   // sell list: 血药1, 蓝药1, 衣2
		game.tap(211, 91);
		game.tap(211, 91);
		check(game, () -> menu.subState == 2);
		game.tap(420, 148);
		game.tap(420, 148);
		game.tap(420, 148);
		game.tap(255, 228);
		check(game, () -> menu.subState == 3);
		assertEquals(0, EquipSlots.itemCounts[15]);
		assertEquals(9960 + 2 * 30, Global.money);
		game.tap(255, 214);
		game.tap(105, 39);
		game.tap(535, 315);   // the buy page's 返回 leads to the settings list
		check(game, () -> Global.menuname == 2 && menu.menuMode == 5 && menu.subState == 1);
	}

	@Test
	public void tooLittleMeritOffersThePurchaseWhichIsRefused() {
		Global.money = 10;
		openShop();
		trade(0);
		game.tap(255, 214);   // 是否购买功德: 确定
		check(game, () -> MapScene.state == 3 && sg.mm.payItem == 2 && sg.currSubSys == sg.mm);
		game.tap(410, 246);   // buy: the billing stand-in refuses; back to 天书
		check(game, () -> sg.currSubSys == menu && Global.menuname == 2);
		assertEquals(10, Global.money);
		assertEquals(10, EquipSlots.itemCounts[0]);
	}
}
