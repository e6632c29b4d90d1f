/*
 * Runs the game as one object that owns the subsystems (cover menu, map scene, scene controller
 * and menu screens) and sends each tick's logic, drawing and touch input to whichever one is
 * current in currSubSys. logic() runs the script parser or, while a script text box, choice, list
 * or story screen is open, that widget's input handling, and then checkLogic() hands off to the
 * subsystem. render() paints a black background, then the loading bar, the subsystem, the
 * letterbox, script widgets, UI effects, notifications, flashes, scene transitions, the virtual
 * joystick and debug text. Touches become key presses by hit-testing against regions read from
 * sprite frames. Most shared state is in Global's statics.
 */
package framework;

import cat.platform.j2me.MyGameCanvas;

import com.nordanex.achieve.AndroidSystem;
import com.duole.sms.QQ.GGameScreen;

import app.battle.DialogCommandHandler;
import app.battle.EquipSlots;
import app.battle.Hero;
import app.battle.VirtualJoystick;
import framework.animation.Animation2;
import framework.animation.ColorBox;
import framework.audio.SoundPlayer;
import framework.effect.EffectItemBase;
import framework.map.MapScene;
import framework.menu.RecommendScreen;
import framework.menu2.MainMenu;
import framework.menu2.VictoryScreen;
import framework.menu2.WorldMapScreen;
import framework.save.SaveManager;
import framework.scene.SceneController;
import framework.script.LabelTables;
import framework.script.ScriptCommands;
import framework.script.ScriptParser;
import framework.stats.StatValue;
import framework.text.TextPanel;
import framework.util.DrawUtil;
import framework.util.FontImage;
import framework.util.Log2;
import framework.util.Point;
import framework.util.Rect;
import framework.util.Utils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 框架游戏总管
 */
public class SimpleGame extends BaseGame {
	/**
	 * Joystick sprite frame to highlight. It is -1 before any touch, is set by touch() and
	 * Player_Move from the region hit, and pointerReleased puts it back to 0.
	 */
	static int bazinowframe = -1;
	public static final int CpID = 152;
	public static final int GameID = 0;
	public Vector subSys = new Vector();
	/**
	 * Starts as a NullSystem so currSubSys is never null before the constructor's first
	 * setCurrSys.
	 */
	public SubSys currSubSys = new NullSystem();
	public SubSys lastSubSys;
	private boolean changingScene;
	private int changeState;
	private boolean black;

	public static int drawNum = 0;
	private static final int loadingMax = 100;
	/**
	 * The loading bar shows while this is below loadingMax. drawLoading raises it by 10 per frame
	 * until it reaches loadingStop, and logic and pointer input wait while it is below
	 * loadingStop.
	 */
	public static int loadingProgress = 100;
	public static int loadingStop = 0;
	/**
	 * Number of text lines shown per page of a script text box. drawList changes it for a moment.
	 */
	private static int maxLine = 2;
	public static int spacerY = 5;
	public static int spacerX = 25;

	public static int storyWidth = Global.scrWidth - spacerX * 2;

	public static int msgW = Global.scrWidth;
	/**
	 * Two lines plus top and bottom padding. With a 20 px font that is 2*20 + 5*2 = 50 px, and
	 * msgY puts the box at the bottom of the screen.
	 */
	public static int msgH = Sys.fontHeight * maxLine + spacerY * 2;
	public static int msgX = 0;
	public static int msgY = Global.scrHeight - msgH;
	public static int txtX = msgX + spacerX;
	public static int txtY = msgY + spacerY;
	public static int txtW = msgW - spacerX * 2;
	public static int txtH = msgH - spacerY * 2;

	/**
	 * x, y, x2 and y2 are the target visible rectangle. The curr* fields are where it is now, and
	 * drawSceneRect moves each edge one pixel per call toward its target and blacks out everything
	 * outside.
	 */
	public int x2 = Global.scrWidth;
	public int y2 = Global.scrHeight;
	public int currX2 = Global.scrWidth;
	public int currY2 = Global.scrHeight;
	public int x;
	public int y;
	public int currX;
	public int currY;
	/**
	 * State for drawShock: frames left, shake kind (shockType_I or shockType_V) and the offsets it
	 * computes. These are separate from Global.shockX/Y, which setShock uses.
	 */
	public static int shockRemain;
	public static byte shockType;
	public static int shockX;
	public static int shockY;
	public boolean shockUp = true;
	public boolean shockLeft = true;
	public final byte shock_displace = 5;
	public int shockLimit;
	public static int splashRemain;
	public static int splashColor;
	public static int splashColor2;								// 闪烁颜色
	public static final byte FM_MIDI = 0;
	public static final int SMS_1 = 1;
	public static final int SMS = 0;
	/**
	 * Transition kinds for setChangeScene and renderScene.
	 */
	public static final int CHANGE_BLOCK = 0;
	public static final int CHANGE_ROLL_SUB = 1;
	public static final int CHANGE_3D_FLIP = 2;
	public static final int CHANGE_RANDOM_RECT = 3;
	public static final int CHANGE_ROLL_ADD = 100;

	public static final int shockType_I = 0;
	public static final int shockType_V = 1;

	public static String getMessage = "";
	public static boolean smsHideFlag = false;

	private int blockCounter;
	private int rollCounter;

	public static SimpleGame instance;// 游戏主类
	public RecommendScreen moreRecommend;// 更多
	public MainMenu masterinfo;
	public WorldMapScreen mapinfo;
	public boolean paused;// 是否暂停
	public FontImage fontimage; // 图片字库
	public framework.menu.MainMenu cover;// 封面
	public MapScene mm;// 地图场景
	public SaveManager save;// 保存
	public SceneController movie;
	public ScriptParser parser;// 剧本

	public SoundPlayer player;// 声音
	private GGameScreen ggs;
	private Platform platform;
	boolean logTouch = false;

	public int col;
	public int row;
	public int num;
	public int coverNum;
	public int sx;
	public int sy;
	public int sw;
	public int sh;
	private int startLine;

	/**
	 * 初始化
	 */
	public SimpleGame() {
		// Publishes the singleton first, then builds the subsystems and registers them. The map
		// scene and parser are added to the save manager's saveables, and the cover becomes
		// current.
		instance = this;
		moreRecommend = new RecommendScreen(this);
		masterinfo = new MainMenu(this);
		mapinfo = new WorldMapScreen(this);
		fontimage = new FontImage();
		cover = new framework.menu.MainMenu(this);
		mm = new MapScene(this);
		save = new SaveManager(this);
		movie = new SceneController(this);
		parser = new ScriptParser(this);

		this.subSys.addElement(this.cover);
		this.subSys.addElement(this.mm);
		this.subSys.addElement(this.movie);

		this.save.saveables.addElement(this.mm);
		this.save.saveables.addElement(this.parser);

		// No transition, no clear, init the cover, no music. Because the target is the cover,
		// setCurrSys also clears the Global prop, hero and map state.
		this.setCurrSys(this.cover, -1, false, true, false);
		this.onLoadFinish();

		bazi = new Animation2(null, Sys.spriteRoot + "JoyStick");
		cover.dialogSprite = new Animation2(Sys.spriteRoot + "U_01");
		cover.coverSprite = new Animation2(Sys.spriteRoot + "Cover", (byte) 0);
		// Touch hit regions, stored relative to the screen centre. Row 0 is joystick frame 0
		// (in-game pad), row 1 is joystick frame 18 (touch index 1), row 2 is cover frame 20
		// (touch index 8), and rows 3–6 are two-rect subsets that touch cases 5–7 use.
		bazikuang = new ColorBox[7][];
		bazikuang[0] = bazi.frameAt(0).getRects();
		bazikuang[1] = bazi.frameAt(18).getRects();
		bazikuang[2] = cover.coverSprite.frameAt(20).getRects();
		bazikuang[3] = cover.coverSprite.frameAt(33).subRects(2, 3);
		bazikuang[4] = cover.coverSprite.frameAt(38).subRects(6, 7);
		bazikuang[5] = cover.dialogSprite.frameAt(25).subRects(1, 2);
		bazikuang[6] = cover.dialogSprite.frameAt(38).subRects(1, 2);
		// Same regions as row 0. logicScriptAgent tests cell 5 of it to advance text and confirm
		// lists.
		cPoint = bazi.frameAt(0).getRects();
		parser.setExtension(new DialogCommandHandler(this));

		// On-screen joystick bound to the map scene. render draws it over the pad.
		Global.joy = new VirtualJoystick(mm);

	}

