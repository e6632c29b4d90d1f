/*
 * Holds the game's global switches, tuning numbers, resource folder paths, fonts and startup names
 * as static fields, so every part of the program reads one shared set of values. loadSetting fills
 * part of that state from a text file of space-separated key and value lines. Known keys overwrite
 * the matching static fields, and other two-token lines go into the properties table that
 * getIntProperty and getStrProperty read. Code that reads a field before loadSetting runs gets the
 * default written here.
 */
package framework;

import framework.util.Log2;
import framework.util.Utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

public class Sys {
	// --------------------------- 调试-----------------------------
	public static boolean ENABLE_LOG = false;
	/**
	 * ALPHA, DEBUG_ON and ENABLE_LOG are not final because a "debug" setting line sets all three
	 * to the same value.
	 */
	public static boolean ALPHA = false;
	/**
	 * When this is on, Frame's draw methods also outline each ColorBox and the frame bounds.
	 */
	public static boolean DEBUG_ON = false; //控制画一些辅助线

	// 原始png图片，默认true
	public static boolean USE_ORIGINAL_PNG = true;
	// 动画帧时间的倍数
	public static int FRAME_PER_MM = 100;
	public static int INTERVAL = 80;
	// --------------------------- 性能-----------------------------
	//保存屏幕的图片
	public static final boolean BUF_SCREEN = false;
	public static final boolean BUFF_ALL_MAP = false;
	public static final boolean ENABLE_SHADOW = false;
	// 是否显示blur模块
	public static final boolean ENABLE_BLUR = false;
	public static final boolean ENABLE_MAP_ALPHA = false;
	public static final boolean ENABLE_MAP_PALET = false;

	public static final boolean ENABLE_REFRESHENEMY = true;

	// 默认开启数组来预先读取地图配置文件
	public static final boolean BYTE_LOGIC_MAP = true;
	//缓冲主角的全部帧动作
	public static final boolean BUFF_ALL_FRAME = false;
	//是否使用预读脚本
	public static final boolean PRE_BUFSCRIPT = true;
	//是否使用主角的动作序列
	public static final boolean USE_ACTION_BUF = true;
	//是否限制异常快的显示
	public static final boolean LIMIT_FPS = true;

	//制定NPC的碰撞属性
	public static final boolean NPC_COLLIDABLE = true;//NPC可碰撞

	//NPC的接近距离
	public static final int NPC_CLOSE_DISTANCE = 32;

	public static final boolean BFF_REGION = false;
	// --------------------------- UI -----------------------------
	// 阴影调整方向
	public static final boolean SHADOW_UP = false;
	public static final boolean SHADOW_LEFT = false;
	//阴影位置的纵向修正像素
	public static final int SHADOW_DOWN_FIXPIX = -6;

	/*
	 * 0xAARRGGBB
	 */
	public static final int Shadow_GrayLevel = 0x66000000;
	public static final int Shadow_Xper = 120;
	public static final int Shadow_Yper = 50;

	//alpha透明值
	public static final int alfLevel = 0xC4;
	/** 卡马克卷轴 */
	public static final boolean CARMACKSCROLL_ON = true;

	//是否显示FPS
	public static final boolean SHOW_FPS = false;
	// --------------------------- 文件路径 -----------------------------
	public final static String rootSuffix = "";
	/**
	 * Every resource path starts from this folder: SpriteSet loads its images under spriteRoot,
	 * and loadSetting reads setting.ini from here.
	 */
	public static final String infoRoot = "/rpg/";
	public static final String imgRoot = "/rpg/img/";
	public static final String mapRoot = "/rpg/map/";
	public static final String defRoot = "/rpg/def/";
	public static final String midRoot = "/rpg/mid/";
	public static final String soundRoot = "/rpg/sound/";
	public static final String uiRoot = "/rpg/ui/";
	public static final String sceneRoot = "/rpg/scene/";
	public static final String addPngRoot = "/rpg/add/";
	public static final String spriteRoot = "/rpg/sprite/";
	public static final String scriptRoot = "/rpg/script/";

	// --------------------------- 通用 -----------------------------
	//雷达
	public static boolean ENABLE_RADAR = false;
	public static boolean SHOW_TASK = false; //是否显示任务
	public static boolean SHOW_MAP_NAME = true; //是否显示地图名称
	public static boolean NPC_SHOW_NAME = true; //是否显示NPC名称

	public static String[] logString = new String[10];

	public static boolean AUTO_FIRE = false; //自动开枪
	public static boolean MODE_UNDEAD = false; //无敌模式

	// 视觉的全局参数
	/** 主角移动时镜头每次移动的像素 */
	public static int cameraMoveStep = 20;
	/** 主角的心情图 */
	public static String roleEmo = "Emo00";
	/** 主角的任务图 */
	public static String roleTask = "task";
	/** 传送特效 */
	public static String mapLink = "fire";
	/** 脚本初始化 */
	public static String initScript = "init";
	/** 地图名 */
	public static String initMap = "map01";
	/** 初始X坐标 */
	public static int initX = 0;
	/** 初始Y坐标 */
	public static int initY = 0;
	/** 默认交互宝箱精灵动作 */
	public static String boxSpr = "A_14";

