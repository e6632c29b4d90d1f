/*
 * Drives one battle enemy. The constructor scales its stats by the map's level. Each tick,
 * updateSprite moves its drops and projectiles, steps a per-id state machine, and turns finished
 * hit, stun and lock animations back into idle ones. Each state machine keeps its state in state2,
 * picks a script by writing scriptIndex from actionTable with scriptPos = 0, and passes it to
 * runScript with scriptTable until scriptIndex is -1 and waiting is false. The machines step only
 * while Global.noneActiveScript holds and, except for ids 42 and up, while paused is true. In
 * state 1 an enemy spawns ChaseSprite drops, and state 5 may register the script named by
 * mapEvent.extraA.
 */
package app.battle;

import framework.Global;
import framework.Sys;
import framework.animation.Animation2;
import framework.animation.ColorBox;
import framework.data.ItemInfo;
import framework.map.MapScene;
import framework.actor.Npc;
import framework.map2.TileMap;
import framework.menu2.MapLevelTable;
import framework.path.PathFinder;
import framework.script.ScriptCommands;
import framework.script.ScriptParser;
import framework.util.Utils;

import javax.microedition.lcdui.Graphics;

/**
 * Battle enemy driven by the tables below, keyed by the enemy id in enemyId. Ids 0-27 run
 * their state machine in updateSprite, 28-41 in runAi, and 42 and up in updateBossState. In each,
 * state2 0 picks a script. 1 spawns drops and recomputes Global.isalldead. 2 picks a script by
 * hitType. 3 idles. 4 runs the chosen script to its end. 5 runs the closing script.
 */
public final class Enemy extends CombatSprite
{
  /**
   * Replaced in loadEnemy by the array read from /rpg/mid/e_num.mid; loadEnemy reads its entry at
   * enemyId.
   */
  int[] midCounts = new int[48];
  /**
   * Movement offsets per sprite action. isBlocked reads midData[action][0][frame] as the
   * horizontal step and midData[action][1][frame] as the vertical step.
   */
  int[][][] midData;
  /**
   * Script sequences indexed as scriptTable[enemyId][scriptIndex] and read by runScript, with
   * scriptPos as the cursor; every sequence here ends in -2. isBlocked also reads the entry under
   * the cursor. The rows for ids 25-27 and 39-41 are empty.
   */
  public static int[][][] scriptTable;
  /**
   * Fixed HP for ids 42-47, read by the constructor as baseStats[enemyId - 42], because loadEnemy
   * does not scale stats for those ids; id 45 gets 5 HP.
   */
  int[] baseStats = { 1, 1, 2, 5, 1, 1 };
  /**
   * Counts ticks spent in state 3; reaching shortCycle or longCycle resets it to 0 and sends
   * state2 back to 0.
   */
  public int waitCounter;
  /**
   * Drop counts of the four groups in spawnDrops, copied from EnemyData in loadEnemy. Their sum
   * sizes the drops array, and groups one to four get ChaseSprite types 0, 5, 10 and 15.
   */
  public int firstGroupSize;
  public int secondGroupSize;
  public int thirdGroupSize;
  public int fourthGroupSize;
  /**
   * HP and attack rates of EnemyData, in percent, kept while loadEnemy scales them.
   */
  int hpRate;
  int attackRate;
  /**
   * Idle lengths in ticks for state 3: 36 for ids 34-36 and 12 for ids 0-33 and 37-41.
   */
  public final int shortCycle = 12;
  public final int longCycle = 36;
  /**
   * Percent cut points for ids 34-36 in runAi state 0, compared with a roll from
   * Utils.randomBelow(100). Row 0 serves HP above 70% of maximum, row 1 HP above 40%, and row 2
   * the rest. With row 2, a roll of 55 lies in [50, 70) and picks actionTable[id][1][3].
   */
  private final int[][] chanceThresholds = { new int[] { 40, 60 }, new int[] { 30, 70 }, new int[] { 15, 30, 50, 70, 100 } };
  /**
   * Its extraA names a script under /rpg/script/ that state 5 loads and registers; the string "0"
   * means there is none. It must be non-null by the time the enemy reaches state 5.
   */
  public ItemInfo mapEvent;
  /**
   * Rebuilt on each draw from the current frame's rectangles; only boxes with colorIndex 2 get an
   * HP bar.
   */
  ColorBox[] collisionBoxes;
  
  /**
   * Value of an exp drop; the other drop types ignore it. Scale 20 gives 180, or 1800 when
   * Global.isMultiple is set.
   */
  private static int expDropValue(int value)
  {
    int scaled = value * 9;
    return Global.isMultiple ? scaled * 10 : scaled;
  }
  
  /**
   * Per-id choice table with one row per enemy id 0-38; the rows for 25-27 are empty. Row 2 gives
   * the hit scripts by hitType and row 3 the script for state 1, in every group. For ids 0-24,
   * rows 0 and 1 each hold a distance at [1] and the off-screen, far and near scripts at [2], [3]
   * and [4]. Row 4 is the idle script and row 5 the closing script, which ids 3-5 lack.
   */
  static int[][][] actionTable = {
    { { 160, 100, 0, 3, 2 }, { 160, 100, 0, 3, 2 }, { 4, 5, 6 }, { 7 }, { 8 }, { 9 } },
    { { 160, 100, 0, 3, 2 }, { 160, 100, 0, 3, 2 }, { 4, 5, 6 }, { 7 }, { 8 }, { 9 } },
    { { 160, 100, 0, 3, 2 }, { 160, 100, 0, 3, 2 }, { 4, 5, 6 }, { 7 }, { 8 }, { 9 } },
    { { 100, 50, 0, 3, 1 }, { 100, 50, 0, 3, 2 }, { 4, 5, 6 }, { 7 }, { 8 } },
    { { 100, 50, 0, 3, 1 }, { 100, 50, 0, 3, 2 }, { 4, 5, 6 }, { 7 }, { 8 } },
    { { 100, 50, 0, 3, 1 }, { 100, 50, 0, 3, 2 }, { 4, 5, 6 }, { 7 }, { 8 } },
    { { 80, 64, 0, 3, 1 }, { 80, 64, 0, 3, 1 }, { 4, 5, 6 }, { 7 }, { 8 }, { 9 } },
    { { 80, 64, 0, 3, 1 }, { 80, 64, 0, 3, 1 }, { 4, 5, 6 }, { 7 }, { 8 }, { 9 } },
    { { 80, 64, 0, 3, 1 }, { 80, 64, 0, 3, 1 }, { 4, 5, 6 }, { 7 }, { 8 }, { 9 } },
    { { 100, 50, 0, 3, 1 }, { 100, 50, 0, 3, 1 }, { 4, 5, 6 }, { 7 }, { 8 }, { 9 } },
    { { 100, 50, 0, 3, 1 }, { 100, 50, 0, 3, 1 }, { 4, 5, 6 }, { 7 }, { 8 }, { 9 } },
    { { 100, 50, 0, 3, 1 }, { 100, 50, 0, 3, 1 }, { 4, 5, 6 }, { 7 }, { 8 }, { 9 } },
    { { 100, 50, 0, 3, 1 }, { 100, 50, 0, 3, 1 }, { 4, 5, 6 }, { 7 }, { 8 }, { 9 } },
    { { 120, 70, 0, 3, 1 }, { 120, 70, 0, 3, 2 }, { 4, 5, 6 }, { 7 }, { 8 }, { 9 } },
    { { 120, 70, 0, 3, 1 }, { 120, 70, 0, 3, 2 }, { 4, 5, 6 }, { 7 }, { 8 }, { 9 } },
    { { 120, 70, 0, 3, 1 }, { 120, 70, 0, 3, 2 }, { 4, 5, 6 }, { 7 }, { 8 }, { 9 } },
    { { 120, 70, 0, 3, 1 }, { 120, 70, 0, 3, 2 }, { 4, 5, 6 }, { 7 }, { 8 }, { 9 } },
    { { 100, 80, 0, 3, 1 }, { 100, 80, 0, 3, 2 }, { 4, 5, 6 }, { 7 }, { 8 }, { 9 } },
    { { 100, 80, 0, 3, 1 }, { 100, 80, 0, 3, 2 }, { 4, 5, 6 }, { 7 }, { 8 }, { 9 } },
    { { 100, 80, 0, 3, 1 }, { 100, 80, 0, 3, 2 }, { 4, 5, 6 }, { 7 }, { 8 }, { 9 } },
    { { 100, 80, 0, 3, 1 }, { 100, 80, 0, 3, 2 }, { 4, 5, 6 }, { 7 }, { 8 }, { 9 } },
    { { 100, 80, 0, 3, 1 }, { 100, 80, 0, 3, 2 }, { 4, 5, 6 }, { 7 }, { 8 }, { 9 } },
    { { 160, 50, 0, 3, 1 }, { 160, 50, 0, 3, 1 }, { 4, 5, 6 }, { 7 }, { 8 }, { 9 } },
    { { 160, 50, 0, 3, 1 }, { 160, 50, 0, 3, 1 }, { 4, 5, 6 }, { 7 }, { 8 }, { 9 } },
    { { 160, 50, 0, 3, 1 }, { 160, 50, 0, 3, 1 }, { 4, 5, 6 }, { 7 }, { 8 }, { 9 } },
    new int[0][],
    new int[0][],
    new int[0][],
    { { 200, 30, 60, 0, 1, 2 }, { 3, 4 }, { 5, 6 }, { 7 }, { 8 }, { 9 } },
    { { 200, 30, 60, 0, 1, 2 }, { 3, 4 }, { 5, 6 }, { 7 }, { 8 }, { 9 } },
    { { 200, 30, 60, 0, 1, 2 }, { 3, 4 }, { 5, 6 }, { 7 }, { 8 }, { 9 } },
    { { 200, 30, 60, 0, 1, 2 }, { 3, 4 }, { 5, 6 }, { 7 }, { 8 }, { 9 } },
    { { 200, 30, 60, 0, 1, 2 }, { 3, 4 }, { 5, 6 }, { 7 }, { 8 }, { 9 } },
    { { 200, 30, 60, 0, 1, 2 }, { 3, 4 }, { 5, 6 }, { 7 }, { 8 }, { 9 } },
    { { 170, 0 }, { 3, 4, 5, 6, 7 }, { 8, 9, 9 }, { 10 }, { 11 } },
    { { 170, 0 }, { 3, 4, 5, 6, 7 }, { 8, 9, 9 }, { 10 }, { 11 } },
    { { 170, 0 }, { 3, 4, 5, 6, 7 }, { 8, 9, 9 }, { 10 }, { 11 } },
    { { 150, 100, 50, 0 }, { 1, 2, 3, 4 }, { 5, 6, 6 }, { 7 }, { 8 }, { 9 } },
    { { 150, 100, 50, 0 }, { 1, 2, 3, 4, 5 }, { 6, 7, 7 }, { 8 }, { 9 }, { 10 } } };
  
