/*
 * Static helpers for the game: random numbers, pointer hit tests that read and clear
 * SimpleGame.pointerX and pointerY, image loading that picks between plain PNG files and the .p/.i
 * pairs rebuilt by PngImage, string splitting and pixel-width wrapping, and readers for nested
 * number arrays in asset files opened through openStream. A pointer helper that reports a hit sets
 * both coordinates to -1, so one tap is consumed by the first check that claims it and the order
 * of checks in a frame decides which one wins. The array readers swallow exceptions and can return
 * null or partly filled arrays.
 */
package framework.util;

import com.nordanex.ShanZhaiActivity;

import framework.Global;
import framework.SimpleGame;
import framework.Sys;
import framework.animation.ColorBox;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏工具类。提供图形、输入、数据读取、随机数等通用工具方法。
 */
public final class Utils {

    /** 随机数生成器（静态单例） */
    public static Random random = new Random();

    /**
     * 生成非负随机整数。
     */
    public static int nextPositiveInt() {
        // The unsigned shift clears the sign bit, giving 0 to 2147483647.
        return random.nextInt() >>> 1;
    }

    /**
     * 查找字节在数组中的索引。未找到返回 -1。
     *
     * @param value 要查找的字节
     * @param bytes 搜索数组
     * @return 索引，未找到返回 -1
     */
    public static int indexOfByte(byte value, byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            if (value == bytes[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 生成 [0, limit) 范围内的随机整数。
     *
     * @param limit 上限（独占）
     * @return 随机整数
     */
    public static int randomBelow(int limit) {
        // The dividend is never negative, so the result lies in 0 to limit minus 1; a limit of 0
        // throws ArithmeticException.
        return (random.nextInt() >>> 1) % limit;
    }

    /**
     * 生成 [min, max] 范围内的随机整数。
     *
     * @param min 下限（含）
     * @param max 上限（含）
     * @return 随机整数
     */
    public static int randomRange(int min, int max) {
        // Both ends are inclusive: min 3 and max 5 give value % 3 + 3, which is 3, 4 or 5.
        return nextPositiveInt() % (max - min + 1) + min;
    }

    /**
     * 整数平方根。
     */
    public static final long sqrt(double d) {
        // Bitwise square root: num starts at 2^62 and drops two bits per step over 32 steps down
        // to 1, building floor(sqrt(d)). For d = 10 the first hit is num 4, leaving d 6 and val 4;
        // then num 1 hits since 6 >= 5, leaving val (4 >> 1) + 1 = 3. A fractional part of d does
        // not change the result, and d below 1 gives 0.
        long num = 0x4000000000000000L;
        long val = 0;
        for (long i = 0; i < 63; i += 2) {
            if (d >= val + num) {
                d -= val + num;
                val = (val >> 1) + num;
            } else {
                val = val >> 1;
            }
            num = num >> 2;
        }
        return val;
    }

    /**
     * 加载图片。根据配置选择 PNG 原生加载或自定义 PNG 加载。
     *
     * @param path 图片路径
     * @return Image 对象，失败返回 null
     */
    public static Image loadImage(String path) {
        Image image;
        // With USE_ORIGINAL_PNG every path gets a .png suffix; otherwise only paths already ending
        // in .png load directly, and the rest go to PngImage, which appends .p and .i.
        if (Sys.USE_ORIGINAL_PNG && !path.endsWith(".png")) {
            path += ".png";
        }
        if (path.endsWith(".png")) {
            try {
                image = Image.createImage(path);
            } catch (IOException ex) {
                // A failed load is logged and yields null.
                Log2.logException(ex);
                if (Sys.ENABLE_LOG) {
                    System.out.println("error loading[png] " + path);
                }
                image = null;
            }
        } else {
            image = PngImage.loadImage(path);
        }
        return image;
    }

    /**
     * 绘制带描边的字符串。
     *
     * @param str 文本
     * @param x x 坐标
     * @param y y 坐标
     * @param anchor 锚点
     * @param g 图形上下文
     * @param borderColor 描边颜色
     * @param fillColor 填充颜色
     */
    public static void drawOutlinedString(String str, int x, int y, int anchor, Graphics g, int borderColor,
            int fillColor) {
        int oldColor = g.getColor();
        // Drawing the text in the border color one pixel up, down, left and right, then in the
        // fill color on top, makes five draws; diagonals are not covered, and the caller's color
        // is restored afterwards.
        int[][] borderOffsets = new int[][]{{0, -1}, {0, 1}, {-1, 0}, {1, 0}};
        g.setColor(borderColor);
        for (int i = 0; i < 4; i++) {
            g.drawString(str, borderOffsets[i][0] + x, borderOffsets[i][1] + y, anchor);
        }
        g.setColor(fillColor);
        g.drawString(str, x, y, anchor);
        g.setColor(oldColor);
    }

    /**
     * 检测指针是否在指定矩形内。命中后重置指针坐标。
     *
     * @param rectX 矩形左上角 x
     * @param rectY 矩形左上角 y
     * @param width 矩形宽度
     * @param height 矩形高度
     * @return 点击在矩形内返回 true
     */
    public static boolean pointerInRect(int rectX, int rectY, int width, int height) {
        // Only a hit clears the pointer; a miss leaves it for later checks in the same frame.
        if (isPointInRect(SimpleGame.pointerX, SimpleGame.pointerY, rectX, rectY, width, height)) {
            SimpleGame.pointerX = -1;
            SimpleGame.pointerY = -1;
            return true;
        }
        return false;
    }

    /**
     * 判断点是否在矩形内部（不含右/下边界）。
     */
    public static boolean isPointInRect(int px, int py, int rx, int ry, int width, int height) {
        boolean result = false;
        int w = width;
        int h = height;
        // OR-ing width and height is negative when either sign bit is set, so one test rejects any
        // negative size.
        if ((w | h) < 0) {
            result = false;
        } else if (px < rx || py < ry) {
            result = false;
        } else {
            w += rx;
            h += ry;
            // Right and bottom edges are exclusive: rx 10 and width 5 accept x 10 to 14 but not
            // 15. A zero width or height never hits, and an edge sum that overflows below rx
            // counts as reaching past the point.
            if ((w < rx || w > px) && (h < ry || h > py)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 矩形区域碰撞检测。
     */
    public static boolean rectsOverlap(int rect1X, int rect1Y, int rect1W, int rect1H, int rect2X, int rect2Y,
            int rect2W, int rect2H) {
        // Compares the distance between centers with half the summed sizes; touching edges count
        // as overlap: x 0 width 10 and x 10 width 10 give centers 5 and 15, distance 10, limit 20
        // >> 1 = 10, so true. The shifts round odd sizes down.
        int disX = Math.abs((rect1W >> 1) + rect1X - ((rect2W >> 1) + rect2X));
        int disY = Math.abs((rect1H >> 1) + rect1Y - ((rect2H >> 1) + rect2Y));
        return disX <= (rect1W + rect2W) >> 1 && disY <= (rect1H + rect2H) >> 1;
    }

    /**
     * 判断点是否在区域内。
     */
    public static boolean isPointInRegion(Point point, ColorBox region) {
        // All four edges are inclusive here, unlike isPointInRect, so a region of width 10 accepts
        // 11 columns.
        return point.x >= region.x && point.x <= region.x + region.width && point.y >= region.y
                && point.y <= region.y + region.height;
    }

    /**
     * 判断点是否在边界内。
     */
    public static boolean isPointInBounds(Point point, int[] bounds) {
        // bounds is read as {x, y, width, height}, with every edge inclusive.
        return point.x >= bounds[0] && point.x <= bounds[2] + bounds[0] && point.y >= bounds[1]
                && point.y <= bounds[1] + bounds[3];
    }

    /**
     * 检测指针是否点击了指定 Cell。以屏幕中心为基准偏移。
     *
     * @param cells Cell 数组
     * @param index Cell 索引
     * @return 点击命中返回 true
     */
    public static boolean pointerHitCell(ColorBox[] cells, int index) {
        // A null array gives false, but an index outside the array still throws.
        if (cells == null) {
            return false;
        }
        // Cell coordinates are offsets from the screen center: with scrWidth 240, a cell at x -20
        // starts at column 100.
        if (isPointInRect(SimpleGame.pointerX, SimpleGame.pointerY,
                (Global.scrWidth >> 1) + cells[index].x, (Global.scrHeight >> 1) + cells[index].y,
                cells[index].width, cells[index].height)) {
            SimpleGame.pointerX = -1;
            SimpleGame.pointerY = -1;
            return true;
        }
        return false;
    }

    /**
     * 检测指针是否点击了指定 Cell，带偏移。
     */
    public static boolean pointerHitCellOffset(ColorBox[] cells, int index, int offsetX, int offsetY) {
        // No null check here; the offsets replace the screen-center base used by pointerHitCell.
        if (isPointInRect(SimpleGame.pointerX, SimpleGame.pointerY, cells[index].x + offsetX,
                cells[index].y + offsetY, cells[index].width, cells[index].height)) {
            SimpleGame.pointerX = -1;
            SimpleGame.pointerY = -1;
            return true;
        }
        return false;
    }

    /**
     * 按分隔符拆分字符串。
     *
     * @param text 源文本
     * @param delimiter 分隔符
     * @return 拆分结果数组
     */
    public static String[] splitString(String text, String delimiter) {
        Vector segments = new Vector();
        // Each delimiter closes the segment before it, so adjacent delimiters produce empty
        // strings: "a||b|" gives "a", "", "b", "". Text without the delimiter gives a one-element
        // array holding the whole text.
        int pos = text.indexOf(delimiter);
        int start = 0;
        while (pos < text.length() && pos != -1) {
            segments.addElement(text.substring(start, pos));
            start = pos + delimiter.length();
            pos = text.indexOf(delimiter, pos + delimiter.length());
        }
        // The last segment starts right after the final delimiter, whatever its length.
        segments.addElement(text.substring(start));
        String[] result = new String[segments.size()];
        for (int i = 0; i < segments.size(); i++) {
            result[i] = (String) segments.elementAt(i);
        }
        return result;
    }

    /**
     * 文本换行处理。先按 "|" 分段，再按像素宽度自动换行。
     *
     * @param text 输入文本
     * @param padding 左右边距
     * @param maxWidth 最大宽度
     * @return 换行后的文本数组
     */
    public static String[] wrapTextToWidth(String text, int padding, int maxWidth) {
        // "|" marks forced breaks; each piece is then wrapped with Global.font to maxWidth less
        // padding on both sides, so maxWidth 200 and padding 10 leave 180 pixels.
        String[] lines = splitString(text, "|");
        Vector result = new Vector();
        for (int i = 0; i < lines.length; i++) {
            String[] wrapped = wrapTextByFont(Global.font, lines[i], maxWidth - padding * 2);
            for (int j = 0; j < wrapped.length; j++) {
                result.addElement(wrapped[j]);
            }
        }
        String[] dest = new String[result.size()];
        result.copyInto(dest);
        return dest;
    }

    /**
     * 按字体宽度对文本换行。
     *
     * <p>逐字符累加字宽，超出最大宽度时开始新行。
     *
     * @param font 字体
     * @param text 输入文本
     * @param maxWidth 最大宽度
     * @return 换行后的文本数组
     */
    public static String[] wrapTextByFont(Font font, String text, int maxWidth) {
        Vector lines = new Vector();
        StringBuffer lineBuffer = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // The width of the current line plus the next character decides the break, so lines
            // split between any two characters, with no word boundaries. If the very first
            // character is already too wide, an empty line is emitted before it; empty text yields
            // one empty line.
            if (font.stringWidth(lineBuffer.toString() + text.charAt(i)) > maxWidth) {
                lines.addElement(lineBuffer.toString());
                lineBuffer.delete(0, lineBuffer.toString().length());
                lineBuffer.append(ch);
            } else {
                lineBuffer.append(ch);
            }
        }
        lines.addElement(lineBuffer.toString());
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * 加载 PNG 图片。
     */
    public static Image loadPng(String path) {
        // No suffix handling and no custom format: the path goes straight to Image.createImage,
        // and failure yields null.
        Image image;
        try {
            image = Image.createImage(path);
        } catch (IOException ex) {
            Log2.logException(ex);
            if (Sys.ENABLE_LOG) {
                System.out.println("error loading[png] " + path);
            }
            image = null;
        }
        return image;
    }

    /**
     * 低概率判定。约 1/101 的概率返回 true。
     */
    public static boolean rollLowChance() {
        // randomRange(0, 100) has 101 outcomes and only 0 passes.
        int probability = randomRange(0, 100);
        return probability <= 0;
    }

    /**
     * 检测指针是否命中了指定的屏幕区域（各区域边长 60）。命中后重置指针坐标。
     *
     * @param direction 0=左下角, 1=右下角, 2=右侧屏幕底边以下, 3=左上角, 4=全屏, 5=左半屏, 6=右半屏；
     *                  其他值只重置指针坐标
     * @return 命中返回 true
     */
    public static boolean pointerHitButton(int direction) {
        // Every zone is tested with the half-open isPointInRect. Zone 2 starts at scrHeight, so
        // with scrHeight 320 it only accepts y from 320 to 379, below the screen. Zones 5 and 6
        // split at scrWidth >> 1, so an odd width leaves the last column in neither: width 241
        // gives 0 to 119 and 120 to 239.
        boolean hit = false;
        switch (direction) {
            case 0:
                if (isPointInRect(SimpleGame.pointerX, SimpleGame.pointerY, 0, Global.scrHeight - 60, 60, 60)) {
                    SimpleGame.pointerX = -1;
                    SimpleGame.pointerY = -1;
                    hit = true;
                }
                break;
            case 1:
                if (isPointInRect(SimpleGame.pointerX, SimpleGame.pointerY, Global.scrWidth - 60, Global.scrHeight - 60,
                        60, 60)) {
                    SimpleGame.pointerX = -1;
                    SimpleGame.pointerY = -1;
                    hit = true;
                }
                break;
            case 2:
                if (isPointInRect(SimpleGame.pointerX, SimpleGame.pointerY, Global.scrWidth - 60, Global.scrHeight, 60,
                        60)) {
                    SimpleGame.pointerX = -1;
                    SimpleGame.pointerY = -1;
                    hit = true;
                }
                break;
            case 3:
                if (isPointInRect(SimpleGame.pointerX, SimpleGame.pointerY, 0, 0, 60, 60)) {
                    SimpleGame.pointerX = -1;
                    SimpleGame.pointerY = -1;
                    hit = true;
                }
                break;
            case 4:
                if (isPointInRect(SimpleGame.pointerX, SimpleGame.pointerY, 0, 0, Global.scrWidth, Global.scrHeight)) {
                    SimpleGame.pointerX = -1;
                    SimpleGame.pointerY = -1;
                    hit = true;
                }
                break;
            case 5:
                if (isPointInRect(SimpleGame.pointerX, SimpleGame.pointerY, 0, 0, Global.scrWidth >> 1,
                        Global.scrHeight)) {
                    SimpleGame.pointerX = -1;
                    SimpleGame.pointerY = -1;
                    hit = true;
                }
                break;
            case 6:
                if (isPointInRect(SimpleGame.pointerX, SimpleGame.pointerY, Global.scrWidth >> 1, 0,
                        Global.scrWidth >> 1, Global.scrHeight)) {
                    SimpleGame.pointerX = -1;
                    SimpleGame.pointerY = -1;
                    hit = true;
                }
                break;
            default:
                // An unknown direction never reports a hit but still discards the pending pointer
                // position.
                SimpleGame.pointerX = -1;
                SimpleGame.pointerY = -1;
                break;
        }
        return hit;
    }

    /**
     * 检测指针是否点击了指定 Cell（以屏幕中心为基准偏移，不检查数组是否为 null）。
     */
    public static boolean pointerHitCellCenter(ColorBox[] cells, int index) {
        // Same test as pointerHitCell but without the null check, so a null array throws.
        boolean hit = false;
        if (isPointInRect(SimpleGame.pointerX, SimpleGame.pointerY,
                (Global.scrWidth >> 1) + cells[index].x, (Global.scrHeight >> 1) + cells[index].y,
                cells[index].width, cells[index].height)) {
            SimpleGame.pointerX = -1;
            SimpleGame.pointerY = -1;
            hit = true;
        }
        return hit;
    }

    /**
     * 自动加载图片（根据配置选择 PNG 或自定义格式）。
     *
     * @param path 图片路径
     * @return Image 对象
     */
    public static Image loadImageAuto(String path) {
        Image image;
        // The original-PNG path goes through loadImage, which adds .png if missing; the other path
        // cuts the name at the first ".png" and lets PngImage add .p and .i, so "hero.png" loads
        // hero.p and hero.i.
        if (Sys.USE_ORIGINAL_PNG) {
            image = loadImage(path);
        } else {
            String realPath = path;
            if (path.endsWith(".png")) {
                realPath = realPath.substring(0, path.indexOf(".png"));
            }
            image = PngImage.loadPngImage(realPath);
        }
        return image;
    }

    /**
     * 硬币翻转。
     */
    public static boolean coinFlip() {
        int value = random.nextInt();
        // Java's % keeps the sign of the dividend, but any even value, negative or not, leaves 0,
        // so the result is true for every even int.
        return (value % 2) == 0;
    }

    /**
     * 从 assets 打开数据文件。打开失败时返回空流。
     *
     * @param fileName 文件路径
     * @return DataInputStream
     */
    public static DataInputStream openStream(String fileName) {
        // Asset paths are relative, so one leading slash is removed before opening.
        if (fileName.startsWith("/")) {
            fileName = fileName.substring(1);
        }
        DataInputStream stream;
        try {
            stream = new DataInputStream(ShanZhaiActivity.getInstance().getAssets().open(fileName));
        } catch (IOException ex) {
            // A missing asset yields an empty stream, so the caller's first read throws
            // EOFException instead of open failing.
            byte[] emptyData = new byte[0];
            System.out.println("err open file: " + fileName);
            stream = new DataInputStream(new ByteArrayInputStream(emptyData));
        }
        return stream;
    }

    /**
     * 读取 int 一维数组（元素以 short 存储）。
     */
    public static int[] readIntArray(String path) {
        int[] array = null;
        try {
            DataInputStream is = openStream(path);
            // Format: a short count followed by that many shorts widened to int. A negative count
            // leaves array null, so the loop throws, the exception is swallowed and null is
            // returned; a missing file also gives null.
            short length = is.readShort();
            if (length >= 0) {
                array = new int[length];
            }
            for (int i = 0; i < array.length; i++) {
                array[i] = is.readShort();
            }
            is.close();
        } catch (Exception ex) {
        }
        return array;
    }

    /**
     * 读取 int 二维矩阵。
     */
    public static int[][] readIntMatrix(String path) {
        int[][] result = null;
        try {
            DataInputStream is = openStream(path);
            // Format: a short row count, then per row a short column count followed by full 4-byte
            // ints, unlike readIntArray. A failure mid-way returns the rows read so far, with
            // later rows null.
            short rows = is.readShort();
            result = new int[rows][];
            for (int i = 0; i < result.length; i++) {
                short cols = is.readShort();
                result[i] = new int[cols];
                for (int j = 0; j < result[i].length; j++) {
                    result[i][j] = is.readInt();
                }
            }
            is.close();
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * 读取 3D int 数据立方体。
     */
    public static int[][][] readIntCube(String path) {
        int[][][] result = null;
        try {
            DataInputStream is = openStream(path);
            // Format: nested short counts for each level with 4-byte ints at the leaves. A count
            // of 0 gives an empty array; a negative one leaves result null, and the resulting
            // exception is printed and null returned.
            short dim1 = is.readShort();
            if (dim1 >= 0) {
                result = new int[dim1][][];
            }
            for (int i = 0; i < result.length; i++) {
                short dim2 = is.readShort();
                result[i] = new int[dim2][];
                for (int j = 0; j < result[i].length; j++) {
                    short dim3 = is.readShort();
                    result[i][j] = new int[dim3];
                    for (int k = 0; k < dim3; k++) {
                        result[i][j][k] = is.readInt();
                    }
                }
            }
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 读取 4D short 数据立方体。
     */
    public static short[][][][] readShortArray4D(String path) {
        short[][][][] result = null;
        DataInputStream is = null;
        try {
            is = openStream(path);
            short dim1 = is.readShort();
            // Format: nested short counts for all four levels with shorts at the leaves. Unlike
            // readIntCube, a first count of 0 leaves result null, so the loop throws and null is
            // returned after the path is printed.
            if (dim1 > 0) {
                result = new short[dim1][][][];
            }
            for (int i = 0; i < result.length; i++) {
                short dim2 = is.readShort();
                result[i] = new short[dim2][][];
                for (int j = 0; j < result[i].length; j++) {
                    short dim3 = is.readShort();
                    result[i][j] = new short[dim3][];
                    for (int k = 0; k < result[i][j].length; k++) {
                        short dim4 = is.readShort();
                        result[i][j][k] = new short[dim4];
                        for (int l = 0; l < dim4; l++) {
                            result[i][j][k][l] = is.readShort();
                        }
                    }
                }
            }
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("name==" + path);
            // On failure the stream is closed here too, ignoring any error from close.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }
}