	/** 默认道具配置譬*/
	public static String defItem = "Item";
	/** 默认Buf配置譬*/
	public static String defBuf = "Buf";
	/** 默认任务配置譬*/
	public static String defMission = "Mission";
	/** 默认NPC配置譬 */
	public static String defNpc = "Npc";
	/** 默认敌人配置譬 */
	public static String defEnemy = "Enemy";
	/** 默认宝箱配置譬 */
	public static String defBox = "Treasure";

	/** 默认特效配置譬 */
	public static final String[] eff_file_name = { "A_00" };

	/**
	 * Holds each two-token setting line whose key loadSetting does not handle itself, with both
	 * key and value kept as strings.
	 */
	static public Hashtable properties = new Hashtable();

	/**
	 * Parses the stored string on every call. A missing key passes null to Integer.parseInt, which
	 * throws NumberFormatException, and a non-numeric value throws the same.
	 */
	static public int getIntProperty(String key) {
		return Integer.parseInt((String) properties.get(key));
	}

	/**
	 * Returns null when the key was never loaded.
	 */
	static public String getStrProperty(String key) {
		return (String) properties.get(key);
	}

	/**
	 * Static initializers run in declaration order, so font must be created before fontHeight and
	 * fontWidth read it.
	 */
	static public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static public int fontHeight = font.getHeight();

	/**
	 * Width of one CJK glyph, usable as the width of a full-width character.
	 */
	static public int fontWidth = font.charWidth('啊');
	static public Font fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

	//适合横屏
	static public Font fontMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	static public int fontHeight_Medium = fontMedium.getHeight();
	static public int fontWidth_Medium = fontMedium.charWidth('啊');

	/**
	 * Reads the whole setting file, splits it on CRLF into lines and each line on single spaces,
	 * then applies every line that has at least two tokens. For example, "map map03" sets initMap
	 * to "map03", "initX 64" sets initX to 64, and "level 3" is stored in properties under
	 * "level". A known key with extra tokens still uses only the second token. An IOException is
	 * logged and leaves every field as it was.
	 */
	public static void loadSetting() {
		try {
			DataInputStream dis = Utils.openStream(setting);
			// The buffer is sized from available(), which is taken here as the file length, and
			// the bytes are decoded with the platform default charset.
			byte[] bs = new byte[dis.available()];
			dis.read(bs);
			dis.close();

			String[] lines = Utils.splitString(new String(bs), "\r\n");
			for (int i = 0; i < lines.length; i++) {
				String[] temp = Utils.splitString(lines[i], " ");
				if (temp.length >= 2) {
					if (temp[0].equals("item")) {
						defItem = temp[1];
					} else if (temp[0].equals("enemy")) {
						defEnemy = temp[1];
					} else if (temp[0].equals("mission")) {
						defMission = temp[1];
					} else if (temp[0].equals("npc")) {
						defNpc = temp[1];
					} else if (temp[0].equals("box")) {
						defBox = temp[1];
					} else if (temp[0].equals("task")) {
						roleTask = temp[1];
					} else if (temp[0].equals("mapLink")) {
						mapLink = temp[1];
					} else if (temp[0].equals("roleEmo")) {
						roleEmo = temp[1];
					} else if (temp[0].equals("map")) {
						initMap = temp[1];
					} else if (temp[0].equals("initScript")) {
						initScript = temp[1];
					} else if (temp[0].equals("initX")) {
						// A non-numeric value makes parseInt throw NumberFormatException, which is
						// not caught here because only IOException is handled.
						initX = Integer.parseInt(temp[1]);
					} else if (temp[0].equals("initY")) {
						initY = Integer.parseInt(temp[1]);
					} else if (temp[0].equals("boxSpr")) {
						boxSpr = temp[1];
					} else if (temp[0].equals("debug")) {
						// Any value other than exactly "true" turns all three debug flags off.
						if (temp[1].equals("true")) {
							DEBUG_ON = ALPHA = ENABLE_LOG = true;
						} else {
							DEBUG_ON = ALPHA = ENABLE_LOG = false;
						}
					} else if (temp[0].equals("usePng")) {
						USE_ORIGINAL_PNG = temp[1].equals("true");
					} else if (temp.length == 2) {
						properties.put(temp[0], temp[1]);
					}
				}
			}
		} catch (IOException ex) {
			Log2.logException(ex);
		}
	}
	// --------------------------- setting -----------------------------
	public static final String setting = Sys.infoRoot + "setting.ini";
	/**
	 * setting and debugFile are compile-time constants built from infoRoot, so loadSetting can use
	 * setting even though it is declared after the method.
	 */
	public static final String debugFile = Sys.infoRoot + "debug.property";
}
