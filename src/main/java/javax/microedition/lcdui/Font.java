package javax.microedition.lcdui;

import android.graphics.Paint;

/**
 * MIDP Font: a text size in game pixels, measured with an android.graphics.Paint, so the widths
 * agree with what Graphics draws.
 */
public class Font {
	public static final int FACE_SYSTEM = 0;
	public static final int STYLE_PLAIN = 0;
	public static final int SIZE_SMALL = 8;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_LARGE = 16;

	final Paint paint = new Paint();

	private Font(int size) {
		paint.setAntiAlias(true);
		// Text sizes in pixels of the 640x360 game screen.
		paint.setTextSize(size == SIZE_SMALL ? 14 : size == SIZE_LARGE ? 20 : 16);
	}

	/** The face and style are those of the system font. */
	public static Font getFont(int face, int style, int size) {
		return new Font(size);
	}

	static Font getDefaultFont() {
		return new Font(SIZE_MEDIUM);
	}

	public int charWidth(char character) {
		return stringWidth(String.valueOf(character));
	}

	/** Ascent plus descent. */
	public int getHeight() {
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		return metrics.descent - metrics.ascent;
	}

	public int stringWidth(String str) {
		return (int) paint.measureText(str);
	}
}