  static 
  {
    // Built once at class load and shared by every Enemy; row i serves enemy id i, with 48 rows
    // for ids 0-47. Ids 42-47 have three or four short scripts, matching the script indexes 0-3
    // that updateBossState starts.
    scriptTable = new int[][][] {
      { { -3, 0, 1, -2 }, { -3, -11, 8, 1, -2 }, { -3, -11, 12, 1, -12, 0, -2 }, { -3, -22, -2 }, { -3, -13, 16, 1, -2 }, { -3, -13, 20, 1, -2 }, { -3, -13, 24, 1, -2 }, { -3, -14, 28, 1, -2 }, { -3, 0, 1, -2 }, { 32, -1, -16, -2 } },
      { { -3, 0, 1, -2 }, { -3, -11, 8, 1, -2 }, { -3, -11, 12, 1, -12, 0, -2 }, { -3, -22, -2 }, { -3, -13, 16, 1, -2 }, { -3, -13, 20, 1, -2 }, { -3, -13, 24, 1, -2 }, { -3, -14, 28, 1, -2 }, { -3, 0, 1, -2 }, { 32, -1, -16, -2 } },
      { { -3, 0, 1, -2 }, { -3, -11, 8, 1, -2 }, { -3, -11, 12, 1, -12, 0, -2 }, { -3, -22, -2 }, { -3, -13, 16, 1, -2 }, { -3, -13, 20, 1, -2 }, { -3, -13, 24, 1, -2 }, { -3, -14, 28, 1, -2 }, { -3, 0, 1, -2 }, { 32, 1, -16, -2 } },
      { { -3, 0, 1, -2 }, { -3, -11, 8, 1, -2 }, { -3, -11, 12, 1, -2 }, { -3, -22, -2 }, { -3, -13, 16, 1, -2 }, { -3, -13, 20, 1, -2 }, { -3, -13, 24, 1, -2 }, { -3, -14, 28, 1, -2 }, { 0, 1, -2 } },
      { { -3, 0, 1, -2 }, { -3, -11, 8, 1, -2 }, { -3, -11, 12, 1, -2 }, { -3, -22, -2 }, { -3, -13, 16, 1, -2 }, { -3, -13, 20, 1, -2 }, { -3, -13, 24, 1, -2 }, { -3, -14, 28, 1, -2 }, { 0, 1, -2 } },
      { { -3, 0, 1, -2 }, { -3, -11, 8, 1, -2 }, { -3, -11, 12, 1, -2 }, { -3, -22, -2 }, { -3, -13, 16, 1, -2 }, { -3, -13, 20, 1, -2 }, { -3, -13, 24, 1, -2 }, { -3, -14, 28, 1, -2 }, { 0, 1, -2 } },
      { { -3, 0, 1, -2 }, { -3, -11, 8, 1, -2 }, { -3, -11, 12, 1, -2 }, { -3, -22, -2 }, { -3, -13, 16, 1, -2 }, { -3, -13, 20, 1, -2 }, { -3, -13, 24, 1, -2 }, { -3, -14, 28, 1, -2 }, { -3, 0, 1, -2 }, { 32, -1, -16, -2 } },
      { { -3, 0, 1, -2 }, { -3, -11, 8, 1, -2 }, { -3, -11, 12, 1, -2 }, { -3, -22, -2 }, { -3, -13, 16, 1, -2 }, { -3, -13, 20, 1, -2 }, { -3, -13, 24, 1, -2 }, { -3, -14, 28, 1, -2 }, { -3, 0, 1, -2 }, { 32, -1, -16, -2 } },
      { { -3, 0, 1, -2 }, { -3, -11, 8, 1, -2 }, { -3, -11, 12, 1, -2 }, { -3, -22, -2 }, { -3, -13, 16, 1, -2 }, { -3, -13, 20, 1, -2 }, { -3, -13, 24, 1, -2 }, { -3, -14, 28, 1, -2 }, { -3, 0, 1, -2 }, { 32, -1, -16, -2 } },
      { { -3, 0, 1, -2 }, { -3, -11, 8, 1, -2 }, { -3, -11, 12, 1, -2 }, { -3, -22, -2 }, { -3, -13, 16, 1, -2 }, { -3, -13, 20, 1, -2 }, { -3, -13, 24, 1, -2 }, { -3, -14, 28, 1, -2 }, { -3, 0, 1, -2 }, { 32, -1, -16, -2 } },
      { { -3, 0, 1, -2 }, { -3, -11, 8, 1, -2 }, { -3, -11, 12, 1, -2 }, { -3, -22, -2 }, { -3, -13, 16, 1, -2 }, { -3, -13, 20, 1, -2 }, { -3, -13, 24, 1, -2 }, { -3, -14, 28, 1, -2 }, { -3, 0, 1, -2 }, { 32, -1, -16, -2 } },
      { { -3, 0, 1, -2 }, { -3, -11, 8, 1, -2 }, { -3, -11, 12, 1, -2 }, { -3, -22, -2 }, { -3, -13, 16, 1, -2 }, { -3, -13, 20, 1, -2 }, { -3, -13, 24, 1, -2 }, { -3, -14, 28, 1, -2 }, { -3, 0, 1, -2 }, { 32, -1, -16, -2 } },
      { { -3, 0, 1, -2 }, { -3, -11, 8, 1, -2 }, { -3, -11, 12, 1, -2 }, { -3, -22, -2 }, { -3, -13, 16, 1, -2 }, { -3, -13, 20, 1, -2 }, { -3, -13, 24, 1, -2 }, { -3, -14, 28, 1, -2 }, { -3, 0, 1, -2 }, { 32, -1, -16, -2 } },
      { { -3, 0, 1, -2 }, { -3, -11, 8, 1, -2 }, { -3, -11, 12, 1, -2 }, { -3, -22, -2 }, { -3, -13, 16, 1, -2 }, { -3, -13, 20, 1, -2 }, { -3, -13, 24, 1, -2 }, { -3, -14, 28, 1, -2 }, { -3, 0, 1, -2 }, { 32, -1, -16, -2 } },
      { { -3, 0, 1, -2 }, { -3, -11, 8, 1, -2 }, { -3, -11, 12, 1, -2 }, { -3, -22, -2 }, { -3, -13, 16, 1, -2 }, { -3, -13, 20, 1, -2 }, { -3, -13, 24, 1, -2 }, { -3, -14, 28, 1, -2 }, { -3, 0, 1, -2 }, { 32, -1, -16, -2 } },
      { { -3, 0, 1, -2 }, { -3, -11, 8, 1, -2 }, { -3, -11, 12, 1, -2 }, { -3, -22, -2 }, { -3, -13, 16, 1, -2 }, { -3, -13, 20, 1, -2 }, { -3, -13, 24, 1, -2 }, { -3, -14, 28, 1, -2 }, { -3, 0, 1, -2 }, { 32, -1, -16, -2 } },
      { { -3, 0, 1, -2 }, { -3, -11, 8, 1, -2 }, { -3, -11, 12, 1, -2 }, { -3, -22, -2 }, { -3, -13, 16, 1, -2 }, { -3, -13, 20, 1, -2 }, { -3, -13, 24, 1, -2 }, { -3, -14, 28, 1, -2 }, { -3, 0, 1, -2 }, { 32, -1, -16, -2 } },
      { { -3, 0, 1, -2 }, { -3, -11, 8, 1, -2 }, { -3, -11, 12, 1, -2 }, { -3, -22, -2 }, { -3, -13, 16, 1, -2 }, { -3, -13, 20, 1, -2 }, { -3, -13, 24, 1, -2 }, { -3, -14, 28, 1, -2 }, { -3, 0, 1, -2 }, { 32, -1, -16, -2 } },
      { { -3, 0, 1, -2 }, { -3, -11, 8, 1, -2 }, { -3, -11, 12, 1, -2 }, { -3, -22, -2 }, { -3, -13, 16, 1, -2 }, { -3, -13, 20, 1, -2 }, { -3, -13, 24, 1, -2 }, { -3, -14, 28, 1, -2 }, { -3, 0, 1, -2 }, { 32, -1, -16, -2 } },
      { { -3, 0, 1, -2 }, { -3, -11, 8, 1, -2 }, { -3, -11, 12, 1, -2 }, { -3, -22, -2 }, { -3, -13, 16, 1, -2 }, { -3, -13, 20, 1, -2 }, { -3, -13, 24, 1, -2 }, { -3, -14, 28, 1, -2 }, { -3, 0, 1, -2 }, { 32, -1, -16, -2 } },
      { { -3, 0, 1, -2 }, { -3, -11, 8, 1, -2 }, { -3, -11, 12, 1, -2 }, { -3, -22, -2 }, { -3, -13, 16, 1, -2 }, { -3, -13, 20, 1, -2 }, { -3, -13, 24, 1, -2 }, { -3, -14, 28, 1, -2 }, { -3, 0, 1, -2 }, { 32, -1, -16, -2 } },
      { { -3, 0, 1, -2 }, { -3, -11, 8, 1, -2 }, { -3, -11, 12, 1, -2 }, { -3, -22, -2 }, { -3, -13, 16, 1, -2 }, { -3, -13, 20, 1, -2 }, { -3, -13, 24, 1, -2 }, { -3, -14, 28, 1, -2 }, { -3, 0, 1, -2 }, { 32, -1, -16, -2 } },
      { { -3, 0, 1, -2 }, { -3, -11, 8, 1, -2 }, { -3, -11, 12, 1, -12, 0, -2 }, { -3, -22, -2 }, { -3, -13, 16, 1, -2 }, { -3, -13, 20, 1, -2 }, { -3, -13, 24, 1, -2 }, { -3, -14, 28, 1, -2 }, { -3, 0, 1, -2 }, { 32, -1, -16, -2 } },
      { { -3, 0, 1, -2 }, { -3, -11, 8, 1, -2 }, { -3, -11, 12, 1, -12, 0, -2 }, { -3, -22, -2 }, { -3, -13, 16, 1, -2 }, { -3, -13, 20, 1, -2 }, { -3, -13, 24, 1, -2 }, { -3, -14, 28, 1, -2 }, { -3, 0, 1, -2 }, { 32, -1, -16, -2 } },
      { { -3, 0, 1, -2 }, { -3, -11, 8, 1, -2 }, { -3, -11, 12, 1, -12, 0, -2 }, { -3, -22, -2 }, { -3, -13, 16, 1, -2 }, { -3, -13, 20, 1, -2 }, { -3, -13, 24, 1, -2 }, { -3, -14, 28, 1, -2 }, { -3, 0, 1, -2 }, { 32, -1, -16, -2 } },
      new int[0][],
      new int[0][],
      new int[0][],
      { { -3, -22, -2 }, { -3, -11, 5, 1, -2 }, { -3, -11, 6, 1, -2 }, { -3, 3, 1, -2 }, { -3, 2, 1, -2 }, { -3, -13, 7, 1, -2 }, { -3, -13, 7, 1, -2 }, { -3, -14, 8, 1, -2 }, { -3, 0, 1, -2 }, { 9, -1, -16, -2 } },
      { { -3, -22, -2 }, { -3, -11, 5, 1, -2 }, { -3, -11, 6, 1, -2 }, { -3, 3, 1, -2 }, { -3, 2, 1, -2 }, { -3, -13, 7, 1, -2 }, { -3, -13, 7, 1, -2 }, { -3, -14, 8, 1, -2 }, { -3, 0, 1, -2 }, { 9, -1, -16, -2 } },
      { { -3, -22, -2 }, { -3, -11, 5, 1, -2 }, { -3, -11, 6, 1, -2 }, { -3, 3, 1, -2 }, { -3, 2, 1, -2 }, { -3, -13, 7, 1, -2 }, { -3, -13, 7, 1, -2 }, { -3, -14, 8, 1, -2 }, { -3, 0, 1, -2 }, { 9, -1, -16, -2 } },
      { { -3, -22, -2 }, { -3, -11, 5, 1, -2 }, { -3, -11, 6, 1, -2 }, { -3, 3, 1, -2 }, { -3, 2, 1, -2 }, { -3, -13, 7, 1, -2 }, { -3, -13, 7, 1, -2 }, { -3, -14, 8, 1, -2 }, { -3, 0, 1, -2 }, { 9, -1, -16, -2 } },
      { { -3, -22, -2 }, { -3, -11, 5, 1, -2 }, { -3, -11, 6, 1, -2 }, { -3, 3, 1, -2 }, { -3, 2, 1, -2 }, { -3, -13, 7, 1, -2 }, { -3, -13, 7, 1, -2 }, { -3, -14, 8, 1, -2 }, { -3, 0, 1, -2 }, { 9, -1, -16, -2 } },
      { { -3, -22, -2 }, { -3, -11, 5, 1, -2 }, { -3, -11, 6, 1, -2 }, { -3, 3, 1, -2 }, { -3, 2, 1, -2 }, { -3, -13, 7, 1, -2 }, { -3, -13, 7, 1, -2 }, { -3, -14, 8, 1, -2 }, { -3, 0, 1, -2 }, { 9, -1, -16, -2 } },
      { { -3, 0, 1, -2 }, { -3, 1, 1, -2 }, { -3, 2, 1, -2 }, { -3, 3, 1, -2 }, { -3, 4, 1, -2 }, { -3, 5, 1, -2 }, { -3, 6, 1, -2 }, { -3, 7, 1, -2 }, { -3, -13, 0, 1, -2 }, { -3, -13, 8, 1, -2 }, { -3, -14, 9, 1, -2 }, { 10, -1, -16, -2 } },
      { { -3, 0, 1, -2 }, { -3, 1, 1, -2 }, { -3, 2, 1, -2 }, { -3, 3, 1, -2 }, { -3, 4, 1, -2 }, { -3, 5, 1, -2 }, { -3, 6, 1, -2 }, { -3, 7, 1, -2 }, { -3, -13, 0, 1, -2 }, { -3, -13, 8, 1, -2 }, { -3, -14, 9, 1, -2 }, { 10, -1, -16, -2 } },
      { { -3, 0, 1, -2 }, { -3, 1, 1, -2 }, { -3, 2, 1, -2 }, { -3, 3, 1, -2 }, { -3, 4, 1, -2 }, { -3, 5, 1, -2 }, { -3, 6, 1, -2 }, { -3, 7, 1, -2 }, { -3, -13, 0, 1, -2 }, { -3, -13, 8, 1, -2 }, { -3, -14, 9, 1, -2 }, { 10, -1, -16, -2 } },
      { { -3, -22, -2 }, { -3, -11, 8, 1, -2 }, { -3, -11, 12, 1, -2 }, { -3, -11, 16, 1, -2 }, { -3, -11, 24, 1, -12, 1, -2 }, { -3, -13, 0, 1, -2 }, { -3, -13, 33, 1, -2 }, { -3, -14, 37, 1, -2 }, { -3, 0, 1, -2 }, { 48, -1, -16, -2 } },
      { { -3, -22, -2 }, { -3, -11, 8, 1, -2 }, { -3, -11, 12, 1, -2 }, { -3, -11, 16, 1, -2 }, { -3, -11, 20, 1, -2 }, { -3, -11, 24, 1, -12, 2, -2 }, { -3, -13, 0, 1, -2 }, { -3, -13, 33, 1, -2 }, { -3, -14, 37, 1, -2 }, { -3, 0, 1, -2 }, { 41, -1, -16, -2 } },
      new int[0][],
      new int[0][],
      new int[0][],
      { { 0, -1, -2 }, { 0, -1, -2 }, { -14, 1, 1, 2, 0, -16, -2 } },
      { { 0, -1, -2 }, { 0, -1, -2 }, { -14, 1, 1, 2, 0, -16, -2 } },
      { { 0, -1, -2 }, { 1, 1, 2, -1, -2 }, { -14, 3, 1, 4, 0, -16, -2 }, { 2, -1, -2 } },
      { { 0, -1, -2 }, { 1, 1, 0, -1, -2 }, { -14, 2, 1, 3, 0, -16, -2 } },
      { { 0, -1, -2 }, { 0, -1, -2 }, { -14, 1, 1, 2, 0, -16, -2 } },
      { { 0, -1, -2 }, { 0, -1, -2 }, { -14, 1, 1, 2, 0, -16, -2 } } };
  }
  
