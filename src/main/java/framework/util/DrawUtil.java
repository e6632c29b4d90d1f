/*
 * Thin static wrappers over Graphics for drawing an anchored string and a transformed image
 * region; neither method reads the cache fields.
 */
package framework.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图形绘制包装类。提供文字和图片区域绘制。
 */
public final class DrawUtil {
    /** 缓存标志 */
    public static boolean cacheEnabled;
    /** 缓存图片 1 */
    public static Image cachedImage;
    /** 缓存图片 2 */
    public static Image cachedImage2;

    /**
     * 绘制文字。
     */
    public static void drawText(Graphics g, String text, int x, int y, int anchor) {
        g.drawString(text, x, y, anchor);
    }

    /**
     * 将图片左上角 sw×sh 的区域按 transform 变换后绘制到 (sx, sy)。
     */
    public static void drawImageRegion(Graphics g, Image image, int sx, int sy, int sw, int sh, int transform) {
        // The source always starts at the image's top-left corner and the target is anchored
        // top-left, so (sx, sy) is the top-left of the drawn region after the transform.
        g.drawRegion(image, 0, 0, sw, sh, transform, sx, sy, Graphics.TOP | Graphics.LEFT);
    }
}
