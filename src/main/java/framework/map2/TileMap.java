/*
 * Loads a binary map file into layered tile frames, a collision grid, actors, zones and scrolling
 * animations, then draws the map each frame and answers walkability queries. loadMap reads the
 * stream in a fixed order through loadMapData, then loadNpcs and readEvents (or skips those
 * records), then the zones and readAnims. paint keeps the tiles in an off-screen buffer that wraps
 * by buffer size, so camera moves only redraw newly exposed tile strips; it then draws actors in
 * order of their bottom edge. clear releases images and sets needsReload so reloadImages can
 * rebuild them, while clearMap also drops the map data, so loadMap must run again before painting
 * or querying.
 */
package framework.map2;

import framework.Global;
import framework.SimpleGame;
import framework.Sys;
import framework.animation.Animation2;
import framework.actor.Actor;
import framework.actor.AnimatedSprite;
import framework.actor.Npc;
import framework.actor.SpriteList;
import framework.actor.StaticSprite;
import framework.data.TreasureBox;
import framework.scene.event.ScriptEvent;
import framework.map.MapScene;
import framework.save.RecordWriter;
import framework.save.Saveable;
import framework.script.ScriptCommands;
import framework.script.ScriptParser;
import framework.util.ImageCache;
import framework.util.ImageUtil;
import framework.util.Log2;
import framework.util.Utils;

import app.battle.Hero;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends ImageCache so that static sprite images are fetched through getImage, and implements
 * Saveable through load and save, which write and read one shared record layout.
 */
public final class TileMap extends ImageCache implements Saveable {

	/**
	 * Static, so every TileMap shares it; loadMapData overwrites it with the tile height read from
	 * each map file.
	 */
	public static int			tileSize		= 16;
	/**
	 * drawView keeps its wrap arithmetic in the fields from wrapW to wrapY; they are rewritten on
	 * every call and read nowhere else.
	 */
	int							wrapW;
	int							wrapH;
	int							srcX;
	int							srcY;
	int							endX;
	int							endY;
	boolean						wrapX;
	boolean						wrapY;
	/**
	 * setCamera sets this flag; paint then draws the newly exposed tiles into the buffer before
	 * copying it, and clears the flag.
	 */
	public boolean				redraw;
	public boolean				overlayOnly;
	public boolean				paused;
	/**
	 * Draw order cached by drawObjs; while resortNeeded is false, drawObjs replays the first
	 * sortedCount entries instead of merging again.
	 */
	public Actor[]				sortedObjs;
	public int					sortedCount;
	public Image				radarImage;
	/**
	 * paint re-sorts entities when this is set, and triggers when dirtyTriggers is set, then
	 * clears the flag.
	 */
	public boolean				dirtyObjs;
	public boolean				dirtyTriggers;
	private int					viewW;
	private int					viewH;
	/**
	 * Off-screen tile buffer, at least one tile larger than the view in each direction; map cells
	 * are placed in it modulo its size in cells.
	 */
	private Image				bufImage;
	private Graphics			bufGfx;
	/**
	 * Indexed [layer][row][column]; a null entry is an empty cell.
	 */
	private Frame[][][]			tiles;
	private int					loadCount;
	public int					cols;
	private int					bgColor;
	/**
	 * Tileset file names are kept so reloadImages can cut the tiles again after clear.
	 */
	private String[]			imageNames;
	/**
	 * tileLeft, tileTop, tileRight and tileBottom are the inclusive cell range currently drawn
	 * into the buffer, used by paint to find newly exposed strips.
	 */
	private int					tileLeft;
	private int					tileTop;
	private int					bufW;
	private int					bufH;
	private int					tileRight;
	private int					tileBottom;
	public int					rows;
	public int					layers;
	public int					pixelW;
	public int					pixelH;
	/**
	 * Indexed [row][column]; isFree treats 0 as walkable, and any other value blocks the cell in
	 * canStandAt and canPlaceAt.
	 */
	public byte[][]				collision;
	public String				mapName;
	public String				title;
	public Actor[]				zoneSprites;
	public Actor[]				entities;
	public Actor[]				npcs;
	public Actor[]				triggers;
	public EventData[]			zones;
	public MapAnimation[]		anims;
	public boolean				needsReload;
	public byte[][]				reserve;
	public Image				shadow;
	public int					camX;
	public int					camY;
	/**
	 * When set together with redraw, paint redraws every visible tile through recenter instead of
	 * drawing only strips.
	 */
	public boolean				recenter;
	/**
	 * Holds ScriptEvent objects; fireTriggers casts each element to that type.
	 */
	public Vector				objs			= new Vector(10, 10);
	/**
	 * blockObjs and passObjs collect animated sprites whose animation reports a block area or a
	 * trigger area while loading; loadMap empties both first.
	 */
	public Vector				blockObjs		= new Vector(8, 8);
	public Vector				passObjs		= new Vector(8, 8);
	private int 			counter = 0;
	/**
	 * paint compares mapName with each entry exactly, including the ".map" suffix that loadMap
	 * adds.
	 */
	private final String[]	redBackgroundMaps	= { "Map_31.map", "Map_32.map",
		"Map_33.map", "Map_34.map", "Map_35.map", "Map_36.map",
		"Map_37.map", "Map_38.map", "Map_39.map" };

	private boolean			radarOn				= false;
	public boolean				resortNeeded		= true;
	/**
	 * centerOnFocus does nothing unless this is set; setCamPos and centerOnFocus clear it.
	 */
	public boolean				recenterNeededFlag	= true;
	/**
	 * Linked list of Npc objects (heroes, map npcs, treasure boxes) that drawObjs sorts in place
	 * by bottom edge.
	 */
	public SpriteList			sprites				= new SpriteList(this);
	public MapScene				scene;

	public TileMap(MapScene scene) {
		this.scene = scene;
	}

	/**
	 * Draws the inclusive cell range for every layer into the buffer, lowest layer first, at the
	 * cell's position modulo the buffer size in cells; for example with bufW 272 and tileSize 16
	 * there are 17 buffer columns, so map column 20 lands at x = 3 * 16 = 48. Ranges past the map
	 * edge are cut off by the loop bounds.
	 */
	private final void drawTiles(int left, int top, int right, int bottom) {
		final int cols = bufW / tileSize;
		final int rows = bufH / tileSize;
		for (int zix = 0; zix < layers; zix++) {
			for (int jy = top; jy <= bottom && jy < this.rows; jy++) {
				for (int ix = left; ix <= right && ix < this.cols; ix++) {
					final int px = ix % cols * tileSize;
					final int py = jy % rows * tileSize;
					
					if (tiles[zix][jy][ix] != null) {
						tiles[zix][jy][ix].draw(bufGfx, px, py);
						if (Sys.DEBUG_ON && collision[jy][ix] != 0) {
							bufGfx.setColor(0xffff0000);
							bufGfx.fillRect(px, py, tileSize, tileSize);
						}
					} else if (zix == 0) {
						bufGfx.setColor(bgColor);
						bufGfx.fillRect(px, py, tileSize, tileSize);
					}
				}
			}
		}
	}

