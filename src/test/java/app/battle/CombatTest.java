package app.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cat.platform.j2me.MainLet;

import cn.cmgame.billing.api.GameInterface;

import com.nordanex.Game;
import com.nordanex.J2meTestRunner;

import framework.Global;
import framework.SimpleGame;
import framework.actor.Npc;
import framework.map.MapScene;
import framework.script.ScriptCommands;
import framework.script.ScriptParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Combat (J22-J26) on the first map: the two enemies of its spawn points (Enemy.bin record 1,
 * EnemyPrate.bin, MapLv.bin level 10) stand right of the start; the hero walks to them by joystick
 * and fights with the pad's cells.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CombatTest {
	private static final int ATTACK_X = 590, ATTACK_Y = 306;
	private Game game;
	private SimpleGame sg;
	private Hero hero;

	@Before
	public void start() {
		game = Game.start().toTitle().newGame();
		sg = SimpleGame.instance;
		hero = Global.walkHero;
	}

	@After
	public void stop() {
		GameInterface.setPaidForTests(false);
		game.stop();
	}

	private List<Enemy> enemies() {
		List<Enemy> list = new ArrayList<>();
		for (Npc n = sg.mm.mapController.sprites.head; n != null; n = n.next) {
			if (n instanceof Enemy) {
				list.add((Enemy) n);
			}
		}
		return list;
	}

	private void check(BooleanSupplier condition, long ms) {
		assertTrue(game.until(condition, ms));
	}

	/** Walks right by joystick, then waits for the enemies, who come for the hero. */
	private void meetTheEnemies() {
		game.tapUntil(160, 260, () -> hero.x / 16 >= 36);
		check(() -> enemies().stream().anyMatch(e -> Math.abs(e.x - hero.x) <= 48 && Math.abs(e.y - hero.y) < 16), 15000);
	}

	/** The damage numbers an enemy shows, each a hit's damage. */
	private static List<Integer> shownDamage(CombatSprite target) {
		List<Integer> list = new ArrayList<>();
		for (int[] row : target.frameData) {
			if (row[2] != 0) {
				list.add(row[2]);
			}
		}
		return list;
	}

	/** A hit deals (attack - defense) * ratio / 100 * multiplier + 1..20, doubled on a lucky roll, at least 10. */
	private static boolean withinFormula(int damage, int base) {
		int low = Math.max(10, base + 1), high = Math.max(10, base + 20);
		return damage >= low && damage <= high || damage >= 2 * (base + 1) && damage <= 2 * (base + 20);
	}

	/** J22: holding the attack cell plays the combo; hits follow the damage formula; the 20th hit in a row gives exp. */
	@Test
	public void attackComboHitsByTheFormulaAndTheTwentiethHitGivesExp() {
		meetTheEnemies();
		synchronized (MainLet.instance.canvas) {
			Global.CAROM_NUM = 19;
		}
		Set<Integer> states = new HashSet<>();
		game.tapUntil(ATTACK_X, ATTACK_Y, () -> {
			states.add((int) hero.state);
			return states.contains(12) && enemies().stream().anyMatch(e -> e.hp[0] < e.hp[1]);
		});
		assertTrue(states.toString(), states.contains(8) && states.contains(12));
		assertTrue(Global.CAROM_NUM >= 20);
		assertEquals(hero.expForNextLevel() * 5 / 100, Global.heroExp);
		int hits = 0;
		for (Enemy e : enemies()) {
			int base = (hero.attack - e.defense) * e.damageRatio / 100;
			for (int d : shownDamage(e)) {
				assertTrue(d + " from base " + base, withinFormula(d, base));
				hits++;
			}
		}
		assertTrue(hits > 0);
	}

	private void tapSkill(int x, int y) {
		game.tap(x, y);
		game.idle(200);
	}

	/** J23: a skill costs mana and loads its cooldown; while it cools down, or without the mana, the cell does nothing. */
	@Test
	public void skillsCostManaAndAreRefusedWhileCoolingOrWithoutMana() {
		int cost = MagicData.magics[0].baseCost * (Global.skilllevel[0] + 1) * MagicData.magics[0].costPerLevel / 100;
		int mana = hero.mana[0];
		tapSkill(506, 318);
		assertEquals(mana - cost, hero.mana[0]);
		assertEquals(MagicData.magics[0].cooldown, Global.coolingtime[0][1]);
		check(() -> Global.isSkillbegan[0] && hero.state == 0, 5000);
		tapSkill(506, 318);
		assertEquals(mana - cost, hero.mana[0]);
		// another skill is free to cast meanwhile
		int cost2 = MagicData.magics[1].baseCost * (Global.skilllevel[1] + 1) * MagicData.magics[1].costPerLevel / 100;
		tapSkill(506, 258);
		assertEquals(mana - cost - cost2, hero.mana[0]);
		check(() -> !Global.isSkillbegan[0] && hero.state == 0, 5000);
		synchronized (MainLet.instance.canvas) {
			hero.mana[0] = cost - 1;
			sg.mm.mpPotionSlot = -1;   // no potion to drink meanwhile
		}
		tapSkill(506, 318);
		assertEquals(cost - 1, hero.mana[0]);
		assertFalse(Global.isSkillbegan[0]);
		assertEquals(0, hero.state);
	}

	/** J24: the spawn points hold enemies of the tables' strength; they come and hit the hero, who is refilled at half while unlicensed. */
	@Test
	public void enemiesOfTheTablesComeAndHitTheHeroWhoIsRefilledWhileUnlicensed() {
		List<Enemy> list = enemies();
		assertEquals(2, list.size());
		Enemy enemy = list.get(0);
		// MapLv.bin gives map01 level 10; EnemyPrate.bin rates hp 15, attack 200, defense 21
		assertEquals((10 * 2 + 1000) * 15 / 100, enemy.hp[1]);
		assertEquals((10 + 20) * 200 / 100, enemy.attack);
		assertEquals((10 + 50) * 21 / 100, enemy.defense);
		assertEquals("42,9", enemy.x / 16 + "," + enemy.y / 16);
		meetTheEnemies();
		int max = hero.hp[1];
		check(() -> hero.hp[0] < max, 15000);
		// the hero takes attack - defense - 1..20, at least 10
		int base = enemy.attack - hero.defense;
		for (int d : shownDamage(hero)) {
			assertTrue(d + " from " + base, d >= Math.max(10, base - 20) && d <= Math.max(10, base - 1));
		}
		synchronized (MainLet.instance.canvas) {
			hero.hp[0] = max / 2 + 10;
		}
		check(() -> hero.hp[0] != max / 2 + 10, 15000);
		assertEquals(max, hero.hp[0]);
	}

	/** Drops picked up just below the maximum fill hp, mana and money up to their caps, no further. */
	@Test
	public void dropsFillHpManaAndMoneyUpToTheirCaps() {
		synchronized (MainLet.instance.canvas) {
			ChaseSprite[] drops = new ChaseSprite[3];
			for (int i = 0; i < 3; i++) {
				drops[i] = new ChaseSprite(i * 5, hero.x, hero.y, 0);
				drops[i].setDropValue(0);
			}
			enemies().get(0).drops = drops;
			hero.hp[0] = hero.hp[1] - 1;
			hero.mana[0] = hero.mana[1] - 1;
			Global.money = 9999990;
			hero.collectDrops(sg.mm.mapController);
		}
		assertEquals(hero.hp[1], hero.hp[0]);
		assertEquals(hero.mana[1], hero.mana[0]);
		assertEquals(9999999, Global.money);
	}

	/** J25: the enemies fall, their drops fly to the hero (merit, exp, a level up), and the area-clear script runs. */
	@Test
	public void defeatedEnemiesDropRewardsLevelTheHeroAndEndTheArea() {
		meetTheEnemies();
		List<String> notices = new ArrayList<>();
		game.tapUntil(ATTACK_X, ATTACK_Y, () -> enemies().stream().allMatch(e -> e.hp[0] == 0));
		for (long end = System.currentTimeMillis() + 20000; !enemies().isEmpty() || !ScriptParser.scripts.isEmpty();) {
			assertTrue(System.currentTimeMillis() < end);
			if (Global.notifing && Global.currNotify != null) {
				notices.add(String.join("", Global.currNotify.lines));
				game.tap(320, 100);
			} else if (enemies().stream().anyMatch(e -> e.hp[0] > 0)) {
				game.tap(ATTACK_X, ATTACK_Y);
			} else {
				game.idle(50);
			}
		}
		assertTrue(notices.toString(), notices.contains("山下的妖物都被消灭了"));
		// two enemies: 100 merit each, two exp drops of level 10 * 9 each, then the script's 300
		assertEquals(500, Global.money);
		assertTrue(hero.scale > 1);
		assertEquals(1, ScriptCommands.getConst("won").getValue());
	}

	/** J26: with the licence, a hero who falls is offered the revive; paid, he stands again at full HP, 100 levels up. */
	@Test
	public void aFallenHeroIsOfferedTheReviveAndPaidStandsAgain() {
		GameInterface.setPaidForTests(true);
		synchronized (MainLet.instance.canvas) {
			ScriptCommands.getConst("step").setValue(3);
		}
		game.tapUntil(ATTACK_X, ATTACK_Y, () -> !ScriptParser.scripts.isEmpty());
		for (int i = 0; i < 10 && MapScene.state != 3; i++) {
			game.tap(320, 180);
		}
		game.tap(410, 246);
		for (int i = 0; i < 40 && !(ScriptParser.scripts.isEmpty() && Global.noneActiveScript); i++) {
			game.tap(320, 350);
		}
		assertTrue(Global.isCheckOk);
		meetTheEnemies();
		int level = hero.scale;
		synchronized (MainLet.instance.canvas) {
			hero.hp[0] = 5;
			sg.mm.hpPotionSlot = -1;
		}
		check(() -> MapScene.state == 3, 15000);
		assertEquals(5, sg.mm.payItem);
		assertEquals(0, hero.hp[0]);
		game.tap(410, 246);
		check(() -> Global.notifing && String.join("", Global.currNotify.lines).equals("原地复活"), 5000);
		assertEquals(hero.hp[1], hero.hp[0]);
		assertEquals(level + 100, hero.scale);
		game.tap(320, 100);
		check(() -> hero.state == 0 && MapScene.state == 0 && sg.currSubSys == sg.mm, 5000);
	}
}