	/**
	 * Drag version of touch case 0. It finds the first pad region under the point, measured from
	 * the screen centre. Cell 5 returns without sending a key, and unmatched cells leave key at
	 * -1.
	 */
	private void Player_Move(int x, int y, int type) {
		int key = -1;
		int i = 0;
		switch (type) {
			case 0:
				for (i = 0; i < bazikuang[0].length; i++) {

					if (Utils.isPointInRegion(new Point(x - Global.halfScrW, y
							- Global.halfScrH), bazikuang[0][i])) {
						int idx = i;
						switch (idx) {
							case 0:
								key = '0';
								break;
							case 1:
								key = '1';
								break;
							case 2:
								break;
							case 4:
								key = Global.ORG_KEY_LEFT;
								break;
							case 5:
								return;
							case 6:
								key = Global.ORG_KEY_RIGHT;
								break;
							case 7:
								key = '7';
								break;
							case 8:
								key = Global.ORG_KEY_DOWN;
								break;
							case 9:
								key = '9';
								break;
							case 10:
								key = Global.ORG_KEY_CMDLEFT;
								break;
							case 11:
								key = Global.ORG_KEY_CMDRIGHT;
								break;

							default:
								break;
						}
						// Cells 0–2 highlight frames 1–3 and every other cell highlights its own
						// index. For example, cell 4 (left) highlights frame 4.
						if (idx < 3) {
							bazinowframe = idx + 1;
						} else {
							bazinowframe = idx;
						}
						int id = 0;
						// 该按键已被按下时不再重复触发
						for (id = 0; id < jianzhiaa.length; id++) {
							if (jianzhiaa[id] == key) {

								return;
							}

						}

						jianzhiaa[(AndroidSystem.instance.Move_nowptrId)] = 0;
						keyPressed(key);
						// Only the first region that contains the point is handled.
						break;
					}

				}
				break;
			default:
				break;
		}

	}

	Animation2 bazi;
	ColorBox[][] bazikuang;
	public ColorBox[] cPoint;
	/**
	 * Each row is {left, top, right, bottom}. Rows 0 and 1 are 80x40 soft-key areas in the
	 * bottom-left and bottom-right corners, and rows 2 and 3 are 80x40 areas centred on the left
	 * and right edges.
	 */
	int[][] moreKuang = {
			{ 0, Global.scrHeight - 40, 80, Global.scrHeight },
			{ Global.scrWidth - 80, Global.scrHeight - 40, Global.scrWidth,
					Global.scrHeight },
					{ 0, Global.halfScrH - 20, 80, Global.halfScrH + 20 },
					{ Global.scrWidth - 80, Global.halfScrH - 20, Global.scrWidth,
							Global.halfScrH + 20 } };
	/**
	 * Whole scene area. Touch index 4 turns any tap inside it into FIRE.
	 */
	int[] screen = { 0, 0, Global.sceneWidth, Global.scrHeight };
	int[][] musicKuang = { { 0, Global.scrHeight - 40, 80, Global.scrHeight },
			{ Global.scrWidth - 80, Global.scrHeight - 40, Global.scrWidth,
					Global.scrHeight } };

	/**
	 * Prepares CHANGE_RANDOM_RECT by cutting the screen into blockLen tiles, for example 10x13
	 * tiles on 240x320 with 24 px blocks. Each tile's width and height fields are reused as a
	 * random per-frame velocity of -5..4, since nextPositiveInt() % 10 - 5 gives that range.
	 */
	private void createRects() {
		rect = new Rect[Global.scrWidth / blockLen][Global.scrHeight / blockLen];
		for (int i = 0; i < rect.length; i++) {
			for (int j = 0; j < rect[i].length; j++) {
				rect[i][j] = new Rect();
				rect[i][j].x = i * blockLen;
				rect[i][j].y = j * blockLen;

				rect[i][j].width = Utils.nextPositiveInt() % 10 - 5;
				rect[i][j].height = Utils.nextPositiveInt() % 10 - 5;
			}
		}
		// Snapshots the current frame into buf. renderScene then draws pieces of this image as the
		// tiles fly apart.
		buf = Image.createImage(Global.scrWidth, Global.scrHeight);
		render(buf.getGraphics());
	}

	private void drawBox(Graphics g, int act, int x1, int y1) {

		// iscout 1 means the border is still opening, 2 means it is open and drawMsg may type
		// text, and any other value draws nothing.
		if (Global.iscout == 1) {//确认是否需要打字

			// The border animates first. Once hitState[0][7] reaches 0 or below, iscout moves to 2
			// and the next state starts from dialog_act + 1, after which drawMsgBox draws the
			// text.
			Animation2.stepAndDraw(Global.trueActor.hitState[0], 0, 0, g,
					Global.trueActor);// 画边框
			if (Global.trueActor.hitState[0][7] <= 0) {
				Global.iscout = 2;
				Global.trueActor.initState(Global.trueActor.hitState, 0,
						Global.dialog_act + 1, Global.dialog_x, Global.dialog_y,
						0, 0, -1, Global.trueActor, 0);
			}
		} else if (Global.iscout == 2) {
			Animation2.stepAndDraw(Global.trueActor.hitState[0], 0, 0, g,
					Global.trueActor);
		}
	}

	/**
	 * 选项对话框
	 * @param g
	 */
	private void drawChoiceBox(Graphics g) {

		// The arrow state's y (hitState[1][5]) is moved 28 px per step in logicScriptAgent,
		// matching the 28 px row spacing used below.
		Animation2.stepAndDraw(Global.trueActor.hitState[0], 0, 0, g, Global.trueActor);// 画边框
		Animation2.stepAndDraw(Global.trueActor.hitState[1], 0, 0, g, Global.trueActor);// 画箭头
		g.setColor(0xff0000);
		for (int i = 0; i < Global.choiceinfo.length; i++) {
			// Clips each option to its own row slot so long text does not spill into the next row.
			g.setClip(Global.choice_pos[0], Global.choice_pos[1] + i
					* 28, Global.choice_pos[2],
					Global.choice_pos[3]);
			g.drawString(Global.choiceinfo[i], Global.choice_pos[0],
					Global.choice_pos[1] + i * 28, 0);
		}

	}

	/**
	 * 列表框
	 *
	 * @param g
	 */
	private void drawList(Graphics g) {
		// Box height is (prompt lines + options + 1) * font height. The box is centred vertically,
		// starts at 1/8 of the width and is 3/4 wide. For example, 240 px wide with a 16 px font,
		// 2 prompt lines and 3 options gives a 96 px box at x 30, 180 px wide.
		int boxHeight = (Global.textMsg.length + Global.listBoxMsg.length + 1)
				* Sys.fontHeight;
		int boxX = Global.scrWidth >> 3;
		int boxY = Global.scrHeight - boxHeight >> 1;
		int boxWidth = (Global.scrWidth >> 2) * 3;
		int boxColor = 0x391511;
		g.setColor(boxColor);
		g.fillRect(boxX, boxY, boxWidth, boxHeight);
		// 边框图片只尝试加载一次
		if (DrawUtil.cachedImage == null && !DrawUtil.cacheEnabled) {
			// cacheEnabled is set even if loading fails, so missing images are not retried every
			// frame and the box is drawn without a border.
			DrawUtil.cachedImage = Utils.loadImage(Sys.addPngRoot + "border0.png");
			DrawUtil.cachedImage2 = Utils.loadImage(Sys.addPngRoot + "border1.png");
			DrawUtil.cacheEnabled = true;
		}

		if (DrawUtil.cachedImage != null) {
			int ew = DrawUtil.cachedImage2.getWidth();
			int eh = DrawUtil.cachedImage2.getHeight();
			int cw = DrawUtil.cachedImage.getWidth();
			int ch = DrawUtil.cachedImage.getHeight();
			// Edge tiles (cachedImage2) run between the corner images along the top, then mirrored
			// along the bottom and rotated down the left and right sides. The corners are drawn
			// last over the tile ends.
			for (int i = cw; i < boxWidth - ((cw - ew) << 1); i += ew) {
				g.drawImage(DrawUtil.cachedImage2, boxX + i, boxY,
						Graphics.TOP | Graphics.LEFT);
			}
			for (int i = cw; i < boxWidth - ((cw - ew) << 1); i += ew) {
				g.drawRegion(DrawUtil.cachedImage2, 0, 0, ew, eh,
						Sprite.TRANS_MIRROR_ROT180, boxX + i, boxY
								+ boxHeight, Graphics.BOTTOM | Graphics.LEFT);
			}
			for (int i = ch; i < boxHeight - ((ch - ew) << 1); i += ew) {
				g.drawRegion(DrawUtil.cachedImage2, 0, 0, ew, eh,
						Sprite.TRANS_ROT270, boxX, boxY + i,
						Graphics.TOP | Graphics.LEFT);
			}
			for (int i = ch; i < boxHeight - ((ch - ew) << 1); i += ew) {
				g.drawRegion(DrawUtil.cachedImage2, 0, 0, ew, eh,
						Sprite.TRANS_ROT90, boxX + boxWidth, boxY + i,
						Graphics.TOP | Graphics.RIGHT);
			}
			g.drawImage(DrawUtil.cachedImage, boxX, boxY, Graphics.TOP
					| Graphics.LEFT);
			g.drawRegion(DrawUtil.cachedImage, 0, 0, cw, ch,
					Sprite.TRANS_MIRROR, boxX + boxWidth, boxY, Graphics.TOP
							| Graphics.RIGHT);
			g.drawRegion(DrawUtil.cachedImage, 0, 0, cw, ch, Sprite.TRANS_MIRROR_ROT180,
					boxX, boxY + boxHeight, Graphics.BOTTOM | Graphics.LEFT);
			g.drawRegion(DrawUtil.cachedImage, 0, 0, cw, ch,
					Sprite.TRANS_ROT180, boxX + boxWidth, boxY
							+ boxHeight, Graphics.BOTTOM | Graphics.RIGHT);
		}

		// drawMsg pages by maxLine, so maxLine is widened to the prompt's line count to show the
		// prompt whole, then put back to the text boxes' two lines.
		maxLine = Global.textMsg.length;
		drawMsg(g, (Global.scrWidth >> 3) + SimpleGame.spacerX,
				(Global.scrHeight - boxHeight >> 1) + SimpleGame.spacerY,
				(Global.scrWidth >> 2) * 3, boxHeight
						- (SimpleGame.spacerY << 1));
		maxLine = 2;
		for (int i = 0; i < Global.listBoxMsg.length; i++) {
			// The selected index is held in the script constant labelKeys[2]. That row is drawn
			// red (-65536 is 0xFFFF0000) and the others white (-1).
			if (ScriptCommands.getConst(LabelTables.labelKeys[2]).getValue() == i) {
				g.setColor(-65536);
			} else {
				g.setColor(-1);
			}
			DrawUtil.drawText(g, Global.listBoxMsg[i], Global.scrWidth >> 2,
					(Global.scrHeight - boxHeight >> 1) + Sys.fontHeight / 2
							+ (Global.textMsg.length + i) * Sys.fontHeight,
							Graphics.TOP | Graphics.LEFT);
		}

	}

