/*
 * Pans the camera linearly from startPos to endPos over its frame range, reading both points after
 * the shared header.
 */
package framework.scene;

import framework.util.Point;

import java.io.DataInputStream;
import java.io.IOException;

public final class MoveKeyframe extends Keyframe {

    public Point startPos;
    public Point endPos;

    @Override
    public final Point positionAt(int frame) {
        int dx = this.endPos.x - this.startPos.x;
        int dy = this.endPos.y - this.startPos.y;
        // The extra frame keeps endPos out of reach: frames 0 to 9 give dt 10, so frame 9 sits 90
        // percent of the way.
        int dt = (this.endFrame - this.startFrame) + 1;
        int lt = frame - this.startFrame;
        int currX = ((dx * lt) / dt) + this.startPos.x;
        int currY = ((dy * lt) / dt) + this.startPos.y;
        return new Point(currX, currY);
    }

    @Override
    public final void read(DataInputStream in, SceneController scene) throws IOException {
        super.read(in, scene);
        this.startPos = new Point(in.readShort(), in.readShort());
        this.endPos = new Point(in.readShort(), in.readShort());
    }
}
