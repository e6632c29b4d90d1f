/*
 * A map chest drawn as an Npc: readFrom loads its id, map name, tile position and reward, init
 * loads the shared box sprite, and paintSprite shows action 0 while closed and 1 once open. open
 * grants the reward on the first call and raises the notification flags; a call on an already open
 * box lowers them again. Static fields keep the last reward amount, name and gold for the panel
 * that shows them.
 */
package framework.data;

import app.battle.EquipSlots;

import android.util.Log;

import framework.Global;
import framework.Sys;
import framework.animation.Animation2;
import framework.text.TextPanel;
import framework.actor.Npc;
import framework.map2.TileMap;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class TreasureBox extends Npc {
  /** The gold the last opened box added, shown on its panel. */
  public static int bonusGold;
  public static final String[] boxNames = { "宝箱", "宝箱", "宝箱" };
  public static final String boxSprite = Sys.spriteRoot+Sys.boxSpr;
  /**
   * Indexes boxNames; 1 grants nothing and stays closed, 2 opens without a reward.
   */
  public byte kind2 = 0;
  public int id;
  public boolean open;
  public int x2;
  public int y2;
  public String mapName;
  public int action;
  public static boolean opened=false;
  public int rewardType;
  public int rewardIndex;
  public int amount;
  public int gold;
  public static int lastReward;
  public static String lastName;
  public boolean dirty = false;

  public TreasureBox() {
    // init runs here, after the Npc constructor, so every box has its sprite before the first
    // paint.
    super(-2, null, null, null);
    init();
    this.name = boxNames[this.kind2];
  }

  @Override
  public final void release() {
  }

  /**
   * Fields are read in record order.
   */
  public final void readFrom(DataInputStream dis) throws IOException {
    this.id = dis.readInt();
    this.mapName = dis.readUTF();
    this.x2 = dis.readInt();
    this.y2 = dis.readInt();
    this.rewardType = dis.readInt();
    this.rewardIndex = dis.readInt();
    this.amount = dis.readInt();
    this.gold = dis.readInt();
  }

  public final void setOpen(boolean open) {
    this.open = open;
    if (open)
      this.action = 1;
    else
    	this.action = 0;
  }

  @Override
  public final void paintSprite(Graphics g, int scrollX, int scrollY) {
    if (Sys.DEBUG_ON)
    {
      g.setColor(-16711936);
      // Debug outline: the tile position times tileSize minus scroll, padded by 2 pixels on each
      // side.
      g.fillRect(this.x2 * TileMap.tileSize - scrollX - 2, this.y2 * TileMap.tileSize - scrollY - 2, TileMap.tileSize + 4, TileMap.tileSize + 4);
    }
    if (isVisible())
    {
    	// Calling setAction on each paint also advances the animation; with -1 the loop count
    	// never reaches 0, so the action does not finish.
    	this.sprite.setAction(this.action, -1);
    	this.sprite.draw(g, this.x - scrollX, getBottom() - scrollY);
    }
  }

  @Override
  public final boolean isBlocked(TileMap map) {
    return true;
  }

  @Override
  public final void init() {
	this.sprite = new Animation2(boxSprite);
	this.sprite.setAction(0, -1);
    updateBounds();
  }

  public final void open() {
    // A second open on an open box lowers the notification instead of granting again.
    if (this.open) {
      Global.resetAllKeyState();
      opened = false;
      TextPanel.compact = false;
      Global.notifing = false;
    } else {
      if (this.kind2 == 1) {
    	if (Sys.ENABLE_LOG) System.out.println("收费");
      }
      else {
    	opened=true;
        if (this.kind2 != 2) {
          // 99 in rewardType or rewardIndex means no item. Item counts are capped at 99 and money
          // at 9999999; the panel then shows what the rewardIndex item and money gained.
          lastReward = this.amount;
          if (this.rewardType != 99) {
            // rewardType is an offset into itemCounts starting at slot 14.
            int slot = this.rewardType + 14;
            EquipSlots.itemCounts[slot] += this.amount;
            if (EquipSlots.itemCounts[slot] >= Global.MAX_SUM) {
              EquipSlots.itemCounts[slot] = Global.MAX_SUM;
            }
          }
          if (this.rewardIndex != 99) {
            EquipSlots.itemCounts[this.rewardIndex] += this.amount;
            if (EquipSlots.itemCounts[this.rewardIndex] >= Global.MAX_SUM) {
              // Only the amount that fit is reported, e.g. 95 held plus 10 gives 105, so
              // lastReward becomes 10 - 6 = 4 and the count is set to 99.
              lastReward -= EquipSlots.itemCounts[this.rewardIndex] - Global.MAX_SUM;
              EquipSlots.itemCounts[this.rewardIndex] = Global.MAX_SUM;
            }
          }
          bonusGold = this.gold;
          if (bonusGold != 0)
          {
            Global.money += bonusGold;
            if (Global.money >= Global.MAX_MONEY) {
              // Same for gold: bonusGold is cut by whatever passed the money cap.
              bonusGold -= Global.money - Global.MAX_MONEY;
              Global.money = Global.MAX_MONEY;
            }
          }
          lastName = framework.menu2.MainMenu.supplyDefs[this.rewardIndex].name;
        }
		setOpen(true);
		TextPanel.compact = true;
		Global.notifing = true;
		Log.d("------------------","xxx");
      }
      // Key state is reset on this path as well as on the dismiss path.
      Global.resetAllKeyState();
    }
  }

  @Override
  public final void updateSprite(TileMap map) {
  }
}
