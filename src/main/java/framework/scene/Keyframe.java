/*
 * Base of the scene's camera keyframes: a frame range with fps and view scale, read from the
 * stream before each subclass's own fields.
 */
package framework.scene;

import framework.util.Point;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class Keyframe {
    public abstract Point positionAt(int i);

    public int startFrame;
    public int endFrame;
    public byte startFps;
    public byte endFps;
    /**
     * Percent of screen size; 100 shows the full screen.
     */
    public int scaleX = 100;
    public int scaleY = 100;

    public void read(DataInputStream in, SceneController controller) throws IOException {
        this.startFps = in.readByte();
        this.endFps = in.readByte();
        this.startFrame = in.readShort();
        this.endFrame = in.readShort();
        this.scaleX = in.readShort();
        this.scaleY = in.readShort();
    }
}
