/*
 * Each call reads the scene's current map, numbers cells as row * cols + column, and searches from
 * the owner's tile with a flat queue and a parent table. The goal's parents are then walked back
 * twice: once to count the steps, once to fill the path front to back.
 */
package framework.path;

import framework.actor.Npc;
import framework.map.MapScene;
import framework.map2.TileMap;

/**
 * 寻路引擎。在场景当前地图的碰撞格上做广度优先搜索，求出 NPC 走到目标格的最短路径。
 */
public final class PathFinder {
    /** 所属场景（地图取其 mapController，加载新地图后仍有效） */
    private final MapScene scene;

    public PathFinder(MapScene scene) {
        this.scene = scene;
    }

    /**
     * 求 owner 从所在格走到目标像素点所在格的路径。
     * 路径不含起点格，每格按 (tileY << 16) | tileX 编码，相邻两格只差一步（上下左右）。
     * 结果同时存入 owner.path 并把 owner.pathIndex 归零。
     *
     * @param owner   寻路的 NPC
     * @param targetX 目标像素 x
     * @param targetY 目标像素 y
     * @return 路径；已在目标格时为空数组；目标不可达时为 null
     */
    public int[] findPath(Npc owner, int targetX, int targetY) {
        final TileMap map = this.scene.mapController;
        final int cols = map.getCols();
        final int rows = map.getRows();
        // With 16-pixel tiles, x 40 falls in column 2.
        final int goalX = targetX / TileMap.tileSize;
        final int goalY = targetY / TileMap.tileSize;
        int[] result = null;
        // Already on the goal: empty path, no map checks.
        if (owner.tileX == goalX && owner.tileY == goalY) {
            result = new int[0];
        } else if (map.canPlaceAt(owner, goalX, goalY) && map.inBounds(owner.tileX, owner.tileY)) {
            // from[cell] is the cell the search came from plus 1; 0 means not yet reached.
            final int[] from = new int[cols * rows];
            // from is set before a cell is enqueued, so each cell enters once and cols * rows
            // slots suffice.
            final int[] queue = new int[cols * rows];
            final int start = owner.tileY * cols + owner.tileX;
            final int goal = goalY * cols + goalX;
            int head = 0;
            int tail = 0;
            queue[tail++] = start;
            // Marks the start, keeping it out of the queue and ending the walk back.
            from[start] = start + 1;
            // Breadth-first order makes the first path to reach the goal a shortest one.
            while (head < tail && from[goal] == 0) {
                final int cell = queue[head++];
                final int cx = cell % cols;
                final int cy = cell / cols;
                // Neighbours in direction order: down, up, left, right.
                for (int d = 0; d < 4; d++) {
                    final int nx = cx + (d == 2 ? -1 : d == 3 ? 1 : 0);
                    final int ny = cy + (d == 0 ? 1 : d == 1 ? -1 : 0);
                    if (nx < 0 || ny < 0 || nx >= cols || ny >= rows) {
                        continue;
                    }
                    final int next = ny * cols + nx;
                    // The start cell itself is never tested by canPlaceAt.
                    if (from[next] == 0 && map.canPlaceAt(owner, nx, ny)) {
                        from[next] = cell + 1;
                        queue[tail++] = next;
                    }
                }
            }
            if (from[goal] != 0) {
                int length = 0;
                // With cols 5, start 0 and goal 2, the walk visits 2 and 1, so length is 2.
                for (int cell = goal; cell != start; cell = from[cell] - 1) {
                    length++;
                }
                result = new int[length];
                for (int cell = goal; cell != start; cell = from[cell] - 1) {
                    // Filling from the back puts the first step at index 0.
                    result[--length] = ((cell / cols) << 16) | (cell % cols);
                }
            }
        }
        // Set even on failure, which clears any earlier path.
        owner.path = result;
        owner.pathIndex = 0;
        return result;
    }
}
