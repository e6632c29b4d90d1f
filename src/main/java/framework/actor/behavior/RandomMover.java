/*
 * Moves an NPC in one of three modes. When isAdjacent holds for the follower, it plans the
 * shortest path to a tile two steps from the follower on any side. Without that, it keeps walking
 * any remaining path one tile per call. With no path left, it picks a random map tile and hands it
 * to owner.computePath. Path entries pack tile x in the low 16 bits and tile y in the high 16
 * bits.
 */
package framework.actor.behavior;

import framework.path.PathFinder;
import framework.map2.TileMap;
import framework.actor.Npc;
import framework.util.Utils;

/**
 * 巡逻，侦察。
 */
public final class RandomMover implements Mover {

    public RandomMover( Npc sprite ) {
        this.owner = sprite;
        // follower must be non-null.
        this.target = sprite.follower;
        this.pathFinder = sprite.pathFinder;
        tileSize = TileMap.tileSize;
        startX = sprite.x;
        startY = sprite.y;
    }

    int range = 32;

    Npc owner;
    Npc target;

    PathFinder pathFinder;

    int tileSize;

    protected int startX;
    protected int startY;

    public final boolean step( TileMap map ) {
        boolean moved = false;

        /**
         * 目标在附近，寻找一条通往目标旁边的路线
         */
        if( target.isAdjacent( owner, map ) ) {
            /* If tile not changed, reuse previous path */
            if( target.tileChanged || owner.path == null
                    || owner.pathIndex >= owner.path.length ) {
                int x, y;
                x = target.x / TileMap.tileSize;
                y = target.y / TileMap.tileSize;
                int len = 0;
                // There are at most four candidates, and len counts how many were found.
                int[][] path = new int[4][];

                /**
                 * 四面八方都来一遍，可以上下左右
                 */
                if( map.canStandAt( owner, x - 2, y ) ) {
                    int[] left = pathFinder.findPath( owner,
                            target.x - TileMap.tileSize * 2,
                            target.y );
                    if( left != null ) {
                        path[len++] = left;
                    }
                }

                if( map.canStandAt( owner, x, y - 2 ) ) {
                    int[] top = pathFinder.findPath( owner,
                            target.x,
                            target.y - TileMap.tileSize * 2 );
                    if( top != null ) {
                        path[len++] = top;
                    }
                }

                
                if( map.canStandAt( owner, x + 2, y ) ) {
                    int[] right = pathFinder.findPath( owner,
                            target.x + TileMap.tileSize * 2,
                            target.y );
                    if( right != null ) {
                        path[len++] = right;
                    }
                }

                if( map.canStandAt( owner, x, y + 2 ) ) {
                    int[] bottom = pathFinder.findPath( owner,
                            target.x,
                            target.y + TileMap.tileSize * 2 );
                    if( bottom != null ) {
                        path[len++] = bottom;
                    }
                }

                // If no candidate exists, shortest is null and owner.path is cleared. If
                // candidates tie, the first found wins.
                int[] shortest = path[0];
                for( int i = 1; i < len; ++i ) {
                    // Only a strictly shorter path replaces the current pick. For example, lengths
                    // 5, 3 and 3 choose the second.
                    if( path[i].length < shortest.length ) {
                        shortest = path[i];
                    }
                }
                owner.path = shortest;

                // A planning call returns false, so the first tile is taken on a later call.
                owner.pathIndex = 0;

            } else {
                moved = moveAgain( map );
            }
        }
        else if( owner.path != null && owner.pathIndex < owner.path.length ) {
            // 沿着上一次的路线重走一遍
            int cx = ( owner.path[owner.pathIndex] & 0xFFFF ) * TileMap.tileSize
                    + ( TileMap.tileSize >> 1 );
            // Tile centers are computed directly. For example, with tileSize 16, entry column 3
            // gives cx = 48 + 8 = 56.
            int cy = ( owner.path[owner.pathIndex] >>> 16 ) * TileMap.tileSize
                    + ( TileMap.tileSize >> 1 );
            int ccx = owner.tileX * TileMap.tileSize + ( TileMap.tileSize >> 1 );
            int ccy = owner.tileY * TileMap.tileSize + ( TileMap.tileSize >> 1 );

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

            // This branch checks movement in direction d from the tile under the owner's pixel
            // position. moveAgain instead checks whether the owner can stand on the target tile.
            if( !map.canMoveDir( owner.x / TileMap.tileSize, owner.y / TileMap.tileSize, d ) ) {
                owner.reset();
            } else {
                if( d != -1 ) {
                    owner.trySetFacing( d );
                }
                // The offset runs from tile center to tile center, so one tile down with tileSize
                // 16 gives moveOffsetY 16.
                owner.moveOffsetX = cx - ccx;
                owner.moveOffsetY = cy - ccy;
                owner.pathIndex++;
                moved = true;
            }
        }
        /**
         * 没有路线了，随机选一个格子走过去
         */
        else {
            // A random tile column and row, scaled to pixels, become the wander goal. No step is
            // taken on this call.
            wanderX = Utils.randomRange( 0,
                    map.cols ) * TileMap.tileSize;
            wanderY = Utils.randomRange( 0,
                    map.rows ) * TileMap.tileSize;
            owner.computePath( wanderX, wanderY );
        }

        return moved;
    }

    /**
     * Holds the last random goal in pixels.
     */
    int wanderX;
    int wanderY;

    /**
     * Advances one tile along owner.path, turning only for straight moves. If the target tile
     * cannot be stood on, it resets the owner instead of moving.
     */
    public final boolean moveAgain( TileMap map ) {
        int x, y;
        int cx, cy, ccx, ccy;

        boolean moved = false;
        if( ( owner.path != null ) && ( owner.pathIndex < owner.path.length ) ) {
            x = ( owner.path[owner.pathIndex] & 0xFFFF ) * TileMap.tileSize;
            cx = x + ( TileMap.tileSize >> 1 );
            y = ( owner.path[owner.pathIndex] >>> 16 ) * TileMap.tileSize;
            cy = y + ( TileMap.tileSize >> 1 );
            ccx = owner.tileX * TileMap.tileSize + ( TileMap.tileSize >> 1 );
            ccy = owner.tileY * TileMap.tileSize + ( TileMap.tileSize >> 1 );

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
            if( !map.canStandAt( owner, x / TileMap.tileSize, y / TileMap.tileSize ) ) {
                owner.reset();
            } else {
                owner.moveOffsetX = cx - ccx;
                owner.moveOffsetY = cy - ccy;
                owner.pathIndex++;
                moved = true;
            }
        }

        return moved;
    }
}
