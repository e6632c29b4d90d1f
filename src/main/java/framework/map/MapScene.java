/*
 * Runs the map screen. Each frame logic() advances the sprites on the tile map, fires script
 * events, drinks potions automatically or on hotkeys, and turns touches and joystick drags into
 * hero moves and skills. paint() draws the map, weather, a short message queue, the combo counter,
 * the boss HP bar and the purchase overlay. The static state picks the mode: 0 is play, 1 is the
 * prompt whose lines introLines holds, and 3 is the purchase overlay. setPayType enters state 3;
 * pointerReleased, onPaySuccess and onPayFail leave it. init() must load the HUD and overlay sets
 * before paint, drawUi or pointerReleased index their rects, and initHeroes or load must build the
 * hero array before setMainHero or save run.
 */
package framework.map;

import app.battle.Enemy;
import app.battle.EquipSlots;
import app.battle.Hero;

import cn.cmgame.billing.api.GameInterface;

import com.nordanex.ShanZhaiActivity;

import framework.Global;
import framework.SimpleGame;
import framework.SubSys;
import framework.Sys;
import framework.actor.Npc;
import framework.actor.SpriteList;
import framework.actor.behavior.ChaseMover;
import framework.animation.Animation2;
import framework.animation.ColorBox;
import framework.data.TreasureBox;
import framework.scene.event.ScriptEvent;
import framework.map2.TileMap;
import framework.menu2.Buff;
import framework.menu2.MainMenu;
import framework.path.PathFinder;
import framework.save.RecordWriter;
import framework.script.ScriptCommands;
import framework.script.ScriptParser;
import framework.util.FontImage;
import framework.util.Utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScene implements SubSys
{
	/**
	 * Set by the constructor and kept static so that static helpers such as enterMap and
	 * exitSkillBuy can reach the host game without an instance.
	 */
	public static SimpleGame game;
	/**
	 * Queue of Buff messages drawn at the bottom right by drawScene; addMessage keeps it at three
	 * entries or fewer.
	 */
	public static Vector messages;
	/**
	 * Mode switch read by logic, paint and pointerReleased: 0 plays, 1 shows the prompt, 3 shows
	 * the purchase overlay; any other value makes logic and paint do nothing.
	 */
	public static int state = 0;

	static
	{
		messages = new Vector();
	}

	/**
	 * Horizontal lean of each rain line, in pixels per 10 pixels of line length; setEffect copies
	 * it from the wind value.
	 */
	int rainSlant;
	/**
	 * Splash positions and countdowns, one slot per drop; a countdown runs 3, 2, 1, 0 and a new
	 * splash starts when it reaches 0.
	 */
	int[] rainX;
	int[] rainY;
	int[] rainLife;
	/**
	 * Per-flake horizontal direction: true moves the flake left by its snowSpeedX each frame,
	 * false moves it right.
	 */
	boolean[] windLeft;
	int[] snowX;
	int[] snowY;
	int[] snowSpeedX;
	int[] snowSpeedY;
	int[] snowSize;
	/**
	 * Counter that steps by one modulo 19; whenever it returns to 0, drawScene re-randomises the
	 * speeds of a spread of flakes.
	 */
	int snowTimer;
	/**
	 * Hit rectangles from frame 0 of the JoyStick set; logic tests them by index through
	 * Utils.pointerHitCell.
	 */
	public ColorBox[] joyStickFrames;
	public Animation2 jifeiSet;
	/**
	 * Rectangles of frame 0 of the jifei set: index 3 is the text box for pay item 0, and indices
	 * 1 and 2 are the two buttons that pointerReleased tests for that item.
	 */
	public ColorBox[] jifeiFrames;
	/**
	 * Rectangles of frame 2 of the jifei set, used for every pay item except 0: index 0 is the
	 * text box, index 2 leads to onPayFail and index 3 places an order.
	 */
	public ColorBox[] promptFrames;
	/**
	 * Loaded only when Global.isCheckOk is false; paint draws it full screen behind the text for
	 * pay item 0.
	 */
	public Image disclaimerImage;
	/**
	 * First rectangle of HUD frame 10. updateBossHpVisibility refreshes it whenever a boss is on
	 * screen, and drawScene uses it as the clip for the boss bar.
	 */
	private ColorBox bossHpBar;
	/**
	 * Round-robin cursor of updateHeroFollow: the position in the sprite list whose turn to act
	 * comes next; followCount is the list length seen on the last pass.
	 */
	private int followIndex;
	private int followCount;
	/**
	 * Left edge, top and line spacing for the state 1 text, computed by computeLayout so the
	 * widest line is centred.
	 */
	private int textX;
	private int textY;
	private int textLineHeight;
	private Image fogImage;
	private Image fogImageDark;
	private Image fogImageLight;
	/**
	 * Position of each fog puff and whether it uses the dark or the light image; setEffect sizes
	 * all three arrays to effectParticles.
	 */
	private int[] fogX;
	private int[] fogY;
	private boolean[] fogDark;
	/**
	 * Pixels each fog puff moves per frame, copied from the wind value; a negative value moves the
	 * puffs left.
	 */
	private int fogSpeed;
	/**
	 * Frames left in the current snow drift, and its direction: 0 down, 1 up, 2 left, 3 right.
	 */
	private int driftTimer;
	private int driftDirection;
	/**
	 * Index into heroes of the hero the player controls; it is saved and loaded with the game.
	 */
	public int mainHeroIndex;
	public Hero[] heroes;
	public Animation2 hudSet;
	public ColorBox[] hudNodes;
	public Image hpBarImage;
	public Image expBarImage;
	public Animation2 iconSetOne;
	public Animation2 iconSetTwo;
	public Animation2 joyStickSet;
	/**
	 * Enemies added through addBossHp. drawScene sums their current hp[0] against maxBossHp, the
	 * sum of their hp[1], to size the boss bar.
	 */
	public Vector bossList;
	public int maxBossHp;
	/**
	 * Number of heroes that initHeroes builds; it stays 1 unless other code changes it before that
	 * call.
	 */
	public int heroCount = 1;
	/**
	 * Sprite whose turn it is in the round robin of updateHeroFollow; it is null when the sprite
	 * list is empty.
	 */
	public Npc followHead;
	/**
	 * Active weather: 1 draws falling lines with ring splashes, 2 drifting dots, 3 tiled and
	 * scrolling images; 0 or any other value draws none.
	 */
	public int effectType;
	public int effectCount;
	public int effectWind;
	/**
	 * Particle count, minimum rain line length and spread of random rain line lengths, all derived
	 * by setEffect from effectCount and effectWind.
	 */
	int effectParticles;
	int effectOffsetY;
	int effectRange;
	public int lastSkill;
	public int[] levelThresholds;
	/**
	 * Set during one updateHeroFollow pass once a sprite has acted, so that only one sprite's
	 * tryAct succeeds per frame; it is reset at the end of the pass.
	 */
	private boolean followSkip;
	private String[] introLines;
	/**
	 * Quick-use potion slots, used as indexes into EquipSlots.itemCounts and MainMenu.supplyDefs;
	 * -1 means no slot is bound.
	 */
	public int hpPotionSlot;
	public int mpPotionSlot;
	/**
	 * Auto-supply timing: the time the current 500 ms wait began (0 when idle), whether a wait is
	 * running, and whether the wait has elapsed so a potion may be drunk.
	 */
	private long hpUseTime;
	private long mpUseTime;
	private boolean hpAutoUsed;
	private boolean mpAutoUsed;
	private boolean hpAutoReady;
	private boolean mpAutoReady;

	private final int bossHpTicks;
	public final int payTypeNone;
	public final int payTypeTwo;
	public final int payTypeThree;
	public final int payTypeFour;
	public int payStage;
	public boolean payEnabled;
	/**
	 * Pay item chosen by setPayType, which copies it into payItemPrev; paint uses payItemPrev to
	 * pick which overlay to draw.
	 */
	public int payItem;
	public int payItemPrev;
	/**
	 * One row per pay item, indexed by payItem; paint draws column 1 as the body text of the
	 * overlay.
	 */
	public String[][] payTexts;
	public int payIndex;
	String payNote;
	public PathFinder pathFinder;
	public TileMap mapController;

	/**
	 * Stores the game statically before building the PathFinder and TileMap, both of which receive
	 * this scene, and resets the shared state to play mode.
	 */
	public MapScene(SimpleGame game) {
		this.lastSkill = -1;
		this.levelThresholds = new int[] { 100, 103, 106, 109, 112, 114, 116 };
		this.followSkip = false;
		this.introLines = new String[] { "\u901d\u4e8e\u4ed9\u754c\u5f02\u53d8\u4e4b\u4e2d...", "\u8fc7\u53bb\u79cd\u79cd\u65e0\u4e0d\u4ee4\u4eba\u8d5e\u53f9", "\u6700\u96be\u5272\u820d\u83ab\u8fc7\u4f73\u4eba\u77e5\u5df1", "\u4eca\u6709\u4e24\u4e16\u7684\u5b64\u72ec\u4e0e\u75db\u82e6", "\u80fd\u5426\u518d\u6b21\u4e0d\u987e\u4e00\u5207", "\u53ea\u56e0...\u4e0d\u60f3\u7559\u4e0b\u9057\u61be" };
		this.hpPotionSlot = -1;
		this.mpPotionSlot = -1;
		this.hpUseTime = 0L;
		this.mpUseTime = 0L;
		this.hpAutoUsed = false;
		this.mpAutoUsed = false;
		this.hpAutoReady = false;
		this.mpAutoReady = false;
		this.bossList = new Vector();
		this.bossHpTicks = 500;
		this.payTypeNone = 1;
		this.payTypeTwo = 2;
		this.payTypeThree = 3;
		this.payTypeFour = 4;
		this.payStage = 0;
		this.payEnabled = true;
		this.payItem = -1;
		this.payItemPrev = -1;
		this.payTexts = new String[][] { { "\u6b63\u7248\u9a8c\u8bc1", "\u60f3\u8fdb\u5165\u5f11\u795e\u5f11\u9b54\u7684\u9053\u8def\uff0c\u5316\u8eab\u5dc5\u5cf0\u5f3a\u8005\uff0c\u50b2\u89c6\u4fee\u771f\u5929\u5730\u5417\uff1f\u5f00\u542f\u540e\u7eed\u6240\u6709\u5267\u60c5\uff0c\u53e6\u8d60\u90012\u4e07\u529f\u5fb7\u3002" }, { "\u7b49\u7ea7\u7ffb\u500d", "\u4f7f\u7528\u5929\u9006\u795e\u7981\u4e4b\u672f\uff0c\u7acb\u523b\u63d0\u5347\u7b49\u7ea7\u4e00\u500d\uff0c\u5e7f\u9614\u5b87\u5b99\uff0c\u518d\u65e0\u654c\u624b\uff01\u53e6\u8d60\u90012\u4e07\u529f\u5fb7\u3002" }, { "\u8d2d\u4e70\u529f\u5fb7", "\u4fee\u771f\u8005\u600e\u80fd\u56ca\u4e2d\u7f9e\u6da9\uff1f\u7acb\u523b\u83b7\u5f976\u4e07\u529f\u5fb7\uff0c\u53e6\u8d60\u90013\u4e07\u529f\u5fb7\u3002", "3" }, { "\u5341\u500d\u7ecf\u9a8c", "\u7acb\u523b\u63d0\u534710\u500d\u7ecf\u9a8c\u3002\u53e6\u8d60\u90012\u4e07\u529f\u5fb7\u3002", "4" }, { "\u7279\u6b8a\u9053\u5177", "\u8840\u70bc\u4ed9\u5251\u795e\u5175\uff0c\u5c06\u4e0a\u53e4\u795e\u5175\u6536\u5165\u56ca\u4e2d\uff01\u4fee\u4ed9\u4e4b\u9053\u5fc5\u8d70\u4e4b\u8def\uff01\u53e6\u8d60\u90012\u4e07\u529f\u5fb7\u3002" }, { "\u539f\u5730\u590d\u6d3b", "\u539f\u5730\u6ee1\u72b6\u6001\u590d\u6d3b\uff0c\u540c\u65f6\u63d0\u5347\u4e3b\u89d2100\u7ea7\u3002" }, { "\u4e94\u5377\u79d8\u5b9d", "\u4e94\u5377\u79d8\u5b9d\u4e2d\u8574\u542b\u7740\u6700\u73cd\u8d35\u7684\u5929\u7075\u5730\u5b9d\uff0c\u53ef\u968f\u5373\u83b7\u5f97\u5176\u4e2d\u4e09\u4ef6\u5b9d\u7269\uff0c\u53e6\u8d60\u90012\u4e07\u529f\u5fb7\u3002" } };
		this.payIndex = -1;
		this.payNote = "";
		MapScene.game = game;
		this.pathFinder = new PathFinder(this);
		this.mapController = new TileMap(this);
		MapScene.state = 0;
	}

	/**
	 * Drops the oldest entries until fewer than three remain, then appends. With three messages
	 * queued, index 0 goes and the new Buff becomes the third, so the queue never exceeds three.
	 */
	public static void addMessage(final Buff buff) {
		while (MapScene.messages.size() >= 3) {
			MapScene.messages.removeElementAt(0);
		}
		MapScene.messages.addElement(buff);
	}

	/**
	 * Draws text centred vertically in a box and broken into fixed-width runs of characters.
	 * charsPerLine = (width - fontWidth) / fontWidth + 1; for width 200 and fontWidth 12 that is
	 * 188 / 12 + 1 = 16. Text with a line break uses the standard font for the body and places the
	 * part after the break underneath; other text uses the medium font throughout.
	 */
	private static void drawWrappedText(final Graphics graphics, final String text, final int x, final int y, final int width, final int height) {
		// the last line break splits the text into a wrapped body and a trailing line
		int newlineIndex = -1;
		for (int i = 0; i < text.length(); ++i) {
			if (text.charAt(i) == '\n') {
				newlineIndex = i;
			}
		}
		if (newlineIndex != -1) {
			graphics.setFont(Global.font);
			final int charsPerLine = (width - Global.fontWidth) / Global.fontWidth + 1;
			// Only characters before the last line break are wrapped; the loop's final run takes
			// whatever of that body is left after the full runs.
			int lineCount = (newlineIndex - 1) / charsPerLine;
			if (text.length() % charsPerLine != 0) {
				++lineCount;
			}
			// Both branches fill with the same fixed ARGB colour through setAColor before drawing.
			graphics.setAColor(-8388864);
			int line = 0;
			for (int i = 0; i < lineCount; ++i, ++line) {
				if (i == lineCount - 1) {
					graphics.drawSubstring(text, line * charsPerLine, newlineIndex - (lineCount - 1) * charsPerLine, x + Global.fontWidth / 2, y + (height - (Global.fontHeight + 5) * lineCount) / 2 + Global.fontHeight * line, 0);
				}
				else {
					graphics.drawSubstring(text, line * charsPerLine, charsPerLine, x + Global.fontWidth / 2, y + (height - (Global.fontHeight + 5) * lineCount) / 2 + Global.fontHeight * line, 0);
				}
			}
			// The part after the line break is drawn below the last body line with a further
			// 10-pixel offset, on one line with no wrapping.
			graphics.drawSubstring(text, newlineIndex + 1, text.length() - newlineIndex - 1, x + Global.fontWidth / 2, y + (height - (lineCount + 1) * (Global.fontHeight + 5)) / 2 + Global.fontHeight * line + 10, 0);
		}
		else {
			graphics.setFont(Global.fontMedium);
			final int charsPerLine = (width - Global.fontWidth_Medium) / Global.fontWidth_Medium + 1;
			// Worked case: 40 characters at 16 per line gives 2 full lines plus a remainder of 8,
			// so 3 lines, and the last line draws 40 - 2 * 16 = 8 characters.
			int lineCount = text.length() / charsPerLine;
			if (text.length() % charsPerLine != 0) {
				++lineCount;
			}
			graphics.setAColor(-8388864);
			int line = 0;
			for (int i = 0; i < lineCount; ++i, ++line) {
				if (i == lineCount - 1) {
					// Vertical start is y + (height - (fontHeight_Medium + 5) * lineCount) / 2,
					// which centres the block with 5 pixels of slack per line, while each line
					// steps down by the font height alone.
					graphics.drawSubstring(text, line * charsPerLine, text.length() - (lineCount - 1) * charsPerLine, x + Global.fontWidth / 2, y + (height - (Global.fontHeight_Medium + 5) * lineCount) / 2 + Global.fontHeight_Medium * line, 0);
				}
				else {
					graphics.drawSubstring(text, line * charsPerLine, charsPerLine, x + Global.fontWidth / 2, y + (height - (Global.fontHeight_Medium + 5) * lineCount) / 2 + Global.fontHeight_Medium * line, 0);
				}
			}
		}
	}

	/**
	 * Paints play mode from back to front: black clear, map, message queue, weather, debug event
	 * boxes, buff animation, combo counter, then boss bar. It also advances the weather particles
	 * and the message timers, so it must run once per frame.
	 */
	private void drawScene(final Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, Global.scrWidth, Global.scrHeight);
		this.mapController.paint(graphics, true);
		// At most the first three messages are visited; each is ticked here, so a message only
		// expires while play mode is being painted.
		for (int i = 0; i < (MapScene.messages.size() >= 3 ? 3 : MapScene.messages.size()); ++i) {
			final Buff buff = (Buff) MapScene.messages.elementAt(i);
			buff.tick();
			if (buff.isActive()) {
				final String label = buff.getLabel();
				final int stringWidth = Global.font.stringWidth(label);
				// Messages are right-aligned to the screen edge, starting 200 pixels above the
				// bottom and rising one font line per index.
				Utils.drawOutlinedString(label, Global.scrWidth - stringWidth, Global.scrHeight - (Global.fontHeight + 1) * i - 200, 36, graphics, 4854016, 16769154);
			}
			else {
				MapScene.messages.removeElementAt(i);
			}
		}
		if (this.effectType > 0) {
			switch (this.effectType) {
				// Rain lines are not kept between frames: each frame draws effectParticles new
				// random lines. Length = random % effectRange + effectOffsetY; with wind 2 the
				// range is 20, so lengths run 10 to 29. A 20-pixel line starts 2 * 20 / 10 = 4
				// pixels left of its foot.
				case 1: {
					graphics.setColor(-1);
					for (int j = 0; j < this.effectParticles; ++j) {
						final int dropX = Utils.nextPositiveInt() % Global.scrWidth;
						final int dropY = Utils.nextPositiveInt() % Global.scrHeight;
						final int dropLength = Utils.nextPositiveInt() % this.effectRange + this.effectOffsetY;
						graphics.drawLine(dropX - this.rainSlant * dropLength / 10, dropY, dropX, dropY + dropLength);
						// A splash slot whose countdown has reached 0 takes the foot of this
						// frame's line as a new splash and restarts at 3; otherwise the countdown
						// drops by one.
						if (this.rainLife[j] == 0) {
							this.rainX[j] = dropX;
							this.rainY[j] = dropY + dropLength;
							this.rainLife[j] = 3;
						}
						else {
							--this.rainLife[j];
						}
					}
					// Each splash ring shrinks as its countdown falls. Countdown 3 draws a 10 by 6
					// ring, 2 a 7 by 4 ring, 1 a 4 by 2 ring, and 0 a 1 by 0 ring. The two side
					// dashes are drawn only while the countdown is above 1.
					for (int k = 0; k < this.effectParticles; ++k) {
						if (this.rainLife[k] > 1) {
							graphics.drawLine(this.rainX[k] - 3 - this.rainLife[k], this.rainY[k] - 3, this.rainX[k] - 3 - this.rainLife[k], this.rainY[k] - 3);
							graphics.drawLine(this.rainX[k] + 3 + this.rainLife[k], this.rainY[k] - 3, this.rainX[k] + 3 + this.rainLife[k], this.rainY[k] - 3);
						}
						graphics.drawArc(this.rainX[k] - this.rainLife[k], 6 - this.rainLife[k] + this.rainY[k], 10 - (3 - this.rainLife[k]) * 3, 6 - (3 - this.rainLife[k]) * 2, 0, 360);
					}
					break;
				}
				case 2: {
					// occasionally the whole snowfall drifts in one direction for a while
					if (this.driftTimer > 0) {
						--this.driftTimer;
						switch (this.driftDirection) {
							case 0: {
								for (int j = 0; j < this.snowY.length; ++j) {
									++this.snowY[j];
								}
								break;
							}
							case 1: {
								for (int j = 0; j < this.snowY.length; ++j) {
									--this.snowY[j];
								}
								break;
							}
							case 2: {
								for (int j = 0; j < this.snowX.length; ++j) {
									--this.snowX[j];
								}
								break;
							}
							case 3: {
								for (int j = 0; j < this.snowX.length; ++j) {
									++this.snowX[j];
								}
								break;
							}
							default: {
								break;
							}
						}
					}
					else {
						// A drift starts only when Utils.rollLowChance succeeds; it then lasts 120
						// frames in a random direction and nudges every flake one pixel per frame.
						this.driftTimer = Utils.rollLowChance() ? 120 : 0;
						if (this.driftTimer > 0) {
							this.driftDirection = Utils.nextPositiveInt() % 4;
						}
					}
					graphics.setColor(-1);
					for (int j = 0; j < this.snowX.length; ++j) {
						graphics.drawRect(this.snowX[j], this.snowY[j], this.snowSize[j], this.snowSize[j]);
					}
					// (t + 20) % 19 equals (t + 1) % 19, so starting from 0 the counter runs 1, 2,
					// ... 18, 0, and the gust below fires once every 19 frames.
					this.snowTimer = (this.snowTimer + 20) % 19;
					if (this.snowTimer == 0) {
						// The gust re-rolls direction and speed for every step-th flake from a
						// random start; start is 0 to 9 and step is 1 to 10, so a step of 1 from
						// start 0 touches every flake.
						for (int start = Utils.nextPositiveInt() % 10, step = Utils.nextPositiveInt() % 10 + 1; start < this.snowX.length; start += step) {
							this.windLeft[start] = (Utils.nextPositiveInt() % 2 == 0);
							this.snowSpeedX[start] = Utils.nextPositiveInt() % 2 + this.effectWind;
							this.snowSpeedY[start] = Utils.nextPositiveInt() % 2 + 1;
						}
					}
					for (int j = 0; j < this.snowX.length; ++j) {
						this.snowY[j] += this.snowSpeedY[j];
						if (this.windLeft[j]) {
							this.snowX[j] -= this.snowSpeedX[j];
						}
						else {
							this.snowX[j] += this.snowSpeedX[j];
						}
						this.snowX[j] %= Global.scrWidth;
						// A flake that passes the bottom edge respawns at the top with a new
						// random x, direction and speeds; its size is 1 when the roll modulo 3 is
						// 0, otherwise 0.
						if (this.snowY[j] >= Global.scrHeight) {
							this.snowY[j] = 0;
							this.snowX[j] = Utils.nextPositiveInt() % Global.scrWidth;
							this.windLeft[j] = (Utils.nextPositiveInt() % 2 == 0);
							this.snowSpeedX[j] = Utils.nextPositiveInt() % 2 + this.effectWind;
							this.snowSpeedY[j] = Utils.nextPositiveInt() % 2 + 1;
							this.snowSize[j] = ((Utils.nextPositiveInt() % 3 <= 0) ? 1 : 0);
						}
					}
					break;
				}
				case 3: {
					// The base fog image is tiled across the screen with one extra column and row
					// to cover the remainder. For a 240-pixel screen and a 64-pixel image that is
					// 240 / 64 + 1 = 4 columns, covering 256 pixels.
					for (int column = 0; column < Global.scrWidth / this.fogImage.getWidth() + 1; ++column) {
						for (int row = 0; row < Global.scrHeight / this.fogImage.getHeight() + 1; ++row) {
							graphics.drawImage(this.fogImage, this.fogImage.getWidth() * column, this.fogImage.getHeight() * row, 20);
						}
					}
					// Each puff moves by fogSpeed. One leaving the right edge respawns just off
					// the left edge, and one fully past the left edge respawns at the right edge;
					// both get a new random y.
					for (int j = 0; j < this.effectParticles; ++j) {
						graphics.drawImage(this.fogDark[j] ? this.fogImageDark : this.fogImageLight, this.fogX[j], this.fogY[j], 20);
						this.fogX[j] += this.fogSpeed;
						if (this.fogX[j] > Global.scrWidth) {
							this.fogX[j] = -(this.fogDark[j] ? this.fogImageDark.getWidth() : this.fogImageLight.getWidth());
							this.fogY[j] = Utils.randomBelow(Global.scrHeight);
						}
						else if (this.fogX[j] + (this.fogDark[j] ? this.fogImageDark.getWidth() : this.fogImageLight.getWidth()) < 0) {
							this.fogX[j] = Global.scrWidth;
							this.fogY[j] = Utils.randomBelow(Global.scrHeight);
						}
					}
					break;
				}
				default: {
					break;
				}
			}
		}
		// Debug mode outlines every script event area, converting map coordinates to screen
		// coordinates by subtracting the camera position.
		if (Sys.DEBUG_ON) {
			for (int i = 0; i < this.mapController.objs.size(); ++i) {
				final ScriptEvent scriptEvent = (ScriptEvent) this.mapController.objs.elementAt(i);
				final int camX = this.mapController.camX;
				final int camY = this.mapController.camY;
				graphics.setColor(-16776961);
				graphics.drawRect(scriptEvent.area.x - camX, scriptEvent.area.y - camY, scriptEvent.area.width, scriptEvent.area.height);
			}
		}
		// State 1 of the red buff plays its animation once, centred on screen, then sets the state
		// back to 0 so it stops drawing.
		if (Global.RED_BUFF_STATE != 0) {
			if (Global.RED_BUFF_STATE == 1) {
				Global.RED_BUFF_ANI.draw(graphics, Global.halfScrW, Global.halfScrH);
				Global.RED_BUFF_ANI.replay();
				if (Global.RED_BUFF_ANI.isFinished()) {
					Global.RED_BUFF_STATE = 0;
				}
			}
		}
		// The combo counter is anchored to CAROM_COLL, offset from the screen centre. In state 0
		// the intro plays; once it finishes, the animation jumps to frame 57, loops forever and
		// switches to state 1. The count is drawn one digit animation per character, right-aligned
		// 17 pixels apart: 25 puts "2" at boxRight - 34 and "5" at boxRight - 17.
		if (Global.CAROM_STATE != -1) {
			final int boxLeft = Global.CAROM_COLL.x + Global.halfScrW;
			final int boxRight = Global.CAROM_COLL.width + boxLeft;
			final int boxTop = Global.CAROM_COLL.y + Global.halfScrH;
			final int boxMiddle = boxTop + Global.CAROM_COLL.height / 2;
			final String number = "" + Global.CAROM_NUM;
			if (Global.CAROM_STATE == 0) {
				Global.CAROM_ANI.draw(graphics, Global.halfScrW, Global.halfScrH);
				Global.CAROM_ANI.replay();
				for (int i = 0; i < number.length(); ++i) {
					final int digit = Integer.parseInt(new Character(number.charAt(i)).toString());
					Global.CAROM_NUM_ANI[digit].draw(graphics, boxRight - (number.length() - i) * 17, boxMiddle);
					Global.CAROM_NUM_ANI[digit].replay();
					if (Global.CAROM_NUM_ANI[digit].isFinished()) {
						// A digit animation that has finished jumps to frame digit + 47 and loops
						// forever, so it keeps showing without replaying its intro.
						Global.CAROM_NUM_ANI[digit].jumpTo(digit + 47);
						Global.CAROM_NUM_ANI[digit].setLoops(-1);
					}
				}
				if (Global.CAROM_ANI.isFinished()) {
					Global.CAROM_ANI.jumpTo(57);
					Global.CAROM_ANI.setLoops(-1);
					Global.CAROM_STATE = 1;
				}
			}
			else if (Global.CAROM_STATE == 1) {
				Global.CAROM_ANI.draw(graphics, Global.halfScrW, Global.halfScrH);
				Global.CAROM_ANI.replay();
				for (int i = 0; i < number.length(); ++i) {
					final int digit = Integer.parseInt(new Character(number.charAt(i)).toString());
					Global.CAROM_NUM_ANI[digit].draw(graphics, boxRight - (number.length() - i) * 17, boxMiddle);
					Global.CAROM_NUM_ANI[digit].replay();
				}
			}
			// Whatever the state, the counter hides and its number and times reset once more than
			// 4000 ms have passed since CAROM_START_TIME.
			Global.CAROM_END_TIME = System.currentTimeMillis();
			if (Global.CAROM_END_TIME - Global.CAROM_START_TIME > 4000L) {
				Global.CAROM_STATE = -1;
				Global.CAROM_NUM = 0;
				Global.CAROM_START_TIME = 0L;
				Global.CAROM_END_TIME = 0L;
			}
		}
		// The bar is clipped to totalHp * width / maxBossHp. Two bosses at 300 and 200 hp against
		// a maximum of 1000, on a 180-pixel bar, show 500 * 180 / 1000 = 90 pixels of the fill
		// frame.
		this.updateBossHpVisibility();
		if (Global.isShowBossHp) {
			this.hudSet.frameAt(10).drawAt(graphics, Global.halfScrW - 90, Global.halfScrH - 20);
			int totalHp = 0;
			for (int i = 0; i < this.bossList.size(); ++i) {
				totalHp += ((Enemy) this.bossList.elementAt(i)).hp[0];
			}
			graphics.setClip(this.bossHpBar.x + Global.halfScrW - 90, this.bossHpBar.y + Global.halfScrH - 20, totalHp * this.bossHpBar.width / this.maxBossHp, this.bossHpBar.height);
			this.hudSet.frameAt(11).drawAt(graphics, Global.halfScrW - 90, Global.halfScrH - 20);
			graphics.setClip(0, 0, Global.scrWidth, Global.scrHeight);
		}
	}

	/**
	 * Loads the configured starting map at the configured start position through the script
	 * command layer.
	 */
	public static void enterMap() {
		ScriptCommands.loadMap(MapScene.game, Sys.initMap, Sys.initX, Sys.initY);
	}

	/**
	 * Counts bosses that are alive and whose anchor point lies inside the screen rectangle in
	 * camera space; any one such boss turns the bar on and refreshes its rectangle.
	 */
	private void updateBossHpVisibility() {
		int visibleCount = 0;
		for (int i = 0; i < this.bossList.size(); ++i) {
			final Enemy enemy = (Enemy)this.bossList.elementAt(i);
			if (enemy.hp[0] > 0 && enemy.x - this.mapController.camX >= 0 && enemy.x - this.mapController.camX <= Global.scrWidth && enemy.y - this.mapController.camY >= 0 && enemy.y - this.mapController.camY <= Global.scrHeight) {
				++visibleCount;
			}
		}
		if (visibleCount > 0) {
			this.bossHpBar = this.hudSet.frameAt(10).getFirstRect();
			Global.isShowBossHp = true;
		}
		else {
			Global.isShowBossHp = false;
		}
	}

	/**
	 * When the map is not paused, every sprite is updated each frame in list order. Then, starting
	 * at followIndex, sprites are offered tryAct until one returns true, so at most one sprite
	 * acts per frame. With four sprites, followIndex 1, sprite 1 refusing and sprite 2 acting,
	 * followIndex ends at 3 and the next frame starts at sprite 3. If none act, the index runs
	 * past the end and the next frame wraps to the head. When paused, only the main hero is
	 * updated.
	 */
	private void updateHeroFollow() {
		if (!this.mapController.paused) {
			ChaseMover.debugEnabled = false;
			Npc npc = this.mapController.sprites.head;
			if (npc == null) {
				this.followHead = null;
			}
			this.followCount = 0;
			while (npc != null) {
				if (this.followIndex == this.followCount) {
					this.followHead = npc;
				}
				npc.update(this.mapController);
				npc = npc.next;
				++this.followCount;
			}
			// Wraps the cursor when the list has shrunk, or when the last pass ran off the end, so
			// the search restarts at the head.
			if (this.followIndex >= this.followCount) {
				this.followIndex = 0;
				this.followHead = this.mapController.sprites.head;
			}
			while (this.followHead != null && !this.followSkip) {
				if (this.followHead.tryAct()) {
					this.followHead = this.followHead.next;
					this.followSkip = true;
					++this.followIndex;
					break;
				}
				if (!this.followSkip) {
					this.followHead = this.followHead.next;
				}
				++this.followIndex;
			}
			this.followSkip = false;
		}
		else {
			this.getMainHero().update(this.mapController);
		}
	}

	/**
	 * Leaves the skill-purchase money flow: it clears its flag and key state, switches to
	 * masterinfo on menu 0 and re-enters that scene with its title requested.
	 */
	private static void exitSkillBuy() {
		Global.isInSkillBuyMoney = false;
		MapScene.state = 0;
		Global.menuname = 0;
		Global.resetAllKeyState();
		MapScene.game.setCurrSys(MapScene.game.masterinfo, -1, false, true, false);
		MapScene.game.masterinfo.requestTitle();
		MapScene.game.masterinfo.enterScene(true);
	}

	/**
	 * Clears the boss bar's total and list together, so the next addBossHp calls rebuild the ratio
	 * from zero.
	 */
	public final void clearMonsters() {
		this.maxBossHp = 0;
		this.bossList.removeAllElements();
	}

	/**
	 * Makes one hero the leader and chains the rest behind it in array order, each following the
	 * hero chained before it. With three heroes and main index 1, hero 0 follows hero 1 and hero 2
	 * follows hero 0. The leader becomes the focus sprite and Global.walkHero.
	 */
	public final void setMainHero(final int mainHeroIndex) {
		if (Sys.ENABLE_LOG) {
			System.out.println("==================setMainHero " + mainHeroIndex);
		}
		this.mainHeroIndex = mainHeroIndex;
		Npc npc = this.heroes[mainHeroIndex];
		npc.setVisible(true);
		npc.setBehaviorType(0);
		npc.setFollower(null);
		for (int i = 0; i < this.heroes.length; ++i) {
			if (mainHeroIndex != i) {
				if (Sys.ENABLE_LOG) {
					System.out.println(this.heroes[i].spriteKey + " follow " + npc.spriteKey);
				}
				this.heroes[i].setBehaviorType(4);
				this.heroes[i].setFollower(npc);
				npc = this.heroes[i];
			}
		}
		Global.focusNpc = mainHeroIndex;
		Global.walkHero = this.heroes[mainHeroIndex];
	}

	/**
	 * Puts every hero on the same point, so the follow chain restarts from one spot.
	 */
	public final void moveAllHeroes(final int x, final int y) {
		for (int i = 0; i < this.heroes.length; ++i) {
			this.heroes[i].setPosition(x, y);
		}
	}

	/**
	 * The first switch reads the old effectType before it is overwritten and releases that
	 * effect's arrays and images; the second switch builds the new one. A type outside 1 to 3
	 * leaves no weather state and drawScene draws nothing.
	 */
	public final void setEffect(final int effectType, final int effectCount, final int effectWind) {
		switch (this.effectType) {
			case 1: {
				this.rainX = null;
				this.rainY = null;
				this.rainLife = null;
				break;
			}
			case 2: {
				this.snowX = null;
				this.snowY = null;
				this.snowSpeedX = null;
				this.snowSpeedY = null;
				this.snowSize = null;
				break;
			}
			case 3: {
				this.fogX = null;
				this.fogY = null;
				this.fogDark = null;
				this.fogImage = null;
				this.fogImageDark = null;
				this.fogImageLight = null;
				break;
			}
			default: {
				break;
			}
		}
		this.effectType = effectType;
		this.effectCount = effectCount;
		this.effectWind = effectWind;
		switch (this.effectType) {
			case 1: {
				// Rain gets effectCount * 10 drops and a length range of 30 - |wind| * 5. With
				// count 2 and wind -3 that is 20 drops, range 15 and lengths 10 to 24, and the
				// negative slant leans the lines the other way. A wind of 6 or more in magnitude
				// makes the range zero or negative, which drawScene uses as a modulus.
				this.effectParticles = this.effectCount * 10;
				this.effectOffsetY = 10;
				this.effectRange = 30 - Math.abs(this.effectWind) * 5;
				this.rainSlant = this.effectWind;
				this.rainX = new int[this.effectParticles];
				this.rainY = new int[this.effectParticles];
				this.rainLife = new int[this.effectParticles];
				for (int i = 0; i < this.effectParticles; ++i) {
					// Random starting countdowns of 0 to 2 stagger the splashes so they do not all
					// appear in the same frame.
					this.rainLife[i] = Utils.nextPositiveInt() % 3;
				}
				break;
			}
			case 2: {
				// Snow gets effectCount * 64 flakes at random screen positions; horizontal speed
				// is the wind plus 0 or 1, and fall speed is 1 or 2.
				this.effectParticles = this.effectCount * 64;
				this.snowX = new int[this.effectParticles];
				this.snowY = new int[this.effectParticles];
				this.windLeft = new boolean[this.effectParticles];
				this.snowSpeedX = new int[this.effectParticles];
				this.snowSpeedY = new int[this.effectParticles];
				this.snowSize = new int[this.effectParticles];
				for (int j = 0; j < this.snowX.length; ++j) {
					this.snowX[j] = Utils.nextPositiveInt() % Global.scrWidth;
					this.snowY[j] = Utils.nextPositiveInt() % Global.scrHeight;
					this.windLeft[j] = (Utils.random.nextInt() % 2 == 0);
					this.snowSpeedX[j] = Utils.nextPositiveInt() % 2 + this.effectWind;
					this.snowSpeedY[j] = Utils.nextPositiveInt() % 2 + 1;
					this.snowSize[j] = ((Utils.nextPositiveInt() % 3 <= 0) ? 1 : 0);
				}
				break;
			}
			case 3: {
				this.fogImage = Utils.loadImage("/rpg/add/fog.png");
				this.fogImageDark = Utils.loadImage("/rpg/add/fog01.png");
				this.fogImageLight = Utils.loadImage("/rpg/add/fog02.png");
				// Fog gets effectCount * 2 puffs, each dark or light by coin flip, and they move
				// by the wind value each frame; the three images are loaded here and released by
				// the next setEffect call.
				this.effectParticles = this.effectCount * 2;
				this.fogSpeed = this.effectWind;
				this.fogX = new int[this.effectParticles];
				this.fogY = new int[this.effectParticles];
				this.fogDark = new boolean[this.effectParticles];
				for (int k = 0; k < this.effectParticles; ++k) {
					this.fogX[k] = Utils.randomBelow(Global.scrWidth);
					this.fogY[k] = Utils.randomBelow(Global.scrHeight);
					this.fogDark[k] = Utils.coinFlip();
				}
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Adds the enemy's hp[1] to the bar's maximum; the Npc must really be an Enemy, or the cast
	 * fails.
	 */
	public final void addBossHp(final Npc npc) {
		this.maxBossHp += ((Enemy)npc).hp[1];
		this.bossList.addElement(npc);
	}

	/**
	 * Clears every hero's prev and next links first, so that adding a hero does not carry
	 * neighbours over from the old list; each hero is then reloaded and added in array order.
	 */
	public final void relinkHeroes(final SpriteList list) {
		for (int i = 0; i < this.heroes.length; ++i) {
			this.heroes[i].prev = null;
			this.heroes[i].next = null;
		}
		for (int j = 0; j < this.heroes.length; ++j) {
			this.heroes[j].reload();
			list.add(this.heroes[j]);
		}
	}

	/**
	 * The HUD set first plays its intro once (gameinfo_state 0); it then jumps to frame 0 when
	 * is_showUi is 0, or to frame 3 otherwise, and loops (state 1). The HUD rectangles are then
	 * re-read from whichever frame is showing now.
	 */
	public final void drawUi(final Graphics graphics) {
		if (Global.is_showUi == 0) {
			if (Global.gameinfo_state == 0) {
				this.hudSet.draw(graphics, Global.halfScrW, Global.halfScrH);
				this.hudSet.replay();
				if (this.hudSet.isFinished()) {
					Global.gameinfo_state = 1;
					this.hudSet.jumpTo(0);
					this.hudSet.setLoops(-1);
				}
			}
			else if (Global.gameinfo_state == 1) {
				this.hudSet.draw(graphics, Global.halfScrW, Global.halfScrH);
				this.hudSet.replay();
			}
		}
		else if (Global.gameinfo_state == 0) {
			this.hudSet.draw(graphics, Global.halfScrW, Global.halfScrH);
			this.hudSet.replay();
			if (this.hudSet.isFinished()) {
				Global.gameinfo_state = 1;
				this.hudSet.jumpTo(3);
				this.hudSet.setLoops(-1);
			}
		}
		else if (Global.gameinfo_state == 1) {
			this.hudSet.draw(graphics, Global.halfScrW, Global.halfScrH);
			this.hudSet.replay();
		}
		this.hudNodes = null;
		this.hudNodes = this.hudSet.frameAt(this.hudSet.data.animations[this.hudSet.actionIndex].frames[this.hudSet.frameIndex].id).getRects();
		// The gauges, icons and labels are drawn only while the showing frame is not the last
		// frame of the set.
		if (this.hudSet.data.animations[this.hudSet.actionIndex].frames[this.hudSet.frameIndex].id < this.hudSet.data.frames.length - 1) {
			FontImage.drawString(graphics, "\u83dc\u5355", Global.halfScrW + this.hudNodes[3].x, Global.halfScrH + this.hudNodes[3].y, 14, 14, 10, 0, 0, this.hudNodes[3].width);
			FontImage.drawString(graphics, "\u5929\u4e66", Global.halfScrW + this.hudNodes[4].x, Global.halfScrH + this.hudNodes[4].y, 14, 14, 10, 0, 0, this.hudNodes[4].width);
			final String string = "" + Global.walkHero.scale;
			FontImage.drawString(graphics, string, Global.halfScrW + this.hudNodes[2].x, Global.halfScrH + this.hudNodes[2].y, 8, 9, 10, 4, 0, this.hudNodes[2].width);
			// Each bar is drawn by clipping a full image to a fraction of its slot: here heroExp
			// out of expForNextLevel for node 5, and hp and mana for nodes 0 and 1 below.
			graphics.setClip(this.hudNodes[5].x + Global.halfScrW, this.hudNodes[5].y + Global.halfScrH, this.hudNodes[5].width * Global.heroExp / Global.walkHero.expForNextLevel(), this.hudNodes[5].height);
			graphics.drawImage(this.expBarImage, this.hudNodes[5].x + Global.halfScrW, this.hudNodes[5].y + Global.halfScrH, 0);
			graphics.setClip(0, 0, Global.scrWidth, Global.scrHeight);
			this.iconSetTwo.drawAction(graphics, 14, this.hudNodes[6].x + Global.halfScrW, this.hudNodes[6].y + Global.halfScrH);
			// Each skill icon gets a cooldown overlay clipped to height * remaining / total. With
			// a 30-pixel slot and 5 of 20 left, 30 * 5 / 20 = 7 pixels from the top are covered.
			final int coolHeight1 = this.hudNodes[6].height * Global.coolingtime[0][0] / Global.coolingtime[0][1];
			graphics.setClip(this.hudNodes[6].x + Global.halfScrW, this.hudNodes[6].y + Global.halfScrH, this.hudNodes[6].width, coolHeight1);
			this.iconSetTwo.drawAction(graphics, 22, this.hudNodes[6].x + Global.halfScrW, this.hudNodes[6].y + Global.halfScrH);
			graphics.setClip(0, 0, Global.scrWidth, Global.scrHeight);
			this.iconSetTwo.drawAction(graphics, 15, this.hudNodes[7].x + Global.halfScrW, this.hudNodes[7].y + Global.halfScrH);
			final int coolHeight2 = this.hudNodes[7].height * Global.coolingtime[1][0] / Global.coolingtime[1][1];
			graphics.setClip(this.hudNodes[7].x + Global.halfScrW, this.hudNodes[7].y + Global.halfScrH, this.hudNodes[7].width, coolHeight2);
			this.iconSetTwo.drawAction(graphics, 22, this.hudNodes[7].x + Global.halfScrW, this.hudNodes[7].y + Global.halfScrH);
			graphics.setClip(0, 0, Global.scrWidth, Global.scrHeight);
			this.iconSetTwo.drawAction(graphics, 16, this.hudNodes[8].x + Global.halfScrW, this.hudNodes[8].y + Global.halfScrH);
			final int coolHeight3 = this.hudNodes[8].height * Global.coolingtime[2][0] / Global.coolingtime[2][1];
			graphics.setClip(this.hudNodes[8].x + Global.halfScrW, this.hudNodes[8].y + Global.halfScrH, this.hudNodes[8].width, coolHeight3);
			this.iconSetTwo.drawAction(graphics, 22, this.hudNodes[8].x + Global.halfScrW, this.hudNodes[8].y + Global.halfScrH);
			graphics.setClip(0, 0, Global.scrWidth, Global.scrHeight);
			this.iconSetTwo.drawAction(graphics, 17, this.hudNodes[9].x + Global.halfScrW, this.hudNodes[9].y + Global.halfScrH);
			final int coolHeight4 = this.hudNodes[9].height * Global.coolingtime[3][0] / Global.coolingtime[3][1];
			graphics.setClip(this.hudNodes[9].x + Global.halfScrW, this.hudNodes[9].y + Global.halfScrH, this.hudNodes[9].width, coolHeight4);
			this.iconSetTwo.drawAction(graphics, 22, this.hudNodes[9].x + Global.halfScrW, this.hudNodes[9].y + Global.halfScrH);
			graphics.setClip(0, 0, Global.scrWidth, Global.scrHeight);
			// Potion icons are drawn only while a quick slot is bound; the action drawn is the
			// slot number itself.
			if (this.hpPotionSlot != -1) {
				this.iconSetTwo.drawAction(graphics, this.hpPotionSlot, this.hudNodes[10].x + Global.halfScrW, this.hudNodes[8].y + Global.halfScrH);
			}
			if (this.mpPotionSlot != -1) {
				this.iconSetTwo.drawAction(graphics, this.mpPotionSlot, this.hudNodes[11].x + Global.halfScrW, this.hudNodes[9].y + Global.halfScrH);
			}
			FontImage.drawString(graphics, "1", Global.halfScrW + this.hudNodes[12].x, Global.halfScrH + this.hudNodes[12].y, 9, 10, 6, 1, 0, this.hudNodes[12].width);
			FontImage.drawString(graphics, "7", Global.halfScrW + this.hudNodes[13].x, Global.halfScrH + this.hudNodes[13].y, 9, 10, 6, 1, 0, this.hudNodes[13].width);
			FontImage.drawString(graphics, "9", Global.halfScrW + this.hudNodes[14].x, Global.halfScrH + this.hudNodes[14].y, 9, 10, 6, 1, 0, this.hudNodes[14].width);
			FontImage.drawString(graphics, "0", Global.halfScrW + this.hudNodes[15].x, Global.halfScrH + this.hudNodes[15].y, 9, 10, 6, 1, 0, this.hudNodes[15].width);
			FontImage.drawString(graphics, "*", Global.halfScrW + this.hudNodes[16].x, Global.halfScrH + this.hudNodes[16].y, 9, 10, 6, 1, 0, this.hudNodes[16].width);
			FontImage.drawString(graphics, "#", Global.halfScrW + this.hudNodes[17].x, Global.halfScrH + this.hudNodes[17].y, 9, 10, 6, 1, 0, this.hudNodes[17].width);
			graphics.setClip(this.hudNodes[0].x + Global.halfScrW, this.hudNodes[0].y + Global.halfScrH, this.hudNodes[0].width * Global.walkHero.hp[0] / Global.walkHero.hp[1], this.hudNodes[0].height);
			graphics.drawImage(this.hpBarImage, this.hudNodes[0].x + Global.halfScrW, this.hudNodes[0].y + Global.halfScrH, 0);
			graphics.setClip(0, 0, Global.scrWidth, Global.scrHeight);
			graphics.setClip(this.hudNodes[1].x + Global.halfScrW, this.hudNodes[1].y + Global.halfScrH, this.hudNodes[1].width * Global.walkHero.mana[0] / Global.walkHero.mana[1], this.hudNodes[1].height);
			graphics.drawImage(this.hpBarImage, this.hudNodes[1].x + Global.halfScrW, this.hudNodes[1].y + Global.halfScrH - this.hpBarImage.getHeight() / 2, 0);
			graphics.setClip(0, 0, Global.scrWidth, Global.scrHeight);
		}
	}

	/**
	 * Returns null until initHeroes or other code has built the hero array.
	 */
	public final Npc getMainHero() {
		if (this.heroes == null) {
			return null;
		}
		return this.heroes[this.mainHeroIndex];
	}

	/**
	 * Items 1, 2, 3 and 6 switch the current system to game.mm before the overlay opens.
	 * payItemPrev picks which overlay paint draws, and state 3 sends taps to pointerReleased.
	 */
	public final void setPayType(final int payItem) {
		this.payItem = payItem;
		this.payItemPrev = this.payItem;
		if (this.payItem == 1 || this.payItem == 2 || this.payItem == 3 || this.payItem == 6) {
			MapScene.game.setCurrSys(MapScene.game.mm, -1, true, false, false);
		}
		MapScene.state = 3;
	}

	/**
	 * Centres the intro block by its widest line: with a widest line of 180 pixels on a 240-pixel
	 * screen, textX = (240 - 180) >> 1 = 30, since the shift binds after the subtraction.
	 */
	public final void computeLayout() {
		int i = 0;
		for (int j = 0; j < this.introLines.length; ++j) {
			if (i < Global.font.stringWidth(this.introLines[j])) {
				i = Global.font.stringWidth(this.introLines[j]);
			}
		}
		this.textX = Global.scrWidth - i >> 1;
		this.textY = 15;
		this.textLineHeight = Global.fontHeight + 3;
	}

	@Override
	public final void clear() {
		// The map controller is cleared every time; the HUD sets are released only when init() has
		// created them.
		MapScene.game.resetRect();
		this.mapController.clear();
		// The HUD sets exist only once init() has run; the first map of a new game clears before
		// it (ExtendCmd 1 may have made hudSet alone by then).
		if (this.iconSetOne == null) return;
		this.hudSet.release();
		this.hudSet = null;
		this.iconSetOne.release();
		this.iconSetTwo.release();
		this.iconSetOne = null;
		this.iconSetTwo = null;
		this.joyStickSet.release();
		this.joyStickSet = null;
		this.joyStickFrames = null;
	}

	/**
	 * initHeroes must run first, because the start script is loaded against heroes[mainHeroIndex].
	 */
	public final void startDefaultScript() {
		if (Sys.ENABLE_LOG) {
			System.out.println("MapManager.initDefaultStart()");
		}
		this.initHeroes();
		ScriptParser.registerScript(ScriptParser.loadScript("/rpg/script/" + Sys.initScript, this.heroes[this.mainHeroIndex], true));
	}

	/**
	 * Starts a new game: slots 0 and 4 each get 10 items and become the HP and MP quick slots.
	 * Script constants and the parser are reset, heroCount hidden heroes are built, the follow
	 * chain is set, every treasure box is closed and money is zeroed.
	 */
	public final void initHeroes() {
		EquipSlots.itemCounts[0] = 10;
		this.hpPotionSlot = 0;
		EquipSlots.itemCounts[4] = 10;
		this.mpPotionSlot = 4;
		Global.sconst.clear();
		ScriptParser.reset();
		this.heroes = new Hero[this.heroCount];
		for (int i = 0; i < this.heroCount; ++i) {
			this.heroes[i] = new Hero(i, this.pathFinder, this.mapController);
			this.heroes[i].setBehaviorType(0);
			this.heroes[i].setVisible(false);
		}
		// walkHero points at hero 0 only until setMainHero below replaces it with the chosen main
		// hero.
		Global.walkHero = this.heroes[0];
		for (int j = 0; j < this.heroes.length; ++j) {
			this.heroes[j].setVisible(false);
		}
		this.setMainHero(this.mainHeroIndex);
		for (int k = 0; k < Global.boxList.length; ++k) {
			if (Global.boxList[k] != null) {
				Global.boxList[k].setOpen(false);
			}
		}
		Global.money = 0;
	}

	/**
	 * Clears each hero's trail; a missing hero array is skipped.
	 */
	public final void refreshHeroes() {
		if (this.heroes != null) {
			for (int i = 0; i < this.heroes.length; ++i) {
				this.heroes[i].clearTrail();
			}
		}
	}

	/**
	 * Each pay item maps to a three-digit code equal to its index plus one: item 0 gives 001 and
	 * item 6 gives 007. Any other item leaves the code empty. The loading indicator shown here is
	 * hidden again by onPaySuccess or onPayFail.
	 */
	public final void showPayDialog() {
		System.out.println("showPayDialog #1");
		ShanZhaiActivity.showLoading();
		String payCode = "";
		switch (this.payItem) {
			case 0: {
				payCode = "001";
				break;
			}
			case 1: {
				payCode = "002";
				break;
			}
			case 2: {
				payCode = "003";
				break;
			}
			case 3: {
				payCode = "004";
				break;
			}
			case 4: {
				payCode = "005";
				break;
			}
			case 5: {
				payCode = "006";
				break;
			}
			case 6: {
				payCode = "007";
				break;
			}
			default: {
				break;
			}
		}
		// The callback wraps this scene, so the billing result comes back through it.
		final PayCallback payCallback = new PayCallback(this);
		System.out.println("showPayDialog #4");
		// Item 0 is checked through GameInterface.getActivateFlag first; if that already reports
		// it active, success runs at once with no billing. Every other item goes to doBilling on
		// each purchase.
		if (this.payItem == 0) {
			System.out.println("showPayDialog #5");
			if (GameInterface.getActivateFlag(payCode)) {
				System.out.println("showPayDialog #6");
				this.onPaySuccess();
			}
			else {
				System.out.println("showPayDialog #7");
				GameInterface.doBilling(ShanZhaiActivity.getInstance(), true, false, payCode, null, payCallback);
			}
		}
		else {
			System.out.println("showPayDialog #8");
			GameInterface.doBilling(ShanZhaiActivity.getInstance(), true, true, payCode, null, payCallback);
		}
	}

	/**
	 * game.Success applies the reward before the screen changes. Items 1 to 3 return to the
	 * masterinfo title on menu 2, except item 2 reached from the skill-purchase flow, which exits
	 * that flow instead. Items 0 and 4 just close the overlay.
	 */
	public final void onPaySuccess() {
		System.out.println("Success #1");
		MapScene.game.Success(this.payItem);
		if (this.payItem == 1 || this.payItem == 2 || this.payItem == 3) {
			if (this.payItem == 2 && Global.isInSkillBuyMoney) {
				exitSkillBuy();
			}
			else {
				Global.menuname = 2;
				MapScene.state = 0;
				MapScene.game.setCurrSys(MapScene.game.masterinfo, -1, false, true, false);
				MapScene.game.masterinfo.resetToTitle();
			}
		}
		// Item 6 returns to masterinfo and sets its menu mode, sub-state and option state, reloads
		// its menu rectangles from sprite frame 38, and saves to slot 0.
		if (this.payItem == 6) {
			MapScene.game.setCurrSys(MapScene.game.masterinfo, -1, false, true, false);
			MapScene.game.masterinfo.paymentRequested = false;
			MapScene.game.masterinfo.menuMode = 3;
			MapScene.game.masterinfo.subState = 1;
			Global.menuname = 2;
			MapScene.state = 0;
			MapScene.game.masterinfo.saveFlag = false;
			MapScene.game.masterinfo.optionState = 3;
			MapScene.game.masterinfo.menuRects = null;
			MapScene.game.masterinfo.menuRects = MapScene.game.masterinfo.spriteSheet.frameAt(38).getRects();
			ScriptCommands.saveGame(MapScene.game, 0);
		}
		if (this.payItem == 0 || this.payItem == 4) {
			MapScene.state = 0;
		}
		ShanZhaiActivity.hideLoading();
		System.out.println("Success #2");
		// The skill-purchase flag is cleared on every success, whichever branch ran.
		Global.isInSkillBuyMoney = false;
	}

	/**
	 * Failure follows the success routing for items 1, 2, 3 and 6. Item 4 returns to the map, item 0
	 * leaves the overlay for the title that Fail shows. Item 5, offered from the state 1 prompt, goes
	 * to the cover screen, the same as Cancel there.
	 */
	public final void onPayFail() {
		// game.Fail runs before any routing, so it sees the scene still in the overlay state.
		MapScene.game.Fail(this.payItem);
		if (this.payItem == 1 || this.payItem == 2 || this.payItem == 3 || this.payItem == 6) {
			if (this.payItem == 2 && Global.isInSkillBuyMoney) {
				exitSkillBuy();
			}
			else {
				MapScene.state = 0;
				Global.menuname = 2;
				MapScene.game.setCurrSys(MapScene.game.masterinfo, -1, false, true, false);
				MapScene.game.masterinfo.resetToTitle();
			}
		}
		if (this.payItem == 0 || this.payItem == 4) {
			MapScene.state = 0;
		}
		else if (this.payItem == 5) {
			MapScene.state = 0;
			// Leaving to the cover resets every key state, so the press that caused it is not read
			// again by the cover.
			MapScene.game.setCurrSys(MapScene.game.cover, -1, true, true, true);
			Global.resetAllKeyState();
		}
		ShanZhaiActivity.hideLoading();
	}

	/**
	 * Loads the art for the overlays, HUD, icons and joystick, and reloads the map images. The
	 * rectangles read here are indexed directly by paint, drawUi, logic and pointerReleased, so
	 * those must not run before this.
	 */
	@Override
	public final void init() {
		this.jifeiSet = new Animation2("/rpg/sprite/jifei");
		this.jifeiFrames = this.jifeiSet.frameAt(0).getRects();
		this.promptFrames = this.jifeiSet.frameAt(2).getRects();
		if (!Global.isCheckOk) {
			this.disclaimerImage = Utils.loadPng("/rpg/sprite/zhengban.jpg");
		}
		this.hudSet = new Animation2("/rpg/sprite/U_00");
		this.hudNodes = this.hudSet.frameAt(0).getRects();
		this.hpBarImage = Utils.loadImage("/rpg/sprite/u_04.png");
		this.expBarImage = Utils.loadImage("/rpg/sprite/ui_18.png");
		this.iconSetOne = new Animation2("/rpg/sprite/icon_0");
		this.iconSetTwo = new Animation2("/rpg/sprite/icon_1");
		this.mapController.reloadImages();
		this.joyStickSet = new Animation2(null, "/rpg/sprite/JoyStick");
		this.joyStickFrames = this.joyStickSet.frameAt(0).getRects();
	}

	/**
	 * Reads in the order that save writes: the main hero index, one visibility flag per hero in
	 * array order, then the map. The hero array must already exist with the same length as when
	 * the game was saved.
	 */
	@Override
	public final void load(final DataInputStream dataInputStream) throws IOException {
		this.mainHeroIndex = dataInputStream.readInt();
		for (int i = 0; i < this.heroes.length; ++i) {
			this.heroes[i].setVisible(dataInputStream.readBoolean());
		}
		this.setMainHero(this.mainHeroIndex);
		this.mapController.load(dataInputStream);
	}

	@Override
	public final void logic() {
		switch (MapScene.state) {
			case 0: {
				// Invincibility lasts 50 logic frames; the counter ticks only while Global.isGod
				// is set.
				if (Global.isGod && ++Global.curGodTime >= 50) {
					Global.isGod = false;
					Global.curGodTime = 0;
				}
				// The camera recentres on the focus sprite only while no scripted focus movement
				// is in progress.
				if (Global.focusMoveX == 0 && Global.focusMoveY == 0) {
					this.mapController.centerOnFocus();
				}
				this.updateHeroFollow();
				if (Global.noneActiveScript) {
					int eventIndex = 0;
					// Events are scanned in list order, and the first whose trigger succeeds ends
					// the scan, so at most one event fires per frame. Because of short-circuiting,
					// trigger is not even called unless the main hero is idle.
					while (eventIndex < this.mapController.objs.size()) {
						final ScriptEvent scriptEvent = (ScriptEvent) this.mapController.objs.elementAt(eventIndex);
						if (!this.getMainHero().isIdle() || !scriptEvent.trigger(this)) {
							++eventIndex;
							continue;
						}
						// After an event fires, a hero standing blocked on a tile of type 0 or 4
						// has the blocked flag cleared and its action reset.
						if (Global.walkHero.blockedByWall && (this.mapController.tileIs(Global.walkHero.tileX, Global.walkHero.tileY, 0) || this.mapController.tileIs(Global.walkHero.tileX, Global.walkHero.tileY, 4))) {
							Global.walkHero.blockedByWall = false;
							Global.walkHero.resetAction();
						}
						break;
					}
					final Npc walkHero = Global.walkHero;
					// Zone checks run only on frames where the hero's tile changed.
					if (walkHero.tileChanged) {
						this.mapController.checkZones(walkHero.x, walkHero.y);
					}
					// When hp falls below half, a 500 ms wait starts; each time a wait ends, one
					// potion is drunk. If hp is still below half, the wait restarts, so potions go
					// at most once per 500 ms. For example, hp 40/100 with a restore of 5 gives 45
					// and restarts the wait; the next drink reaches 50 and clears the flags. Death
					// resets both HP and MP timers.
					if (Global.isAutoUseSupply) {
						if (Global.walkHero.hp[0] <= 0) {
							this.hpAutoUsed = false;
							this.hpAutoReady = false;
							this.hpUseTime = 0L;
							this.mpAutoUsed = false;
							this.mpAutoReady = false;
							this.mpUseTime = 0L;
						}
						else {
							if (this.hpPotionSlot != -1) {
								if (Global.walkHero.hp[0] < Global.walkHero.hp[1] >> 1 && !this.hpAutoUsed) {
									this.hpAutoUsed = true;
									this.hpUseTime = System.currentTimeMillis();
								}
								if (this.hpUseTime != 0L && System.currentTimeMillis() - this.hpUseTime >= 500L && !this.hpAutoReady) {
									this.hpAutoReady = true;
								}
								if (this.hpAutoReady) {
									if (EquipSlots.itemCounts[this.hpPotionSlot] > 0) {
										--EquipSlots.itemCounts[this.hpPotionSlot];
										// When the bound slot runs out, the HP slot falls back to
										// slot 0 if it still has stock, otherwise it is unbound;
										// the MP slot does the same with slot 4.
										if (EquipSlots.itemCounts[this.hpPotionSlot] <= 0) {
											if (EquipSlots.itemCounts[0] > 0) {
												this.hpPotionSlot = 0;
											}
											else {
												this.hpPotionSlot = -1;
											}
										}
									}
									if (this.hpPotionSlot != -1) {
										Global.walkHero.hp[0] += MainMenu.supplyDefs[this.hpPotionSlot].hpRestore;
										if (Global.walkHero.hp[0] >= Global.walkHero.hp[1] >> 1) {
											this.hpAutoUsed = false;
											this.hpAutoReady = false;
											this.hpUseTime = 0L;
										}
										else {
											this.hpAutoReady = false;
											this.hpUseTime = System.currentTimeMillis();
										}
										if (Global.walkHero.hp[0] >= Global.walkHero.hp[1]) {
											Global.walkHero.hp[0] = Global.walkHero.hp[1];
										}
										addMessage(new Buff(103, -1));
									}
								}
							}
							if (this.mpPotionSlot != -1) {
								if (Global.walkHero.mana[0] < Global.walkHero.mana[1] >> 1 && !this.mpAutoUsed) {
									this.mpAutoUsed = true;
									this.mpUseTime = System.currentTimeMillis();
								}
								if (this.mpUseTime != 0L && System.currentTimeMillis() - this.mpUseTime >= 500L && !this.mpAutoReady) {
									this.mpAutoReady = true;
								}
								if (this.mpAutoReady) {
									if (EquipSlots.itemCounts[this.mpPotionSlot] > 0) {
										--EquipSlots.itemCounts[this.mpPotionSlot];
										if (EquipSlots.itemCounts[this.mpPotionSlot] <= 0) {
											if (EquipSlots.itemCounts[4] > 0) {
												this.mpPotionSlot = 4;
											}
											else {
												this.mpPotionSlot = -1;
											}
										}
									}
									if (this.mpPotionSlot != -1) {
										Global.walkHero.mana[0] += MainMenu.supplyDefs[this.mpPotionSlot].mpRestore;
										if (Global.walkHero.mana[0] >= Global.walkHero.mana[1] >> 1) {
											this.mpAutoUsed = false;
											this.mpAutoReady = false;
											this.mpUseTime = 0L;
										}
										else {
											this.mpAutoReady = false;
											this.mpUseTime = System.currentTimeMillis();
										}
										if (Global.walkHero.mana[0] >= Global.walkHero.mana[1]) {
											Global.walkHero.mana[0] = Global.walkHero.mana[1];
										}
										addMessage(new Buff(103, -1));
									}
								}
							}
						}
					}
					// Inputs are taken in priority order, and only the first match acts: box
					// interaction on cell 5, Fire for the combo, joystick cells 1, 7, 9 and 0 for
					// skills one to four, cell 3, which only clears keys, cells 10 and 11 for the
					// menus, then Star and Pound for quick potions. Each break leaves the whole
					// case, so no joystick movement happens on that frame.
					if (Utils.pointerHitCell(MapScene.game.cPoint, 5)) {
						if (this.heroes[this.mainHeroIndex].interactWithBox()) {
							Global.resetKeyState();
							break;
						}
					}
					else if (Global.Fire()) {
						// While lastTarget is 2 or 3, or above 10 for the combo or above 15 for
						// the skills, the press is swallowed and only the keys are reset.
						if (Global.walkHero.lastTarget == 2 || Global.walkHero.lastTarget == 3 || Global.walkHero.lastTarget > 10) {
							Global.resetKeyState();
							break;
						}
						this.heroes[this.mainHeroIndex].advanceCombo();
					}
					else if (Utils.pointerHitCell(this.joyStickFrames, 1)) {
						if (Global.walkHero.lastTarget == 2 || Global.walkHero.lastTarget == 3 || Global.walkHero.lastTarget > 15) {
							Global.resetKeyState();
							break;
						}
						this.heroes[this.mainHeroIndex].castSkillOne();
						Global.resetKeyState();
					}
					else if (Utils.pointerHitCell(this.joyStickFrames, 7)) {
						if (Global.walkHero.lastTarget == 2 || Global.walkHero.lastTarget == 3 || Global.walkHero.lastTarget > 15) {
							Global.resetKeyState();
							break;
						}
						this.heroes[this.mainHeroIndex].castSkillTwo();
						Global.resetKeyState();
					}
					else if (Utils.pointerHitCell(this.joyStickFrames, 9)) {
						if (Global.walkHero.lastTarget == 2 || Global.walkHero.lastTarget == 3 || Global.walkHero.lastTarget > 15) {
							Global.resetKeyState();
							break;
						}
						this.heroes[this.mainHeroIndex].castSkillThree();
						Global.resetKeyState();
					}
					else if (Utils.pointerHitCell(this.joyStickFrames, 0)) {
						if (Global.walkHero.lastTarget == 2 || Global.walkHero.lastTarget == 3 || Global.walkHero.lastTarget > 15) {
							Global.resetKeyState();
							break;
						}
						this.heroes[this.mainHeroIndex].castSkillFour();
						Global.resetKeyState();
					}
					else {
						if (Utils.pointerHitCell(this.joyStickFrames, 3)) {
							Global.resetKeyState();
							break;
						}
						if (Utils.pointerHitCell(this.joyStickFrames, 10)) {
							// A lastTarget of 99 or more blocks both menus and both quick potions.
							if (Global.walkHero.lastTarget >= 99) {
								Global.resetAllKeyState();
								break;
							}
							Global.menuname = 0;
							MapScene.game.setCurrSys(MapScene.game.masterinfo, -1, false, true, false);
							Global.resetKeyState();
						}
						else if (Utils.pointerHitCell(this.joyStickFrames, 11)) {
							if (Global.walkHero.lastTarget >= 99) {
								Global.resetAllKeyState();
								break;
							}
							Global.menuname = 2;
							MapScene.game.setCurrSys(MapScene.game.masterinfo, -1, false, true, false);
							Global.resetAllKeyState();
						}
						else if (Global.Star()) {
							if (Global.walkHero.lastTarget >= 99) {
								Global.resetAllKeyState();
								break;
							}
							if (this.hpPotionSlot == -1) {
								ScriptCommands.addNotify("\u672a\u8bbe\u7f6e\u5feb\u6377\u836f\u54c1", true);
								Global.resetAllKeyState();
								break;
							}
							// A hero at full hp gets a message instead of using a potion. When the
							// potion used was the last one and slot 0 is also empty, the slot is
							// unbound and no healing is applied; when slot 0 still has stock, the
							// slot moves there and slot 0's restore amount applies.
							if (Global.walkHero.hp[0] >= Global.walkHero.hp[1]) {
								addMessage(new Buff(101, -1));
							}
							else {
								if (EquipSlots.itemCounts[this.hpPotionSlot] > 0) {
									--EquipSlots.itemCounts[this.hpPotionSlot];
									if (EquipSlots.itemCounts[this.hpPotionSlot] <= 0) {
										if (EquipSlots.itemCounts[0] <= 0) {
											this.hpPotionSlot = -1;
											Global.resetAllKeyState();
											break;
										}
										this.hpPotionSlot = 0;
									}
								}
								Global.walkHero.hp[0] += MainMenu.supplyDefs[this.hpPotionSlot].hpRestore;
								if (Global.walkHero.hp[0] >= Global.walkHero.hp[1]) {
									Global.walkHero.hp[0] = Global.walkHero.hp[1];
								}
							}
							Global.resetAllKeyState();
						}
						else if (Global.Pound()) {
							if (Global.walkHero.lastTarget >= 99) {
								Global.resetAllKeyState();
								break;
							}
							if (this.mpPotionSlot == -1) {
								ScriptCommands.addNotify("\u672a\u8bbe\u7f6e\u5feb\u6377\u836f\u54c1", true);
								Global.resetAllKeyState();
								break;
							}
							if (Global.walkHero.mana[0] >= Global.walkHero.mana[1]) {
								addMessage(new Buff(102, -1));
							}
							else {
								if (EquipSlots.itemCounts[this.mpPotionSlot] > 0) {
									--EquipSlots.itemCounts[this.mpPotionSlot];
									if (EquipSlots.itemCounts[this.mpPotionSlot] <= 0) {
										if (EquipSlots.itemCounts[4] <= 0) {
											this.mpPotionSlot = -1;
											Global.resetAllKeyState();
											break;
										}
										this.mpPotionSlot = 4;
									}
								}
								Global.walkHero.mana[0] += MainMenu.supplyDefs[this.mpPotionSlot].mpRestore;
								if (Global.walkHero.mana[0] >= Global.walkHero.mana[1]) {
									Global.walkHero.mana[0] = Global.walkHero.mana[1];
								}
							}
							Global.resetAllKeyState();
						}
					}
					// Drag angles map to directions in screen coordinates, where y grows downward:
					// -135 to -45 is up, 45 to 135 is down, beyond ±135 is left, and -45 to 45 is
					// right. Exact boundaries go to the first range tested, so -45 is up and 135
					// is down. With Fire held, the hero only turns to face (1 up, 0 down, 2 left,
					// 3 right); otherwise it steps, but only while lastTarget is 3 or less.
					if (Global.joy.dragging) {
						if (Global.joy.angleDeg >= -135.0f && Global.joy.angleDeg <= -45.0f) {
							if (Global.Fire()) {
								this.heroes[this.mainHeroIndex].trySetFacing(1);
								break;
							}
							if (Global.walkHero.lastTarget <= 3) {
								this.heroes[this.mainHeroIndex].stepUp(this.mapController);
							}
							break;
						}
						if (Global.joy.angleDeg >= 45.0f && Global.joy.angleDeg <= 135.0f) {
							if (Global.Fire()) {
								this.heroes[this.mainHeroIndex].trySetFacing(0);
								break;
							}
							if (Global.walkHero.lastTarget <= 3) {
								this.heroes[this.mainHeroIndex].stepDown(this.mapController);
							}
							break;
						}
						if (Global.joy.angleDeg >= 135.0f && Global.joy.angleDeg <= 180.0f || Global.joy.angleDeg > -180.0f && Global.joy.angleDeg <= -135.0f) {
							if (Global.Fire()) {
								this.heroes[this.mainHeroIndex].trySetFacing(2);
								break;
							}
							if (Global.walkHero.lastTarget <= 3) {
								this.heroes[this.mainHeroIndex].stepLeft(this.mapController);
							}
							break;
						}
						if (Global.joy.angleDeg >= -45.0f && Global.joy.angleDeg <= 45.0f) {
							if (Global.Fire()) {
								this.heroes[this.mainHeroIndex].trySetFacing(3);
								break;
							}
							if (Global.walkHero.lastTarget <= 3) {
								this.heroes[this.mainHeroIndex].stepRight(this.mapController);
							}
						}
					}
				}
				break;
			}
			case 1: {
				// The world keeps updating behind the prompt. Confirm opens the purchase overlay
				// for item 5, and Cancel goes to the cover screen in play mode.
				if (Global.focusMoveX == 0 && Global.focusMoveY == 0) {
					this.mapController.centerOnFocus();
				}
				this.updateHeroFollow();
				if (Global.Confirm()) {
					this.setPayType(5);
					Global.resetAllKeyState();
					break;
				}
				if (Global.Cancel()) {
					MapScene.state = 0;
					MapScene.game.setCurrSys(MapScene.game.cover, -1, true, true, true);
					Global.resetAllKeyState();
				}
				break;
			}
			default: {
				break;
			}
		}
	}

	@Override
	public final void paint(final Graphics graphics) {
		switch (MapScene.state) {
			case 0: {
				this.drawScene(graphics);
				break;
			}
			case 1: {
				// Any screen shake is ended first, so the prompt is not drawn shifted.
				if (Global.shockRemain > 0) {
					SimpleGame.endShock(graphics);
					Global.shockRemain = 0;
					Global.shocknum = 0;
				}
				graphics.setColor(0);
				graphics.fillRect(0, 0, Global.scrWidth, Global.scrHeight);
				graphics.setFont(Global.font);
				graphics.setColor(16777215);
				for (int i = 0; i < this.introLines.length; ++i) {
					graphics.drawString(this.introLines[i], this.textX, this.textY + this.textLineHeight * i, 20);
				}
				final int heroX = Global.halfScrW;
				// The hero is drawn centred 60 pixels below the text: with textY 15, six lines and
				// a 15-pixel line height, heroY is 15 + 90 + 60 = 165.
				final int heroY = this.textY + this.introLines.length * this.textLineHeight + 60;
				Global.walkHero.sprite.setAction(105, -1);
				Global.walkHero.sprite.draw(graphics, heroX, heroY);
				FontImage.drawString(graphics, "\u662f\u5426\u590d\u6d3b", Global.scrWidth - 112 >> 1, Global.scrHeight - 50, 14, 14, 10, 0, 0, 0);
				FontImage.drawString(graphics, "\u662f", 5, Global.scrHeight - 24 - 5, 14, 14, 10, 0, 0, 0);
				FontImage.drawString(graphics, "\u5426", Global.scrWidth - 30, Global.scrHeight - 24 - 5, 14, 14, 10, 0, 0, 0);
				break;
			}
			case 3: {
				// The overlay draws over the live scene. Item 0 uses the full-screen image and the
				// text box of jifeiFrames[3]; any other item draws the jifei frame numbered by the
				// item and uses the text box of promptFrames[0]. A negative payItemPrev shows the
				// scene alone.
				this.drawScene(graphics);
				if (this.payItemPrev >= 0) {
					if (this.payItemPrev == 0) {
						graphics.drawImage(this.disclaimerImage, 0, 0, 0);
						drawWrappedText(graphics, this.payTexts[this.payItemPrev][1], Global.halfScrW + this.jifeiFrames[3].x, Global.halfScrH + this.jifeiFrames[3].y, this.jifeiFrames[3].width, this.jifeiFrames[3].height);
						break;
					}
					this.jifeiSet.frameAt(this.payItemPrev).draw(graphics);
					drawWrappedText(graphics, this.payTexts[this.payItemPrev][1], Global.halfScrW + this.promptFrames[0].x, Global.halfScrH + this.promptFrames[0].y, this.promptFrames[0].width, this.promptFrames[0].height);
				}
				break;
			}
			default: {
				break;
			}
		}
	}

	@Override
	public final void pointerDragged(final int x, final int y) {
	}

	@Override
	public final void pointerPressed(final int pointerX, final int pointerY) {
		// The press position is stored for the Utils.pointerHitCell tests in logic, and the
		// treasure-box flag is cleared on every press.
		TreasureBox.opened = false;
		SimpleGame.pointerX = pointerX;
		SimpleGame.pointerY = pointerY;
	}

	@Override
	public final void pointerReleased(final int x, final int y) {
		// Setting the pointer to -1 on release ends every hit test in logic, so buttons act only
		// while pressed.
		SimpleGame.pointerX = -1;
		SimpleGame.pointerY = -1;
		// Buttons are tested with strict bounds, offset by half the screen. For item 0,
		// jifeiFrames[1] leads to onPayFail and jifeiFrames[2] orders; for other items,
		// promptFrames[2] leads to onPayFail and promptFrames[3] orders through the activity.
		if (MapScene.state == 3) {
			if (this.payItem == 0) {
				if (x > this.jifeiFrames[1].x + Global.halfScrW && x < this.jifeiFrames[1].x + Global.halfScrW + this.jifeiFrames[1].width && y > this.jifeiFrames[1].y + Global.halfScrH && y < this.jifeiFrames[1].y + Global.halfScrH + this.jifeiFrames[1].height) {
					MapScene.state = 0;
					this.onPayFail();
				}
				else if (x > this.jifeiFrames[2].x + Global.halfScrW && x < this.jifeiFrames[2].x + Global.halfScrW + this.jifeiFrames[2].width && y > this.jifeiFrames[2].y + Global.halfScrH && y < this.jifeiFrames[2].y + Global.halfScrH + this.jifeiFrames[2].height) {
					ShanZhaiActivity.getInstance().order(this.payItem);
				}
			}
			else if (x > this.promptFrames[2].x + Global.halfScrW && x < this.promptFrames[2].x + Global.halfScrW + this.promptFrames[2].width && y > this.promptFrames[2].y + Global.halfScrH && y < this.promptFrames[2].y + Global.halfScrH + this.promptFrames[2].height) {
				this.onPayFail();
			}
			else if (x > this.promptFrames[3].x + Global.halfScrW && x < this.promptFrames[3].x + Global.halfScrW + this.promptFrames[3].width && y > this.promptFrames[3].y + Global.halfScrH && y < this.promptFrames[3].y + Global.halfScrH + this.promptFrames[3].height) {
				ShanZhaiActivity.getInstance().order(this.payItem);
			}
		}
	}

	@Override
	public final void save(final RecordWriter recordWriter) {
		// Writes the main hero index, one visibility flag per hero, then the map, which is the
		// order load reads back; it needs the hero array to exist.
		recordWriter.writeInt(this.mainHeroIndex);
		for (int i = 0; i < this.heroes.length; ++i) {
			recordWriter.writeBoolean(this.heroes[i].isVisible());
		}
		this.mapController.save(recordWriter);
	}
}
