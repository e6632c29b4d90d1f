/*
 * Walks an NPC along its precomputed path, one entry per call. Each call decodes the next tile,
 * faces toward it, and sets a pixel offset to the tile's center. It then advances pathIndex.
 * moveAgain runs the same step.
 */
package framework.actor.behavior;

import framework.map2.TileMap;
import framework.actor.Npc;

public final class PathMover implements Mover {

    public Npc sprite;
    public int  counter;

    public PathMover( Npc sprite ) {
        this.sprite = sprite;
        // The counter is seeded from the sprite's step size but is not read by this class's
        // methods.
        counter = sprite.getStepSize();
    }

    public final boolean step( TileMap map ) {
        int x, y;
        int cx, cy, ccx, ccy;

        boolean moved = false;
        if( ( sprite.path != null ) && ( sprite.pathIndex < sprite.path.length ) ) {
            // The low 16 bits give tile x and the high 16 bits, read with an unsigned shift, give
            // tile y. Both are scaled to pixels.
            x = ( sprite.path[sprite.pathIndex] & 0xFFFF ) * TileMap.tileSize;
            cx = x + ( TileMap.tileSize >> 1 );
            y = ( sprite.path[sprite.pathIndex] >>> 16 ) * TileMap.tileSize;
            cy = y + ( TileMap.tileSize >> 1 );
            ccx = sprite.tileX * TileMap.tileSize + ( TileMap.tileSize >> 1 );
            ccy = sprite.tileY * TileMap.tileSize + ( TileMap.tileSize >> 1 );

            // d stays -1 when the next tile is diagonal or the current tile, and then the facing
            // is kept.
            int d = -1;
            if( ( cy == ccy ) && ( cx > ccx ) ) {
                d = 3;// right
            } else if( ( cy == ccy ) && ( cx < ccx ) ) {
                d = 2;// left
            } else if( ( cx == ccx ) && ( cy > ccy ) ) {
                d = 0;// down
            } else if( ( cx == ccx ) && ( cy < ccy ) ) {
                d = 1;// up
            }

            /*
             * Check if the tile is actually valid
             */
            if( !map.canPlaceAt( sprite, x / TileMap.tileSize, y / TileMap.tileSize ) ) {
                // A blocked tile resets the sprite without advancing the index, so the call
                // returns false.
                sprite.reset();
            } else {

                if( d != -1 ) {
                    sprite.trySetFacing( d );
                }
                // Here the offset is measured from the sprite's pixel position, not from the
                // center of its tile. For example, cx=56 with sprite.x=48 gives 8.
                sprite.moveOffsetX = cx - sprite.x;
                sprite.moveOffsetY = cy - sprite.y;
                sprite.pathIndex++;
                moved = true;
            }
        }

        return moved;
    }

    public final boolean moveAgain( TileMap map ) {
        return step( map );
    }

}
