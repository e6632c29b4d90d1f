package framework.map;

import app.battle.EquipSlots;

import cat.platform.j2me.MainLet;

import cn.cmgame.billing.api.GameInterface;

import com.nordanex.Game;
import com.nordanex.J2meTestRunner;

import framework.Global;
import framework.SimpleGame;
import framework.menu.MainMenu;
import framework.stats.StatValue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;

/**
 * Payments (J49-J56) through the billing stand-in, which answers unpaid: the pay overlay, buy or
 * cancel, and where each item goes then; the licence gate; a payment the test itself sets paid.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentTest {
	private static final int CANCEL_X = 230, BUY_X = 410, BUTTON_Y = 246;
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

	/** The guide at its story step 3 (the licence check, ExtendCmd 31): talk, then read on to the pay overlay. */
	private void talkToGuideAtTheGate() {
		synchronized (MainLet.instance.canvas) {
			((StatValue) Global.sconst.get("step")).setValue(3);
		}
		game.tap(590, 306);
		for (int i = 0; i < 5 && MapScene.state != 3; i++) {
			game.tap(320, 180);
		}
		assertEquals(3, MapScene.state);
		assertEquals(0, g.mm.payItem);
		// the licence overlay: zhengban.jpg with its buy button
		assertEquals(0xFF308030, game.frame().getPixel(BUY_X - 40, BUTTON_Y - 15));
	}

	private String notice() {
		return String.join("", Global.currNotify != null ? Global.currNotify.lines
				: ((framework.text.TextPanel) Global.notify.lastElement()).lines);
	}

	@Test
	public void unpaidLicenceGoesBackToTheTitle() {
		newGame();
		talkToGuideAtTheGate();
		game.tap(BUY_X, BUTTON_Y);
		assertTrue(game.until(() -> g.currSubSys == g.cover && MainMenu.screenState == 3, 10000));
		assertFalse(Global.isCheckOk);
		assertFalse(Global.rmsExists[0]);
		assertEquals(0, MapScene.state);
		// a new game plays, with no overlay left over
		game.newGame();
		assertEquals(0, MapScene.state);
		assertFalse(Global.isCheckOk);
	}

	@Test
	public void paidLicenceOpensTheStoryAndIsRecorded() throws Exception {
		newGame();
		GameInterface.setPaidForTests(true);
		talkToGuideAtTheGate();
		game.tap(BUY_X, BUTTON_Y);
		assertTrue(game.until(() -> MapScene.state == 0 && g.currSubSys == g.mm, 5000));
		assertTrue(Global.isCheckOk);
		assertEquals(20000, Global.money);
		assertTrue(Global.rmsExists[0]);
		assertTrue(notice().contains("已开启后续所有剧情"));
		// the guide reads on past the gate
		game.tap(320, 180);
		assertTrue(game.until(() -> Global.isTextBoxActive, 5000));
		// J59: rpg_sms holds isCheckOk, isMultiple, isBuyWeapon[4]
		RecordStore sms = RecordStore.openRecordStore(Global.smsRmsRoot, false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(sms.getRecord(1)));
		assertTrue(in.readBoolean());
		assertFalse(in.readBoolean());
		// and a game loaded from the title reads it back
		GameInterface.setPaidForTests(false);
		for (int i = 0; i < 20 && ((StatValue) Global.sconst.get("step")).getValue() != 4; i++) {
			game.tap(320, 180);
		}
		game.until(() -> Global.noneActiveScript, 5000);
		game.backToTitle();
		synchronized (MainLet.instance.canvas) {
			Global.isCheckOk = false;
		}
		game.tap(320, 223);
		game.tap(320, 108);
		game.tap(320, 108);
		assertTrue(game.until(() -> g.currSubSys == g.mm, 20000));
		assertTrue(Global.isCheckOk);
	}

	/** Starts pay item n as its caller does (the menu's items from the open 天书), then buys or cancels. */
	private void payAndFail(int item, boolean buy) {
		if (item == 1 || item == 2 || item == 3 || item == 6) {
			game.tap(600, 22);
			assertSame(g.masterinfo, g.currSubSys);
		}
		synchronized (MainLet.instance.canvas) {
			g.mm.setPayType(item);
		}
		game.idle(200);
		assertEquals(3, MapScene.state);
		assertSame(g.mm, g.currSubSys);
		game.tap(buy ? BUY_X : CANCEL_X, BUTTON_Y);
		game.until(() -> MapScene.state != 3, 5000);
		assertEquals(0, MapScene.state);
		assertEquals(0, Global.money);
		assertFalse(Global.rmsExists[0]);
	}

	@Test
	public void failedPaymentsGoWhereTheCodeSends() {
		newGame();
		for (int item : new int[] { 1, 2, 3, 6 }) {
			payAndFail(item, item % 2 == 0);
			// back to the 天书 list
			assertSame(g.masterinfo, g.currSubSys);
			assertEquals(2, Global.menuname);
			game.tap(374, 304);
		}
		// 购买功德 asked for by a skill upgrade goes back to the skills
		synchronized (MainLet.instance.canvas) {
			Global.isInSkillBuyMoney = true;
		}
		payAndFail(2, true);
		assertSame(g.masterinfo, g.currSubSys);
		assertEquals(0, Global.menuname);
		assertFalse(Global.isInSkillBuyMoney);
		game.tap(530, 315);
		assertTrue(game.until(() -> g.currSubSys == g.mm, 5000));
		// the revive: to the title
		payAndFail(5, false);
		assertTrue(game.until(() -> g.currSubSys == g.cover, 5000));
		// the licence, cancelled: to the title
		game.newGame();
		payAndFail(0, false);
		assertTrue(game.until(() -> g.currSubSys == g.cover, 5000));
		assertFalse(Global.isCheckOk);
	}

	@Test
	public void unlicensedMenuOffersNoPurchase() {
		newGame();
		game.tap(600, 22);
		for (int y : new int[] { 112, 146, 180, 214 }) {
			Global.notify.removeAllElements();
			Global.currNotify = null;
			game.tap(320, y);
			game.tap(320, y);
			assertTrue(notice().contains("功能未激活"));
			assertEquals(0, MapScene.state);
			assertSame(g.masterinfo, g.currSubSys);
		}
		assertFalse(GameInterface.getActivateFlag("001"));
		assertFalse(Global.isCheckOk);
	}

	@Test
	public void smithsWeaponUnpaid() {
		newGame();
		// up to the merchant (20,7), right to the smith (24,8): ExtendCmd 32, pay item 4
		for (int i = 0; i < 4 && Global.walkHero.y != 8 * 16 + 8; i++) {
			game.drag(100, 250, 100, 190);
			game.until(() -> Global.walkHero.isIdle(), 5000);
		}
		for (int i = 0; i < 4 && Global.walkHero.x != 23 * 16 + 8; i++) {
			game.drag(110, 260, 160, 260);
			game.until(() -> Global.walkHero.isIdle(), 5000);
		}
		game.tap(590, 306);
		for (int i = 0; i < 5 && MapScene.state != 3; i++) {
			game.tap(320, 180);
		}
		assertEquals(4, g.mm.payItem);
		game.tap(BUY_X, BUTTON_Y);
		assertTrue(game.until(() -> MapScene.state == 0, 5000));
		assertSame(g.mm, g.currSubSys);
		assertTrue(g.mm.mapController.sprites.getById(19).isVisible());
		assertEquals(-1, EquipSlots.equippedIds[0]);
		assertEquals(0, Global.money);
	}
}
