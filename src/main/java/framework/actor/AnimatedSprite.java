package framework.actor;

import framework.Sys;
import framework.animation.Animation2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * generate dynamic sprite using /rpg/sprite/ files;<br>
 * loaded immediately at the time of calling constructor,<br>
 * or by load(String, int).<br>
 */
public final class AnimatedSprite extends Actor {

    public AnimatedSprite() {
    }

    /**
     * @param path file name under /rpg/sprite/
     * @param action action to play
     * @param speed
     */
    public AnimatedSprite( String path, int action, int speed ) {
        // speed must be set before load, because load passes it to setAction.
        this.speed = speed;
        load( path, action );
    }

    @Override
    public final void release() {
        if( animation != null ) {
            animation.release();
            animation = null;
        }
        if( icon != null ) {
            icon = null;
        }
    }

    public final void load( String path, int action ) {
        // The prefixed path is kept so reload can rebuild the animation without the caller's name.
        this.path = Sys.spriteRoot + path;
        frame = action;
        animation = new Animation2( Sys.spriteRoot + path );
        animation.setAction( action, speed );
    }

    @Override
    public final void draw( Graphics g, int offx, int offy ) {
        if( !isVisible() ) {
            return;
        }
        if( introPlaying ) {
            // intro plays the action offset by half the action count
            animation.setAction( ( animation.actionCount() >> 1 ) + frame, 1 );
            if( animation.isFinished() ) {
                introPlaying = false;
            }
            // Anchored at the horizontal centre and the bottom edge of the sprite box.
            animation.draw( g, getCenterX() - offx, y + height - offy );
        } else {
            animation.setAction( frame, speed );
            // if the animation is done, release it.
            if( animation.isFinished() ) {
                release();
                setVisible( false );
            } else {
                animation.draw( g, getCenterX() - offx, y + height - offy );
            }
        }
    }

    @Override
    public final boolean collidesWith( int x1, int y1, int w1, int h1 ) {
        return super.collidesWith( x1, y1, w1, h1 );
    }

    @Override
    public final int getBottom() {
        return this.y + this.height + bottomPad;
    }

    public Image icon;
    public Animation2 animation;

    public String path;

    public int frame;

    public boolean introPlaying;

    /**
     * Stays -1 when built with the no-argument constructor and loaded later.
     */
    private int speed = -1;

    public final void reload() {
        if( animation != null ) {
            // release also drops icon, not just the animation.
            release();
        }
        animation = new Animation2( path );
    }

    @Override
    public final int getCenterX() {
        return x + ( width >> 1 );
    }

}
