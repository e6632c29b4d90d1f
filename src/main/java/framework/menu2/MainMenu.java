package framework.menu2;

import app.battle.EquipSlots;
import app.battle.Hero;
import app.battle.MagicData;
import framework.Global;
import framework.SimpleGame;
import framework.SubSys;
import framework.Sys;
import framework.save.RecordWriter;
import framework.script.ScriptCommands;
import framework.animation.Animation2;
import framework.animation.ColorBox;
import framework.util.FontImage;
import framework.util.Utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu implements EquipSlots, SubSys {
	/**
	 * Header values of Supply.bin, one signed byte widened to int per entry. Static, so every
	 * MainMenu instance shares the table loaded by the first constructor.
	 */
	public static int[] supplyHeader;
	/**
	 * Supply records in file order, indexed directly by item id for the supply ids below 14 (the
	 * cursor in the buy tab, itemIds entries on the supply tab, shopIndexes entries below 14).
	 */
	public static SupplyDef[] supplyDefs;
	public static int[] equipHeader;
	/**
	 * Equipment records in file order, indexed by item id minus 14, so item id 20 reads
	 * equipDefs[6]. applyEquip and removeEquip take that reduced index, not the raw id.
	 */
	public static EquipDef[] equipDefs;
	public static int[] missionHeader;
	/**
	 * Mission text records, looked up by selectedSlot in drawMissions; setSlot chooses which one
	 * is shown.
	 */
	public static TextEntry[] missionDefs;

	// Hit areas of the individual menu pages
	private ColorBox[] mainKeys;
	private ColorBox[] inventoryKeys;
	private ColorBox[] skillKeys;
	private ColorBox[] missionKeys;
	private ColorBox[] itemKeys;
	private ColorBox[] equipKeys;
	private ColorBox[] skillLevelKeys;
	private ColorBox[] optionKeys;
	private ColorBox[] confirmKeys;
	private ColorBox[] settingsKeys;
	private ColorBox[] soundKeys;
	private ColorBox[] helpKeys;
	private ColorBox[] archiveKeys;
	private ColorBox[] shopKeys;
	/**
	 * A second sprite set created from the same resource in init. Drawing code sets its action (20
	 * for the message box, 21 for the grid cursor, 22 for the skill cursor) without changing the
	 * action state of spriteSheet, which is drawing the page itself.
	 */
	private Animation2 cursorSprite;
	private String itemName;
	private int textColor;
	/**
	 * Equipment ids offered on the buy tab, filled by buildPageList with 14 through 35 in
	 * ascending order, so buyIndexes[cursor - 14] is the id under a cursor of 14 or more.
	 */
	private Integer[] buyIndexes;
	/**
	 * Owned item ids below itemCap, in ascending order, listed on the sell tab; the sell cursor
	 * indexes this array, not item ids.
	 */
	private Integer[] shopIndexes;
	private Integer[] rewardIndexes;
	private Image soundImage;
	/**
	 * Chooses which half of soundImage is shown: 0 the left half and 1 the right half.
	 * handleSettingsDialogs turns it into Global.enableSound when confirmed.
	 */
	private int soundOffset;
	private String[] helpLines;
	/**
	 * Help scroll position counted in whole lines, kept between 0 and helpLines.length - 1.
	 */
	private int helpScroll;
	private Integer[] wonRewards;
	private int archiveSlot;
	private ColorBox[] subRects;
	private Integer[] itemIds;
	private Image expBarImage;
	/**
	 * Grid cursor whose meaning depends on the page: on the items page an index into itemIds, on
	 * the buy tab the item id itself, and on the sell tab an index into shopIndexes. It is a byte,
	 * so every assignment casts.
	 */
	private byte cursor;
	private int unitPrice;
	private int maxBuy;
	public Animation2 spriteSheet;
	public ColorBox[] menuRects;
	public ColorBox[] dialogRects;
	public boolean saveFlag;
	public int subMenuIndex;
	/**
	 * Maps scene to the spriteSheet frame whose rectangles become menuRects. The constructor fills
	 * it with 0, 1, 2, 3, so each scene uses the frame of the same number.
	 */
	private int[] sceneFrames;
	/**
	 * Phase of the character pages: 0 plays the opening animation, 1 shows the page and accepts
	 * input, 2 plays the closing animation and then hands control back to game.mm.
	 */
	private int introPhase;
	/**
	 * Step within the current page, shared by all pages: usually 0 for browsing, 1 for a
	 * selection, 2 for a confirmation dialog and 3 for a result message, though each handler gives
	 * the values its own meaning.
	 */
	public byte subState;
	/**
	 * Highlighted entry of the system menu, or the active tab of the shop (0 buy, 1 sell). drawBuy
	 * and drawMain both read it to place the highlight frame.
	 */
	private byte pageIndex;
	private final int stateNone;
	public final int idleHandle;
	public final int activeHandle;
	private final int stateDone;
	public int scene;
	private int slot;
	private int columns;
	private int firstWeaponId;
	private int firstEquipId;
	private int firstAccessoryId;
	private int firstShoesId;
	private int firstSupplyId;
	/**
	 * One [start, end) row of item ids per tab slot, built in the constructor from the first-id
	 * fields. buildItemList scans exactly one row, so a new item band needs a new row here.
	 */
	public int[][] tabIdRanges;
	/**
	 * Row of the selected skill inside the visible window; the selected skill index is always
	 * listPos + listScroll.
	 */
	private int listPos;
	/**
	 * Index of the first skill shown in the visible window of listSize rows.
	 */
	private int listScroll;
	private int listSize;
	private int animCounter;
	private int textScroll;
	private int actionIndex;
	private int actionCount;
	private String[] skillNames;
	private int selectedSlot;
	/**
	 * Mirrors pageIndex in the shop and decides which branch of handleShop and drawBuy runs: 0
	 * buy, 1 sell.
	 */
	private byte tabMode;
	/**
	 * Number of cells per grid row in the shop; the cursor row is cursor / columnsPerPage and its
	 * column cursor % columnsPerPage.
	 */
	private byte columnsPerPage;
	/**
	 * Shop boundary between supplies and equipment, the same value as firstEquipId: cells and ids
	 * below it use supplyDefs and iconSetTwo, and the rest use equipDefs and iconSetOne at id -
	 * 14.
	 */
	private byte firstItemId;
	/**
	 * Exclusive upper item id for shop lists, so ids 36 and up are neither offered nor listed for
	 * sale.
	 */
	private byte itemCap;
	/**
	 * First grid row shown in the shop and item pages; drawing subtracts pageOffset rows from
	 * every y position and the clamp methods set it.
	 */
	private byte pageOffset;
	private byte startRow;
	/**
	 * Number of tappable grid cells checked per tick, matched by itemKeys 12 through 29: three
	 * rows of six.
	 */
	private byte visibleRows;
	/**
	 * Rows shown below the first visible row; the drawing loops show visibleRowCount + 1 rows, and
	 * the clamp methods keep the cursor on at most the last of them.
	 */
	private int visibleRowCount;
	private int pageCount;
	/**
	 * Quantity in the shop dialog, used for both buying and selling and reset to 1 whenever a
	 * dialog closes.
	 */
	private int buyCount;
	/**
	 * Outcome shown in shop subState 3: 0 purchase done, 1 not enough merit (offers payment), 3
	 * sale done.
	 */
	private int buyResult;
	/**
	 * Text colors indexed by equipment quality; entry 8 is the plain text color used for supplies
	 * and prices.
	 */
	private int[] palette;
	/**
	 * Number of sell-grid cells that respond to taps on the current page, computed each tick in
	 * handleShop from shopIndexes and pageOffset.
	 */
	int sellRowLimit;
	/**
	 * Entry of mainMenuNames that was opened from the system menu; drawMain and handleMain act
	 * only on modes 3 (reel) and 5 (settings) once subState leaves 0.
	 */
	public int menuMode;
	private String[] mainMenuNames;
	private String[] resultLabels;
	private String[] rewardNames;
	private int[] rewards;
	private int[] rewardColors;
	/**
	 * State of the reward reel on the system menu: 0 idle, 1 speeding up, 2 rolling, 3 slowing
	 * down, 4 stopped, 6 payment prompt, 7 purchase prompt.
	 */
	public int optionState;
	private String[] optionNames;
	/**
	 * Set when the payment prompt of the reel is confirmed; cleared when the player leaves the
	 * stopped reel.
	 */
	public boolean paymentRequested;
	public final int bigNumber;
	/**
	 * Vertical pixel offset of each of the 18 reel entries, reduced while the reel turns and
	 * raised by the reel length in drawMain when an entry leaves the top of the window.
	 */
	private int[] reelOffsets;
	/**
	 * Pixels the reel moves per tick while it speeds up or slows down, from 0 up to the row height
	 * and back down to 1.
	 */
	private int reelStep;
	/**
	 * Indexes of reel entries that were fully inside the window when the reel stopped, waiting for
	 * grantRewards.
	 */
	private Vector pendingRewards;
	private boolean pendingFlag;
	private String[] archiveNames;
	/**
	 * Map names without the ".map" suffix on which isNoSaveMap reports true and saving is refused.
	 */
	private final String[] noSaveMaps;
	public boolean locked;
	public SimpleGame game;

	/**
	 * Constructs the menu and loads the shared item definitions.
	 *
	 * @param game the parent simple game that owns this menu
	 */
	public MainMenu(SimpleGame game) {
		// Index 0 keeps its default of 0, so scenes 0 to 3 map to frames 0 to 3.
		int[] table = new int[4];
		table[1] = 1;
		table[2] = 2;
		table[3] = 3;
		sceneFrames = table;
		introPhase = 0;
		subState = 0;
		pageIndex = 0;
		stateNone = 0;
		idleHandle = 1;
		activeHandle = 2;
		stateDone = 3;
		scene = 0;
		slot = 0;
		columns = 4;
		// Item ids form consecutive bands: 0–13 supplies, 14–20, 21–28, 29–35 and 36 up. These
		// starts feed tabIdRanges and every icon and equipDefs lookup that subtracts firstEquipId.
		firstWeaponId = 36;
		firstEquipId = 14;
		firstAccessoryId = 21;
		firstShoesId = 29;
		firstSupplyId = 0;
		// Each row is the half-open id range [start, end) of one tab, indexed by slot. Slot 0
		// covers 36 up to the end of itemCounts, 1 covers 14–20, 2 covers 29–35, 3 covers 21–28,
		// and slot 4 covers 0–13, the supplies.
		tabIdRanges = new int[][] { { firstWeaponId, itemCounts.length }, { firstEquipId, firstAccessoryId }, { firstShoesId, firstWeaponId },
				{ firstAccessoryId, firstShoesId }, { firstSupplyId, firstEquipId } };
		listPos = 0;
		listScroll = 0;
		// Four skill rows are visible at once; with eight skill names listScroll can reach 4,
		// where the window shows skills 4 to 7.
		listSize = 4;
		animCounter = 0;
		textScroll = 0;
		actionIndex = 0;
		// The potion dialog offers two actions: index 0 uses the potion and index actionCount - 1,
		// here 1, makes it the automatic refill.
		actionCount = 2;
		skillNames = new String[] { "\u767e\u88c2", "\u706d\u5730", "\u5584\u5ff5", "\u8bdb\u4ed9", "\u9759\u6c14", "\u51dd\u795e",
				"\u84c4\u529b", "\u5165\u5fae" };
		selectedSlot = 0;
		tabMode = 0;
		// Shop grid geometry: six cells per row, equipment from id 14, the list ending before id
		// 36, and three visible rows (visibleRowCount 2 plus the first row) that hold the 18 cells
		// visibleRows counts.
		columnsPerPage = 6;
		firstItemId = 14;
		itemCap = 36;
		pageOffset = 0;
		startRow = 0;
		visibleRows = 18;
		visibleRowCount = 2;
		pageCount = 0;
		buyCount = 1;
		buyResult = 0;
		// Nine colors, indexed by equipment quality and with entry 8 as the plain text color.
		palette = new int[] { 16777215, 393024, 215046, 450553, 2702312, 16711896, 8061585, 5837587, 16777215 };
		sellRowLimit = 0;
		menuMode = 0;
		// Six entries whose positions are the menuMode values handled in handleMain, 0 to 5.
		mainMenuNames = new String[] { "\u4fdd\u5b58\u6e38\u620f", "\u7b49\u7ea7\u7ffb\u500d", "\u8d2d\u4e70\u529f\u5fb7",
				"\u4e94\u5377\u79d8\u5b9d", "\u5341\u500d\u7ecf\u9a8c", "\u7cfb\u7edf\u8bbe\u7f6e" };
		resultLabels = new String[] {
				"\u5b8c\u6210\u4efb\u52a1\u5f97\u5206\uff1a",
				"\u4e3b\u89d2\u7b49\u7ea7\u5f97\u5206\uff1a",
				"\u6280\u80fd\u5347\u7ea7\u5f97\u5206\uff1a",
				"\u6e38\u620f\u901a\u5173\u5f97\u5206\uff1a",
				"\u5408\u8ba1\uff1a" };
		// The 18 reel entries in reel order; entry i draws at row i and pays out the pair
		// rewards[2i], rewards[2i + 1].
		rewardNames = new String[] {
				"\u6708\u795e\u5251 ",
				"\u9189\u751f\u68a6\u6b7b*20",
				"\u516d\u9053\u8f6e\u56de*10 ",
				"\u5343\u5e74\u866b*5 ",
				"3\u4e07\u529f\u5fb7",
				"1\u4e07\u529f\u5fb7",
				"\u516d\u9053\u8f6e\u56de*3",
				"\u7d2b\u91d1\u78d0\u9f99\u7532",
				"\u5343\u5e74\u866b*20",
				"\u5e73\u6b65\u9752\u4e91\u9774 ",
				"1\u4e07\u529f\u5fb7",
				"2\u4e07\u529f\u5fb7",
				"\u5b54\u96c0\u7fce*20",
				"\u5947\u95e8\u9041\u7532",
				"\u5730\u72f1\u7075\u829d*20",
				"\u5929\u9f99\u6c34*20",
				"2\u4e07\u529f\u5fb7",
				"1\u4e07\u529f\u5fb7" };
		// Pairs of (item id or -1 for merit, amount) per reward
		rewards = new int[] {
				41, 1, 9, 20, 13, 10, 10, 5, -1, 30000,
				-1, 10000, 13, 3, 20, 1, 10, 20, 35, 1,
				-1, 10000, -1, 20000, 8, 20, 27, 1, 12, 20,
				11, 20, -1, 20000, -1, 10000 };
		// Text color of each reel entry, in the same order as rewardNames. Both hold 18 entries, as
		// do reelOffsets and the 18 pairs of rewards.
		rewardColors = new int[] {
				14813721, 1706976, 14813721, 0, 14813721, 16777215, 0, 14813721, 1706976, 14813721,
				16777215, 0, 1706976, 14813721, 1706976, 1706976, 1706976, 16777215 };
		optionState = 0;
		// Five settings entries; drawSettings and handleOptions both start at index 1, so entry 0
		// is neither drawn nor selectable there.
		optionNames = new String[] {
				"\u79ef\u5206\u4e0a\u4f20",
				"\u968f\u8eab\u5546\u5e97",
				"\u97f3\u91cf\u8bbe\u7f6e",
				"\u6e38\u620f\u5e2e\u52a9",
				"\u56de\u4e3b\u83dc\u5355" };
		paymentRequested = false;
		bigNumber = 40000;
		// One offset per reel entry, all starting at 0 so the reel begins in table order;
		// resetReel restores this.
		reelOffsets = new int[18];
		reelStep = 0;
		pendingRewards = new Vector();
		pendingFlag = false;
		archiveNames = new String[] {
				"\u5b58\u6863\u4e00",
				"\u5b58\u6863\u4e8c",
				"\u81ea\u52a8\u5b58\u6863" };
		noSaveMaps = new String[] { "Map_00", "Map_07", "Map_11", "Map_21", "Map_24", "Map_29", "Map_30", "Map_39", "Map_58",
				"Map_61", "Map_65", "Map_66" };
		locked = false;
		this.game = game;
		// The static tables load only while still null, so only the first instance reads the
		// files. A loader that fails before allocating its array leaves it null, and the next
		// construction tries again.
		if (supplyDefs == null) {
			loadSupplies();
		}
		if (equipDefs == null) {
			loadEquipment();
		}
		if (missionDefs == null) {
			loadMissions();
		}
	}

	/**
	 * Applies the stat bonuses of an equipment definition to the hero.
	 *
	 * @param idx index into {@link #equipDefs} whose stats get applied
	 */
	public static void applyEquip(int idx) {
		// defenseBonus is added to baseSpeed and critBonus to baseAccuracy; removeEquip subtracts
		// the same five fields from the same targets, so the two must change together. recalcStats
		// then turns the base values into the shown stats.
		Global.walkHero.baseAttack += equipDefs[idx].attackBonus;
		Global.walkHero.baseSpeed += equipDefs[idx].defenseBonus;
		Global.walkHero.baseMp += equipDefs[idx].mpBonus;
		Global.walkHero.baseAccuracy += equipDefs[idx].critBonus;
		Global.walkHero.baseEvasion += equipDefs[idx].dodgeBonus;
		Global.walkHero.recalcStats();
	}

	/**
	 * Draws the items page: money, the five slot tabs, the owned-item grid with counts, the
	 * equipped icons, and then detail text or a dialog chosen by subState. Every position is a
	 * menuRects offset added to the screen centre.
	 */
	private void drawItems(Graphics g) {
		String textMoney = "" + Global.money;
		// menuRects coordinates are relative to the screen centre, which is why halfScrW and
		// halfScrH are added to every x and y on this page.
		int lX = Global.halfScrW + menuRects[7].x;
		int lY = Global.halfScrH + menuRects[7].y;
		int lW = menuRects[7].width;
		FontImage.drawString(g, textMoney, lX, lY, 9, 13, 12, 2, 0, lW);

		// selection frame of the equipment slot tabs
		drawFrame(g, menuRects[2].x + Global.halfScrW, menuRects[2].y + slot * menuRects[2].height + Global.halfScrH, 6, spriteSheet);
		// Tab 4 holds supplies, which have no equipped cell, so the equipped-slot highlight is
		// drawn only for tabs 0 to 3.
		if (slot != 4) {
			drawFrame(g, menuRects[1].x + Global.halfScrW, menuRects[1].y + slot * menuRects[2].height + Global.halfScrH, 5, spriteSheet);
		}
		FontImage.drawString(g, "\u6b66\u5668", menuRects[2].x + Global.halfScrW, menuRects[2].y + Global.halfScrH, 14, 14, 10, 0, 0,
				menuRects[2].width);
		FontImage.drawString(g, "\u8863\u670d", menuRects[2].x + Global.halfScrW, menuRects[2].y + Global.halfScrH + menuRects[2].height, 14,
				14, 10, 0, 0, menuRects[2].width);
		FontImage.drawString(g, "\u978b\u5b50", menuRects[2].x + Global.halfScrW, menuRects[2].y + Global.halfScrH + menuRects[2].height * 2,
				14, 14, 10, 0, 0, menuRects[2].width);
		FontImage.drawString(g, "\u9970\u54c1", menuRects[2].x + Global.halfScrW, menuRects[2].y + Global.halfScrH + menuRects[2].height * 3,
				14, 14, 10, 0, 0, menuRects[2].width);
		FontImage.drawString(g, "\u836f\u54c1", menuRects[2].x + Global.halfScrW, menuRects[2].y + Global.halfScrH + menuRects[2].height * 4,
				14, 14, 10, 0, 0, menuRects[2].width);
		// item icons and counts
		for (int numM = 0; numM < itemIds.length; numM++) {
			// Ids below firstEquipId (14) are supplies and use their own id as the icon frame.
			// Higher ids use the equipment icon at id - 14.
			if (itemIds[numM].intValue() < firstEquipId) {
				drawFrame(g, menuRects[0].x + Global.halfScrW + numM % columns * menuRects[0].width,
						menuRects[0].y + numM / columns * menuRects[0].height + Global.halfScrH, itemIds[numM].intValue(),
						game.mm.iconSetTwo);
			} else {
				drawFrame(g, menuRects[0].x + Global.halfScrW + numM % columns * menuRects[0].width,
						menuRects[0].y + numM / columns * menuRects[0].height + Global.halfScrH,
						itemIds[numM].intValue() - firstEquipId, game.mm.iconSetOne);
			}
			// Each count sits in the cell of its icon: with columns 4, list position 5 lands in
			// column 1 of row 1, the second cell of the second row.
			FontImage.drawString(g, "" + itemCounts[itemIds[numM].intValue()],
					menuRects[9].x + Global.halfScrW + numM % columns * menuRects[9].width,
					menuRects[9].y + Global.halfScrH + numM / columns * menuRects[9].height, 6, 7, 11, 3, 1, menuRects[9].width);
		}

		// An entry of -1 leaves its slot empty; other entries are raw ids drawn with iconSetOne
		// frame id - 14.
		for (int numM = 0; numM < equippedIds.length; numM++) {
			if (equippedIds[numM] != -1) {
				drawFrame(g, menuRects[1].x + Global.halfScrW, menuRects[1].y + menuRects[1].height * numM + Global.halfScrH,
						equippedIds[numM] - firstEquipId, game.mm.iconSetOne);
			}
		}
		// While browsing (subState 0) on an equipment tab, the name and description of the item
		// already equipped there are shown, colored by its quality.
		if (slot != 4 && subState == 0 && equippedIds[slot] != -1) {
			this.textColor = palette[equipDefs[equippedIds[slot] - firstEquipId].quality];
			g.setColor(this.textColor);
			g.drawString(equipDefs[equippedIds[slot] - firstEquipId].name, menuRects[8].x + Global.halfScrW,
					menuRects[8].y + Global.halfScrH, 0);
			// The description is clipped to rect 3 and moved up by textScroll so long text scrolls
			// through the box; the clip is restored right after drawing.
			g.setClip(menuRects[3].x + Global.halfScrW, menuRects[3].y + Global.halfScrH, menuRects[3].width, menuRects[3].height);
			g.setColor(16777215);
			String[] str = Utils.wrapTextByFont(Global.font, equipDefs[equippedIds[slot] - firstEquipId].description,
					menuRects[3].width);
			for (int curIndex = 0; curIndex < str.length; curIndex++) {
				g.drawString(str[curIndex], menuRects[3].x + Global.halfScrW,
						menuRects[3].y + Global.halfScrH + Global.fontHeight * curIndex - this.textScroll, 0);
			}
			g.setClip(0, 0, Global.scrWidth, Global.scrHeight);
			// textScroll grows one pixel per paint; once every line has passed it restarts at
			// minus the box height, so the text enters again from below. With 3 lines of 12 pixels
			// and a 40-pixel box it runs up to 36, then resets to -40.
			textScroll++;
			if (textScroll >= str.length * Global.fontHeight) {
				textScroll = -menuRects[3].height;
			}
		}

		FontImage.drawString(g, "\u786e\u5b9a", menuRects[4].x + Global.halfScrW, menuRects[4].y + Global.halfScrH, 14, 14, 10, 0, 0,
				menuRects[4].width);
		FontImage.drawString(g, "\u8fd4\u56de", menuRects[5].x + Global.halfScrW, menuRects[5].y + Global.halfScrH, 14, 14, 10, 0, 0,
				menuRects[5].width);

		// A selected cell (subState 1) gets the cursor sprite, moved up by pageOffset rows to
		// match the grid.
		if (subState == 1) {
			this.cursorSprite.setAction(21, -1);
			this.cursorSprite.draw(g, menuRects[0].x + cursor % columns * menuRects[0].width + Global.halfScrW,
					menuRects[0].y + cursor / columns * menuRects[0].height + Global.halfScrH - pageOffset * menuRects[0].height);
			// With an empty list there is nothing under the cursor, so no detail text is drawn.
			if (itemIds.length > 0) {
				// Tabs 0 to 3 hold equipment read from equipDefs at id - 14; tab 4 holds supplies
				// read from supplyDefs at the id itself.
				if (slot < 4) {
					this.textColor = palette[equipDefs[itemIds[cursor].intValue() - firstEquipId].quality];
					g.setColor(this.textColor);
					g.drawString(equipDefs[itemIds[cursor].intValue() - firstEquipId].name, menuRects[8].x + Global.halfScrW,
							menuRects[8].y + Global.halfScrH, 0);
					g.setClip(menuRects[3].x + Global.halfScrW, menuRects[3].y + Global.halfScrH, menuRects[3].width, menuRects[3].height);
					g.setColor(16777215);
					String[] str = Utils.wrapTextByFont(Global.font, equipDefs[itemIds[cursor].intValue() - firstEquipId].description,
							menuRects[3].width);
					for (int curIndex = 0; curIndex < str.length; curIndex++) {
						g.drawString(str[curIndex], menuRects[3].x + Global.halfScrW,
								menuRects[3].y + Global.halfScrH + Global.fontHeight * curIndex - this.textScroll, 0);
					}
					g.setClip(0, 0, Global.scrWidth, Global.scrHeight);
					textScroll++;
					if (textScroll >= str.length * Global.fontHeight) {
						textScroll = -menuRects[3].height;
					}
					return;
				}
				g.setColor(16777215);
				g.drawString(supplyDefs[itemIds[cursor].intValue()].name, menuRects[8].x + Global.halfScrW,
						menuRects[8].y + Global.halfScrH, 0);
				g.setClip(menuRects[3].x + Global.halfScrW, menuRects[3].y + Global.halfScrH, menuRects[3].width, menuRects[3].height);
				g.setColor(16777215);
				String[] str = Utils.wrapTextByFont(Global.font, supplyDefs[itemIds[cursor].intValue()].description, menuRects[3].width);
				for (int curIndex = 0; curIndex < str.length; curIndex++) {
					g.drawString(str[curIndex], menuRects[3].x + Global.halfScrW,
							menuRects[3].y + Global.halfScrH + Global.fontHeight * curIndex - this.textScroll, 0);
				}
				g.setClip(0, 0, Global.scrWidth, Global.scrHeight);
				this.textScroll += 1;
				if (this.textScroll >= str.length * Global.fontHeight) {
					this.textScroll = -menuRects[3].height;
				}
				return;
			}
		} else if (subState == 2) {
			if (slot < 4) {
				drawFrame(g, Global.halfScrW, Global.halfScrH, 25, spriteSheet);
				g.setColor(0);
				if (equippedIds[slot] == -1) {
					g.drawString("\u662f\u5426\u88c5\u5907", Global.halfScrW, Global.halfScrH, 33);
				} else {
					// When the equipped item has a higher grade than the candidate, the dialog
					// shows the lower-grade warning instead of the plain confirmation and returns
					// without drawing that question.
					if (equipDefs[equippedIds[slot] - firstEquipId].grade > equipDefs[itemIds[cursor].intValue() - firstEquipId].grade) {
						g.setClip(subRects[0].x + Global.halfScrW, subRects[0].y + Global.halfScrH, subRects[0].width, subRects[0].height);
						String[] str = Utils.wrapTextByFont(Global.font,
								"\u6b64\u88c5\u5907\u7b49\u7ea7\u8f83\u4f4e\uff0c\u662f\u5426\u7ee7\u7eed\u88c5\u5907",
								subRects[0].width);
						for (int curIndex = 0; curIndex < str.length; curIndex++) {
							g.drawString(str[curIndex], subRects[0].x + Global.halfScrW,
									subRects[0].y + Global.halfScrH + Global.fontHeight * curIndex, 0);
						}
						g.setClip(0, 0, Global.scrWidth, Global.scrHeight);
						return;
					}
					g.drawString("\u662f\u5426\u88c5\u5907", Global.halfScrW, Global.halfScrH, 33);
				}
			} else {
				// potions: use or set as automatic refill
				drawFrame(g, Global.halfScrW, Global.halfScrH, 7, spriteSheet);
				// The highlight for action actionIndex sits on subRects[actionIndex + 3], so the
				// use action is rect 3 and the refill action rect 4.
				drawFrame(g, subRects[actionIndex + 3].x + Global.halfScrW, subRects[actionIndex + 3].y + Global.halfScrH, 8,
						spriteSheet);
				FontImage.drawString(g, "\u836f\u54c1", subRects[0].x + Global.halfScrW, subRects[0].y + Global.halfScrH, 14, 14, 10, 0,
						0, subRects[0].width);
				FontImage.drawString(g, "\u6d88\u8017", subRects[1].x + Global.halfScrW, subRects[1].y + Global.halfScrH, 14, 14, 10, 0,
						0, subRects[1].width);
				FontImage.drawString(g, "\u8bbe\u7f6e", subRects[2].x + Global.halfScrW, subRects[2].y + Global.halfScrH, 14, 14, 10, 0,
						0, subRects[2].width);
			}
		}
	}

	/*
	 * 绘制特定编号对应的图形帧。
	 */
	private static void drawFrame(Graphics g, int lX, int lY, int frameId, Animation2 spriteSet) {
		// The clip is reset to the full screen first, so a clip left by an earlier text box cannot
		// cut off the frame.
		g.setClip(0, 0, Global.scrWidth, Global.scrHeight);
		spriteSet.frameAt(frameId).drawAt(g, lX, lY);
	}

	/*
	 * 绘制文本消息
	 */
	private void drawMessage(Graphics g, String msg) {
		// Draws cursorSprite action 20 as the box and scrolls the wrapped message with the shared
		// textScroll, so callers reset textScroll to 0 before showing a new message.
		cursorSprite.setAction(20, -1);
		cursorSprite.draw(g, Global.halfScrW, Global.halfScrH);
		g.setClip(dialogRects[0].x + Global.halfScrW, dialogRects[0].y + Global.halfScrH, dialogRects[0].width, dialogRects[0].height);
		g.setColor(0);
		String[] str = Utils.wrapTextByFont(Global.font, msg, dialogRects[0].width);
		for (int curIndex = 0; curIndex < str.length; curIndex++) {
			g.drawString(str[curIndex], dialogRects[0].x + Global.halfScrW,
					dialogRects[0].y + Global.halfScrH + Global.fontHeight * curIndex - textScroll, 0);
		}
		g.setClip(0, 0, Global.scrWidth, Global.scrHeight);
		textScroll++;
		if (textScroll >= str.length * Global.fontHeight) {
			textScroll = -dialogRects[0].height;
		}
	}

	/**
	 * Removes the stat bonuses of an equipment definition from the hero.
	 *
	 * @param idx index into {@link MainMenu#equipDefs} whose bonuses should be removed
	 */
	public static void removeEquip(int idx) {
		// Unlike applyEquip this does not call recalcStats; the equip flow in logic removes the
		// old item and then calls applyEquip for the new one, whose recalcStats covers both
		// changes.
		Global.walkHero.baseAttack -= equipDefs[idx].attackBonus;
		Global.walkHero.baseSpeed -= equipDefs[idx].defenseBonus;
		Global.walkHero.baseMp -= equipDefs[idx].mpBonus;
		Global.walkHero.baseAccuracy -= equipDefs[idx].critBonus;
		Global.walkHero.baseEvasion -= equipDefs[idx].dodgeBonus;
	}

	/**
	 * Draws the skill upgrade page.
	 *
	 * @param g the graphics context to render on
	 */
	private void drawSkills(Graphics g) {
		// Draws the skill page: money, icons for the four visible skills, the name of the selected
		// one, level markers, a scrolling description and, in subState 1, the upgrade confirmation
		// with its price.
		String textMoney = "" + Global.money;
		int lX = Global.halfScrW + menuRects[8].x;
		int lY = Global.halfScrH + menuRects[8].y;
		int lW = menuRects[8].width;
		FontImage.drawString(g, textMoney, lX, lY, 9, 13, 12, 2, 0, lW);

		// Visible skills run from listScroll to listScroll + listSize - 1, and skill i uses
		// iconSetTwo frame i + 14.
		for (int i = this.listScroll; i < this.listScroll + this.listSize; i++) {
			drawFrame(g, menuRects[0].x + Global.halfScrW, menuRects[0].y + (i - this.listScroll) * menuRects[0].height + Global.halfScrH,
					i + 14, game.mm.iconSetTwo);
		}
		// The selected skill is always listPos + listScroll; listPos is only the row inside the
		// window.
		String text = skillNames[this.listPos + this.listScroll];
		int x = Global.halfScrW + menuRects[7].x;
		int y = Global.halfScrH + menuRects[7].y;
		int width = menuRects[7].width;
		FontImage.drawString(g, text, x, y, 14, 14, 10, 0, 0, width);

		// The highlight frame and the cursor sprite below both sit on row listPos of rect 1.
		drawFrame(g, menuRects[1].x + Global.halfScrW, menuRects[1].y + this.listPos * menuRects[1].height + Global.halfScrH, 6,
				spriteSheet);
		for (int xUp = 0; xUp < this.listSize; xUp++) {
			FontImage.drawString(g, "\u5347\u7ea7", menuRects[1].x + Global.halfScrW,
					Global.halfScrH + menuRects[1].y + menuRects[1].height * xUp, 14, 14, 10, 0, 0, menuRects[1].width);
		}
		this.cursorSprite.setAction(22, -1);
		this.cursorSprite.draw(g, menuRects[1].x + Global.halfScrW, menuRects[1].y + this.listPos * menuRects[1].height + Global.halfScrH);

		// The marker spans the whole list at position (listPos + listScroll) of skillNames.length
		// (8). Entry 6 on an 80-pixel track sits 60 pixels down.
		drawFrame(g, menuRects[3].x + Global.halfScrW,
				menuRects[3].y + Global.halfScrH + (this.listPos + this.listScroll) * menuRects[3].height / skillNames.length, 21,
				spriteSheet);

		// Level markers queued by refreshSkillList live in spriteSheet.hitState; only rows whose
		// element 7 is positive and element 0 is zero are stepped and drawn.
		for (int xUp = 0; xUp < this.spriteSheet.hitState.length; xUp++) {
			if (this.spriteSheet.hitState[xUp][7] > 0 && this.spriteSheet.hitState[xUp][0] == 0) {
				Animation2.stepAndDraw(this.spriteSheet.hitState[xUp], 0, 0, g, spriteSheet);
			}
		}

		// Skill descriptions come from MagicData.magics at the same index as skillNames and
		// Global.skilllevel.
		g.setClip(menuRects[4].x + Global.halfScrW, menuRects[4].y + Global.halfScrH, menuRects[4].width, menuRects[4].height);
		g.setColor(16777215);
		String[] lines = Utils.wrapTextByFont(Global.font, MagicData.magics[this.listScroll + this.listPos].description,
				menuRects[4].width);
		for (int xUp = 0; xUp < lines.length; xUp++) {
			g.drawString(lines[xUp], menuRects[4].x + Global.halfScrW,
					menuRects[4].y + Global.fontHeight * xUp + Global.halfScrH - this.textScroll, 0);
		}
		g.setClip(0, 0, Global.scrWidth, Global.scrHeight);
		this.textScroll += 1;
		if (this.textScroll >= lines.length * Global.fontHeight) {
			this.textScroll = -menuRects[4].height;
		}
		FontImage.drawString(g, "\u786e\u5b9a", menuRects[5].x + Global.halfScrW, menuRects[5].y + Global.halfScrH, 14, 14, 10, 0, 0,
				menuRects[5].width);
		FontImage.drawString(g, "\u8fd4\u56de", menuRects[6].x + Global.halfScrW, menuRects[6].y + Global.halfScrH, 14, 14, 10, 0, 0,
				menuRects[6].width);
		if (subState == 1) {
			drawFrame(g, Global.halfScrW, Global.halfScrH, 22, spriteSheet);
			FontImage.drawString(g, "\u6280\u80fd", Global.halfScrW + subRects[0].x, Global.halfScrH + subRects[0].y, 14, 14, 10, 0, 0,
					subRects[0].width);
			g.setClip(subRects[1].x + Global.halfScrW, subRects[1].y + Global.halfScrH, subRects[1].width, subRects[1].height);

			String[] s2 = Utils.wrapTextByFont(Global.font, "\u662f\u5426\u5347\u7ea7\u8be5\u6280\u80fd", subRects[1].width);
			// The shift applies after the subtraction, so this centres the first wrapped line: a
			// 120-pixel box and an 80-pixel line give an offset of 20, which is then used for
			// every line.
			int wx = subRects[1].width - Global.font.stringWidth(s2[0]) >> 1;
			for (int i = 0; i < s2.length; i++) {
				g.drawString(s2[i], subRects[1].x + Global.halfScrW + wx, subRects[1].y + Global.halfScrH + Global.fontHeight * i, 0);
			}
			g.setClip(0, 0, Global.scrWidth, Global.scrHeight);
			// The price is base cost times (current level + 1): a skill at level 2 costing 100
			// shows 300. logic uses the same formula for the money check and the deduction.
			String text3 = "" + MagicData.magics[this.listPos + this.listScroll].cost
					* (Global.skilllevel[this.listPos + this.listScroll] + 1);
			FontImage.drawString(g, text3, Global.halfScrW + subRects[2].x, Global.halfScrH + subRects[2].y, 9, 13, 12, 2, 0,
					subRects[2].width);
		}
	}

	/**
	 * Draws the current mission description and target.
	 *
	 * @param g graphics context supplied by the caller
	 */
	private void drawMissions(Graphics g) {
		FontImage.drawString(g, "\u63cf\u8ff0", menuRects[0].x + Global.halfScrW, menuRects[0].y + Global.halfScrH, 14, 14, 10, 0, 0,
				menuRects[0].width);

		g.setClip(menuRects[4].x + Global.halfScrW, menuRects[4].y + Global.halfScrH, menuRects[4].width, menuRects[4].height);
		// selectedSlot picks the mission record; setSlot changes it and this page only reads it.
		String[] s2 = Utils.wrapTextByFont(Global.font, missionDefs[selectedSlot].description, menuRects[4].width);
		// Centres on the width of the first wrapped line; the description scrolls with textScroll
		// while the title below does not.
		int wx = menuRects[4].width - Global.font.stringWidth(s2[0]) >> 1;
		for (int i = 0; i < s2.length; i++) {
			g.drawString(s2[i], menuRects[4].x + Global.halfScrW + wx,
					menuRects[4].y + Global.halfScrH + Global.fontHeight * i - this.textScroll, 0);
		}
		g.setClip(0, 0, Global.scrWidth, Global.scrHeight);
		this.textScroll += 1;
		if (this.textScroll >= s2.length * Global.fontHeight) {
			this.textScroll = -menuRects[4].height;
		}

		FontImage.drawString(g, "\u76ee\u6807", menuRects[1].x + Global.halfScrW, menuRects[1].y + Global.halfScrH, 14, 14, 10, 0, 0,
				menuRects[1].width);

		g.setClip(menuRects[5].x + Global.halfScrW, menuRects[5].y + Global.halfScrH, menuRects[5].width, menuRects[5].height);
		// The title is clipped to rect 5 and drawn without scrolling.
		String[] s1 = Utils.wrapTextByFont(Global.font, missionDefs[selectedSlot].title, menuRects[5].width);
		int wy = menuRects[5].width - Global.font.stringWidth(s1[0]) >> 1;
		for (int i = 0; i < s1.length; i++) {
			g.drawString(s1[i], menuRects[5].x + Global.halfScrW + wy, menuRects[5].y + Global.halfScrH + Global.fontHeight * i, 0);
		}
		g.setClip(0, 0, Global.scrWidth, Global.scrHeight);

		FontImage.drawString(g, "\u786e\u5b9a", menuRects[2].x + Global.halfScrW, menuRects[2].y + Global.halfScrH, 14, 14, 10, 0, 0,
				menuRects[2].width);
		FontImage.drawString(g, "\u8fd4\u56de", menuRects[3].x + Global.halfScrW, menuRects[3].y + Global.halfScrH, 14, 14, 10, 0, 0,
				menuRects[3].width);
	}

	/**
	 * Builds the list of owned items for the provided slot category.
	 *
	 * @param kind the category row of {@link #tabIdRanges}
	 */
	private void buildItemList(int kind) {
		// Scans the half-open id range of one tabIdRanges row and keeps ids with a positive count,
		// in ascending order; tab 1 scans 14 to 20. The result may be empty, which the draw and
		// tap code check through itemIds.length.
		this.itemIds = null;
		Vector vector = new Vector();
		for (int index = this.tabIdRanges[kind][0]; index < this.tabIdRanges[kind][1]; index++) {
			if (itemCounts[index] > 0) {
				vector.addElement(new Integer(index));
			}
		}
		this.itemIds = new Integer[vector.size()];
		vector.copyInto(this.itemIds);
	}

	/**
	 * Draws the shop buy and sell pages.
	 *
	 * @param g the graphics context to render on
	 */
	private void drawBuy(Graphics g) {
		// Draws the shop: background, money, the buy and sell tabs, then the grid of the active
		// tab. In subState 1 it also shows the details of the cell under the cursor, in subState 2
		// the quantity dialog and in subState 3 the result.
		spriteSheet.setAction(6, -1);
		spriteSheet.draw(g, Global.halfScrW, Global.halfScrH);
		String text = "" + Global.money;
		int x = Global.halfScrW + menuRects[5].x;
		int y = Global.halfScrH + menuRects[5].y;
		int width = menuRects[5].width;
		FontImage.drawString(g, text, x, y, 9, 13, 12, 2, 0, width);

		FontImage.drawString(g, "\u786e\u5b9a", menuRects[3].x + Global.halfScrW, menuRects[3].y + Global.halfScrH, 14, 14, 10, 0, 0,
				menuRects[3].width);
		FontImage.drawString(g, "\u8fd4\u56de", menuRects[4].x + Global.halfScrW, menuRects[4].y + Global.halfScrH, 14, 14, 10, 0, 0,
				menuRects[4].width);
		// The tab highlight sits on rect 7 for buying and on rect 11, four pixels to the right,
		// for selling, on row listPos.
		if (this.pageIndex == 0) {
			drawFrame(g, menuRects[7].x + menuRects[7].width * this.pageIndex + Global.halfScrW,
					menuRects[7].y + this.listPos * menuRects[7].height + Global.halfScrH, 6, spriteSheet);
		} else {
			drawFrame(g, menuRects[11].x + Global.halfScrW + 4, menuRects[11].y + this.listPos * menuRects[11].height + Global.halfScrH,
					6, spriteSheet);
		}
		FontImage.drawString(g, "\u8d2d\u4e70", menuRects[7].x + Global.halfScrW, menuRects[7].y + Global.halfScrH, 14, 14, 10, 0, 0,
				menuRects[7].width);
		FontImage.drawString(g, "\u8d29\u5356", menuRects[11].x + Global.halfScrW, menuRects[11].y + Global.halfScrH, 14, 14, 10, 0, 0,
				menuRects[11].width);

		// Scroll marker for the buy grid: rect 1's height split into pageCount steps, placed at
		// the cursor row. A 120-pixel track with 6 pages puts cursor row 3 at 60 pixels.
		if (this.tabMode == 0) {
			drawFrame(g, menuRects[1].x + Global.halfScrW,
					menuRects[1].y + Global.halfScrH + menuRects[1].height / this.pageCount * (this.cursor / this.columnsPerPage), 21,
					spriteSheet);
			// Draws from the first visible row through visibleRowCount + 1 rows, capped at
			// itemCap. On the buy tab cell index and item id are the same, so cell c shows item c;
			// the horizontal step here is a fixed 61 pixels.
			for (int c = this.pageOffset * this.columnsPerPage; c < (this.pageOffset * this.columnsPerPage
					+ (this.visibleRowCount + 1) * this.columnsPerPage > this.itemCap ? this.itemCap
							: this.pageOffset * this.columnsPerPage + (this.visibleRowCount + 1) * this.columnsPerPage); c++) {
				// Cells below 14 are supplies drawn with iconSetTwo frame c; the rest use
				// iconSetOne frame c - 14.
				if (c < this.firstItemId) {
					drawFrame(g, menuRects[0].x + c % this.columnsPerPage * 61 + Global.halfScrW,
							menuRects[0].y + c / this.columnsPerPage * menuRects[0].height + Global.halfScrH
									- this.pageOffset * menuRects[0].height,
							c, game.mm.iconSetTwo);
				} else {
					drawFrame(g, menuRects[0].x + c % this.columnsPerPage * 61 + Global.halfScrW,
							menuRects[0].y + c / this.columnsPerPage * menuRects[0].height + Global.halfScrH
									- this.pageOffset * menuRects[0].height,
							c - this.firstItemId, game.mm.iconSetOne);
				}
			}

			if (this.subState == 1) {
				this.cursorSprite.setAction(21, -1);
				// The cursor row step here is one pixel less than the rect height used for the
				// icons.
				this.cursorSprite.draw(g, menuRects[0].x + this.cursor % this.columnsPerPage * 61 + Global.halfScrW,
						menuRects[0].y + this.cursor / this.columnsPerPage * (menuRects[0].height - 1) + Global.halfScrH
								- this.pageOffset * menuRects[0].height);
				this.textColor = this.palette[8];
				g.setColor(this.textColor);
				// Supplies sell at their full price here. maxBuy is the room left up to a stack of
				// 99, so 95 owned allows at most 4.
				if (this.cursor < this.firstItemId) {
					this.itemName = supplyDefs[this.cursor].name;
					g.drawString(this.itemName, menuRects[6].x + Global.halfScrW, menuRects[6].y + Global.halfScrH, 0);
					this.unitPrice = supplyDefs[this.cursor].price;
					g.setClip(menuRects[2].x + Global.halfScrW, menuRects[2].y + Global.halfScrH, menuRects[2].width, menuRects[2].height);
					String[] str = Utils.wrapTextByFont(Global.font,
							"\u4ef7\u683c\uff1a" + this.unitPrice + "\uff0c" + supplyDefs[this.cursor].description, menuRects[2].width);
					for (int curIndex = 0; curIndex < str.length; curIndex++) {
						g.drawString(str[curIndex], menuRects[2].x + Global.halfScrW,
								menuRects[2].y + Global.fontHeight * curIndex + Global.halfScrH - this.textScroll, 0);
					}
					g.setClip(0, 0, Global.scrWidth, Global.scrHeight);
					this.textScroll += 1;
					if (this.textScroll >= str.length * Global.fontHeight) {
						this.textScroll = -menuRects[2].height;
					}
					// maxBuy is set while drawing, so the quantity dialog in handleShop depends on
					// this page having been painted with the cursor on the item.
					this.maxBuy = 99 - itemCounts[this.cursor];
					return;
				}
				// buyIndexes holds ids 14 to 35 in order, so buyIndexes[cursor - 14] is the id
				// under the cursor, and 14 is subtracted once more for equipDefs.
				this.textColor = palette[equipDefs[buyIndexes[this.cursor - this.firstItemId].intValue() - this.firstItemId].quality];
				g.setColor(this.textColor);
				this.itemName = equipDefs[buyIndexes[this.cursor - this.firstItemId].intValue() - this.firstItemId].name;
				g.drawString(this.itemName, menuRects[6].x + Global.halfScrW, menuRects[6].y + Global.halfScrH, 0);
				this.unitPrice = equipDefs[buyIndexes[this.cursor - this.firstItemId].intValue() - this.firstItemId].price;
				g.setColor(this.palette[8]);
				g.setClip(menuRects[2].x + Global.halfScrW, menuRects[2].y + Global.halfScrH, menuRects[2].width, menuRects[2].height);
				String[] str = Utils.wrapTextByFont(Global.font, "\u4ef7\u683c\uff1a" + this.unitPrice + "\uff0c"
						+ equipDefs[buyIndexes[this.cursor - this.firstItemId].intValue() - this.firstItemId].description,
						menuRects[2].width);
				for (int curIndex = 0; curIndex < str.length; curIndex++) {
					g.drawString(str[curIndex], menuRects[2].x + Global.halfScrW,
							menuRects[2].y + Global.fontHeight * curIndex + Global.halfScrH - this.textScroll, 0);
				}
				g.setClip(0, 0, Global.scrWidth, Global.scrHeight);
				this.textScroll += 1;
				if (this.textScroll >= str.length * Global.fontHeight) {
					this.textScroll = -menuRects[2].height;
				}
				this.maxBuy = 99 - itemCounts[this.cursor];
				return;
			}
			// The quantity dialog shows buyCount and the total buyCount × unitPrice, using the
			// name and price stored while the item was selected.
			if (this.subState == 2) {
				// 绘制购买确认框
				drawFrame(g, Global.halfScrW, Global.halfScrH, 17, spriteSheet);
				FontImage.drawString(g, "\u8d2d\u4e70", Global.halfScrW + dialogRects[0].x, Global.halfScrH + dialogRects[0].y, 14, 14,
						10, 0, 0, dialogRects[0].width);
				g.setColor(this.textColor);
				g.drawString(this.itemName, dialogRects[1].x + Global.halfScrW, dialogRects[1].y + Global.halfScrH, 0);
				FontImage.drawString(g, "\u6570\u91cf", Global.halfScrW + dialogRects[4].x, Global.halfScrH + dialogRects[4].y, 14, 14,
						10, 0, 0, dialogRects[4].width);
				FontImage.drawString(g, "\u4ef7\u683c", Global.halfScrW + dialogRects[5].x, Global.halfScrH + dialogRects[5].y, 14, 14,
						10, 0, 0, dialogRects[5].width);

				String countText = "" + this.buyCount;
				FontImage.drawString(g, countText, Global.halfScrW + dialogRects[2].x, Global.halfScrH + dialogRects[2].y, 9, 11, 12, 2,
						2, dialogRects[2].width);

				String priceText = "" + this.buyCount * this.unitPrice;
				FontImage.drawString(g, priceText, Global.halfScrW + dialogRects[3].x, Global.halfScrH + dialogRects[3].y, 9, 11, 12,
						2, 2, dialogRects[3].width);
				return;
			}
			// buyResult 0 reports the purchase and its total; buyResult 1 shows the prompt whose
			// confirmation in handleShop calls setPayType(2).
			if (this.subState == 3) {
				// 购买结果提示
				drawFrame(g, Global.halfScrW, Global.halfScrH, 25, spriteSheet);
				g.setColor(this.palette[8]);
				if (this.buyResult == 0) {
					g.drawString("\u8d2d\u4e70" + this.itemName + "x" + this.buyCount, Global.halfScrW,
							dialogRects[0].y + Global.halfScrH, 17);
					g.drawString("\u5171\u82b1\u8d39" + this.buyCount * this.unitPrice + "\u529f\u5fb7", Global.halfScrW,
							dialogRects[0].y + Global.halfScrH + Global.fontHeight + 2, 17);
					return;
				}
				if (this.buyResult == 1) {
					drawMessage(g, "\u662f\u5426\u8d2d\u4e70\u529f\u5fb7");
					return;
				}
			}
			return;
		}
		// The sell grid walks positions in shopIndexes, capped at its length, and draws each icon
		// and stock count from the item id stored there.
		for (int c = this.pageOffset * this.columnsPerPage; c < (this.pageOffset * this.columnsPerPage
				+ (this.visibleRowCount + 1) * this.columnsPerPage > shopIndexes.length ? shopIndexes.length
						: this.pageOffset * this.columnsPerPage + (this.visibleRowCount + 1) * this.columnsPerPage); c++) {
			if (shopIndexes[c].intValue() < this.firstItemId) {
				drawFrame(g, menuRects[0].x + c % this.columnsPerPage * menuRects[0].width + Global.halfScrW,
						menuRects[0].y + c / this.columnsPerPage * menuRects[0].height + Global.halfScrH
								- this.pageOffset * menuRects[0].height,
						shopIndexes[c].intValue(), game.mm.iconSetTwo);
			} else {
				drawFrame(g, menuRects[0].x + c % this.columnsPerPage * menuRects[0].width + Global.halfScrW,
						menuRects[0].y + c / this.columnsPerPage * menuRects[0].height + Global.halfScrH
								- this.pageOffset * menuRects[0].height,
						shopIndexes[c].intValue() - this.firstItemId, game.mm.iconSetOne);
			}
			FontImage.drawString(g, "" + itemCounts[shopIndexes[c].intValue()],
					menuRects[9].x + Global.halfScrW + c % this.columnsPerPage * menuRects[9].width,
					menuRects[9].y + Global.halfScrH + c / this.columnsPerPage * menuRects[9].height, 6, 7, 11, 3, 1,
					menuRects[9].width);
		}

		// The marker uses the same formula as on the buy tab, with pageCount from buildSellList.
		drawFrame(g, menuRects[1].x + Global.halfScrW,
				menuRects[1].y + Global.halfScrH + menuRects[1].height / this.pageCount * (this.cursor / this.columnsPerPage), 21,
				spriteSheet);
		if (this.subState == 1) {
			this.cursorSprite.setAction(21, -1);
			this.cursorSprite.draw(g, menuRects[0].x + this.cursor % this.columnsPerPage * menuRects[0].width + Global.halfScrW,
					menuRects[0].y + this.cursor / this.columnsPerPage * menuRects[0].height + Global.halfScrH
							- this.pageOffset * menuRects[0].height);
			if (this.shopIndexes.length > 0) {
				if (this.shopIndexes[this.cursor].intValue() < this.firstItemId) {
					this.textColor = this.palette[8];
					g.setColor(this.textColor);
					g.drawString(supplyDefs[this.shopIndexes[this.cursor].intValue()].name, menuRects[6].x + Global.halfScrW,
							menuRects[6].y + Global.halfScrH, 0);
					// Selling pays half the price with integer division, so a price of 25 sells
					// for 12.
					this.unitPrice = supplyDefs[this.shopIndexes[this.cursor].intValue()].price / 2;
					g.setClip(menuRects[2].x + Global.halfScrW, menuRects[2].y + Global.halfScrH, menuRects[2].width, menuRects[2].height);
					String[] str = Utils.wrapTextByFont(Global.font, "\u4ef7\u683c\uff1a" + this.unitPrice + "\uff0c"
							+ supplyDefs[this.shopIndexes[this.cursor].intValue()].description, menuRects[2].width);
					for (int curIndex = 0; curIndex < str.length; curIndex++) {
						g.drawString(str[curIndex], menuRects[2].x + Global.halfScrW,
								menuRects[2].y + Global.fontHeight * curIndex + Global.halfScrH - this.textScroll, 0);
					}
					g.setClip(0, 0, Global.scrWidth, Global.scrHeight);
					this.textScroll += 1;
					if (this.textScroll >= str.length * Global.fontHeight) {
						this.textScroll = -menuRects[2].height;
					}
					this.itemName = supplyDefs[this.shopIndexes[this.cursor].intValue()].name;
					return;
				}
				this.textColor = this.palette[equipDefs[shopIndexes[this.cursor].intValue() - this.firstItemId].quality];
				g.setColor(this.textColor);
				g.drawString(equipDefs[shopIndexes[this.cursor].intValue() - this.firstItemId].name, menuRects[6].x + Global.halfScrW,
						menuRects[6].y + Global.halfScrH, 0);
				g.setColor(this.palette[8]);
				this.unitPrice = equipDefs[this.shopIndexes[this.cursor].intValue() - this.firstItemId].price / 2;
				g.setClip(menuRects[2].x + Global.halfScrW, menuRects[2].y + Global.halfScrH, menuRects[2].width, menuRects[2].height);
				String[] str = Utils.wrapTextByFont(Global.font, "\u4ef7\u683c\uff1a" + this.unitPrice + "\uff0c"
						+ equipDefs[this.shopIndexes[this.cursor].intValue() - this.firstItemId].description, menuRects[2].width);
				for (int curIndex = 0; curIndex < str.length; curIndex++) {
					g.drawString(str[curIndex], menuRects[2].x + Global.halfScrW,
							menuRects[2].y + Global.fontHeight * curIndex + Global.halfScrH - this.textScroll, 0);
				}
				g.setClip(0, 0, Global.scrWidth, Global.scrHeight);
				this.textScroll += 1;
				if (this.textScroll >= str.length * Global.fontHeight) {
					this.textScroll = -menuRects[2].height;
				}
				this.itemName = equipDefs[this.shopIndexes[this.cursor].intValue() - this.firstItemId].name;
			}
		} else {
			// subState 2 and 3 reach this branch because it is the else of subState 1; it draws
			// the sale quantity dialog and then the sale report.
			if (this.subState == 2) {
				drawFrame(g, Global.halfScrW, Global.halfScrH, 17, spriteSheet);
				FontImage.drawString(g, "\u8d29\u5356", Global.halfScrW + dialogRects[0].x, Global.halfScrH + dialogRects[0].y, 14, 14,
						10, 0, 0, dialogRects[0].width);
				g.setColor(this.textColor);
				g.drawString(this.itemName, dialogRects[1].x + Global.halfScrW, dialogRects[1].y + Global.halfScrH, 0);
				FontImage.drawString(g, "\u6570\u91cf", Global.halfScrW + dialogRects[4].x, Global.halfScrH + dialogRects[4].y, 14, 14,
						10, 0, 0, dialogRects[4].width);
				FontImage.drawString(g, "\u4ef7\u683c", Global.halfScrW + dialogRects[5].x, Global.halfScrH + dialogRects[5].y, 14, 14,
						10, 0, 0, dialogRects[5].width);

				String countText = "" + this.buyCount;
				FontImage.drawString(g, countText, Global.halfScrW + dialogRects[2].x, Global.halfScrH + dialogRects[2].y, 9, 11, 12, 2,
						2, dialogRects[2].width);
				String priceText = "" + this.buyCount * this.unitPrice;
				FontImage.drawString(g, priceText, Global.halfScrW + dialogRects[3].x, Global.halfScrH + dialogRects[3].y, 9, 11, 12,
						2, 2, dialogRects[3].width);
				return;
			}
			if (this.subState == 3) {
				drawFrame(g, Global.halfScrW, Global.halfScrH, 25, spriteSheet);
				g.setColor(this.palette[8]);
				g.drawString("\u51fa\u552e" + this.itemName + "x" + this.buyCount, Global.halfScrW, dialogRects[0].y + Global.halfScrH,
						17);
				g.drawString("\u83b7\u5f97" + this.buyCount * this.unitPrice + "\u529f\u5fb7", Global.halfScrW,
						dialogRects[0].y + Global.halfScrH + Global.fontHeight + 2, 17);
			}
		}
	}

	/**
	 * Refreshes skill level markers so the list reflects current progression.
	 */
	private void refreshSkillList() {
		// Rebuilds the level markers: for each visible skill it queues level + 1 markers in
		// columns of rect 2 on that skill's row. animCounter is the state slot for each marker, so
		// skills at levels 0 and 2 take slots 0 to 3.
		this.spriteSheet.clearState();
		for (int i = this.listScroll; i < this.listScroll + this.listSize; i++) {
			for (int j = 0; j < Global.skilllevel[i] + 1; j++) {
				this.spriteSheet.initState(this.spriteSheet.hitState, this.animCounter, 14,
						Global.halfScrW + menuRects[2].x + menuRects[2].width * j,
						Global.halfScrH + menuRects[2].y + (i - this.listScroll) * menuRects[2].height, 0, 0, -1,
						Global.walkHero.sprite, 0);
				this.animCounter += 1;
			}
		}
		// animCounter goes back to 0 so the next rebuild starts again at slot 0 after clearState.
		this.animCounter = 0;
	}

	/**
	 * Renders the primary game menu.
	 *
	 * @param g the graphics context to render on
	 */
	private void drawMain(Graphics g) {
		// In subState 0 the list is drawn only when saveFlag is clear; while it is set, the
		// opening animation started by init plays instead.
		if (this.subState == 0) {
			if (!saveFlag) {
				drawFrame(g, Global.halfScrW, Global.halfScrH, 39, spriteSheet);
				for (int i = 0; i < mainMenuNames.length; i++) {
					FontImage.drawString(g, mainMenuNames[i], menuRects[0].x + Global.halfScrW,
							menuRects[0].y + menuRects[0].height * i + Global.halfScrH - 15, 14, 14, 10, 0, 0, 0);
				}
				FontImage.drawString(g, "\u786e\u5b9a", menuRects[1].x + Global.halfScrW, menuRects[1].y + Global.halfScrH, 14, 14, 10, 0,
						0, 0);
				FontImage.drawString(g, "\u8fd4\u56de", menuRects[2].x + Global.halfScrW, menuRects[2].y + Global.halfScrH, 14, 14, 10, 0,
						0, 0);
				drawFrame(g, menuRects[0].x + Global.halfScrW, menuRects[0].y + Global.halfScrH + this.pageIndex * menuRects[0].height - 15,
						45, spriteSheet);
				return;
			}
			// The animation started at frame 26 by init; once it finishes, the sheet jumps to 27
			// for one loop and saveFlag clears, which also unblocks handleMain.
			this.spriteSheet.draw(g, Global.halfScrW, Global.halfScrH);
			this.spriteSheet.replay();
			if (this.spriteSheet.isFinished()) {
				this.spriteSheet.jumpTo(27);
				this.spriteSheet.setLoops(1);
				saveFlag = false;
			}
		} else if (this.subState == 1) {
			switch (this.menuMode) {
				case 3: // 五卷秘宝
					drawFrame(g, Global.halfScrW, Global.halfScrH, 38, spriteSheet);
					g.setClip(menuRects[12].x + Global.halfScrW, menuRects[12].y + Global.halfScrH, menuRects[12].width, menuRects[12].height);
					// Each entry is drawn at its row plus its reel offset, clipped to the window
					// rect 12, so only the part of the reel inside the window shows.
					for (int i = 0; i < rewardNames.length; i++) {
						Utils.drawOutlinedString(rewardNames[i], menuRects[13].x + menuRects[13].width / 2 + Global.halfScrW,
								menuRects[13].y + this.reelOffsets[i] + menuRects[13].height * i + Global.halfScrH, 17, g, 0,
								this.rewardColors[i]);
						// wrap entries that scrolled above the window back to the bottom
						if (menuRects[13].y + this.reelOffsets[i] + menuRects[13].height * i + Global.halfScrH < menuRects[13].y
								+ Global.halfScrH) {
							// An entry that has scrolled above the window jumps down by the full
							// reel length. That length is 18 rows, one per name, counted by
							// rewardColors.length. With 20-pixel rows that is 360 pixels, so the 18
							// entries cycle endlessly.
							this.reelOffsets[i] += this.rewardColors.length * menuRects[13].height;
						}
					}
					g.setClip(0, 0, Global.scrWidth, Global.scrHeight);
					// The two button labels depend on optionState: idle and stopped offer one
					// pair, rolling and the prompts offer the other.
					if (this.optionState == 0) {
						FontImage.drawString(g, "\u5f00\u542f", menuRects[1].x + Global.halfScrW, menuRects[1].y + Global.halfScrH, 14, 14,
								10, 0, 0, 0);
						FontImage.drawString(g, "\u8fd4\u56de", menuRects[2].x + Global.halfScrW, menuRects[2].y + Global.halfScrH, 14, 14,
								10, 0, 0, 0);
						break;
					}
					if (this.optionState == 2) {
						FontImage.drawString(g, "\u505c\u6b62", menuRects[1].x + Global.halfScrW, menuRects[1].y + Global.halfScrH, 14, 14,
								10, 0, 0, 0);
						FontImage.drawString(g, "\u8fd4\u56de", menuRects[2].x + Global.halfScrW, menuRects[2].y + Global.halfScrH, 14, 14,
								10, 0, 0, 0);
						break;
					}
					if (this.optionState == 4) {
						FontImage.drawString(g, "\u5f00\u542f", menuRects[1].x + Global.halfScrW, menuRects[1].y + Global.halfScrH, 14, 14,
								10, 0, 0, 0);
						FontImage.drawString(g, "\u8fd4\u56de", menuRects[2].x + Global.halfScrW, menuRects[2].y + Global.halfScrH, 14, 14,
								10, 0, 0, 0);
						break;
					}
					if (this.optionState == 6) {
						// 弹出购买确认提示消息
						drawMessage(g, "\u662f\u5426\u82b1\u8d392\u5143\uff0c\u62bd\u53d63\u4ef6\u9876\u7ea7\u5956\u52b1\uff01");
						FontImage.drawString(g, "\u505c\u6b62", menuRects[1].x + Global.halfScrW, menuRects[1].y + Global.halfScrH, 14, 14,
								10, 0, 0, 0);
						FontImage.drawString(g, "\u8fd4\u56de", menuRects[2].x + Global.halfScrW, menuRects[2].y + Global.halfScrH, 14, 14,
								10, 0, 0, 0);
						break;
					}
					if (this.optionState == 7) {
						drawMessage(g, "\u662f\u5426\u8d2d\u4e70\u529f\u5fb7");
						FontImage.drawString(g, "\u505c\u6b62", menuRects[1].x + Global.halfScrW, menuRects[1].y + Global.halfScrH, 14, 14,
								10, 0, 0, 0);
						FontImage.drawString(g, "\u8fd4\u56de", menuRects[2].x + Global.halfScrW, menuRects[2].y + Global.halfScrH, 14, 14,
								10, 0, 0, 0);
					}
					break;
				case 5: // 游戏设置
					drawSettings(g);
					break;
				default:
					break;
			}
		} else if (this.subState == 2) {
			switch (this.menuMode) {
				case 5:
					drawSettings(g);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Handles the page tabs of the in-game menu.
	 */
	private void handleMissions() {
		// missionKeys 6 to 8 switch to scenes 0 to 2 with the same steps as enterScene(false);
		// missionKeys 9 starts the closing animation.
		for (int i = 0; i < 3; i++) {
			if (Utils.pointerHitCell(missionKeys, i + 6)) {
				scene = i;
				menuRects = null;
				menuRects = spriteSheet.frameAt(sceneFrames[scene]).getRects();
				slot = 0;
				listPos = 0;
				listScroll = 0;
				if (scene == 2) {
					refreshSkillList();
					textScroll = 0;
					subState = 0;
				} else if (scene == 0) {
					// Scene 0 prepares state slot 0 of hitState for the hero preview that paint
					// steps and draws.
					spriteSheet.initState(spriteSheet.hitState, 0, 0, 0, 0, 0, 1, -1, Global.walkHero.sprite, 0);
				} else if (scene == 1) {
					buildItemList(slot);
					textScroll = 0;
				} else if (scene == 3) {
					textScroll = 0;
				}
				return;
			}
		}
		if (Utils.pointerHitCell(missionKeys, 9)) {
			introPhase = 2;
		}
	}

	/**
	 * 游戏设置绘制方法
	 */
	private void drawSettings(Graphics g) {
		// Draws the settings list with entries 1 to 4 in rects 1 to 4 and highlights rect
		// subMenuIndex, so the highlight index and the entry index are the same.
		drawFrame(g, Global.halfScrW, Global.halfScrH, 14, spriteSheet);
		drawFrame(g, menuRects[subMenuIndex].x + Global.halfScrW, menuRects[subMenuIndex].y + Global.halfScrH, 13, spriteSheet);
		for (int i = 1; i < this.optionNames.length; i++) {
			FontImage.drawString(g, optionNames[i], menuRects[i].x + Global.halfScrW, menuRects[i].y + Global.halfScrH, 14, 14, 10, 0, 0, 0);
		}

		FontImage.drawString(g, "\u786e\u5b9a", menuRects[5].x + Global.halfScrW, menuRects[5].y + Global.halfScrH, 14, 14, 10, 0, 0, 0);
		FontImage.drawString(g, "\u8fd4\u56de", menuRects[6].x + Global.halfScrW, menuRects[6].y + Global.halfScrH, 14, 14, 10, 0, 0, 0);
		if (this.subState == 2) {
			switch (this.subMenuIndex) {
				case 2: // 打开音量调节界面
				{
					drawFrame(g, Global.halfScrW, Global.halfScrH, 33, spriteSheet);
					g.setFont(Global.font);
					FontImage.drawString(g, "\u97f3\u91cf", subRects[0].x + Global.halfScrW, subRects[0].y + Global.halfScrH, 14, 14, 10,
							0, 0, 0);
					// soundImage holds two states side by side; the clip is half its width, and
					// shifting the image left by half × soundOffset shows the left half for 0 and
					// the right half for 1.
					int half = this.soundImage.getWidth() / 2;
					int height = this.soundImage.getHeight();
					g.setClip(subRects[2].x + Global.halfScrW, subRects[2].y + Global.halfScrH, half, height);
					g.drawImage(this.soundImage, subRects[2].x + Global.halfScrW - half * this.soundOffset,
							subRects[2].y + Global.halfScrH, 0);
					g.setClip(0, 0, Global.scrWidth, Global.scrHeight);
					g.setColor(15931693);
					String[] curStr = Utils.wrapTextByFont(Global.font, "\u5de6\u53f3\u5f00\u542f\u5173\u95ed\u97f3\u4e50",
							subRects[1].width);
					g.setClip(subRects[1].x + Global.halfScrW, subRects[1].y + Global.halfScrH, subRects[1].width, subRects[1].height);
					for (int j = 0; j < curStr.length; j++) {
						g.drawString(curStr[j], Global.halfScrW, subRects[1].y + Global.halfScrH + Global.fontHeight * j, 17);
					}
					g.setClip(0, 0, Global.scrWidth, Global.scrHeight);
					break;
				}
				case 3: // 游戏帮助
				{
					drawFrame(g, Global.halfScrW, Global.halfScrH, 16, spriteSheet);
					g.setFont(Global.font);
					g.setColor(16777215);
					FontImage.drawString(g, "\u5e2e\u52a9", subRects[0].x + Global.halfScrW, subRects[0].y + Global.halfScrH, 14, 14, 10,
							0, 0, 0);
					g.setClip(subRects[1].x + Global.halfScrW, subRects[1].y + Global.halfScrH, subRects[1].width, subRects[1].height);
					// Help text moves by whole lines: line j is drawn helpScroll lines higher than
					// its natural position.
					for (int j = 0; j < this.helpLines.length; j++) {
						g.drawString(this.helpLines[j], subRects[1].x + Global.halfScrW,
								subRects[1].y + Global.halfScrH + Global.fontHeight * j - this.helpScroll * Global.fontHeight, 0);
					}
					g.setClip(0, 0, Global.scrWidth, Global.scrHeight);
					g.setColor(16776960);
					// scroll position marker
					g.fillArc(subRects[2].x + Global.halfScrW,
							subRects[2].y + Global.halfScrH + subRects[2].height * this.helpScroll / this.helpLines.length,
							subRects[2].width - 1, subRects[2].width - 1, 0, 360);
					break;
				}
				case 4: // 回主菜单
				{
					drawFrame(g, Global.halfScrW, Global.halfScrH, 25, spriteSheet);
					g.setFont(Global.font);
					g.setColor(0);
					g.setClip(subRects[0].x + Global.halfScrW, subRects[0].y + Global.halfScrH, subRects[0].width, subRects[0].height);
					String[] str = Utils.wrapTextByFont(Global.font, "\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", subRects[0].width);
					for (int i = 0; i < str.length; i++) {
						g.drawString(str[i], Global.halfScrW, subRects[0].y + Global.halfScrH + Global.fontHeight * i, 17);
					}
					g.setClip(0, 0, Global.scrWidth, Global.scrHeight);
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Builds the list of equipment offered in the shop and the page count.
	 */
	private void buildPageList() {
		Vector vector = new Vector();
		// Offers every id from firstItemId to itemCap - 1, 22 ids, whether owned or not.
		for (int i = firstItemId; i < itemCap; i++) {
			vector.addElement(new Integer(i));
		}
		buyIndexes = new Integer[vector.size()];
		vector.copyInto(buyIndexes);
		// The page count is the ceiling of (supplies + offered equipment) / 6: with 14 supply
		// records, 36 cells make 6 pages. It is never below 1, so drawBuy can divide by it.
		int pages = (supplyDefs.length + buyIndexes.length) / columnsPerPage;
		pageCount = ((supplyDefs.length + buyIndexes.length) % columnsPerPage == 0 ? 0 : 1) + pages;
		if (pageCount <= 0) {
			pageCount = 1;
		}
	}

	/**
	 * 存档界面绘制方法
	 */
	private void drawArchive(Graphics g) {
		drawFrame(g, Global.halfScrW, Global.halfScrH, 23, this.spriteSheet);
		// One label per save location, Global.maxRMSLoc of them; the slot rects follow the label
		// rects, so slot i uses menuRects[maxRMSLoc + i].
		for (int i = 0; i < Global.maxRMSLoc; i++) {
			FontImage.drawString(g, archiveNames[i], menuRects[i].x + Global.halfScrW, menuRects[i].y + Global.halfScrH, 14, 14, 10, 0, 0,
					0);
		}

		drawFrame(g, menuRects[this.archiveSlot + Global.maxRMSLoc].x + Global.halfScrW,
				menuRects[this.archiveSlot + Global.maxRMSLoc].y + Global.halfScrH, 24, spriteSheet);
		g.setFont(Global.font);
		g.setColor(0);
		for (int i = 0; i < Global.maxRMSLoc; i++) {
			// Both branches draw the slot's date; only slots that already exist add the level line
			// below it.
			if (!Global.rmsExists[i]) {
				g.drawString(Global.rmsDate[i], Global.halfScrW, menuRects[Global.maxRMSLoc + i].y + Global.halfScrH + 10, 17);
			} else {
				g.drawString(Global.rmsDate[i], Global.halfScrW, menuRects[Global.maxRMSLoc + i].y + Global.halfScrH + 10, 17);
				g.drawString(Global.rmsLvl[i], Global.halfScrW,
						menuRects[Global.maxRMSLoc + i].y + Global.halfScrH + Global.fontHeight + 10, 17);
			}
		}

		if (this.subState == 1) {
			drawFrame(g, Global.halfScrW, Global.halfScrH, 25, spriteSheet);
			g.setFont(Global.font);
			g.setColor(0);
			g.setClip(subRects[0].x + Global.halfScrW, subRects[0].y + Global.halfScrH, subRects[0].width, subRects[0].height);
			// An empty slot asks whether to save and an existing one whether to overwrite.
			String tip = !Global.rmsExists[this.archiveSlot] ? "\u662f\u5426\u5b58\u6863" : "\u662f\u5426\u8986\u76d6\u5b58\u6863";
			String[] msg = Utils.wrapTextByFont(Global.font, tip, subRects[0].width);
			for (int i = 0; i < msg.length; i++) {
				g.drawString(msg[i], Global.halfScrW, subRects[0].y + Global.halfScrH + Global.fontHeight * i, 17);
			}
			g.setClip(0, 0, Global.scrWidth, Global.scrHeight);
		}
	}

	/**
	 * Keeps the shop page cursor within the valid scroll range.
	 */
	private void clampPageCursor() {
		// The first visible row is the cursor row minus visibleRowCount, floored at 0, so the
		// cursor stays within the three visible rows: cursor 26 is in row 4 and gives pageOffset
		// 2.
		this.pageOffset = (byte) (this.cursor / this.columnsPerPage - this.visibleRowCount);
		if (this.pageOffset <= 0) {
			this.pageOffset = 0;
		}
	}

	/**
	 * Builds the list of items that can be sold back to the shop.
	 */
	private void buildSellList() {
		Vector vector = new Vector();
		// Every owned id below itemCap is listed, supplies included; weapons from id 36 are left
		// out.
		for (int i = 0; i < itemCap; i++) {
			if (itemCounts[i] > 0) {
				vector.addElement(new Integer(i));
			}
		}
		shopIndexes = new Integer[vector.size()];
		vector.copyInto(shopIndexes);
		// Ceiling division again, with at least one page even when nothing is owned.
		pageCount = shopIndexes.length / columnsPerPage + (shopIndexes.length % columnsPerPage != 0 ? 1 : 0);
		if (pageCount <= 0) {
			pageCount = 1;
		}
	}

	/**
	 * Keeps the sell page cursor within the valid scroll range.
	 */
	private void clampSellCursor() {
		// With nothing to sell the offset is left as it is.
		if (this.shopIndexes.length > 0) {
			this.pageOffset = (byte) (this.cursor / this.columnsPerPage - this.visibleRowCount);
			if (this.pageOffset <= 0) {
				this.pageOffset = 0;
			}
		}
	}

	/**
	 * Handles input on the shop pages.
	 */
	private void handleShop() {
		// itemKeys 10 and 11 choose the buy or sell tab; switching rebuilds that tab's list and
		// puts the cursor back on the first cell.
		for (int i = 0; i < 2; i++) {
			if (Utils.pointerHitCell(itemKeys, i + 10)) {
				this.pageIndex = (byte) i;
				this.tabMode = this.pageIndex;
				if (i == 0) {
					buildPageList();
				} else {
					buildSellList();
				}
				this.cursor = 0;
				clampPageCursor();
				textScroll = 0;
				break;
			}
		}
		// Entering the shop leaves subState 0, and this promotes it to 1 on the first tick, so the
		// grid always answers taps.
		if (this.subState == 0) {
			this.subState = 1;
		}
		switch (this.tabMode) {
			case 0:
				if (this.subState == 1 || this.subState == 0) {
					// itemKeys 12 to 29 are the 18 visible cells. Cell j maps to an absolute index
					// from the cursor's row: rows 0 to 2 start at 0, row 3 at 6, row 4 at 12 and
					// row 5 at 18. A cursor on row 6 or later matches no branch and the tap
					// changes nothing.
					for (int j = 0; j < this.visibleRows; j++) {
						if (Utils.pointerHitCell(itemKeys, j + 12)) {
							// Tapping the cell the cursor is already on opens the quantity dialog
							// with frame 17's rects; any other cell moves the cursor there. With
							// the cursor at 20 (row 3), tapping j = 14 gives 6 + 14 = 20 and opens
							// the dialog.
							if (this.cursor / this.columnsPerPage == 3) {
								if (this.cursor == (byte) (this.columnsPerPage * 1 + j)) {
									this.subState = 2;
									dialogRects = this.spriteSheet.frameAt(17).getRects();
								} else {
									this.cursor = (byte) (j + this.columnsPerPage * 1);
									clampPageCursor();
									textScroll = 0;
									this.subState = 1;
								}
							} else if (this.cursor / this.columnsPerPage == 4) {
								if (this.cursor == (byte) (this.columnsPerPage * 2 + j)) {
									this.subState = 2;
									dialogRects = this.spriteSheet.frameAt(17).getRects();
								} else {
									this.cursor = (byte) (j + this.columnsPerPage * 2);
									clampPageCursor();
									textScroll = 0;
									this.subState = 1;
								}
							} else if (this.cursor / this.columnsPerPage == 5) {
								if (this.cursor == (byte) (this.columnsPerPage * 3 + j)) {
									this.subState = 2;
									dialogRects = this.spriteSheet.frameAt(17).getRects();
								} else {
									this.cursor = (byte) (j + this.columnsPerPage * 3);
									clampPageCursor();
									textScroll = 0;
									this.subState = 1;
								}
							} else if (this.cursor / this.columnsPerPage < 3) {
								if (this.cursor == j) {
									this.subState = 2;
									dialogRects = this.spriteSheet.frameAt(17).getRects();
								} else {
									this.cursor = (byte) j;
									clampPageCursor();
									textScroll = 0;
									this.subState = 1;
								}
							}
							break;
						}
					}

					// itemKeys 34 leaves the shop: the shop state is reset, Global.menuname is set
					// right before each setCurrSys call, and this menu is left on the settings
					// list with entry 1 highlighted.
					if (Utils.pointerHitCell(itemKeys, 34)) {
						this.cursor = 0;
						this.pageOffset = 0;
						this.subState = 0;
						textScroll = 0;
						this.pageIndex = 0;
						this.tabMode = this.pageIndex;
						Global.menuname = 1;
						this.game.setCurrSys(this.game.mm, -1, true, false, false);
						Global.menuname = 2;
						this.game.setCurrSys(this.game.masterinfo, -1, false, true, false);
						this.menuMode = 5;
						this.pageIndex = 4;
						this.subState = 1;
						this.menuRects = null;
						this.menuRects = this.spriteSheet.frameAt(14).getRects();
						this.subMenuIndex = 1;
						this.saveFlag = false;
					}

					// itemKeys 31 moves one row up when there is a row above; itemKeys 32 below
					// moves one row down.
					if (Utils.pointerHitCell(itemKeys, 31)) {
						if (this.cursor >= this.columnsPerPage) {
							this.cursor -= this.columnsPerPage;
						}
						clampPageCursor();
						textScroll = 0;
					}
					if (Utils.pointerHitCell(itemKeys, 32)) {
						// firstItemId + buyIndexes.length - 1 is the last id on the grid, 35, so
						// the cursor moves down only when a whole row remains: from 30 it stays,
						// because 35 - 30 is less than 6.
						if (this.firstItemId + this.buyIndexes.length - 1 - this.cursor >= this.columnsPerPage) {
							this.cursor += this.columnsPerPage;
						}
						clampPageCursor();
						textScroll = 0;
					}
				}
				// In the dialog, shopKeys 6 lowers the count to no less than 1, 7 raises it to no
				// more than maxBuy, 9 cancels and 8 confirms.
				if (this.subState == 2) {
					if (Utils.pointerHitCell(shopKeys, 6)) {
						this.buyCount -= 1;
						if (this.buyCount <= 1) {
							this.buyCount = 1;
						}
						break;
					}
					if (Utils.pointerHitCell(shopKeys, 7)) {
						this.buyCount += 1;
						if (this.buyCount >= this.maxBuy) {
							this.buyCount = this.maxBuy;
						}
						break;
					}
					if (Utils.pointerHitCell(shopKeys, 9)) {
						this.buyCount = 1;
						this.subState = 1;
						break;
					}
					if (Utils.pointerHitCell(shopKeys, 8)) {
						// A count past maxBuy would take the stack over 99, so it buys nothing.
						if (this.buyCount > this.maxBuy) {
							break;
						}
						// Money must cover count × price. Supplies are added at the cursor id;
						// equipment at buyIndexes[cursor - 14], after which the list is rebuilt.
						// The cursor then goes back to the first cell.
						if (Global.money >= this.buyCount * this.unitPrice) {
							this.buyResult = 0;
							if (this.cursor < this.firstItemId) {
								itemCounts[this.cursor] += this.buyCount;
							} else {
								itemCounts[this.buyIndexes[this.cursor - this.firstItemId].intValue()] += this.buyCount;
								buildPageList();
							}
							Global.money -= this.buyCount * this.unitPrice;
							this.cursor = 0;
							clampPageCursor();
						} else {
							// buyResult 1 shows the short-of-merit message. Confirming it from
							// subState 3 calls setPayType(2).
							this.buyResult = 1;
							textScroll = 0;
						}
						// Both outcomes show their result in the frame 25 dialog in subState 3.
						this.dialogRects = null;
						this.dialogRects = this.spriteSheet.frameAt(25).getRects();
						this.subState = 3;
					}
					break;
				}
				if (this.subState == 3) {
					// A finished purchase closes on either confirm key; for a shortage, key 1
					// opens payment type 2 and key 2 only closes.
					if (this.buyResult == 0) {
						if (!Utils.pointerHitCell(confirmKeys, 1) && !Utils.pointerHitCell(confirmKeys, 2)) {
							break;
						}
						this.subState = 1;
						this.buyCount = 1;
						break;
					}
					if (this.buyResult == 1) {
						if (Utils.pointerHitCell(confirmKeys, 1)) {
							this.subState = 1;
							this.buyCount = 1;
							this.game.mm.setPayType(2);
							break;
						}
						if (Utils.pointerHitCell(confirmKeys, 2)) {
							this.subState = 1;
							this.buyCount = 1;
							this.dialogRects = null;
						}
					}
				}
				break;
			case 1: {
				// subState 2 and 3 are handled first; the grid code further down runs only in
				// subState 0 or 1.
				if (this.subState != 0 && this.subState != 1) {
					if (this.subState == 2) {
						if (Utils.pointerHitCell(shopKeys, 6)) {
							this.buyCount -= 1;
							if (this.buyCount <= 1) {
								this.buyCount = 1;
							}
							break;
						}
						if (Utils.pointerHitCell(shopKeys, 7)) {
							this.buyCount += 1;
							// A sale can never take more than the stock of the item under the
							// cursor.
							if (this.buyCount >= itemCounts[this.shopIndexes[this.cursor].intValue()]) {
								this.buyCount = itemCounts[this.shopIndexes[this.cursor].intValue()];
							}
							break;
						}
						if (Utils.pointerHitCell(shopKeys, 9)) {
							this.buyCount = 1;
							this.subState = 1;
							break;
						}
						if (Utils.pointerHitCell(shopKeys, 8)) {
							this.buyResult = 3;
							// Selling takes the items out of stock, pays count × half price,
							// rebuilds the list and puts the cursor on the first cell, since the
							// sold item may have left the list.
							itemCounts[this.shopIndexes[this.cursor].intValue()] -= this.buyCount;
							Global.money += this.buyCount * this.unitPrice;
							this.cursor = 0;
							buildSellList();
							clampSellCursor();
							this.dialogRects = null;
							this.dialogRects = this.spriteSheet.frameAt(25).getRects();
							this.subState = 3;
						}
						break;
					}
					if (this.subState == 3 && (Utils.pointerHitCell(confirmKeys, 1) || Utils.pointerHitCell(confirmKeys, 2))) {
						this.subState = 1;
						this.buyCount = 1;
					}
					break;
				}
				// Only cells with an item respond: all of them when everything fits in 18 cells,
				// otherwise the items from the first visible row on, up to 18. With 25 items,
				// pageOffset 1 allows 18 cells and pageOffset 2 allows 13.
				if (this.shopIndexes.length <= this.visibleRows) {
					this.sellRowLimit = this.shopIndexes.length;
				} else {
					this.sellRowLimit = Math.min(this.visibleRows, this.shopIndexes.length - this.pageOffset * this.columnsPerPage);
				}
				// Cell taps use the same row-based mapping and the same tap-again-to-open rule as
				// the buy tab.
				for (int j = 0; j < this.sellRowLimit; j++) {
					if (Utils.pointerHitCell(itemKeys, j + 12)) {
						if (this.cursor / this.columnsPerPage == 3) {
							if (this.cursor == (byte) (this.columnsPerPage * 1 + j)) {
								this.subState = 2;
								dialogRects = this.spriteSheet.frameAt(17).getRects();
							} else {
								this.cursor = (byte) (j + this.columnsPerPage * 1);
								clampPageCursor();
								textScroll = 0;
								this.subState = 1;
							}
						} else if (this.cursor / this.columnsPerPage == 4) {
							if (this.cursor == (byte) (this.columnsPerPage * 2 + j)) {
								this.subState = 2;
								dialogRects = this.spriteSheet.frameAt(17).getRects();
							} else {
								this.cursor = (byte) (j + this.columnsPerPage * 2);
								clampPageCursor();
								textScroll = 0;
								this.subState = 1;
							}
						} else if (this.cursor / this.columnsPerPage == 5) {
							if (this.cursor == (byte) (this.columnsPerPage * 3 + j)) {
								this.subState = 2;
								dialogRects = this.spriteSheet.frameAt(17).getRects();
							} else {
								this.cursor = (byte) (j + this.columnsPerPage * 3);
								clampPageCursor();
								textScroll = 0;
								this.subState = 1;
							}
						} else if (this.cursor / this.columnsPerPage < 3) {
							if (this.cursor == j) {
								this.subState = 2;
								dialogRects = this.spriteSheet.frameAt(17).getRects();
							} else {
								this.cursor = (byte) j;
								clampPageCursor();
								textScroll = 0;
								this.subState = 1;
							}
						}
						break;
					}
				}

				if (Utils.pointerHitCell(itemKeys, 34)) {
					this.cursor = 0;
					this.pageOffset = 0;
					this.subState = 0;
					textScroll = 0;
					this.pageIndex = 0;
					this.tabMode = this.pageIndex;
					this.game.setCurrSys(this.game.mm, -1, true, false, false);
				}
				if (Utils.pointerHitCell(itemKeys, 31)) {
					if (this.cursor >= this.columnsPerPage) {
						this.cursor -= this.columnsPerPage;
					}
					clampSellCursor();
					textScroll = 0;
				}
				if (Utils.pointerHitCell(itemKeys, 32)) {
					// The cursor moves down only while a full row of listed items remains below
					// it.
					if (this.shopIndexes.length - 1 - this.cursor >= this.columnsPerPage) {
						this.cursor += this.columnsPerPage;
					}
					clampSellCursor();
					textScroll = 0;
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Collects the reward entries of the lottery list.
	 */
	private void buildRewardIndexes() {
		Vector vector = new Vector();
		// Stores the even index of each pair whose first value exceeds -2; every pair in the table
		// qualifies, so all 18 entries are collected.
		for (int i = 0; i < rewards.length; i += 2) {
			if (rewards[i] > -2) {
				vector.addElement(new Integer(i));
			}
		}
		rewardIndexes = new Integer[vector.size()];
		vector.copyInto(rewardIndexes);
	}

	/**
	 * Handles input on the system menu.
	 */
	private void handleMain() {
		// While saveFlag is set the opening animation is still playing and no input is handled,
		// not even the key reset at the end.
		if (!saveFlag) {
			if (this.subState == 0) {
				// optionKeys 6 to 11 are the six entries: the first tap highlights an entry and a
				// tap on the highlighted one opens it. optionKeys 4 below opens the highlighted
				// entry directly.
				for (int i = 0; i < mainMenuNames.length; i++) {
					if (Utils.pointerHitCell(optionKeys, i + 6)) {
						if (this.pageIndex == i) {
							this.menuMode = this.pageIndex;
							switch (this.menuMode) {
								case 0: // 保存游戏
									this.menuRects = null;
									Global.menuname = 3;
									// Opening the save screen switches Global.menuname to 3 before
									// init(), so init loads the save-slot rects into menuRects.
									init();
									this.subState = 0;
									this.subMenuIndex = 0;
									this.pageIndex = 0;
									break;
								case 1: {
									// The paid entries first require Global.isCheckOk and then
									// their own limit (hero scale below 9999 here) before asking
									// game.mm for the payment type.
									if (!Global.isCheckOk) {
										ScriptCommands.addNotify("\u529f\u80fd\u672a\u6fc0\u6d3b", true);
										Global.resetAllKeyState();
										return;
									}
									if (Global.walkHero.scale >= 9999) {
										ScriptCommands.addNotify("\u5df2\u662f\u6700\u9ad8\u7ea7", true);
										Global.resetAllKeyState();
										return;
									}
									this.game.mm.setPayType(1);
									break;
								}
								case 2: // 购买功德
									if (!Global.isCheckOk) {
										ScriptCommands.addNotify("\u529f\u80fd\u672a\u6fc0\u6d3b", true);
										Global.resetAllKeyState();
										return;
									}
									// Merit (Global.money) is capped at 9999999, the same cap
									// grantRewards applies.
									if (Global.money >= 9999999) {
										ScriptCommands.addNotify("\u5df2\u529f\u5fb7\u5706\u6ee1", true);
										Global.resetAllKeyState();
										return;
									}
									this.game.mm.setPayType(2);
									break;
								case 3: // 五卷秘宝
									if (!Global.isCheckOk) {
										ScriptCommands.addNotify("\u529f\u80fd\u672a\u6fc0\u6d3b", true);
										Global.resetKeyState();
										return;
									}
									// The reel starts turning at once (optionState 1) on the rects
									// of frame 38.
									this.optionState = 1;
									this.pageIndex = 3;
									this.subState = 1;
									this.menuRects = null;
									this.menuRects = this.spriteSheet.frameAt(38).getRects();
									buildRewardIndexes();
									break;
								case 4:
									if (!Global.isCheckOk) {
										ScriptCommands.addNotify("\u529f\u80fd\u672a\u6fc0\u6d3b", true);
										Global.resetAllKeyState();
										return;
									}
									if (Global.isMultiple) {
										ScriptCommands.addNotify("\u529f\u80fd\u5df2\u6fc0\u6d3b", true);
										return;
									}
									this.game.mm.setPayType(3);
									break;
								case 5: // 系统设置
									this.pageIndex = 4;
									this.subState = 1;
									this.menuRects = null;
									this.menuRects = this.spriteSheet.frameAt(14).getRects();
									this.subMenuIndex = 1;
									break;
								default:
									break;
							}
						} else {
							this.pageIndex = (byte) i;
						}
					}
				}
				// Same branches as the tap-again path above, for the highlighted entry.
				if (Utils.pointerHitCell(optionKeys, 4)) {
					this.menuMode = this.pageIndex;
					switch (this.menuMode) {
						case 0: // 保存游戏
							this.menuRects = null;
							Global.menuname = 3;
							init();
							this.subState = 0;
							this.subMenuIndex = 0;
							this.pageIndex = 0;
							break;
						case 1: {
							if (!Global.isCheckOk) {
								ScriptCommands.addNotify("\u529f\u80fd\u672a\u6fc0\u6d3b", true);
								Global.resetAllKeyState();
								return;
							}
							if (Global.walkHero.scale >= 9999) {
								ScriptCommands.addNotify("\u5df2\u662f\u6700\u9ad8\u7ea7", true);
								Global.resetAllKeyState();
								return;
							}
							this.game.mm.setPayType(1);
							break;
						}
						case 2: // 购买功德
							if (!Global.isCheckOk) {
								ScriptCommands.addNotify("\u529f\u80fd\u672a\u6fc0\u6d3b", true);
								Global.resetAllKeyState();
								return;
							}
							if (Global.money >= 9999999) {
								ScriptCommands.addNotify("\u5df2\u529f\u5fb7\u5706\u6ee1", true);
								Global.resetAllKeyState();
								return;
							}
							this.game.mm.setPayType(2);
							break;
						case 3: // 五卷秘宝
							if (!Global.isCheckOk) {
								ScriptCommands.addNotify("\u529f\u80fd\u672a\u6fc0\u6d3b", true);
								Global.resetKeyState();
								return;
							}
							this.optionState = 1;
							this.pageIndex = 3;
							this.subState = 1;
							this.menuRects = null;
							this.menuRects = this.spriteSheet.frameAt(38).getRects();
							buildRewardIndexes();
							break;
						case 4:
							if (!Global.isCheckOk) {
								ScriptCommands.addNotify("\u529f\u80fd\u672a\u6fc0\u6d3b", true);
								Global.resetAllKeyState();
								return;
							}
							if (Global.isMultiple) {
								ScriptCommands.addNotify("\u529f\u80fd\u5df2\u6fc0\u6d3b", true);
								return;
							}
							this.game.mm.setPayType(3);
							break;
						case 5: // 系统设置
							this.pageIndex = 4;
							this.subState = 1;
							this.menuRects = null;
							this.menuRects = this.spriteSheet.frameAt(14).getRects();
							this.subMenuIndex = 1;
							break;
						default:
							break;
					}
				}
				// optionKeys 5 leaves the system menu for game.mm and resets the highlight to the
				// first entry.
				if (Utils.pointerHitCell(optionKeys, 5)) {
					this.pageIndex = 0;
					this.game.setCurrSys(this.game.mm, -1, true, false, false);
				}
			} else if (this.subState == 1) {
				switch (this.menuMode) {
					case 3:
						// Idle reel: key 4 starts it turning, key 5 returns to the system menu
						// with the reel reset.
						if (this.optionState == 0) {
							if (Utils.pointerHitCell(optionKeys, 4)) {
								this.optionState = 1;
							} else if (Utils.pointerHitCell(optionKeys, 5)) {
								this.optionState = 0;
								this.subState = 0;
								resetReel();
								this.menuRects = null;
								this.menuRects = this.spriteSheet.frameAt(39).getRects();
								this.dialogRects = null;
							}
						} else if (this.optionState == 2) {
							// While rolling, key 4 opens the payment prompt (optionState 6) in the
							// frame 25 dialog.
							if (Utils.pointerHitCell(optionKeys, 4)) {
								this.optionState = 6;
								this.dialogRects = null;
								this.dialogRects = this.spriteSheet.frameAt(25).getRects();
								textScroll = 0;
							} else if (Utils.pointerHitCell(optionKeys, 5)) {
								this.optionState = 0;
								this.subState = 0;
								resetReel();
								this.menuRects = null;
								this.menuRects = this.spriteSheet.frameAt(39).getRects();
								this.dialogRects = null;
							}
						} else if (this.optionState == 4) {
							// Stopped reel: key 4 spins again; key 5 rebuilds rewardIndexes,
							// clears paymentRequested and returns to the system menu.
							if (Utils.pointerHitCell(optionKeys, 4)) {
								this.optionState = 1;
							} else if (Utils.pointerHitCell(optionKeys, 5)) {
								buildRewardIndexes();
								this.paymentRequested = false;
								this.optionState = 0;
								resetReel();
								this.subState = 0;
								this.menuRects = null;
								this.menuRects = this.spriteSheet.frameAt(39).getRects();
								this.dialogRects = null;
							}
						} else if (this.optionState == 6) {
							// 弹出支付提示的处理
							if (Utils.pointerHitCell(confirmKeys, 1)) {
								// paymentRequested is set before the activation check, so it is
								// true even when setPayType is not called.
								this.paymentRequested = true;
								if (!Global.isCheckOk) {
									ScriptCommands.addNotify("\u529f\u80fd\u672a\u6fc0\u6d3b", true);
									Global.resetAllKeyState();
								} else {
									this.game.mm.setPayType(6);
								}
							} else if (Utils.pointerHitCell(confirmKeys, 2)) {
								this.optionState = 2;
								this.dialogRects = null;
							}
						} else if (this.optionState == 7 && !Utils.pointerHitCell(confirmKeys, 1) && Utils.pointerHitCell(confirmKeys, 2)) {
							this.optionState = 2;
							this.dialogRects = null;
						}

						// 1: speeding up, 2: rolling, 3: slowing down, 4: stopped
						if (this.optionState == 1) {
							// Speeding up moves every entry up by reelStep, which then grows by
							// one. With 20-pixel rows, steps 0 to 19 move 190 pixels, and the tick
							// that switches to rolling moves 20 more.
							if (this.reelStep < menuRects[13].height) {
								for (int i = 0; i < this.reelOffsets.length; i++) {
									this.reelOffsets[i] -= this.reelStep;
								}
								this.reelStep += 1;
								break;
							}
							this.optionState = 2;
							for (int i = 0; i < this.reelOffsets.length; i++) {
								this.reelOffsets[i] -= this.reelStep;
							}
							break;
						}
						// Rolling moves the reel one full row per tick.
						if (this.optionState == 2) {
							for (int i = 0; i < this.reelOffsets.length; i++) {
								this.reelOffsets[i] -= menuRects[13].height;
							}
							break;
						}
						// Slowing down moves by a shrinking step until it reaches 1; that last
						// tick stops the reel without moving. From a step of 20 this covers 20 +
						// 19 + … + 2 = 209 pixels.
						if (this.optionState == 3) {
							if (this.reelStep > 1) {
								for (int i = 0; i < this.reelOffsets.length; i++) {
									this.reelOffsets[i] -= this.reelStep;
								}
								this.reelStep -= 1;
								break;
							}
							this.optionState = 4;
							// entries fully inside the window are the rewards
							for (int i = 0; i < this.reelOffsets.length; i++) {
								// An entry counts when its top is at or below the window top and
								// its top plus one font height is at or above the window bottom.
								// Each such entry is queued and announced.
								if (menuRects[13].y + this.reelOffsets[i] + menuRects[13].height * i + Global.halfScrH >= menuRects[12].y
										+ Global.halfScrH
										&& menuRects[13].y + this.reelOffsets[i] + Global.fontHeight + menuRects[13].height * i
												+ Global.halfScrH <= menuRects[12].y + menuRects[12].height + Global.halfScrH) {
									this.pendingRewards.addElement(new Integer(i));
									ScriptCommands.addNotify(rewardNames[i], true);
								}
							}
							// pendingFlag keeps the queued rewards from being granted twice;
							// grantRewards clears it when it is done.
							if (!this.pendingFlag) {
								this.pendingFlag = true;
								grantRewards();
							}
						}
						break;
					case 5:
						handleOptions();
						break;
					default:
						break;
				}
			} else if (this.subState == 2) {
				switch (this.menuMode) {
					case 5:
						handleSettingsDialogs();
						break;
					default:
						break;
				}
			}
			// Key state is cleared after every handled tick on this menu, whichever state handled
			// it.
			Global.resetAllKeyState();
		}
	}

	private void resetReel() {
		// Zeroing the offsets puts every entry back in its table row, and a zero step makes the
		// next spin start slowly.
		for (int i = 0; i < this.reelOffsets.length; i++) {
			this.reelOffsets[i] = 0;
		}
		this.reelStep = 0;
	}

	/**
	 * Grants the rewards that the lottery stopped on.
	 */
	private void grantRewards() {
		this.wonRewards = null;
		// The queue is copied and emptied before paying out, so entries added later are handled on
		// their own.
		this.wonRewards = new Integer[this.pendingRewards.size()];
		this.pendingRewards.copyInto(this.wonRewards);
		this.pendingRewards.removeAllElements();
		for (int i = 0; i < this.wonRewards.length; i++) {
			int index = this.wonRewards[i].intValue();
			// Entry i uses the pair rewards[2i] and [2i+1]. A first value of -1 adds merit,
			// capped at 9999999; otherwise it is an item id, and the second value is added to that
			// item's count, capped at 99. Entry 4 reads -1, 30000 and adds 30000 merit, while
			// entry 0 adds one of item 41.
			if (rewards[index * 2] == -1) {
				Global.money += rewards[index * 2 + 1];
				if (Global.money >= 9999999) {
					Global.money = 9999999;
				}
			} else {
				EquipSlots.itemCounts[rewards[index * 2]] += rewards[index * 2 + 1];
				if (EquipSlots.itemCounts[rewards[index * 2]] >= 99) {
					EquipSlots.itemCounts[rewards[index * 2]] = 99;
				}
			}
		}
		this.pendingFlag = false;
	}

	/**
	 * Handles input on the system settings list.
	 */
	private void handleOptions() {
		// Entries 1–4 answer to settingsKeys 7–10; entry 0 is not on this list. A first tap highlights
		// an entry and a second tap opens it.
		for (int i = 1; i < this.optionNames.length; i++) {
			if (Utils.pointerHitCell(settingsKeys, i + 6)) {
				if (this.subMenuIndex == i) {
					switch (this.subMenuIndex) {
						// Entry 1 switches this menu to the shop: Global.menuname 1 makes init()
						// load the shop rects and build the buy list.
						case 1:
							subRects = null;
							Global.menuname = 1;
							this.init();
							this.subState = 0;
							this.subMenuIndex = 0;
							this.listPos = 0;
							break;
						case 2:
							subRects = null;
							subRects = this.spriteSheet.frameAt(33).getRects();
							try {
								// The image is loaded each time the dialog opens; on IOException
								// the stack trace is printed and soundImage keeps its previous
								// value.
								this.soundImage = Image.createImage("/rpg/sprite/u_muic.png");
							} catch (IOException e) {
								e.printStackTrace();
							}
							// soundOffset 0 stands for sound on and 1 for sound off, matching the
							// half of the image that drawSettings shows.
							this.soundOffset = Global.enableSound ? 0 : 1;
							textScroll = 0;
							this.subState = 2;
							break;
						case 3: {
							subRects = null;
							subRects = this.spriteSheet.frameAt(16).getRects();
							// The help text is split at "|" into paragraphs, each wrapped to the
							// width of rect 1 with Sys.font and flattened into helpLines in order.
							String[] paragraphs = Utils.splitString("\u6e38\u620f\u4ecb\u7ecd\uff1a|\u60a8\u5c06\u626e\u6f14\u4e00\u4f4d\u5931\u5fc6\u7684\u590d\u4ec7\u8005\uff0c\u5728\u7d27\u5f20\u523a\u6fc0\u7684\u5192\u9669\u4e2d\u5c55\u5f00\u5f11\u795e\u6740\u9b54\u7684\u590d\u4ec7\u4e4b\u65c5\u3002||\u64cd\u4f5c\u65b9\u6cd5\uff1a|\u83dc\u5355\u952e\uff1a\u786e\u5b9a\u548c\u67e5\u770b\u83dc\u5355\u754c\u9762|\u5929\u4e66\u952e\uff1a\u8fd4\u56de\u548c\u67e5\u770b\u5929\u4e66\u754c\u9762|\u865a\u62df\u6309\u952e\u4e0a\u3001\u4e0b\u3001\u5de6\u3001\u53f3\u952e\uff1a\u63a7\u5236\u4e3b\u89d2\u79fb\u52a8|\u653b\u51fb\u952e\uff1a\u786e\u5b9a\u548c\u91ca\u653e\u666e\u901a\u653b\u51fb|\u5c4f\u5e55\u4e0b\u65b9\u6309\u952e\uff1a\u91ca\u653e\u6280\u80fd||\u6218\u6597\u8bf4\u660e\uff1a|\u5c4f\u5e55\u5de6\u4e0a\u89d2\u7684\u7ea2\u8272\u6761\u8868\u793a\u4e3b\u89d2\u7684\u751f\u547d\uff0c\u53d7\u5230\u602a\u7269\u653b\u51fb\u4f1a\u51cf\u5c11\uff0c\u5f53\u4e3a0\u65f6\uff0c\u6e38\u620f\u7ed3\u675f\u3002\u5728\u6e38\u620f\u4e2d\u4f7f\u7528\u6062\u590d\u8840\u91cf\u836f\u54c1\u53ef\u4ee5\u6062\u590d\u751f\u547d\u503c\u3002|\u5c4f\u5e55\u5de6\u4e0a\u89d2\u7684\u84dd\u8272\u6761\u8868\u793a\u4e3b\u89d2\u7684\u6cd5\u529b\uff0c\u91ca\u653e\u6280\u80fd\u65f6\u4f1a\u51cf\u5c11\uff0c\u5f53\u6cd5\u529b\u4e0d\u8db3\u65f6\uff0c\u5c06\u65e0\u6cd5\u91ca\u653e\u6280\u80fd\u3002\u5728\u6e38\u620f\u4e2d\uff0c\u4f7f\u7528\u6062\u590d\u6cd5\u529b\u836f\u54c1\u53ef\u4ee5\u6062\u590d\u6cd5\u529b\u503c\u3002|\u83dc\u5355\u91cc\u7684\u6280\u80fd\u754c\u9762\u4e2d\u53ef\u4ee5\u63d0\u5347\u6280\u80fd\u7b49\u7ea7\uff0c\u83b7\u5f97\u66f4\u52a0\u5f3a\u5927\u7684\u7834\u574f\u529b\u3002|\u83dc\u5355\u91cc\u7684\u4efb\u52a1\u754c\u9762\u4e2d\u53ef\u4ee5\u67e5\u770b\u5f53\u524d\u7684\u5267\u60c5\u5bfc\u5411\u3002|\u8fde\u51fb\u6570\u8fbe\u523020\u65f6\uff0c\u672c\u7ea7\u522b\u7ecf\u9a8c\u589e\u52a05%|\u8fde\u51fb\u6570\u8fbe\u523050\u65f6\uff0c\u672c\u7ea7\u522b\u7ecf\u9a8c\u589e\u52a020%|\u8fde\u51fb\u6570\u8fbe\u523070\u65f6\uff0c\u672c\u7ea7\u522b\u7ecf\u9a8c\u589e\u52a030%|\u8fde\u51fb\u6570\u8fbe\u5230100\u4ee5\u4e0a\u65f6\uff0c\u672c\u7ea7\u522b\u7ecf\u9a8c\u589e\u52a040%||\u79ef\u5206\u83b7\u5f97\u8bf4\u660e\uff1a|\u6bcf\u6b21\u5b8c\u6210\u4efb\u52a1\u83b7\u5f9710\u70b9\u79ef\u5206|\u6bcf\u5347\u4e00\u7ea7\u83b7\u5f971\u70b9\u79ef\u5206|\u6bcf\u6b21\u63d0\u5347\u6280\u80fd\u7b49\u7ea7\u83b7\u5f9720\u70b9\u79ef\u5206|\u901a\u5173\u6e38\u620f\u540e\u83b7\u5f97100\u70b9\u79ef\u5206",
									"|");
							Vector vector = new Vector();
							for (int i1 = 0; i1 < paragraphs.length; i1++) {
								String[] string = Utils.wrapTextByFont(Sys.font, paragraphs[i1], subRects[1].width);
								for (int j1 = 0; j1 < string.length; j1++) {
									vector.addElement(string[j1]);
								}
							}
							String[] singleStr = new String[vector.size()];
							vector.copyInto(singleStr);
							this.helpLines = singleStr;
							this.subState = 2;
							break;
						}
						case 4:
							// Entry 4 opens the return-to-title confirmation, answered in
							// handleSettingsDialogs.
							subRects = null;
							subRects = this.spriteSheet.frameAt(25).getRects();
							this.subState = 2;
							break;
						default:
							break;
					}
				} else {
					this.subMenuIndex = i;
				}
			}
		}
		// settingsKeys 12 returns to the system menu with entry 1 highlighted.
		if (Utils.pointerHitCell(settingsKeys, 12)) {
			this.menuRects = null;
			this.menuRects = this.spriteSheet.frameAt(39).getRects();
			this.subState = 0;
			this.subMenuIndex = 1;
		}
	}

	/**
	 * Handles input inside the opened settings dialogs.
	 */
	private void handleSettingsDialogs() {
		// subMenuIndex 0 uses Global.Confirm and Cancel instead of hit areas; index 1 has no
		// dialog here, since it opens the shop directly.
		if (this.subMenuIndex == 0) {
			if (Global.Confirm()) {
				this.game.initLoadUpScore();
			} else if (Global.Cancel()) {
				this.subState = 1;
			}
		} else if (this.subMenuIndex != 1) {
			if (this.subMenuIndex == 2) {
				// 音量调节
				if (Utils.pointerHitCell(soundKeys, 3)) {
					this.soundOffset = 0;
				} else if (Utils.pointerHitCell(soundKeys, 4)) {
					this.soundOffset = 1;
				} else if (Utils.pointerInRect(soundKeys[3].x + soundKeys[3].width + Global.halfScrW, soundKeys[3].y + Global.halfScrH,
						soundKeys[4].x - (soundKeys[3].x + soundKeys[3].width), soundKeys[3].height)) {
					// Reached by a tap in the gap between soundKeys 3 and 4 (from the right edge
					// of 3 to the left edge of 4); it commits soundOffset just as soundKeys 5 does
					// below.
					if (this.soundOffset == 0) {
						Global.enableSound = true;
						this.game.playSound();
					} else {
						Global.enableSound = false;
						this.game.stopSound();
					}
					subRects = null;
					this.subState = 1;
				} else if (Utils.pointerHitCell(soundKeys, 5)) {
					if (this.soundOffset == 0) {
						Global.enableSound = true;
						this.game.playSound();
					} else {
						Global.enableSound = false;
						this.game.stopSound();
					}
					subRects = null;
					this.subState = 1;
				}
			} else if (this.subMenuIndex == 3) {
				// 游戏帮助
				if (Utils.pointerHitCell(helpKeys, 3)) {
					if (this.helpScroll > 0) {
						this.helpScroll -= 1;
					}
				} else if (Utils.pointerHitCell(helpKeys, 4)) {
					if (this.helpScroll < this.helpLines.length - 1) {
						this.helpScroll += 1;
					}
				} else if (Utils.pointerHitCell(helpKeys, 5) || Utils.pointerHitCell(helpKeys, 6)) {
					subRects = null;
					this.helpLines = null;
					this.helpScroll = 0;
					this.subState = 1;
				}
			} else if (this.subMenuIndex == 4) {
				// 回主菜单
				if (Utils.pointerHitCell(confirmKeys, 1)) {
					// Returning to the title resets this menu, switches to game.cover, forces it
					// to initialise again and sets the static state of framework.menu.MainMenu.
					this.menuRects = null;
					subRects = null;
					this.pageIndex = 0;
					this.subState = 0;
					this.subMenuIndex = 0;
					this.game.setCurrSys(this.game.cover, -1, true, true, true);
					this.game.cover.initDone = false;
					framework.menu.MainMenu.screenState = 3;
					framework.menu.MainMenu.subMode = 0;
					// The title menuCursor becomes 27 when any of the first three save slots exists.
					for (int i = 0; i < 3; i++) {
						if (Global.rmsExists[i]) {
							framework.menu.MainMenu.menuCursor = 27;
						}
					}
				} else if (Utils.pointerHitCell(confirmKeys, 2)) {
					subRects = null;
					this.subState = 1;
				}
			}
		}
	}

	/**
	 * Handles the interaction logic when the player is on the archive screen.
	 */
	private void handleArchive() {
		if (this.subState == 0) {
			// archiveKeys 8 and 9 are slots 0 and 1 (slot i - 3 for i = 3, 4). The first tap
			// selects a slot and a second tap on it opens the confirmation.
			for (int i = 3; i < 5; i++) {
				if (Utils.pointerHitCell(archiveKeys, i + 5)) {
					if (this.archiveSlot == i - 3) {
						// Here only an empty slot is refused in the maps of noSaveMaps; the confirm
						// step below checks the map again for every slot.
						if (!Global.rmsExists[this.archiveSlot] && isNoSaveMap()) {
							ScriptCommands.addNotify("\u7279\u6b8a\u573a\u666f\u4e0d\u80fd\u4fdd\u5b58", true);
							Global.resetAllKeyState();
							return;
						}
						subRects = this.spriteSheet.frameAt(25).getRects();
						this.subState = 1;
						Global.ishuaJianPan = false;
					} else {
						this.archiveSlot = i - 3;
					}
				}
			}
			// archiveKeys 7 leaves the save screen for game.mm.
			if (Utils.pointerHitCell(archiveKeys, 7)) {
				this.game.setCurrSys(this.game.mm, -1, true, false, false);
				Global.resetAllKeyState();
				Global.ishuaJianPan = false;
			}
			return;
		}
		if (this.subState == 1) {
			if (Utils.pointerHitCell(confirmKeys, 1)) {
				// The map is checked again on confirm for every slot; a refusal leaves the
				// confirmation open.
				if (isNoSaveMap()) {
					ScriptCommands.addNotify("\u7279\u6b8a\u573a\u666f\u4e0d\u80fd\u4fdd\u5b58", true);
					Global.resetAllKeyState();
				} else {
					// The dialog closes whether or not the save worked, and success is announced
					// only when saveGame returns true.
					boolean saved = ScriptCommands.saveGame(this.game, this.archiveSlot);
					subRects = null;
					this.subState = 0;
					if (saved) ScriptCommands.addNotify("\u5b58\u6863\u6210\u529f", true);
				}
			} else if (Utils.pointerHitCell(confirmKeys, 2)) {
				subRects = null;
				this.subState = 0;
			}
		}
	}

	private static void loadSupplies() {
		try {
			int i = 0;
			// Layout: an int header length, that many signed bytes, an int record count, then per
			// record an int id, UTF name and description, and ten ints ending with price and flag.
			DataInputStream dis = Utils.openStream("/rpg/def/Supply.bin");
			// Header bytes are read with readByte, so values above 127 come out negative.
			supplyHeader = new int[dis.readInt()];
			for (int j = 0; j < supplyHeader.length; j++) {
				supplyHeader[j] = dis.readByte();
			}
			int count = dis.readInt();
			supplyDefs = new SupplyDef[count];
			// Records are stored in file order, so a record's position, not its id field, is the
			// index other code uses.
			for (; i < count; i++) {
				SupplyDef def = new SupplyDef();
				def.id = dis.readInt();
				def.name = dis.readUTF();
				def.description = dis.readUTF();
				def.kind = dis.readInt();
				def.hpRestore = dis.readInt();
				def.mpRestore = dis.readInt();
				def.attackGain = dis.readInt();
				def.hpGain = dis.readInt();
				def.defenseGain = dis.readInt();
				def.mpGain = dis.readInt();
				def.levelGain = dis.readInt();
				def.price = dis.readInt();
				def.flag = dis.readInt();
				supplyDefs[i] = def;
			}
			// Any failure only prints a stack trace; a stream that breaks midway leaves supplyDefs
			// allocated with null entries from that point on.
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void loadEquipment() {
		try {
			int i = 0;
			// Same framing as Supply.bin; each record is an int id, UTF name and description, then
			// ten ints from grade to dodgeBonus.
			DataInputStream dis = Utils.openStream("/rpg/def/Equipment.bin");
			equipHeader = new int[dis.readInt()];
			for (int j = 0; j < equipHeader.length; j++) {
				equipHeader[j] = dis.readByte();
			}
			int count = dis.readInt();
			equipDefs = new EquipDef[count];
			for (; i < count; i++) {
				EquipDef def = new EquipDef();
				// The five bonus ints read last are the fields applyEquip and removeEquip add and
				// subtract.
				def.id = dis.readInt();
				def.name = dis.readUTF();
				def.description = dis.readUTF();
				def.grade = dis.readInt();
				def.quality = dis.readInt();
				def.price = dis.readInt();
				def.kind = dis.readInt();
				def.requiredLevel = dis.readInt();
				def.attackBonus = dis.readInt();
				def.defenseBonus = dis.readInt();
				def.mpBonus = dis.readInt();
				def.critBonus = dis.readInt();
				def.dodgeBonus = dis.readInt();
				equipDefs[i] = def;
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same layout and error behavior as loadSupplies, with records of index, description and title.
	 */
	private static void loadMissions() {
		try {
			int i = 0;
			DataInputStream dis = Utils.openStream("/rpg/def/MissionGuild.bin");
			missionHeader = new int[dis.readInt()];
			for (int j = 0; j < missionHeader.length; j++) {
				missionHeader[j] = dis.readByte();
			}
			int count = dis.readInt();
			missionDefs = new TextEntry[count];
			for (; i < count; i++) {
				// Each record is an int index, then the description and the title as UTF strings.
				TextEntry fd = new TextEntry();
				fd.index = dis.readInt();
				fd.description = dis.readUTF();
				fd.title = dis.readUTF();
				missionDefs[i] = fd;
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void requestTitle() {
		// Only sets the scene; menuRects and the skill markers are rebuilt when enterScene runs.
		this.scene = 2;
	}

	public final void enterScene(boolean preserve) {
		// menuRects is replaced by the frame of the current scene before anything else, because
		// the per-scene setup below reads it.
		menuRects = null;
		menuRects = this.spriteSheet.frameAt(this.sceneFrames[this.scene]).getRects();
		// With preserve set, the tab and list positions stay, and so do textScroll and subState on
		// the skill page; otherwise all start from the top.
		if (!preserve) {
			this.slot = 0;
			this.listPos = 0;
			this.listScroll = 0;
		}
		if (this.scene == 2) {
			refreshSkillList();
			if (!preserve) {
				this.textScroll = 0;
				this.subState = 0;
			}
		} else if (this.scene == 0) {
			this.spriteSheet.initState(this.spriteSheet.hitState, 0, 0, 0, 0, 0, 1, -1, Global.walkHero.sprite, 0);
		} else if (this.scene == 1) {
			buildItemList(this.slot);
			this.textScroll = 0;
		} else if (this.scene == 3) {
			this.textScroll = 0;
		}
	}

	public final int getSelectedSlot() {
		return this.selectedSlot;
	}

	public final void resetToTitle() {
		// Same reset as leaving the reel page in handleMain: idle reel, zero offsets and the
		// system menu rects.
		this.optionState = 0;
		this.subState = 0;
		resetReel();
		this.menuRects = null;
		this.menuRects = this.spriteSheet.frameAt(39).getRects();
		this.dialogRects = null;
	}

	public final void setSlot(int slot) {
		this.selectedSlot = slot;
	}

	@Override
	public final void clear() {
		// menuRects and dialogRects come from spriteSheet frames, so they are dropped together
		// with it; init() creates everything again.
		if (this.spriteSheet != null) {
			this.spriteSheet.release();
			this.spriteSheet = null;
			this.menuRects = null;
			this.dialogRects = null;
		}
		if (this.cursorSprite != null) {
			this.cursorSprite.release();
			this.cursorSprite = null;
		}
		this.expBarImage = null;
	}

	/**
	 * Returns whether the current map is one of the maps where saving is not allowed.
	 *
	 * @return {@code true} when the loaded map is in {@link #noSaveMaps}
	 */
	public final boolean isNoSaveMap() {
		boolean bool = false;
		for (int i = 0; i < this.noSaveMaps.length; i++) {
			// The name is compared exactly after ".map" is appended, so "Map_07" matches only a
			// map named "Map_07.map".
			if ((this.noSaveMaps[i] + ".map").equals(this.game.mm.mapController.mapName)) {
				bool = true;
				break;
			}
		}
		return bool;
	}

	@Override
	public final void init() {
		// The sprite sets are created only once and reused by later init calls until clear()
		// releases them.
		if (this.spriteSheet == null) {
			this.spriteSheet = new Animation2("/rpg/sprite/U_01");
		}
		if (this.cursorSprite == null) {
			this.cursorSprite = new Animation2("/rpg/sprite/U_01");
		}
		// Global.menuname picks the page: 0 uses frame 0 and loads the experience bar image, 1
		// frame 4 with a fresh buy list, 2 starts the opening animation at frame 26 with saveFlag
		// set, and 3 uses the save-slot frame 23.
		if (Global.menuname == 0) {
			this.menuRects = this.spriteSheet.frameAt(0).getRects();
			if (this.expBarImage == null) {
				this.expBarImage = Utils.loadImage("/rpg/sprite/ui_23.png");
			}
		} else if (Global.menuname == 1) {
			this.menuRects = this.spriteSheet.frameAt(4).getRects();
			buildPageList();
		} else if (Global.menuname == 2) {
			this.saveFlag = true;
			this.spriteSheet.jumpTo(26);
			this.spriteSheet.setLoops(1);
			this.menuRects = this.spriteSheet.frameAt(39).getRects();
		} else if (Global.menuname == 3) {
			this.menuRects = this.spriteSheet.frameAt(23).getRects();
		}

		this.pageIndex = 0;
		this.scene = 0;
		// Every page's hit areas are loaded on each init, whatever the page, so switching menuname
		// later needs no new init for taps to be found.
		this.mainKeys = spriteSheet.frameAt(0).getRects();
		this.inventoryKeys = spriteSheet.frameAt(1).getRects();
		skillKeys = spriteSheet.frameAt(2).getRects();
		missionKeys = spriteSheet.frameAt(3).getRects();
		equipKeys = spriteSheet.frameAt(7).getRects();
		skillLevelKeys = spriteSheet.frameAt(22).getRects();
		this.optionKeys = spriteSheet.frameAt(38).getRects();
		confirmKeys = this.spriteSheet.frameAt(25).getRects();
		settingsKeys = spriteSheet.frameAt(14).getRects();
		soundKeys = spriteSheet.frameAt(33).getRects();
		helpKeys = spriteSheet.frameAt(16).getRects();
		archiveKeys = spriteSheet.frameAt(23).getRects();
		itemKeys = spriteSheet.frameAt(4).getRects();
		shopKeys = spriteSheet.frameAt(17).getRects();
	}

	@Override
	public final void load(DataInputStream dis) {
	}

	@Override
	public final void logic() {
		// i starts at 1 because mainKeys 17 to 19 below open scenes 1 to 3.
		int i = 1;
		if (Global.menuname == 0) {
			// mainKeys 23 closes the character pages only while nothing is selected; paint then
			// plays the closing animation.
			if (this.subState == 0 && Utils.pointerHitCell(this.mainKeys, 23)) {
				this.introPhase = 2;
			}
			sceneSwitch: switch (this.scene) {
				case 0:
					// From the status page, mainKeys 17 to 19 open the items, skills and missions
					// pages through enterScene(false).
					for (; i <= 3; i++) {
						if (Utils.pointerHitCell(mainKeys, i + 16)) {
							this.scene = i;
							this.enterScene(false);
							break;
						}
					}
					break;
				case 1: {
					// On the items page, inventoryKeys 10 to 12 switch to the other three pages
					// with the same steps as enterScene(false), then clear the selection.
					for (int i1 = 10; i1 < 13; i1++) {
						if (Utils.pointerHitCell(inventoryKeys, i1)) {
							// inventoryKeys 10–12 lead to scenes 0, 2 and 3.
							if (i1 == 10) {
								this.scene = 0;
							} else if (i1 == 11) {
								this.scene = 2;
							} else {
								this.scene = 3;
							}
							this.menuRects = null;
							this.menuRects = this.spriteSheet.frameAt(this.sceneFrames[this.scene]).getRects();
							this.slot = 0;
							this.listPos = 0;
							this.listScroll = 0;
							if (this.scene == 2) {
								refreshSkillList();
								textScroll = 0;
								this.subState = 0;
							} else if (this.scene == 0) {
								this.spriteSheet.initState(this.spriteSheet.hitState, 0, 0, 0, 0, 0, 1, -1, Global.walkHero.sprite, 0);
							} else if (this.scene == 1) {
								buildItemList(this.slot);
								textScroll = 0;
							} else if (this.scene == 3) {
								textScroll = 0;
							}
							this.subState = 0;
							this.cursor = 0;
							textScroll = 0;
							break sceneSwitch;
						}
					}
					// inventoryKeys 13 to 17 choose tabs 0 to 4 and rebuild itemIds from that
					// tab's id range.
					for (int i1 = 13; i1 <= 17; i1++) {
						if (Utils.pointerHitCell(inventoryKeys, i1)) {
							this.slot = i1 - 13;
							buildItemList(this.slot);
							textScroll = 0;
							Global.resetAllKeyState();
							this.subState = 0;
							this.cursor = 0;
							textScroll = 0;
							break;
						}
					}
					itemBlock: {
						// The owned-item cells are inventoryKeys 18 up, one per itemIds entry; in
						// subState 0 a tap selects a cell.
						if (this.subState == 0) {
							for (int j = 0; j < this.itemIds.length; j++) {
								if (Utils.pointerHitCell(this.inventoryKeys, j + 18)) {
									this.cursor = (byte) j;
									this.subState = 1;
									textScroll = 0;
									break;
								}
							}
						} else if (this.subState == 1 || this.subState == 0) {
							// Once selected, tapping the same cell opens its dialog and tapping
							// another cell moves the selection.
							for (int j = 0; j < this.itemIds.length; j++) {
								if (Utils.pointerHitCell(this.inventoryKeys, j + 18)) {
									if (this.cursor == j) {
										if (this.itemIds == null || this.itemIds.length <= 0) {
											ScriptCommands.addNotify("\u65e0\u9053\u5177", true);
											break itemBlock;
										}
										subRects = null;
										if (this.slot < 4) {
											// Equipment opens the confirmation only when the
											// hero's scale reaches the item's requiredLevel;
											// otherwise the cursor resets and a notice shows.
											if (Global.walkHero.scale >= equipDefs[this.itemIds[this.cursor].intValue() - firstEquipId].requiredLevel) {
												subRects = this.spriteSheet.frameAt(25).getRects();
												this.subState = 2;
											} else {
												this.cursor = 0;
												ScriptCommands.addNotify("\u7b49\u7ea7\u4e0d\u591f", true);
											}
											textScroll = 0;
										} else {
											subRects = this.spriteSheet.frameAt(7).getRects();
											this.subState = 2;
											textScroll = 0;
											this.actionIndex = 0;
										}
									} else {
										this.cursor = (byte) j;
										textScroll = 0;
										this.subState = 1;
									}
									break;
								}
							}
							if (Utils.pointerHitCell(this.inventoryKeys, 31)) {
								this.subState = 0;
								this.cursor = 0;
								textScroll = 0;
							}
							Global.resetAllKeyState();
						} else if (this.subState == 2) {
							// Tab 4 holds supplies: equipKeys 3 and 4 choose an action, a second
							// tap on the chosen action runs it, and equipKeys 6 cancels.
							if (this.slot >= 4) {
								for (int j = 0; j < 2; j++) {
									if (Utils.pointerHitCell(this.equipKeys, j + 3)) {
										if (this.actionIndex == j) {
											if (this.actionIndex == 0) {
												// use the potion
												int itemId = this.itemIds[this.cursor].intValue();
												// Ids 0 to 3 restore HP, 4 to 7 restore mana and 8
												// up apply stat gains. A restore is refused without
												// using the item when the value is already full.
												if (itemId < 4) {
													if (Global.walkHero.hp[0] < Global.walkHero.hp[1]) {
														if (itemCounts[itemId] > 0) {
															itemCounts[itemId]--;
														}
														// The restore is added and then capped at the
														// maximum: 90 of 100 HP plus 30 gives 100.
														Global.walkHero.hp[0] += supplyDefs[itemId].hpRestore;
														if (Global.walkHero.hp[0] >= Global.walkHero.hp[1]) {
															Global.walkHero.hp[0] = Global.walkHero.hp[1];
														}
														buildItemList(this.slot);
														this.subState = 1;
														subRects = null;
														if (itemCounts[itemId] <= 0) {
															this.cursor = 0;
														}
														textScroll = 0;
													} else {
														this.subState = 1;
														subRects = null;
														textScroll = 0;
														ScriptCommands.addNotify("\u65e0\u9700\u8865\u8840", true);
													}
												} else if (itemId >= 4 && itemId < 8) {
													if (Global.walkHero.mana[0] < Global.walkHero.mana[1]) {
														if (itemCounts[itemId] > 0) {
															itemCounts[itemId]--;
														}
														Global.walkHero.mana[0] += supplyDefs[itemId].mpRestore;
														if (Global.walkHero.mana[0] >= Global.walkHero.mana[1]) {
															Global.walkHero.mana[0] = Global.walkHero.mana[1];
														}
														buildItemList(this.slot);
														this.subState = 1;
														subRects = null;
														if (itemCounts[itemId] <= 0) {
															this.cursor = 0;
														}
														textScroll = 0;
													} else {
														this.subState = 1;
														subRects = null;
														textScroll = 0;
														ScriptCommands.addNotify("\u65e0\u9700\u8865\u84dd", true);
													}
												} else if (itemId >= 8) {
													// Id 13 is refused while scale is above 9989; any
													// other id of 8 or more is always used.
													if (itemId == 13 && Global.walkHero.scale > 9989) {
														ScriptCommands.addNotify("\u7b49\u7ea7\u5df2\u6ee1", true);
													} else {
														if (itemCounts[itemId] > 0) {
															itemCounts[itemId]--;
														}
														// Every gain field of the supply is applied, then
														// recalcStats updates the derived stats; the item's
														// description is shown as the notice.
														Global.walkHero.scale += supplyDefs[itemId].levelGain;
														Global.walkHero.baseAttack += supplyDefs[itemId].attackGain;
														Global.walkHero.baseHp += supplyDefs[itemId].hpGain;
														Global.walkHero.baseSpeed += supplyDefs[itemId].defenseGain;
														Global.walkHero.baseMp += supplyDefs[itemId].mpGain;
														Global.walkHero.recalcStats();
														buildItemList(this.slot);
														this.subState = 1;
														subRects = null;
														if (itemCounts[itemId] <= 0) {
															this.cursor = 0;
														}
														textScroll = 0;
														ScriptCommands.addNotify(supplyDefs[itemId].description, true);
													}
												}
											} else if (this.actionIndex == this.actionCount - 1) {
												// set as automatic refill
												int itemId = this.itemIds[this.cursor].intValue();
												// Ids 0 to 3 become the HP auto refill and 4 to 7
												// the mana one; ids of 8 or more change nothing and
												// leave the dialog open.
												if (itemId < 4) {
													this.game.mm.hpPotionSlot = itemId;
													this.subState = 1;
													subRects = null;
													this.cursor = 0;
													textScroll = 0;
													ScriptCommands.addNotify("\u81ea\u52a8\u8865\u8840\u8bbe\u7f6e\u6210\u529f", true);
												} else if (itemId < 8) {
													this.game.mm.mpPotionSlot = itemId;
													this.subState = 1;
													subRects = null;
													this.cursor = 0;
													textScroll = 0;
													ScriptCommands.addNotify("\u81ea\u52a8\u8865\u84dd\u8bbe\u7f6e\u6210\u529f", true);
												}
											}
										} else {
											this.actionIndex = j;
										}
									}
								}
								// equipKeys 6 closes the potion dialog without using the item.
								if (Utils.pointerHitCell(this.equipKeys, 6)) {
									this.subState = 1;
									subRects = null;
									this.cursor = 0;
									textScroll = 0;
								}
							} else if (Utils.pointerHitCell(this.equipKeys, 5)) {
								// Equipping takes one from stock, returns the old item to stock
								// and removes its bonuses, then stores the new id and applies its
								// bonuses. Removing first keeps the two sets of bonuses from
								// stacking.
								if (itemCounts[this.itemIds[this.cursor].intValue()] > 0) {
									itemCounts[this.itemIds[this.cursor].intValue()]--;
								}
								// -1 means nothing was equipped, so there is nothing to return or
								// remove.
								if (equippedIds[this.slot] != -1) {
									itemCounts[equippedIds[this.slot]]++;
									removeEquip(equippedIds[this.slot] - firstEquipId);
								}
								// Ids from firstWeaponId (36) up also change the hero's look.
								// accouterId is the id minus 36, so id 38 gives 2.
								if (this.itemIds[this.cursor].intValue() >= firstWeaponId) {
									Global.isreplace = 1;
									Global.accouterId = this.itemIds[this.cursor].intValue() - firstWeaponId;
									Global.resetAccouterImage();
									Hero.reloadSprites();
								}
								// equippedIds holds raw item ids, not equipDefs indexes, and -1
								// marks an empty slot. Every lookup subtracts firstEquipId (14),
								// so id 20 reads equipDefs[6].
								equippedIds[this.slot] = this.itemIds[this.cursor].intValue();
								// The cursor resets when the last copy was equipped, since that id
								// drops out of the rebuilt list.
								if (itemCounts[this.itemIds[this.cursor].intValue()] <= 0) {
									this.cursor = 0;
								}
								buildItemList(this.slot);
								// applyEquip takes the equipDefs index, so the raw id stored above
								// is reduced by 14 again.
								applyEquip(equippedIds[this.slot] - firstEquipId);
								this.subState = 1;
								subRects = null;
								textScroll = 0;
								ScriptCommands.addNotify("\u88c5\u5907\u6210\u529f", true);
								this.cursor = 0;
							} else if (Utils.pointerHitCell(this.equipKeys, 6)) {
								this.subState = 1;
								subRects = null;
								this.cursor = 0;
								textScroll = 0;
							}
							Global.resetAllKeyState();
						} else if (this.subState == 3
								&& (Utils.pointerHitCell(this.inventoryKeys, 30) || Utils.pointerHitCell(this.inventoryKeys, 31))) {
							this.subState = 1;
							subRects = null;
							this.cursor = 0;
							textScroll = 0;
						}
					}
					Global.resetAllKeyState();
					break;
				}
				case 2: // 技能
					// skillKeys 9 to 11 switch to scenes 0, 1 and 3 with the same steps as
					// enterScene(false).
					for (int i1 = 9; i1 < 12; i1++) {
						if (Utils.pointerHitCell(this.skillKeys, i1)) {
							if (i1 == 9) {
								this.scene = 0;
							} else if (i1 == 10) {
								this.scene = 1;
							} else {
								this.scene = 3;
							}
							this.menuRects = null;
							this.menuRects = this.spriteSheet.frameAt(this.sceneFrames[this.scene]).getRects();
							this.slot = 0;
							this.listPos = 0;
							this.listScroll = 0;
							if (this.scene == 2) {
								refreshSkillList();
								textScroll = 0;
								this.subState = 0;
							} else if (this.scene == 0) {
								this.spriteSheet.initState(this.spriteSheet.hitState, 0, 0, 0, 0, 0, 1, -1, Global.walkHero.sprite, 0);
							} else if (this.scene == 1) {
								buildItemList(this.slot);
								textScroll = 0;
							} else if (this.scene == 3) {
								textScroll = 0;
							}
							this.listPos = 0;
							break sceneSwitch;
						}
					}
					// skillKeys 12 to 15 are the four visible rows: the first tap selects a row
					// and rebuilds the markers, and a second tap checks money and level before
					// asking for confirmation.
					if (this.subState == 0) {
						for (int j = 0; j < this.listSize; j++) {
							if (Utils.pointerHitCell(this.skillKeys, j + 12)) {
								if (this.listPos == j) {
									// Not enough merit: a notice shows, Global.isInSkillBuyMoney
									// is set and game.mm is asked for payment type 2.
									if (Global.money < MagicData.magics[this.listPos + this.listScroll].cost
											* (Global.skilllevel[this.listPos + this.listScroll] + 1)) {
										ScriptCommands.addNotify("\u529f\u5fb7\u4e0d\u591f", false);
										Global.resetAllKeyState();
										Global.isInSkillBuyMoney = true;
										this.game.mm.setPayType(2);
										break sceneSwitch;
									}
									// Skill levels stop at 4, so a skill shows at most five
									// markers.
									if (Global.skilllevel[this.listPos + this.listScroll] >= 4) {
										ScriptCommands.addNotify("\u5df2\u5347\u5230\u6700\u9ad8\u7ea7", true);
										Global.resetAllKeyState();
										break sceneSwitch;
									}
									subRects = null;
									subRects = this.spriteSheet.frameAt(22).getRects();
									this.subState = 1;
								} else {
									this.listPos = j;
									refreshSkillList();
									textScroll = 0;
								}
								break;
							}
						}
						int length = skillNames.length;
						// scroll up
						if (Utils.pointerHitCell(this.skillKeys, 19)) {
							// When all skills fit in the window only listPos moves; otherwise
							// listPos moves until row 0 and then the window scrolls.
							if (length > 0 && length <= this.listSize) {
								if (this.listPos > 0) {
									this.listPos--;
								}
							} else if (length > this.listSize) {
								if (this.listPos > 0) {
									this.listPos--;
								} else if (this.listScroll > 0) {
									this.listScroll--;
									refreshSkillList();
								}
								textScroll = 0;
							}
						}
						// scroll down
						if (Utils.pointerHitCell(this.skillKeys, 20)) {
							// Down moves listPos to the last row and then scrolls until the last
							// skill is selected: with 8 skills and 4 rows, listScroll stops at 4.
							if (length > 0 && length <= this.listSize) {
								if (this.listPos < length - 1) {
									this.listPos++;
								}
								break;
							}
							if (length > this.listSize) {
								if (this.listPos < this.listSize - 1) {
									this.listPos++;
								} else if (this.listScroll + this.listPos < length - 1) {
									this.listScroll++;
									refreshSkillList();
								}
								textScroll = 0;
							}
						}
						break;
					}
					if (this.subState == 1) {
						if (Utils.pointerHitCell(this.skillLevelKeys, 3)) {
							// The cost is computed from the level before the increment, the same
							// value the confirmation showed.
							Global.money -= MagicData.magics[this.listPos + this.listScroll].cost
									* (Global.skilllevel[this.listPos + this.listScroll] + 1);
							Global.skilllevel[this.listPos + this.listScroll]++;
							refreshSkillList();
							// Skills 0–3 go through Hero.reloadSkillSprite and later ones through
							// upgradeStat.
							if (this.listPos + this.listScroll < 4) {
								Hero.reloadSkillSprite(this.listPos + this.listScroll);
							} else {
								Global.walkHero.upgradeStat(this.listPos + this.listScroll);
							}
							this.subState = 0;
							subRects = null;
							textScroll = 0;
							// The notice shows the new level plus one, so the first upgrade, from
							// 0 to 1, reports 2.
							ScriptCommands.addNotify(MagicData.magics[this.listPos + this.listScroll].name
									+ "\u5df2\u8fbe\u5230" + (Global.skilllevel[this.listPos + this.listScroll] + 1)
									+ "\u7ea7", true);
							break;
						}
						if (Utils.pointerHitCell(this.skillLevelKeys, 4)) {
							this.subState = 0;
							subRects = null;
							textScroll = 0;
						}
					}
					break;
				case 3:
					handleMissions();
					break;
				default:
					break;
			}
		} else if (Global.menuname == 1) {
			handleShop();
		} else if (Global.menuname == 2) {
			handleMain();
		} else if (Global.menuname == 3) {
			handleArchive();
		}
		// Key state is cleared once more at the end of every tick, whichever page handled the
		// input.
		Global.resetAllKeyState();
	}

	@Override
	public final void paint(Graphics g) {
		// The game view from game.mm is painted first, and the menu is drawn over it.
		this.game.mm.paint(g);
		g.setFont(Global.font);
		// Global.ishuaJianPan is true only while the save screen is painted and cleared on every
		// other page.
		if (Global.menuname == 3) {
			Global.ishuaJianPan = true;
		} else {
			Global.ishuaJianPan = false;
		}
		if (Global.menuname == 0) {
			// 0: opening animation, 1: page shown, 2: closing animation
			if (this.introPhase == 0) {
				// The opening animation plays once; when it finishes, the page becomes active and
				// the hero preview state is prepared.
				this.spriteSheet.setAction(0, 1);
				this.spriteSheet.draw(g, Global.halfScrW, Global.halfScrH);
				if (this.spriteSheet.isFinished()) {
					this.introPhase = 1;
					this.spriteSheet.initState(this.spriteSheet.hitState, 0, 0, 0, 0, 0, 1, -1, Global.walkHero.sprite, 0);
				}
			}
			if (this.introPhase == 1) {
				this.spriteSheet.setAction(this.scene + 2, -1);
				this.spriteSheet.draw(g, Global.halfScrW, Global.halfScrH);
			}
			if (this.introPhase == 2) {
				this.spriteSheet.setAction(1, 1);
				this.spriteSheet.draw(g, Global.halfScrW, Global.halfScrH);
				// When the closing animation's frame is done, control returns to game.mm and the
				// phase goes back to 0 so the next opening plays the animation again.
				if (this.spriteSheet.isFrameDone()) {
					this.game.setCurrSys(this.game.mm, -1, true, false, false);
					this.introPhase = 0;
				}
			}
			if (this.introPhase == 1) {
				switch (this.scene) {
					case 0: {
						// The hero preview is centred horizontally on rect 10 with its base on the
						// rect's bottom edge.
						Animation2.stepAndDraw(this.spriteSheet.hitState[0],
								Global.halfScrW + menuRects[10].x + menuRects[10].width / 2,
								Global.halfScrH + menuRects[10].y + menuRects[10].height, g, Global.walkHero.sprite);

						FontImage.drawString(g, "\u7b49\u7ea7", menuRects[11].x + Global.halfScrW, menuRects[11].y + Global.halfScrH, 14, 14,
								10, 0, 0, menuRects[11].width);

						String str = "" + Global.walkHero.scale;
						FontImage.drawString(g, str, menuRects[12].x + Global.halfScrW, menuRects[12].y + Global.halfScrH, 9, 13, 12, 2, 0,
								menuRects[12].width);

						FontImage.drawString(g, "\u751f\u547d", menuRects[9].x + Global.halfScrW, menuRects[9].y + Global.halfScrH, 14, 14,
								13, 0, 0, menuRects[9].width);

						// The width passed to g.set scales with current over maximum HP: width 100
						// with 30 of 120 HP gives 25. Only the top half of hpBarImage fits in that
						// area. The mana bar below draws the image half its height higher, so its
						// bottom half shows.
						g.setClip(menuRects[0].x + Global.halfScrW, menuRects[0].y + Global.halfScrH,
								menuRects[0].width * Global.walkHero.hp[0] / Global.walkHero.hp[1],
								this.game.mm.hpBarImage.getHeight() >> 1);
						g.drawImage(this.game.mm.hpBarImage, menuRects[0].x + Global.halfScrW, menuRects[0].y + Global.halfScrH, 0);
						g.setClip(0, 0, Global.scrWidth, Global.scrHeight);
						str = "" + Global.walkHero.hp[0];
						FontImage.drawString(g, str, menuRects[0].x + Global.halfScrW, menuRects[0].y + Global.halfScrH, 6, 7, 11, 3, 2,
								menuRects[0].width);

						FontImage.drawString(g, "\u6cd5\u529b", menuRects[9].x + Global.halfScrW,
								menuRects[9].y + menuRects[9].height + Global.halfScrH, 14, 14, 10, 0, 0, menuRects[9].width);

						g.setClip(menuRects[0].x + Global.halfScrW, menuRects[0].y + menuRects[0].height + Global.halfScrH,
								menuRects[0].width * Global.walkHero.mana[0] / Global.walkHero.mana[1],
								this.game.mm.hpBarImage.getHeight() >> 1);
						g.drawImage(this.game.mm.hpBarImage, menuRects[0].x + Global.halfScrW,
								menuRects[0].y + menuRects[0].height + Global.halfScrH - this.game.mm.hpBarImage.getHeight() / 2, 0);
						g.setClip(0, 0, Global.scrWidth, Global.scrHeight);
						str = "" + Global.walkHero.mana[0];
						FontImage.drawString(g, str, menuRects[0].x + Global.halfScrW, menuRects[0].y + menuRects[0].height + Global.halfScrH,
								6, 7, 11, 3, 2, menuRects[0].width);

						FontImage.drawString(g, "\u7ecf\u9a8c", menuRects[8].x + Global.halfScrW, menuRects[8].y + Global.halfScrH, 14, 14,
								10, 0, 0, menuRects[8].width);

						// Same scaling for experience: width × heroExp / expForNextLevel().
						g.setClip(menuRects[1].x + Global.halfScrW, menuRects[1].y + Global.halfScrH,
								menuRects[1].width * Global.heroExp / Global.walkHero.expForNextLevel(), menuRects[1].height);
						g.drawImage(this.expBarImage, menuRects[1].x + Global.halfScrW, menuRects[1].y + Global.halfScrH, 0);
						g.setClip(0, 0, Global.scrWidth, Global.scrHeight);
						str = "" + Global.heroExp;
						FontImage.drawString(g, str, menuRects[1].x + Global.halfScrW, menuRects[1].y + Global.halfScrH, 6, 7, 11, 3, 2,
								menuRects[1].width);

						FontImage.drawString(g, "\u653b\u51fb", menuRects[6].x + Global.halfScrW, menuRects[6].y + Global.halfScrH, 14, 14,
								10, 0, 0, menuRects[6].width);
						str = "" + Global.walkHero.attack;
						FontImage.drawString(g, str, menuRects[6].x + menuRects[6].width + Global.halfScrW, menuRects[6].y + Global.halfScrH,
								9, 13, 12, 2, 0, menuRects[6].width);

						FontImage.drawString(g, "\u66b4\u51fb", menuRects[6].x + Global.halfScrW,
								menuRects[6].y + menuRects[6].height + Global.halfScrH, 14, 14, 10, 0, 0, menuRects[6].width);
						str = "" + Global.walkHero.accuracy;
						FontImage.drawString(g, str, menuRects[6].x + menuRects[6].width + Global.halfScrW,
								menuRects[6].y + menuRects[6].height + Global.halfScrH, 9, 13, 12, 2, 0, menuRects[6].width);

						FontImage.drawString(g, "\u9632\u5fa1", menuRects[7].x + Global.halfScrW, menuRects[7].y + Global.halfScrH, 14, 14,
								10, 0, 0, menuRects[7].width);
						str = "" + Global.walkHero.defense;
						FontImage.drawString(g, str, menuRects[7].x + menuRects[7].width + Global.halfScrW, menuRects[7].y + Global.halfScrH,
								9, 13, 12, 2, 0, menuRects[6].width);

						FontImage.drawString(g, "\u95ea\u907f", menuRects[7].x + Global.halfScrW,
								menuRects[7].y + menuRects[7].height + Global.halfScrH, 14, 14, 10, 0, 0, menuRects[7].width);
						str = "" + Global.walkHero.evasion;
						FontImage.drawString(g, str, menuRects[7].x + menuRects[7].width + Global.halfScrW,
								menuRects[7].y + menuRects[7].height + Global.halfScrH, 9, 13, 12, 2, 0, menuRects[7].width);

						FontImage.drawString(g, "\u8865\u8840", menuRects[13].x + Global.halfScrW, menuRects[13].y + Global.halfScrH, 14, 14,
								10, 0, 0, menuRects[13].width);
						// A refill icon is drawn only when game.mm has a slot set; -1 means none.
						if (this.game.mm.hpPotionSlot != -1) {
							this.game.mm.iconSetTwo.drawAction(g, this.game.mm.hpPotionSlot, menuRects[5].x + Global.halfScrW,
									menuRects[5].y + Global.halfScrH);
						}
						FontImage.drawString(g, "*", menuRects[15].x + Global.halfScrW, menuRects[15].y + Global.halfScrH, 9, 10, 6, 1, 0,
								menuRects[15].width);

						FontImage.drawString(g, "\u8865\u84dd", menuRects[14].x + Global.halfScrW, menuRects[14].y + Global.halfScrH, 14, 14,
								10, 0, 0, menuRects[14].width);
						if (this.game.mm.mpPotionSlot != -1) {
							this.game.mm.iconSetTwo.drawAction(g, this.game.mm.mpPotionSlot, menuRects[4].x + Global.halfScrW,
									menuRects[4].y + Global.halfScrH);
						}
						FontImage.drawString(g, "#", menuRects[16].x + Global.halfScrW, menuRects[16].y + Global.halfScrH, 9, 10, 6, 1, 0,
								menuRects[16].width);

						str = "" + Global.money;
						FontImage.drawString(g, str, menuRects[3].x + Global.halfScrW, menuRects[3].y + Global.halfScrH, 9, 13, 12, 2, 0,
								menuRects[3].width);

						FontImage.drawString(g, "\u786e\u5b9a", menuRects[2].x + Global.halfScrW, menuRects[2].y + Global.halfScrH, 14, 14,
								10, 0, 0, menuRects[2].width);
						FontImage.drawString(g, "\u8fd4\u56de", menuRects[2].x + menuRects[2].width + Global.halfScrW,
								menuRects[2].y + Global.halfScrH, 14, 14, 10, 0, 0, menuRects[2].width);
						break;
					}
					case 1: // 物品
						drawItems(g);
						break;
					case 2: // 技能
						drawSkills(g);
						break;
					case 3: // 任务
						drawMissions(g);
						break;
					default:
						break;
				}
			}
		} else if (Global.menuname == 1) {
			drawBuy(g);
		} else if (Global.menuname == 2) {
			drawMain(g);
		} else if (Global.menuname == 3) {
			drawArchive(g);
		}
	}

	@Override
	public final void pointerDragged(int x, int y) {
	}

	@Override
	public final void pointerPressed(int x, int y) {
		// The pointer position is kept in static fields of SimpleGame, and release sets both to
		// -1.
		SimpleGame.pointerX = x;
		SimpleGame.pointerY = y;
	}

	@Override
	public final void pointerReleased(int x, int y) {
		SimpleGame.pointerX = -1;
		SimpleGame.pointerY = -1;
	}

	@Override
	public final void save(RecordWriter recordWriter) {
	}
}