	/**
	 * Merges the linked list in sList, after a selection sort by getBottom, with the given array,
	 * which callers keep sorted by sortObjs. Each actor goes into sortedObjs in ascending bottom
	 * order, and those overlapping the view are drawn, so lower actors cover higher ones. When set
	 * is false, only the array is emitted and the linked list is not drawn.
	 */
	private void drawObjs(SpriteList sList, Actor[] sprites, Graphics gfx, int camx, int camy, boolean set) {
		Actor obj = null;
		Npc npc = sList.head;
		Npc beforeMin = null;
		int ix = 0;
		// A cached order is replayed without re-sorting, so callers must call markResort after
		// actors move or change.
		if (!resortNeeded) {
			while (ix < sortedCount) {
				final Actor spr = sortedObjs[ix];
				if (spr.collidesWith(camX, camY, viewW, viewH)) spr.draw(gfx, camx, camy);
				ix++;
			}
			return;
		}
		{
			// Capacity is the linked list size plus the array length, which is enough for the
			// merge below.
			if (sortedObjs.length != this.sprites.count + sprites.length) sortedObjs = new Actor[this.sprites.count + sprites.length];
			if (sList.head != null) {
				// selection sort of the linked npc list by sort key
				npc = sList.head;
				Npc last = null;
				// On each pass the node with the smallest bottom among npc and the nodes after it
				// is found, and that node is relinked into npc's place; last is the node before
				// npc, so the new head or the link from last can be set.
				while (npc.next != null) {
					Npc min = npc;
					for (Npc tmp = npc; tmp.next != null; tmp = tmp.next) {
						if (min.getBottom() > tmp.next.getBottom()) {
							min = tmp.next;
							beforeMin = tmp;
						}
					}
					if (npc != min) {
						if (npc == sList.head)
							sList.head = min;
						else {
							last.next = min;
						}
						final Npc afterMin = min.next;
						// When min directly follows npc the two are swapped in place; otherwise
						// beforeMin is the node that pointed at min and now points at npc.
						if (npc.next == min) {
							min.next = npc;
							npc.next = afterMin;
						} else {
							min.next = npc.next;
							beforeMin.next = npc;
							npc.next = afterMin;
						}
					}
					// After the swap min stands where npc was, so the scan continues from the node
					// after min.
					npc = min.next;
					last = min;
				}
				// The sort only maintains next links, so prev links are rebuilt along the whole
				// list afterwards.
				for (Npc tmp = sList.head; tmp != null && tmp.next != null; tmp = tmp.next)
					tmp.next.prev = tmp;
			}
		}
		resortNeeded = false;
		npc = sList.head;
		sortedCount = 0;
		if (sprites == null || sprites.length == 0) {
			if (set) {
				sortedObjs[sortedCount] = npc;
				sortedCount++;
				if (npc.collidesWith(camX, camY, viewW, viewH)) npc.draw(gfx, camx, camy);
				while (npc.next != null) {
					npc = npc.next;
					sortedObjs[sortedCount] = npc;
					sortedCount++;
					if (npc.collidesWith(camX, camY, viewW, viewH)) npc.draw(gfx, camx, camy);
				}
			}
		} else {
			ix = 0;
			// Two-way merge of the array and the list. Example: array bottoms 10 and 30, list
			// bottom 20: 10 is emitted, then 30 > 20 emits the npc and ix-- keeps 30 for the next
			// round, and once the list is exhausted 30 is emitted.
			while (ix < sprites.length) {
				obj = sprites[ix];
				if (set) {
					if (npc == null) {
						sortedObjs[sortedCount] = obj;
						sortedCount++;
						if (obj.collidesWith(camX, camY, viewW, viewH)) obj.draw(gfx, camx, camy);
					} else if (obj.getBottom() > npc.getBottom()) {
						sortedObjs[sortedCount] = npc;
						sortedCount++;
						if (npc.collidesWith(camX, camY, viewW, viewH)) npc.draw(gfx, camx, camy);
						npc = npc.next;
						ix--;
					} else {
						sortedObjs[sortedCount] = obj;
						sortedCount++;
						if (obj.collidesWith(camX, camY, viewW, viewH)) obj.draw(gfx, camx, camy);
					}
				} else {
					sortedObjs[sortedCount] = obj;
					sortedCount++;
					if (obj.collidesWith(camX, camY, viewW, viewH)) obj.draw(gfx, camx, camy);
				}
				ix++;
			}
			// Npcs left after the array is exhausted are appended in list order.
			if (set && npc != null) {
				sortedObjs[sortedCount] = npc;
				sortedCount++;
				if (npc.collidesWith(camX, camY, viewW, viewH)) npc.draw(gfx, camx, camy);
				while (npc.next != null) {
					npc = npc.next;
					sortedObjs[sortedCount] = npc;
					sortedCount++;
					if (npc.collidesWith(camX, camY, viewW, viewH)) npc.draw(gfx, camx, camy);
				}
			}
		}
	}

	/**
	 * Reads a signed byte count, then per animation an image name, x and y shorts, x and y speed
	 * bytes and a foreground flag; the map background colour follows the list as one int.
	 */
	private void readAnims(DataInputStream din) throws IOException {
		final byte amount = din.readByte();
		anims = new MapAnimation[amount];
		for (int ix = 0; ix < amount; ix++) {
			anims[ix] = new MapAnimation(this);
			final MapAnimation a = anims[ix];
			a.imageName = din.readUTF();
			a.image = Utils.loadImage(Sys.imgRoot + a.imageName);
			a.x = din.readShort();
			a.y = din.readShort();
			a.speedX = din.readByte();
			a.speedY = din.readByte();
			a.foreground = din.readBoolean();
		}
		bgColor = din.readInt();
	}

	/**
	 * Each record holds four shorts for the hot area, a type byte, a reset flag, a script name
	 * under /rpg/script/, a direction short and an act flag; type 1 records are registered only
	 * when dialog is true, but every record is read so the stream stays aligned.
	 */
	private void readEvents(DataInputStream din, boolean dialog) throws IOException {
		final int count = din.readInt();
		for (int ix = 0; ix < count; ix++) {
			final short hotX = din.readShort();
			final short hotY = din.readShort();
			final short hotW = din.readShort();
			final short hotH = din.readShort();
			final byte type = din.readByte();
			final boolean resetAction = din.readBoolean();
			final String fileName = "/rpg/script/" + din.readUTF();
			final short direction = din.readShort();
			final boolean act = din.readBoolean();
			if (dialog || type != 1)
				ScriptCommands.addScriptEvent(this, hotX, hotY, hotW, hotH, type, resetAction, fileName, direction, act);
		}
	}

	/**
	 * Copies the wrapped buffer to the screen in one, two or four pieces. wrapX is true when the
	 * horizontal span does not cross the buffer's right edge. Example: bufW 272, camX 500, viewW
	 * 240 gives srcX 228 and endX 196, so the copy is split into a 44-pixel piece from x 228 and a
	 * 196-pixel piece from x 0 placed at screen x 44.
	 */
	private void drawView(Graphics gfx) {
		wrapW = bufW;
		wrapH = bufH;
		srcX = camX % wrapW;
		srcY = camY % wrapH;
		endX = (camX + viewW) % wrapW;
		endY = (camY + viewH) % wrapH;
		wrapX = srcX <= endX;
		wrapY = srcY <= endY;
		if (wrapX && wrapY)
			drawPart(gfx, srcX, srcY, viewW, viewH, 0, 0);
		else if (wrapY) {
			final int czx = wrapW - srcX;
			drawPart(gfx, srcX, srcY, czx, viewH, 0, 0);
			drawPart(gfx, 0, srcY, endX, viewH, czx, 0);
		} else if (wrapX) {
			final int czy = wrapH - srcY;
			drawPart(gfx, srcX, srcY, viewW, czy, 0, 0);
			drawPart(gfx, srcX, 0, viewW, endY, 0, czy);
		} else {
			final int czx = wrapW - srcX;
			final int czy = wrapH - srcY;
			drawPart(gfx, srcX, srcY, czx, czy, 0, 0);
			drawPart(gfx, 0, srcY, endX, czy, czx, 0);
			drawPart(gfx, srcX, 0, czx, endY, 0, czy);
			drawPart(gfx, 0, 0, endX, endY, czx, czy);
		}
	}

