package framework.actor.behavior;

import framework.actor.Npc;
import framework.map2.TileMap;
import framework.util.Utils;

/**
 * Router for Npc moving along paths to random map locations.
 */
public final class RandomWalker implements Mover {
    
    int attemptLimit = 10;
    Npc unit;
    int targetX, targetY;
    int stepSize;

    /**
     * Creates a new instance of RandomWalker
     */
    public RandomWalker(Npc actor) {
        this.unit = actor;
        // Set step size
        stepSize = actor.getStepSize();
    }

    // Compute route
    @Override
    public final boolean step(TileMap tileSet) {
        boolean result = false;

        // When no path is left, this call only picks a tile and plans, and it returns false.
        if (this.unit.path == null || this.unit.pathIndex >= this.unit.path.length) {
            // Pick a random target tile (world coordinates)
            targetX = Utils.randomRange(0, tileSet.cols) * TileMap.tileSize;
            targetY = Utils.randomRange(0, tileSet.rows) * TileMap.tileSize;

            // Compute path to target location
            this.unit.computePath(targetX, targetY);
        } else {
            if (this.unit.path != null && this.unit.pathIndex < this.unit.path.length) {
                int pathX = (this.unit.path[this.unit.pathIndex] & 0xFFFF) * TileMap.tileSize + (TileMap.tileSize >> 1);
                int pathY = (this.unit.path[this.unit.pathIndex] >>> 16) * TileMap.tileSize + (TileMap.tileSize >> 1);
                int currX = this.unit.tileX * TileMap.tileSize + (TileMap.tileSize >> 1);
                int currY = this.unit.tileY * TileMap.tileSize + (TileMap.tileSize >> 1);
                // set facing for this path step
                int eventAction = -1;
                if (pathY == currY && pathX > currX) {
                    eventAction = 3; // right
                } else if (pathY == currY && pathX < currX) {
                    eventAction = 2; // left
                } else if (pathX == currX && pathY > currY) {
                    eventAction = 0; // down
                } else if (pathX == currX && pathY < currY) {
                    eventAction = 1; // up
                }
                // Test target location for moveable result
                boolean canStand =
                        tileSet.canMoveDir(
                        this.unit.x / TileMap.tileSize,
                        this.unit.y / TileMap.tileSize,
                        eventAction);
                // A blocked move drops the whole route. The next call then picks a new random
                // tile.
                if (!canStand) { // Block ahead. Cancel path
                    this.unit.reset();
                } else {
                    if (eventAction != -1) {
                        this.unit.trySetFacing(eventAction);
                    }

                    // Compute actual step size
                    this.unit.moveOffsetX = pathX - currX;
                    this.unit.moveOffsetY = pathY - currY;
                    // Set next path node for sequencing
                    this.unit.pathIndex += 1;
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * This is the same as step, so a call here may plan a route instead of moving.
     */
    @Override
    public final boolean moveAgain(TileMap tileSet) {
        return step(tileSet);
    }
}
