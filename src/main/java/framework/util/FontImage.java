package framework.util;

import javax.microedition.lcdui.Graphics;

/**
 * 图片字库：按字模格子排版绘制文字（标签、等级、数量、伤害数字）。
 *
 * <p>游戏数据中没有字模图片，每个格子里的字由当前 Graphics 字体以白色绘出；版式（格宽、对齐）与图片字库相同。
 */
public final class FontImage {

    /**
     * 按格子排版绘制文字。
     *
     * @param g         画布
     * @param text      文字
     * @param x         区域左上角 x
     * @param y         区域左上角 y
     * @param charW     字模宽度（每个字占一格）
     * @param charH     字模高度
     * @param spacing   字模图的排列参数（系统字体不用）
     * @param sheet     字模图编号（系统字体不用）
     * @param align     对齐：0 左端在 x，1 以 x 为中心，2 右端在 x + areaWidth
     * @param areaWidth 区域宽度（仅右对齐使用）
     */
    public static void drawString(Graphics g, String text, int x, int y, int charW, int charH, int spacing, int sheet,
            int align, int areaWidth) {
        final int textW = text.length() * charW;
        // Centred text ignores areaWidth: the damage numbers pass the sprite's world x there.
        if (align == 1) {
            x -= textW >> 1;
        } else if (align == 2) {
            x += areaWidth - textW;
        }
        final int color = g.getColor();
        g.setColor(0xFFFFFF);
        // Each glyph is centred in its charW × charH cell.
        final int glyphY = y + ((charH - g.getFont().getHeight()) >> 1);
        for (int i = 0; i < text.length(); i++) {
            g.drawChar(text.charAt(i), x + i * charW + (charW >> 1), glyphY, Graphics.TOP | Graphics.HCENTER);
        }
        g.setColor(color);
    }
}
