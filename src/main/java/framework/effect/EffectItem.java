/*
 * Draws an Animation2 at a fixed position on each paint until it reports finished, then releases
 * it and removes this item from Global.uiItem.
 */
package framework.effect;

import framework.Global;
import framework.animation.Animation2;

import javax.microedition.lcdui.Graphics;

/**
 * An animated effect that removes itself from the UI items once finished.
 */
public final class EffectItem extends EffectItemBase {
    
    public Animation2 effect;
    public int frame;
    public int phase;

    public EffectItem(Animation2 ani, int posX, int posY, int frame, int phase) {
        super(posX, posY);
        this.effect = ani;
        this.frame = frame;
        this.phase = phase;

        ani.setAction(frame, phase);
    }

    @Override
    public final void release() {
        this.effect.release();
        this.effect = null;
    }

    @Override
    public final void paint(Graphics g) {
        // After release, effect is null, so this item must not be painted again; removing it from
        // Global.uiItem keeps it out of later paints.
        effect.setAction(frame, phase);

        if (!effect.isFinished()) {
            effect.draw(g, x, y);
        } else {
            this.release();
            // Remove it from stack
            Global.uiItem.removeElement(this);
        }
    }
}
