/*
 * Converts an image to a translucent RGB image, using magenta as the transparency key;
 * removeMagenta works on its own pixel array and does not touch pixelBuffer.
 */
package framework.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图片处理工具。提供去除洋红色背景等功能。
 */
public final class ImageUtil {

    /** 像素缓冲区 */
    public static int[] pixelBuffer = new int[10000];

    /**
     * 去除洋红色背景（#FF00FF）：洋红像素变为全透明，其余像素的 alpha 与 0xc4 相与。
     */
    public static final Image removeMagenta(Image image) {
        Image result = null;
        if (image != null) {
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = new int[width * height];
            Image tempImage = Image.createImage(width, height);
            Graphics g = tempImage.getGraphics();
            // Filling with magenta first makes any transparent part of the source read back as
            // magenta, so the loop below clears it too.
            g.setColor(0xffff00ff); // magenta
            g.fillRect(0, 0, width, height);
            g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            tempImage.getRGB(pixels, 0, width, 0, 0, width, height);
            for (int i = 0; i < pixels.length; ++i) {
                if (pixels[i] == 0xffff00ff) {
                    pixels[i] = 0x000000;
                } else {
                    // Only the alpha bits of 0xc4 survive, so an opaque pixel ends at alpha 196 of
                    // 255, about 77 percent opacity.
                    pixels[i] &= 0xc4ffffff;
                }
            }
            result = Image.createRGBImage(pixels, width, height, true);
        }
        return result;
    }
}