	/**
	 * 绘制对话的文字
	 */
	private void drawMsg(Graphics g, int x, int y, int w, int h) {
		// Typewriter effect: each call draws one more character of the current page than the last,
		// because drawNum grows by 1 and drawing stops when count reaches it. logicScriptAgent
		// resets drawNum per page or jumps it to the page length.
		drawNum += 1;
		g.setColor(0x000000);// 确认颜色如果在剧本中没有改变
		int lineHeight = g.getFont().getHeight();
		int bytes = 0; // 绘制字数的累计值
		// Characters on earlier pages are counted so colour positions in colorLoc, which are
		// whole-message character offsets, line up with this page.
		for (int i = 0; i < startLine; i++) {
			bytes += Global.textMsg[i].length();
		}
		// Picks the colour in force at the page start: the entry before the first colorLoc greater
		// than the offset, or the last colour past the final mark. colorLoc must be ascending. For
		// example, with colorLoc {0, 10} a page starting at offset 12 is drawn in colorArray[1].
		if (bytes <= Global.colorLoc[Global.colorLoc.length - 1]) {
			for (int i = 0; i < Global.colorLoc.length; i++) {
				if (bytes < Global.colorLoc[i]) {
					g.setColor(Global.colorArray[i-1]);
					break;
				}
			}
		} else {
			g.setColor(Global.colorArray[Global.colorLoc.length - 1]);
		}
		int xx = x;
		int yy = y;
		int count = 0;
		for (int i = startLine; i < Global.textMsg.length && i < startLine
				+ maxLine; i++) {
			xx = x;
			for (int j = 0; j < Global.textMsg[i].length(); j++) {
				// Switches colour exactly when the running offset hits a colour mark inside the
				// page.
				for (int k = 0; k < Global.colorLoc.length; k++) {
					if (bytes == Global.colorLoc[k]) {
						g.setColor(Global.colorArray[k]);
						break;
					}
				}
				char c = Global.textMsg[i].charAt(j);
				g.drawChar(c, xx, yy, Graphics.TOP | Graphics.LEFT);
				xx += g.getFont().charWidth(c);
				bytes++;
				count++;
				if (count == drawNum) {
					return;
				}
			}
			yy += lineHeight;
		}
	}

	/**
	 * 对话框
	 */
	private void drawMsgBox(Graphics g) {
		// Draws the frame first; text only appears once drawBox has moved iscout to 2.
		drawBox(g, Global.dialog_act, Global.dialog_x, Global.dialog_y);
		if (Global.iscout == 2) {
			drawMsg(g, Global.dialog_textx, Global.dialog_texty,
					Global.dialog_textw, Global.dialog_texth); // 确认绘制对话字符串
		}
	}

	public int gridWidth;
	public int gridHeight;
	public int currentGridWidth;
	public int currentGridHeight;
	public int deltaWidth;
	public int deltaHeight;
	public String[] liziinfo;
	public VictoryScreen gameEnd;

	public void drawLiziString(Graphics g, String[] s, int index, int lineNum,
			int x, int width, int height) {
		// Wraps entry index to the width and draws each wrapped line centred on the screen, 20 px
		// apart. The colour comes from stepFade, so each call also moves the fade one step.
		int i = 0;
		String[] string = null;
		string = Utils.wrapTextToWidth(s[index], lineNum, width);
		stepFade(Colornum, Colorstep);
		g.setColor(Colornum[0], Colornum[1], Colornum[2]);
		for (i = 0; i < string.length; i++) {
			g.drawString(string[i],
					(Global.scrWidth >> 1), (Global.scrHeight >> 1) + i * 20,
					Graphics.HCENTER|Graphics.TOP);

		}
	}

	private Rect[][] rect;

	private int blockLen = 24;
	private Image buf;

	private void drawSceneRect(Graphics g) {

		// Each edge moves one pixel toward its target per call. render calls this twice per frame,
		// so the letterbox moves 2 px per frame.
		if (currX < x) {
			currX ++;// 上一场景的X轴值小于场景模式的X轴值的话就加
		} else if (currX > x) {
			currX --;// 大于就减
		}
		if (currX2 > x2) {
			currX2 --;
		} else if (currX2 < x2) {
			currX2 ++;
		}
		if (currY < y) {
			currY ++;
		} else if (currY > y) {
			currY --;
		}
		if (currY2 > y2) {
			currY2 --;
		} else if (currY2 < y2) {
			currY2 ++;
		}
		g.setColor(0xff000000);
		// Fills the top band, the bottom band, then the left and right strips between them,
		// leaving only the current rectangle visible.
		if (currY > 0) {
			g.fillRect(0, 0, Global.scrWidth, currY);
		}
		if (Global.scrHeight - currY2 > 0) {
			g.fillRect(0, currY2, Global.scrWidth, Global.scrHeight - currY2);
		}
		if (currY2 - currY > 0) {
			g.fillRect(0, currY, currX, currY2 - currY);
		}
		if (currY2 - currY > 0 && Global.scrWidth - currX2 > 0) {
			g.fillRect(currX2, currY, Global.scrWidth - currX2, currY2 - currY);
		}

	}

	/**
	 * 场景的脚本
	 * @param g
	 */
	private void drawScript(Graphics g) {
		// Only one script widget is drawn per frame, in this order of priority.
		if (Global.isTextBoxActive) {
			drawMsgBox(g);
		} else if (Global.isChoiceActive) {
			drawChoiceBox(g);
		} else if (Global.isListBoxActive) {
			drawList(g);
		} else if (Global.isStoryScreenActive) {
			drawStoryScreen(g);
		}
	}

	public static void endShock(Graphics g) {
		// Undoes the translate that setShock applied to the same Graphics.
		g.translate(-Global.shockX, -Global.shockY);
	}

	/**
	 * Touch region kinds passed to touch(). PLAYING and MENU are also compared with MapScene.state
	 * in the pointer handlers.
	 */
	final int PLAYING = 0;
	final int MENU = 1;
	final int CMDLEF_CMDTRIGHT = 2;
	final int MORE = 3;
	final int SCREEN = 4;
	final int MENU2 = 5;
	final int SAVELOAD = 6;
	final int SMALL = 7;
	final int COVER = 8;
	final int MUSIC = 9;

	public void Fail(int j) {
		// Code 0 clears isCheckOk and returns to the cover with clear, init and music. It resets
		// the script parser and sets the cover menu to screen state 3, sub-mode 0 so it starts
		// over.
		switch (j) {
			case 0:

				Global.isCheckOk = false;
				setCurrSys(cover, -1, true, true, true);
				ScriptParser.reset();
				cover.initDone = false;
				framework.menu.MainMenu.screenState = 3;
				framework.menu.MainMenu.subMode = 0;
				break;

			default:
				break;
		}

	}

