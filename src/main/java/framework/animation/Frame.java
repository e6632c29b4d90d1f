/*
 * Draws one animation frame, either as a prebuilt image at an anchor offset or as a list of parts,
 * each with an offset and a MIDP Sprite transform. Colored boxes are loaded alongside the parts.
 * load turns part ids into the SpriteSet's shared Part objects, so the parts must be loaded before
 * any frame. Frames can be drawn at the screen center, at a given point, or mirrored horizontally
 * around a point, and with DEBUG_ON the boxes and overall bounds are outlined too.
 */
package framework.animation;

import framework.Global;
import framework.Sys;
import framework.util.Log2;
import framework.util.Rect;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Frame {
	public Part[] parts;
	public short[] partX;
	public short[] partY;
	public byte[] partFlip;
	public ColorBox[] rects;
	public Image image; // the image
	public int id;
	public int anchorx;
	public int anchory;

	private void drawParts(Graphics g, int x, int y) {
		for (int i = 0; i < parts.length; i++) {
			parts[i].draw(g, x + partX[i], y + partY[i], partFlip[i]);
		}
	}

	/**
	 * Takes the union of the part rectangles relative to the frame origin. Transforms 4 to 7 turn
	 * a part by 90 degrees, so width and height swap. For example, a part at (-10, -20) that is 16
	 * wide and 8 high, with transform 5, reaches -2 on the right and -4 at the bottom. Only parts
	 * count here; image and the boxes are ignored.
	 */
	public final Rect getBounds() {
		int px = Integer.MAX_VALUE;
		int py = Integer.MAX_VALUE;
		int rx = Integer.MIN_VALUE;
		int ry = Integer.MIN_VALUE;
		for (int i = 0; i < parts.length; i++) {
			Part p = parts[i];
			byte flip = partFlip[i];
			px = Math.min(partX[i], px);
			py = Math.min(partY[i], py);
			rx = Math.max(partX[i] + (flip < 4 ? p.width : p.height), rx);
			ry = Math.max(partY[i] + (flip < 4 ? p.height : p.width), ry);
		}
		return new Rect(px, py, rx - px, ry - py);
	}

	/**
	 * Uses half the screen size from Global as the origin, which centers the frame on screen.
	 */
	public final void draw(Graphics g) {
		int ax = Global.halfScrW;
		int ay = Global.halfScrH;

		// draw the image
		if (image != null) {
			g.drawImage(image, ax + anchorx, ay + anchory, Graphics.TOP | Graphics.LEFT);
		} else {
			drawParts(g, ax, ay);
		}
		if (Sys.DEBUG_ON) {
			for (int i = 0; i < rects.length; i++) {
				ColorBox cb = rects[i];
				g.setColor(ColorBox.PALETTE[cb.colorIndex]);
				g.drawRect(ax + cb.x, ay + cb.y, cb.width, cb.height);
			}
			Rect r = getBounds();
			g.setColor(0xffffff);
			g.drawRect(ax + r.x, ay + r.y, r.width, r.height);
		}
	}

	/**
	 * draw the frame at position [x,y]
	 */
	public final void drawAt(Graphics g, int x, int y) {
		if (image != null) {
			g.drawImage(image, x + anchorx, y + anchory, Graphics.TOP | Graphics.LEFT);
		} else {
			drawParts(g, x, y);
		}

		if (Sys.DEBUG_ON) {
			for (int i = 0; i < rects.length; i++) {
				ColorBox cb = rects[i];
				g.setColor(ColorBox.PALETTE[cb.colorIndex]);
				g.drawRect(x + cb.x, y + cb.y, cb.width, cb.height);
			}

			Rect r = getBounds();
			g.setColor(0xffffff);
			g.drawRect(x + r.x, y + r.y, r.width, r.height);
		}
	}

	/**
	 * endIndex is inclusive: (2, 4) returns a new array holding the box objects rects[2], rects[3]
	 * and rects[4].
	 */
	public final ColorBox[] subRects(int beginIndex, int endIndex) {
		ColorBox[] result = new ColorBox[endIndex - beginIndex + 1];
		for (int i = beginIndex; i < result.length + beginIndex; i++) {
			result[i - beginIndex] = rects[i];
		}
		return result;

	}

	/**
	 * Throws ArrayIndexOutOfBoundsException when the frame has no boxes.
	 */
	public final ColorBox getFirstRect() {
		return rects[0];
	}

	// 水平镜像后对应的变换
	static private final byte[] FLIP_MAP;

	static {
		// Indexed by a part's transform, each entry gives the transform to use once the whole
		// frame is mirrored horizontally.
		byte[] map = new byte[8];
		map[Sprite.TRANS_NONE] = Sprite.TRANS_MIRROR;
		map[Sprite.TRANS_MIRROR_ROT180] = Sprite.TRANS_ROT180;
		map[Sprite.TRANS_MIRROR] = Sprite.TRANS_NONE;
		map[Sprite.TRANS_ROT180] = Sprite.TRANS_MIRROR_ROT180;
		map[Sprite.TRANS_MIRROR_ROT270] = Sprite.TRANS_ROT90;
		map[Sprite.TRANS_ROT90] = Sprite.TRANS_MIRROR_ROT270;
		map[Sprite.TRANS_ROT270] = Sprite.TRANS_MIRROR_ROT90;
		map[Sprite.TRANS_MIRROR_ROT90] = Sprite.TRANS_ROT270;
		FLIP_MAP = map;
	}

	/**
	 * Mirrors the frame around the vertical line through x, so a part's left edge lands at x minus
	 * its offset minus its drawn width. With x 100, partX 4 and width 10, the part covers 86 to
	 * 96, the mirror of 104 to 114. Rotated transforms use the part height as the drawn width.
	 * Parts are drawn even when image is set.
	 */
	public final void drawFlipped(Graphics g, int x, int y) {
		for (int i = 0; i < parts.length; i++) {
			Part p = parts[i];
			switch (FLIP_MAP[partFlip[i]]) {
			case Sprite.TRANS_NONE:
			case Sprite.TRANS_MIRROR_ROT180:
			case Sprite.TRANS_MIRROR:
			case Sprite.TRANS_ROT180:
				parts[i].draw(g, // 获得水平翻转后的坐标
						x - partX[i] - p.width,
						partY[i] + y, FLIP_MAP[partFlip[i]]);
				break;
			case Sprite.TRANS_MIRROR_ROT270:
			case Sprite.TRANS_ROT90:
			case Sprite.TRANS_ROT270:
			case Sprite.TRANS_MIRROR_ROT90:
				parts[i].draw(g, // 获得水平翻转后的坐标
						x - partX[i] - p.height, partY[i] + y,
						FLIP_MAP[partFlip[i]]);
				break;
			}
		}

		if (Sys.DEBUG_ON) {
			for (int i = 0; i < rects.length; i++) {
				ColorBox cb = rects[i];
				g.setColor(ColorBox.PALETTE[cb.colorIndex]);
				// Boxes and bounds are mirrored by the same rule: the right edge becomes the left
				// edge.
				g.drawRect(x - cb.x - cb.width, y + cb.y, cb.width, cb.height);
			}
			Rect r = getBounds();
			g.setColor(0xffffff);
			g.drawRect(x - r.x - r.width, y + r.y, r.width, r.height);
		}
	}

	public final ColorBox[] getRects() {
		return rects;
	}

	/**
	 * 某个Frame的实际信息载入过程
	 */
	protected final void load(int index, DataInputStream dis, SpriteSet sp) {
		// Reads a short part count, then for each part a short id into sp.parts, a short x, a
		// short y and a byte transform. Then it reads a byte box count, and for each box five
		// shorts: color index, x, y, width and height. Any exception is logged and leaves the
		// arrays partly filled.
		try {
			this.id = index;
			short len = dis.readShort(); //每个帧包含部分数据的大小。
			partX = new short[len];
			partY = new short[len];
			partFlip = new byte[len];
			parts = new Part[len];
			for (int i = 0; i < len; i++) {
				short partid = dis.readShort(); //取出帧包含模块的id号
				Part p = sp.parts[partid]; //帧包含模块对象
				partX[i] = dis.readShort(); //取出坐标
				partY[i] = dis.readShort();
				partFlip[i] = dis.readByte();
				parts[i] = p;
			}

			byte rect_len = dis.readByte(); //框的数目
			rects = new ColorBox[rect_len];
			for (int i = 0; i < rect_len; i++) {
				ColorBox cb = new ColorBox();
				cb.colorIndex = dis.readShort();
				cb.x = dis.readShort();
				cb.y = dis.readShort();
				cb.width = dis.readShort();
				cb.height = dis.readShort();
				rects[i] = cb;
			}
		} catch (Exception ex) {
			Log2.logException(ex);
		}
	}
}
