package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import javax.microedition.lcdui.game.Sprite;

/**
 * MIDP Graphics drawn onto an android.graphics.Canvas. Clip and origin are kept in fields and
 * applied on each call, because the owner may put another canvas into the public field canvas at
 * any time.
 */
public class Graphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	public android.graphics.Canvas canvas;
	/** Paint of fills; its colour follows setColor/setAColor. */
	public Paint fillPaint = new Paint();
	private Paint linePaint = new Paint();
	private Paint textPaint = new Paint();

	/** Origin of the MIDP coordinates on the canvas. */
	private int transX, transY;
	/** Clip rectangle in canvas coordinates. */
	private int clipX, clipY, clipW, clipH;
	private int color;
	private Font font;

	/**
	 * Draws into the bitmap, which must be mutable; the clip starts as the whole bitmap.
	 */
	public Graphics(Bitmap bitmap) {
		this(new android.graphics.Canvas(bitmap));
		clipW = bitmap.getWidth();
		clipH = bitmap.getHeight();
	}

	/**
	 * The canvas may be null (a surface not yet created); it is then set later through the
	 * field. The clip starts unbounded.
	 */
	public Graphics(android.graphics.Canvas canvas) {
		this.canvas = canvas;
		clipW = Short.MAX_VALUE;
		clipH = Short.MAX_VALUE;
		fillPaint.setStyle(Paint.Style.FILL);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(1);
		linePaint.setStrokeCap(Paint.Cap.SQUARE);
		textPaint.setAntiAlias(true);
		setAColor(0xFF000000);
		setFont(Font.getDefaultFont());
	}

	/** Intersects the clip with the rectangle. */
	public void clipRect(int x, int y, int width, int height) {
		int left = Math.max(clipX, x + transX);
		int top = Math.max(clipY, y + transY);
		int right = Math.min(clipX + clipW, x + transX + width);
		int bottom = Math.min(clipY + clipH, y + transY + height);
		clipX = left;
		clipY = top;
		clipW = Math.max(0, right - left);
		clipH = Math.max(0, bottom - top);
	}

	/** Replaces the clip with the rectangle. */
	public void setClip(int x, int y, int width, int height) {
		clipX = x + transX;
		clipY = y + transY;
		clipW = Math.max(0, width);
		clipH = Math.max(0, height);
	}

	/** The clip reaches the whole bitmap again, whatever the origin. */
	void resetClip(int width, int height) {
		clipX = 0;
		clipY = 0;
		clipW = width;
		clipH = height;
	}

	public int getClipX() {
		return clipX - transX;
	}

	public int getClipY() {
		return clipY - transY;
	}

	public int getClipWidth() {
		return clipW;
	}

	public int getClipHeight() {
		return clipH;
	}

	/** The top byte is ignored: MIDP colours are always opaque. */
	public void setColor(int rgb) {
		setAColor(0xFF000000 | rgb);
	}

	public void setColor(int red, int green, int blue) {
		setColor((red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF));
	}

	public void setGrayScale(int value) {
		setColor(value, value, value);
	}

	/** Sets an ARGB colour; its alpha is kept. */
	public void setAColor(int argb) {
		color = argb;
		fillPaint.setColor(argb);
		linePaint.setColor(argb);
		textPaint.setColor(argb);
	}

	public int getColor() {
		return color & 0xFFFFFF;
	}

	/** Moves the origin; it stays moved until translated back. */
	public void translate(int x, int y) {
		transX += x;
		transY += y;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		if (font == null) {
			font = Font.getDefaultFont();
		}
		this.font = font;
		textPaint.setTextSize(font.paint.getTextSize());
		textPaint.setTypeface(font.paint.getTypeface());
	}

	/** Saves the canvas and applies clip and origin; end() undoes it. */
	private void begin() {
		canvas.save();
		canvas.clipRect(clipX, clipY, clipX + clipW, clipY + clipH);
		canvas.translate(transX, transY);
	}

	private void end() {
		canvas.restore();
	}

	/** Angles in degrees, counter-clockwise from 3 o'clock as in MIDP. */
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		begin();
		canvas.drawArc(new RectF(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f), -startAngle, -arcAngle,
				false, linePaint);
		end();
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		begin();
		canvas.drawArc(new RectF(x, y, x + width, y + height), -startAngle, -arcAngle, true, fillPaint);
		end();
	}

	/** A null image (one that failed to load) draws nothing. */
	public void drawImage(Image image, int x, int y, int anchor) {
		if (image == null) {
			return;
		}
		x = anchorX(x, image.getWidth(), anchor);
		y = anchorY(y, image.getHeight(), anchor);
		begin();
		canvas.drawBitmap(image.bitmap, x, y, null);
		end();
	}

	/** Both end points are drawn. */
	public void drawLine(int x1, int y1, int x2, int y2) {
		begin();
		canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, linePaint);
		end();
	}

	/** The outline covers width + 1 by height + 1 pixels. */
	public void drawRect(int x, int y, int width, int height) {
		begin();
		canvas.drawRect(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f, linePaint);
		end();
	}

	public void fillRect(int x, int y, int width, int height) {
		begin();
		canvas.drawRect(x, y, x + width, y + height, fillPaint);
		end();
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		begin();
		canvas.drawRoundRect(new RectF(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f), arcWidth / 2f,
				arcHeight / 2f, linePaint);
		end();
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		begin();
		canvas.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth / 2f, arcHeight / 2f, fillPaint);
		end();
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		Path path = new Path();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.close();
		begin();
		canvas.drawPath(path, fillPaint);
		end();
	}

	public void drawString(String str, int x, int y, int anchor) {
		drawSubstring(str, 0, str.length(), x, y, anchor);
	}

	public void drawSubstring(String str, int offset, int len, int x, int y, int anchor) {
		x = anchorX(x, (int) textPaint.measureText(str, offset, offset + len), anchor);
		Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
		if ((anchor & BOTTOM) != 0) {
			y -= metrics.descent;
		} else if ((anchor & BASELINE) == 0) {
			// TOP, and anchors that name no vertical position
			y -= metrics.ascent;
		}
		begin();
		canvas.drawText(str, offset, offset + len, x, y, textPaint);
		end();
	}

	public void drawChar(char character, int x, int y, int anchor) {
		drawString(String.valueOf(character), x, y, anchor);
	}

	/**
	 * Draws the region of src turned by one of the Sprite.TRANS_* transforms; the anchor applies
	 * to the turned size.
	 */
	public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform, int xDest,
			int yDest, int anchor) {
		boolean swap = transform >= 4;
		int w = swap ? height : width;
		int h = swap ? width : height;
		xDest = anchorX(xDest, w, anchor);
		yDest = anchorY(yDest, h, anchor);
		begin();
		canvas.translate(xDest, yDest);
		canvas.concat(transformMatrix(transform, width, height));
		canvas.drawBitmap(src.bitmap, new android.graphics.Rect(xSrc, ySrc, xSrc + width, ySrc + height),
				new RectF(0, 0, width, height), null);
		end();
	}

	/**
	 * Maps a width x height region onto its place after the MIDP transform (ROT90 turns
	 * clockwise; the MIRROR forms mirror first).
	 */
	static Matrix transformMatrix(int transform, int width, int height) {
		float[] v;
		switch (transform) {
		case Sprite.TRANS_MIRROR_ROT180:
			v = new float[] { 1, 0, 0, 0, -1, height };
			break;
		case Sprite.TRANS_MIRROR:
			v = new float[] { -1, 0, width, 0, 1, 0 };
			break;
		case Sprite.TRANS_ROT180:
			v = new float[] { -1, 0, width, 0, -1, height };
			break;
		case Sprite.TRANS_MIRROR_ROT270:
			v = new float[] { 0, 1, 0, 1, 0, 0 };
			break;
		case Sprite.TRANS_ROT90:
			v = new float[] { 0, -1, height, 1, 0, 0 };
			break;
		case Sprite.TRANS_ROT270:
			v = new float[] { 0, 1, 0, -1, 0, width };
			break;
		case Sprite.TRANS_MIRROR_ROT90:
			v = new float[] { 0, -1, height, -1, 0, width };
			break;
		default: // TRANS_NONE
			v = new float[] { 1, 0, 0, 0, 1, 0 };
			break;
		}
		Matrix matrix = new Matrix();
		matrix.setValues(new float[] { v[0], v[1], v[2], v[3], v[4], v[5], 0, 0, 1 });
		return matrix;
	}

	/** Left edge for the anchor; anchors without HCENTER or RIGHT count as LEFT. */
	private static int anchorX(int x, int width, int anchor) {
		if ((anchor & HCENTER) != 0) {
			return x - width / 2;
		}
		if ((anchor & RIGHT) != 0) {
			return x - width;
		}
		return x;
	}

	/** Top edge for the anchor; anchors without VCENTER or BOTTOM count as TOP. */
	private static int anchorY(int y, int height, int anchor) {
		if ((anchor & VCENTER) != 0) {
			return y - height / 2;
		}
		if ((anchor & BOTTOM) != 0) {
			return y - height;
		}
		return y;
	}
}