	public void Success(int msg) {
		// Handles result codes. Every money grant is capped at 9,999,999. Codes 2, 3, 4 and 5, and
		// 6 when it grants money, save to slot 0 only when the main menu is not locked. Codes 0
		// and 1 always save.
		switch (msg) {
			case 0:

				Global.isCheckOk = true;
				Global.money += 20000;
				if (Global.money >= 9999999) {
					Global.money = 9999999;
				}
				ScriptCommands.saveGame(this, 0);
				Global.saveSms();
				ScriptCommands.addNotify("已开启后续所有剧情", true);

				// Goes back to the map without init or transition, keeping its state, and drops
				// the map's disclaimer image.
				setCurrSys(mm, -1, false, false, false);
				mm.disclaimerImage = null;
				break;
			case 1:
				dengji();

				break;
			case 2:
				Global.money += 90000;
				if (Global.money >= 9999999) {
					Global.money = 9999999;
				}
				if (masterinfo != null && !masterinfo.locked) {
					ScriptCommands.saveGame(this, 0);
				}
				ScriptCommands.addNotify("获得9万功德", true);
				break;
			case 3:
				Global.isMultiple = true;
				Global.money += 20000;
				if (Global.money >= 9999999) {
					Global.money = 9999999;
				}
				if (masterinfo != null && !masterinfo.locked) {
					ScriptCommands.saveGame(this, 0);
				}
				Global.saveSms();
				ScriptCommands.addNotify("十倍经验已开启，获得2万功德", true);
				break;
			case 4:
				xinShenBing();

				if (masterinfo != null && !masterinfo.locked) {
					ScriptCommands.saveGame(instance, 0);
				}
				break;
			case 5:
				// Revive: resets charge and attack state, refills HP and MP to their computed
				// maxima, adds 100 to scale (capped at 9999) and puts the map back in state 0.
				Global.isGod = true;
				Global.walkHero.chargeActive = false;
				Global.walkHero.setAttackState((byte) 'C');
				Global.walkHero.hp = Global.walkHero.computeHpRange();
				Global.walkHero.mana = Global.walkHero.computeMpRange();
				if (masterinfo != null && !masterinfo.locked) {
					ScriptCommands.saveGame(this, 0);
				}
				ScriptCommands.addNotify("原地复活", true);
				Global.walkHero.scale += 100;
				int ff = Global.walkHero.scale;
				if (ff >= 9999) {
					Global.walkHero.scale = 9999;
				}
				MapScene.state = 0;
				setCurrSys(mm, -1, false, false, false);
				break;
			case 6:
				// Code 6 grants nothing unless the main menu's saveFlag is set.
				if (masterinfo.saveFlag) {
					Global.money += 20000;
					if (Global.money >= 9999999) {
						Global.money = 9999999;
					}
					ScriptCommands.addNotify("获得额外2万功德", true);
					if (masterinfo != null && !masterinfo.locked) {
						ScriptCommands.saveGame(this, 0);
					}
				}
				break;
			default:
				break;
		}
	}

	public void dengji() {
		// The level doubles but is capped at 9999, so 6000 becomes 9999.
		Global.walkHero.scale *= 2;
		if (Global.walkHero.scale >= 9999) {
			Global.walkHero.scale = 9999;
		}
		// Stats are recomputed for the new level before HP and mana are refilled to the new
		// maxima.
		Global.walkHero.recalcStats();
		Global.walkHero.refillHpAndMana();
		Global.money += 20000;
		if (Global.money >= 9999999) {
			Global.money = 9999999;
		}
		ScriptCommands.saveGame(this, 0);
		ScriptCommands.addNotify("等级提升一倍，获得2万功德", true);
	}

	public void drawLoading(Graphics g) {
		if (Global.loading == null) {
			// The loading animation is created on first use and released once the bar is full, so
			// each loading pass reloads it.
			Global.loading = new Animation2(Sys.spriteRoot + "U_Loading");
		}

		// Advances 10 per drawn frame, so loadingProgress must start at a multiple of 10 to land
		// exactly on loadingMax and end the loading.
		if (loadingProgress < loadingStop) {
			loadingProgress = loadingProgress + 10;
			Global.loading.setAction(0, -1);
			Global.loading
					.draw(g, Global.halfScrW, Global.halfScrH);
			Global.loading.frameAt(31).drawAt(g, Global.halfScrW, Global.halfScrH);
			// Bar width is progress * 2.2 px, so 50% gives 110 px and 100% gives 220 px of frame
			// 32 revealed over frame 31.
			g.setClip(211, 306, loadingProgress * 22 / 10, 18);
			Global.loading.frameAt(32).drawAt(g, Global.halfScrW, Global.halfScrH);
					g.setClip(0, 0, Global.sceneWidth, Global.scrHeight);
			if (loadingProgress == loadingMax) {
				loadingStop = 0;
				if (Global.loading != null) {
					Global.loading.release();
					Global.loading = null;
				}
			}

		}
	}

	public void forceRepaint() {

		// Repaints synchronously once for each remaining 10-step. Each repaint runs drawLoading,
		// which adds 10, so starting from 40 with a stop of 100 gives 6 repaints and a full bar.
		for (int i = loadingProgress; i < loadingStop; i += 10) {
			repaint();
			try {
				Thread.sleep(1);
			} catch (InterruptedException ex) {
				Log2.logException(ex);
			}
		}
	}

	public void drawShock(Graphics g) {
		// Alternates ±5 by parity of the remaining count: 4 becomes 3 and gives +5, then 2 gives
		// -5. Only the offsets are set here; g is not translated.
		shockRemain--;
		if (shockRemain % 2 == 1) {
			shockY = 5;
		} else {
			shockY = -5;
		}
		if (shockType == shockType_V) {
			if (shockLeft) {
				shockX = shockUp ? shockY : -shockY;
			} else {
				shockX = shockUp ? -shockY : shockY;
			}
		}
	}

	public void drawSplash(Graphics g) {
		// Alternates between the two colours each frame, with an even count using splashColor, and
		// covers the whole screen.
		if (splashRemain % 2 == 0) {
			g.setColor(splashColor);
		} else {
			g.setColor(splashColor2);
		}
		g.fillRect(0, 0, Global.scrWidth, Global.scrHeight);
		splashRemain--;// 剩下多少次闪烁
	}

	/**
	 * The story text moves up storyScrollSpeed px once every storyScrollSpeedDelayLimit frames.
	 * logicScriptAgent sets the speed to 2 on any frame without Cancel.
	 */
	private int storyScrollSpeed = 1;
	private int storyScrollSpeedDelay = 0;
	private int storyScrollSpeedDelayLimit = 2;

	public Animation2 storyScreen;

	private void hideStoryScreen() {
		// Releases the animation so the next story screen starts without it.
		Global.isStoryScreenActive = false;
		if (storyScreen != null) {
			storyScreen.release();
			storyScreen = null;
		}
	}

	public int storyFontMinY = 0;

	protected void drawStoryScreen(Graphics g) {
		g.setColor(0xff000000);
		g.fillRect(0, 0, Global.scrWidth, Global.scrHeight);// 画背景
		g.setColor(0xffffffff);

		// Draws only lines whose top lies between storyFontMinY and the screen bottom.
		for (int i = 0; i < Global.textMsg.length; i++) {// 字符行数的计算
			if (Global.storyY + g.getFont().getHeight() * i > storyFontMinY
					&& Global.storyY + g.getFont().getHeight() * i < Global.scrHeight) {
				DrawUtil
						.drawText(
								g,
								Global.textMsg[i],
								Global.storyX,
								Global.storyY + g.getFont().getHeight() * i,
								Graphics.TOP | Graphics.LEFT);
			}
		}

		if (storyScreen != null) {
			storyScreen.setAction(0, -1);
			storyScreen.draw(g, Global.scrWidth >> 1, //
					Global.scrHeight >> 1);
		}

		storyScrollSpeedDelay = (storyScrollSpeedDelay + 1)
				% storyScrollSpeedDelayLimit;
		if (storyScrollSpeedDelay == 0) {
			Global.storyY -= storyScrollSpeed;
		}
		// Closes the story once the last line has scrolled above storyFontMinY. For example, 10
		// lines at 20 px close when storyY + 200 < storyFontMinY.
		if (Global.storyY + Global.textMsg.length * g.getFont().getHeight() < storyFontMinY) {
			hideStoryScreen();
		}
		g.setColor(0xffffffff);
		DrawUtil.drawText(g, "跳过", Global.scrWidth, Global.scrHeight,
				Graphics.BOTTOM | Graphics.RIGHT);

	}

