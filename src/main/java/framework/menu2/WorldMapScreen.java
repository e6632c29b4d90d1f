/*
 * Runs the world-map travel screen. init loads the map sprite, takes each destination's clickable
 * region from frame 9's rectangles and the label box from frame 8's, and puts the cursor on the
 * currently open map. logic hit-tests open maps against the pointer, moves the cursor there, and a
 * tap on the spot the cursor already covers loads that map. The three static tables share the same
 * map index as the regions and Global.ismapopen.
 */
package framework.menu2;

import framework.Global;
import framework.SimpleGame;
import framework.SubSys;
import framework.animation.Animation2;
import framework.animation.ColorBox;
import framework.save.RecordWriter;
import framework.script.ScriptCommands;
import framework.util.Utils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class WorldMapScreen implements SubSys {
    private static final String[] mapNames = {
        "禹峪山", "血魔洞", "蜀山金顶", "灵石岛", "天宫瑶池",
        "紫色云彩", "蟠桃园", "泰山", "破碎虚空", "五台山",
        "神秘宝藏", "峨眉山", "神魔殿"
    };
    private static final String[] mapIds = {
        "Map_01", "Map_12", "Map_62", "Map_22", "Map_60",
        "Map_31", "Map_25", "Map_65", "Map_40", "Map_59",
        "Map_41", "Map_57", "Map_63"
    };
    // 每张地图的入口坐标 x, y 与主角朝向
    private static final int[][] mapData = {
        {288, 736, 1},
        {176, 544, 1},
        {112, 240, 0},
        {336, 432, 1},
        {240, 592, 1},
        {64, 416, 3},
        {272, 560, 1},
        {96, 672, 3},
        {272, 320, 1},
        {112, 576, 1},
        {288, 208, 0},
        {576, 240, 2},
        {368, 688, 0}
    };
    private Animation2 mapSprite;
    private ColorBox[] mapSpots;
    private ColorBox[] labelSpots;
    private int designWidth = 360;
    private int designHeight = 320;
    private int cursorX = 0;
    private int cursorY = 0;
    private int scrollStep = 8;
    private int scrollX = 0;
    private int scrollY = 0;
    private int scrollOffset = 0;
    private boolean moving = false;
    private int selectedMap = -1;
    public SimpleGame game;

    public WorldMapScreen(SimpleGame game) {
        this.game = game;
    }

    /**
     * If a move is pending, snaps the cursor to the centre of the first open region that contains
     * it (bounds inclusive), selects that map, sets Global.curmap and ends the move. If no open
     * region contains the cursor, the move still ends at the last index and the selection stays
     * unchanged.
     */
    private void snapToOpenMap() {
        if (this.moving) {
            for(int i = 0; i < this.mapSpots.length; ++i) {
                if (Global.ismapopen[i] == 1 && this.cursorX >= this.mapSpots[i].x && this.cursorX <= this.mapSpots[i].x + this.mapSpots[i].width && this.cursorY >= this.mapSpots[i].y && this.cursorY <= this.mapSpots[i].y + this.mapSpots[i].height) {
                    this.cursorX = this.mapSpots[i].x + this.mapSpots[i].width / 2;
                    this.cursorY = this.mapSpots[i].y + this.mapSpots[i].height / 2;
                    this.selectedMap = i;
                    Global.curmap = i;
                    this.moving = false;
                    return;
                }

                if (i == this.mapSpots.length - 1) {
                    this.moving = false;
                }
            }

        }
    }

    /**
     * Resets the clip to the whole screen before drawing, so a clip left by earlier drawing cannot
     * cut off the frame.
     */
    private static void drawSprite(Graphics graphics, int x, int y, int frame, Animation2 sprite) {
        graphics.setClip(0, 0, Global.scrWidth, Global.scrHeight);
        sprite.frameAt(frame).drawAt(graphics, x, y);
    }

    /**
     * logic and paint check mapSpots for null, so after clear they do nothing until init runs
     * again.
     */
    public final void clear() {
        if (this.mapSprite != null) {
            this.mapSprite.release();
        }

        this.mapSprite = null;
        this.mapSpots = null;
        this.labelSpots = null;
    }

    public final void init() {
        this.mapSprite = new Animation2("/rpg/sprite/Bmap");
        this.mapSpots = this.mapSprite.frameAt(9).getRects();
        this.labelSpots = this.mapSprite.frameAt(8).getRects();
        this.moving = false;
        this.selectedMap = -1;
        // The move flag starts set, so the first pointer hit in logic snaps to and selects the map
        // under the starting cursor.
        this.moving = true;
        // width >> 1 halves the width, so a region at x 100 with width 40 puts the cursor at x
        // 120.
        this.cursorX = this.mapSpots[Global.curopenmap].x + (this.mapSpots[Global.curopenmap].width >> 1);
        this.cursorY = this.mapSpots[Global.curopenmap].y + (this.mapSpots[Global.curopenmap].height >> 1);
    }

    public final void load(DataInputStream stream) {
    }

    public final void save(RecordWriter writer) {
    }

    public final void logic() {
        for(int i = 0; i < Global.ismapopen.length; ++i) {
            // Regions are shifted by the same offsets paint uses, so a tap is tested against where
            // the region is drawn.
            if (Global.ismapopen[i] == 1 && this.mapSpots != null && Utils.pointerHitCellOffset(this.mapSpots, i, -this.scrollX, -this.scrollY + this.scrollOffset)) {
                this.snapToOpenMap();
                // A tap on the spot where the cursor already sits counts as confirmation: the
                // selected map is loaded at its entry coordinates from mapData, and the hero is
                // turned to the stored facing.
                if (Utils.isPointInRect(this.cursorX, this.cursorY, this.mapSpots[i].x + (this.mapSpots[i].width >> 1), this.mapSpots[i].y + (this.mapSpots[i].height >> 1), this.mapSpots[i].width, this.mapSpots[i].height)) {
                    this.snapToOpenMap();
                    if (this.selectedMap != -1) {
                        ScriptCommands.loadMap(this.game, mapIds[this.selectedMap], mapData[this.selectedMap][0], mapData[this.selectedMap][1]);
                        Global.walkHero.setFacing(mapData[this.selectedMap][2]);
                    }
                } else {
                    this.moving = true;
                    this.cursorX = this.mapSpots[i].x + (this.mapSpots[i].width >> 1);
                    this.cursorY = this.mapSpots[i].y + (this.mapSpots[i].height >> 1);
                    this.snapToOpenMap();
                }
            }
        }

    }

    public final void paint(Graphics graphics) {
        // The scroll offsets are zeroed every frame, so only scrollOffset can shift the map, and
        // only vertically.
        this.scrollX = 0;
        this.scrollY = 0;
        if (this.mapSpots == null) {
            return;
        }

        drawSprite(graphics, -this.scrollX, -this.scrollY + this.scrollOffset, 9, this.mapSprite);

        for(int i = 0; i < this.mapSpots.length; ++i) {
            if (Global.ismapopen[i] == 1) {
                // Open regions get frame 6 when their colour index is 1 and frame 5 when it is 3;
                // other colour indexes draw no marker.
                if (this.mapSpots[i].colorIndex == 1) {
                    drawSprite(graphics, this.mapSpots[i].x + (this.mapSpots[i].width >> 1) - this.scrollX, this.mapSpots[i].y + (this.mapSpots[i].height >> 1) - this.scrollY + this.scrollOffset, 6, this.mapSprite);
                }

                if (this.mapSpots[i].colorIndex == 3) {
                    drawSprite(graphics, this.mapSpots[i].x + (this.mapSpots[i].width >> 1) - this.scrollX, this.mapSpots[i].y + (this.mapSpots[i].height >> 1) - this.scrollY + this.scrollOffset, 5, this.mapSprite);
                }
            }
        }

        this.mapSprite.setAction(1, -1);
        this.mapSprite.draw(graphics, this.mapSpots[Global.curopenmap].x + (this.mapSpots[Global.curopenmap].width >> 1) - this.scrollX, this.mapSpots[Global.curopenmap].y + (this.mapSpots[Global.curopenmap].height >> 1) - this.scrollY + this.scrollOffset);
        drawSprite(graphics, this.cursorX - this.scrollX, this.cursorY - this.scrollY + this.scrollOffset, 7, this.mapSprite);
        // Frame 8 is drawn at the screen centre, and the selected map's name is centred on the
        // first label rectangle, offset from that same centre.
        drawSprite(graphics, Global.halfScrW, Global.halfScrH, 8, this.mapSprite);
        if (this.selectedMap != -1) {
            graphics.setFont(Global.font);
            Utils.drawOutlinedString(mapNames[this.selectedMap], this.labelSpots[0].x + this.labelSpots[0].width / 2 + Global.halfScrW, this.labelSpots[0].y + Global.halfScrH, 17, graphics, 16777215, 0);
        }
    }

    public final void pointerPressed(int x, int y) {
        SimpleGame.pointerX = x;
        SimpleGame.pointerY = y;
    }

    public final void pointerDragged(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
        // Release resets the shared pointer position to -1.
        SimpleGame.pointerX = -1;
        SimpleGame.pointerY = -1;
    }
}
