/*
 * Runs the title sequence and the main menu as a SubSys. init loads logos, sprites and title
 * music; logic reads pointer hits and paint draws each frame, and both switch on the static
 * screenState. The flow goes from the logo screens (state 0, advanced inside paint) to the music
 * prompt (2), then the scrolling intro with drifting particles (1), then the main menu (3), whose
 * subMode picks the list, save-slot, sound, help, about, network or exit screen; state 111 is a
 * two-banner promotion page. The pointer callbacks store the press position in
 * SimpleGame.pointerX/pointerY and reset it to -1 on release. Starting or loading a game first
 * calls clear(), which drops the menu's images, text and cover sprite.
 */
package framework.menu;

import android.content.Intent;
import android.net.Uri;

import app.battle.EnemyData;
import app.battle.MagicData;

import cat.platform.j2me.MainLet;

import cn.cmgame.billing.api.GameInterface;

import com.nordanex.ShanZhaiActivity;
import com.nordanex.achieve.AndroidSystem;

import framework.Global;
import framework.SimpleGame;
import framework.SubSys;
import framework.Sys;
import framework.animation.Animation2;
import framework.animation.ColorBox;
import framework.map.MapScene;
import framework.save.RecordWriter;
import framework.script.ScriptCommands;
import framework.util.FontImage;
import framework.util.Utils;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu implements SubSys {
	/**
	 * Number of logo images init tries to load; init then overwrites it with the number actually
	 * found, so paint's logo loop never indexes past the array.
	 */
	private static int logoCount;
	/**
	 * Paint frames per logo; the timer counts 0 to 20 before switching, so each logo shows for 21
	 * frames.
	 */
	private static int logoFrameDelay;
	/**
	 * Top-level screen: 0 logos, 2 music prompt, 1 intro, 3 main menu, 111 promotion page.
	 */
	public static int screenState;

	private int logoIndex;
	private int logoTimer;
	public Image[] logoImages;
	/**
	 * Save slot picked on the slot screen, 0 to 2; button cell saveSlot + 3 loads it and
	 * slotRegions[saveSlot + maxRMSLoc] places its highlight.
	 */
	private int saveSlot;
	/**
	 * Highlighted main-menu entry, 26 to 32; the same number is the cover-sprite frame drawn as
	 * the highlight and the key of the confirm switch in logic.
	 */
	public static int menuCursor;
	private int headerY;
	int titleY;
	int hintY;
	private String[] introLines = { "这里是修真成仙的世界", "仙修者与魔修者分庭抗争",
			"被天界授予“天兵”之名的天兵族中", "一场惊天骗局悄然展开", "我们是棋子，也是棋手" };
	/**
	 * Promotion banner on screen, cycling between 1 and 2.
	 */
	public int promoIndex;
	private String[] helpLines;
	/**
	 * Index of the first help line shown, kept between 0 and helpLines.length - 1 by logic.
	 */
	private int helpScroll;
	private String[] aboutLines;
	private int aboutScroll;
	private String[] slotNames;
	public int[] menuItems;
	/**
	 * Rectangles from cover frame 38: entries below maxRMSLoc place the slot names, and entries
	 * from maxRMSLoc on place each slot's date text and the selection marker.
	 */
	public ColorBox[] slotRegions;
	public ColorBox[] dialogButtons;
	public ColorBox[] menuButtons;
	public ColorBox[] listButtons;
	public ColorBox[] slotButtons;
	/**
	 * Rectangle 0 is the clipped text box whose width is also the wrap width; rectangle 1 is the
	 * scroll track holding the position dot.
	 */
	public ColorBox[] textRegions;
	public Animation2 dialogSprite;
	public Animation2 coverSprite;
	public Animation2 particleSprite;
	public Image musicIcon;
	public Image recordImage;
	Image moreGameIcon;
	/**
	 * Per-particle positions and speeds for the intro particles, each array snowCount long.
	 */
	private int[] snowX;
	private int[] snowY;
	private int[] snowSpeedX;
	private int[] snowSpeedY;
	private int snowCount;
	public boolean promoClicked;
	public int pendingAction;
	public boolean dialogOpen;
	public boolean slotSelected;
	public boolean slotBusy;
	public int pendingIndex;
	public int savedState;
	private Image moreGameBanner1;
	private Image moreGameBanner2;
	int promoFrame;
	public int[] menuHistory;
	/**
	 * Pixel offset of the confirmation text, advanced by one every painted frame.
	 */
	public int dialogScroll;
	/**
	 * Which main-menu screen is active while screenState is 3: 0 list, 1 slots, 2 network prompt,
	 * 3 sound, 4 help, 5 about, 6 exit prompt.
	 */
	public static int subMode;
	public boolean initDone;
	public SimpleGame game;

	/**
	 * Shared by the startup music prompt and the sound submenu. Anchor 17 is TOP|HCENTER, 36
	 * BOTTOM|LEFT and 40 BOTTOM|RIGHT, so the two choices sit in the bottom corners where buttons
	 * 0 and 1 are read.
	 */
	private void drawMusicPrompt(Graphics g) {
		g.setColor(0xff000000);
		g.fillRect(0, 0, Global.scrWidth, Global.scrHeight);
		coverSprite.drawAction(g, 11, Global.halfScrW, Global.halfScrH);
		coverSprite.setAction(11, -1);
		g.setFont(Global.font);
		g.setColor(0xf6c34c);
		g.drawString("（非常建议您开启音乐）", Global.halfScrW, Global.scrHeight - hintY,
				17);
		g.drawString("开启", 0, Global.scrHeight - 8, 36);
		g.drawString("关闭", Global.scrWidth, Global.scrHeight - 8, 40);
	}

	/**
	 * Wraps the help text into lines no wider than textRegions[0].width, so textRegions must be
	 * set before the call, as logic does for entry 30. The text is first split on '|', and then
	 * each piece is wrapped by font, so one source paragraph can become several screen lines.
	 */
	private String[] buildHelpLines() {
		String help = "游戏介绍：|"
				+ "您将扮演一位失忆的复仇者，在紧张刺激的冒险中展开弑神杀魔的复仇之旅。"
				+ "||"
				+

				"操作方法：|"
				+ "菜单键：确定和查看菜单界面|"
				+ "天书键：返回和查看天书界面|"
				+ "虚拟按键上、下、左、右键：控制主角移动|"
				+ "攻击键：确定和释放普通攻击|"
				+ "屏幕下方按键：释放技能"
				+ "||"
				+

				"战斗说明：|"
				+ "屏幕左上角的红色条表示主角的生命，受到怪物攻击会减少，当为0时，游戏结束。在游戏中使用恢复血量药品可以恢复生命值。"
				+ "|"
				+ "屏幕左上角的蓝色条表示主角的法力，释放技能时会减少，当法力不足时，将无法释放技能。在游戏中，使用恢复法力药品可以恢复法力值。"
				+ "|" + "菜单里的技能界面中可以提升技能等级，获得更加强大的破坏力。" + "|"
				+ "菜单里的任务界面中可以查看当前的剧情导向。" + "|" + "连击数达到20时，本级别经验增加5%" + "|"
				+ "连击数达到50时，本级别经验增加20%" + "|" + "连击数达到70时，本级别经验增加30%" + "|"
				+ "连击数达到100以上时，本级别经验增加40%" + "||";
		// '|' marks a forced line break; "||" marks a paragraph gap.
		String[] wrapped = Utils.splitString(help, "|");
		Vector lines = new Vector();
		for (int i = 0; i < wrapped.length; i++) {
			String[] parts = Utils.wrapTextByFont(Sys.font, wrapped[i],
					textRegions[0].width);
			for (int k = 0; k < parts.length; k++) {
				lines.addElement(parts[k]);
			}
		}

		String[] result = new String[lines.size()];
		lines.copyInto(result);

		return result;
	}

	/**
	 * Builds the about text the same way as the help text, inserting the app name read from the
	 * Android string resources; it also depends on textRegions being set first.
	 */
	private String[] buildAboutLines() {
		StringBuffer sb = new StringBuffer();
		sb.append("  《示例游戏工作室》为（"
				+ ShanZhaiActivity.getInstance().getString(com.duole.mjtb_yd.R.string.app_name)
				+ "）游戏的软件著作权人。"
				+ "《示例游戏工作室》授权中国移动通信集团江苏有限公司在中国大陆从事本游戏的商业运营。"
				+

				"《示例游戏工作室》同时负责处理本游戏运营的相关客户服务及技术支持。"
				+ " | " + "|" + "示例游戏工作室" + "|" + "客服电话：000-00000000" + "|"
				+ "客服邮箱：service@company.example" + "|");

		String[] wrapped = Utils.splitString(sb.toString(), "|");
		Vector lines = new Vector();
		for (int i = 0; i < wrapped.length; i++) {
			String[] parts = Utils.wrapTextByFont(Sys.font, wrapped[i],
					textRegions[0].width);
			for (int k = 0; k < parts.length; k++) {
				lines.addElement(parts[k]);
			}
		}
		String[] aboutText = new String[lines.size()];
		lines.copyInto(aboutText);

		return aboutText;
	}

	/**
	 * Ends the startup screens: it switches to the intro, seeds the particles so their arrays hold
	 * positions before the first drawSnow, and loads the binary game data.
	 */
	private void enterIntro() {
		screenState = 1;
		initSnow();
		Global.loadBin();
	}

	/**
	 * Drops menu resources, then runs the default script. The SMS record is loaded only when it
	 * exists, and it is saved again in either case, so a record exists afterwards before the map
	 * is entered.
	 */
	private void startNewGame() {
		clear();

		game.mm.startDefaultScript();
		if (Global.haveRecord(Global.smsRmsRoot)) {
			Global.loadSms();
		}
		Global.saveSms();

		MapScene.enterMap();
	}

	/**
	 * The slot screen needs two taps: the first tap on cells 3 to 5 selects slot 0 to 2, and a
	 * second tap on the selected cell loads it. Because saveSlot starts at 0, a first tap on cell
	 * 3 loads slot 0 at once. For example, tapping cell 4 sets saveSlot to 1, and tapping it again
	 * loads slot 1 if rmsExists[1], or else shows the no-record notice.
	 */
	private void handleSlotInput() {
		for (int i = 3; i < 6; i++) {
			if (Utils.pointerHitCellCenter(slotButtons, i)) {
				if (saveSlot == i - 3) {
					if (Global.rmsExists[saveSlot]) {
						clear();
						if (Global.haveRecord(Global.smsRmsRoot)) {
							Global.loadSms();
						}
						Global.saveSms();
						ScriptCommands.loadSave(game, saveSlot);
					} else {
						ScriptCommands.addNotify("无记录", true);
					}
					// Whether the load succeeded or not, the selection resets so the screen
					// reopens on slot 0.
					saveSlot = 0;
					slotSelected = false;
					subMode = 0;
				} else {
					saveSlot = i - 3;
				}
			}
		}
		// Cell 7 backs out to the menu list without loading.
		if (Utils.pointerHitCell(slotButtons, 7)) {
			saveSlot = 0;
			subMode = 0;
			slotBusy = false;
		}
	}

	/**
	 * Places particle i at column halfScrW/2 + i*14 and at a random height between 40 and
	 * scrHeight - 1, with horizontal speed 1 to 4 and vertical speed 1 to 8. For example, with
	 * halfScrW 240, particle 5 starts at x 190.
	 */
	public final void initSnow() {
		for (int i = 0; i < snowX.length; i++) {
			snowX[i] = (Global.halfScrW >> 1) + i * 14;
			snowY[i] = 40
					+ (Math.abs(Utils.nextPositiveInt()) % (Global.scrHeight - 40));
			snowSpeedX[i] = 1 + Math.abs(Utils.nextPositiveInt()) % 4;
			snowSpeedY[i] = 1 + Math.abs(Utils.nextPositiveInt()) % 8;
		}
	}

	/**
	 * All particles are drawn before any of them move, so each frame shows the positions computed
	 * on the frame before.
	 */
	public final void drawSnow(Graphics g) {
		for (int i = 0; i < snowX.length; i++) {
			particleSprite.drawAction(g, 0, snowX[i], snowY[i]);
		}
		particleSprite.setAction(0, -1);
		for (int i = 0; i < snowX.length; i++) {
			snowX[i] -= snowSpeedX[i];
			snowY[i] -= snowSpeedY[i];
			// A particle that leaves the left or top edge returns to its own starting column at a
			// new random height; its speeds are kept.
			if (snowX[i] < 0 || snowY[i] < 0) {
				snowX[i] = (Global.halfScrW >> 1) + i * 14;
				snowY[i] = 40
						+ (Math.abs(Utils.nextPositiveInt()) % (Global.scrHeight - 40));
			}
		}
	}

	@Override
	public final void clear() {
		logoImages = null;
		if (coverSprite != null) {
			coverSprite.release();
		}
		coverSprite = null;

		if (textRegions != null) {
			for (int i = 0; i < textRegions.length; i++) {
				textRegions[i] = null;
			}
		}
		textRegions = null;

		musicIcon = null;
		helpLines = null;
		aboutLines = null;
		recordImage = null;
		moreGameIcon = null;
	}

	@Override
	public final void init() {
		Vector images = new Vector();
		// Loads /logo_0.png, /logo_1.png and so on, stopping at the first missing file after index
		// 0. If logo 0 is missing, the game jumps straight to the intro.
		for (int i = 0; i < logoCount; i++) {
			Image logo = Utils.loadImage("/logo_" + i + ".png");
			if (logo == null) {
				if (i != 0) {
					break;
				}
				// no first logo: skip the logo screens
				enterIntro();
			} else {
				images.addElement(logo);
			}
		}
		logoCount = images.size();
		logoImages = new Image[logoCount];
		images.copyInto(logoImages);
		images.removeAllElements();

		moreGameIcon = Utils.loadImage("/rpg/add/moregame.png");
		moreGameBanner1 = Utils.loadImage("/rpg/sprite/moreGame1");
		moreGameBanner2 = Utils.loadImage("/rpg/sprite/moreGame2");

		particleSprite = new Animation2("/rpg/sprite/U_ion", (byte) 0);
		coverSprite = new Animation2("/rpg/sprite/Cover", (byte) 0);
		dialogSprite = new Animation2("/rpg/sprite/U_01");

		// Button rectangles come from fixed cover-sprite frames: 33 for the help/about arrows and
		// back buttons, 27 for the menu up, down and confirm buttons, and 38 for the save slots.
		listButtons = coverSprite.frameAt(33).getRects();
		menuButtons = coverSprite.frameAt(27).getRects();
		slotButtons = coverSprite.frameAt(38).getRects();

		// Any previous sound is released before the title music is created.
		game.delSound();
		game.createSound(-1, "0.mid", 0);

		EnemyData.load();
		MagicData.load();

		if (musicIcon == null) {
			musicIcon = Utils.loadImage("/rpg/sprite/u_muic.png");
		}

		if (recordImage == null) {
			recordImage = Utils.loadImage("/rpg/add/imgRec.png");
		}

		initDone = false;
		Global.isInSkillBuyMoney = false;
	}

	private int soundChoice;

	@Override
	public final void load(DataInputStream dis) {

	}

	@Override
	public final void logic() {
		switch (screenState) {
		case 0:
		default:
			break;

		case 1:
			if (Utils.pointerHitButton(1)) {
				// Skipping the intro enters the menu the same way paint does when the intro ends,
				// and it also resets the intro counters.
				screenState = 3;
				subMode = 0;
				Global.infocount = 0;
				Global.infoStage = 0;
				Global.Stagetime = 0;
				for (int i = 0; i < 3; i++) {
					// With any save present, the cursor starts on the load entry (27) instead of
					// new game (26).
					if (Global.rmsExists[i]) {
						menuCursor = 27;
					}
				}
			}
			break;
		case 111:
			// promoFrame wraps at 1000, and every 70 frames the banner alternates 1 → 2 → 1.
			promoFrame++;
			if (promoFrame > 1000) {
				promoFrame = 0;
			}

			if (promoFrame % 70 == 0) {
				promoIndex++;
				if (promoIndex > 2) {
					promoIndex = 1;
				}
			}

			// The click is only flagged in pointerPressed; the download page for the current
			// banner opens here through an Android VIEW intent.
			if (promoClicked) {
				switch (promoIndex) {
				case 1:
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setData(Uri
									.parse("http://csg2.3g.qq.com/g/appContentExtra.a?pid=1&resId=YOUR_RES_ID_1&cid=ssss_T&pcid=&sid=YOUR_SID_1"));
					ShanZhaiActivity.getInstance().startActivity(intent);
					break;
				case 2:
					Intent intent2 = new Intent("android.intent.action.VIEW");
					intent2.setData(Uri
									.parse("http://csg2.3g.qq.com/g/appContentExtra.a?pid=1&resId=YOUR_RES_ID_2&cid=ssss_T&pcid=&sid=YOUR_SID_2"));
					ShanZhaiActivity.getInstance().startActivity(intent2);
					break;
				}
				promoClicked = false;
			}
			break;
		case 2:
			if (Utils.pointerHitButton(0)) {
				Global.enableSound = true;
				game.playSound();
				enterIntro();
				break;
			}
			if (Utils.pointerHitButton(1)) {
				Global.enableSound = false;
				game.stopSound();
				enterIntro();
			}
			break;
		case 3:
			// While the overwrite dialog is open it takes all input. Confirming starts a new game
			// and marks auto-save slot 2 as empty.
			if (dialogOpen) {
				if (Utils.pointerHitCellCenter(dialogButtons, 1)) {
					startNewGame();
					dialogOpen = false;
					dialogButtons = null;
					Global.rmsExists[2] = false;
					Global.rmsDate[2] = "无记录";
					Global.resetAllKeyState();
					return;
				}
				if (Utils.pointerHitCellCenter(dialogButtons, 2)) {
					dialogOpen = false;
					dialogButtons = null;
					Global.resetAllKeyState();
				}
				return;
			}
			switch (subMode) {
			case 0:
				if (Utils.pointerHitCellCenter(menuButtons, 0)) {
					// Moving up skips 28 and wraps 26 to 32. For example, from 29 the cursor goes
					// to 28, which becomes 27; from 26 it goes to 25, which is below 26, so it
					// becomes 32.
					menuCursor--;
					if (menuCursor == 28) {
						menuCursor = 27;
					}
					if (menuCursor < 26) {
						menuCursor = 32;
					}
				}
				if (Utils.pointerHitCellCenter(menuButtons, 1)) {
					// Moving down also skips 28 and wraps 32 to 26, so entry 28 is never
					// highlighted by these buttons.
					menuCursor++;
					if (menuCursor == 28) {
						menuCursor = 29;
					}
					if (menuCursor > 32) {
						menuCursor = 26;
					}
				}
				if (Utils.pointerHitCellCenter(menuButtons, 2)) {
					switch (menuCursor) {
					case 26:
						// A new game only asks for confirmation when at least one slot holds a
						// save.
						if ((Global.rmsExists[0]) || (Global.rmsExists[1])
								|| (Global.rmsExists[2])) {
							dialogOpen = true;
							dialogButtons = null;
							dialogButtons = dialogSprite.frameAt(25)
									.getRects();
							dialogScroll = 0;
							Global.resetAllKeyState();
							return;
						} else {
							startNewGame();
						}
						break;
					case 27:
						subMode = 1;
						coverSprite.jumpTo(11);
						coverSprite.setLoops(-1);
						slotRegions = null;
						slotRegions = coverSprite.frameAt(38).getRects();
						break;
					case 28:
						subMode = 2;
						break;
					case 29:
						subMode = 3;
						soundChoice = 0;
						if (!Global.enableSound) {
							soundChoice = 1;
						}
						coverSprite.jumpTo(9);
						coverSprite.setLoops(-1);
						break;
					case 30:
						subMode = 4;
						coverSprite.jumpTo(10);
						coverSprite.setLoops(-1);
						textRegions = null;
						textRegions = coverSprite.frameAt(33).getRects();
						helpLines = buildHelpLines();
						break;
					case 31:
						subMode = 5;
						coverSprite.jumpTo(10);
						coverSprite.setLoops(-1);
						textRegions = null;
						textRegions = coverSprite.frameAt(33).getRects();
						aboutLines = buildAboutLines();
						break;
					case 32:
						ShanZhaiActivity.getInstance().chinaMobileExitGame();
					}
				}
				break;

			case 1:
				handleSlotInput();
				break;
			case 2:
				if (Utils.pointerHitButton(0)) {
					// Leaving for the network URL from the GameCenterUrl app property stops the
					// sound and the game. If the platform cannot open it, the exception is only
					// printed and the menu stays on this screen.
					try {
						game.stopSound();
						MainLet.instance.platformRequest(MainLet.instance
								.getAppProperty("GameCenterUrl"));
						SimpleGame.instance.stop();
					} catch (ConnectionNotFoundException e) {
						e.printStackTrace();
					}
					break;
				}
				if (Utils.pointerHitButton(1)) {
					subMode = 0;
				}
				break;
			case 3:
				if (Utils.pointerHitButton(0)) {
					Global.enableSound = true;
					game.playSound();
					subMode = 0;
					break;
				}
				if (Utils.pointerHitButton(1)) {
					Global.enableSound = false;
					game.stopSound();
					subMode = 0;
				}
				break;
			case 4:
				if (Utils.pointerHitCellCenter(listButtons, 4)) {
					// Scrolling moves one line per press and stops at the first and last lines.
					if (helpScroll > 0) {
						helpScroll--;
					}
					break;
				}
				if (Utils.pointerHitCellCenter(listButtons, 5)) {
					if (helpScroll < helpLines.length - 1) {
						helpScroll++;
					}
					break;
				}
				// Either back cell returns to the list and rewinds the help to the top.
				if ((Utils.pointerHitCell(listButtons, 2))
						|| (Utils.pointerHitCell(listButtons, 3))) {
					helpScroll = 0;
					subMode = 0;
				}
				break;
			case 5:
				if (Utils.pointerHitCellCenter(listButtons, 4)) {
					if (aboutScroll > 0) {
						aboutScroll--;
					}
					break;
				}
				if (Utils.pointerHitCellCenter(listButtons, 5)) {
					if (aboutScroll < aboutLines.length - 1) {
						aboutScroll++;
					}
					break;
				}
				if ((Utils.pointerHitCell(listButtons, 2))
						|| (Utils.pointerHitCell(listButtons, 3))) {
					aboutScroll = 0;
					subMode = 0;
				}
				break;
			case 6:
				if (Utils.pointerHitButton(0)) {
					// Confirming the exit prompt ends the application at once.
					AndroidSystem.instance.notifyDestroyed();
					break;
				}
				if (Utils.pointerHitButton(1))
					subMode = 0;
				break;
			}
			break;
		}
		Global.resetAllKeyState();
	}

	@Override
	public final void paint(Graphics g) {
		switch (screenState) {
		case 0:
			g.setColor(0xffffffff);
			g.fillRect(0, 0, Global.scrWidth, Global.scrHeight);
			g.drawImage(logoImages[logoIndex], Global.halfScrW, Global.halfScrH,
					3);
			if (logoTimer < logoFrameDelay) {
				logoTimer++;
			} else {
				logoTimer = 0;

				if (logoIndex < logoCount - 1) {
					logoImages[logoIndex] = null;
					logoIndex++;
				} else {
					logoImages = null;
					screenState = 2;
				}
			}
			break;
		case 1:
			g.setColor(0xffffff);
			g.drawString("跳过", Global.scrWidth, Global.scrHeight, 40);
			game.drawLiziString(g, introLines, Global.infocount, 15, 50,
					Global.scrWidth, Global.scrHeight);
			// The intro ends once Global.infocount passes the last intro line; the menu cursor
			// rule matches the skip path in logic.
			if (Global.infocount > introLines.length - 1) {
				Global.infocount = 0;
				screenState = 3;
				subMode = 0;
				for (int i = 0; i < 3; i++) {
					if (Global.rmsExists[i]) {
						menuCursor = 27;
					}
				}
			}
			drawSnow(g);
			break;
		case 111:
			switch (promoIndex) {
			case 1:
				g.drawImage(moreGameBanner1, Global.sceneWidth / 2
						- moreGameBanner1.getWidth() / 2, 40, 0);
				g.setColor(0xff0000);
				g.setFont(Sys.fontLarge);
				g.drawString("雷霆战机-末日浩劫", 220, 5, 0);
				g.setColor(0xffffff);
				g.drawString("劲爆空战射击大作，", 220, 200, 0);
				g.drawString("激情幻想时空要塞；", 220, 230, 0);
				g.drawString("华丽轰炸导弹称霸，", 220, 260, 0);
				g.drawString("拯救地球银河再战。", 220, 290, 0);
				break;
			case 2:
				g.drawImage(moreGameBanner2, Global.sceneWidth / 2
						- moreGameBanner2.getWidth() / 2, 40, 0);
				g.setColor(0xff0000);
				g.setFont(Sys.fontLarge);
				g.drawString("西游战神七十二变", 220, 5, 0);
				g.setColor(0xffffff);
				g.drawString("年度爽快动作大作，", 220, 200, 0);
				g.drawString("华丽战斗多变连招；", 220, 230, 0);
				g.drawString("绚丽多变换装系统，", 220, 260, 0);
				g.drawString("主角多个爽快变身。", 220, 290, 0);
				break;
			}
			g.setFont(Sys.fontLarge);
			g.setColor(0xff0000);
			// The arrow hints vanish for one frame in ten, which makes them blink.
			if (promoFrame % 10 != 0) {
				g.drawString("<<", 0, Global.scrHeight / 2, 0);
				g.drawString(">>", Global.scrWidth - 30, Global.scrHeight / 2, 0);
			}
			g.drawString("免费下载", 5, Global.scrHeight - 30, 0);

			g.setColor(0xffffff);
			g.drawString("返回", Global.scrWidth - 60, Global.scrHeight - 30, 0);
			break;

		case 2:
			drawMusicPrompt(g);
			break;

		case 3:
			switch (subMode) {
			case 0:
				g.fillRect(0, 0, Global.scrWidth, Global.scrHeight);

				coverSprite.setAction(0, -1);
				coverSprite.drawAction(g, 0, Global.halfScrW, Global.halfScrH);

				// Animates the three cover elements at the centre and 120 pixels to either side,
				// then overlays the frame numbered menuCursor as the highlight.
				Animation2.stepAndDraw(coverSprite.hitState[0],
						Global.halfScrW, Global.halfScrH, g, coverSprite);

				Animation2.stepAndDraw(coverSprite.hitState[1],
						Global.halfScrW - 120, Global.halfScrH, g, coverSprite);

				Animation2.stepAndDraw(coverSprite.hitState[2],
						Global.halfScrW + 120, Global.halfScrH, g, coverSprite);

				coverSprite.frameAt(menuCursor).draw(g);

				if (dialogOpen) {
					dialogSprite.setAction(20, -1);
					dialogSprite.draw(g, Global.halfScrW, Global.halfScrH);
					// The dialog text is clipped to dialogButtons[0], and the clip is reset to the
					// full screen right after so later drawing is not cut.
					g.setClip(dialogButtons[0].x + Global.halfScrW,
							dialogButtons[0].y + Global.halfScrH,
							dialogButtons[0].width, dialogButtons[0].height);
					g.setColor(0x000000);
					String[] lines = Utils
							.wrapTextByFont(
									Global.font,
									"重新开始游戏会覆盖原有“自动存档”是否继续！",
									dialogButtons[0].width);
					for (int i = 0; i < lines.length; i++) {
						g.drawString(lines[i], dialogButtons[0].x
								+ Global.halfScrW, dialogButtons[0].y
								+ Global.halfScrH + i * Global.fontHeight
								- dialogScroll, 0);
					}
					g.setClip(0, 0, Global.scrWidth, Global.scrHeight);
					// Once all lines have scrolled past, the offset resets to minus the box
					// height, so the text re-enters from the bottom. For example, with 2 lines at
					// fontHeight 20, the reset happens at 40.
					dialogScroll += 1;
					if (dialogScroll >= lines.length * Global.fontHeight) {
						dialogScroll = -dialogButtons[0].height;
					}
				}
				// The icon sits in the top-left corner that pointerPressed treats as the
				// more-games button.
				g.drawImage(moreGameIcon, 0, 0, 0);

				break;

			case 1:
				coverSprite.drawAction(g, 13, Global.halfScrW, Global.halfScrH);
				// Only the first maxRMSLoc - 1 names use their region as is; the auto-save name is
				// drawn 15 pixels further left.
				for (int i = 0; i < Global.maxRMSLoc - 1; i++) {
					FontImage.drawString(g, slotNames[i], Global.halfScrW
							+ slotRegions[i].x, Global.halfScrH
							+ slotRegions[i].y, 14, 14, 10, 0, 0, 0);
				}
				FontImage.drawString(g, slotNames[2], Global.halfScrW
						+ slotRegions[2].x - 15,
						Global.halfScrH + slotRegions[2].y, 14, 14, 10, 0, 0, 0);

				coverSprite.frameAt(39).drawAt(
						g,
						Global.halfScrW + slotRegions[saveSlot + Global.maxRMSLoc].x,
						Global.halfScrH + slotRegions[saveSlot + Global.maxRMSLoc].y);

				g.setFont(Global.font);
				g.setColor(0);
				// Every slot shows its date string; a slot that holds a save also shows its level
				// line one font height lower.
				for (int i = 0; i < Global.maxRMSLoc; i++) {
					if (!Global.rmsExists[i]) {
						g.drawString(Global.rmsDate[i], Global.halfScrW,
								slotRegions[Global.maxRMSLoc + i].y + Global.halfScrH + 10,
								17);
					} else {
						g.drawString(Global.rmsDate[i], Global.halfScrW,
								slotRegions[Global.maxRMSLoc + i].y + Global.halfScrH + 10,
								17);
						g.drawString(Global.rmsLvl[i], Global.halfScrW,
								slotRegions[Global.maxRMSLoc + i].y + Global.halfScrH
										+ Global.fontHeight + 10, 17);
					}
				}
				break;

			case 2:
				g.setColor(0x000000);
				g.fillRect(0, 0, Global.scrWidth, Global.scrHeight);
				g.setFont(Global.font);
				g.setColor(0xffffff);
				int w = Global.scrWidth - 20;
				String[] lines = Utils.wrapTextByFont(Global.font,
						"进行联网操作将自动关闭游戏程序，是否继续?", w);
				// Centres the wrapped prompt vertically: with 3 lines at fontHeight 20 on a
				// 320-pixel screen, it starts at y 130.
				int y = (Global.scrHeight - lines.length * Global.fontHeight) >> 1;
				int x = Global.halfScrW;
				for (int i = 0; i < lines.length; i++) {
					g.drawString(lines[i], x, y + Global.fontHeight * i,
							17);
				}
				g.drawString("是", 5, Global.scrHeight - 5, 36);
				g.drawString("否", Global.scrWidth - 5, Global.scrHeight - 5,
						40);
				break;

			case 3:
				drawMusicPrompt(g);
				break;

			case 4:
				coverSprite.drawAction(g, 12, Global.halfScrW, Global.halfScrH);
				g.setFont(Global.font);
				g.setColor(0xffffffff);
				g.drawString("帮助", Global.halfScrW, headerY, 17);
				g.setClip(Global.halfScrW + textRegions[0].x, Global.halfScrH
						+ textRegions[0].y, textRegions[0].width,
						textRegions[0].height);
				// Lines are offset by helpScroll line heights inside the clip, so scrolling by one
				// hides exactly one line at the top.
				for (int i = 0; i < helpLines.length; i++) {
					g.drawString(helpLines[i], Global.halfScrW
							+ textRegions[0].x, Global.halfScrH
							+ textRegions[0].y + i * Global.fontHeight
							- helpScroll * Global.fontHeight, 0);
				}
				g.setClip(0, 0, Global.scrWidth, Global.scrHeight);
				g.setColor(0xffff00);
				// The dot's position is proportional: with track height 100, 20 lines and
				// helpScroll 10, it sits 50 pixels down the track.
				g.fillArc(Global.halfScrW + textRegions[1].x, Global.halfScrH
						+ textRegions[1].y + textRegions[1].height * helpScroll
						/ helpLines.length, textRegions[1].width - 1,
						textRegions[1].width - 1, 0, 360);
				break;

			case 5:
				coverSprite.drawAction(g, 12, Global.halfScrW, Global.halfScrH);
				g.setFont(Global.font);
				g.setColor(0xffffffff);
				g.drawString("关于", Global.halfScrW, headerY, 17);
				g.setClip(Global.halfScrW + textRegions[0].x, Global.halfScrH
						+ textRegions[0].y, textRegions[0].width,
						textRegions[0].height);
				for (int i = 0; i < aboutLines.length; i++) {
					g.drawString(aboutLines[i], Global.halfScrW
							+ textRegions[0].x, Global.halfScrH
							+ textRegions[0].y + i * Global.fontHeight
							- aboutScroll * Global.fontHeight, 0);
				}
				g.setClip(0, 0, Global.scrWidth, Global.scrHeight);
				g.setColor(0xffff00);
				// Same proportional dot for the about text, using aboutScroll and
				// aboutLines.length.
				g.fillArc(Global.halfScrW + textRegions[1].x, Global.halfScrH
						+ textRegions[1].y + textRegions[1].height
						* aboutScroll / aboutLines.length, textRegions[1].width - 1,
						textRegions[1].width - 1, 0, 360);
				break;

			case 6:
				g.setColor(0xffffff);
				g.drawString("是否退出游戏？", Global.halfScrW, Global.halfScrH
						- Global.fontHeight, 17);
				g.drawString("是", 0, Global.scrHeight, 36);
				g.drawString("否", Global.scrWidth, Global.scrHeight, 40);
			}
			break;
		}
	}

	@Override
	public final void save(RecordWriter saver) {
	}

	@Override
	public final void pointerPressed(int x, int y) {
		if (SimpleGame.instance.isPaused()) {
			SimpleGame.instance.resume();
		}

		SimpleGame.pointerX = x;
		SimpleGame.pointerY = y;
		if (screenState == 111)
			if ((x > 0) && (x < 100) && (y > Global.scrHeight - 50)) {
				promoClicked = true;
			} else if ((x > Global.scrWidth - 100) && (y > Global.scrHeight - 50)) {
				promoIndex = 1;
				screenState = 3;
				game.paused = false;
				if (Global.enableSound) {
					game.playSound();
				}
			} else {
				promoFrame = 0;
				promoIndex++;
				if (promoIndex > 2) {
					promoIndex = 1;
				}
			}
		else if ((screenState == 3) && (subMode == 0)) {
			// The top-left 80x80 corner of the main menu opens the more-games page. The canvas is
			// hidden and the game paused first, and the next press resumes it (the canvas's
			// pointerPressed).
			if ((x < 80) && (y < 80)) {
				MainLet.instance.canvas.hideNotify();
				SimpleGame.instance.pause();
				GameInterface.viewMoreGames(ShanZhaiActivity.getInstance());
			}

		}
	}

	@Override
	public final void pointerReleased(int x, int y) {
		// -1 marks that no pointer is down.
		SimpleGame.pointerX = -1;
		SimpleGame.pointerY = -1;
	}

	@Override
	public final void pointerDragged(int x, int y) {
	}

	static {
		// Starting state: the logo screens with two logos, each showing for 21 frames, and the
		// cursor on new game.
		logoCount = 2;
		logoFrameDelay = 20;
		screenState = 0;
		menuCursor = 26;
		subMode = 0;
	}

	public MainMenu(SimpleGame instance) {
		soundChoice = 1;

		menuHistory = new int[5];

		dialogOpen = false;

		// The menu entries are cover-sprite frame numbers, matching the range of menuCursor.
		menuItems = new int[] { 26, 27, 28, 29, 30, 31, 32 };

		titleY = 60;
		hintY = 85;
		slotNames = new String[] { "存档一", "存档二", "自动存档" };
		headerY = 20;

		// Twenty particles; the arrays are sized here and filled by initSnow.
		snowCount = 20;
		snowX = new int[snowCount];
		snowY = new int[snowCount];
		snowSpeedX = new int[snowCount];
		snowSpeedY = new int[snowCount];

		promoClicked = false;

		pendingAction = -1;
		dialogOpen = false;
		slotSelected = false;
		slotBusy = false;
		pendingIndex = 0;
		savedState = 0;

		promoIndex = 1;
		promoFrame = 0;
		this.game = instance;
	}
}