	/**
	 * Runs input for whichever script widget is open, using the same priority order as drawScript.
	 */
	private void logicScriptAgent() {
		if (Global.isTextBoxActive) {
			if (Utils.pointerHitCell(cPoint, 5) || Global.Fire() || Global.pointerPressed) {
				// Page length is taken as the current line plus the next one, the two lines shown
				// per page.
				int nc = Global.textMsg[startLine].length();
				if (Global.textMsg.length > startLine + 1) {
					nc += Global.textMsg[startLine + 1].length();
				}

				// The first press shows the rest of the page at once, and a second press goes to
				// the next page. Past the last page the box closes. For example, 5 lines go from
				// page start 0 to 2 to 4, then close because 4 + 2 is not less than 5.
				if (drawNum < nc) {
					drawNum = nc;
				} else {
					if (startLine + maxLine < Global.textMsg.length) {
						drawNum = 0;
						startLine += maxLine;
						if (Sys.ENABLE_LOG) {
							System.out.println("nextLine maxline=" + maxLine
									+ " start=" + startLine);
						}
					} else {
						startLine = 0;
						Global.isTextBoxActive = false;
					}
				}
			} else {
				// Cancel skips the reveal step and pages or closes directly.
				if (Global.Cancel()) {
					if (startLine + maxLine < Global.textMsg.length) {
						drawNum = 0;
						startLine += maxLine;
						if (Sys.ENABLE_LOG) {
							System.out.println("nextLine maxline=" + maxLine
									+ " start=" + startLine);
						}
					} else {
						startLine = 0;
						Global.isTextBoxActive = false;
					}
				}
			}
		} else if (Global.isStoryScreenActive) {
			if (Global.Cancel()) {
				hideStoryScreen();
			} else {
				storyScrollSpeed = 2;
			}
		} else if (Global.isChoiceActive) {
			StatValue choic = ScriptCommands
					.getConst(LabelTables.labelKeys[2]);
			if (Global.Down()) {
				// choice_count stays within 0..length-1, and the arrow state moves 28 px with it.
				if (Global.choice_count < Global.choiceinfo.length - 1) {
					Global.choice_count++;

					Global.trueActor.hitState[1][5] += 28;
				}
				Global.resetAllKeyState();
			} else if (Global.Up()) {
				if (Global.choice_count > 0) {
					Global.choice_count--;

					Global.trueActor.hitState[1][5] -= 28;

				}
				Global.resetAllKeyState();
			} else if (Global.Confirm()) {
				Global.isChoiceActive = false;
				int id = choic.getValue(); // 记录选了第几项
				// Zeroing both states' counters stops the border and arrow animations from being
				// drawn.
				Global.trueActor.hitState[0][7] = 0;
				Global.trueActor.hitState[1][7] = 0; // 不让继续画
			}
		} else if (Global.isListBoxActive) {
			StatValue labels_Option1 = ScriptCommands
					.getConst(LabelTables.labelKeys[2]);
			if (Global.Up()) {
				// Wraps around. With 3 items, Up from 0 gives (0+3-1)%3 = 2 and Down from 2 gives
				// (2+3+1)%3 = 0. The chosen index stays in the script constant after the list
				// closes.
				labels_Option1.setValue((labels_Option1.getValue()
						+ Global.listBoxMsg.length - 1)
						% Global.listBoxMsg.length);
			} else if (Global.Down()) {
				labels_Option1.setValue((labels_Option1.getValue()
						+ Global.listBoxMsg.length + 1)
						% Global.listBoxMsg.length);
			} else if (Utils.pointerHitCell(cPoint, 5) || Global.Fire()) {
				Global.isListBoxActive = false;
			}

		}
		// Clears keys every tick so one press acts only once.
		Global.resetAllKeyState();
	}

	/**
	 * 消息
	 */
	public static void nextNotify() {
		// Notifications are shown in queue order: the head is shown and removed. Once the queue is
		// empty, notifying ends.
		if (Global.notify.size() != 0) {
			Global.notifing = true;
			TextPanel notify = (TextPanel) Global.notify.elementAt(0);
			notify.showNow();
			Global.notify.removeElement(notify);
		} else {
			Global.notifing = false;
			Global.currNotify = null;
		}
	}

	private void renderScene(Graphics g) {

		switch (changeState) {// 转场动作集

		// Black squares on a 40 px grid shrink 2 px per frame from 40, revealing the scene over 20
		// frames. The square is centred by (40 - blockCounter) >> 1; the subtraction binds tighter
		// than >>, so 30 gives an offset of 5.
		case CHANGE_BLOCK:
			if (blockCounter > 0) {
				blockCounter -= 2;
			} else {
				changingScene = false;

			}
			g.setColor(0xff000000);

			for (int i = 0; i < Global.scrWidth / 40 + 1; i ++) {
				for (int j = 0; j < Global.scrHeight / 40 + 1; j ++) {
					g.fillRect(i * 40 + (40 - blockCounter >> 1), j * 40
							+ (40 - blockCounter >> 1), blockCounter,
							blockCounter);

				}

			}

			break;
		case CHANGE_RANDOM_RECT: {
			int minY = Integer.MAX_VALUE;
			for (int i = 0; i < rect.length; i ++) {
				for (int j = 0; j < rect[i].length; j ++) {
					Rect current = rect[i][j];
					g.setClip(current.x, current.y, blockLen, blockLen);
					// Draws each tile's own piece of the snapshot at the tile's moved position,
					// then applies its velocity. Vertical velocity grows by 1 per frame, so the
					// tiles fall faster and faster.
					g.drawImage(buf, rect[i][j].x - i * blockLen, rect[i][j].y
							- j * blockLen, Graphics.TOP | Graphics.LEFT);
					current.x += current.width;
					current.y += current.height;
					current.height = current.height + 1;
					minY = Math.min(current.y, minY);
				}
			}
			// Ends once every tile is below the screen, freeing the snapshot and the tiles.
			if (minY > Global.scrHeight) {
				changingScene = false;
				buf = null;
				for (int i = 0; i < rect.length; i ++) {
					for (int j = 0; j < rect[i].length; j ++) {
						rect[i][j] = null;
					}
				}

			}
			break;
		}
		case CHANGE_ROLL_SUB:
			if (rollCounter > 0) {
				rollCounter -= 3;
			} else {
				changingScene = false;
			}
			g.setColor(0xff000000);
			// Five black wedges 72° apart on a 640 px circle centred on the screen together cover
			// 360°. Each wedge shrinks 3° per frame, keeping its end edge fixed at 162 + i*72, so
			// the scene opens in 24 frames.
			int arcX1 = Global.scrWidth - 640 >> 1;
			int arcY1 = Global.scrHeight - 640 >> 1;
			for (int i = 0; i < 5; i ++) {
				g.fillArc(arcX1, arcY1, 640, 640, 162 - rollCounter + i * 72,
						rollCounter);
			}
			break;
		case CHANGE_ROLL_ADD:
			// The reverse: the wedges grow 3° per frame from 90 + i*72 until they meet and cover
			// the screen.
			if (rollCounter < 72) {
				rollCounter += 3;
			} else {
				changingScene = false;
			}
			g.setColor(0xff000000);
			int arcX = Global.scrWidth - 640 >> 1;
			int arcY = Global.scrHeight - 640 >> 1;
			for (int i = 0; i < 5; i ++) {
				g.fillArc(arcX, arcY, 640, 640, 90 + i * 72, rollCounter);
			}
			break;

		}

	}

	private void setChangeScene(int state) {
		// Sets the starting counter for the chosen kind. checkLogic then pauses subsystem logic
		// until renderScene clears changingScene.
		changeState = state;
		switch (changeState) {
			case CHANGE_BLOCK:
				blockCounter = 40;
				break;
			case CHANGE_ROLL_SUB:
				rollCounter = 72;
				break;
			case CHANGE_RANDOM_RECT:
				createRects();
				break;
			case CHANGE_ROLL_ADD:
				rollCounter = 0;
				break;
		}
		changingScene = true;
	}

	public static void setShock(Graphics g) {

		// Shake offsets are read as x,y byte pairs from shockData row shockarray_count, one pair
		// per frame. They add up in Global.shockX/Y, and endShock must be called on the same
		// Graphics to undo the translate.
		Global.shock_displace[0] = (byte) Global.walkHero.shockData[Global.shockarray_count][Global.shocknum];
		Global.shock_displace[1] = (byte) Global.walkHero.shockData[Global.shockarray_count][Global.shocknum + 1];
		Global.shockX += Global.shock_displace[0];
		Global.shockY += Global.shock_displace[1];
		Global.shockRemain--;
		Global.shocknum += 2;
		g.translate(Global.shockX, Global.shockY);
	}