	/**
	 * Narrows the clip to the destination rectangle and draws the whole buffer shifted so the
	 * source point lands on the destination, then restores the caller's clip.
	 */
	private final void drawPart(Graphics gfx, int srcX2, int srcY2, int width2, int height2, int destX, int destY) {
		final int currX = gfx.getClipX();
		final int currY = gfx.getClipY();
		final int clipW = gfx.getClipWidth();
		final int clipH = gfx.getClipHeight();
		gfx.clipRect(destX, destY, width2, height2);
		gfx.drawImage(bufImage, destX - srcX2, destY - srcY2, 0);
		gfx.setClip(currX, currY, clipW, clipH);
	}

	/**
	 * Exchange sort into ascending getBottom, in place, so index 0 is drawn first and ends up
	 * beneath later actors.
	 */
	private static void sortObjs(Actor[] list) {
		for (int ix = 0; ix < list.length; ix++)
			for (int jx = ix + 1; jx < list.length; jx++) {
				final Actor a = list[ix];
				final Actor b = list[jx];
				if (a.getBottom() > b.getBottom()) {
					list[ix] = b;
					list[jx] = a;
				}
			}
	}

	/**
	 * Draws each actor that overlaps the view in array order; any ordering comes from earlier
	 * sorting.
	 */
	private void drawList(Actor[] objs, Graphics gfx, int camx, int camy) {
		for (int ix = 0; ix < objs.length; ix++) {
			final Actor spr = objs[ix];
			if (spr.collidesWith(camX, camY, viewW, viewH)) spr.draw(gfx, camx, camy);
		}
	}

	/**
	 * Advances past the same event record layout that readEvents reads: four shorts and the type
	 * byte (9 bytes), the reset flag, the script name, the direction short and the act flag.
	 */
	private static void skipEntries(DataInputStream din) throws IOException {
		int amount = din.readInt();
		for (int x = 0; x < amount; x++) {
			din.skip(4 * 2 + 1);
			din.readBoolean();
			din.readUTF();
			din.skip(2);
			din.readBoolean();
		}
	}

	/**
	 * Handles only animations whose foreground flag equals before; paint calls this with true
	 * before the tile buffer is copied and with false after every actor. Each call also advances
	 * those animations.
	 */
	private void drawAnims(Graphics gfx, boolean before) {
		for (int i = 0; i < anims.length; i++) {
			if (anims[i].foreground != before) continue;
			final MapAnimation a = anims[i];
			final int x = a.x - a.map.camX;
			final int y = a.y - a.map.camY;

			if (a.image.getWidth() + x >= 0 && x <= Global.scrWidth) if (a.image.getHeight() + y >= 0 && y <= Global.scrHeight) gfx.drawImage(a.image, x, y, Graphics.TOP | Graphics.LEFT);
			a.tickX++;
			a.tickY++;
			// Speed is the number of calls per one-pixel step and its sign is the direction;
			// speedX -3 moves x left by one pixel every third call.
			if (a.speedX != 0 && a.tickX == Math.abs(a.speedX)) {
				a.tickX = 0;
				if (a.speedX > 0)
					a.x++;
				else a.x--;
			}
			if (a.speedY != 0 && a.tickY == Math.abs(a.speedY)) {
				a.tickY = 0;
				if (a.speedY > 0)
					a.y++;
				else a.y--;
			}
			// An animation that leaves the map fully on one side re-enters at the opposite edge.
			if (a.x + a.image.getWidth() < 0)
				a.x = a.map.pixelW;
			else if (a.x > a.map.pixelW) a.x = 0;
			if (a.y + a.image.getHeight() < 0)
				a.y = a.map.pixelH;
			else if (a.y > a.map.pixelH) a.y = 0;
		}
	}

	/**
	 * Same in-place ascending sort as sortObjs, used by paint when entities or triggers are marked
	 * dirty.
	 */
	private static void resortObjs(Actor[] list) {
		for (int ix = 0; ix < list.length; ix++)
			for (int jx = ix + 1; jx < list.length; jx++)
				if (list[ix].getBottom() > list[jx].getBottom()) {
					final Actor tmp = list[ix];
					list[ix] = list[jx];
					list[jx] = tmp;
				}
	}

	/**
	 * Relinks the heroes into sprites and resets the main hero's move offsets before reading. Each
	 * record is three ints (x, y, key) and two bytes (behavior, facing), 14 bytes in all. A record
	 * whose key is the main hero's spriteKey moves all heroes there and makes the result true;
	 * every other record creates a new Npc in sprites.
	 */
	private boolean loadNpcs(DataInputStream din) throws IOException {
		scene.relinkHeroes(sprites);
		scene.getMainHero().moveOffsetX = 0;
		scene.getMainHero().moveOffsetY = 0;
		scene.getMainHero().update(this);
		final int total = din.readInt();
		boolean loaded = false;
		for (int ix = 0; ix < total; ix++) {
			final int xx = din.readInt();
			final int yy = din.readInt();
			final int key = din.readInt();
			final byte behavior = din.readByte();
			final byte facing = din.readByte();
			Npc npc;
			if (key == scene.getMainHero().spriteKey) {
				npc = scene.getMainHero();
				scene.moveAllHeroes(xx, yy);
				if (Sys.ENABLE_LOG) System.out.println("hero load at " + xx + " " + yy);
				loaded = true;
			} else {
				npc = new Npc(key, scene.getMainHero(), scene.pathFinder, this);
				sprites.add(npc);
			}
			// Npcs with spriteKey 56, 57, 68 and 19 are hidden once Global.isBuyWeapon[0], [1],
			// [2] and [3] respectively are set, and are shown otherwise.
			if (npc.spriteKey == 56) {
				if (Global.isBuyWeapon[0])
					npc.setVisible(false);
				else npc.setVisible(true);
			} else if (npc.spriteKey == 57) {
				if (Global.isBuyWeapon[1])
					npc.setVisible(false);
				else npc.setVisible(true);
			} else if (npc.spriteKey == 68) {
				if (Global.isBuyWeapon[2])
					npc.setVisible(false);
				else npc.setVisible(true);
			} else if (npc.spriteKey == 19) {
				if (Global.isBuyWeapon[3])
					npc.setVisible(false);
				else npc.setVisible(true);
			}
			npc.setPosition(xx, yy);
			npc.setBehaviorType(behavior);
			npc.setFacing(facing);
		}
		return loaded;
	}

