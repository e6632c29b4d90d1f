/*
 * Moves a map character in pixel steps on a tile grid, draws it with overhead icons, and lets
 * keys, a Mover strategy or a tile path drive it. The key handlers (stepUp and the rest) and the
 * mover only queue pixel distances in moveOffsetX/moveOffsetY. update(), called once per frame,
 * spends those distances stepSize pixels at a time, records a follow trail, picks the animation
 * frame from direction and animStep, and refreshes tileX/tileY. moveUp/moveDown/moveLeft/moveRight
 * instead move at once, step by step, until a tile check fails. init() must run before drawing or
 * updating, since nearly every path reads sprite.
 */
package framework.actor;

import app.battle.SpriteTable;

import cat.platform.j2me.MyGameCanvas;

import framework.Global;
import framework.Sys;
import framework.actor.behavior.ChaseMover;
import framework.actor.behavior.ListMover;
import framework.actor.behavior.Mover;
import framework.actor.behavior.PathMover;
import framework.actor.behavior.RandomMover;
import framework.actor.behavior.RandomWalker;
import framework.actor.behavior.RouteFollower;
import framework.actor.behavior.WanderMover;
import framework.animation.Animation2;
import framework.animation.ColorBox;
import framework.data.TreasureBox;
import framework.map2.TileMap;
import framework.path.PathFinder;
import framework.util.Rect;
import framework.util.Utils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 地图上的 NPC 实体。
 * <p>
 * 负责实体的资源加载、渲染、移动、AI 更新以及碰撞检测。
 * </p>
 * <p>继承自 {@link Actor}，提供具体的实体行为实现。</p>
 */

public class Npc extends Actor implements SpriteTable {
    // ===== 方向系数表 =====
    /** 四方向移动系数 */
    public static final int[] DIR_SIGNS = {1, -1, -1, 1};

    // ===== 全局开关 =====
    /** AI 总开关 */
    public static boolean aiEnabled = true;
    /** 寻路路径 */
    public int[] path;
    /**
     * Index of the next path entry to walk to. hasPath() is true only while it is below
     * path.length, and computePath() and reset() set it back to 0.
     */
    public int pathIndex;
    /** NPC 名称 */
    public String name;
    /**
     * next and prev link this entity into the world.sprites list, which moveTo() and
     * interactWithBox() walk from head by following next.
     */
    public Npc next;
    public Npc prev;    // 链表节点
    /** 精灵资源 */
    public Animation2 sprite;
    public Animation2 taskSprite;
    /** 表情精灵 */
    public Animation2 emoSprite;
    /** 当前任务 ID */
    public int task;
    /** 当前表情 ID */
    public int emo;
    public int enemyId;
    /** 特效精灵数组 */
    public Animation2[] effSprites;
    /** 移动偏移量（平滑移动用） */
    public int moveOffsetX;
    /**
     * moveOffsetX and moveOffsetY hold the pixels still to travel. Step methods add stepCur to
     * them and update() spends stepSize per frame, so the entity counts as idle only when both are
     * 0. Positive X is right and positive Y is down.
     */
    public int moveOffsetY;
    /** 当前所在图块坐标 */
    public int tileX;
    /**
     * Tile column and row of the entity. updateTile() recomputes them from x and y, not from the
     * bottom edge.
     */
    public int tileY;
    /**
     * Also set by setFollower(), which gives that entity its own trail buffers.
     */
    public Npc follower;    // 跟随者
    /** 当前朝向 0=下, 1=上, 2=左, 3=右 */
    private int direction;
    /** 是否正在显示表情 */
    public boolean emoPending;
    /**
     * Trail buffers of Integer pixel positions. They exist only after another entity has passed
     * this one to setFollower(), and update() appends to them while trailEnabled is set.
     */
    public Vector trailX;    // 历史轨迹 X（用于跟随）
    public Vector trailY;    // 历史轨迹 Y
    public boolean trailEnabled;
    /**
     * 动态 UI 子精灵
     */
    public ColorBox[] uiSprites;
    /**
     * Panel sprite loaded by init(). Its frame 47 is drawn as the treasure result panel, and
     * uiSprites holds that frame's rects, which serve as anchor boxes for the panel's text.
     */
    public Animation2 uiSprite;
    /**
     * Chosen by setBehaviorType(); while it is null, neither update() nor tryAct() runs any AI.
     */
    public Mover behavior;           // 移动行为
    /**
     * Last position written by setPosition() and update(); each of those calls leaves it equal to
     * x/y.
     */
    protected int prevX;
    protected int prevY;
    /**
     * Column of frameTable to use: update() sets 1 when the entity moved this frame and 0 when it
     * stood still.
     */
    protected int animStep;
    public boolean visible2;
    /**
     * While true, updateSprite() replays the current action instead of the facing frame and
     * trySetFacing() refuses turns. playAnim() sets it, and so does setFacing() with a value of 4
     * or more.
     */
    private boolean resetPending;
    /**
     * Action index saved by playAnim() and restored by updateSprite() once the played action
     * finishes.
     */
    private int resetFrame;
    /**
     * Mode 1 makes the moves test tile kinds through tileIs/canEnterTile: kinds 0, 2 and 4 in the
     * step methods, and 0 and 4 in the move methods. Any other value, such as the default 2, uses
     * isFree or canStandAt instead.
     */
    public int moveMode = 2;         // 移动模式
    public int[] target = new int[2]; // 目标坐标
    public boolean hidden = false;
    public boolean spriteLoaded = false;
    public boolean paused = false;
    public byte state = 0;
    public byte subState = 0;
    public int scale = 1;
    public final int noTarget = 9999;
    public boolean moved = false;
    public int[] tileFlags = new int[4];
    public boolean enabled = false;
    protected int collideW = 4;
    protected int collideH = 4;
    public boolean moving;            // 是否正在移动
    protected boolean solid = true;   // 是否实体占位
    /** 每帧移动像素（步长） */
    protected int stepSize = 8;
    /**
     * Initialised from stepSize because that field is declared first, so both start at 8, and
     * setStepSize() keeps the two equal. Step methods queue stepCur while update() drains
     * stepSize.
     */
    public int stepCur = stepSize;    // 当前帧移动量
    public boolean tileChanged = true;
    /** 帧表：方向 × 帧索引 */
    private int[][] frameTable = {{0, 4}, {1, 5}, {2, 6}, {3, 7}};
    /**
     * Extra look-ahead that getStepOffset() adds to stepCur. With the defaults, a step is tested 8
     * + 4 = 12 pixels past the current spot.
     */
    private int stepOffset = 4;       // 动画步长偏移
    public int[] scratch = new int[4];
    public final short groupAId = 1000;
    public final short groupBId = 2000;
    public final short groupCId = 3000;
    public int kind = 0;
    public int layer = 1;
    public boolean blockedByWall = false;
    public int lastTarget = -1;
    public boolean frozen = false;
    public boolean stunned = false;
    public boolean locked = false;
    /** 寻路引擎引用 */
    public PathFinder pathFinder;
    /** 地图引用 */
    public TileMap world;

// ===== 构造方法 =====

    /** 默认构造 */
    public Npc() {
    }
    /**
     * 创建 NPC 实例。
     *
     * @param spriteKey NPC 列表中的索引
     * @param follower  跟随者（可为 null）
     * @param pathFinder 寻路引擎
     * @param world     地图引用
     */
    public Npc(int spriteKey, Npc follower, PathFinder pathFinder, TileMap world) {
        // The follower is wired first, and spriteKey and world are set before init(), which reads
        // spriteKey to load the sprite. setPrev records the current x/y as the last position.
        this.setFollower(follower);
        this.pathFinder = pathFinder;
        this.world = world;
        this.spriteKey = spriteKey;
        this.setPrev(this.x, this.y);
        this.init();
    }
    /** 判断调试模式（始终为 false） */
    public static boolean isDebugMode() {
        return false;
    }