  /**
   * Order matters. scale must be chosen before loadEnemy, which scales HP, attack and defense by
   * it. The boss HP override must come after loadEnemy, because loadEnemy leaves hp as the super
   * constructor set it for ids 42 and up.
   */
  public Enemy(MapScene mapScene, int enemyId, PathFinder pathFinder, Npc followTarget, TileMap worldMap, ItemInfo info)
  {
    super(-1, followTarget, pathFinder, worldMap);
    // Scale comes from the first MapLevelTable entry whose mapId plus ".map" equals the map name. With
    // no match, scale keeps the value set by the super constructor.
    for (int k = 0; k < MapLevelTable.entries.length; k++) {
      // For mapId 7 the candidate is "7.map", which is compared with worldMap.mapName.
      if (new StringBuilder(String.valueOf(MapLevelTable.entries[k].mapId)).append(".map").toString().equals(worldMap.mapName)) {
        this.scale = MapLevelTable.entries[k].level;
        break;
      }
    }
    // enemyId holds the enemy id for the life of this object. actionTable, scriptTable,
    // baseStats and the id ranges in every method are keyed by it.
    this.enemyId = enemyId;
    
    loadEnemy(enemyId);
    
    this.mapEvent = info;
    this.pathFinder = pathFinder;
    this.moveMode = 3;
    // Ids 42-47 take fixed HP from baseStats, the same value for current and maximum. hp[0] is
    // current and hp[1] is maximum, as the HP bar and updateBossState read them.
    if (this.enemyId >= 42) {
      this.hp[0] = (this.hp[1] = this.baseStats[(this.enemyId - 42)]);
    }
    // Ids 15, 21 and 28-38 register with the scene's boss HP display; draw gives none of these ids
    // a bar of its own.
    if ((enemyId == 15) || (enemyId == 21) || (enemyId >= 28 && enemyId <= 38)) {
      mapScene.addBossHp(this);
    }
  }
  