	/**
	 * Stream order is: tileset names, title, tile width and height, columns, rows, layer count,
	 * then a tile index for every layer cell, an anchor for every layer cell, collision bytes,
	 * optional enemies, and entity, npc and trigger records. After the two assignments below
	 * tileSize holds th; the tile counting divides each tileset width by tw.
	 */
	private void loadMapData(DataInputStream din) throws IOException {
		final int tileCount = din.readByte();
		imageNames = new String[tileCount];
		for (int ix = 0; ix < imageNames.length; ix++)
			imageNames[ix] = din.readUTF();
		title = din.readUTF();
		final int tw = din.readInt();
		final int th = din.readInt();
		tileSize = tw;
		tileSize = th;
		final Image[] maps = new Image[imageNames.length];
		final int[] amounts = new int[imageNames.length];
		int total = 0;
		for (int ix = 0; ix < maps.length; ix++) {
			final String nx = Sys.imgRoot + imageNames[ix];
			loadCount++;
			maps[ix] = Utils.loadImageAuto(nx);
			// amounts holds the running tile count up to and including this tileset
			total = amounts[ix] = maps[ix].getWidth() / tw * (maps[ix].getHeight() / th) + total;
		}
		//--------Load the map layout
		cols = din.readInt();
		rows = din.readInt();
		layers = din.readByte();
		pixelW = tileSize * cols;
		pixelH = tileSize * rows;
		viewW = Global.scrWidth;
		viewH = Global.scrHeight;
		tiles = new Frame[layers][rows][cols];
		//--------Load the tiles (by cutting tilesets)
		int start = 0;
		// Global tile indices run across the tilesets in order; with amounts {8, 10}, index 9 is
		// the second tile of the second tileset, cut at x 16 and y 0 in that image.
		final Image[] tileList = new Image[total];
		for (int ix = 0; ix < amounts.length; ix++) {
			final int hx = maps[ix].getWidth() / tileSize;
			if (ix == 0)
				start = 0;
			else start = amounts[ix - 1];
			for (int jx = start; jx < amounts[ix]; jx++) {
				final int idx = jx - start;
				final int i2x = idx % hx * tileSize;
				final int i2y = idx / hx * tileSize;
				tileList[jx] = Image.createImage(maps[ix], i2x, i2y, tileSize, tileSize, 0);
			}
		}
		//--------Load the tiles onto the map
		for (int zix = 0; zix < layers; zix++) {
			for (int jx = 0; jx < cols; jx++)
				for (int jy = 0; jy < rows; jy++) {
					final int index = din.readInt();
					if (index < 0) continue;
					tiles[zix][jy][jx] = new Frame(tileList[index], index);
				}
		}
		for (int ix = 0; ix < total; ix++)
			tileList[ix] = null;
		// An anchor byte is read for every cell, empty ones included, so the stream stays aligned.
		for (int zix = 0; zix < layers; zix++) {
			for (int jx = 0; jx < cols; jx++)
				for (int jy = 0; jy < rows; jy++) {
					final byte an = din.readByte();
					if (tiles[zix][jy][jx] == null) continue;
					tiles[zix][jy][jx].setAnchor(an);
				}
		}
		//--------Load collision data
		collision = new byte[rows][cols];
		// Collision is also read column by column but stored as [row][column].
		for (int i = 0; i < cols; i++)
			for (int j = 0; j < rows; j++) {
				collision[j][i] = din.readByte();
			}
		//--------Load transitions
		final boolean loadTrans = din.readBoolean();
		// Each entry places an enemy at the centre of its tile; tile 3 with tileSize 16 gives
		// pixel 3 * 16 + 8 = 56.
		if (loadTrans) {
			final int transitions = din.readInt();
			for (int ix = 0; ix < transitions; ix++) {
				final int sid = din.readInt();
				final int xx = din.readInt();
				final int yy = din.readInt();
				ScriptCommands.addEnemy(scene.pathFinder, scene, sid, xx * tileSize + (tileSize >> 1), yy * tileSize + (tileSize >> 1), this.scene.mapController);
			}
		}
		//--------Load entities
		int amount = din.readInt();
		// Each record starts with a flag: animated sprites read a key and a name, static ones read
		// an alignment byte and an image name. Both then read x, y, width and height ints and two
		// shorts. spriteKey is the index within this array.
		entities = new Actor[amount];
		for (int ix = 0; ix < amount; ix++) {
			Actor spr;
			//Mix of AnimatedSprite and StaticSprite objects
			if (din.readBoolean()) {
				final int key = din.readInt();
				final String array = din.readUTF();
				spr = new AnimatedSprite();
				((AnimatedSprite) spr).load(array, key);
				if (((AnimatedSprite) spr).animation.hasBlockArea(key)) blockObjs.addElement(spr);
				if (((AnimatedSprite) spr).animation.hasTriggerArea(key)) passObjs.addElement(spr);
			} else {
				spr = new StaticSprite();
				final StaticSprite ss = (StaticSprite) spr;
				ss.alignment = din.readByte();
				ss.name = din.readUTF();
				loadCount++;
				ss.image = getImage(ss.name);
			}
			spr.spriteKey = ix;
			spr.x = din.readInt();
			spr.y = din.readInt();
			spr.width = din.readInt();
			spr.height = din.readInt();
			spr.spareOffset = din.readShort();
			spr.bottomPad = din.readShort();
			entities[ix] = spr;
		}
		//--------Load NPCs		
		amount = din.readInt();
		// Same record layout as the entities; these npcs are drawn through drawObjs merged with
		// the linked sprites.
		npcs = new Actor[amount];
		for (int ix = 0; ix < amount; ix++) {
			Actor spr;
			if (din.readBoolean()) {
				final int key = din.readInt();
				final String array = din.readUTF();
				spr = new AnimatedSprite();
				((AnimatedSprite) spr).load(array, key);
				if (((AnimatedSprite) spr).animation.hasBlockArea(key)) blockObjs.addElement(spr);
				if (((AnimatedSprite) spr).animation.hasTriggerArea(key)) passObjs.addElement(spr);
			} else {
				spr = new StaticSprite();
				final StaticSprite ss = (StaticSprite) spr;
				ss.alignment = din.readByte();
				ss.name = din.readUTF();
				loadCount++;
				ss.image = getImage(ss.name);
			}
			spr.spriteKey = ix;
			spr.x = din.readInt();
			spr.y = din.readInt();
			spr.width = din.readInt();
			spr.height = din.readInt();
			spr.spareOffset = din.readShort();
			spr.bottomPad = din.readShort();
			npcs[ix] = spr;
		}
		//--------Load triggers
		amount = din.readInt();
		// Same record layout again; triggers are drawn after the npcs.
		triggers = new Actor[amount];
		for (int ix = 0; ix < amount; ix++) {
			Actor spr;
			if (din.readBoolean()) {
				final int key = din.readInt();
				final String array = din.readUTF();
				spr = new AnimatedSprite();
				((AnimatedSprite) spr).load(array, key);
				if (((AnimatedSprite) spr).animation.hasBlockArea(key)) blockObjs.addElement(spr);
				if (((AnimatedSprite) spr).animation.hasTriggerArea(key)) passObjs.addElement(spr);
			} else {
				spr = new StaticSprite();
				final StaticSprite ss = (StaticSprite) spr;
				ss.alignment = din.readByte();
				ss.name = din.readUTF();
				loadCount++;
				ss.image = getImage(ss.name);
			}
			spr.spriteKey = ix;
			spr.x = din.readInt();
			spr.y = din.readInt();
			spr.width = din.readInt();
			spr.height = din.readInt();
			spr.spareOffset = din.readShort();
			spr.bottomPad = din.readShort();
			triggers[ix] = spr;
		}
	}

	public static int getTileSize() {
		return tileSize;
	}

	/**
	 * Does not clamp; callers clamp first, and the redraw flag makes the next paint update the
	 * buffer.
	 */
	private void setCamera(int camX2, int camY2) {
		this.camX = camX2;
		this.camY = camY2;
		redraw = true;
	}

	public static int getCellSize() {
		return tileSize;
	}

	/**
	 * The map view fills the screen (viewW and viewH are the screen size), so it sits at no
	 * offset inside it.
	 */
	public static int getViewOffsetX() {
		return 0;
	}

	public static int getViewOffsetY() {
		return 0;
	}

	/**
	 * Triggers each event in objs whose stype is 1, in vector order.
	 */
	private void fireTriggers() {
		for (int ix = 0; ix < objs.size(); ix++) {
			final ScriptEvent evt = (ScriptEvent) objs.elementAt(ix);
			if (evt.stype != 1) continue;
			evt.trigger(scene);
		}
	}

	/**
	 * Boxes whose mapName is a prefix of this map's mapName are placed at the centre of their
	 * tile (x2, y2).
	 */
	private void spawnBoxes() {
		// The temporary vector is emptied afterwards; the boxes stay in sprites.
		final Vector positioned = new Vector(8, 8);
		int jx;
		for (jx = 0; jx < Global.boxList.length; jx++)
			if (this.mapName.startsWith(Global.boxList[jx].mapName)) positioned.addElement(Global.boxList[jx]);
		for (jx = 0; jx < positioned.size(); jx++) {
			final TreasureBox box = (TreasureBox) positioned.elementAt(jx);
			box.setPosition(box.x2 * TileMap.getCellSize() + (TileMap.getCellSize() >> 1), box.y2 * TileMap.getCellSize() + (TileMap.getCellSize() >> 1));
			sprites.add(box);
		}
		positioned.removeAllElements();
	}

