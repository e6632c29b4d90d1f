package framework.util;

/**
 * 二维整数坐标点（可变），用于触摸命中测试与场景关键帧位置。
 */
public final class Point {
    public int x;
    public int y;

    /**
     * 创建原点 (0, 0)。
     */
    public Point() {
    }

    /**
     * 创建指定坐标的点。
     *
     * @param x 横坐标
     * @param y 纵坐标
     */
    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
