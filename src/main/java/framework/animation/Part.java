/*
 * The smallest drawable unit. Its type byte makes it an image slice, a line, an outlined or filled
 * rectangle, triangle, arc or rounded rectangle, or a string of text. load reads a record whose
 * layout depends on the type, and draw replays it at a given position in the part's color.
 */
package framework.animation;

import framework.util.DrawUtil;
import framework.util.Log2;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Part 是显示的最小单元，可以是图片切块、图形或文字
 */
public final class Part {
	protected int index;
	/**
	 * 0 image slice, 1 line, 2 and 3 rectangle outline and fill, 4 and 5 triangle outline and
	 * fill, 6 and 7 arc, 8 and 9 rounded rectangle, 10 text.
	 */
	protected int type;
	protected short srcX;
	protected short srcY;
	protected short width;
	protected short height;
	/**
	 * For types 4 and 5 this is the third triangle corner's offset; for 6 and 7 the arc start and
	 * arc angle; for 8 and 9 the corner arc size.
	 */
	protected int extraX;
	protected int extraY;
	protected byte imageIndex;
	/**
	 * Graphics.setColor ignores the top byte, so only the RGB bits of this value affect drawing.
	 */
	protected int color = 0xffffffff;
	public Image image;
	protected SpriteSet bundle;

	protected Image[] hoverImages = new Image[8];
	protected Image[] pressedImages = new Image[8];

	/**
	 * Types 1 to 3 read an int color and a short width and height, and types 4 to 9 add two shorts
	 * for extraX and extraY. Type 10 reads a color, a UTF string and a font id. Type 0 reads the
	 * slice rectangle and an image index into bundle.images, so the bundle's images must be loaded
	 * before its parts.
	 */
	protected final void load(int index, DataInputStream dis, SpriteSet bundle) {
		this.bundle = bundle;
		try {
			this.index = index;
			type = dis.readByte();
			switch (type) {
			case 0: //图片切块
				srcX = dis.readShort();
				srcY = dis.readShort();
				width = dis.readShort();
				height = dis.readShort();
				imageIndex = dis.readByte();
				// This byte is the image index, not a transform. draw takes the transform as a
				// parameter instead.
				image = bundle.images[imageIndex];
				break;
			case 1: //色
				color = dis.readInt();
				width = dis.readShort();
				height = dis.readShort();
				break;
			case 2:
				color = dis.readInt();
				width = dis.readShort();
				height = dis.readShort();
				break;
			case 3:
				color = dis.readInt();
				width = dis.readShort();
				height = dis.readShort();
				break;
			case 4:
				color = dis.readInt();
				width = dis.readShort();
				height = dis.readShort();
				extraX = dis.readShort();
				extraY = dis.readShort();
				break;
			case 5:
				color = dis.readInt();
				width = dis.readShort();
				height = dis.readShort();
				extraX = dis.readShort();
				extraY = dis.readShort();
				break;
			case 6:
				color = dis.readInt();
				width = dis.readShort();
				height = dis.readShort();
				extraX = dis.readShort();
				extraY = dis.readShort();
				break;
			case 7:
				color = dis.readInt();
				width = dis.readShort();
				height = dis.readShort();
				extraX = dis.readShort();
				extraY = dis.readShort();
				break;
			case 8:
				color = dis.readInt();
				width = dis.readShort();
				height = dis.readShort();
				extraX = dis.readShort();
				extraY = dis.readShort();
				break;
			case 9:
				color = dis.readInt();
				width = dis.readShort();
				height = dis.readShort();
				extraX = dis.readShort();
				extraY = dis.readShort();
				break;
			case 10: //文字
				color = dis.readInt();
				text = dis.readUTF();
				fontId = dis.readInt();
			}
		} catch (Exception ex) {
			Log2.logException(ex);
		}
	}

	protected String text;
	protected int fontId;

	/**
	 * Only image slices use the transform; shapes and text ignore it and are always drawn unturned
	 * from (x, y).
	 */
	public final void draw(Graphics g, int x, int y, byte flip) {
		g.setColor(color);
		switch (type) {
		case 0:
			if (image != null) {
				try {
					g.drawRegion(image, srcX, srcY, width, height,
							flip, x, y, Graphics.LEFT | Graphics.TOP);
				} catch (Exception e) {
					System.out.println("模块[" + index + "]有错误！");
				}
			}
			break;
		case 1:
			g.drawLine(x, y, x + width, y + height);
			break;
		case 2:
			g.drawRect(x, y, width, height);
			break;
		case 3:
			g.fillRect(x, y, width, height);
			break;
		case 4:
			g.drawLine(x, y, x + width, y + height);
			g.drawLine(x + extraX, y + extraY, x + width, y + height);
			g.drawLine(x, y, x + extraX, y + extraY);
			break;
		case 5:
			g.fillTriangle(x, y, x + width, y + height, x + extraX, y + extraY);
			break;
		case 6:
			g.drawArc(x, y, width, height, extraX, extraY);
			break;
		case 7:
			g.fillArc(x, y, width, height, extraX, extraY);
			break;
		case 8:
			g.drawRoundRect(x, y, width, height, extraX, extraY);
			break;
		case 9:
			g.fillRoundRect(x, y, width, height, extraX, extraY);
			break;
		case 10:
			DrawUtil.drawText(g, text, x, y, fontId);
			break;

		}
	}
}