  /**
   * Loads the sprite, movement data and stats for one enemy id. It needs scale already set, and it
   * leaves stats unscaled for ids 42 and up.
   */
  private void loadEnemy(int enemyId)
  {
    // Any previous sprite is released before a new Animation2 takes its place.
    if (this.sprite != null) {
      this.sprite.release();
      this.sprite = null;
    }
    this.sprite = new Animation2(Sys.spriteRoot + Global.enemys[enemyId].path);
    // e_num.mid is read on every call, even when midData is already loaded.
    this.midCounts = Utils.readIntArray("/rpg/mid/e_num.mid");
    // midData is read only while it is null, so it keeps the data of the first id loaded.
    if (this.midData == null)
    {
      this.midData = new int[this.midCounts[enemyId]][][];
      this.midData = Utils.readIntCube(Sys.midRoot + Global.enemys[enemyId].path + ".mid");
      for (int k = 0; k < this.midData.length; k++) {
      }
    }
    this.name = Global.enemys[enemyId].name;
    this.sprite.setAction(0, -1);
    this.moved = true;
    this.updateBounds();
    this.spriteLoaded = true;
    // paused must be true for updateSprite and runAi to step the state machines. Ids 3-5 clear it
    // when their hit or lock animation ends, which stops their machine.
    this.paused = true;
    this.hpRate = EnemyData.enemies[enemyId].hpRate;
    this.attackRate = EnemyData.enemies[enemyId].attackRate;
    // defense first holds EnemyData's defense rate; for ids below 42 it is rescaled further down
    // from this value.
    this.defense = EnemyData.enemies[enemyId].defenseRate;
    this.damageRatio = EnemyData.enemies[enemyId].ability;
    this.moveStep = EnemyData.enemies[enemyId].step;
    this.firstGroupSize = EnemyData.enemies[enemyId].firstGroup;
    this.secondGroupSize = EnemyData.enemies[enemyId].secondGroup;
    this.thirdGroupSize = EnemyData.enemies[enemyId].thirdGroup;
    this.fourthGroupSize = EnemyData.enemies[enemyId].fourthGroup;
    setStepSize(EnemyData.enemies[enemyId].step);
    // One slot per spriteTable row. Only rows 0-2 get arrays, each spriteTable[k][4] entries by 15
    // ints, and the other slots stay null.
    this.projectiles = new int[this.spriteTable.length][][];
    for (int k = 0; k < this.projectiles.length; k++) {
      if (Utils.indexOfByte((byte)k, new byte[] { 0, 1, 2 }) >= 0) {
        this.projectiles[k] = new int[this.spriteTable[k][4]][15];
      }
    }
    // HP, attack and defense grow with the map scale, and integer division truncates. With scale 50
    // and hpRate 20, HP is (100 + 1000) * 20 / 100 = 220. Attack rate 10 gives (50 + 20) * 10 /
    // 100 = 7, and defense rate 10 gives (50 + 50) * 10 / 100 = 10.
    if (enemyId < 42)
    {
      // hp[0] and hp[1] start equal, so the enemy begins at full health.
      this.hp = new int[] { (this.scale * 2 + 1000) * this.hpRate / 100, (this.scale * 2 + 1000) * this.hpRate / 100 };
      this.attack = ((this.scale + 20) * this.attackRate / 100);
      this.defense = ((this.scale + 50) * this.defense / 100);
    }
    setBehaviorType(0);
  }

  /**
   * The body and HP bar are drawn only while the sprite exists and is visible. Projectiles, hit
   * effects, damage numbers and drops are drawn afterwards regardless, with drops last so they sit
   * on top.
   */
  @Override
  public final void draw(Graphics graphics, int camX, int camY)
  {
    int k = 0;
    if (this.sprite != null && isVisible())
    {
      super.draw(graphics, camX, camY);
      // Only ids under 28, other than 15 and 21, get a bar, and only while their HP is above 0.
      if (this.enemyId != 15 && this.enemyId != 21 && this.enemyId < 28 && this.hp[0] > 0)
      {
        this.collisionBoxes = null;
        this.collisionBoxes = this.sprite.currentFrame().getRects();
        for (int n = 0; n < this.collisionBoxes.length; n++) {
          // health bar above the box of type 2
          if (this.collisionBoxes[n].colorIndex == 2)
          {
            graphics.setColor(0);
            // A 24-pixel outline centred on x, four pixels above the top of the box.
            graphics.drawRect(this.x - 12 - camX, this.y + this.collisionBoxes[n].y - 4 - camY, 24, 4);
            graphics.setColor(16711680);
            // The width scales current HP over maximum HP to at most 23 pixels, which fits inside
            // the outline: 110 of 220 HP gives 110 * 23 / 220 = 11. hp[1] must not be 0.
            int barWidth = this.hp[0] * 23 / this.hp[1];
            graphics.fillRect(this.x - 11 - camX, this.y + this.collisionBoxes[n].y - 3 - camY, barWidth, 3);
          }
        }
      }
    }
    drawProjectile(graphics, camX, camY, this.slot, this.sprite);
    // Hit effects whose entry [7] is positive and whose [0] is zero are stepped and drawn at the
    // enemy's screen position with the matching child animation.
    for (int n = 0; n < this.sprite.hitState.length; n++) {
      if (this.sprite.hitState[n][7] > 0 && this.sprite.hitState[n][0] == 0) {
        Animation2.stepAndDraw(this.sprite.hitState[n], this.x - camX, this.y - camY, graphics, this.sprite.children[n]);
      }
    }
    for (int n = 0; n < this.frameData.length; n++) {
      drawDamageText(graphics, damageTextFrames, camX, camY, this.frameData[n]);
    }
    // Drops with spriteType -1 are skipped, the same filter updateSprite uses when moving them.
    if (this.drops != null) {
      for (; k < this.drops.length; k++) {
        if (this.drops[k] != null && this.drops[k].spriteType != -1) {
          this.drops[k].draw(graphics, camX, camY);
        }
      }
    }
  }