	/**
	 * Rounds the view up to whole tiles plus one spare tile, so a partly visible tile at each edge
	 * fits: viewW 240 with tileSize 16 gives 256, and viewW 250 gives 15 * 16 + 32 = 272. The
	 * image is created only when none exists, and clear drops it, so every loadMap gets a fresh
	 * buffer.
	 */
	private final void initBuffer() {
		bufW = viewW;
		bufH = viewH;
		if (viewW % tileSize != 0)
			bufW = viewW / tileSize * tileSize + tileSize * 2;
		else bufW += tileSize;
		if (viewH % tileSize != 0)
			bufH = viewH / tileSize * tileSize + tileSize * 2;
		else bufH += tileSize;
		if (bufImage == null) {
			bufImage = Image.createImage(bufW, bufH);
			bufGfx = bufImage.getGraphics();
		}
		bufGfx.setColor(0xff000000);
		bufGfx.fillRect(0, 0, bufW, bufH);
	}

	/**
	 * Builds a 2 by 2 pixel per cell overview: grey where collision is 0, black elsewhere, then
	 * zones in green scaled from pixels; a zone at x 64 with tileSize 16 lands at radar x 8.
	 */
	private Image buildRadar() {
		radarImage = Image.createImage(cols * 2, rows * 2);
		final Graphics gfx = radarImage.getGraphics();
		for (int ix = 0; ix < cols; ix++)
			for (int iy = 0; iy < rows; iy++) {
				if (collision[iy][ix] == 0)
					gfx.setColor(0xffaaaaaa);
				else gfx.setColor(0xff000000);
				gfx.fillRect(ix * 2, iy * 2, 2, 2);
			}
		for (int ix = 0; ix < zones.length; ix++) {
			final EventData zone = zones[ix];
			gfx.setColor(0x00ff00);
			gfx.fillRect(zone.x * 2 / tileSize, zone.y * 2 / tileSize, zone.width * 2 / tileSize, zone.height * 2 / tileSize);
		}
		radarImage = ImageUtil.removeMagenta(radarImage);
		return radarImage;
	}

	/**
	 * Drops the tile, animation and buffer images, releases all actors and sets needsReload, but
	 * keeps the map layout so reloadImages can rebuild the images. When tiles is non-null,
	 * entities, npcs, triggers and anims are expected to be non-null too, as loadMap sets all of
	 * them.
	 */
	@Override
	public final void clear() {
		if (Sys.ENABLE_LOG) System.out.println("PMap.clear()");
		if (shadow != null) shadow = null;
		if (bufImage != null) bufImage = null;
		if (tiles != null) {
			int jx;
			for (int ix = 0; ix < tiles.length; ix++) {
				for (int iy = 0; iy < tiles[ix].length; iy++)
					for (jx = 0; jx < tiles[ix][iy].length; jx++)
						if (tiles[ix][iy][jx] != null && tiles[ix][iy][jx].image != null) tiles[ix][iy][jx].image = null;
			}
			for (int ix = 0; ix < entities.length; ix++)
				entities[ix].release();
			for (int ix = 0; ix < npcs.length; ix++)
				npcs[ix].release();
			for (int ix = 0; ix < triggers.length; ix++)
				triggers[ix].release();
			for (int ix = 0; ix < anims.length; ix++)
				anims[ix].image = null;
			Npc npc = null;
			for (npc = sprites.head; npc != null; npc = npc.next)
				npc.release();
		}
		super.clear();
		System.gc();
		needsReload = true;
	}

	/**
	 * Category 0 is entities, 1 npcs and 2 triggers; any other value leaves array null, and
	 * reading its length throws NullPointerException. The actor is appended to a new array, which
	 * is then sorted by bottom. Npc changes also resize sortedObjs and force a resort.
	 */
	public final void addObj(Actor spr, int category) {
		Actor[] array = null;
		switch (category) {
			case 0:
				array = entities;
				break;
			case 1:
				array = npcs;
				break;
			case 2:
				array = triggers;
				break;
		}
		final Vector v = new Vector(array.length + 1);
		for (int ix = 0; ix < array.length; ix++)
			v.addElement(array[ix]);
		v.addElement(spr);
		array = new Actor[v.size()];
		v.copyInto(array);
		switch (category) {
			case 0:
				entities = array;
				break;
			case 1:
				npcs = array;
				sortedObjs = new Actor[sprites.count + npcs.length];
				resortNeeded = true;
				break;
			case 2:
				triggers = array;
				break;
		}
		sortObjs(array);
	}

	/**
	 * Clears the previous map and scene, reads the file and positions the heroes and camera,
	 * advancing loadingStop from 10 to 100 with repaints in between. With skip true the npc and
	 * event records are skipped, heroes are not moved, and the camera and current subsystem are
	 * left alone. With event true, dialog events are registered and the stype 1 triggers fire at
	 * the end. An IOException is logged and loading stops there.
	 */
	public final void loadMap(String name, int x, int y, boolean skip, boolean event) {
		SimpleGame.loadingProgress = 0;
		SimpleGame.loadingStop = 10;
		this.scene.followHead = null;
		MapScene.game.repaint();
		this.loadCount = 0;
		// A name given without ".map" is completed, so mapName always ends with that suffix.
		if (!name.endsWith(".map")) name += ".map";
		mapName = name;
		final DataInputStream din = Utils.openStream(Sys.mapRoot + name);
		ScriptParser.reset();
		Npc.aiEnabled = true;
		MapScene.game.forceRepaint();
		this.clearMap();
		MapScene.messages.removeAllElements();
		this.scene.clear();
		blockObjs.removeAllElements();
		passObjs.removeAllElements();
		objs.removeAllElements();
		ScriptCommands.clearEnemies(MapScene.game);
		sprites.clear();
		reserve = new byte[1][512];
		MapScene.game.forceRepaint();
		boolean moved = false;
		try {
			loadMapData(din);
			SimpleGame.loadingStop = 20;
			MapScene.game.forceRepaint();
			if (skip) {
				final int npcCount = din.readInt();
				// Each npc record is 4 + 4 + 4 + 1 + 1 = 14 bytes, matching what loadNpcs reads.
				din.skip(npcCount * (4 + 4 + 4 + 1 + 1));
				skipEntries(din);
				moved = true;
			} else {
				moved = loadNpcs(din);
				readEvents(din, event);
			}
			spawnBoxes();
			SimpleGame.loadingStop = 40;
			MapScene.game.forceRepaint();
			final byte others = din.readByte();
			// Zone fields come in the order label, width, x, height, y, offsetX, offsetY; a stored
			// width or height of 0 becomes 16 pixels.
			zones = new EventData[others];
			zoneSprites = new Actor[others];
			for (int ix = 0; ix < others; ix++) {
				zones[ix] = new EventData();
				final EventData zone = zones[ix];
				zone.label = din.readUTF();
				zone.width = din.readShort();
				zone.width = zone.width == 0 ? 16 : zone.width;
				zone.x = din.readShort();
				zone.height = din.readShort();
				zone.height = zone.height == 0 ? 16 : zone.height;
				zone.y = din.readShort();
				zone.offsetX = din.readInt();
				zone.offsetY = din.readInt();
				final AnimatedSprite zs = new AnimatedSprite();
				// Each zone gets a marker sprite at its centre, which paint draws with the
				// entities.
				zs.x = zones[ix].x + zones[ix].width / 2;
				zs.y = zones[ix].y + zones[ix].height / 2;
				zs.animation = new Animation2(Sys.spriteRoot + Sys.mapLink);
				zs.path = zs.animation.data.path;
				zs.frame = 0;
				zoneSprites[ix] = zs;
			}
			MapScene.game.forceRepaint();
			readAnims(din);
			SimpleGame.loadingStop = 80;
			MapScene.game.forceRepaint();
			// The caller's position applies only when the map had no record for the main hero and
			// npcs were not skipped.
			if (!moved) scene.moveAllHeroes(x, y);
			MapScene.game.forceRepaint();
			scene.refreshHeroes();
			MapScene.game.forceRepaint();
			// Sized for the linked sprites, now including heroes and boxes, plus the npc array,
			// and marked for a fresh merge.
			sortedObjs = new Actor[sprites.count + npcs.length];
			resortNeeded = true;
			MapScene.game.forceRepaint();
			if (bufImage == null) initBuffer();
			MapScene.game.forceRepaint();
			if (!skip) {
				recenterNeededFlag = true;
				centerOnFocus();
			}
			Global.isreplace = 1;
			Global.resetAccouterImage();
			Hero.reloadSprites();
			if (skip) {
				// The heroes were released with the game's map and are not on this one.
			} else if (Global.ismo == 0) {
				Global.walkHero.sprite.hitState[21][7] = 0;
			} else {
				Global.walkHero.sprite.initState(Global.walkHero.sprite.hitState, 21, 103, 0, 0, 1, 1, -1, Global.walkHero.sprite, 0);
			}
			MapScene.game.forceRepaint();
			SimpleGame.loadingStop = 100;
			this.recenter();
			MapScene.game.forceRepaint();
			if (!skip) {
				if (scene.equals(MapScene.game.currSubSys))
					MapScene.game.setCurrSys(scene, -1, false, true, true);
				else {
					MapScene.game.setCurrSys(scene, -1, true, true, true);
				}
			}
			recenterNeededFlag = true;
			// Triggers fire last, after the heroes are placed and the scene has been made current.
			if (event) fireTriggers();
			din.close();
		} catch (final IOException ioe) {
			Log2.logException(ioe);
		}
		// The radar is built even after a logged IOException.
		if (Sys.ENABLE_RADAR) buildRadar();
	}

