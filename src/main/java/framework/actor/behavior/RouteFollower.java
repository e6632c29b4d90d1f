/*
 * Moves an Npc along a route built with the PathFinder it had at construction. When no route
 * remains, step picks a goal two tiles from the unit and stores the first path found; otherwise it
 * hands off to moveAgain, which advances one path node per call. Path entries pack a tile column
 * in the low 16 bits and a tile row in the high 16 bits. The route lives in the unit's own path
 * and pathIndex fields, and reset clears it when the next tile is blocked.
 */
package framework.actor.behavior;

import framework.actor.Npc;
import framework.map2.TileMap;
import framework.path.PathFinder;

/**
 * Moves a unit along paths that lead it next to its target.
 */
public final class RouteFollower implements Mover {
    int searchLimit = 10;
    /**
     * target is copied from unit.follower once, so a later change to that field on the unit is not
     * seen here.
     */
    Npc unit, target;
    PathFinder pathFinder;
    int tileSize;
    int stride;

    /**
     * Creates a new instance of RouteFollower
     */
    public RouteFollower(Npc unit) {
        this.unit = unit;
        // Set follower and pathFinder reference
        this.target = unit.follower;
        this.pathFinder = unit.pathFinder;
        tileSize = TileMap.tileSize;
        // stride is two tiles in pixels, so the candidate goals in step lie two tiles from the
        // unit.
        stride = TileMap.tileSize * 2;
    }

    // Compute route
    @Override
    public final boolean step(TileMap tileSet) {
        // The planning branch returns true even when every search fails; path then stays null and
        // the next call plans again.
        boolean flag = true;

        if (this.unit.path == null || this.unit.pathIndex >= this.unit.path.length) {
            // Compute direction order
            int dX = this.unit.x - this.target.x;
            int dY = this.unit.y - this.target.y;
            // datum is the direction along the axis with the larger gap, pointing from target
            // toward the unit (0 down, 1 up, 2 left, 3 right); ties go vertical. Example: unit at
            // (100, 40), target at (40, 60) gives dX 60, dY -20, so datum 3.
            int datum = (Math.abs(dX) > Math.abs(dY)) ? ((dX >= 0) ? 3 : 2) : ((dY >= 0) ? 0 : 1);

            int[] path = null;
            // Compute 4 direction sequence
            for (int i = 0; i < 4; i++) {
                int testDirection;
                
                // Each datum gives four directions that start with datum itself and end with its
                // opposite; for datum 3 the order is right, down, up, left.
                switch (datum) {
                case 0:
                    switch (i) {
                    case 0:
                        testDirection = 0;
                        break;
                    case 1:
                        testDirection = 3;
                        break;
                    case 2:
                        testDirection = 2;
                        break;
                    case 3:
                        testDirection = 1;
                        break;
                    default:
                        testDirection = -1;
                    }
                    break;
                case 1:
                    switch (i) {
                    case 0:
                        testDirection = 1;
                        break;
                    case 1:
                        testDirection = 2;
                        break;
                    case 2:
                        testDirection = 3;
                        break;
                    case 3:
                        testDirection = 0;
                        break;
                    default:
                        testDirection = -1;
                    }
                    break;
                case 2:
                    switch (i) {
                    case 0:
                        testDirection = 2;
                        break;
                    case 1:
                        testDirection = 1;
                        break;
                    case 2:
                        testDirection = 0;
                        break;
                    case 3:
                        testDirection = 3;
                        break;
                    default:
                        testDirection = -1;
                    }
                    break;
                case 3:
                    switch (i) {
                    case 0:
                        testDirection = 3;
                        break;
                    case 1:
                        testDirection = 0;
                        break;
                    case 2:
                        testDirection = 1;
                        break;
                    case 3:
                        testDirection = 2;
                        break;
                    default:
                        testDirection = -1;
                    }
                    break;
                default:
                    testDirection = -1;
                }
                // Test search target location
                int testX = this.unit.x / TileMap.tileSize;
                int testY = this.unit.y / TileMap.tileSize;
                switch (testDirection) {
                case 0: // Down
                    testY = testY + stride / TileMap.tileSize;
                    break;
                case 1: // Up
                    testY = testY - stride / TileMap.tileSize;
                    break;
                case 2: // Left
                    testX = testX - stride / TileMap.tileSize;
                    break;
                case 3: // Right
                    testX = testX + stride / TileMap.tileSize;
                    break;
                }
                // Get route to computed location
                path = this.pathFinder.findPath(unit, testX * TileMap.tileSize, testY * TileMap.tileSize);
                // The first direction with a path wins; if all four fail, path is the null from
                // the last search.
                if (path != null) {
                    break;
                }
            }
            // Set path to Npc
            this.unit.path = path;
            this.unit.pathIndex = 0;
        } else {
            flag = this.moveAgain(tileSet);
        }
        return flag;
    }

    @Override
    public final boolean moveAgain(TileMap tileSet) {
        boolean flag = false;
        if (this.unit.path != null && this.unit.pathIndex < this.unit.path.length) {
            // A node's tile and the unit's current tile both become tile-centre pixels, so their
            // difference is a whole number of tiles.
            int pathX = (this.unit.path[this.unit.pathIndex] & 0xFFFF) * TileMap.tileSize + (TileMap.tileSize >> 1);
            int pathY = (this.unit.path[this.unit.pathIndex] >>> 16) * TileMap.tileSize + (TileMap.tileSize >> 1);
            int currX = this.unit.tileX * TileMap.tileSize + (TileMap.tileSize >> 1);
            int currY = this.unit.tileY * TileMap.tileSize + (TileMap.tileSize >> 1);
            // set facing for this path step
            if (pathY == currY && pathX > currX) {
                unit.trySetFacing(3); // right

            } else if (pathY == currY && pathX < currX) {
                unit.trySetFacing(2); // left

            } else if (pathX == currX && pathY > currY) {
                unit.trySetFacing(0); // down

            } else if (pathX == currX && pathY < currY) {
                unit.trySetFacing(1); // up

            }

            // Test target location for moveable result
            boolean canStand =
                    tileSet.canStandAt(
                    unit,
                    pathX / TileMap.tileSize,
                    pathY / TileMap.tileSize);
            // The check is for the path's next tile. If it fails, the route is dropped and false is
            // returned.
            if (!canStand) { // Block ahead. Cancel path
                unit.reset();
            } else {
                // Keep the walk action of the current direction playing.
                if (unit.getDirection() != -1) {
                    unit.trySetFacing(unit.getDirection());
                    // Jumping only when the action differs keeps a running walk animation from
                    // restarting on every step.
                    if (unit.sprite.actionIndex != unit.getDirection() + 4) {
                        unit.sprite.jumpTo(unit.getDirection() + 4);
                    }
                }

                // Compute actual step size
                unit.moveOffsetX = pathX - currX;
                unit.moveOffsetY = pathY - currY;
                // Set next path node for sequencing
                this.unit.pathIndex += 1;
                flag = true;
            }
        }
        return flag;
    }
}