  /**
   * Returns whether the enemy moved. It moves only while a script runs and the entry under
   * scriptPos is below 0 or above 4: entry -3 moves it, entry 1 does not. The step comes from
   * midData for the sprite's current action and frame.
   */
  @Override
  public final boolean isBlocked(TileMap worldMap)
  {
    boolean moving = false;
    if (this.scriptIndex != -1 && (scriptTable[this.enemyId][this.scriptIndex][this.scriptPos] < 0 || scriptTable[this.enemyId][this.scriptIndex][this.scriptPos] > 4))
    {
      if (this.sprite != null) {
        setTarget(this.midData[this.sprite.actionIndex][0][this.sprite.frameIndex], this.midData[this.sprite.actionIndex][1][this.sprite.frameIndex]);
      }
      // Direction 0-3 moves up, down, left or right. Vertical steps use target[1] and
      // horizontal steps use target[0].
      switch (getDirection())
      {
      case 0: 
        moveUp(worldMap, DIR_SIGNS[0] * this.target[1]);
        break;
      case 1: 
        moveDown(worldMap, DIR_SIGNS[1] * this.target[1]);
        break;
      case 2: 
        moveLeft(worldMap, this.target[0] * DIR_SIGNS[2]);
        break;
      case 3: 
        moveRight(worldMap, this.target[0] * DIR_SIGNS[3]);
        break;
      default: 
        break;
      }
      // moving becomes true once this branch is taken, even when getDirection returns a value
      // outside 0-3 and nothing moves.
      moving = true;
    }
    return moving;
  }

  /**
   * Each tick, drops move and projectiles spawn and update first. Then, only while
   * Global.noneActiveScript holds, the machine for ids 0-27 runs, followed by runAi and
   * updateBossState, which act only on their own id ranges. The animation bookkeeping at the end
   * runs every tick, whatever the script state.
   */
  @Override
  public final void updateSprite(TileMap worldMap)
  {
    if (this.drops != null) {
      for (int k = 0; k < this.drops.length; k++) {
        if ((this.drops[k] != null) && (this.drops[k].spriteType != -1)) {
          this.drops[k].move();
        }
      }
    }
    spawnProjectiles(worldMap, worldMap.camX, worldMap.camY, sprite);
    updateProjectiles(sprite);
    if (Global.noneActiveScript)
    {
      Hero walkHero = Global.walkHero;
      if (this.paused && this.enemyId <= 27)
      {
        // The label lets the ids with a fixed row-0 choice skip the scale-based choice below. The
        // later state checks still run in this tick, so the chosen script starts at once in state
        // 4.
        label3: if (this.state2 == 0)
        {
          // Ids 0-2, 6-12 and 22-24 always use row 0 of actionTable.
          if (((this.enemyId >= 0 && this.enemyId <= 2) || (this.enemyId >= 6 && this.enemyId <= 12) || (this.enemyId >= 22 && this.enemyId <= 24)))
          {
            // Off-screen picks [2]; on-screen within distance [1] of the follower picks [4], and
            // otherwise [3]. For id 0 with row 0, the distance is 100 and the scripts are 0, 2 and
            // 3.
            if (isOnScreen()) { 
              if (isNear(this.follower, actionTable[this.enemyId][0][1])) {
                this.scriptIndex = actionTable[this.enemyId][0][4];
                this.scriptPos = 0;
              } else {
                this.scriptIndex = actionTable[this.enemyId][0][3];
                this.scriptPos = 0;
              }
            }
            else {
              this.scriptIndex = actionTable[this.enemyId][0][2];
              this.scriptPos = 0;
            }
            this.moved = true;
            this.state2 = 4;
            break label3;
          }
          // The other ids use row 0 while the follower's scale is below 1000 and row 1 from 1000
          // up. For id 3 the near script is 1 in row 0 and 2 in row 1.
          if (this.follower.scale < 1000)
          {
            if (isOnScreen()) { 
              if (isNear(this.follower, actionTable[this.enemyId][0][1])) {
                this.scriptIndex = actionTable[this.enemyId][0][4];
                this.scriptPos = 0;
              } else {
                this.scriptIndex = actionTable[this.enemyId][0][3];
                this.scriptPos = 0;
              }
            }
            else {
              this.scriptIndex = actionTable[this.enemyId][0][2];
              this.scriptPos = 0;
            }
          }
          else if (isOnScreen()) { 
            if (isNear(this.follower, actionTable[this.enemyId][1][1])) {
              this.scriptIndex = actionTable[this.enemyId][1][4];
              this.scriptPos = 0;
            }
            else {
              this.scriptIndex = actionTable[this.enemyId][1][3];
              this.scriptPos = 0;
            }
          }
          else {
            this.scriptIndex = actionTable[this.enemyId][1][2];
            this.scriptPos = 0;
          }
          this.moved = true;
          this.state2 = 4;
        }
        // State 1 starts the row-3 script after spawning drops. Ids 3-5 keep spriteLoaded set; all
        // other ids clear it.
        if (this.state2 == 1)
        {
          reset();
          spawnDrops();
          this.scriptIndex = actionTable[this.enemyId][3][0];
          if (this.enemyId < 3 || this.enemyId > 5) {
            this.spriteLoaded = false;
          }
          // Recomputed here; state 5, in this enemy and in others, compares it with 1 before
          // loading the mapEvent script.
          Global.isalldead = isAreaClear();
          this.scriptPos = 0;
          this.moved = true;
          this.state2 = 4;
        }
        if (this.state2 == 2)
        {
          reset();
          // hitType 0, 1 and 2 pick [2][0], [2][1] and [2][2]. Any other value keeps the previous
          // scriptIndex, which then runs again from position 0.
          switch (this.hitType)
          {
          case 0: 
            this.scriptIndex = actionTable[this.enemyId][2][0];
            break;
          case 1: 
            this.scriptIndex = actionTable[this.enemyId][2][1];
            break;
          case 2: 
            this.scriptIndex = actionTable[this.enemyId][2][2];
          }
          
          this.scriptPos = 0;
          this.moved = true;
          this.state2 = 4;
        }
        if (this.state2 == 3)
        {
          // The idle script gets the walking hero's coordinates, as do the scripts in states 4 and
          // 5. After shortCycle ticks, state 0 chooses again.
          runScript(scriptTable, this.enemyId, walkHero.x, walkHero.y);
          this.waitCounter += 1;
          if (this.waitCounter >= shortCycle)
          {
            this.waitCounter = 0;
            this.state2 = 0;
          }
        }
        // State 4 ends once scriptIndex is -1 and waiting is false. A living enemy moves to the
        // row-4 idle script in state 3. A dead one moves to the row-5 closing script in state 5,
        // except ids 3-5, which stay in state 4 until the end of their animation hides them.
        if (this.state2 == 4)
        {
          runScript(scriptTable, this.enemyId, walkHero.x, walkHero.y);
          if ((this.scriptIndex == -1) && (!this.waiting)) {
            if (this.hp[0] > 0)
            {
              this.scriptIndex = actionTable[this.enemyId][4][0];
              this.scriptPos = 0;
              this.moved = true;
              this.state2 = 3;
            }
            else if (this.enemyId < 3 || this.enemyId > 5)
            {
              this.scriptIndex = actionTable[this.enemyId][5][0];
              this.scriptPos = 0;
              this.moved = true;
              this.state2 = 5;
            }
          }
        }
        // Id 0 loads the mapEvent script whenever extraA is not "0"; other ids also need
        // Global.isalldead to equal 1. reviveHero runs first, so a hero at 0 HP is back at 10
        // before the script starts.
        if (this.state2 == 5)
        {
          runScript(scriptTable, this.enemyId, walkHero.x, walkHero.y);
          if (this.enemyId == 0)
          {
            if (!this.mapEvent.extraA.equals("0"))
            {
              reviveHero();
              ScriptParser.registerScript(ScriptParser.loadScript("/rpg/script/" + this.mapEvent.extraA, this, true));
            }
          } else if (Global.isalldead == 1)
          {
            if (!this.mapEvent.extraA.equals("0"))
            {
              reviveHero();
              ScriptParser.registerScript(ScriptParser.loadScript("/rpg/script/" + this.mapEvent.extraA, this, true));
            }
          }
        }
      }
      // Called for every id. runAi acts only on paused ids 28-41 and updateBossState only on ids
      // 42 and up, so at most one machine steps for each enemy.
      runAi(Global.walkHero);
      updateBossState();
    }
    if (this.sprite != null)
    {
      attackNearby(worldMap, this.sprite);
      // While waiting, ids up to 36 hold a standing pose: action 1 for ids 28-33, and direction +
      // 4 for the rest. Ids 37 and up fall to the branch below.
      if ((this.enemyId <= 36) && (this.waiting))
      {
        if ((this.enemyId >= 28 && this.enemyId <= 33))
        {
          this.sprite.setAction(1, -1);
        }
        else
        {
          this.sprite.setAction(getDirection() + 4, -1);
        }
      }
      else
      {
        // setAction with the current action keeps it playing; the checks below act only once
        // isFinished reports its end.
        this.sprite.setAction(this.sprite.actionIndex, 1);
        if (this.enemyId <= 27)
        {
          // For ids 0-27, actions 8-15 end a hit and clear frozen, 16-27 end a stun and clear
          // stunned, and 28-31 end a lock and clear locked. Afterwards the sprite returns to its
          // direction's action 0-3 for one loop, or after a lock to direction + 32 looping, so
          // direction 2 gives action 34.
          if ((this.sprite.actionIndex >= 8) && (this.sprite.actionIndex < 16))
          {
            if (this.sprite.isFinished())
            {
              this.frozen = false;
              // Ids 3-5 vanish instead: paused and spriteLoaded are cleared and the sprite is
              // hidden, which also stops their state machine.
              if (this.enemyId >= 3 && this.enemyId <= 5)
              {
                this.paused = false;
                this.spriteLoaded = false;
                setVisible(false);
              }
              else
              {
                this.sprite.jumpTo(getDirection());
                this.sprite.setLoops(1);
              }
            }
          }
          else if ((this.sprite.actionIndex >= 16) && (this.sprite.actionIndex < 28))
          {
            if (this.sprite.isFinished())
            {
              this.stunned = false;
              this.sprite.jumpTo(getDirection());
              this.sprite.setLoops(1);
            }
          }
          else if ((this.sprite.actionIndex >= 28) && (this.sprite.actionIndex <= 31))
          {
            if (this.sprite.isFinished())
            {
              this.locked = false;
              if (this.enemyId >= 3 && this.enemyId <= 5)
              {
                this.paused = false;
                this.spriteLoaded = false;
                setVisible(false);
              }
              else
              {
                this.sprite.jumpTo(getDirection() + 32);
                this.sprite.setLoops(-1);
              }
            }
          }
        }
        else if ((this.enemyId >= 28 && this.enemyId <= 33))
        {
          // Ids 28-33 use fixed action numbers: 2 clears frozen2, 3 clears stunned2, 4-6 clear
          // frozen, 7 clears stunned and 8 clears locked. They return to actions 1, 2, 0 and 0,
          // or, after 8, loop action 9.
          if (this.sprite.actionIndex == 2)
          {
            if (this.sprite.isFinished())
            {
              this.frozen2 = false;
              this.sprite.jumpTo(1);
              this.sprite.setLoops(1);
            }
          }
          else if (this.sprite.actionIndex == 3)
          {
            if (this.sprite.isFinished())
            {
              this.stunned2 = false;
              // State 6 makes runAi choose actionTable[id][1][1] on a later tick, because runAi
              // has already run in this one.
              this.state2 = 6;
              this.sprite.jumpTo(2);
              this.sprite.setLoops(1);
            }
          }
          else if ((this.sprite.actionIndex >= 4) && (this.sprite.actionIndex <= 6))
          {
            if (this.sprite.isFinished())
            {
              this.frozen = false;
              this.sprite.jumpTo(0);
              this.sprite.setLoops(1);
            }
          }
          else if (this.sprite.actionIndex == 7)
          {
            if (this.sprite.isFinished())
            {
              this.stunned = false;
              this.sprite.jumpTo(0);
              this.sprite.setLoops(1);
            }
          }
          else if (this.sprite.actionIndex == 8)
          {
            if (this.sprite.isFinished())
            {
              this.locked = false;
              this.sprite.jumpTo(9);
              this.sprite.setLoops(-1);
            }
          }
        }
        else if ((this.enemyId >= 34 && this.enemyId <= 36))
        {
          // For ids 34-36, actions 3-7 clear frozen, 8 clears stunned and 9 clears locked; the
          // sprite returns to action 0, or after 9 loops action 10.
          if ((this.sprite.actionIndex >= 3 && this.sprite.actionIndex <= 7))
          {
            // While frame id 15 of action 5 is current, a screen shock starts with one of two
            // patterns, chosen at random.
            if ((this.sprite.actionIndex == 5) && (this.sprite.currentFrame().id == 15)) {
              int swordPattern = Utils.randomBelow(2);
              if (swordPattern == 0) 
                ScriptCommands.setShock(6, 0); 
              else
                ScriptCommands.setShock(6, 1);
            }
            if (this.sprite.isFinished())
            {
              this.frozen = false;
              this.sprite.jumpTo(0);
              this.sprite.setLoops(1);
            }
          }
          else if (this.sprite.actionIndex == 8)
          {
            if (this.sprite.isFinished())
            {
              this.stunned = false;
              this.sprite.jumpTo(0);
              this.sprite.setLoops(1);
            }
          }
          else if (this.sprite.actionIndex == 9)
          {
            if (this.sprite.isFinished())
            {
              this.locked = false;
              this.sprite.jumpTo(10);
              this.sprite.setLoops(-1);
            }
          }
        }
        else if ((this.enemyId == 37 || this.enemyId == 38))
        {
          // For ids 37 and 38, actions 8-27 clear frozen and 33-36 clear stunned, returning to the
          // direction's action; 37-40 clear locked and loop action 37.
          if ((this.sprite.actionIndex >= 8 && this.sprite.actionIndex < 28)) 
          {
            if (this.sprite.isFinished())
            {
              this.frozen = false;
              this.sprite.jumpTo(getDirection());
              this.sprite.setLoops(1);
            }
          }
          else if ((this.sprite.actionIndex >= 33 && this.sprite.actionIndex < 37)) 
          {
            if (this.sprite.isFinished())
            {
              this.stunned = false;
              this.sprite.jumpTo(getDirection());
              this.sprite.setLoops(1);
            }
          }
          else if ((this.sprite.actionIndex >= 37 && this.sprite.actionIndex <= 40))
          {
            if (this.sprite.isFinished())
            {
              this.locked = false;
              this.sprite.jumpTo(37);
              this.sprite.setLoops(-1);
            }
          }
        }
      }
    }
  }
  
