package framework.util;

/**
 * 矩形区域工具类。
 *
 * <p>坐标以左上角为原点。
 */
public final class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    /**
     * 创建空矩形（xywh 均为 0）。
     */
    public Rect() {
    }

    /**
     * 创建以坐标和尺寸构成的矩形。
     *
     * @param x 左上角 x
     * @param y 左上角 y
     * @param width 矩形宽度
     * @param height 矩形高度
     */
    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * 判断点是否在矩形内部（不含右/下边界）。
     *
     * @param px 测试点 x
     * @param py 测试点 y
     * @return 点在矩形内部返回 true，否则返回 false
     */
    public final boolean contains(int px, int py) {
        boolean result = false;
        int w = this.width;
        int h = this.height;
        // If either size is negative the OR is negative, and such a rect contains no point.
        if ((w | h) >= 0) {
            int tx = this.x;
            int ty = this.y;
            if (px >= tx && py >= ty) {
                w += tx;
                h += ty;
                // Returns true only for points inside. Right and bottom edges are exclusive, and w
                // < tx accepts an edge that overflowed int. For example, Rect(10, 10, 5, 5) holds
                // x 10..14, and x 15 is outside.
                if ((w < tx || w > px) && (h < ty || h > py)) {
                    result = true;
                }
            }
        }
        return result;
    }
}