	/**
	 * 按区域检测触摸并转换为按键
	 * @param x
	 * @param y
	 * @param index
	 *            检测的区域类型
	 */
	private void touch(int x, int y, int index) {
		// index picks the region set; see the PLAYING..MUSIC constants. Region tests on bazikuang
		// rows use coordinates relative to the screen centre, while moreKuang, screen and
		// musicKuang use raw screen coordinates.
		int key = -1;
		int i = 0;
		switch (index) {
			case 0:// 虚拟手柄触摸检测

				for (i = 0; i < bazikuang[0].length; i++) {

					if (Utils.isPointInRegion(new Point(x - Global.halfScrW, y
							- Global.halfScrH), bazikuang[0][i])) {
						int idx = i;
						switch (idx) {
							case 0:
								key = '0';
								break;
							case 1:
								key = '1';
								break;
							case 2:
								break;
							case 3:
								// Unlike Player_Move, cell 3 moves on to the next region, cell 5
								// sends '5', and held keys are not checked for repeats.
								continue;
							case 4:
								key = Global.ORG_KEY_LEFT;
								break;
							case 5:
								key = '5';
								break;
							case 6:
								key = Global.ORG_KEY_RIGHT;
								break;
							case 7:
								key = '7';
								break;
							case 8:
								key = Global.ORG_KEY_DOWN;
								break;
							case 9:
								key = '9';
								break;
							case 10:
								key = Global.ORG_KEY_CMDLEFT;
								break;
							case 11:
								key = Global.ORG_KEY_CMDRIGHT;
								break;

							default:
								break;
						}
						if (idx < 3) {
							bazinowframe = idx + 1;
						} else {
							bazinowframe = idx;
						}
						keyPressed(key);
						break;
					}

				}
				break;
			case 1:
				// Every matching menu region sends its key, since there is no break, and the
				// bottom-right corner also acts as the right soft key. Nothing is sent while
				// ishuaJianPan is set.
				if(!Global.ishuaJianPan){
					for (i = 0; i < bazikuang[1].length; i++) {
						if (Utils.isPointInRegion(new Point(x - Global.halfScrW, y
								- Global.halfScrH), bazikuang[1][i])) {
							int idx = i;
							switch (idx) {
								case 0:
									key = Global.ORG_KEY_UP;
									break;
								case 1:
									key = Global.ORG_KEY_RIGHT;
									break;
								case 2:
									key = Global.ORG_KEY_DOWN;
									break;
								case 3:
									key = Global.ORG_KEY_LEFT;
									break;
								case 4:
									key = Global.ORG_KEY_CMDLEFT;
									break;
								case 5:

									key = Global.ORG_KEY_CMDRIGHT;
									break;
								default:
									key = -1;
									break;
							}
							bazinowframe = idx + 1;
							keyPressed(key);
						}

					}
					if (Utils.isPointInBounds(new Point(x, y),
							moreKuang[1])) {
						keyPressed(Global.ORG_KEY_CMDRIGHT);
					}
				}
				break;
			case 2:// 左右软键
				if (Utils.isPointInBounds(new Point(x, y), moreKuang[0])) {
					keyPressed(Global.ORG_KEY_CMDLEFT);
				} else {
					if (Utils.isPointInBounds(new Point(x, y), moreKuang[1])) {
						keyPressed(Global.ORG_KEY_CMDRIGHT);
					}
				}
				break;
			case 3:// 更多游戏界面按键
				if (Utils.isPointInBounds(new Point(x, y), moreKuang[0])) {
					keyPressed(Global.ORG_KEY_CMDLEFT);
				} else if (Utils.isPointInBounds(new Point(x, y), moreKuang[1])) {
					keyPressed(Global.ORG_KEY_CMDRIGHT);
				} else if (Utils.isPointInBounds(new Point(x, y),
						moreKuang[2])) {
					keyPressed(Global.ORG_KEY_LEFT);
				} else if (Utils.isPointInBounds(new Point(x, y),
						moreKuang[3])) {
					keyPressed(Global.ORG_KEY_RIGHT);
				}
				break;

			case 4:// 触摸屏幕
				if (Utils.isPointInBounds(new Point(x, y), screen)) {
					keyPressed(Global.ORG_KEY_FIRE);
				}
				break;
			case 5:
				i = 0;
				while (i < bazikuang[6].length) {

					if (Utils.isPointInRegion(new Point(x - Global.halfScrW, y
							- Global.halfScrH), bazikuang[3][i])) {

						switch (i) {
							case 0:

								key = Global.ORG_KEY_CMDLEFT;
								break;
							case 1:
								key = Global.ORG_KEY_CMDRIGHT;
								break;

							default:
								key = -1;
								break;
						}
						keyPressed(key);
					}
					i++;
				}
				break;

			case 6:
				i = 0;
				while (i < bazikuang[4].length) {

					if (Utils.isPointInRegion(new Point(x - Global.halfScrW, y
							- Global.halfScrH), bazikuang[4][i])) {

						switch (i) {
							case 0:

								key = Global.ORG_KEY_CMDLEFT;
								break;
							case 1:
								key = Global.ORG_KEY_CMDRIGHT;
								break;

							default:
								key = -1;
								break;
						}
						keyPressed(key);
					}

					i++;
				}
				break;
			case 7:
				i = 0;
				while (i < bazikuang[5].length) {

					if (Utils.isPointInRegion(new Point(x - Global.halfScrW, y
							- Global.halfScrH), bazikuang[5][i])) {

						switch (i) {
							case 0:
								key = Global.ORG_KEY_CMDLEFT;

								break;
							case 1:
								key = Global.ORG_KEY_CMDRIGHT;
								break;

							default:
								key = -1;
								break;
						}
						keyPressed(key);
					}
					i++;
				}
				break;
			case 8:// 封面选项面板
				i = 0;
				while (i < bazikuang[2].length) {

					if (Utils.isPointInRegion(new Point(x - Global.halfScrW, y
							- Global.halfScrH), bazikuang[2][i])) {

						switch (i) {
							case 0:

								key = Global.ORG_KEY_LEFT;
								break;
							case 1:
								key = Global.ORG_KEY_RIGHT;
								break;
							case 2:
								// Cover panel regions 2–4 all send the left soft key but first
								// record which one was tapped in coverNum.
								coverNum = 2;
								key = Global.ORG_KEY_CMDLEFT;
								break;
							case 3:
								coverNum = 3;
								key = Global.ORG_KEY_CMDLEFT;
								break;
							case 4:
								coverNum = 4;
								key = Global.ORG_KEY_CMDLEFT;
								break;
							default:
								key = -1;
								break;
						}
						keyPressed(key);
					}

					i++;
				}
				if (Utils.isPointInBounds(new Point(x, y),
						moreKuang[1])) {
					keyPressed(Global.ORG_KEY_CMDRIGHT);
				}
				break;

			case 9:// 音乐
				if (Utils.isPointInBounds(new Point(x, y),
						musicKuang[0])) {
					keyPressed(Global.ORG_KEY_CMDLEFT);
				} else if (Utils.isPointInBounds(new Point(x, y),
						musicKuang[1])) {
					keyPressed(Global.ORG_KEY_CMDRIGHT);
				}
				break;
			default:
				break;
		}

	}

	/**
	 * 颜色渐变
	 */
	private int[] Colornum = new int[3];
	private int[] Colorstep = { 20, 20, 20 };

	/**
	 * Three-phase fade. Stage 0 adds the step until any channel reaches 255, stage 1 holds for 9
	 * calls (Stagetime > 8), and stage 2 subtracts until any channel drops below 0, then returns
	 * to 0 and moves infocount to the next line. With steps of 20, fading in takes 13 calls.
	 */
	public void stepFade(int[] Colornum, int[] Colorstep) {

		if (Global.infoStage == 0) {
			for (int i = 0; i < Colornum.length; i++) {
				Colornum[i] += Colorstep[i];
				if (Colornum[i] > 255) {
					Colornum[i] = 255;
					Global.infoStage = 1;
				}
			}
		} else if (Global.infoStage == 1) {
			Global.Stagetime++;
			if (Global.Stagetime > 8) {
				Global.Stagetime = 0;
				Global.infoStage = 2;
			}
		} else if (Global.infoStage == 2) {
			for (int i = 0; i < Colornum.length; i++) {
				Colornum[i] -= Colorstep[i];
				if (Colornum[i] < 0) {
					Colornum[i] = 0;
					Global.infoStage = 0;
				}
			}
			if (Global.infoStage == 0) {
				Global.infocount++;
			}
		}
	}

	public void addSubSys(SubSys sys) {
		subSys.addElement(sys);
	}

	public void blackScreen(boolean isBlack) {
		black = isBlack;
	}

	public void checkLogic() {
		// Nothing runs during loading or a scene transition. While a compact notification is up,
		// only Confirm is read, to advance or dismiss it, and the subsystem waits.
		if (loadingProgress >= loadingMax && !changingScene) {
			if (Global.notifing && TextPanel.compact) {
				if (Global.Confirm()) {
					if (Global.currNotify != null) {
						Global.resetAllKeyState();
						TextPanel.advanceNotify();
					} else {
						Global.notifing = false;
						Global.currNotify = null;
					}
				}
			} else if (!changingScene) {
				currSubSys.logic();

			}
		}
	}

	/**
	 * 停止并关闭声音
	 */
	public void delSound() {
		// Also drops the player so createSound can build a new one; createSound does nothing while
		// a player exists.
		if (player != null) {
			player.stop();
			player.close();
			player = null;
		}
	}

	public int effect = -1;

	/**
	 * 游戏初始化
	 */
	@Override
	public void init() {

	}

	public void initForum() {
		this.stopSound();
	}

	public void initGetScore() {
	}

	public void initLoadUpScore() {
	}

	/**
	 * 资源加载完成重写
	 */
	public void onLoadFinish() {

	}

	public void stopSound() {
		if (player != null) {
			player.stop();
		}
	}

	/**
	 * 创建新的播放器
	 */
	public void createSound(int loopCount, String musicPath, int mimeIndex) {
		if (this.player == null) {
			this.player = new SoundPlayer(musicPath, loopCount, mimeIndex);
		}
	}

	@Override
	public void pause() {
		// Sound is stopped on pause and restarted on resume only when sound is enabled; paused
		// still gates logic().
		if (Global.enableSound) {
			stopSound();
		}
		paused = true;
	}

	@Override
	public void resume() {
		if (Global.enableSound) {
			System.out.println("resume");
			playSound();
		}
		paused = false;
	}

	@Override
	public void stop() {
		platform.exit();
	}

	@Override
	public boolean isPaused() {
		return paused;
	}

