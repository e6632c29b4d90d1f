/*
 * Holds the game's shared static state and the helpers that read or reset it: money, hero
 * progress, UI and dialog flags, screen size, shake and combo animation state, and map and
 * save-slot data. Raw key codes pass through standardKey into keyState, or resetKeyState copies
 * the first held virtual key into it. Query methods such as Up, Confirm and Fire then test that
 * single value. loadBin runs once, guarded by loaded: it reads settings and the .bin data tables,
 * probes each save slot with rmsExists, then builds any shared animations that are still null.
 * loadSms and saveSms keep purchase flags in record 1 of their own record store.
 */
package framework;

import app.battle.VirtualJoystick;
import app.battle.EquipSlots;
import app.battle.Hero;

import com.nordanex.achieve.AndroidSystem;

import framework.animation.ColorBox;
import framework.animation.Animation2;
import framework.data.TreasureBox;
import framework.data.SpriteInfo;
import framework.text.TextPanel;
import framework.data.ItemInfo;
import framework.data.NamedCount;
import framework.data.StringTriple;
import framework.menu2.MapLevelTable;
import framework.menu2.MapLevel;
import framework.util.Log2;
import framework.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class Global extends Sys {
	public static final int MAX_SUM = 99;
	public static final int MAX_MONEY = 9999999;
	public static int money=0;//金钱
	public static boolean isAutoUseSupply=true;
	/**
	 * Eight image names that resetAccouterImage indexes with accouterId, so accouterId must stay
	 * within 0..7.
	 */
	public static String[] accouter={"j_0.png","j_1.png","j_2.png","j_3.png","j_4.png","j_5.png","j_6.png","j_7.png"};
	public static Image accouterImg;
	public static int accouterId=0;
	public static int iscout=0;
	public static int isreplace=0;
	public static final int[] weaponParts = {66,67,68,107,115};
	public static final int[] skillWeaponParts={53,54,55,56,57};
	public static int islizi=0;
	public static final int POINTWIDTH=60;
	public static final int POINTHEIGHT=60;
	public static int infocount=0;
	public static int infoStage=0;//脚本阶段
	public static int Stagetime=0;//停留时间
	public static int scanKey;
	
	public static int tmpNpcId;
	public static int tmpWeaponId;
	public static int focusNpc;
	public static int[] choice_pos=new int[4];
	public static int choice_count=0;//选项计数
	public static Animation2 dialogbox;//人物对话背景
	public static int dialog_x=0;
	public static int dialog_y=0;
	public static int dialog_act=0;
	public static int dialog_type=0;
	public static int dialog_textx=0;
	public static int dialog_texty=0;
	public static int dialog_textw=0;
	public static int dialog_texth=0;
	public static ItemInfo[] enemys;
	public static TreasureBox[] boxList;
	public static NamedCount[] itemList;
	public static SpriteInfo[] missions;
	public static VirtualJoystick joy;
	public static Animation2 trueActor;
	public static StringTriple[] npcList;

	public static Hero walkHero;

	public static String[] choiceinfo;

	public static String liziinfo;

	public static int is_showUi = 0;

	public static boolean scaning;

	public static String choiceSelect1;

	public static String choiceSelect2;

	public static boolean isListBoxActive;

	public static String[] listBoxMsg;

	public static boolean isChoiceActive;

	public static String[] textMsg;

	public static boolean isTextBoxActive;

	public static int textBoxNPC;

	public static TextPanel currNotify;

	public static int sceneWidth;

	public static Vector notify = new Vector();

	public static boolean noneActiveScript;

	public static boolean notifing;

	public static long notifyStartTime;

	public static boolean enableSound=false;//音效开关

	public static boolean pointerPressed;// 停留

	public static boolean dragged;// 拖动

	public static boolean isStoryScreenActive;

	public static int keyState;

	public static boolean loaded;//是否初始化

	public static final int KEY_NUM0=48;
	public static final int KEY_NUM1=49;
	public static final int KEY_NUM2=50;
	public static final int KEY_NUM3=51;
	public static final int KEY_NUM4=52;
	public static final int KEY_NUM5=53;
	public static final int KEY_NUM6=54;
	public static final int KEY_NUM7=55;
	public static final int KEY_NUM8=56;
	public static final int KEY_NUM9=57;
	public static final int KEY_STAR=42;
	public static final int KEY_POUND=35;
	public static final int KEY_UP=-1;
	public static final int KEY_DOWN=-2;
	public static final int KEY_LEFT=-3;
	public static final int KEY_RIGHT=-4;
	public static final int KEY_FIRE=-5;
	public static final int KEY_CMDLEFT=-6;
	public static final int KEY_CMDRIGHT=-7;
	/**
	 * Each ORG_KEY value equals the KEY value of the same name, because '0'..'9' are 48..57, '*'
	 * is 42 and '#' is 35. As a result, standardKey returns every listed code unchanged.
	 */
	public static final int ORG_KEY_NUM0='0';
	public static final int ORG_KEY_NUM1='1';
	public static final int ORG_KEY_NUM2='2';
	public static final int ORG_KEY_NUM3='3';
	public static final int ORG_KEY_NUM4='4';
	public static final int ORG_KEY_NUM5='5';
	public static final int ORG_KEY_NUM6='6';
	public static final int ORG_KEY_NUM7='7';
	public static final int ORG_KEY_NUM8='8';
	public static final int ORG_KEY_NUM9='9';
	public static final int ORG_KEY_STAR='*';
	public static final int ORG_KEY_POUND='#';
	public static final int ORG_KEY_UP=-1;
	public static final int ORG_KEY_DOWN=-2;
	public static final int ORG_KEY_LEFT=-3;
	public static final int ORG_KEY_RIGHT=-4;
	public static final int ORG_KEY_FIRE=-5;
	public static final int ORG_KEY_CMDLEFT=-6;
	public static final int ORG_KEY_CMDRIGHT=-7;
	
	/**
	 * halfScrW and halfScrH are computed once when the class initialises (320 and 180 here), so
	 * later assignments to scrWidth or scrHeight leave them unchanged.
	 */
	public static  int scrWidth=640;
	public static  int scrHeight=360;
	public static  int halfScrW=scrWidth >> 1;
	public static  int halfScrH=scrHeight >> 1;
	
	public static int sceneHeight;

	public static int focusMoveX;

	public static int focusMoveY;

	public static boolean shockUp=true;

	public static boolean shockLeft=true;

	public static byte[] shock_displace=new byte[2];

	public static byte shockarray_count=0;

	public static final int shockType_I = 0;

	public static final int shockType_V = 1;

	public static final int shockType_Hor = 2;

	public static Animation2 loading;
	
	public static int disp_frame_count;

	public static int frame_count;

	public static long last_timer;

	public static int shockLimit;

	public static int shockRemain;

	public static byte shockType;

	public static int storyX;

	public static int storyY;

	public static int shockX;

	public static int shockY;

	public static boolean isCheckOk=false;
	
	/**
	 * Four flags written by saveSms and restored by loadSms, in index order.
	 */
	public static boolean []isBuyWeapon=new boolean[4];

	public static int isCheckType;

	public static boolean isMultiple=false;//计费点倍增

	public static boolean isaheadAvtor=false;
	
	public static Vector uiItem=new Vector();
	public static int menuname=0;
	public static int maplevel=0;//地图等级
	public static int isalldead=0;
	public static final int godTime = 50;

	public static boolean isInSkillBuyMoney;
	
	public static boolean isGod=false;

	int aa = 0;
	
	/**
	 * Converts an offset from the screen centre into a screen coordinate; with scrWidth 640,
	 * getRealX(-20) gives 300. Unlike halfScrW, it reads scrWidth on every call.
	 */
	public static final int getRealX(int x) {
		return scrWidth / 2 + x;
	}
	
	public static final int getRealY(int y) {
		return scrHeight / 2 + y;
	}

	public static final boolean KEY_0() {
		return keyState == KEY_NUM0;
	}
	
	public static final boolean KEY_1() {
		return keyState == KEY_NUM1;
	}

	public static final boolean KEY_3() {
		return keyState == KEY_NUM3;
	}

	public static final boolean KEY_7() {
		return keyState == KEY_NUM7;
	}

	public static final boolean KEY_9() {
		return keyState == KEY_NUM9;
	}
	
	/**
	 * Returns 0 when key 1 is held and -1 for any other keyState.
	 */
	public static final int MagicKeys() {
		switch (keyState) {
		case KEY_NUM1:
			return 0;
		}
		return -1;
	}
	
	// 变量keyState的值为0说明没有任何的键被按下
	public static final boolean AnyKey() {
		return keyState != 0;
	}

	/**
	 * Fire, keypad 5 and the left soft key all confirm, so the left soft key also satisfies
	 * LeftCmd in the same frame. Cancel accepts only the right soft key.
	 */
	public static final boolean Confirm() {
		return keyState == KEY_FIRE || keyState == KEY_NUM5||keyState==KEY_CMDLEFT;
	}

	public static final boolean Cancel() {
		return keyState == KEY_CMDRIGHT;
	}

	public static final boolean Star() {
		return keyState == KEY_STAR;
	}

	public static final boolean Pound() {
		return keyState == KEY_POUND;
	}

	/**
	 * Each direction accepts the arrow code or its keypad digit: 2 is up, 8 down, 4 left and 6
	 * right.
	 */
	public static final boolean Up() {
		return keyState == KEY_UP || keyState == KEY_NUM2;
	}

	public static final boolean Down() {
		return keyState == KEY_DOWN || keyState == KEY_NUM8;
	}

	public static final boolean Left() {
		return keyState == KEY_LEFT || keyState == KEY_NUM4;
	}

	public static final boolean Right() {
		return keyState == KEY_RIGHT || keyState == KEY_NUM6;
	}

	/**
	 * Returns true on every frame while AUTO_FIRE is set, whatever key is held.
	 */
	public static final boolean Fire() {
		return AUTO_FIRE || keyState == KEY_FIRE || keyState == KEY_NUM5;
	}
	
	public static final boolean LeftCmd() {
		return keyState==KEY_CMDLEFT;
	}
	
	public static final boolean RightCmd() {
		return keyState==KEY_CMDRIGHT;
	}

	/**
	 * Clears the text box, list box, choice, story screen and scan flags, marks no script as
	 * active and drops every queued notification. Money, hero and map data are left untouched.
	 */
	public static void initData() {
		isTextBoxActive = false;
		isListBoxActive = false;
		isChoiceActive = false;
		isStoryScreenActive = false;
		scaning = false;

		noneActiveScript = true;

		notify.removeAllElements();
	}
	public static long CAROM_START_TIME;

	public static long CAROM_END_TIME;
	public static final int CAROM_ANID_0 = 25;
	public static final int CAROM_ANID_1 = 57;
	public static final int CAROM_NUM_ANID_0 = 15;
	public static final int CAROM_NUM_ANID_1 = 47;
	public static int CAROM_NUM = 0;
	public static int CAROM_STATE = -1;
	public static Animation2 CAROM_ANI;
	public static Animation2 CAROM_NUM_ANI[] = new Animation2[10];
	public static ColorBox CAROM_COLL;
	public static int[] colorLoc;
	public static int[] colorArray;

	public static int curGodTime = 0;

	public static boolean isShowBossHp = false;

	public static boolean ishuaJianPan=false;

	/**
	 * loaded is set before any reading, so a second call does nothing even if a file failed to
	 * load. Each table loader catches its own exception, so one bad file does not stop the rest.
	 * The tables load before the save slots are probed and before the shared animations are built.
	 */
	public static void loadBin() {
		if (!loaded) {
			loaded = true;
			
			loadSetting();

			loadItem();
			loadMission();
			loadNpc();

			loadEnemy();
			loadBox();

			try {
				// MapLv.bin layout: int flag count, one signed byte per flag (widened to int), int
				// entry count, then per entry int kind, UTF map id, int level. A read error leaves
				// the arrays allocated but partly filled.
				DataInputStream dis = Utils.openStream(defRoot + "MapLv.bin");
				int flagLen = dis.readInt();
				MapLevelTable.flags = new int[flagLen];
				for (int i = 0; i < MapLevelTable.flags.length; i++) {
					MapLevelTable.flags[i] = dis.readByte();
				}
				int len = dis.readInt();
				MapLevelTable.entries = new MapLevel[len];
				for (int i = 0; i < len; i++) {
					MapLevel re = new MapLevel();
					re.kind = dis.readInt();
					re.mapId = dis.readUTF();
					re.level = dis.readInt();
					MapLevelTable.entries[i] = re;
				}
				dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Fills rmsExists, rmsDate and rmsLvl for slots 0..maxRMSLoc-1 from the stores named
			// rpg_0, rpg_1 and rpg_2. Those arrays were sized from maxRMSLoc at class
			// initialisation.
			for(int i=0;i<maxRMSLoc;i++){
				rmsExists[i]=rmsExists(i, rmsRoot+i);
			}
			
			// Animations that already exist are kept. CAROM_NUM_ANI gets ten separate instances of
			// the same effect file, and CAROM_COLL takes the first rectangle of frame 134.
			if (CAROM_ANI == null) {
				CAROM_ANI = new Animation2(spriteRoot + eff_file_name[0]);
				CAROM_COLL = CAROM_ANI.frameAt(134).getFirstRect();
				for (int i = 0; i < CAROM_NUM_ANI.length; i++) {
					CAROM_NUM_ANI[i] = new Animation2(spriteRoot + eff_file_name[0]);
				}
			}
			
			if(RED_BUFF_ANI == null) {
				RED_BUFF_ANI = new Animation2(spriteRoot + eff_file_name[0]);
			}

			if (dialogbox == null) {
				dialogbox = new Animation2(spriteRoot + "H_00");
			}
			
			if(RED_BACKGROUND_ANI == null) {
				RED_BACKGROUND_ANI = new Animation2(spriteRoot + eff_file_name[0]);
			}
		}
	}

	public static Animation2 RED_BACKGROUND_ANI;
	public static Animation2 RED_BUFF_ANI;
	public static final int RED_BUFF_ANID = 4;
	public static int RED_BUFF_STATE = 0;

	/**
	 * The file starts with a count of bytes that are read and discarded, then the box count, then
	 * one record per box read by TreasureBox.readFrom. On any failure boxList becomes an empty
	 * array rather than null or partly filled, so loops over it still run.
	 */
	public static void loadBox() {//加载宝箱
		try {
			DataInputStream dis = Utils
					.openStream(defRoot + defBox + ".bin");
			int unLockNum=dis.readInt();
			for(int i=0;i<unLockNum;i++){
				dis.readByte();
			}
			int len = dis.readInt();
			boxList = new TreasureBox[len];
			if (ENABLE_LOG)
				System.out.println("load box sum " + boxList.length);
			for (int i = 0; i < boxList.length; i++) {
				boxList[i] = new TreasureBox();
				boxList[i].readFrom(dis);
			}
			dis.close();
		} catch (Exception e) {
			boxList = new TreasureBox[0];
			Log2.logException(e);
		}
	}

	/**
	 * Reads and discards a header string, reads a count, then reads one ItemInfo per enemy, each
	 * given its index as its id. On failure the error is logged, and enemys keeps whatever was
	 * assigned, possibly an array whose later slots are null.
	 */
	public static void loadEnemy() {//加载敌人
		try {
			DataInputStream dis = Utils
					.openStream(defRoot + defEnemy + ".bin");
			dis.readUTF();
			int len = dis.readInt();
			enemys = new ItemInfo[len];
			for (int i = 0; i < enemys.length; i++) {
				enemys[i] = new ItemInfo(i);
				enemys[i].readFrom(dis);
			}
			dis.close();
		} catch (Exception e) {
			Log2.logException(e);
		}
	}

	/**
	 * Reads one enemy straight from the file without touching enemys. It returns null when id is
	 * not below the stored count, or when opening or skipping fails. An exception inside readFrom
	 * returns the partly read object.
	 */
	public static ItemInfo getEnemy(int id) {
		ItemInfo enemy = null;
		try {
			DataInputStream dis = Utils.openStream(defRoot+defEnemy+".bin");
			dis.readUTF();
			if (id < dis.readInt()) {
				// 跳过之前的敌人数据
				for (int i = 0; i < id; i++) {
					dis.readUTF();
					dis.readUTF();
					dis.skip(12);
					dis.readUTF();
					dis.readUTF();
				}
			} else {
				dis.close();
				return null;
			}
			enemy = new ItemInfo(id);
			enemy.readFrom(dis);
			dis.close();
		} catch (Exception e) {
			Log2.logException(e);
		}
		return enemy;
	}

	/**
	 * Each item record is only a UTF name, and NamedCount receives the index as its first
	 * argument, so itemList[i] carries id i.
	 */
	public static void loadItem() {//读取物品
		try {
			DataInputStream dis = Utils
					.openStream(defRoot + defItem + ".bin");
			dis.readUTF();
			int len = dis.readInt();
			itemList = new NamedCount[len];
			for (int i = 0; i < itemList.length; i++) {
				itemList[i] = new NamedCount(i, dis.readUTF());
			}
			dis.close();
		} catch (Exception e) {
			Log2.logException(e);
		}
	}

	public static void loadMission() {//载入任务
		try {
			DataInputStream dis = Utils.openStream(defRoot + defMission
					+ ".bin");
			dis.readUTF();
			int len = dis.readInt();
			missions = new SpriteInfo[len];
			for (int i = 0; i < missions.length; i++) {
				// Java evaluates arguments left to right, so the two ints and two strings are read
				// in the order the constructor takes them.
				missions[i] = new SpriteInfo(dis.readInt(), dis.readInt(),
						dis.readUTF(), dis.readUTF());
			}
			dis.close();
		} catch (Exception e) {
			Log2.logException(e);
		}
	}

	public static void loadNpc() {//加载NPC
		try {
			DataInputStream dis = Utils
					.openStream(defRoot + defNpc + ".bin");
			dis.readUTF();
			int len = dis.readInt();
			npcList = new StringTriple[len];
			for (int i = 0; i < npcList.length; i++) {
				// As in loadMission, argument order is read order: three UTF strings per NPC.
				npcList[i] = new StringTriple(dis.readUTF(), dis.readUTF(), dis
						.readUTF());
			}
			dis.close();
		} catch (Exception e) {
			Log2.logException(e);
		}
	}

	public static byte[] skilllevel=new byte[8];//技能级别数组
	public static int heroExp=0; // 英雄经验值
	public static Hashtable sconst = new Hashtable();

	/**
	 * Zeroes skill levels, the walking hero's stat bonuses when a hero exists, money and
	 * experience. Equipment and map progress are reset separately by clearPropState and clearMap.
	 */
	public static void clearHero() {
		for(int i=0;i<skilllevel.length;i++){
			skilllevel[i] = 0;
		}
		if (walkHero != null) {
			walkHero.hpBonus=0;
			walkHero.mpBonus=0;
			walkHero.attackBonus=0;
			walkHero.speedBonus=0;
			walkHero.accuracyBonus=0;
			walkHero.evasionBonus=0;
		}
		money=0;
		heroExp = 0;
	}

	public static boolean ispause=false;
	/**
	 * Releases every key: keyState and all virtual key slots become 0.
	 */
	public static void resetAllKeyState() {
		keyState=0;
		for (int i = 0; i < SimpleGame.jianzhiaa.length; i++) {//全部虚拟键恢复
			SimpleGame.jianzhiaa[i] = 0;
		}
	}
	
	
	public static void resetAccouterImage() {
		accouterImg=Utils.loadImage(spriteRoot+accouter[accouterId]);
	}
	
	/**
	 * First clears the slot of the pointer that AndroidSystem reports as released, skipping this
	 * when that id is -1. It then sets keyState to the first non-zero slot, or to 0 if there is
	 * none. With slots {0, -3, 53}, keyState becomes -3 (left), so an earlier slot wins over a
	 * later one.
	 */
	public static void resetKeyState(){
		if(AndroidSystem.instance.Up_nowptrId!=-1)
		SimpleGame.jianzhiaa[AndroidSystem.instance.Up_nowptrId]=0;
		
		for (int i = 0; i < SimpleGame.jianzhiaa.length; i++) {
			if (SimpleGame.jianzhiaa[i]!= 0) {
				keyState = SimpleGame.jianzhiaa[i];
				break;
			} else {
				keyState = 0;
			}
		}
	}
	
	public static int skilltype=0;//技能类型
	public static int Skillhart=0;
	public static int[][] coolingtime=new int[][]{
		{0,32},
		{0,64},
		{0,64},
		{0,128},
		
	};	
	public static boolean[] isSkillbegan=new boolean[4];
	
	/**
	 * Thirteen map flags, with map 0 the only one open at start.
	 */
	public static int[] ismapopen={1,0,0,0,0,0,0,0,0,0,0,0,0};//地图开启状况
	public static int curopenmap=0;//当前开启
	
	public static int curmap=0;//当前地图
	
	public static int ismo=0;

	public static int shocknum=0;//震动帧数

	/**
	 * Save slot i lives in the record store named rmsRoot + i, while the purchase flags use the
	 * separate store smsRmsRoot.
	 */
	public static String rmsRoot="rpg_";
	public static String smsRmsRoot="rpg_sms";
	public static int maxRMSLoc=3;
	public static boolean[] rmsExists=new boolean[maxRMSLoc];//Save存在
	
	public static String[] rmsDate=new String[maxRMSLoc];
	
	public static String[] rmsLvl=new String[maxRMSLoc];//Save地图等级
	
	public static byte gameinfo_state=0;
	
	/**
	 * Record 1 holds isCheckOk, isMultiple and four isBuyWeapon flags, in the same order saveSms
	 * writes them. When the store is new or has no record 1, the exception is caught and the flags
	 * keep their current values.
	 */
	public static void loadSms(){
		try {
			RecordStore sms_data=RecordStore.openRecordStore(smsRmsRoot,true);
			byte[] smsdatas=sms_data.getRecord(1);
			ByteArrayInputStream bis=new ByteArrayInputStream(smsdatas);
			DataInputStream dis=new DataInputStream(bis);
			isCheckOk=dis.readBoolean();
			isMultiple=dis.readBoolean();
			for (int i = 0; i < isBuyWeapon.length; i++) {
				isBuyWeapon[i]=dis.readBoolean();
				System.out.println("=============== ");
			}
			if (ENABLE_LOG)
				System.out.println("loadsms");
			sms_data.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveSms(){
		try {
			RecordStore sms_data=RecordStore.openRecordStore(smsRmsRoot, true);
			ByteArrayOutputStream bos=new ByteArrayOutputStream();
			DataOutputStream dos=new DataOutputStream(bos);
			dos.writeBoolean(isCheckOk);
			dos.writeBoolean(isMultiple);
			for (int i = 0; i < isBuyWeapon.length; i++) {
				dos.writeBoolean(isBuyWeapon[i]);
			}
			byte[] bs=bos.toByteArray();
			// A store with any record is taken to hold the flags in record 1. Otherwise addRecord
			// creates that record, and the first record added to a store gets id 1, which is the
			// one loadSms reads.
			if(sms_data.getNumRecords()>0){
				sms_data.setRecord(1, bs, 0, bs.length);
			}else{
				sms_data.addRecord(bs, 0, bs.length);
			}
			dos.close();
			bos.close();
			sms_data.closeRecordStore();
			if (ENABLE_LOG)
				System.out.println("savesms");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Closes every map, including map 0 which starts open, and resets the current and opened map
	 * indices to 0.
	 */
	public static void clearMap(){
		for (int i = 0; i < ismapopen.length; i++) {
			ismapopen[i]=0;
		}
		curopenmap=0;
		curmap=0;
	}
	
	/**
	 * Marks every equip slot empty with -1 and zeroes every item count.
	 */
	public static void clearPropState(){
		for (int i = 0; i < EquipSlots.equippedIds.length; i++) {
			EquipSlots.equippedIds[i]=-1;
		}
		for (int i = 0; i < EquipSlots.itemCounts.length; i++) {
			EquipSlots.itemCounts[i]=0;
		}
	}
	
	/**
	 * Opening with create set to false throws when the slot's store does not exist, which sends
	 * control to the catch. Otherwise, record 1 must begin with two UTF strings, a save date then
	 * a map level text, and these are cached at index loc. Any failure stores a no-record label,
	 * clears the level text and returns false.
	 */
	public static boolean rmsExists(int loc,String rmsname){
		try {
			// 存档不存在时抛出异常
			RecordStore rms = RecordStore.openRecordStore(rmsname, false);
			rms.closeRecordStore();
			rms=RecordStore.openRecordStore(rmsname,true);
			byte[] data=rms.getRecord(1);
			ByteArrayInputStream bis=new ByteArrayInputStream(data);
			DataInputStream dis=new DataInputStream(bis);
			rmsDate[loc]=dis.readUTF();
			rmsLvl[loc]=dis.readUTF();
			if (ENABLE_LOG)
				System.out.println(rmsname+" exists:"+rmsDate[loc]);
			rms.closeRecordStore();
		} catch (Exception e) {
			Log2.logException(e);
			rmsDate[loc]="无记录";
			rmsLvl[loc]="";
			return false;
		}
		return true;
	}

	/**
	 * listRecordStores returns null when the MIDlet suite owns no stores, which is why the null
	 * check is needed. Names are matched exactly.
	 */
	public static boolean haveRecord(String str) {
		String[] records = RecordStore.listRecordStores();
		if (records != null) {
			for (int n = records.length - 1; n >= 0; n--) {
				if (records[n].equals(str)) {
					return true;
				}
			}
		}
		// check the RMS include rms save record
		return false;
	}

	/**
	 * Stores the frame length in milliseconds using integer division: 25 gives 40 and 30 gives 33.
	 * An fps of 0 throws ArithmeticException.
	 */
	public static void setFps(int fps) {
		INTERVAL = 1000/fps;
	}

	public static void setFrameDuration(int duration) {
		INTERVAL = duration;
	}

	/**
	 * Maps a device key code to a KEY constant and turns any unlisted code into 0, which AnyKey
	 * treats as no key. Since each ORG code equals its KEY code, '5' (53) gives KEY_NUM5 and 100
	 * gives 0.
	 */
	public static int standardKey(int i) {
		switch (i) {
		case ORG_KEY_CMDLEFT:
			i = KEY_CMDLEFT;
			break;
		case ORG_KEY_CMDRIGHT:
			i = KEY_CMDRIGHT;
			break;
		case ORG_KEY_FIRE:
			i = KEY_FIRE;
			break;
		case ORG_KEY_DOWN:
			i = KEY_DOWN;
			break;
		case ORG_KEY_LEFT:
			i = KEY_LEFT;
			break;
		case ORG_KEY_RIGHT:
			i = KEY_RIGHT;
			break;
		case ORG_KEY_STAR:
			i = KEY_STAR;
			break;
		case ORG_KEY_POUND:
			i = KEY_POUND;
			break;
		case ORG_KEY_UP:
			i = KEY_UP;
			break;
		case ORG_KEY_NUM0:
			i = KEY_NUM0;
			break;
		case ORG_KEY_NUM1:
			i = KEY_NUM1;
			break;
		case ORG_KEY_NUM2:
			i = KEY_NUM2;
			break;
		case ORG_KEY_NUM3:
			i = KEY_NUM3;
			break;
		case ORG_KEY_NUM4:
			i = KEY_NUM4;
			break;
		case ORG_KEY_NUM5:
			i = KEY_NUM5;
			break;
		case ORG_KEY_NUM6:
			i = KEY_NUM6;
			break;
		case ORG_KEY_NUM7:
			i = KEY_NUM7;
			break;
		case ORG_KEY_NUM8:
			i = KEY_NUM8;
			break;
		case ORG_KEY_NUM9:
			i = KEY_NUM9;
			break;
		default:
			i = 0;
			break;
		}
		return i;
	}
}
