/*
 * Random walk around the NPC's start point. Each call picks one of four directions and steps only
 * if the owner is still under range pixels from where it stood when the mover was built, measured
 * along that direction.
 */
package framework.actor.behavior;

import framework.map2.TileMap;
import framework.actor.Npc;
import framework.util.Utils;

public final class WanderMover implements Mover {

    public WanderMover( Npc sprite ) {
        this.owner = sprite;
        tileSize = TileMap.tileSize;
        startX = sprite.x;
        startY = sprite.y;
    }

    Npc owner;// back-ref

    protected int range = 32;
    int tileSize;

    protected int startX;
    protected int startY;
    
    public final boolean step( TileMap map ) {
        /**
         * 四个方向随机选一个走，不离开起点超过range。
         */
        switch( Utils.nextPositiveInt( ) % 4 ) {
            case 0:
                // The bound is checked before the step. For example, with startY 100 and y 128,
                // the gap 28 is below 32 so the step is allowed, while y 132 is refused.
                if( owner.y - startY < range ) {
                    owner.stepDown( map );
                }
                break;
            case 1:
                if( startY - owner.y < range ) {
                    owner.stepUp( map );
                }
                break;
            case 2:
                if( startX - owner.x < range ) {
                    owner.stepLeft( map );
                }
                break;
            case 3:
                if( owner.x - startX < range ) {
                    owner.stepRight( map );
                }
                break;
        }

        // The call returns true even when no step was taken.
        return true;
    }

    public final boolean moveAgain( TileMap map ) {
        return step( map );
    }
}
