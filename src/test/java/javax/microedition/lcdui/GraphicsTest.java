/*
 * Checks Graphics on a 20x20 image, reading its pixels back: where nothing was drawn it reads
 * opaque white. The tests cover how setClip and clipRect combine and clip fills, how translations
 * add up and shift the reported clip, how anchors and a rotated region place pixels, and how
 * setColor and setAColor treat alpha.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.nordanex.J2meTestRunner;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
	private Image image;
	private Graphics g;

	@Before
	public void setUp() {
		image = Image.createImage(20, 20);
		g = image.getGraphics();
	}

	private int pixel(int x, int y) {
		return image.bitmap.getPixel(x, y);
	}

	private int[] clip() {
		return new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() };
	}

	@Test
	public void setReplacesTheClipAndRectIntersectsIt() {
		assertArrayEquals(new int[] { 0, 0, 20, 20 }, clip());
		g.setClip(2, 2, 10, 10);
		g.clipRect(5, 0, 10, 4);
		// Clip (2,2,10,10) spans x 2..11 and y 2..11, and the rect spans x 5..14 and y 0..3. Their
		// overlap is x 5..11 and y 2..3, which is width 7 and height 2.
		assertArrayEquals(new int[] { 5, 2, 7, 2 }, clip());
		// setClip replaces the narrowed clip and does not intersect with it.
		g.setClip(0, 0, 20, 20);
		assertArrayEquals(new int[] { 0, 0, 20, 20 }, clip());

		g.setClip(4, 4, 2, 2);
		g.setColor(0xFF0000);
		g.fillRect(0, 0, 20, 20);
		// The full-image fill lands only in the 2x2 clip at x 4..5 and y 4..5.
		assertEquals(0xFFFF0000, pixel(4, 4));
		assertEquals(0xFFFF0000, pixel(5, 5));
		assertEquals(0xFFFFFFFF, pixel(3, 3));
		assertEquals(0xFFFFFFFF, pixel(6, 6));
	}

	@Test
	public void translateMovesDrawingAndClipAndAddsUp() {
		g.setClip(0, 0, 10, 10);
		g.translate(3, 4);
		g.translate(1, 1);
		// The clip is reported in translated coordinates: 0 - (3 + 1) = -4 and 0 - (4 + 1) = -5.
		assertArrayEquals(new int[] { -4, -5, 10, 10 }, clip());
		g.setColor(0x0000FF);
		g.fillRect(0, 0, 1, 1);
		// The fill at (0,0) lands at the summed offset (4,5).
		assertEquals(0xFF0000FF, pixel(4, 5));
		assertEquals(0xFFFFFFFF, pixel(0, 0));
		// Undoes the summed translation, so drawing is back at the image origin.
		g.translate(-4, -5);
		g.fillRect(0, 0, 1, 1);
		assertEquals(0xFF0000FF, pixel(0, 0));
	}

	@Test
	public void anchorsPlaceImagesAndRegions() {
		// 4x2, black, with a red left column
		Image dot = Image.createImage(4, 2);
		Graphics dg = dot.getGraphics();
		dg.setColor(0);
		dg.fillRect(0, 0, 4, 2);
		dg.setColor(0xFF0000);
		dg.fillRect(0, 0, 1, 2);

		// BOTTOM|RIGHT puts the image's bottom-right corner at (10,10), so the 4x2 image covers x
		// 6..9 and y 8..9, with the red column at x 6.
		g.drawImage(dot, 10, 10, Graphics.BOTTOM | Graphics.RIGHT);
		assertEquals(0xFFFF0000, pixel(6, 8));
		assertEquals(0xFF000000, pixel(9, 9));
		assertEquals(0xFFFFFFFF, pixel(10, 10));
		assertEquals(0xFFFFFFFF, pixel(5, 8));

		// An anchor of 0 places the image from its top-left corner.
		g.drawImage(dot, 0, 0, 0);
		assertEquals(0xFFFF0000, pixel(0, 0));
		assertEquals(0xFF000000, pixel(3, 1));

		// Turned clockwise by 90 degrees the region is 2x4 with the red column on top;
		// HCENTER|VCENTER centres it on (15, 15), so it covers x 14..15, y 13..16.
		g.drawRegion(dot, 0, 0, 4, 2, Sprite.TRANS_ROT90, 15, 15, Graphics.HCENTER | Graphics.VCENTER);
		assertEquals(0xFFFF0000, pixel(14, 13));
		assertEquals(0xFFFF0000, pixel(15, 13));
		assertEquals(0xFF000000, pixel(14, 14));
		assertEquals(0xFF000000, pixel(15, 16));
		assertEquals(0xFFFFFFFF, pixel(13, 15));
		assertEquals(0xFFFFFFFF, pixel(16, 15));
		assertEquals(0xFFFFFFFF, pixel(14, 17));
	}

	@Test
	public void setColorIsOpaqueAndSetAColorKeepsAlpha() {
		// The alpha byte here is 0, yet the paint comes out opaque and getColor gives back only
		// the RGB.
		g.setColor(0x00FF0000);
		assertEquals(0xFF, g.fillPaint.getAlpha());
		assertEquals(0xFF0000, g.getColor());
		g.fillRect(0, 0, 1, 1);
		assertEquals(0xFFFF0000, pixel(0, 0));

		Image clear = Image.createImage(1, 1);
		clear.bitmap.eraseColor(0);
		Graphics cg = clear.getGraphics();
		cg.setAColor(0x80FF0000);
		cg.fillRect(0, 0, 1, 1);
		// The bitmap was cleared to transparent, so the half alpha set by setAColor shows in the
		// pixel.
		assertEquals(0x80, clear.bitmap.getPixel(0, 0) >>> 24);
	}
}