    /**
     * 获取指定方向上一步的偏移量（步长加偏移），
     * 用于判断下一步是否跨入相邻格子。
     */
    private int getStepOffset(int dir) {
        // Signed look-ahead for a one-step move: +(stepCur + stepOffset) for down (0) and right
        // (3), the negative for up (1) and left (2), and 0 for any other value. With stepCur 8 and
        // stepOffset 4, facing up gives -12, and the step methods add this to the pixel offset
        // inside the tile to see whether the step leaves it.
        int offset = 0;
        switch (dir) {
            case 0:
                offset = this.stepCur + this.stepOffset;
                break;
            case 1:
                offset = -this.stepCur - this.stepOffset;
                break;
            case 2:
                offset = -this.stepCur - this.stepOffset;
                break;
            case 3:
                offset = this.stepCur + this.stepOffset;
        }

        return offset;
    }

    /**
     * 计算到目标 NPC 的直线距离（像素单位）。
     * 使用欧几里得距离公式，返回整数截断值。
     */
    private int distanceTo(Npc other) {
        // Squares both axis differences, takes the root through Utils.sqrt and truncates to int;
        // for example, dx 3 and dy 4 give 5.
        return (int) Utils.sqrt(((this.x - other.x) * (this.x - other.x) + (this.y - other.y) * (this.y - other.y)));
    }

    /** 清除移动偏移量 */
    private void clearMoveOffset() {
        this.moveOffsetX = this.moveOffsetY = 0;
    }

    /**
     * 根据当前像素坐标更新格子坐标。
     * x/y 除以 tileSize 得到格坐标。如果与上一次格子相同，标记 tileChanged=false；
     * 否则更新 tileX/tileY 并标记 tileChanged=true。
     */
    private void updateTile() {
        // Integer division floors only for non-negative coordinates; with a tile size of 16, x 40
        // lands in column 2. tileChanged tells callers whether this call crossed into a new tile.
        final int newTileX = this.x / TileMap.tileSize;
        final int newTileY = this.y / TileMap.tileSize;
        if (this.tileX == newTileX && this.tileY == newTileY) {
            this.tileChanged = false;
        } else {
            this.tileChanged = true;
            this.tileX = newTileX;
            this.tileY = newTileY;
        }
    }

    private void setPrev(int prevX, int prevY) {
        this.prevX = prevX;
        this.prevY = prevY;
    }

    /**
     * 移动到指定像素坐标。
     * 更新自身坐标后，遍历排序链表中所有活跃的实体。
     */
    private boolean moveTo(int x, int y) {
        // Only x and y change here, so callers run updateTile() afterwards to bring tileX/tileY in
        // line.
        this.x = x;
        this.y = y;
        Npc spritesHead = this.world.sprites.head;
        if (isActive()) {
            Npc other;
            while ((other = spritesHead) != null) {
                if (other.isActive())
                    this.equals(other);
                spritesHead = other.next;
            }
            return true;
        }
        return true;
    }

    /** 获取步长 */
    public final int getStepSize() {
        return this.stepSize;
    }

    /** 重置实体状态 */
    public final void reset() {
        // Drops queued movement and the current path, so isIdle() becomes true and hasPath()
        // false.
        this.clearMoveOffset();
        this.path = null;
        this.pathIndex = 0;
    }

    /** 是否有有效寻路路径 */
    public final boolean hasPath() {
        // Returns false for a null path and also for an empty one, such as computePath() builds
        // when the target is the current tile.
        return this.path != null && this.pathIndex < this.path.length;
    }

    /** 获取当前朝向 */
    public final int getDirection() {
        return this.direction;
    }

    /** 返回与当前朝向相反的朝向。 */
    public final int getOppositeDirection() {
        // Starts from 1 (up) so that facing down maps to up. 1 maps to 0, 2 to 3 and 3 to 2, and
        // any direction outside 0–3 also yields 1.
        int frame = 1;
        switch (this.direction) {
            case 1:
                frame = 0;
                break;
            case 2:
                frame = 3;
                break;
            case 3:
                frame = 2;
        }

        return frame;
    }

