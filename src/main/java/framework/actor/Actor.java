/*
 * Abstract base for drawable actors. It keeps the current and previous position, the size, an
 * extra bottom pad and a visibility flag, and tests box overlap. Subclasses supply drawing and
 * release.
 */
package framework.actor;

import javax.microedition.lcdui.Graphics;

/**
 * 一个可多态实例的抽象父类
 */
public abstract class Actor {

    public int spriteKey = -1;

    public int spareOffset;

    public int prevX, prevY, x, y;

    public int width;
    public int height;

    public int bottomPad;

    /**
     * Set the sprite coordinates, also used as previous position.
     * @param x int new x position.
     * @param y int new y position.
     */
    public void setPosition( int x, int y ) {
        this.x = x;
        this.y = y;
        this.prevX = x;
        this.prevY = y;
    }

    final public void setVisible( boolean value ) {
        visible = value;
    }

    final public boolean isVisible() {
        return visible;
    }

    public abstract void draw( Graphics g, int offx, int offy );

    public abstract void release();

    /**
     * Edges count as overlap because the tests use >= and <=. For example, an actor at x=0 with
     * width 16 touches a box at x1=16 and is reported as colliding.
     */
    public boolean collidesWith( int x1, int y1, int w1, int h1 ) {
        return ( ( this.x + this.width >= x1 ) && ( this.x <= x1 + w1 ) &&
        ( this.y + this.height >= y1 ) && ( this.y <= y1 + h1 ) );
    }

    /**
     * bottomPad extends the bottom edge beyond the drawn height, so a value of 0 gives y + height.
     */
    public int getBottom() {
        return this.y + this.height + bottomPad;
    }

    /**
     * The base class returns the left edge. AnimatedSprite overrides this to return the horizontal
     * middle.
     */
    public int getCenterX() {
        return this.x;
    }

    private boolean visible = true;
}
