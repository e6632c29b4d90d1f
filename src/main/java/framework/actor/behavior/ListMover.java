/*
 * Makes an NPC trail its follower by aiming at the first point of the follower's recorded trail.
 */
package framework.actor.behavior;

import framework.map2.TileMap;
import framework.actor.Npc;

public final class ListMover implements Mover {

    public Npc sprite;
    public Npc target;

    public ListMover( Npc sprite ) {
        this.sprite = sprite;
        this.target = sprite.follower;
    }

    public final boolean step( TileMap map ) {

        boolean moved = false;

        // trailY is read with the same index as trailX, so the two lists are expected to hold the
        // same number of entries. Nothing is removed from either list here.
        if( target.trailX != null && target.trailX.size() != 0 ) {
            // The offset is the pixel gap to the first trail point. For example, a point at
            // (40,20) with the sprite at (32,20) gives moveOffsetX 8, and the sprite faces right.
            sprite.moveOffsetX = ( (Integer)target.trailX.firstElement() ).intValue() - sprite.x;
            sprite.moveOffsetY = ( (Integer)target.trailY.firstElement() ).intValue() - sprite.y;

            // Horizontal movement decides the facing before vertical movement does. A zero gap
            // returns false with the offsets left at 0.
            if( sprite.moveOffsetX > 0 ) {
                sprite.trySetFacing( 3 );// right
            } else if( sprite.moveOffsetX < 0 ) {
                sprite.trySetFacing( 2 );// left
            } else if( sprite.moveOffsetY > 0 ) {
                sprite.trySetFacing( 0 );// down
            } else if( sprite.moveOffsetY < 0 ) {
                sprite.trySetFacing( 1 );// up
            } else {
                return moved;
            }

            moved = true;
        }

        return moved;
    }

    public final boolean moveAgain( TileMap map ) {
        return step( map );
    }

}
