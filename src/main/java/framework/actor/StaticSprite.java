/*
 * Draws one image at the actor's position, shifted by the camera offset. In debug builds it also
 * draws the actor's bottom edge as a green line. release drops every image reference the actor
 * holds.
 */
package framework.actor;

import framework.Sys;
import framework.util.DrawUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 静态的精灵 a object of sprite which is static image
 */
public final class StaticSprite extends Actor {
    public Image image;
    public Image shadowImage;
    public Image[] frames = new Image[8];
    public String name;
    public byte alignment;

    public StaticSprite() {
    }

    @Override
    public final void draw( Graphics g, int offx, int offy ) {
        // An invisible sprite skips the image but still gets its debug bottom line, so hidden
        // sprites stay traceable.
        if( !isVisible() ) {
            if( Sys.DEBUG_ON ) {
                g.setColor( 0x00ff00 );
                g.drawLine( x - offx, getBottom() - offy,
                        x + width - offx, getBottom() - offy );
            }
            return;
        }

        // The image must be set before a visible sprite is drawn. After release it is null.
        DrawUtil.drawImageRegion( g, image, x - offx, y - offy, image.getWidth(),
                image.getHeight(), alignment );

        if( Sys.DEBUG_ON ) {
            g.setColor( 0x00ff00 );
            // The line runs from x to x + width at getBottom(), converted to screen coordinates by
            // subtracting the offsets.
            g.drawLine( x - offx, getBottom() - offy,
                    x + width - offx, getBottom() - offy );
        }
    }

    @Override
    public final boolean collidesWith( int x1, int y1, int w1, int h1 ) {
        return super.collidesWith( x1, y1, w1, h1 );
    }

    @Override
    public final void release() {
        if( this.image != null ) {
            this.image = null;
        }
        if( shadowImage != null ) {
            shadowImage = null;
        }
        if( frames != null ) {
            for( int i = 0; i < frames.length; i++ ) {
                if( frames[i] != null ) {
                    frames[i] = null;
                }
            }
            // Once the array itself is nulled, any later use of frames needs a null check.
            frames = null;
        }
    }
}