	/**
	 * Fills the background and applies shake, then either draws only the linked sprites
	 * (overlayOnly) or runs the full pass: foreground-flag animations, buffer update and copy,
	 * entities, zone markers, the npc merge, triggers, the remaining animations, radar, the red
	 * background on listed maps, and the UI. When Global.isaheadAvtor is set, the npc merge runs
	 * after the UI and the hero's hit effects instead of before the triggers.
	 */
	public final void paint(Graphics gfx, boolean set) {
		gfx.setColor(this.bgColor);
		gfx.fillRect(0, 0, Global.scrWidth, Global.scrHeight);
		gfx.translate(0, 0);
		if (Global.shockRemain > 0) SimpleGame.setShock(gfx);
		Global.walkHero.shake(Global.walkHero.shakeRow, gfx);
		if (this.overlayOnly) {
			for (Npc npc = sprites.head; npc != null; npc = npc.next)
				if (npc.collidesWith(camX, camY, viewW, viewH)) npc.draw(gfx, camX, camY);
			gfx.translate(0, 0);
		} else {
			drawAnims(gfx, true);
			if (this.redraw) {
				if (this.recenter) {
					recenter();
					this.recenter = false;
				} else {
					// Without a recenter request, the camera is clamped and only the strip of
					// cells that came into view is drawn. Example: tileRight 15 and a new right
					// edge of 16 draws column 16 for rows tt to tgb. The vertical strip uses the
					// new column range, so the corner cell is covered.
					if (this.camX < 0) this.camX = 0;
					if (this.camY < 0) this.camY = 0;
					if (this.camX > this.pixelW - viewW) this.camX = this.pixelW - viewW;
					if (this.camY > this.pixelH - viewH) this.camY = this.pixelH - viewH;
					final int tl = this.camX / tileSize;
					final int tt = this.camY / tileSize;
					final int tr = (this.camX + viewW) / tileSize;
					final int tgb = (this.camY + viewH) / tileSize;
					if (tl != this.tileLeft || tr != this.tileRight) {
						if (tr > this.tileRight)
							drawTiles(this.tileRight + 1, tt, tr, tgb);
						else if (tl < this.tileLeft)
							drawTiles(tl, tt, this.tileLeft - 1, tgb);
						this.tileLeft = tl;
						this.tileRight = tr;
					}
					if (tt != this.tileTop || tgb != this.tileBottom) {
						if (tgb > this.tileBottom)
							drawTiles(tl, this.tileBottom + 1, tr, tgb);
						else if (tt < this.tileTop)
							drawTiles(tl, tt, tr, this.tileTop - 1);
						this.tileTop = tt;
						this.tileBottom = tgb;
					}
				}
				drawView(gfx);
				this.redraw = false;
			} else
				drawView(gfx);
			// Actors that moved are re-sorted here so drawList keeps bottom-edge order.
			if (dirtyObjs) {
				resortObjs(entities);
				dirtyObjs = false;
			}
			if (dirtyTriggers) {
				resortObjs(triggers);
				dirtyTriggers = false;
			}
			drawList(entities, gfx, this.camX, this.camY);
			drawList(zoneSprites, gfx, this.camX, this.camY);
			if (!Global.isaheadAvtor) {
				drawObjs(sprites, npcs, gfx, this.camX, this.camY, set);
			}
			drawList(triggers, gfx, this.camX, this.camY);
			drawAnims(gfx, false);
			gfx.translate(0, 0);
			if (Sys.ENABLE_RADAR && radarOn) {
				gfx.drawImage(this.radarImage, Global.scrWidth, 0, Graphics.TOP | Graphics.RIGHT);
				Npc npc = null;
				for (npc = sprites.head; npc != null; npc = npc.next) {
					// Npc dots are blue for moveMode 2 and red for moveMode 3; other modes keep
					// the last colour set.
					if (npc.moveMode == 2)
						gfx.setColor(0xFF0000FF);
					else if (npc.moveMode == 3) gfx.setColor(0xFFFF0000);
					gfx.fillRect(Global.sceneWidth - radarImage.getWidth() + npc.x / tileSize * 2, npc.y / tileSize * 2, 2, 2);
				}
				gfx.setColor(0xFF0000FF);
				gfx.fillRect(scene.getMainHero().x * 2 / tileSize + Global.scrWidth - radarImage.getWidth(), scene.getMainHero().y * 2 / tileSize, 2, 2);
			}
			// On maps listed in redBackgroundMaps the red background animation is drawn over the scene
			// each frame.
			boolean flag = false;
			for (int jx = 0; jx < this.redBackgroundMaps.length; jx++) {
				if (!this.redBackgroundMaps[jx].equals(this.mapName)) continue;
				flag = true;
				break;
			}
			if (flag) {
				Global.RED_BACKGROUND_ANI.draw(gfx, Global.halfScrW, Global.halfScrH);
				// The action is set again on every frame the map matches.
				Global.RED_BACKGROUND_ANI.setAction(14, -1);
			}
			scene.drawUi(gfx);
			if (Global.isaheadAvtor) {
				// Hit states whose column 7 is positive and column 0 is 1 are drawn at the hero's
				// centre, y minus half the height.
				for (int jx = 0; jx < Global.walkHero.sprite.hitState.length; jx++) {
					if (Global.walkHero.sprite.hitState[jx][7] > 0 && Global.walkHero.sprite.hitState[jx][0] == 1) Global.walkHero.sprite.stepAndDraw(Global.walkHero.sprite.hitState[jx], Global.walkHero.x, Global.walkHero.y - (Global.walkHero.height >> 1), gfx, Global.walkHero.sprite.children[jx]);
				}
				drawObjs(sprites, npcs, gfx, this.camX, this.camY, set);
			}
			SimpleGame.endShock(gfx);
		}
	}

