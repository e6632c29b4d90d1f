/*
 * Makes the camera follow one scene sprite, looked up by index in the scene's sprites, so those
 * must be loaded before this is read.
 */
package framework.scene;

import framework.util.Point;

import java.io.DataInputStream;
import java.io.IOException;

public final class SpriteKeyframe extends Keyframe {

    public AnimatedSprite sprite;
    public int spriteIndex;

    @Override
    public final Point positionAt(int frame) {
        return this.sprite.positionAt(frame);
    }

    @Override
    public final void read(DataInputStream in, SceneController scene) throws IOException {
        super.read(in, scene);
        this.spriteIndex = in.readByte();
        this.sprite = scene.sprites[this.spriteIndex];
    }
}
