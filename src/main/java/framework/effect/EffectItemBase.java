/*
 * Holds a screen position and label for an effect; subclasses supply painting and release of
 * resources.
 */
package framework.effect;

import javax.microedition.lcdui.Graphics;

/**
 * Base of visual effect component.
 */
public abstract class EffectItemBase {

    public String label;
    public int x, y;

    public EffectItemBase(int posX, int posY) {
        x = posX;
        y = posY;
    }

    public abstract void release();

    public abstract void paint(Graphics g);
}
