/*
 * Drives an NPC toward its follower. While the follower is within 200 pixels on both axes and
 * isAdjacent holds, it plans a path to the tile next to the follower on the owner's side. It
 * chooses that side along the axis with the larger gap. Later calls walk the path one tile at a
 * time. Any other case switches the owner to behaviour type 0. Each path entry packs tile x in the
 * low 16 bits and tile y in the high 16 bits.
 */
package framework.actor.behavior;

import framework.path.PathFinder;
import framework.map2.TileMap;
import framework.actor.Npc;

    /**
     * 如果对象在指定的可感应范围内，则追踪。
     * 否则就站在那儿不动。
     */
public final class ChaseMover implements Mover {
    
    public static boolean debugEnabled = false;
    
    /**
     * follower must be non-null.
     */
    public ChaseMover( Npc sprite ) {
        // The follower and path finder are captured once here, so later changes to sprite.follower
        // are not seen by this mover.
        this.owner = sprite;
        this.target = sprite.follower;
        this.pathFinder = sprite.pathFinder;
        tileSize = TileMap.tileSize;
        startX = sprite.x;
        startY = sprite.y;
    }

    Npc owner;
    Npc target;
    int range = 32;

    PathFinder pathFinder;

    int tileSize;

    protected int startX;
    protected int startY;

    public final boolean step( TileMap map ) {

        boolean moved = false;
        
        // if in range
        final boolean inRange = Math.abs( owner.x - target.x ) < 200
                && Math.abs( owner.y - target.y ) < 200;

        if( inRange && target.isAdjacent( owner, map ) ) {
            // A new plan is made only when the follower changed tile, or the owner has no path, or
            // its path is used up. A planning call returns false and takes no step.
            if( target.tileChanged || owner.path == null
                    || owner.pathIndex >= owner.path.length ) {
                int x, y;
                x = target.x / TileMap.tileSize;
                y = target.y / TileMap.tileSize;
                int[] path = null;

                // Ties go to the x axis. For example, dx=40 and dy=10 plan along x. With dx=10 and
                // dy=40 the plan runs along y.
                if( Math.abs( target.x - owner.x ) < Math.abs( target.y
                        - owner.y ) ) {
                    /* Move in y axis first ( max dimension ) */
                    if( owner.y < target.y ) {
                        /* Target is below us */
                        if( map.canPlaceAt( owner, x, --y ) ) {
                            // The --y first moves the checked tile to the one above the follower.
                            // With the follower on tile (5,8), tile (5,7) is tested, and the goal
                            // is one tile above the follower in pixels.
                            path = pathFinder.findPath( owner, target.x, target.y
                                    - TileMap.tileSize * 1 );
                        }
                    } else {
                        /* Target is above us */
                        if( map.canPlaceAt( owner, x, ++y ) ) {
                            path = pathFinder.findPath( owner, target.x, target.y
                                    + TileMap.tileSize * 1 );
                        }
                    }
                } else {
                    /* Move in x axis first ( max dimension ) */
                    if( owner.x < target.x ) {
                        /* Target is to the right of us */
                        if( map.canPlaceAt( owner, --x, y ) ) {
                            path = pathFinder.findPath( owner, target.x - TileMap.tileSize * 1,
                                    target.y );
                        }
                    } else {
                        /* Target is to the left of us */
                        if( map.canPlaceAt( owner, ++x, y ) ) {
                            path = pathFinder.findPath( owner, target.x + TileMap.tileSize * 1,
                                    target.y );
                        }
                    }
                }
                // A blocked side tile or a failed search leaves path null and drops the owner to
                // behaviour 0. owner.path is still overwritten with null and the index reset.
                if( path == null ) {
                    owner.setBehaviorType( 0 );
                }
                owner.path = path;
                owner.pathIndex = 0;
            } else {
                /* Tile not changed, reuse previous path */
                moved = moveAgain( map );
            }
        } else {
            // Out of range or not adjacent: the behaviour switches to 0 without a step.
            owner.setBehaviorType( 0 );
        }
        return moved;
    }

    public final boolean moveAgain( TileMap map ) {
        int x, y;
        int cx, cy, ccx, ccy;

        boolean moved = false;
        if( ( owner.path != null ) && ( owner.pathIndex < owner.path.length ) ) {
            // Example: entry 0x00070003 decodes to tile x 3 and tile y 7. With tileSize 16, that
            // gives x=48 and center cx=56. The unsigned shift keeps y non-negative.
            x = ( owner.path[owner.pathIndex] & 0xFFFF ) * TileMap.tileSize;
            cx = x + ( TileMap.tileSize >> 1 );
            y = ( owner.path[owner.pathIndex] >>> 16 ) * TileMap.tileSize;
            cy = y + ( TileMap.tileSize >> 1 );
            ccx = owner.tileX * TileMap.tileSize + ( TileMap.tileSize >> 1 );
            ccy = owner.tileY * TileMap.tileSize + ( TileMap.tileSize >> 1 );

            // Facing changes only when the next tile shares a row or column with the current tile.
            // A diagonal or identical tile leaves the facing alone.
            if( ( cy == ccy ) && ( cx > ccx ) ) {
                owner.trySetFacing( 3 );// right
            } else if( ( cy == ccy ) && ( cx < ccx ) ) {
                owner.trySetFacing( 2 );// left
            } else if( ( cx == ccx ) && ( cy > ccy ) ) {
                owner.trySetFacing( 0 );// down
            } else if( ( cx == ccx ) && ( cy < ccy ) ) {
                owner.trySetFacing( 1 );// up
            }

            /*
             * Check if the tile is actually valid
             */
            if( !map.canPlaceAt( owner, x / TileMap.tileSize, y / TileMap.tileSize ) ) {
                // A tile that can no longer be entered resets the owner and does not advance
                // pathIndex.
                owner.reset();
            } else {

                if( owner.getDirection() != -1 ) {
                    owner.trySetFacing( owner.getDirection() );
                    // The sprite action is set to direction + 4, and jumpTo is called only when
                    // the current action differs from it.
                    if( owner.sprite.actionIndex != owner.getDirection() + 4 ) {
                        owner.sprite.jumpTo( owner.getDirection() + 4 );
                    }
                }
                // The offset runs from tile center to tile center. One tile to the right with
                // tileSize 16 gives moveOffsetX 16 and moveOffsetY 0.
                owner.moveOffsetX = cx - ccx;
                owner.moveOffsetY = cy - ccy;
                owner.pathIndex++;
                moved = true;
            }
        }

        return moved;
    }
    
}