  /**
   * Replaces drops with a new array whose length is the sum of the four group sizes; a total of
   * zero gives an empty array. Every drop starts at the enemy's position with a direction from
   * Utils.randomBelow(8). With sizes 2, 1, 0 and 1, indexes 0-1 get type 0, index 2 type 5 and
   * index 3 type 15. All types carry expDropValue(scale).
   */
  private void spawnDrops()
  {
    this.drops = new ChaseSprite[this.firstGroupSize + this.secondGroupSize + this.thirdGroupSize + this.fourthGroupSize];
    for (int k = 0; k < this.drops.length; k++)
    {
      int direction = Utils.randomBelow(8);
      if (k < this.firstGroupSize)
      {
        this.drops[k] = new ChaseSprite(0, this.x, this.y, direction);
        this.drops[k].setDropValue(expDropValue(this.scale));
      }
      else if (k < this.firstGroupSize + this.secondGroupSize)
      {
        this.drops[k] = new ChaseSprite(5, this.x, this.y, direction);
        this.drops[k].setDropValue(expDropValue(this.scale));
      }
      else if (k < this.firstGroupSize + this.secondGroupSize + this.thirdGroupSize)
      {
        this.drops[k] = new ChaseSprite(10, this.x, this.y, direction);
        this.drops[k].setDropValue(expDropValue(this.scale));
      }
      else
      {
        this.drops[k] = new ChaseSprite(15, this.x, this.y, direction);
        this.drops[k].setDropValue(expDropValue(this.scale));
      }
    }
  }
  
  /**
   * Acts only when the walking hero's HP is 0 or below: it sets Global.isGod, clears chargeActive,
   * sets attack state 67 and puts HP at 10.
   */
  private static void reviveHero()
  {
    if (Global.walkHero.hp[0] <= 0)
    {
      Global.isGod = true;
      Global.walkHero.chargeActive = false;
      Global.walkHero.setAttackState((byte)67);
      Global.walkHero.hp[0] = 10;
    }
  }
  
  /**
   * Tests only the enemy's anchor point against the screen, relative to the world camera, with the
   * bounds inclusive.
   */
  private boolean isOnScreen()
  {
    return (this.x - this.world.camX >= 0) && (this.x - this.world.camX <= Global.scrWidth) && (this.y - this.world.camY >= 0) && (this.y - this.world.camY <= Global.scrHeight);
  }
  