	public void playSound() {
		if (player != null) {
			player.start();
		}
	}

	@Override
	public void repaint() {
		// Asks for a repaint and then waits for it, so the frame is drawn before this returns.
		platform.repaint();
		platform.serviceRepaints();
	}

	public void xinShenBing() {
		// Hides the map NPC tmpNpcId and equips weapon tmpWeaponId in slot 0. A previously
		// equipped item is unequipped (menu index id - 14) and its count restored to 1. The new
		// item id is accouterId + 36 and its count set to 0; for example, weapon 2 becomes item
		// 38, menu index 24.
		mm.mapController.sprites.getById(Global.tmpNpcId).setVisible(false);
		Global.accouterId = Global.tmpWeaponId;
		Global.isreplace = 1;
		Global.resetAccouterImage();
		Hero.reloadSprites();
		if (EquipSlots.equippedIds[0] != -1) {
			MainMenu.removeEquip(EquipSlots.equippedIds[0] - 14);
			EquipSlots.itemCounts[EquipSlots.equippedIds[0]] = 1;
		}
		EquipSlots.equippedIds[0] = Global.accouterId + 36;
		MainMenu.applyEquip(EquipSlots.equippedIds[0] - 14);
		EquipSlots.itemCounts[Global.accouterId + 36] = 0;
		// Records in isBuyWeapon which of the four NPC ids this weapon came from.
		if (Global.tmpNpcId == 56) {
			Global.isBuyWeapon[0] = true;
		} else if (Global.tmpNpcId == 57) {
			Global.isBuyWeapon[1] = true;
		} else if (Global.tmpNpcId == 68) {
			Global.isBuyWeapon[2] = true;
		} else if (Global.tmpNpcId == 19) {
			Global.isBuyWeapon[3] = true;
		}

		Global.money += 20000;
		if (Global.money >= 9999999) {
			Global.money = 9999999;
		}
		ScriptCommands.saveGame(this, 0);
		Global.saveSms();
		ScriptCommands.addNotify("已获得神兵", true);

		setCurrSys(mm, -1, false, false, false);
	}

	public void setCurrSys(SubSys sys, int newState, boolean clear, boolean init,
			boolean playMusic) {

		if (Sys.ENABLE_LOG) {
			System.out.print("====SimpleGame.setGameState from" + currSubSys
					+ " ");
		}
		// Order matters: the old subsystem is recorded before the switch so clear() runs on it,
		// entering the cover resets the Global hero, map and prop state, and init() runs on the
		// new one. newState -1 cancels any running transition; any other value starts that
		// transition.
		this.lastSubSys = this.currSubSys;
		currSubSys = sys;
		if (Sys.ENABLE_LOG) {
			System.out.println("====to " + currSubSys);
		}

		if (clear) {
			if (Sys.ENABLE_LOG) {
				System.out.println("====" + lastSubSys + " clear");
			}
			lastSubSys.clear();
		}
		if (currSubSys.equals(cover)) {
			Global.clearPropState();
			Global.clearHero();
			Global.clearMap();
			System.out.println("cover claer");
		}
		if (init) {
			if (Sys.ENABLE_LOG) {
				System.out.println("====" + currSubSys + " init");
			}
			currSubSys.init();
		}
		if (newState != -1) {
			setChangeScene(newState);
		} else {
			changingScene = false;
		}
		if (playMusic && Global.enableSound) {
			playSound();
		}

		Global.resetAllKeyState();
	}

	/**
	 * Puts the scene rectangle that script command 72 narrows back to the full screen, at once and
	 * as the target, so no letterbox is left when the map scene is entered again.
	 */
	public void resetRect() {
		x = currX = 0;
		y = currY = 0;
		x2 = currX2 = Global.scrWidth;
		y2 = currY2 = Global.scrHeight;
	}

	public void setMsgBox(int x, int y, int w, int h) {
		msgX = x;
		msgY = y;
		msgW = w;
		msgH = h;
		// The text origin is inset from the box by spacerX and spacerY.
		txtX = msgX + spacerX;
		txtY = msgY + spacerY;
		txtW = w;
		txtH = h;
	}

	@Override
	public void setPlatform(Platform p) {
		platform = p;
	}

	public void setTxtBox(int x, int y, int w, int h) {
		txtX = x;
		txtY = y;
		txtW = w;
		txtH = h;
	}

	@Override
	public void render(Graphics g) {
		// Loading replaces every other layer until loadingProgress reaches loadingMax.
		g.setFont(Global.font);
		g.setColor(0xff000000);
		g.fillRect(0, 0, Global.scrWidth, Global.scrHeight);// 画背景
		if (loadingProgress < loadingMax) {
			drawLoading(g);
			return;
		}
		if (black) {
			if (Global.islizi == 1) {
				this.cover.drawSnow(g);
				this.drawLiziString(g, liziinfo, Global.infocount, 15, 0, 210,
						320);
				// stepFade advances infocount after each line fades out. Once infocount passes the
				// last line, the text is dropped and the black screen ends.
				if (Global.infocount > liziinfo.length - 1) {
					liziinfo = null;
					Global.infocount = 0;
					Global.islizi = 0;
					blackScreen(false);
				}

			}
		} else {
			if (shockRemain > 0) {
				drawShock(g);
			}
			currSubSys.paint(g);// 画子系统入口
		}
		// Called twice so the letterbox edges move 2 px per frame.
		if (currSubSys instanceof MapScene) {
			drawSceneRect(g);
			drawSceneRect(g);
		}
		drawScript(g);

		if (currSubSys instanceof MapScene) {
			int uiidx = 0;
			while (uiidx < Global.uiItem.size()) {
				((EffectItemBase) (Global.uiItem.elementAt(uiidx)))
						.paint(g);
				uiidx ++;
			}
		}
		if (!Global.notifing) {
			if (Global.notify.size() > 0) {
				nextNotify();
			}
		} else {

			if (Global.currNotify != null && Global.currNotify.isExpired()) {
				nextNotify();
			} else if (Global.currNotify != null) {
				Global.currNotify.paint(g);
			}
		}
		if (splashRemain > 0) {// 画闪烁的效果
			drawSplash(g);
		}
		if (changingScene) {
			renderScene(g);
		}
		// The joystick is drawn only on the map scene in state 0 with no active script. Cover
		// sub-screens and the menu and world-map screens skip it.
		if ((currSubSys.equals(cover) && framework.menu.MainMenu.screenState == 3
				&& (framework.menu.MainMenu.subMode == 4 || framework.menu.MainMenu.subMode == 5) && !cover.dialogOpen)
				|| (currSubSys.equals(cover) && framework.menu.MainMenu.screenState == 3
				&& !cover.dialogOpen && framework.menu.MainMenu.subMode != 2)) {
			// 封面的这些状态下不画虚拟键盘
		} else if (currSubSys.equals(masterinfo)
				|| currSubSys.equals(mapinfo)) {
			// 菜单和地图界面不画虚拟手柄
		} else if (!(currSubSys.equals(cover) && framework.menu.MainMenu.screenState == 1)) {
			if (currSubSys.equals(mm) && MapScene.state == 0
					&& Global.noneActiveScript) {

				if (bazinowframe == -1) {
					bazi.frameAt(0).drawAt(g, Global.scrWidth / 2, Global.scrHeight / 2);
				} else {
					// Frame 0 is the base pad. Frames 1, 2, 7 and 9 belong to the cooldown overlay
					// below, so they are not drawn again as a press highlight.
					if (bazinowframe == 1 || bazinowframe == 2
							|| bazinowframe == 7 || bazinowframe == 9) {
						bazi.frameAt(0).drawAt(g, Global.scrWidth / 2, Global.scrHeight / 2);
					} else {
						bazi.frameAt(0).drawAt(g, Global.scrWidth / 2, Global.scrHeight / 2);
						bazi.frameAt(bazinowframe).drawAt(g, Global.scrWidth / 2, Global.scrHeight / 2);
					}
				}

				Global.joy.draw(g);

				// 技能冷却遮罩
				for (int i = 0; i < Global. isSkillbegan.length; i ++) {

					if (Global.isSkillbegan[i]) {
						int k = 0;
						switch (i) {

							case 0:
								// Cooldown mask height is region height * remaining / total, so a
								// 60 px button with 30 of 90 ticks left shows a 20 px overlay.
								// Skills 0–3 map to cells 1, 7, 9 and 0, and coolingtime[i][1]
								// must not be 0.
								k = bazikuang[0][1].height * Global.coolingtime[0][0] / Global.coolingtime[0][1];
								g.setClip(bazikuang[0][1].x + Global.halfScrW, bazikuang[0][1].y + Global.halfScrH,
										bazikuang[0][1].width, k);
								bazi.frameAt(2).drawAt(g, Global.scrWidth / 2, Global.scrHeight / 2);
								g.setClip(0,0,Global.scrWidth,Global.scrHeight);
								break;
							case 1:
								k = bazikuang[0][7].height * Global.coolingtime[1][0] / Global.coolingtime[1][1];
								g.setClip(bazikuang[0][7].x + Global.halfScrW, bazikuang[0][7].y + Global.halfScrH,
										bazikuang[0][7].width, k);
								bazi.frameAt(7).drawAt(g, Global.scrWidth / 2, Global.scrHeight / 2);
								g.setClip(0,0,Global.scrWidth,Global.scrHeight);
								break;
							case 2:
								k = bazikuang[0][9].height * Global.coolingtime[2][0] / Global.coolingtime[2][1];
								g.setClip(bazikuang[0][9].x + Global.halfScrW, bazikuang[0][9].y + Global.halfScrH,
										bazikuang[0][9].width, k);
								bazi.frameAt(9).drawAt(g, Global.scrWidth / 2, Global.scrHeight / 2);
								g.setClip(0,0,Global.scrWidth,Global.scrHeight);
								break;
							case 3:

								k = bazikuang[0][0].height * Global.coolingtime[3][0] / Global.coolingtime[3][1];
								g.setClip(bazikuang[0][0].x + Global.halfScrW, bazikuang[0][0].y + Global.halfScrH,
										bazikuang[0][0].width, k);
								bazi.frameAt(1).drawAt(g, Global.scrWidth / 2, Global.scrHeight / 2);
								g.setClip(0,0,Global.scrWidth,Global.scrHeight);
								break;
							default:
								break;
						}

					}

				}

			}
		}
		if (Sys.DEBUG_ON && mm.getMainHero() != null) {
			try {
				g.setColor(0xff0000ff);

				/**
				 * 坐标
				 */
				DrawUtil.drawText(g, "Debug-On 坐标："
						+ mm.getMainHero().x / 16 + "-"
						+ mm.getMainHero().y / 16, 0, 0, Graphics.LEFT | Graphics.TOP);
				DrawUtil.drawText(
						g,
						"地图："+
								mm.mapController.mapName, 0,
						Sys.fontHeight,
						Graphics.LEFT | Graphics.TOP);

			} catch (Exception e) {
				Log2.logException(e);
			}
		}

		if (Sys.ALPHA) {
			g.setColor(0xff0000ff);
			DrawUtil.drawText(g,Runtime.getRuntime().freeMemory() / 1024
					+ "/" + Runtime.getRuntime().totalMemory() / 1024, 0, Sys.fontHeight * 2,
					Graphics.LEFT | Graphics.TOP);

		}

		if (Sys.ALPHA && Sys.logString != null) {// 传递到屏幕的错误信息
			g.setFont(Sys.font);
			g.setColor(0xffffffff);
			for (int i = 0; i < Sys.logString.length; i++) {
				if (Sys.logString[i] != null) {
					g.drawString(Sys.logString[i], 0, Sys.fontHeight * (i + 3),
							Graphics.LEFT | Graphics.TOP);
				}
			}
		}

	}

