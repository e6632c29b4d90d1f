/*
 * Plays one scene sprite from keyframes read off a stream, following the frame counter it shares
 * with its scene controller. read fills the layer, the visible window and the frames and loads the
 * animation, so it must run before drawing or collision tests. For the current scene frame,
 * positionAt interpolates the position and stores it in the actor's x and y, imageIndexAt picks
 * which action of the animation to show, and elapsedAt picks the frame within that action. draw
 * and collidesWith both combine these three lookups.
 */
package framework.scene;

import framework.Sys;
import framework.animation.Animation2;
import framework.util.Point;
import framework.util.Rect;
import framework.actor.Actor;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite extends Actor {
    public AnimFrame[] frames;
    public int index;
    public int startTime;
    public int endTime;
    public int layer;
    private Animation2 sprite;
    private SceneController scene;
    private String spriteName;

    public AnimatedSprite(int index, SceneController scene) {
        this.scene = scene;
        this.index = index;
    }

    /**
     * Frames must be sorted by time. Returns the image of the last frame at or before the time
     * (the first frame's before it); past the last frame, or before a lone frame, it returns 0.
     */
    private int imageIndexAt(int time) {
        for (int i = 1; i < this.frames.length; i++) {
            if (this.frames[i].time > time) {
                return this.frames[i - 1].imageIndex;
            }
        }
        // Example: times 0, 10, 20 with images 3, 3, 5: time 15 stops the loop at index 2 and
        // gives 3, while time 20 falls through to here and gives 5.
        int last = this.frames.length - 1;
        if (last >= 0 && this.frames[last].time == time) {
            return this.frames[last].imageIndex;
        }
        return 0;
    }

    // Frames elapsed since the image shown at the given time started, or -1 before the first or
    // past the last frame
    private int elapsedAt(int time) {
        AnimFrame currFrame = null;
        int currIndex = -1;
        int offset = 0;
        for (int i = 0; i < this.frames.length; i++) {
            if (this.frames[i].time > time) {
                if (i == 0) {
                    break;
                }
                currIndex = i - 1;
                currFrame = this.frames[currIndex];
                offset = time - currFrame.time;
                break;
            }
            if (this.frames[i].time == time) {
                currIndex = i;
                currFrame = this.frames[i];
                break;
            }
        }
        // Step back to the first frame of the run that shares the current image; if every earlier
        // frame shares it, the run starts at frame 0. The result equals the time minus that run's
        // start, so times 0, 10, 20 with images 3, 3, 5 give 15 at time 15 and 0 at time 20.
        if (currFrame != null) {
            AnimFrame prevFrame = null;
            for (int j = currIndex - 1; j >= 0; j--) {
                if (this.frames[j].imageIndex != currFrame.imageIndex) {
                    prevFrame = this.frames[j + 1];
                    break;
                }
            }
            if (prevFrame == null) {
                prevFrame = this.frames[0];
            }
            return (currFrame.time - prevFrame.time) + offset;
        }
        return -1;
    }

    public final Point positionAt(int time) {
        Point pos = null;
        // Takes the first segment whose end time is at or after the time and interpolates with
        // truncating integer division, so a time before the first frame extrapolates backwards
        // along the first segment. Example: frames at time 0, position (0,0) and time 10, position
        // (100,50) give (40,20) at time 4.
        for (int i = 1; i < this.frames.length; i++) {
            AnimFrame newFrame = this.frames[i];
            AnimFrame currFrame = this.frames[i - 1];
            if (newFrame.time >= time) {
                int dx = newFrame.position.x - currFrame.position.x;
                int dy = newFrame.position.y - currFrame.position.y;
                int dt = newFrame.time - currFrame.time;
                int lt = time - currFrame.time;
                int currX = ((dx * lt) / dt) + currFrame.position.x;
                int currY = ((dy * lt) / dt) + currFrame.position.y;
                pos = new Point(currX, currY);
                break;
            }
        }
        // Fewer than two frames, or a time past the last frame, put the sprite at a far negative
        // position.
        if (pos == null) {
            pos = new Point(-10000, -10000);
        }
        // The actor's own position is updated as a side effect, and collidesWith relies on it.
        this.x = pos.x;
        this.y = pos.y;
        return pos;
    }

    @Override
    public final void release() {
        if (this.sprite != null) {
            this.sprite.release();
        }
        this.sprite = null;
    }

    public final void read(DataInputStream in) throws IOException {
        // Record layout: layer byte, start time, end time and frame count, then x, y, image and
        // time for each frame, all signed shorts, then the sprite name.
        this.layer = in.readByte();
        this.startTime = in.readShort();
        this.endTime = in.readShort();
        int length = in.readShort();
        this.frames = new AnimFrame[length];
        for (int i = 0; i < length; i++) {
            AnimFrame frame = new AnimFrame();
            frame.position.x = in.readShort();
            frame.position.y = in.readShort();
            frame.imageIndex = in.readShort();
            frame.time = in.readShort();
            this.frames[i] = frame;
        }
        this.spriteName = in.readUTF();
        this.sprite = new Animation2(Sys.spriteRoot + this.spriteName);
    }

    @Override
    public final void draw(Graphics g, int camX, int camY) {
        // Drawn only for frames in [startTime, endTime), offset by the given camera position.
        if (this.scene.frame >= this.startTime && this.scene.frame < this.endTime) {
            Point pos = positionAt(this.scene.frame);
            int image = imageIndexAt(this.scene.frame);
            int elapsed = elapsedAt(this.scene.frame);
            this.sprite.actionAt(image).getFrame(elapsed).drawAt(g, pos.x - camX, pos.y - camY);
        }
    }

    @Override
    public final boolean collidesWith(int x, int y, int w, int h) {
        boolean collide = false;
        // Collision is tested over the keyframe span, including the last frame's time, not over
        // the startTime to endTime draw window; frames must hold at least one entry.
        if (this.scene.frame >= this.frames[0].time && this.scene.frame <= this.frames[this.frames.length - 1].time) {
            positionAt(this.scene.frame);
            int action = imageIndexAt(this.scene.frame);
            int elapsed = elapsedAt(this.scene.frame);
            Rect rect = this.sprite.actionAt(action).getFrame(elapsed).getBounds();
            // Bounds are relative to the actor position, and touching edges count as overlap:
            // bounds spanning x 5 to 15 and a query starting at x 15 collide.
            if (this.x + rect.x + rect.width < x || this.x + rect.x > x + w || this.y + rect.y + rect.height < y || this.y + rect.y > y + h) {
                collide = false;
            } else {
                collide = true;
            }
        }
        return collide;
    }
}
