/*
 * Provides an on-screen joystick drawn as a pad image with a knob image. press claims a touch
 * within 120 pixels of the pad centre and records its pointer in touchId. drag updates the
 * distance and knob for that pointer only, and release or dragging to a screen edge gives the
 * pointer up. Each touch method returns true when the event is not consumed and should pass on to
 * other handlers.
 */
package app.battle;

import framework.Global;
import framework.SimpleGame;
import framework.map.MapScene;
import framework.util.Utils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class VirtualJoystick {
    public Image knobImage;
    public Image padImage;
    /**
     * The pad's top-left corner, while centerX and centerY hold its middle.
     */
    public float baseX = 0.0F;
    public float baseY = 0.0F;
    public float centerX = 0.0F;
    public float centerY = 0.0F;
    public float distance = 0.0F;
    public boolean enabled = false;
    public int radius = 0;
    /**
     * Holds the knob direction in degrees from -180 to 180, with 0 pointing right and 90 pointing
     * down the screen.
     */
    public float angleDeg = -180.0F;
    public boolean dragging;
    /**
     * Set to -1 while no pointer owns the joystick.
     */
    public int touchId = -1;
    float knobX = 0.0F;
    float knobY = 0.0F;
    private MapScene owner;

    public VirtualJoystick(MapScene owner) {
        this.owner = owner;
        this.dragging = false;
        this.knobImage = Utils.loadImage("/rpg/sprite/UI_xunijianpan5.png");
        this.padImage = Utils.loadImage("/rpg/sprite/UI_xunijianpan3.png");
        this.baseX = 40.0F;
        // For example, with scrHeight 320 and a 120 by 120 pad, baseY is 160, the centre is (100,
        // 220) and the radius is 60.
        this.baseY = Global.scrHeight - this.padImage.getHeight() - 40;
        this.centerX = this.baseX + (this.padImage.getWidth() >> 1);
        this.centerY = this.baseY + (this.padImage.getHeight() >> 1);
        this.radius = this.padImage.getWidth() >> 1;
    }

    /**
     * Clamps the distance to the pad radius and places the knob along the touch angle. A touch 100
     * pixels away on a pad of radius 60 puts the knob 60 pixels out.
     */
    private void updateKnob(float x, float y) {
        if (this.distance > this.radius) {
            this.distance = this.radius;
        }

        float angle = (float) Math.atan2(y - this.centerY, x - this.centerX);
        this.angleDeg = (float) (180.0F * angle / Math.PI);
        this.knobX = (float) (this.centerX + this.distance * Math.cos(angle));
        this.knobY = (float) (this.centerY + this.distance * Math.sin(angle));
    }

    public final void draw(Graphics graphics) {
        graphics.drawImage(this.padImage, (int) this.baseX, (int) this.baseY, 0);
        // When idle, the knob is centred on the pad, and otherwise it is drawn at knobX and knobY.
        if (!this.dragging) {
            graphics.drawImage(this.knobImage, (int) (this.centerX - (this.knobImage.getWidth() >> 1)),
                    (int) (this.centerY - (this.knobImage.getHeight() >> 1)), 0);
        } else {
            graphics.drawImage(this.knobImage, (int) (this.knobX - (this.knobImage.getWidth() >> 1)),
                    (int) (this.knobY - (this.knobImage.getHeight() >> 1)), 0);
        }
    }

    // returns false when the touch was taken by the joystick
    public final boolean press(float x, float y, int pointerId) {
        boolean passThrough = true;
        // The touch is accepted only with no active script, while the owning map scene is current
        // and in state 0, and while no other pointer owns the joystick.
        if (Global.noneActiveScript && SimpleGame.instance.currSubSys.equals(this.owner) && MapScene.state == 0
                && this.touchId == -1) {
            this.distance = (float) Math.sqrt((x - this.centerX) * (x - this.centerX)
                    + (y - this.centerY) * (y - this.centerY));
            if (Math.sqrt((x - this.centerX) * (x - this.centerX)
                    + (y - this.centerY) * (y - this.centerY)) < 120.0) {
                this.updateKnob(x, y);
                this.dragging = true;
                this.touchId = pointerId;
                passThrough = false;
            }
        }
        return passThrough;
    }

    public final boolean release(float x, float y, int pointerId) {
        boolean passThrough = false;
        // Events from other pointers pass through unchanged.
        if (pointerId != this.touchId) {
            passThrough = true;
        } else {
            this.dragging = false;
            this.updateKnob(x, y);
            this.touchId = -1;
        }

        return passThrough;
    }

    public final boolean drag(float x, float y, int pointerId) {
        boolean passThrough = false;
        if (pointerId != this.touchId) {
            passThrough = true;
        } else if (x <= 0.0F || y >= Global.scrHeight - 2) {
            this.dragging = false;
            this.touchId = -1;
            this.updateKnob(x, y);
        } else {
            this.distance = (float) Math.sqrt((x - this.centerX) * (x - this.centerX)
                    + (y - this.centerY) * (y - this.centerY));
            // The distance updates even when not dragging, but the knob moves only during a drag.
            if (this.dragging) {
                this.updateKnob(x, y);
            }
        }

        return passThrough;
    }
}