	@Override
	public void keyPressed(int key) {
		super.keyPressed(key);
	}

	@Override
	public void logic() {
		// Script widgets take input instead of the parser. The parser also waits while a compact
		// notification is showing, and map state 3 runs neither.
		if (isPaused()) {
			return;
		}
		if (loadingProgress < loadingStop) {
			return;
		}
		if (MapScene.state != 3) {
			if (Global.isTextBoxActive || Global.isListBoxActive
					|| Global.isChoiceActive || Global.isStoryScreenActive) {
				logicScriptAgent();
			} else if (!(Global.notifing && Global.currNotify != null && TextPanel.compact)) {
				parser.runAll(); // 执行脚本
			}
		}
		checkLogic();
	}

	@Override
	public void clear() {
	}

	/**
	 * 拖拽控制虚拟键盘
	 */
	@Override
	public void pointerDragged(int x, int y) {
		// Drags are ignored on the main menu. On the map in PLAYING state with no script, they
		// slide across the pad buttons.
		if (currSubSys != masterinfo) {
			super.pointerDragged(x, y);
			if (loadingProgress < loadingStop) {
				return;
			}
			currSubSys.pointerDragged(x, y);
			if (currSubSys.equals(mm) && Global.noneActiveScript
					&& (MapScene.state == PLAYING)) {
				Player_Move(x, y, 0);
				if (logTouch) {
					System.out.println("游戏中虚拟键盘");
				}
			}
		}

	}

	/**
	 * 碰撞区域检测（包括虚拟键盘）
	 */
	@Override
	public void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
		if (loadingProgress < loadingStop) {
			return;
		}
		// Two state checks follow. The first sends taps to the pad, soft keys or the more screen,
		// or lets certain menu and cover states through untouched. The second repeats the checks,
		// so in some states the same tap reaches touch() twice; for example, the map in PLAYING
		// state with no script runs touch PLAYING in both.
		currSubSys.pointerPressed(x, y);
		if (currSubSys.equals(mm) && MapScene.state == MENU) {// 虚拟键盘检测
			touch(x, y, CMDLEF_CMDTRIGHT);
			if (logTouch) {
				System.out.println("自定义左右软键(左右下角80x40像素)");
			}
		} else if (currSubSys.equals(masterinfo)
				&& (Global.menuname == 3 && masterinfo.subState != 1
				|| masterinfo.subState == 2 && masterinfo.subMenuIndex == 3)
				|| (currSubSys.equals(cover) && framework.menu.MainMenu.subMode == 1)) {
			// 此状态下不做额外处理
		} else if (currSubSys.equals(masterinfo)
				&& (((masterinfo.subMenuIndex == 2||masterinfo.subMenuIndex == 4) && masterinfo.subState == 2)
				|| masterinfo.subState == 3 || masterinfo.optionState == 6)) {

		} else if (currSubSys.equals(masterinfo)
				&& (((Global.menuname == 3|| masterinfo.scene == 2) && masterinfo.subState == 1)
				|| (((masterinfo.scene == 1&& masterinfo.subState == 2) || (Global.menuname == 1&& masterinfo.subState == 2))))) {

		} else if (currSubSys.equals(cover)
				&& framework.menu.MainMenu.screenState == 3
				&& framework.menu.MainMenu.subMode == 0
				&& cover.dialogOpen) {

		} else if (currSubSys.equals(mm) && MapScene.state == PLAYING
				&& Global.noneActiveScript) {// 虚拟键盘检测
			touch(x, y, PLAYING);
			if (logTouch) {
				System.out.println("游戏中虚拟键盘");
			}
		} else if (currSubSys.equals(moreRecommend)) {
			touch(x, y, MORE);
			if (logTouch) {
				System.out.println("更多游戏界面自定义按键");
			}
		} else if (Global.isTextBoxActive || Global.isListBoxActive
				|| Global.isStoryScreenActive || Global.isChoiceActive
				|| Global.notifing
				|| MyGameCanvas.pause
				|| (currSubSys.equals(gameEnd) && gameEnd.state == 0)) {// 触摸屏
			touch(x, y, SCREEN);
			if (logTouch) {
				System.out.println("触摸屏幕");
			}
		}

		if (Global.isTextBoxActive || Global.isListBoxActive
				|| Global.isStoryScreenActive || Global.isChoiceActive
				|| Global.notifing
				|| MyGameCanvas.pause
				|| (currSubSys.equals(gameEnd) && gameEnd.state == 0)) {// 触摸屏
			touch(x, y, SCREEN);
			if (logTouch) {
				System.out.println("触摸屏幕");
			}
		} else if (currSubSys.equals(masterinfo) || currSubSys.equals(mapinfo)) {
			// Main menu 2 tests both the two-button regions (case 5) and the menu pad regions
			// (case 1).
			if (currSubSys.equals(masterinfo)&&Global.menuname==2) {
				touch(x, y, MENU2);
				touch(x, y, MENU);
				if (logTouch) {
					System.out.println("游戏中 右键菜单");
				}
			} else {
				touch(x, y, MENU);
				if (logTouch) {
					System.out.println("非游戏中 虚拟键盘18帧碰撞区域检测");
				}
			}

		} else if (currSubSys.equals(mm) && MapScene.state == MENU) {// 虚拟键盘检测
			touch(x, y, CMDLEF_CMDTRIGHT);
			if (logTouch) {
				System.out.println("自定义左右软键(左右下角80x40像素)");
			}
		} else if (currSubSys.equals(moreRecommend)) {// 虚拟键盘检测
			touch(x, y, MORE);
			if (logTouch) {
				System.out.println("自定义左右软键(左右下角80x40像素)");
			}
		} else if (currSubSys.equals(mm) && MapScene.state == PLAYING
				&& Global.noneActiveScript) {// 虚拟键盘检测

			touch(x, y, PLAYING);

			if (logTouch) {

				System.out.println("游戏中 虚拟键盘0帧碰撞区域检测");
			}
		}

	}

	/**
	 * 触摸释放
	 */
	@Override
	public void pointerReleased(int x, int y) {
		super.pointerReleased(x, y);
		if (loadingProgress < loadingStop) {
			return;
		}
		currSubSys.pointerReleased(x, y);
		// Any release resets the pad highlight to frame 0 and clears key state, so held buttons
		// stop.
		bazinowframe = 0;
		Global.resetKeyState();
	}
}