	/**
	 * Same as addObj for several actors at once, with the same category rule and
	 * NullPointerException for other categories.
	 */
	public final void addObjs(Actor[] objs, int category) {
		Actor[] array = null;
		switch (category) {
			case 0:
				array = entities;
				break;
			case 1:
				array = npcs;
				break;
			case 2:
				array = triggers;
				break;
		}
		final Vector v = new Vector(array.length + objs.length);
		for (int ix = 0; ix < array.length; ix++)
			v.addElement(array[ix]);
		for (int ix = 0; ix < objs.length; ix++)
			v.addElement(objs[ix]);
		array = new Actor[v.size()];
		v.copyInto(array);
		switch (category) {
			case 0:
				entities = array;
				break;
			case 1:
				npcs = array;
				sortedObjs = new Actor[sprites.count + npcs.length];
				resortNeeded = true;
				break;
			case 2:
				triggers = array;
				break;
		}
		sortObjs(array);
	}

	/**
	 * Coordinates are cell indices into collision; collision[0].length is the column count.
	 */
	public final boolean inBounds(int x, int y) {
		return x < 0 || y < 0 || x >= collision[0].length || y >= collision.length ? false : true;
	}

	/**
	 * Probes the cell two cells away: direction 0 adds 2 to y, 1 subtracts 2 from y, 2 subtracts 2
	 * from x, 3 adds 2 to x, and any other value probes the given cell. The result is true only
	 * inside the grid on a collision value of 0.
	 */
	public final boolean canMoveDir(int x, int y, int direction) {
		boolean walkable = true;
		if (direction == 1)
			y -= 2;
		else if (direction == 0)
			y += 2;
		else if (direction == 2)
			x -= 2;
		else if (direction == 3) x += 2;
		if (x < 0 || y < 0 || x >= collision[0].length || y >= collision.length)
			walkable = false;
		else if (collision[y][x] != 0) walkable = false;
		return walkable;
	}

	/**
	 * Returns true for the sprite's own current cell whatever its collision value; otherwise the
	 * cell must be in bounds with collision 0. spr may be null.
	 */
	public final boolean canStandAt(Npc spr, int x, int y) {
		boolean walkable = true;
		if (x < 0 || y < 0 || x >= collision[0].length || y >= collision.length) return false;
		if (spr != null && spr.tileX == x && spr.tileY == y) return true;
		if (spr != null && spr.isSolid()) {
			for (Npc npc = sprites.head; npc != null; npc = npc.next)
				if (!npc.equals(spr) && npc.isSolid()) Npc.isDebugMode();
		}
		if (collision[y][x] != 0) //non-walkable
			walkable = false;
		return walkable;
	}

	/**
	 * Unlike canStandAt, the cell must hold exactly the given collision value. spr must be a
	 * non-null Hero. Before that check, hidden is set for cell values 2 or 3 and resetAction runs,
	 * even when the result is false; the own-cell return skips both.
	 */
	public final boolean canEnterTile(Npc spr, int x, int y, int tile) {
		boolean walkable = true;
		if (x < 0 || y < 0 || x >= collision[0].length || y >= collision.length) return false;
		if (spr != null && spr.tileX == x && spr.tileY == y) return true;
		if (spr.isSolid()) {
			for (Npc npc = sprites.head; npc != null; npc = npc.next)
				if (!npc.equals(spr) && npc.isSolid()) Npc.isDebugMode();
		}
		if (collision[y][x] == 2 || collision[y][x] == 3) spr.hidden = true;
		else spr.hidden = false;
		((Hero) spr).resetAction();
		if (collision[y][x] != tile) walkable = false;
		return walkable;
	}

	/**
	 * After this, collision and the actor arrays are null, so queries and paint need another
	 * loadMap first.
	 */
	public final void clearMap() {
		clear();
		if (this.tiles != null) {
			for (int ix = 0; ix < this.tiles.length; ix++)
				tiles[ix] = null;
			tiles = null;
			for (int ix = 0; ix < this.collision.length; ix++)
				collision[ix] = null;
			collision = null;
			npcs = null;
			entities = null;
			triggers = null;
			zoneSprites = null;
			zones = null;
			anims = null;
			for (int ix = 0; ix < reserve.length; ix++)
				reserve[ix] = null;
			reserve = null;
		}
	}

	/**
	 * Actors in the category array that equal any entry of objs are released and dropped; the rest
	 * keep their relative order before the re-sort. Categories follow addObj.
	 */
	public final void removeObjs(Actor[] objs, int category) {
		Actor[] array = null;
		switch (category) {
			case 0:
				array = entities;
				break;
			case 1:
				array = npcs;
				break;
			case 2:
				array = triggers;
				break;
		}
		final Vector v = new Vector(array.length);
		for (int ix = 0; ix < array.length; ix++) {
			final Actor spr = array[ix];
			boolean found = false;
			for (int jx = 0; jx < objs.length; jx++) {
				if (spr.equals(objs[jx])) {
					found = true;
					break;
				}
			}
			if (found)
				spr.release();
			else v.addElement(spr);
		}
		array = new Actor[v.size()];
		v.copyInto(array);
		switch (category) {
			case 0:
				entities = array;
				break;
			case 1:
				npcs = array;
				sortedObjs = new Actor[sprites.count + npcs.length];
				resortNeeded = true;
				break;
			case 2:
				triggers = array;
				break;
		}
		sortObjs(array);
	}

	/**
	 * Out-of-bounds cells are never free.
	 */
	public final boolean isFree(int x, int y) {
		return x < 0 || y < 0 || x >= collision[0].length || y >= collision.length ? false : collision[y][x] == 0;
	}

	public final boolean tileIs(int x, int y, int tile) {
		return x < 0 || y < 0 || x >= collision[0].length || y >= collision.length ? false : collision[y][x] == tile;
	}

	/**
	 * Same rule as canStandAt: the sprite's own cell is always accepted, any other cell needs
	 * collision 0.
	 */
	public final boolean canPlaceAt(Npc spr, int x, int y) {
		boolean walkable = true;
		if (x < 0 || y < 0 || x >= collision[0].length || y >= collision.length) return false;
		if (spr != null && spr.tileX == x && spr.tileY == y) return true;
		if (collision[y][x] != 0) //non-walkable
			walkable = false;
		return walkable;
	}