    /**
     * 获取世界坐标下的碰撞包围盒 [x, y, w, h]。
     * 与 {@link #getBounds()} 的区别：本方法是在当前位置（x, y）下
     * 的绝对坐标，适用于跨实体碰撞检测。
     */
    public final int[] getWorldBounds() {
        // Scans the current frame's rects for the box with colorIndex 2 and offsets it by x/y. If
        // several match, the last one wins; if none does, the result stays all zeros. sprite must
        // be loaded.
        int[] bounds = new int[4];
        ColorBox[] sprites = this.sprite.currentFrame().getRects();

        for (int i = 0; i < sprites.length; ++i) {
            if (sprites[i].colorIndex == 2)  // 碰撞盒
            {
                try {
                    bounds[0] = this.x + sprites[i].x;
                    bounds[1] = this.y + sprites[i].y;
                    bounds[2] = sprites[i].width;
                    bounds[3] = sprites[i].height;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return bounds;
    }

    /**
     * 获取相对碰撞包围盒 [x, y, w, h]。
     * 返回的是相对于精灵原点的局部坐标。
     */
    public final int[] getBounds() {
        // Same scan as getWorldBounds() but without adding x/y, so the numbers stay relative to
        // the sprite anchor.
        int[] bounds = new int[4];
        ColorBox[] sprites = this.sprite.currentFrame().getRects();

        for (int i = 0; i < sprites.length; ++i) {
            if (sprites[i].colorIndex == 2)  // 碰撞盒
            {
                try {
                    bounds[0] = sprites[i].x;
                    bounds[1] = sprites[i].y;
                    bounds[2] = sprites[i].width;
                    bounds[3] = sprites[i].height;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return bounds;
    }

    /** 释放所有精灵的内存资源 */
    @Override
    public void release() {
        // Each sprite is nulled after release. draw() recreates the task and emotion sprites on
        // demand but never recreates sprite itself, so reload() must run before this entity is
        // drawn or updated again.
        if (this.taskSprite != null) {
            this.taskSprite.release();
            this.taskSprite = null;
        }
        if (this.emoSprite != null) {
            this.emoSprite.release();
            this.emoSprite = null;
        }
        if (this.sprite != null) {
            this.sprite.release();
            this.sprite = null;
        }

        if (this.uiSprite != null) {
            this.uiSprite.release();
            this.uiSprite = null;
        }
        if (null != this.uiSprites) {
            this.uiSprites = null;
        }
    }

    /**
     * 设置实体像素位置。
     *
     * @param x 新 X 坐标
     * @param y 新 Y 坐标
     */
    @Override
    public final void setPosition(int x, int y) {
        // Besides moving, this jump refreshes tileX/tileY and restarts the trail with the single
        // new point, so the trail holds nothing from before the jump. prevX/prevY are synced too.
        super.setPosition(x, y);
        this.updateTile();
        if (this.trailX != null) {
            this.trailX.removeAllElements();
            this.trailY.removeAllElements();
            this.trailX.addElement(new Integer(x));
            this.trailY.addElement(new Integer(y));
        }

        this.setPrev(x, y);
    }

    /**
     * 向下移动（指定距离，像素）。逐步移动，
     * 支持图块碰撞检测，碰撞时停止。
     */
    public final void moveDown(TileMap map, int distance) {
        // Moves at once rather than through the offsets. Each loop pass probes the tile under the
        // bottom edge one stepSize ahead, then moves there with moveTo or stops at the first
        // blocked tile. A negative distance walks up instead. The loop ends only when distance
        // reaches or passes 0, so with stepSize 8 a distance of 10 takes two steps and moves 16
        // pixels.
        int currentX = this.x;
        int currentY = this.y;
        // trySetFacing ignores the turn while an action is being played, but the move still
        // happens.
        this.trySetFacing(0);  // 向下
        int stepRemain = this.stepSize;
        if (distance > 0) {
            while (distance > 0) {
                int col = currentX / TileMap.tileSize;
                // getBottom() reads this.y, which moveTo() has just updated, so each pass probes
                // from the new position while currentY tracks the same value.
                int row = (this.getBottom() + stepRemain) / TileMap.tileSize;
                if (this.moveMode == 1) {
                    // In mode 1 only tile kinds 0 and 4 let the entity through; other modes ask
                    // isFree().
                    if (map.tileIs(col, row, 0) || map.tileIs(col, row, 4)) {
                        this.moveTo(currentX, currentY + stepRemain);
                        currentY += stepRemain;
                    } else {
                        break;
                    }
                } else if (map.isFree(col, row)) {
                    this.moveTo(currentX, currentY + stepRemain);
                    currentY += stepRemain;
                } else {
                    break;
                }
                distance -= stepRemain;
            }
        } else if (distance < 0) {
            while (distance < 0) {
                int col = currentX / TileMap.tileSize;
                int row = (this.getBottom() - stepRemain) / TileMap.tileSize;
                if (this.moveMode == 1) {
                    if (map.tileIs(col, row, 0) || map.tileIs(col, row, 4)) {
                        this.moveTo(currentX, currentY - stepRemain);
                        currentY -= stepRemain;
                    } else {
                        break;
                    }
                } else if (map.isFree(col, row)) {
                    this.moveTo(currentX, currentY - stepRemain);
                    currentY -= stepRemain;
                } else {
                    break;
                }
                distance += stepRemain;
            }
        }
        // Moving the focused entity asks the map to recenter its view.
        if (Global.focusNpc == this.spriteKey) {
            map.recenterNeededFlag = true;
        }

        // tileX/tileY are refreshed once after the whole move, and the map is flagged to re-sort
        // its draw order because y changed.
        this.updateTile();
        map.markResort();   // 标记需要重新排序
    }

    /**
     * 绘制实体（主渲染方法）。
     * 包含调试信息（格子坐标和路径）和实际精灵渲染。
     * 渲染顺序：调试格子 → 寻路路径 → 精灵 → 头顶图标。
     */
    @Override
    public void draw(Graphics g, int scrollX, int scrollY) {
        // Debug overlay: a square around the current tile, then the path drawn as lines through
        // tile centres.
        if (Sys.DEBUG_ON) {
            g.setColor(-16711936);  // 绿色
            g.fillRect(this.tileX * TileMap.tileSize - scrollX - 2, this.tileY * TileMap.tileSize - scrollY - 2, TileMap.tileSize + 4, TileMap.tileSize + 4);
            if (null != this.path) {
                g.setColor(-65536);  // 红色
                for (int i = 0; i < this.path.length - 1; ++i) {
                    // Each path entry is decoded as low 16 bits = column and high bits = row, the
                    // same layout computePath() writes. Adding tileSize >> 1 moves each point to
                    // the tile centre.
                    g.drawLine((this.path[i] & '\uffff') * TileMap.tileSize + (TileMap.tileSize >> 1) - scrollX, (this.path[i] >>> 16) * TileMap.tileSize + (TileMap.tileSize >> 1) - scrollY, (this.path[i + 1] & '\uffff') * TileMap.tileSize + (TileMap.tileSize >> 1) - scrollX, (this.path[i + 1] >>> 16) * TileMap.tileSize + (TileMap.tileSize >> 1) - scrollY);
                }
            }
        }
        // Only visible entities draw the sprite and the overlays.
        if (this.isVisible()) {
            this.paintSprite(g, scrollX, scrollY);
            // task 0 means no icon. Other values select action task - 1 of the task sprite, which
            // is created on first use and drawn height pixels above the bottom edge.
            if (0 != this.task) {
                if (Sys.SHOW_TASK) {
                    if (null == this.taskSprite) {
                        this.taskSprite = new Animation2(Sys.spriteRoot + Sys.roleTask);
                    }
                    this.taskSprite.setAction(this.task - 1, -1);
                    this.taskSprite.draw(g, this.x - scrollX, this.getBottom() - scrollY - (this.height));
                }
            }
            // The emotion plays once, 15 pixels lower than the task icon. When it finishes, the
            // flag clears and the sprite is released, so the next setEmo() loads it again.
            if (this.emoPending) {
                if (null == this.emoSprite) {
                    this.emoSprite = new Animation2(Sys.spriteRoot + Sys.roleEmo);
                }
                this.emoSprite.setAction(this.emo, 1);  // 播放1次
                this.emoSprite.draw(g, this.x - scrollX, this.getBottom() - scrollY - (this.height) + 15);
                if (this.emoSprite.isFinished()) {
                    this.emoPending = false;
                    this.emoSprite.release();
                    this.emoSprite = null;
                }
            }
            // Treasure result panel, drawn on MyGameCanvas.currentGraphics at the screen centre
            // rather than on g with scroll, so it ignores the map view. uiSprites[0] to [4] supply
            // the anchor boxes of the five text lines, so frame 47 must have at least five rects.
            if (TreasureBox.opened && this.uiSprite != null && this.uiSprites != null) {
                this.uiSprite.frameAt(47).drawAt(MyGameCanvas.currentGraphics, Global.halfScrW, Global.halfScrH);
                MyGameCanvas.currentGraphics.setColor(0);
                MyGameCanvas.currentGraphics.drawString("触摸屏幕关闭", this.uiSprites[0].x + Global.halfScrW + this.uiSprites[0].width / 2, this.uiSprites[0].y + Global.halfScrH, Graphics.HCENTER | Graphics.TOP);
                MyGameCanvas.currentGraphics.setColor(16777215);
                MyGameCanvas.currentGraphics.drawString(TreasureBox.lastName, this.uiSprites[1].x + Global.halfScrW, this.uiSprites[1].y + Global.halfScrH + this.uiSprites[1].height / 2, Graphics.LEFT | Graphics.TOP);
                MyGameCanvas.currentGraphics.drawString("公德", this.uiSprites[2].x + Global.halfScrW, this.uiSprites[2].y + Global.halfScrH + this.uiSprites[2].height / 2, Graphics.LEFT | Graphics.TOP);
                MyGameCanvas.currentGraphics.drawString("x" + TreasureBox.lastReward, this.uiSprites[3].x + Global.halfScrW + this.uiSprites[3].width / 2, this.uiSprites[3].y + Global.halfScrH + this.uiSprites[3].height / 2, Graphics.LEFT | Graphics.TOP);
                MyGameCanvas.currentGraphics.drawString("x" + TreasureBox.bonusGold, this.uiSprites[4].x + Global.halfScrW + this.uiSprites[4].width / 2, this.uiSprites[4].y + Global.halfScrH + this.uiSprites[4].height / 2, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * 判断当前实体的包围盒是否与指定矩形重叠。
     * 使用世界坐标下的轴对齐包围盒（AABB）检测。
     */
    @Override
    public final boolean collidesWith(int rectX, int rectY, int rectW, int rectH) {
        // x is treated as the horizontal centre (x ± width/2), and the box spans height pixels up
        // from the bottom edge. Edges are inclusive, so boxes that only touch count as colliding.
        return this.x + (this.width >> 1) >= rectX && this.x - (this.width >> 1) <= rectX + rectW && this.getBottom() >= rectY && this.getBottom() - this.height <= rectY + rectH;
    }

    /**
     * 判断目标实体是否在当前实体的正面范围内。
     * 条件：根据当前朝向，目标必须在正确方向（如朝下时目标 Y > 当前 Y），
     * 且距离小于 32 像素，才视为"面对面"。
     */
    public final boolean isFacing(Npc other) {
        // Becomes 1 only when other lies strictly on the side this entity faces. Equal
        // coordinates, or any direction outside 0–3, leave it 0, so the result is false.
        int inFront = 0;
        switch (this.direction) {
// 根据朝向检查方向正确性
            case 0:
                if (other.y > this.y)
                    inFront = 1;
                break;
            case 1:
                if (other.y < this.y)
                    inFront = 1;
                break;
            case 2:
                if (other.x < this.x)
                    inFront = 1;
                break;
            case 3:
                if (other.x > this.x)
                    inFront = 1;
        }

        return inFront != 0 && this.distanceTo(other) < Sys.NPC_CLOSE_DISTANCE;// 必须在正面且距离 < 32px
    }

    /**
     * 判断目标是否在指定范围内。
     * 检查 blockedByWall、hidden 标记和实体距离。
     */
    public final boolean isNear(Npc other, int range) {
        // Only other's flags are checked: a hidden or wall-blocked target is never near, whatever
        // the distance.
        return !other.blockedByWall && !other.hidden && this.distanceTo(other) < range;
    }

    /**
     * 判断另一个实体是否能站在当前实体的相邻格子。
     * 检查左、右、上、下四个方向的相邻格子，
     * 任一可站立则返回 true。
     */
    public final boolean isAdjacent(Npc other, TileMap map) {
        // Tests whether other could stand on any of the four tiles next to this entity's tile, not
        // whether other is already there. It stops at the first tile that passes, in the order
        // left, right, up, down.
        return map.canStandAt(other, this.tileX - 1, this.tileY) || map.canStandAt(other, this.tileX + 1, this.tileY) || map.canStandAt(other, this.tileX, this.tileY - 1) || map.canStandAt(other, this.tileX, this.tileY + 1);
    }

    /** 获取底部 Y 坐标 */
    @Override
    public final int getBottom() {
        // bottomPad is added to y, so tile rows, the draw anchor and collidesWith() all work from
        // this feet line rather than from y.
        return this.y + bottomPad;
    }

    public final void setTarget(int x, int y) {
        this.target[0] = x;
        this.target[1] = y;
    }

    protected boolean isBlocked(TileMap map) {
        return false;
    }

    /**
     * 初始化实体资源。
     * 加载精灵动画、特效资源、UI 资源等。
     */
    public void init() {
        // A negative spriteKey skips the name and sprite lookup; interactWithBox() uses -2 to mark
        // treasure boxes. updateSprite() sets the action before updateBounds() reads width and
        // height.
        if (this.spriteKey >= 0) {
            this.name = Global.npcList[this.spriteKey].name;
            this.sprite = new Animation2(this.sprite, Sys.spriteRoot + Global.npcList[this.spriteKey].spriteName);
            this.updateSprite(this.world);
            this.updateBounds();
        }
        // Effect sprites are rebuilt on every call, one per entry of the global effect file list.
        this.effSprites = new Animation2[Sys.eff_file_name.length];
        for (int i = 0; i < this.effSprites.length; ++i) {
            if (null == this.effSprites[i]) {
                this.effSprites[i] = new Animation2(Sys.spriteRoot + Sys.eff_file_name[i]);
            }
        }
        // spriteLoaded gates the AI in update() and tryAct().
        this.spriteLoaded = true;
        // The panel sprite is loaded for every entity, and the rects of its frame 47 become
        // uiSprites for draw().
        this.uiSprite = new Animation2("/rpg/sprite/U_01");
        this.uiSprites = this.uiSprite.frameAt(47).getRects();
    }

    /**
     * 设置表情。
     * 播放指定编号的表情动画。
     */
    public final void setEmo(int emo) {
        // draw() plays emotion emo once over the next frames and clears emoPending itself.
        this.emoPending = true;
        this.emo = emo;
    }

    /**
     * 寻路到指定位置。
     */
    public final void notifyMove(int tileX, int tileY) {
        // The PathFinder is handed this entity, and the log then reads this.path, printing its
        // length or the no-path text.
        this.pathFinder.findPath(this, tileX, tileY);
        if (Sys.ENABLE_LOG) {
            System.out.println((this.path == null) ? "无" : ("" + this.path.length));
        }
    }

    /**
     * 更新精灵动画帧。
     * 若处于重置状态，播放当前动作直到完成后恢复原动作；
     * 否则根据方向和动画步骤设置精灵帧。
     */
    protected void updateSprite(TileMap map) {
        // While an action is being played, the sprite is replayed each frame. Once it reports
        // finished, the saved resetFrame action is restored with endless looping.
        if (this.resetPending) {
            this.sprite.replay();
            if (this.sprite.isFinished()) {
                System.out.println("id=" + this.spriteKey + "执行重置");

                this.resetPending = false;
                this.sprite.setAction(this.resetFrame, -1);
            }
        } else {
            // The frameTable row is direction and the column is animStep, so standing uses action
            // direction and walking uses direction + 4. For example, facing left (2) while moving
            // gives action 6. On this branch direction must be 0–3.
            this.sprite.setAction(this.frameTable[this.direction][this.animStep], -1);
        }
    }

    /**
     * 向右移动（指定距离，像素）。逐步移动，
     * 支持图块碰撞检测。
     */
    public final void moveRight(TileMap map, int distance) {
        // Same stepping as moveDown(), but along X. Each pass probes the tile one step to the
        // right, or to the left for a negative distance, at the bottom-edge row. Unlike
        // moveDown(), it does not call markResort().
        int currentX = this.x;
        int currentY = this.y;
        this.trySetFacing(3);
        int stepRemain = this.stepSize;
        if (distance > 0) {
            while (distance > 0) {
                int col = (currentX + stepRemain) / TileMap.tileSize;
                int row = this.getBottom() / TileMap.tileSize;
                if (this.moveMode == 1) {
                    if (map.tileIs(col, row, 0) || map.tileIs(col, row, 4)) {
                        this.moveTo(currentX + stepRemain, currentY);
                        currentX += stepRemain;
                    } else {
                        break;
                    }
                } else if (map.isFree(col, row)) {
                    this.moveTo(currentX + stepRemain, currentY);
                    currentX += stepRemain;
                } else {
                    break;
                }
                distance -= stepRemain;
            }
        } else if (distance < 0) {
            while (distance < 0) {
                int col = (currentX - stepRemain) / TileMap.tileSize;
                int row = this.getBottom() / TileMap.tileSize;
                if (this.moveMode == 1) {
                    if (map.tileIs(col, row, 0) || map.tileIs(col, row, 4)) {
                        this.moveTo(currentX - stepRemain, currentY);
                        currentX -= stepRemain;
                    } else {
                        break;
                    }
                } else if (map.isFree(col, row)) {
                    this.moveTo(currentX - stepRemain, currentY);
                    currentX -= stepRemain;
                } else {
                    break;
                }
                distance += stepRemain;
            }
        }
        if (Global.focusNpc == this.spriteKey) {
            map.recenterNeededFlag = true;
        }

        this.updateTile();
    }

    /**
     * 设置移动步长（像素）。
     */
    public final void setStepSize(int stepSize) {
        // Only a real change resets stepCur and discards queued offsets, so no leftover offset
        // measured in the old step size remains.
        if (this.stepSize != stepSize) {
            this.stepSize = stepSize;
            this.stepCur = this.stepSize;
            this.clearMoveOffset();
        }

    }

    /**
     * 计算从当前位置到目标点的简单路径。
     * 先沿距离较近的轴移动，再沿另一轴移动。
     * 路径点以 tileX + (tileY << 16) 编码存储。
     */
    public final void computePath(int pixelX, int pixelY) {
        // Builds an L-shaped tile path without checking walls: it walks the shorter axis first,
        // then the longer one, and leaves out the start tile. From tile (2,3) to a target in tile
        // (5,4): dx is 3 and dy is 1, so Y comes first, giving (2,4), then X gives (3,4), (4,4),
        // (5,4), four entries in all.
        int targetTileX = pixelX / TileMap.tileSize;
        int targetTileY = pixelY / TileMap.tileSize;
        int deltaX = targetTileX - this.tileX;
        int deltaY = targetTileY - this.tileY;
        // The length is |dx| + |dy|, so a target in the current tile gives an empty array.
        this.path = new int[Math.abs(deltaX) + Math.abs(deltaY)];
        int px, py;
        int i;
        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            px = this.tileX;
            for (i = 0; i < Math.abs(deltaY); ++i) {
                if (deltaY > 0) {
                    // Entries pack the row in the high half and the column in the low half.
                    // Columns must stay within 0..65535 to decode back through & 0xffff.
                    this.path[i] = ((this.tileY + i + 1) << 16) + px;
                } else {
                    this.path[i] = ((this.tileY - i - 1) << 16) + px;
                }
            }
            for (i = 0; i < Math.abs(deltaX); ++i) {
                if (deltaX > 0) {
                    this.path[i + Math.abs(deltaY)] = (targetTileY << 16) + px + (i + 1);
                } else {
                    this.path[i + Math.abs(deltaY)] = (targetTileY << 16) + px - (i + 1);
                }
            }

        } else {
            // When |dx| <= |dy|, ties included, X is walked first along the current row, then Y
            // down the target column.
            py = this.tileY;
            for (i = 0; i < Math.abs(deltaX); ++i) {
                if (deltaX > 0) {
                    this.path[i] = (py << 16) + this.tileX + (i + 1);
                } else {
                    this.path[i] = (py << 16) + this.tileX - (i + 1);
                }
            }

            for (i = 0; i < Math.abs(deltaY); ++i) {
                if (deltaY > 0) {
                    this.path[i + Math.abs(deltaX)] = ((py + i + 1) << 16) + targetTileX;
                } else {
                    this.path[i + Math.abs(deltaX)] = ((py - i - 1) << 16) + targetTileX;
                }
            }
        }
        // Restarts walking at the first entry.
        this.pathIndex = 0;
    }

    /**
     * 更新实体状态（每帧调用）。
     * 1. 检测冻结/锁定/眩晕状态，若空闲则触发移动 AI。
     * 2. 处理移动偏移量，支持平滑移动。
     * 3. 更新精灵动画帧。
     */
    public final void update(TileMap map) {
        // In this class isBlocked() returns false, so the whole movement block runs. The same
        // check against this.world is repeated in the AI gate below.
        if (!this.isBlocked(map)) {
            // The mover runs only when no offset is pending, so it decides at most once per
            // finished step.
            if (!this.isBlocked(this.world) && this.isIdle() && this.spriteLoaded && !this.frozen && !this.stunned && !this.locked && this.behavior != null && aiEnabled) {
                this.behavior.moveAgain(this.world);
            }
            int currentX = this.x;// 新位置
            int currentY = this.y;
            // Each axis spends one stepSize per frame, so X and Y can both move in the same frame,
            // giving a diagonal step.
            if (this.moveOffsetX > 0) {
                currentX += this.stepSize;
                this.moveOffsetX -= this.stepSize;
                this.moving = true;
            } else if (this.moveOffsetX < 0) {
                currentX -= this.stepSize;
                this.moveOffsetX += this.stepSize;
                this.moving = true;
            }
            if (this.moveOffsetY > 0) {
                currentY += this.stepSize;
                // A change in y can change draw order, so the map is asked to re-sort.
                map.markResort();
                this.moveOffsetY -= this.stepSize;
                this.moving = true;
            } else if (this.moveOffsetY < 0) {
                currentY -= this.stepSize;
                map.markResort();
                this.moveOffsetY += this.stepSize;
                this.moving = true;
            }
            // Remainders smaller than a step are dropped. An offset of 12 with stepSize 8 moves 8
            // this frame and leaves 4, which is zeroed, so only 8 pixels are travelled.
            if (Math.abs(this.moveOffsetX) < this.stepSize) this.moveOffsetX = 0;// 偏移归零
            if (Math.abs(this.moveOffsetY) < this.stepSize) this.moveOffsetY = 0;
            // animStep picks the walking column of frameTable on frames with motion and the
            // standing column otherwise.
            if (this.moving) {
                this.animStep = 1;
                this.moveTo(currentX, currentY);
                // moveTo() already set x and y. prevX and prevY are kept in step here as well.
                this.x = currentX;
                this.prevX = currentX;
                this.y = currentY;
                this.prevY = currentY;
                // The trail keeps at most tileSize / stepSize points, oldest removed first. With
                // tiles of 16 and steps of 8, it holds the last 2 positions.
                if (this.trailEnabled) {
                    this.trailX.addElement(new Integer(currentX));
                    this.trailY.addElement(new Integer(currentY));
                    if (this.trailX.size() > TileMap.tileSize / this.stepSize) {
                        this.trailX.removeElementAt(0);
                        this.trailY.removeElementAt(0);
                    }
                }

                if (Global.focusNpc == this.spriteKey) {
// 焦点角色移动时通知地图重新居中
                    map.recenterNeededFlag = true;
                }
            } else {
                this.animStep = 0;
            }
        }
        // Runs even when isBlocked() holds, so animations keep playing.
        this.updateSprite(map);// 更新动画帧
        if (this.moving) {
            map.markResort();// 移动时标记地图需要重新排序
        }

        // tileX/tileY and tileChanged are refreshed every frame, and moving is cleared so the next
        // frame starts from rest.
        this.updateTile();// 更新格子坐标
        this.moving = false;// 重置移动标记
    }

    /**
     * 向上移动（指定距离，像素）。与 {@link #moveDown} 对称，
     * 逐步向上移动并执行碰撞检测。
     */
    public final void moveUp(TileMap map, int distance) {
        // Mirror of moveDown(): a positive distance goes up and a negative one goes down, probing
        // the row one step above or below the bottom edge.
        int currentX = this.x;
        int currentY = this.y;
        this.trySetFacing(1);
        int stepRemain = this.stepSize;
        if (distance > 0) {
            while (distance > 0) {
                int col = currentX / TileMap.tileSize;
                int row = (this.getBottom() - stepRemain) / TileMap.tileSize;
                if (this.moveMode == 1) {
                    if (map.tileIs(col, row, 0) || map.tileIs(col, row, 4)) {
                        this.moveTo(currentX, currentY - stepRemain);
                        currentY -= stepRemain;
                    } else {
                        break;
                    }
                } else if (map.isFree(col, row)) {
                    this.moveTo(currentX, currentY - stepRemain);
                    currentY -= stepRemain;
                } else {
                    break;
                }
                distance -= stepRemain;
            }
        } else if (distance < 0) {
            while (distance < 0) {
                int col = currentX / TileMap.tileSize;
                int row = (this.getBottom() + stepRemain) / TileMap.tileSize;
                if (this.moveMode == 1) {
                    if (map.tileIs(col, row, 0) || map.tileIs(col, row, 4)) {
                        this.moveTo(currentX, currentY + stepRemain);
                        currentY += stepRemain;
                    } else {
                        break;
                    }
                } else if (map.isFree(col, row)) {
                    this.moveTo(currentX, currentY + stepRemain);
                    currentY += stepRemain;
                } else {
                    break;
                }
                distance += stepRemain;
            }
        }
        if (Global.focusNpc == this.spriteKey) {
            map.recenterNeededFlag = true;
        }

        this.updateTile();
        map.markResort();
    }

    /**
     * 向左移动（指定距离，像素）。与 {@link #moveRight} 对称，
     * 逐步向左移动并执行碰撞检测。
     */
    public final void moveLeft(TileMap map, int distance) {
        // Mirror of moveRight(): a positive distance goes left and a negative one goes right. Like
        // moveRight(), it does not ask the map to re-sort.
        int currentX = this.x;
        int currentY = this.y;
        this.trySetFacing(2);
        int stepRemain = this.stepSize;
        if (distance > 0) {
            while (distance > 0) {
                int col = (currentX - stepRemain) / TileMap.tileSize;
                int row = this.getBottom() / TileMap.tileSize;
                if (this.moveMode == 1) {
                    if (map.tileIs(col, row, 0) || map.tileIs(col, row, 4)) {
                        this.moveTo(currentX - stepRemain, currentY);
                        currentX -= stepRemain;
                    } else {
                        break;
                    }
                } else if (map.isFree(col, row)) {
                    this.moveTo(currentX - stepRemain, currentY);
                    currentX -= stepRemain;
                } else {
                    break;
                }
                distance -= stepRemain;
            }
        } else if (distance < 0) {
            while (distance < 0) {
                int col = (currentX + stepRemain) / TileMap.tileSize;
                int row = this.getBottom() / TileMap.tileSize;
                if (this.moveMode == 1) {
                    if (map.tileIs(col, row, 0) || map.tileIs(col, row, 4)) {
                        this.moveTo(currentX + stepRemain, currentY);
                        currentX += stepRemain;
                    } else {
                        break;
                    }
                } else if (map.isFree(col, row)) {
                    this.moveTo(currentX + stepRemain, currentY);
                    currentX += stepRemain;
                } else {
                    break;
                }
                distance += stepRemain;
            }
        }
        if (Global.focusNpc == this.spriteKey) {
            map.recenterNeededFlag = true;
        }

        this.updateTile();
    }

    /**
     * 设置朝向。
     *
     * @param facing 0=下, 1=上, 2=左, 3=右
     */
    public final void setFacing(int facing) {
        // Values 0–3 are facings. Anything higher is an action played through the reset path in
        // updateSprite(); it loops, and turns are refused, until a facing of 0–3 is set again.
        this.direction = facing;
        if (this.direction < 4) {
            this.resetPending = false;
        } else {
            this.resetPending = true;
        }

        // The facing value doubles as the action index, so 0–3 show the standing frames that
        // frameTable lists first. sprite must be loaded.
        this.sprite.setAction(this.direction, -1);
    }

    /**
     * 向上移动一步（方向键控制）。
     * 检查碰撞，若可移动则更新偏移量实现平滑过渡。
     */
    public final void stepUp(TileMap map) {
        // A press while not facing up only tries to turn. Once facing up, nothing moves while
        // Global.Fire() is true. The method never moves the entity directly: it adds stepCur to
        // the offsets, and update() spends them.
        if (this.direction != 1) {
            this.trySetFacing(1);
        } else if (!Global.Fire()) {
            int col = this.x / TileMap.tileSize;
            int row = this.getBottom() / TileMap.tileSize;
            int subX = this.x % TileMap.tileSize;
            int subY = this.getBottom() % TileMap.tileSize;
            // In row 0 no upward step is queued.
            if (row > 0) {
                // Tile checks happen only when the step would cross the top edge of the current
                // tile. A step that stays inside the tile is queued at the end without any check.
                if (subY + this.getStepOffset(1) < 0) {
// 只有在不进入阻塞格子的情况下才能继续移动。
                    if (this.moveMode == 1) {
                        if (!this.blockedByWall) {
                            // In mode 1 the tile above is tried for kinds 0, 2 and 4; if none
                            // admits the entity, it slides toward a gap instead. With tiles of 16,
                            // subX 5 is in the left half, so if the up-left tile admits it, X gets
                            // -stepCur and the entity shifts left. At exactly subX 8 neither side
                            // applies and nothing is queued.
                            if (!map.canEnterTile(this, col, row - 1, 0) && !map.canEnterTile(this, col, row - 1, 2) && !map.canEnterTile(this, col, row - 1, 4)) {
                                if (subX < (TileMap.tileSize >> 1) && col > 0 && (map.canEnterTile(this, col - 1, row - 1, 0) || map.canEnterTile(this, col - 1, row - 1, 2) || map.canEnterTile(this, col - 1, row - 1, 4))) {
                                    this.moveOffsetX -= this.stepCur;
                                    return;
                                }

                                // In the right half, the up-right tile is tried for kinds 0 and 2
                                // first, then for kind 4. If none admits the entity, nothing is
                                // queued.
                                if (subX > (TileMap.tileSize >> 1) && col < map.cols - 1) {
                                    if (!map.canEnterTile(this, col + 1, row - 1, 0) && !map.canEnterTile(this, col + 1, row - 1, 2)) {
                                        ++col;
                                        --row;
                                        if (!map.canEnterTile(this, col, row, 4)) {
                                            return;
                                        }
                                    }

                                    this.moveOffsetX += this.stepCur;
                                }
                                return;
                            }

                            // The tile above admits the entity, so the upward step is queued.
                            this.moveOffsetY -= this.stepCur;
                            return;
                        }

                        // With blockedByWall set in mode 1, only map bounds are checked, and an
                        // in-bounds row above falls through to the upward step.
                        if (!map.inBounds(col, row - 1)) {
                            if (subX < (TileMap.tileSize >> 1) && col > 0 && map.inBounds(col - 1, row - 1)) {
                                this.moveOffsetX -= this.stepCur;
                            } else if (subX > (TileMap.tileSize >> 1) && col < map.cols - 1) {
                                ++col;
                                --row;
                                if (map.inBounds(col, row)) {
                                    this.moveOffsetX += this.stepCur;
                                }
                            }
                            return;
                        }
                    } else if (!map.canStandAt(this, col, row - 1)) {
                        if (subX < (TileMap.tileSize >> 1) && col > 0 && map.canStandAt(this, col - 1, row - 1)) {
                            this.moveOffsetX -= this.stepCur;
                        } else if (subX > (TileMap.tileSize >> 1) && col < map.cols - 1) {
                            ++col;
                            --row;
                            if (map.canStandAt(this, col, row)) {
                                this.moveOffsetX += this.stepCur;
                            }
                        }
                        return;
                    }
                }

                this.moveOffsetY -= this.stepCur;
            }
        }
    }

    /**
     * The follower, not this entity, gets fresh trail vectors and starts recording its own
     * positions in update(); any trail it had is dropped. A null follower just clears the link.
     */
    public final void setFollower(Npc follower) {
        this.follower = follower;
        if (this.follower != null) {
            this.follower.trailX = new Vector();
            this.follower.trailY = new Vector();
            this.follower.trailEnabled = true;
        }
    }

    /**
     * 渲染精灵。
     * 绘制在实体的 x 与底部坐标处。
     */
    public void paintSprite(Graphics g, int scrollX, int scrollY) {
        // Scroll is subtracted to turn map pixels into screen pixels.
        this.sprite.draw(g, this.x - scrollX, this.getBottom() - scrollY);
    }

    /**
     * 设置移动行为（AI 类型）。
     * 根据类型编号实例化对应的移动策略。
     */
    public final void setBehaviorType(int type) {
        // reset() runs first, so the new mover does not inherit the old path or queued offsets.
        // Type 0 and any unknown type both give a PathMover.
        this.reset();
        Mover behaviorMover;
        switch (type) {
            case 0:
                behaviorMover = new PathMover(this);
                break;
            case 1:
                behaviorMover = new ChaseMover(this);
                break;
            case 2:
                behaviorMover = new RouteFollower(this);
                break;
            case 3:
                behaviorMover = new RandomWalker(this);
                break;
            case 4:
                behaviorMover = new ListMover(this);
                break;
            case 5:
                behaviorMover = new WanderMover(this);
                break;
            case 6:
                behaviorMover = new RandomMover(this);
                break;
            default:
                behaviorMover = new PathMover(this);
        }

        this.behavior = behaviorMover;
    }

    /**
     * 播放指定动作，完成后恢复到之前的动作。
     */
    public final void playAnim(int action, int loops) {
        // Saves the running action so updateSprite() can restore it when the played action
        // finishes. While the action plays, trySetFacing() refuses turns.
        this.resetFrame = this.sprite.actionIndex;
        this.resetPending = true;
        this.sprite.setAction(action, loops);
    }

    /**
     * 尝试设置朝向（仅在非重置状态下生效）。
     * 如果实体正处于不可被打断的动画状态，
     * 则忽略此次朝向变更请求。
     */
    public final void trySetFacing(int facing) {
        // Turns only while direction is a plain facing (0–3) and no played action is pending.
        // Unlike setFacing(), it leaves the sprite alone; updateSprite() picks up the new
        // direction on the next update().
        boolean canFace = this.direction < 4 && !this.resetPending;
        if (canFace) {
            this.direction = facing;
        }

    }

    /**
     * 向下移动一步（方向键控制）。
     * 类似 {@link #stepUp}，逻辑镜像。
     */
    public final void stepDown(TileMap map) {
        // Mirror of stepUp() toward larger rows. No step is queued unless row is below
        // map.getRows(), and the crossing test is subY plus the look-ahead reaching tileSize.
        if (this.direction != 0) {
            this.trySetFacing(0);
        } else if (!Global.Fire()) {
            int col = this.x / TileMap.tileSize; // 像素 → 格坐标
            int row = this.getBottom() / TileMap.tileSize; // 底部格坐标
            int subX = this.x % TileMap.tileSize;
            int subY = this.getBottom() % TileMap.tileSize;
            if (row < map.getRows()) {
                if (subY + this.getStepOffset(0) >= TileMap.tileSize) {
                    if (this.moveMode == 1) {
                        if (!this.blockedByWall) {
                            if (!map.canEnterTile(this, col, row + 1, 0) && !map.canEnterTile(this, col, row + 1, 2) && !map.canEnterTile(this, col, row + 1, 4)) {
                                if (subX < (TileMap.tileSize >> 1) && col > 0 && (map.canEnterTile(this, col - 1, row + 1, 0) || map.canEnterTile(this, col - 1, row + 1, 2) || map.canEnterTile(this, col - 1, row + 1, 4))) {
                                    this.moveOffsetX -= this.stepCur;
                                    return;
                                }

                                if (subX > (TileMap.tileSize >> 1) && col < map.cols - 1) {
                                    if (!map.canEnterTile(this, col + 1, row + 1, 0) && !map.canEnterTile(this, col + 1, row + 1, 2)) {
                                        ++col;
                                        ++row;
                                        if (!map.canEnterTile(this, col, row, 4)) {
                                            return;
                                        }
                                    }

                                    this.moveOffsetX += this.stepCur;
                                }
                                return;
                            }
                            this.moveOffsetY += this.stepCur;
                            return;
                        }

                        if (!map.inBounds(col, row + 1)) {
                            if (subX < (TileMap.tileSize >> 1) && col > 0 && map.inBounds(col - 1, row + 1)) {
                                this.moveOffsetX -= this.stepCur;
                            } else if (subX > (TileMap.tileSize >> 1) && col < map.cols - 1) {
                                ++col;
                                ++row;
                                if (map.inBounds(col, row)) {
                                    this.moveOffsetX += this.stepCur;
                                }
                            }
                            return;
                        }
                    } else if (!map.canStandAt(this, col, row + 1)) {
                        if (subX < (TileMap.tileSize >> 1) && col > 0 && map.canStandAt(this, col - 1, row + 1)) {
                            this.moveOffsetX -= this.stepCur;
                        } else if (subX > (TileMap.tileSize >> 1) && col < map.cols - 1) {
                            ++col;
                            ++row;
                            if (map.canStandAt(this, col, row)) {
                                this.moveOffsetX += this.stepCur;
                            }
                        }
                        return;
                    }
                }

                this.moveOffsetY += this.stepCur;
            }
        }
    }

    /**
     * 向左移动一步（方向键控制）。
     * 类似 {@link #stepUp}，逻辑镜像。
     */
    public final void stepLeft(TileMap map) {
        // Unlike the other step methods, the crossing branch uses one else-if chain. With
        // blockedByWall in mode 1 it checks bounds, otherwise tile kinds 0, 2 and 4, and in other
        // modes canStandAt. Each case falls back to sliding up or down depending on subY.
        if (this.direction != 2) {
            this.trySetFacing(2);
        } else if (!Global.Fire()) {
            int col = this.x / TileMap.tileSize;
            int row = this.getBottom() / TileMap.tileSize;
            int subX = this.x % TileMap.tileSize;
            int subY = this.getBottom() % TileMap.tileSize;
            // col >= 0 holds for any non-negative x. When the step stays inside the current tile,
            // it is queued only if col > 0, so in column 0 no in-tile step left is taken.
            if (col >= 0 && subX + this.getStepOffset(2) < 0) {
                if (this.moveMode == 1) {
                    if (this.blockedByWall) {
                        if (map.inBounds(col - 1, row)) {
                            this.moveOffsetX -= this.stepCur;
                        } else if (subY < (TileMap.tileSize >> 1) && row > 0 && map.inBounds(col - 1, row - 1)) {
                            this.moveOffsetY -= this.stepCur;
                        } else if (subY > (TileMap.tileSize >> 1) && row < map.rows - 1) {
                            --col;
                            ++row;
                            if (map.inBounds(col, row)) {
                                this.moveOffsetY += this.stepCur;
                            }
                        }
                    } else if (!map.canEnterTile(this, col - 1, row, 0) && !map.canEnterTile(this, col - 1, row, 2) && !map.canEnterTile(this, col - 1, row, 4)) {
                        if (subY < (TileMap.tileSize >> 1) && row > 0 && (map.canEnterTile(this, col - 1, row - 1, 0) || map.canEnterTile(this, col - 1, row - 1, 2) || map.canEnterTile(this, col - 1, row - 1, 4))) {
                            this.moveOffsetY -= this.stepCur;
                        } else if (subY > (TileMap.tileSize >> 1) && row < map.rows - 1) {
                            if (!map.canEnterTile(this, col - 1, row + 1, 0) && !map.canEnterTile(this, col - 1, row + 1, 2)) {
                                --col;
                                ++row;
                                if (!map.canEnterTile(this, col, row, 4)) {
                                    return;
                                }
                            }

                            this.moveOffsetY += this.stepCur;
                        }
                    } else {
                        this.moveOffsetX -= this.stepCur;
                    }
                } else if (map.canStandAt(this, col - 1, row)) {
                    this.moveOffsetX -= this.stepCur;
                } else if (subY < (TileMap.tileSize >> 1) && row > 0 && map.canStandAt(this, col - 1, row - 1)) {
                    this.moveOffsetY -= this.stepCur;
                } else if (subY > (TileMap.tileSize >> 1) && row < map.rows - 1) {
                    --col;
                    ++row;
                    if (map.canStandAt(this, col, row)) {
                        this.moveOffsetY += this.stepCur;
                    }
                }
            } else if (col > 0) {
                this.moveOffsetX -= this.stepCur;
            }
        }
    }

    /**
     * 向右移动一步（方向键控制）。
     * 类似 {@link #stepUp}，逻辑镜像。
     */
    public final void stepRight(TileMap map) {
        if (this.direction != 3) {
            this.trySetFacing(3);
        } else if (!Global.Fire()) {
            int col = this.x / TileMap.tileSize;
            int row = this.getBottom() / TileMap.tileSize;
            int subX = this.x % TileMap.tileSize;
            int subY = this.getBottom() % TileMap.tileSize;
            // Steps right are considered only while col is below map.getCols(). The crossing test
            // is subX plus the look-ahead reaching tileSize, and sliding uses subY around row
            // boundaries.
            if (col < map.getCols()) {
                if (subX + this.getStepOffset(3) >= TileMap.tileSize) {
                    if (this.moveMode == 1) {
                        if (!this.blockedByWall) {
                            if (!map.canEnterTile(this, col + 1, row, 0) && !map.canEnterTile(this, col + 1, row, 2) && !map.canEnterTile(this, col + 1, row, 4)) {
                                if (subY < (TileMap.tileSize >> 1) && row > 0 && (map.canEnterTile(this, col + 1, row - 1, 0) || map.canEnterTile(this, col + 1, row - 1, 2) || map.canEnterTile(this, col + 1, row - 1, 4))) {
                                    this.moveOffsetY -= this.stepCur;
                                    return;
                                }

                                if (subY > (TileMap.tileSize >> 1) && row < map.rows - 1) {
                                    if (!map.canEnterTile(this, col + 1, row + 1, 0) && !map.canEnterTile(this, col + 1, row + 1, 2)) {
                                        ++col;
                                        ++row;
                                        if (!map.canEnterTile(this, col, row, 4)) {
                                            return;
                                        }
                                    }

                                    this.moveOffsetY += this.stepCur;
                                }
                                return;
                            }
                            this.moveOffsetX += this.stepCur;
                            return;
                        }
                        if (!map.inBounds(col + 1, row)) {
                            if (subY < (TileMap.tileSize >> 1) && row > 0 && map.inBounds(col + 1, row - 1)) {
                                this.moveOffsetY -= this.stepCur;
                            } else if (subY > (TileMap.tileSize >> 1) && row < map.rows - 1) {
                                ++col;
                                ++row;
                                if (map.inBounds(col, row)) {
                                    this.moveOffsetY += this.stepCur;
                                }
                            }
                            return;
                        }
                    } else if (!map.canStandAt(this, col + 1, row)) {
                        if (subY < (TileMap.tileSize >> 1) && row > 0 && map.canStandAt(this, col + 1, row - 1)) {
                            this.moveOffsetY -= this.stepCur;
                        } else if (subY > (TileMap.tileSize >> 1) && row < map.rows - 1) {
                            ++col;
                            ++row;
                            if (map.canStandAt(this, col, row)) {
                                this.moveOffsetY += this.stepCur;
                            }
                        }
                        return;
                    }
                }

                this.moveOffsetX += this.stepCur;
            }
        }
    }

    /**
     * 与宝箱交互。
     * 遍历排序链表中的所有实体，跳过自身，
     * 对相邻范围内的宝箱触发开箱逻辑。
     */
    public final boolean interactWithBox() {
        // Picks the first list entry, other than this one, with spriteKey -2 whose tile is within
        // one column and between one row above and the same row. An entity at (4,4) reaches a box
        // at (5,5); one at (5,6) does not. An already open box ends the search with false, and
        // later boxes are not checked.
        for (Npc box = this.world.sprites.head; box != null; box = box.next) {
            if (box.spriteKey == -2 && !box.equals(this) && this.tileX >= box.tileX - 1 && this.tileX <= box.tileX + 1 && this.tileY >= box.tileY - 1 && this.tileY <= box.tileY) {
                if (((TreasureBox) box).open) {
                    return false;
                }

                if (Sys.ENABLE_LOG) {
                    System.out.println("towards box");
                }

                ((TreasureBox) box).open();
                return true;
            }
        }

        return false;
    }

    /**
     * 尝试自动行动（AI 决策）。
     * 满足空闲且未被阻塞等条件时执行移动行为。
     */
    public final boolean tryAct() {
        // Same gate as the AI in update(), but calls step() instead of moveAgain(). The return
        // value tells whether the mover ran.
        if (!this.isBlocked(this.world) && this.isIdle() && this.spriteLoaded && !this.frozen && !this.stunned && !this.locked && this.behavior != null && aiEnabled) {
            this.behavior.step(this.world);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 更新精灵的包围盒尺寸。
     * 从精灵的边界矩形获取实际大小。
     */
    public final void updateBounds() {
        // width and height feed collidesWith() and the icon positions in draw().
        Rect bounds = this.sprite.getBounds();
        this.width = bounds.width;
        this.height = bounds.height;
    }

    /**
     * 判断实体是否活跃（可见且可碰撞）。
     */
    public final boolean isActive() {
        // solid is cleared only by the combat script op -16 at the end of an enemy's death.
        return this.isVisible() && this.solid;
    }

    /**
     * 判断实体是否占位（可碰撞）。
     */
    public final boolean isSolid() {
        return this.solid;
    }

    /**
     * 清除跟随轨迹和移动偏移量。
     */
    public final void clearTrail() {
        // Unlike setPosition(), this leaves the trail empty with no new starting point. Clearing
        // both offsets also makes the entity idle.
        if (this.trailX != null) {
            this.trailX.removeAllElements();
            this.trailY.removeAllElements();
        }
        this.moveOffsetY = 0;
        this.moveOffsetX = 0;
    }

    /**
     * 重新加载所有精灵资源。
     */
    public final void reload() {
        // Runs the whole of init() again with the current spriteKey, rebuilding the main sprite,
        // the effect sprites and the panel sprite.
        this.init();
    }

    /**
     * 判断实体当前是否空闲（无平移动画）。
     */
    public final boolean isIdle() {
        // Any queued pixel left on either axis counts as busy, which keeps the AI from running in
        // update() and tryAct().
        return this.moveOffsetX == 0 && this.moveOffsetY == 0;
    }
}
