/*
 * Checks that Canvas paints only while a repaint is pending and reuses one Graphics from frame to
 * frame, so a translate left by paint carries into the next frame. The test expects the drawing in
 * the 640x360 buffer of a freshly built AndroidSystem, and it puts the shared
 * AndroidSystem.instance back after each test.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.nordanex.J2meTestRunner;
import com.nordanex.achieve.AndroidSystem;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasTest {
	/**
	 * Taken when the test object is built, before the test body builds its own AndroidSystem.
	 */
	private final AndroidSystem saved = AndroidSystem.instance;

	@After
	public void restore() {
		AndroidSystem.instance = saved;
	}

	@Test
	public void serviceRepaintsPaintsAPendingFrameIntoTheBufferThroughOneGraphics() {
		AndroidSystem system = new AndroidSystem();
		final List<Graphics> used = new ArrayList<Graphics>();
		Canvas canvas = new Canvas() {
			protected void paint(Graphics g) {
				used.add(g);
				// left in place, as the engine's shake does
				g.translate(5, 0);
				g.setColor(0xFF0000);
				g.fillRect(0, 0, 1, 1);
			}
		};
		canvas.serviceRepaints();
		assertEquals(0, used.size());

		canvas.repaint();
		canvas.serviceRepaints();
		// Nothing is pending after the first service, so this call paints nothing.
		canvas.serviceRepaints();
		canvas.repaint();
		canvas.serviceRepaints();
		assertEquals(2, used.size());
		assertSame(used.get(0), used.get(1));
		assertEquals(640, system.buff.getWidth());
		assertEquals(360, system.buff.getHeight());
		assertEquals(0xFFFF0000, system.buff.bitmap.getPixel(5, 0));
		// The second frame adds another translate of 5 to the one left in place, so 5 + 5 = 10.
		assertEquals(0xFFFF0000, system.buff.bitmap.getPixel(10, 0));
		// Even the first frame drew after a translate, so the origin stays white.
		assertEquals(0xFFFFFFFF, system.buff.bitmap.getPixel(0, 0));
	}
}
