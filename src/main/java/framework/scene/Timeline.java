/*
 * Holds the scene's camera keyframes. For each painted frame it picks the first keyframe whose
 * inclusive range covers that frame, sets the fps from it and draws a scaled, centred view around
 * its position. The view goes through the map when the scene has one, and otherwise through direct
 * sprite painting. With no covering keyframe nothing is drawn.
 */
package framework.scene;

import framework.Global;
import framework.util.Point;
import framework.map2.TileMap;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Timeline {
    public Keyframe[] keyframes;
    private TileMap map;
    private SceneController scene;

    public final void read(DataInputStream in, SceneController scene) throws IOException {
        this.scene = scene;
        this.map = scene.map;
        int length = in.readByte();
        this.keyframes = new Keyframe[length];
        for (int i = 0; i < length; i++) {
            Keyframe keyframe;
            int type = in.readByte();
            // Type 1 is a move keyframe; any other value reads a sprite keyframe.
            if (type == 1) {
                keyframe = new MoveKeyframe();
                keyframe.read(in, scene);
            } else {
                keyframe = new SpriteKeyframe();
                keyframe.read(in, scene);
            }
            this.keyframes[i] = keyframe;
        }
    }

    public final void paint(Graphics g, int frame) {
        Keyframe keyframe = null;
        for (int i = 0; i < this.keyframes.length; i++) {
            if (this.keyframes[i].startFrame <= frame && this.keyframes[i].endFrame >= frame) {
                keyframe = this.keyframes[i];
                break;
            }
        }
        if (keyframe != null) {
            // fps is interpolated across the keyframe's own frame range
            Global.setFps(keyframe.startFps + ((keyframe.endFps - keyframe.startFps) * (frame - keyframe.startFrame)) / (keyframe.endFrame == keyframe.startFrame ? 1 : keyframe.endFrame - keyframe.startFrame));
            int sw = (Global.scrWidth * keyframe.scaleX) / 100;
            int sh = (Global.scrHeight * keyframe.scaleY) / 100;
            Point point = keyframe.positionAt(frame);
            if (point != null) {
                // Shift the centre point to the view's top-left corner: a screen width of 240 at
                // scale 50 gives sw 120, a clip starting at x 60 and a point moved 60 to the left.
                point.x += (-sw) >> 1;
                point.y += (-sh) >> 1;
                g.setClip((Global.scrWidth - sw) >> 1, (Global.scrHeight - sh) >> 1, sw, sh);
                if (this.scene.hasMap == 1) {
                    this.map.markRecenter();
                    this.map.dirtyObjs = true;
                    this.map.recenter = true;
                    this.map.setCamPos(point.x, point.y);
                    this.map.paint(g, false);
                    return;
                }
                this.scene.paintSprites(g, point.x, point.y);
            }
        }
    }
}
