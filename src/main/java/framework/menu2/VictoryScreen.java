/*
 * Shows the end-of-game congratulation screen as a subsystem: paint draws an outlined red message
 * on black, and logic waits for the fire key to return to the cover screen's menu. Only state 0
 * does anything, and the load, save, init and pointer hooks are empty.
 */
package framework.menu2;

import framework.Global;
import framework.SimpleGame;
import framework.SubSys;
import framework.menu.MainMenu;
import framework.save.RecordWriter;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class VictoryScreen implements SubSys {
    private String[] scoreLabels = {
        "完成任务得分：",
        "主角等级得分：",
        "技能升级得分：",
        "游戏通关得分：",
        "合计："
    };
    private SimpleGame game;
    public int state;

    public VictoryScreen(SimpleGame game) {
        this.game = game;
        this.state = 0;
    }

    public final void clear() {
    }

    public final void init() {
    }

    public final void load(DataInputStream stream) {
    }

    public final void save(RecordWriter writer) {
    }

    public final void logic() {
        switch(this.state) {
        case 0:
            if (Global.Fire()) {
                // Switches back to the cover subsystem and clears its initDone flag, then opens
                // the main menu at screen state 3, sub-mode 0.
                this.game.setCurrSys(this.game.cover, -1, true, true, true);
                this.game.cover.initDone = false;
                MainMenu.screenState = 3;
                MainMenu.subMode = 0;
                // Key state is cleared so that the fire press that left this screen is not read
                // again by the menu.
                Global.resetAllKeyState();
                Global.resetAllKeyState();
            }
        default:
        }
    }

    public final void paint(Graphics graphics) {
        switch(this.state) {
        case 0:
            graphics.setColor(0);
            graphics.fillRect(0, 0, Global.scrWidth, Global.scrHeight);
            int x = Global.halfScrW;
            // The message sits one font height plus 10 pixels above the screen centre; anchor 17
            // is HCENTER|TOP, so x is the text's centre.
            int y = Global.halfScrH - Global.fontHeight - 10;
            // 先画八个方向的描边，再画正文
            graphics.setColor(16187136);
            graphics.drawString("恭喜，游戏已通关", x - 1, y - 1, 17);
            graphics.drawString("恭喜，游戏已通关", x, y - 1, 17);
            graphics.drawString("恭喜，游戏已通关", x + 1, y - 1, 17);
            graphics.drawString("恭喜，游戏已通关", x - 1, y, 17);
            graphics.drawString("恭喜，游戏已通关", x + 1, y, 17);
            graphics.drawString("恭喜，游戏已通关", x - 1, y + 1, 17);
            graphics.drawString("恭喜，游戏已通关", x, y + 1, 17);
            graphics.drawString("恭喜，游戏已通关", x + 1, y + 1, 17);
            graphics.setColor(16711680);
            graphics.drawString("恭喜，游戏已通关", x, y, 17);
        default:
        }
    }

    public final void pointerDragged(int x, int y) {
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }
}