	/**
	 * Runs only after clear has set needsReload. Tiles are cut again from imageNames, using
	 * tileSize for both dimensions, and assigned back to frames by their stored index. Then the
	 * buffer, static sprite images, animated sprites and linked npcs are reloaded, and recenter
	 * redraws the whole view.
	 */
	public final void reloadImages() {
		loadCount = 0;
		if (this.needsReload) {
			if (Sys.ENABLE_LOG) System.out.println("=================map reload=================");
			final Image[] maps = new Image[imageNames.length];
			final int[] amounts = new int[imageNames.length];
			int total = 0;
			for (int ix = 0; ix < maps.length; ix++) {
				final String nx = Sys.imgRoot + imageNames[ix];
				loadCount++;
				maps[ix] = Utils.loadImageAuto(nx);
				final int hx = maps[ix].getWidth() / tileSize;
				final int total2 = hx * (maps[ix].getHeight() / tileSize);
				if (ix == 0)
					amounts[ix] = total2;
				else amounts[ix] = total2 + amounts[ix - 1];
				total += total2;
			}
			final Image[] tileList = new Image[total];
			int start = 0;
			for (int ix = 0; ix < amounts.length; ix++) {
				final int hx = maps[ix].getWidth() / tileSize;
				if (ix == 0)
					start = 0;
				else start = amounts[ix - 1];
				for (int jx = start; jx < amounts[ix]; jx++) {
					final int idx = jx - start;
					final int i2x = idx % hx * tileSize;
					final int i2y = idx / hx * tileSize;
					tileList[jx] = Image.createImage(maps[ix], i2x, i2y, tileSize, tileSize, 0);
				}
			}
			for (int zix = 0; zix < tiles.length; zix++)
				for (int iy = 0; iy < tiles[zix].length; iy++)
					for (int ix = 0; ix < tiles[zix][iy].length; ix++) {
						if (tiles[zix][iy][ix] == null || tiles[zix][iy][ix].index < 0) continue;
						tiles[zix][iy][ix].image = tileList[tiles[zix][iy][ix].index];
					}
			initBuffer();
			for (int ix = 0; ix < total; ix++)
				tileList[ix] = null;
			for (int ix = 0; ix < entities.length; ix++)
				if (entities[ix] instanceof StaticSprite) {
					final StaticSprite ss = (StaticSprite) entities[ix];
					loadCount++;
					ss.image = getImage(ss.name);
				} else
					((AnimatedSprite) entities[ix]).reload();
			for (int ix = 0; ix < npcs.length; ix++)
				if (npcs[ix] instanceof StaticSprite) {
					final StaticSprite ss = (StaticSprite) npcs[ix];
					loadCount++;
					ss.image = getImage(ss.name);
				} else
					((AnimatedSprite) npcs[ix]).reload();
			for (int ix = 0; ix < triggers.length; ix++)
				if (triggers[ix] instanceof StaticSprite) {
					final StaticSprite ss = (StaticSprite) triggers[ix];
					loadCount++;
					ss.image = getImage(ss.name);
				} else
					((AnimatedSprite) triggers[ix]).reload();
			Npc npc = null;
			for (npc = sprites.head; npc != null; npc = npc.next)
				npc.reload();
			recenter();
			needsReload = false;
		}
	}

	/**
	 * Clamps to the range 0 to pixelW - viewW; the final max with 0 keeps a map narrower than the
	 * view at 0, so pixelW 200 with viewW 240 gives -40 and then 0. Clearing recenterNeededFlag
	 * stops centerOnFocus from overriding this position.
	 */
	public final void setCamPos(int x, int y) {
		x = x <= 0 ? 0 : x;
		y = y <= 0 ? 0 : y;
		x = x >= this.pixelW - viewW ? this.pixelW - viewW : x;
		y = y >= this.pixelH - viewH ? this.pixelH - viewH : y;
		setCamera(x > 0 ? x : 0, y > 0 ? y : 0);
		recenterNeededFlag = false;
	}

	/**
	 * Clamps the camera and redraws every cell from the left and top edge cells to the right and
	 * bottom edge cells into the buffer; the inclusive right and bottom indices cover a partly
	 * visible last tile.
	 */
	public final void recenter() {
		if (camX < 0) camX = 0;
		if (camY < 0) camY = 0;
		if (camX > pixelW - viewW) camX = pixelW - viewW;
		if (camY > pixelH - viewH) camY = pixelH - viewH;
		tileLeft = camX / tileSize;
		tileTop = camY / tileSize;
		tileRight = (camX + viewW) / tileSize;
		tileBottom = (camY + viewH) / tileSize;
		drawTiles(tileLeft, tileTop, tileRight, tileBottom);
	}

	/**
	 * Zone edges are inclusive in pixel coordinates, and only the first matching zone loads its
	 * target map with its stored offsets.
	 */
	public final void checkZones(int x, int y) {
		ZONES: for (int ix = 0; ix < this.zones.length; ix++) {
			final EventData ge = this.zones[ix];
			if (ge.x <= x && ge.x + ge.width >= x
					&& ge.y <= y && ge.y + ge.height >= y) {
				ScriptCommands.loadMap(MapScene.game, ge.label, ge.offsetX, ge.offsetY);
				break ZONES;
			}
		}
	}

	public final int getRows() {
		return rows;
	}

	public final int getCols() {
		return cols;
	}

	/**
	 * Puts the focused npc at the centre of the view, clamped to the map; an unknown
	 * Global.focusNpc falls back to the main hero and stores its key. Example: npc x 100 with
	 * viewW 240 gives 100 - 120, clamped to 0.
	 */
	public final void centerOnFocus() {
		if (!recenterNeededFlag) return;
		Npc npc = sprites.getById(Global.focusNpc);
		if (npc == null) {
			npc = scene.getMainHero();
			Global.focusNpc = npc.spriteKey;
		}
		int x = (npc.x - (viewW >> 1) > 0 ? npc.x - (viewW >> 1) : 0);
		int y = (npc.y - (viewH >> 1) > 0 ? npc.y - (viewH >> 1) : 0);
		x = x >= pixelW - viewW ? pixelW - viewW : x;
		y = y >= pixelH - viewH ? pixelH - viewH : y;
		this.setCamera(x > 0 ? x : 0, y > 0 ? y : 0);
		recenterNeededFlag = false;
	}

	public final void markResort() {
		resortNeeded = true;
	}

	/**
	 * Also forces the next centerOnFocus call to move the camera.
	 */
	public final void markRecenter() {
		resortNeeded = true;
		recenterNeededFlag = true;
	}

	/**
	 * Reads the layout save writes: map name, hero x and y, an npc count, then per npc key, x, y,
	 * facing, task and visibility. The map is loaded with events, then each saved key must be
	 * found by getById in the reloaded sprite list. The hero coordinates only apply when the map
	 * has no hero record.
	 */
	@Override
	public final void load(DataInputStream din) throws IOException {
		loadMap(din.readUTF(), din.readShort(), din.readShort(), false, true);
		short count = din.readShort();
		if (Sys.ENABLE_LOG) System.out.println("load npc " + (sprites.count - count));
		for (int ix = 0; ix < count; ix++) {
			final short key = din.readShort();
			final short xx = din.readShort();
			final short yy = din.readShort();
			final byte facing = din.readByte();
			final byte task = din.readByte();
			final boolean visible = din.readBoolean();
			final Npc npc = sprites.getById(key);
			npc.x = xx;
			npc.y = yy;
			npc.setFacing(facing);
			npc.task = task;
			npc.setVisible(visible);
			if (Sys.ENABLE_LOG) System.out.println("load npc " + key);
		}
	}

	/**
	 * Npcs with a negative spriteKey are neither counted nor written, so the count written equals
	 * the number of entries that follow. The map name comes from the scene's map controller rather
	 * than this object's mapName.
	 */
	@Override
	public final void save(RecordWriter writer) {
		writer.writeString(scene.mapController.mapName);
		writer.writeShort(scene.getMainHero().x);
		writer.writeShort(scene.getMainHero().y);
		Npc npc = sprites.head;
		int amount = 0;
		for (; npc != null; npc = npc.next)
			if (npc.spriteKey < 0) amount++;
		writer.writeShort(sprites.count - amount);
		if (Sys.ENABLE_LOG) System.out.println("saved npc " + (sprites.count - amount));
		Npc tmp = sprites.head;
		while (true) {
			if (tmp == null) break;
			if (tmp.spriteKey >= 0) {
				writer.writeShort(tmp.spriteKey);
				writer.writeShort(tmp.x);
				writer.writeShort(tmp.y);
				writer.writeUnsignedByte(tmp.getDirection());
				writer.writeUnsignedByte(tmp.task);
				writer.writeBoolean(tmp.isVisible());
				if (Sys.ENABLE_LOG) System.out.println("save npc " + tmp.spriteKey);
			}
			tmp = tmp.next;
		}
	}
}