  /**
   * State 0 starts script 0, or script 3 for id 44 once it has lost HP. State 1 starts script 2,
   * clears spriteLoaded and spawns drops; state 2 starts script 1 and spawns drops. State 4 has
   * its own if, so a script chosen in states 0-2 runs in the same tick, with coordinates 0, 0
   * rather than the hero's. Global.isalldead is not recomputed here.
   */
  private void updateBossState()
  {
    if (this.enemyId >= 42)
    {
      if (this.state2 == 0)
      {
        this.state2 = 4;
        if (this.enemyId != 44)
        {
          this.scriptIndex = 0;
          this.scriptPos = 0;
          this.moved = true;
        } else if (this.hp[0] == this.hp[1])
        {
          this.scriptIndex = 0;
          this.scriptPos = 0;
          this.moved = true;
        }
        else
        {
          this.scriptIndex = 3;
          this.scriptPos = 0;
          this.moved = true;
        }
      }
      else if (this.state2 == 1)
      {
        this.spriteLoaded = false;
        this.scriptIndex = 2;
        this.scriptPos = 0;
        this.moved = true;
        spawnDrops();
        this.state2 = 4;
      }
      else if (this.state2 == 2)
      {
        this.scriptIndex = 1;
        this.scriptPos = 0;
        this.moved = true;
        spawnDrops();
        this.state2 = 4;
      }
      
      if (this.state2 == 4)
      {
        runScript(scriptTable, this.enemyId, 0, 0);
        if ((this.scriptIndex == -1) && (!this.waiting))
        {
          // When the script ends with HP left, state 0 chooses again; at 0 HP the enemy stays in
          // state 4.
          if (this.hp[0] > 0)
          {
            this.state2 = 0;
          }
        }
      }
    }
  }
  
