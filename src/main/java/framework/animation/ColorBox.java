/*
 * A colored rectangle attached to a frame. In debug mode it is drawn as an outline whose color
 * comes from PALETTE at colorIndex, so colorIndex must be 0 to 4.
 */
package framework.animation;

public final class ColorBox {
	static public final int[] PALETTE = new int[] { 0xffffff00, 0xffff0000, 0xff0000ff,
			0xff00ff00, 0xffffffff };
	public int x, y, width, height, colorIndex;

	@Override
	public final Object clone() {
		ColorBox r = new ColorBox();
		r.x = x;
		r.y = y;
		r.width = width;
		r.height = height;
		r.colorIndex = colorIndex;
		return r;
	}

	@Override
	public final String toString() {
		return "[" + x + "," + y + "," + width + "," + height + "]";
	}
}
