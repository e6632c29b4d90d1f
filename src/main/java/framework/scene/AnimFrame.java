/*
 * One sprite keyframe: its scene time, position and image index.
 */
package framework.scene;

import framework.util.Point;

public final class AnimFrame {
    public int time;
    public Point position = new Point();
    public int imageIndex;
}