  /**
   * Drives ids 28-41 while paused, with the same state numbering as updateSprite plus states 6 and
   * 7; nothing in this class sets state 7. A state-4 script that is still running returns from the
   * method at once, so the later states are not checked that tick.
   */
  private void runAi(Hero hero) {
	  if (this.paused) {
	      // For ids 28-33, row 0 of actionTable is {x range, y range, percent, out-of-range
	      // script, chance script, other script}. Row 1 holds the scripts for states 7 and 6, row
	      // 4 the idle script and row 5 the closing script.
	      if (this.enemyId >= 28 && this.enemyId <= 33) {
	          if (this.state2 == 0) {
	              Npc npc = this.follower;
	              int rangeX = actionTable[this.enemyId][0][0];
	              int rangeY = actionTable[this.enemyId][0][1];

	              // The follower counts only if neither blockedByWall nor hidden is set and it
	              // lies within ±rangeX by ±rangeY of the enemy. For id 28 that is 200 by 30:
	              // inside it, a roll below 60 takes script 1 and any other roll script 2; outside
	              // it, script 0 runs.
	              boolean inRangeAndVisible = !npc.blockedByWall && !npc.hidden
	                      && Math.abs(this.x - npc.x) <= rangeX
	                      && Math.abs(this.y - npc.y) <= rangeY;

	              if (inRangeAndVisible) {
	                  if (Utils.randomBelow(100) < actionTable[this.enemyId][0][2]) {
	                      this.scriptIndex = actionTable[this.enemyId][0][4];
	                  } else {
	                      this.scriptIndex = actionTable[this.enemyId][0][5];
	                  }
	              } else {
	                  this.scriptIndex = actionTable[this.enemyId][0][3];
	              }

	              this.scriptPos = 0;
	              this.moved = true;
	              this.state2 = 4;
	          }

	          // As for ids 0-27, but spriteLoaded is always cleared.
	          if (this.state2 == 1) {
	              reset();
	              spawnDrops();

	              this.scriptIndex = actionTable[this.enemyId][3][0];
	              this.spriteLoaded = false;
	              Global.isalldead = isAreaClear();

	              this.scriptPos = 0;
	              this.moved = true;
	              this.state2 = 4;
	          }

	          if (this.state2 == 2) {
	              reset();

	              // hitType 1 and 2 both take [2][1], which is script 6 for id 28; hitType 0 takes
	              // script 5.
	              switch (this.hitType) {
	              case 0:
	                  this.scriptIndex = actionTable[this.enemyId][2][0];
	                  break;
	              case 1:
	                  this.scriptIndex = actionTable[this.enemyId][2][1];
	                  break;
	              case 2:
	                  this.scriptIndex = actionTable[this.enemyId][2][1];
	                  break;
	              default:
	                  break;
	              }

	              this.scriptPos = 0;
	              this.moved = true;
	              this.state2 = 4;
	          }

	          if (this.state2 == 3) {
	              Enemy enemy2 = this;

	              enemy2.runScript(scriptTable, enemy2.enemyId, hero.x, hero.y);

	              enemy2.waitCounter++;
	              if (enemy2.waitCounter >= shortCycle) {
	                  enemy2.waitCounter = 0;
	                  enemy2.state2 = 0;
	              }
	          }

	          if (this.state2 == 4) {
	              Enemy enemy2 = this;

	              enemy2.runScript(scriptTable, enemy2.enemyId, hero.x, hero.y);

	              if (enemy2.scriptIndex != -1 || enemy2.waiting) {
	                  return;
	              }

	              if (enemy2.hp[0] > 0) {
	                  enemy2.scriptIndex = actionTable[enemy2.enemyId][4][0];
	                  enemy2.scriptPos = 0;
	                  enemy2.moved = true;
	                  enemy2.state2 = 3;
	              } else {
	                  enemy2.scriptIndex = actionTable[enemy2.enemyId][5][0];
	                  enemy2.scriptPos = 0;
	                  enemy2.moved = true;
	                  enemy2.state2 = 5;
	              }
	          }

	          if (this.state2 == 5) {
	              Enemy enemy2 = this;

	              enemy2.runScript(scriptTable, enemy2.enemyId, hero.x, hero.y);

	              if (Global.isalldead == 1 && !enemy2.mapEvent.extraA.equals("0")) {
	                  reviveHero();
	                  ScriptParser.registerScript(ScriptParser.loadScript("/rpg/script/" + enemy2.mapEvent.extraA, enemy2, true));
	              }
	          }

	          // Reached after action 3 finishes in updateSprite; after reset it starts
	          // actionTable[id][1][1].
	          if (this.state2 == 6) {
	              reset();
	              this.scriptIndex = actionTable[this.enemyId][1][1];
	              this.scriptPos = 0;
	              this.moved = true;
	              this.state2 = 4;
	          }

	          if (this.state2 == 7) {
	              reset();
	              this.scriptIndex = actionTable[this.enemyId][1][0];
	              this.scriptPos = 0;
	              this.moved = true;
	              this.state2 = 4;
	          }

	      } else if (this.enemyId >= 34 && this.enemyId <= 36) {

	          // For ids 34-36, row 0 is {distance, idle script}, row 1 holds five attack scripts
	          // and row 4 the closing script; there is no row 5. Out of range, state 0 simply
	          // restarts the idle script.
	          if (this.state2 == 0) {
	              Npc npc = this.follower;
	              int nearRangeBig = actionTable[this.enemyId][0][0];

	              if (isNear(npc, nearRangeBig)) {
	                  int pick;

	                  // The thresholds truncate: with a maximum of 1000, HP 701 counts as above
	                  // 70% and 700 does not. The top band takes [1][0] for a roll up to 40
	                  // inclusive and [1][1] otherwise; the middle band takes [1][1] for a roll
	                  // below 30 and [1][2] otherwise.
	                  if (this.hp[0] > this.hp[1] * 70 / 100) {
	                      pick = Utils.randomBelow(100);
	                      if (pick <= chanceThresholds[0][1]) {
	                          this.scriptIndex = actionTable[this.enemyId][1][0];
	                      } else {
	                          this.scriptIndex = actionTable[this.enemyId][1][1];
	                      }
	                  } else if (this.hp[0] > this.hp[1] * 40 / 100) {
	                      pick = Utils.randomBelow(100);
	                      if (pick < chanceThresholds[1][1]) {
	                          this.scriptIndex = actionTable[this.enemyId][1][1];
	                      } else {
	                          this.scriptIndex = actionTable[this.enemyId][1][2];
	                      }
	                  } else {
	                      pick = Utils.randomBelow(100);

	                      // In the lowest band, rolls below 15, 30, 50 and 70 take [1][0] to
	                      // [1][3], and any other roll takes [1][4].
	                      if (pick < chanceThresholds[2][0]) {
	                          this.scriptIndex = actionTable[this.enemyId][1][0];
	                      } else if (pick >= chanceThresholds[2][0] && pick < chanceThresholds[2][1]) {
	                          this.scriptIndex = actionTable[this.enemyId][1][1];
	                      } else if (pick >= chanceThresholds[2][1] && pick < chanceThresholds[2][2]) {
	                          this.scriptIndex = actionTable[this.enemyId][1][2];
	                      } else if (pick >= chanceThresholds[2][2] && pick < chanceThresholds[2][3]) {
	                          this.scriptIndex = actionTable[this.enemyId][1][3];
	                      } else {
	                          this.scriptIndex = actionTable[this.enemyId][1][4];
	                      }
	                  }

	              } else {
	                  this.scriptIndex = actionTable[this.enemyId][0][1];
	              }

	              this.scriptPos = 0;
	              this.moved = true;
	              this.state2 = 4;
	          }

	          if (this.state2 == 1) {
	              reset();
	              spawnDrops();
	              this.scriptIndex = actionTable[this.enemyId][3][0];
	              this.spriteLoaded = false;
	              Global.isalldead = isAreaClear();
	              this.scriptPos = 0;
	              this.moved = true;
	              this.state2 = 4;
	          }

	          if (this.state2 == 2) {
	              reset();

	              switch (this.hitType) {
	              case 0:
	                  this.scriptIndex = actionTable[this.enemyId][2][0];
	                  break;
	              case 1:
	                  this.scriptIndex = actionTable[this.enemyId][2][1];
	                  break;
	              case 2:
	                  this.scriptIndex = actionTable[this.enemyId][2][2];
	                  break;
	              default:
	                  break;
	              }

	              this.scriptPos = 0;
	              this.moved = true;
	              this.state2 = 4;
	          }

	          // Waits longCycle, 36 ticks, before choosing again.
	          if (this.state2 == 3) {
	              Enemy enemy2 = this;

	              enemy2.runScript(scriptTable, enemy2.enemyId, hero.x, hero.y);

	              enemy2.waitCounter++;
	              if (enemy2.waitCounter >= longCycle) {
	                  enemy2.waitCounter = 0;
	                  enemy2.state2 = 0;
	              }
	          }

	          if (this.state2 == 4) {
	              Enemy enemy2 = this;

	              enemy2.runScript(scriptTable, enemy2.enemyId, hero.x, hero.y);

	              if (enemy2.scriptIndex != -1 || enemy2.waiting) {
	                  return;
	              }

	              // Unlike the other groups, the idle script comes from [0][1] and the closing
	              // script from row 4.
	              if (enemy2.hp[0] > 0) {
	                  enemy2.scriptIndex = actionTable[enemy2.enemyId][0][1];
	                  enemy2.scriptPos = 0;
	                  enemy2.moved = true;
	                  enemy2.state2 = 3;
	              } else {
	                  enemy2.scriptIndex = actionTable[enemy2.enemyId][4][0];
	                  enemy2.scriptPos = 0;
	                  enemy2.moved = true;
	                  enemy2.state2 = 5;
	              }
	          }

	          if (this.state2 == 5) {
	              Enemy enemy2 = this;

	              enemy2.runScript(scriptTable, enemy2.enemyId, hero.x, hero.y);

	              // Id 36 loads the mapEvent script without waiting for Global.isalldead.
	              if (enemy2.enemyId == 36) {
	                  if (!enemy2.mapEvent.extraA.equals("0")) {
	                      reviveHero();
	                      ScriptParser.registerScript(ScriptParser.loadScript("/rpg/script/" + enemy2.mapEvent.extraA, enemy2, true));
	                  }
	              } else if (Global.isalldead == 1) {
	                  if (!enemy2.mapEvent.extraA.equals("0")) {
	                      reviveHero();
	                      ScriptParser.registerScript(ScriptParser.loadScript("/rpg/script/" + enemy2.mapEvent.extraA, enemy2, true));
	                  }
	              }
	          }

	      } else if (this.enemyId >= 37 && this.enemyId < 42) {

	          // For ids 37-41, row 0 is {three distances, fallback script}. The tests run on
	          // [0][2] first, then [0][1], then [0][0], which are 50, 100 and 150 for ids 37 and
	          // 38. Rows 4 and 5 hold the idle and closing scripts.
	          if (this.state2 == 0) {
	              Npc npc = this.follower;
	              int rangeFar = actionTable[this.enemyId][0][2];
	              int rangeMid = actionTable[this.enemyId][0][1];
	              int rangeNear = actionTable[this.enemyId][0][0];

	              if (isNear(npc, rangeFar)) {
	                  // result discarded; only advances the random sequence
	                  Utils.randomBelow(100);

	                  if (this.enemyId == 37) {
	                      // Id 37 picks from [1][0] to [1][2] by the roll modulo 3, and id 38 from
	                      // [1][0] to [1][3] by the roll modulo 4; other ids keep the previous
	                      // scriptIndex.
	                      int pick = Utils.randomBelow(100) % 3;
	                      this.scriptIndex = actionTable[this.enemyId][1][pick];
	                  } else if (this.enemyId == 38) {
	                      int pick = Utils.randomBelow(100) % 4;
	                      this.scriptIndex = actionTable[this.enemyId][1][pick];
	                  }

	              } else if (isNear(npc, rangeMid)) {
	                  // The middle test always takes [1][1].
	                  this.scriptIndex = actionTable[this.enemyId][1][1];

	              } else if (isNear(npc, rangeNear)) {
	                  if (this.enemyId == 37) {
	                      int pick = Utils.randomBelow(100) % 2;
	                      // Here id 37 takes [1][2] or [1][3], and id 38 one of [1][2] to [1][4].
	                      // For id 38 a roll of 7 gives 7 % 3 = 1, so [1][3], which is script 4.
	                      this.scriptIndex = actionTable[this.enemyId][1][pick + 2];
	                  } else if (this.enemyId == 38) {
	                      int pick = Utils.randomBelow(100) % 3;
	                      this.scriptIndex = actionTable[this.enemyId][1][pick + 2];
	                  }
	              } else {
	                  // When no distance test passes, the fallback [0][3] runs, which is script 0
	                  // for ids 37 and 38.
	                  this.scriptIndex = actionTable[this.enemyId][0][3];
	              }

	              this.scriptPos = 0;
	              this.moved = true;
	              this.state2 = 4;
	          }

	          if (this.state2 == 1) {
	              reset();
	              spawnDrops();

	              this.scriptIndex = actionTable[this.enemyId][3][0];
	              this.spriteLoaded = false;

	              Global.isalldead = isAreaClear();

	              this.scriptPos = 0;
	              this.moved = true;
	              this.state2 = 4;
	          }

	          if (this.state2 == 2) {
	              reset();

	              // hitType 1 and 2 share [2][1], as for ids 28-33.
	              switch (this.hitType) {
	              case 0:
	                  this.scriptIndex = actionTable[this.enemyId][2][0];
	                  break;
	              case 1:
	                  this.scriptIndex = actionTable[this.enemyId][2][1];
	                  break;
	              case 2:
	                  this.scriptIndex = actionTable[this.enemyId][2][1];
	                  break;
	              default:
	                  break;
	              }

	              this.scriptPos = 0;
	              this.moved = true;
	              this.state2 = 4;
	          }

	          if (this.state2 == 3) {
	              Enemy enemy2 = this;

	              enemy2.runScript(scriptTable, enemy2.enemyId, hero.x, hero.y);

	              enemy2.waitCounter++;
	              if (enemy2.waitCounter >= shortCycle) {
	                  enemy2.waitCounter = 0;
	                  enemy2.state2 = 0;
	              }
	          }

	          if (this.state2 == 4) {
	              Enemy enemy2 = this;

	              enemy2.runScript(scriptTable, enemy2.enemyId, hero.x, hero.y);

	              if (enemy2.scriptIndex != -1 || enemy2.waiting) {
	                  return;
	              }

	              if (enemy2.hp[0] > 0) {
	                  enemy2.scriptIndex = actionTable[enemy2.enemyId][4][0];
	                  enemy2.scriptPos = 0;
	                  enemy2.moved = true;
	                  enemy2.state2 = 3;
	              } else {
	                  enemy2.scriptIndex = actionTable[enemy2.enemyId][5][0];
	                  enemy2.scriptPos = 0;
	                  enemy2.moved = true;
	                  enemy2.state2 = 5;
	              }
	          }

	          if (this.state2 == 5) {
	              Enemy enemy2 = this;

	              enemy2.runScript(scriptTable, enemy2.enemyId, hero.x, hero.y);

	              // Every id in this group needs Global.isalldead to equal 1 before the mapEvent
	              // script loads.
	              if (Global.isalldead == 1 && !enemy2.mapEvent.extraA.equals("0")) {
	                  reviveHero();
	                  ScriptParser.registerScript(ScriptParser.loadScript("/rpg/script/" + enemy2.mapEvent.extraA, enemy2, true));
	              }
	          }
	      }
	  }
  }
}
