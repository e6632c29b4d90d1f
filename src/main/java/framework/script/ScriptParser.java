/*
 * Loads compiled scripts into ScriptState objects and executes them a line at a time, spread over
 * game frames. loadScript reads a binary script file into per-line command codes with string and
 * int arguments, a label table, a constant table and a variable table, and caches the result by
 * name. registerScript adds a state to the static scripts list and runs it at once; runAll then
 * steps every listed state on each call. runScript returns early while dialogs, movies,
 * screen-region moves, pending animations, actor paths or camera pans are in progress, so the same
 * line is reached again on the next call. The parser's single valueStack is shared by every state
 * it runs, and save and load persist the skipping scripts by owner, name and current line.
 */
package framework.script;

import framework.Global;
import framework.SimpleGame;
import framework.SubSys;
import framework.Sys;
import framework.animation.Animation2;
import framework.data.NamedCount;
import framework.data.SpriteInfo;
import framework.effect.EffectItem;
import framework.effect.EffectItemBase;
import framework.text.TextPopup;
import framework.save.RecordWriter;
import framework.save.Saveable;
import framework.scene.SceneController;
import framework.menu2.VictoryScreen;
import framework.stats.ColorTable;
import framework.stats.ItemSlot;
import framework.stats.StatValue;
import framework.stats.ValueSink;
import framework.util.Log2;
import framework.util.Utils;
import framework.map.MapScene;
import framework.actor.AnimatedSprite;
import framework.actor.Npc;
import framework.map2.TileMap;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * commandNames, stringArgCounts and intArgCounts are used here without qualification and are not
 * declared in this class, so they come through the implemented interfaces. Saveable ties the
 * skipping scripts into save records.
 */
public final class ScriptParser implements CommandTables, Saveable {
     /**
      * Registered states in the order they are run by runAll. The list is static and shared by
      * every parser, and it is emptied by clearScripts and reset.
      */
     public static Vector scripts = new Vector();
     /**
      * Maps a normalised script name, always ending in ".sc", to its parsed state. Every load of
      * the same name gets the same object, so its currentIndex and flags carry over between loads.
      */
     private static Hashtable scriptCache = new Hashtable();
     /**
      * The sprite picked most recently by commands 5, 6, 7, 8, 28 or 46, whichever script ran
      * them. runScript stops the pass while this sprite has a path or is moving.
      */
     public Npc actor;
     /**
      * Holds Integer entries. Command 61 pushes, 62 pops into a variable, and 63 pops a line index
      * to jump back to. An empty stack makes 63 end the script.
      */
     private Stack valueStack = new Stack();

     private SimpleGame game;
     /**
      * Handler for command 71. While it is null, command 71 only logs.
      */
     private ScriptAction extension;
     public Animation2 pendingEffect;//等待结束的动画实例
     /**
      * Set by command 51 to game.movie. runScript waits while it is running and drops the
      * reference once it has stopped.
      */
     public SceneController movie;
     /**
      * Written only after a command completes its pass. A line that is repeated because the actor
      * is still moving does not update it.
      */
     public int lastCmd;//上一条指令
     /**
      * The parser that the static registerScript runs scripts on. A ScriptParser must be
      * constructed before any script is registered.
      */
     private static ScriptParser instance;

     /**
      * Built-in constants are created before this parser becomes the shared instance, so scripts
      * registered later can find them.
      */
     public ScriptParser(SimpleGame game) {
         this.game = game;
         initBuiltins();

         instance = this;
     }

     /**
      * Operands in evalExpression arrive here as strings. Intermediate results are pushed back as
      * decimal text, such as "18" or "-4", so they take the literal branch. A lone "-" never
      * reaches this method from there, because evalExpression treats it as an operator.
      */
     private static int resolveValue(ScriptState state, String name) {
         int value = 0;
         // A name starting with a digit or a minus sign, such as "-3", is parsed as a literal.
         // Anything else is looked up as a variable or constant, then as an item count, and falls
         // back to 0 if neither exists. The name must not be empty, because charAt(0) throws on an
         // empty string.
         if (Character.isDigit(name.charAt(0)) || name.charAt(0) == '-' && name.length() > 1) {
             value = Integer.parseInt(name);
         } else {
             StatValue stat = ScriptCommands.findVarInState(state, name);
             if (stat != null) {
                 value = stat.getValue();
             }
             else {
                 NamedCount item = ScriptCommands.findItem(name);
                 if (item != null) {
                     value = item.getCount();
                 }
                 else {
                     if (Sys.ENABLE_LOG) {
                         System.out.println("get null of calc var");
                     }
                 }
             }
         }
         return value;
     }

     /**
      * <pre>
      * 从编译后的脚本文件中加载一段生成一个ScriptState实例,已加载过的直接从缓存中取.
      * 过程将读取指令及参数、label表、常数表跟变量表.
      * @param scriptName 文件名,没有.sc后缀时自动补上
      * @param owner 文件内命令的执行者
      * @param isContinuous 是否连续执行
      * @return 返回操作这段文件的对象state.
      */
    public static ScriptState loadScript(String scriptName, Npc owner, boolean isContinuous) {
       // For example, "intro" becomes "intro.sc", and "intro.sc" stays as it is.
       scriptName = scriptName.endsWith(".sc") ? scriptName : scriptName + ".sc";
       ScriptState state = null;
       // On a cache hit the existing state is returned as is. Neither owner nor isContinuous is
       // applied. The name is normalised first, so "a" and "a.sc" share one entry.
       if (scriptCache.containsKey(scriptName)) {
           state = (ScriptState) scriptCache.get(scriptName);
       }
       else {
           DataInputStream r = null;
           try {
               //读取二进制文件
               state = new ScriptState(owner);
               state.name = scriptName;
               state.isContinuous = isContinuous;

               if (Sys.ENABLE_LOG) {
                   System.out.println("" + scriptName);
               }
               // Reading order in the file is: a short line count; for each line a short command
               // code, any counts stored in the file, then the string and int arguments; then the
               // label, constant and variable tables, each preceded by a short count.
               r = Utils.openStream(scriptName);

               //读取所有行号所在的指令
               int lineN = r.readShort();
               state.lineCount = lineN;
               state.commands = new short[lineN];
               state.intArgs = new int[lineN][];
               state.stringArgs = new String[lineN][];
               int stringCount, intCount;
               for (int i = 0; i < lineN; i++) {
                   // The code is used as an index into commandNames and both count tables, so
                   // every code in the file must fall inside those tables.
                   short cmd = r.readShort();
                   if (Sys.ENABLE_LOG) {
                       System.out.println("line=" + i + " " + commandNames[cmd]);
                   }
                   state.commands[i] = cmd;
                   //读取每一行对应的参数个数,-1表示个数写在文件中
                   stringCount = stringArgCounts[cmd];
                   intCount = intArgCounts[cmd];
                   if (Sys.ENABLE_LOG) {
                       System.out.println(" cmd var " + stringCount + " " + intCount);
                   }
                   // -1 in stringArgCounts or intArgCounts means the count is stored in the file. The
                   // string count is read before the int count, and readScriptArgs must then read
                   // the strings before the ints in the same order.
                   stringCount = stringCount == -1 ? r.readInt() : stringCount;
                   state.stringArgs[i] = new String[stringCount];
                   intCount = intCount == -1 ? r.readInt() : intCount;

                   state.intArgs[i] = new int[intCount];
                   readScriptArgs(state, i, r);
               }

               //读取label表
               int labelCount = r.readShort();
               for (int i = 0; i < labelCount; i++) {
                   String label = r.readUTF();
                   byte type = r.readByte();
                   short pos = r.readShort();
                   ItemSlot slot = new ItemSlot(label, type, pos);
                   state.labelTable.put(label, slot);
               }

               //读取常数表
               int sconstCount = r.readShort();
               for (int i = 0; i < sconstCount; i++) {
                   String sconstName = r.readUTF();
                   int value = r.readInt();
                   StatValue stat = new StatValue(sconstName, value);

                   Global.sconst.put(sconstName, stat);//存入全局常量
                   state.globalVars.addElement(stat);
               }

               //读取变量表
               int varTableCount = r.readShort();
               // Variables go only into the state's globalVars, not into Global.sconst.
               // findVarInState can still find them through the state.
               for (int i = 0; i < varTableCount; i++) {
                   state.globalVars.addElement(new StatValue(r.readUTF(), r.readInt()));
               }

               r.close();
               // The state is cached only after a complete read. A file that fails is not cached,
               // so a later load of that name reads it again.
               scriptCache.put(scriptName, state);
               return state;
           }
           catch (IOException ex) {
               Log2.logException(ex);
               try {
                   r.close();
               } catch (IOException e) {
               }
               // A file that breaks off runs as an empty script, like a missing one.
               state.lineCount = 0;
           }
       }
       // This is either the cached state or the state whose read failed, which has lineCount 0 and
       // ends on its first pass through runScript.
       return state;
    }

   /**
    * Creates a zero-valued entry in Global.sconst for each built-in label key and variable key for
    * which getConst returns null. Keys that already resolve keep their current values, so calling
    * this again leaves existing built-ins untouched.
    */
   public static void initBuiltins() {
       for (int i = 0; i < LabelTables.labelKeys.length; i++) {
           if (ScriptCommands.getConst(LabelTables.labelKeys[i]) == null) {//为空则初始化内置常量
               StatValue stat = new StatValue(LabelTables.labelKeys[i], 0);
               Global.sconst.put(LabelTables.labelKeys[i], stat);
           }
       }

       for (int i = 0; i < VarTables.varKeys.length; i++) {
           if (ScriptCommands.getConst(VarTables.varKeys[i]) == null) {//初始化内置全局变量
               StatValue stat = new StatValue(VarTables.varKeys[i], 0);
               Global.sconst.put(VarTables.varKeys[i], stat);
           }
       }
   }

     /**
      * <pre>
      * 注册script并立即执行一次,已注册的script不会重复注册
      * @param state 需要注册的script
      */
     public static void registerScript(ScriptState state) {
         // A state that is already listed is neither reset nor run again. Loading a cached name
         // and registering it while it is still listed therefore has no effect.
         if (!scripts.contains(state)) {
             state.isRunning = true;
             // The running flag and the reset happen before the state is added, so the immediate
             // run below starts from the state's entry point.
             state.resetToMain();
             scripts.addElement(state);

             if (Sys.ENABLE_LOG) {
                 System.out.println("===================reg================");
             }
             for (int i = 0; i < state.lineCount; i++) {
                 if (Sys.ENABLE_LOG) {
                     System.out.println(i + " " + commandNames[state.commands[i]]);
                 }
             }
             // The first pass happens inside this call. It may end the script, and
             // unregisterScript removes it from scripts before this method returns.
             instance.runScript(state);
             for (int i = 0; i < scripts.size(); i++) {
                 ScriptState script = (ScriptState) scripts.elementAt(i);
                 // If any registered script is still running after this run, the active-script flag
                 // is cleared.
                 if (script.isRunning) {
                     Global.noneActiveScript = false;
                     break;
                 }
             }
         }
         else {
             if (Sys.ENABLE_LOG) {
                 System.out.println("script have been reg-ed already");
             }
         }
     }

     /**
      * Both arrays were already sized by loadScript, so their lengths decide how many values are
      * read. All strings are read before any int, which matches the order of the counts in the
      * file.
      */
     private static void readScriptArgs(ScriptState state, int index, DataInputStream r) throws IOException {
         for (int j = 0; j < state.stringArgs[index].length; j++) {
             state.stringArgs[index][j] = r.readUTF();

             if (Sys.ENABLE_LOG) {
                 System.out.print(state.stringArgs[index][j] + " ");
             }
         }

         for (int j = 0; j < state.intArgs[index].length; j++) {
             state.intArgs[index][j] = r.readInt();

             if (Sys.ENABLE_LOG) {
                 System.out.print(state.intArgs[index][j] + " ");
             }
         }
         if (Sys.ENABLE_LOG) {
             System.out.println();
         }
     }

     /**
      * <pre>
      * 计算后缀表达式,结果写入第一个元素所指的变量
      * @param expList 需要解释的运算表达式
      */
     private static void evalExpression(ScriptState state, String[] expList) {
          Stack stack = new Stack();
          ValueSink dest = ScriptCommands.findValue(state, expList[0]);
          for (int i = 1; i < expList.length; i++) {
              String s = expList[i];

              if (s.equals("+") || s.equals("-") || s.equals("*") || s.equals("/")) {
                  int second = resolveValue(state, (String) stack.pop());
                  int first = resolveValue(state, (String) stack.pop());
                  int v = 0;

                  if (s.equals("+")) {
                      v = first + second;
                  }
                  else if (s.equals("-")) {
                      v = first - second;
                  }
                  else if (s.equals("*")) {
                      v = first * second;
                  }
                  else {
                      v = first / second;
                  }

                  stack.push(Integer.toString(v));
              }
              else {
                  stack.push(s);
              }
          }

          // Only the top of the stack is used as the result, and a token with no operator, such as
          // {"x","5"}, is copied through unchanged. Anything left below the top is dropped.
          String text = (String) stack.pop();

          dest.setValue(resolveValue(state, text));
      }

     /**
      * Only the run list is emptied. Cached states and Global.sconst keep their contents.
      */
     public static void clearScripts() {
         scripts.removeAllElements();
     }

     private static void unregisterScript(ScriptState state) {
         scripts.removeElement(state);
         // The emptied state leaves the cache, so a later load of the same name reads the file
         // again with its variable table.
         scriptCache.values().remove(state);
         // Constants also held in Global.sconst stay there. Only this state's own list of them is
         // emptied.
         state.globalVars.removeAllElements();
     }

     /**
      * After this call, the next load of any name reads its file again and builds a new state.
      */
     public static void clearCache() {
         scriptCache.clear();
     }

     /**
      * Stops every script and drops the parsed ones, for a new map, a new game or the way back
      * to the title; built-in constants cleared with Global.sconst are created again.
      */
     public static void reset() {
         clearScripts();
         clearCache();
         initBuiltins();
     }

     /**
      * Runs one frame's worth of a single state. Without isContinuous it executes at most one line
      * per call. Each wait condition returns before the switch without advancing, so the blocked
      * line is tried again on the next call.
      */
     private void runScript(ScriptState state) {
         while (state.isRunning) {
             // A state with isSkipping set, such as those from command 78 or load, does not clear
             // Global.noneActiveScript here.
             if (!state.isSkipping) {
                 Global.noneActiveScript = false;
             }
             // Running past the last line ends the script. This path returns before
             // unregisterScript at the end of the method.
             if (state.currentIndex >= state.lineCount) {
                 state.isRunning = false;
                 if (Sys.ENABLE_LOG) {
                     System.out.println("脚本结束");
                 }
                 return;
             }
             state.isRunning = true;
             if (state.isWaiting) {
                 // Wait time counts down by FRAME_PER_MM on each call. For example, with waitTime
                 // 100 and a step of 40, the values are 60, 20, then -20. On that third call the
                 // wait clears and execution continues in the same call.
                 state.waitTime -= Sys.FRAME_PER_MM; //逐帧减少
                 if (state.waitTime >= 0) {
                     return;
                 }
                 else {
                     state.isWaiting = false;
                 }
             }
             // With isLooping set by command 49, every wait below is bypassed and lines run even
             // while a dialog, movie or pan is in progress.
             if (!state.isLooping) {
                 //有对话框、列表、选项或剧情画面时等待
                 if (Global.isTextBoxActive || Global.isListBoxActive || Global.isChoiceActive || Global.isStoryScreenActive) {
                     return;
                 }
                 //等待场景动画结束
                 if (movie != null) {
                     if (movie.running) {
                         return;
                     }
                     else {
                         movie = null;//清空对象
                     }
                 }
                 //等待画面区域切换完成
                 if (game.x != game.currX || game.y != game.currY || game.x2 != game.currX2 || game.y2 != game.currY2) {
                     return;
                 }
                 // pendingEffect is set by commands 38 and 59 when their wait flag is nonzero.
                 if (pendingEffect != null) {
                     if (pendingEffect.isFinished()) {//动画结束后,置空
                         pendingEffect = null;
                     }
                     else {
                         return;
                     }
                 }
                 if (game.effect != -1 || Global.islizi == 1) {
                     return;
                 }
                 //等待角色走完路径
                 if (actor != null && actor.hasPath()) {
                     return;
                 }
                 //镜头平移
                 if (Global.focusMoveX != 0 || Global.focusMoveY != 0) {
                     TileMap map = game.mm.mapController;
                     for (int i = 0; i < Sys.cameraMoveStep; i++) {
                         if (Global.focusMoveX > 0) {
                             Global.focusMoveX--;
                             if (map.camX < map.pixelW - Global.scrWidth) {
                                 map.camX++;
                             }
                         }
                         else if (Global.focusMoveX < 0) {
                             Global.focusMoveX++;
                             if (map.camX > 0) {
                                 map.camX--;
                             }
                         }

                         if (Global.focusMoveY > 0) {
                             Global.focusMoveY--;
                             if (map.camY < map.pixelH - Global.scrHeight) {
                                 map.camY++;
                             }
                         }
                         else if (Global.focusMoveY < 0) {
                             Global.focusMoveY++;
                             if (map.camY > 0) {
                                 map.camY--;
                             }
                         }
                     }
                     map.redraw = true;
                     map.recenterNeededFlag = false;
                     return;
                 }
             }

             // The line index always points at a valid line here, because values at or past
             // lineCount ended the script above.
             short cmd = state.commands[state.currentIndex];//获取当前行数的cmd
             if (Sys.ENABLE_LOG) {
                 System.out.println("run. cmd " + state.currentIndex + " " +
                          commandNames[cmd] + " " + state.toString());
             }
             // A code that matches no case executes nothing and the script simply moves on to the
             // next line.
             switch (cmd) {
                 case 0: {
                     // Assignment creates a global in Global.sconst when the name is unknown.
                     // Otherwise it updates whatever findVarInState returns, which may be a local.
                     String varName = state.getStringArg(0);//默认只有一个参数
                     int value = state.resolveValue(0);
                     StatValue stat = ScriptCommands.findVarInState(state, varName);
                     if (stat == null) {
                         StatValue newStat = new StatValue(varName, value);
                         Global.sconst.put(varName, newStat);
                     }
                     else {
                         stat.setValue(value);
                     }
                     if (Sys.ENABLE_LOG) {
                         System.out.println("def " + varName + " " + value);
                     }
                     break;
                 }
                 // Lookup order is variable or constant, then item count, then mission status. If
                 // the name matches none of them, the jump is always taken. The same order applies
                 // to 2, 3, 73, 76 and 77.
                 case 1: {//不等于时跳转
                     // A jump target is a line index. Storing target - 1 lets the increment at the
                     // end of the pass land on it; for example, target 12 is stored as 11, which
                     // becomes 12.
                     String varName = state.getStringArg(0);
                     int value = state.resolveValue(0);
                     int target = state.resolveValue(1);
                     StatValue stat = ScriptCommands.findVarInState(state, varName);
                     if (stat != null) {
                         if (stat.getValue() != value) {
                             state.currentIndex = target - 1;
                         }
                     }
                     else {
                         NamedCount item = ScriptCommands.findItem(varName);
                         if (item != null) {
                             if (item.getCount() != value) {
                                 state.currentIndex = target - 1;
                             }
                         }
                         else {
                             SpriteInfo mission = ScriptCommands.findMissionByName(varName);
                             if (mission != null) {
                                 if (mission.status != value) {
                                     state.currentIndex = target - 1;
                                 }
                             } else {
                                 state.currentIndex = target - 1;
                             }
                         }
                     }
                     break;
                 }
                 case 2: {//小于等于时跳转
                     String varName = state.getStringArg(0);
                     int value = state.resolveValue(0);
                     int target = state.resolveValue(1);
                     StatValue stat = ScriptCommands.findVarInState(state, varName);
                     if (stat != null) {
                         if (stat.getValue() <= value) {
                             state.currentIndex = target - 1;
                         }
                     }
                     else {
                         NamedCount item = ScriptCommands.findItem(varName);
                         if (item != null) {
                             if (item.getCount() <= value) {
                                 state.currentIndex = target - 1;
                             }
                         }
                         else {
                             SpriteInfo mission = ScriptCommands.findMissionByName(varName);
                             if (mission != null) {
                                 if (mission.status <= value) {
                                     state.currentIndex = target - 1;
                                 }
                             } else {
                                 state.currentIndex = target - 1;
                             }
                         }
                     }
                     break;
                 }
                 case 3: {//大于等于时跳转
                     String varName = state.getStringArg(0);
                     int value = state.resolveValue(0);
                     int target = state.resolveValue(1);
                     if (Sys.ENABLE_LOG) {
                         System.out.println("jms " + varName + " " + value + " " + target);
                     }
                     StatValue stat = ScriptCommands.findVarInState(state, varName);

                     if (stat != null) {
                         if (Sys.ENABLE_LOG) {
                             System.out.println(stat.name + "=" + stat.getValue() + "?" + value);
                         }
                         if (stat.getValue() >= value) {
                             state.currentIndex = target - 1;
                             if (Sys.ENABLE_LOG) {
                                 System.out.println("jump to line " + state.currentIndex);
                             }
                         }
                     }
                     else {
                         NamedCount item = ScriptCommands.findItem(varName);
                         if (item != null) {
                             if (item.getCount() >= value) {
                                 state.currentIndex = target - 1;
                             }
                         }
                         else {
                             SpriteInfo mission = ScriptCommands.findMissionByName(varName);
                             if (mission != null) {
                                 if (mission.status >= value) {
                                     state.currentIndex = target - 1;
                                 }
                             } else {
                                 state.currentIndex = target - 1;
                             }
                         }
                     }
                     break;
                 }
                 case 4: {
                     // The whole string-argument row of the line is the expression. Its first
                     // entry names the variable that receives the result.
                     evalExpression(state, state.stringArgs[state.currentIndex]);
                     break;
                 }
                 case 5: {
                     int id = state.resolveValue(0);
                     actor = game.mm.mapController.sprites.getById(id);
                     if (actor != null) {
                         int oldY = actor.y;
                         if (Sys.ENABLE_LOG) {
                             System.out.println("setpos owner=" + actor.spriteKey);
                         }

                         actor.x = state.resolveValue(1);
                         actor.y = state.resolveValue(2);
                         // The sprite order is marked for re-sorting because y changed. The camera
                         // recenters only when the moved sprite is the focus sprite set by command
                         // 43.
                         game.mm.mapController.markResort();

                         if (Global.focusNpc == actor.spriteKey) {
                             game.mm.mapController.recenter = true;
                         }
                         if (Sys.ENABLE_LOG) {
                             System.out.println("setpos loc=" + actor.x + " " + actor.y);
                         }
                     }
                     break;
                 }
                 case 6: {
                     int id = state.resolveValue(0);
                     actor = game.mm.mapController.sprites.getById(id);
                     if (actor == null) break;
                     // A relative move. The sprite's target is set to the new position.
                     actor.x += state.resolveValue(1);
                     actor.y += state.resolveValue(2);
                     actor.target[0] = actor.x;
                     actor.target[1] = actor.y;
                     break;
                 }
                 case 7: {
                     int id = state.resolveValue(0);
                     actor = game.mm.mapController.sprites.getById(id);
                     if (actor != null) {
                         int direction = state.resolveValue(1);
                         actor.setFacing(direction);
                     }
                     break;
                 }
                 case 8: {
                     int id = state.resolveValue(0);
                     actor = game.mm.mapController.sprites.getById(id);
                     if (actor != null) {
                         int pX = state.resolveValue(1);
                         // The given point is shifted by half a tile width and half a cell height.
                         // For example, with tile size 16 and cell size 16, x 32 becomes 40, and
                         // an actor at x 20 gets moveOffsetX 20.
                         pX += TileMap.getTileSize() >> 1;
                         int pY = state.resolveValue(2);
                         pY += TileMap.getCellSize() >> 1;
                         int offsetX = pX - actor.x;
                         int offsetY = pY - actor.y;
                         actor.moveOffsetX = offsetX;
                         actor.moveOffsetY = offsetY;

                         if (Sys.ENABLE_LOG) {
                             System.out.println("move x=" + offsetX + " y=" + offsetY);
                         }
                     }
                     break;
                 }
                 case 9: {
                     String topTag = state.getStringArg(0);
                     int npcIndex = state.resolveValue(0);

                     // npcIndex is used directly as an index into Global.npcList. The text is "D",
                     // then the NPC name, a full-width colon and the message, the same leading 'D'
                     // that showListBox adds.
                     ScriptCommands.showTextBox(state, npcIndex, "D" + Global.npcList[npcIndex].name + "：" + topTag);
                     break;
                 }
                 case 10: {
                     Global.isTextBoxActive = false;
                     break;
                 }
                 case 11: {
                     String picName = state.getStringArg(0);
                     // An empty picture name keeps the story screen that is already set. The story
                     // text starts at x 20 with y at the screen height.
                     if (!picName.equals("")) {
                         game.storyScreen = new Animation2(Sys.spriteRoot + picName);
                     }
                     String msg = state.getStringArg(1);
                     ScriptCommands.showText(state, msg, SimpleGame.storyWidth);
                     Global.isStoryScreenActive = true;
                     Global.storyX = 20;
                     Global.storyY = Global.scrHeight;
                     break;
                 }
                 case 12:
                     Global.isStoryScreenActive = false;
                     break;
                 case 13: {
                     // The countdown starts on the next call, because command 13 always ends the
                     // pass, even for continuous scripts.
                     int milliseconds = state.resolveValue(0);
                     state.isWaiting = true;
                     state.waitTime = milliseconds;
                     break;
                 }
                 case 14: {
                     int line = state.resolveValue(0);
                     // Same target - 1 adjustment as the conditional jumps.
                     state.currentIndex = line - 1;
                     break;
                 }
                 case 15: {
                     // The next passes wait while Global.isListBoxActive is true. Command 16 or
                     // code elsewhere must clear it.
                     showListBox(state);
                     break;
                 }
                 case 16: {
                     Global.isListBoxActive = false;
                     break;
                 }
                 case 17: {
                     String topic = state.getStringArg(0);
                     String msg1 = state.getStringArg(1);
                     String msg2 = state.getStringArg(2);
                     // The next passes wait while Global.isChoiceActive is true, until command 18
                     // or code elsewhere clears it.
                     ScriptCommands.showChoice(state, topic, msg1, msg2);
                     break;
                 }
                 case 18: {
                     Global.isChoiceActive = false;
                     break;
                 }
                 case 19: {
                     // waitScanKey steps currentIndex back when no accepted key is pressed, so the
                     // increment keeps this line current.
                     waitScanKey(state);
                     break;
                 }
                 case 20: {
                     int id = state.resolveValue(0);
                     SpriteInfo mission = ScriptCommands.findMission(id);
                     // Status moves from 0 to 1 only here. 21 sets 2 and 47 sets 3. The popup is
                     // shown only when mission.y is 0.
                     if (mission == null) break;
                     if (mission.status == 0) {
                         mission.status = 1;
                         if (mission.y == 0) {
                             Global.notify.addElement(new TextPopup("领取任务：" + mission.name));
                         }
                     }
                     else {
                         if (Sys.ENABLE_LOG) {
                             System.out.println("脚本逻辑错误：已经领取任务！");
                         }
                     }
                     break;
                 }
                 case 21: {
                     int id = state.resolveValue(0);
                     // Status is set to 2 from any earlier status, including a mission that has
                     // not been accepted.
                     SpriteInfo mission = ScriptCommands.findMission(id);

                     if (mission != null) {
                         mission.status = 2;
                         if (mission.y == 0) {
                             Global.notify.addElement(new TextPopup("任务" + mission.name + "完成"));
                         }
                     }
                     else {
                         if (Sys.ENABLE_LOG) {
                             System.out.println("脚本逻辑错误：未领取此任务！");
                         }
                     }
                     break;
                 }
                 case 22: {
                     //不建议使用!
                     int stateIndex = state.resolveValue(0);
                     game.setCurrSys((SubSys) game.subSys.elementAt(stateIndex), -1, true, true, false);
                     if (Sys.ENABLE_LOG)
                         System.out.println("不建议使用!");
                     break;
                 }
                 case 23: {
                     int id = state.resolveValue(0);
                     int pX = state.resolveValue(1);
                     int pY = state.resolveValue(2);
                     // Adds an enemy with the given id at the given position, using the map
                     // scene's path finder and map controller.
                     ScriptCommands.addEnemy(game.mm.pathFinder, game.mm, id, pX, pY, game.mm.mapController);
                     break;
                 }
                 case 24: {
                     loadEvent(state);
                     break;
                 }
                 case 26: {
                     int x = state.resolveValue(0);
                     int y = state.resolveValue(1);
                     ScriptCommands.moveFocus(game, x, y);
                     if (Sys.ENABLE_LOG) {
                         System.out.println("Global.focusMoveX=" + Global.focusMoveX);
                     }
                     if (Sys.ENABLE_LOG) {
                         System.out.println("Global.focusMoveY=" + Global.focusMoveY);
                     }
                     break;
                 }
                 case 27: {
                     String mapFile = state.getStringArg(0);
                     int entrypt1 = state.resolveValue(0);
                     int entrypt2 = state.resolveValue(1);

                     // The map is switched before the script is removed, using the string argument
                     // as the map file and two entry-point values.
                     ScriptCommands.loadMap(game, mapFile, entrypt1, entrypt2);
                     // Clearing isRunning ends the loop after this pass.
                     state.isRunning = false;

                     //进入新地图后移除本脚本
                     unregisterScript(state);
                     break;
                 }
                 case 28: {
                     int id = state.resolveValue(0);
                     actor = game.mm.mapController.sprites.getById(id);
                     // Sets the task value of the chosen sprite.
                     if (actor != null)
                         actor.task = state.resolveValue(1);
                     break;
                 }
                 case 30: {
                     String varName = state.getStringArg(0);
                     int min = state.resolveValue(0);
                     int max = state.resolveValue(1);
                     // An unknown name creates a global in Global.sconst, as command 0 does.
                     StatValue stat = ScriptCommands.findVarInState(state, varName);
                     if (stat == null) {
                         stat = new StatValue(varName, 0);
                         Global.sconst.put(varName, stat);
                     }
                     stat.setValue(Utils.randomRange(min, max));
                     if (Sys.ENABLE_LOG)
                         System.out.println("random " + stat.getValue());
                     break;
                 }
                 case 31: {
                     state.resolveValue(0);
                     if (Sys.ENABLE_LOG)
                         System.out.println("尚未编写");
                     break;
                 }
                 case 32: {
                     state.resolveValue(0);
                     if (Sys.ENABLE_LOG)
                         System.out.println("尚未编写");
                     break;
                 }
                 case 33: {
                     // Saves the game with -1 as the slot argument. Command 34 loads the slot
                     // given by its first value.
                     ScriptCommands.saveGame(game, -1);
                     break;
                 }
                 case 34: {
                     int index = state.resolveValue(0);
                     ScriptCommands.loadSave(game, index);
                     break;
                 }
                 case 35: {
                     String msg = state.getStringArg(0);
                     // Any nonzero value counts as true.
                     boolean kill = state.resolveValue(0) == 0 ? false : true;
                     ScriptCommands.addNotify(msg, kill);
                     break;
                 }
                 case 36: {
                     SimpleGame.nextNotify();
                     if (Sys.ENABLE_LOG)
                         System.out.println("不建议使用");
                     break;
                 }
                 case 37: {
                     enterShop(state);
                     break;
                 }
                 case 38: {
                     String animFile = state.getStringArg(0);
                     int animIndex = state.resolveValue(0);
                     int x = state.resolveValue(1);
                     int y = state.resolveValue(2);
                     int plane = state.resolveValue(3);
                     int speed = state.resolveValue(4);
                     boolean isPending = state.resolveValue(5) == 0 ? false : true;
                     // The sprite is added to the map on the given plane. With the wait flag set,
                     // later lines wait until its animation finishes.
                     AnimatedSprite anim = new AnimatedSprite(animFile, speed, animIndex);
                     anim.setPosition(x, y);
                     game.mm.mapController.addObj(anim, plane);
                     if (isPending) {
                         pendingEffect = anim.animation;
                     }
                     break;
                 }
                 case 39: {
                     int objType = state.resolveValue(0);//object type
                     int index = state.resolveValue(1);
                     int activeIndex = state.resolveValue(2);
                     boolean active = activeIndex == 0 ? false : true;
                     TileMap map = game.mm.mapController;

                     // 0 selects entities, 1 npcs and 2 triggers. Any other type changes nothing.
                     switch (objType) {
                         case 0:
                             map.entities[index].setVisible(active);
                             break;
                         case 1:
                             map.npcs[index].setVisible(active);
                             break;
                         case 2:
                             map.triggers[index].setVisible(active);
                             break;
                     }
                     break;
                 }
                 case 40: {
                     if (Sys.ENABLE_LOG)
                         System.out.println("ScInterPreter.PlaySound()");
                     String soundFile = state.getStringArg(0);
                     int isLoop = state.resolveValue(0);
                     break;
                 }
                 case 42: {
                     int id = state.resolveValue(0);
                     boolean visible = state.resolveValue(1) == 0 ? false : true;
                     Npc sprite = game.mm.mapController.sprites.getById(id);
                     if (sprite != null) {
                         sprite.setVisible(visible);
                     }
                     break;
                 }
                 case 43: {
                     // Makes the sprite with this id the camera focus and asks the map to recenter
                     // on it.
                     int id = state.resolveValue(0);
                     Global.focusNpc = id;
                     game.mm.mapController.recenterNeededFlag = true;
                     game.mm.mapController.recenter = true;
                     break;
                 }
                 case 44: {
                     int id = state.resolveValue(0);
                     int emo = state.resolveValue(1);
                     ScriptCommands.setNpcEmo(game, id, emo);
                     break;
                 }
                 case 45: {
                     int key = state.resolveValue(0);
                     // A simulated key press: press, one game-logic step, then release, all within
                     // this single pass.
                     game.keyPressed(key);
                     if (Sys.ENABLE_LOG) {
                         System.out.println("press " + key);
                     }
                     game.checkLogic();
                     game.keyReleased(key);
                     break;
                 }
                 case 46: {
                     int id = state.resolveValue(0);
                     actor = game.mm.mapController.sprites.getById(id);
                     if (actor != null) {
                         int pX = state.resolveValue(1);
                         // Uses the same half-tile and half-cell offset as command 8, but asks the
                         // sprite to walk there. While the walk lasts, runScript waits on
                         // actor.hasPath or actor.moving.
                         pX += (TileMap.getTileSize() >> 1);
                         int pY = state.resolveValue(2);
                         pY += (TileMap.getCellSize() >> 1);
                         actor.notifyMove(pX, pY);
                     }
                     break;
                 }
                 case 47: {
                     int missID = state.resolveValue(0);
                     SpriteInfo mission = ScriptCommands.findMission(missID);
                     if (mission != null) {
                         // Status is set to 3 from any earlier status.
                         mission.status = 3;
                         if (mission.y == 0) {
                             Global.notify.addElement(new TextPopup("放弃任务：" + mission.name));
                         }
                     } else {
                         if (Sys.ENABLE_LOG) {
                             System.out.println("脚本逻辑错误：未领取此任务！");
                         }
                     }
                     break;
                 }
                 case 48: {
                     int heroIndex = state.resolveValue(0);
                     MapScene mm = this.game.mm;
                     mm.setMainHero(heroIndex);
                     break;
                 }
                 case 49: {
                     // Both flags follow the same value. When it is on, a single call runs line
                     // after line without any waiting until command 13, 52, 63 or the end stops
                     // it.
                     boolean enabled = state.resolveValue(0) == 0 ? false : true;
                     state.isLooping = enabled;
                     state.isContinuous = enabled;
                     break;
                 }
                 case 50: {
                     int effectIndex = state.resolveValue(0);
                     int x = state.resolveValue(1);
                     int y = state.resolveValue(2);
                     game.mm.setEffect(effectIndex, x, y);
                     break;
                 }
                 case 51: {
                     String sceneFile = state.getStringArg(0);
                     // Reuses the game's single scene controller. The next passes wait while it is
                     // running.
                     movie = game.movie;
                     movie.loadScene(sceneFile);
                     movie.start();
                     break;
                 }
                 case 52: {
                     // Returns before the increment. With isRunning false, the next runScript call
                     // skips the loop and unregisters the script.
                     state.isRunning = false;//exec pause
                     return;
                 }
                 case 53: {
                     int id = state.resolveValue(0);
                     int behaviorType = state.resolveValue(1);
                     Npc npc = game.mm.mapController.sprites.getById(id);
                     if (npc != null) npc.setBehaviorType(behaviorType);
                     break;
                 }
                 case 54: {
                     game.gameEnd = new VictoryScreen(game);
                     game.setCurrSys(game.gameEnd, -1, true, false, false);
                     break;
                 }
                 // This command only writes a log line.
                 case 55: {
                     if (Sys.ENABLE_LOG)
                         System.out.println("尚未编写");
                     break;
                 }
                 case 56: {
                     // Shows a game-over popup, then switches to the cover screen.
                     Global.notify.addElement(new TextPopup("游戏结束！", true));
                     game.setCurrSys(game.cover, -1, true, true, true);
                     break;
                 }
                 case 57: {
                     int layer = state.resolveValue(0);
                     int tileW = state.resolveValue(1);
                     int tileH = state.resolveValue(2);
                     int x1 = state.resolveValue(3);
                     int y1 = state.resolveValue(4);
                     int x2 = state.resolveValue(5);
                     int y2 = state.resolveValue(6);
                     int tileX = state.resolveValue(7);
                     int tileY = state.resolveValue(8);
                     int w = state.resolveValue(9);
                     int h = state.resolveValue(10);
                     String tileID = state.getStringArg(0);
                     Animation2 tile = new Animation2(Sys.spriteRoot + tileID);
                 }
                 break;
                 case 58: {
                     // Any nonzero value turns the black screen on.
                     boolean enable = state.resolveValue(0) != 0;
                     game.blackScreen(enable);
                     break;
                 }
                 case 59: {
                     String animFile = state.getStringArg(0);
                     String label = state.getStringArg(1);
                     int x = state.resolveValue(0);
                     int y = state.resolveValue(1);
                     int plane = state.resolveValue(2);
                     int animIndex = state.resolveValue(3);
                     boolean isPending = state.resolveValue(4) == 0 ? false : true;
                     // The sprite carries the label from the second string argument, and command
                     // 74 removes every UI item with that label.
                     EffectItem effect = ScriptCommands.addUiSprite(animFile, label, plane, x, y, animIndex);

                     if (isPending) {
                         pendingEffect = effect.effect;
                     }
                     break;
                 }
                 case 60: {
                     String varName = state.getStringArg(0);
                     int value = state.resolveValue(0);
                     // Unlike command 0, this looks only at the state's locals, so a local can
                     // shadow a global of the same name.
                     StatValue stat = state.findLocalVar(varName);
                     if (stat == null) {
                         StatValue newStat = new StatValue(varName, value);
                         state.localVars.addElement(newStat);
                     }
                     else {
                         stat.setValue(value);
                     }
                     if (Sys.ENABLE_LOG) {
                         System.out.println("def local " + varName + " " + value);
                     }
                     break;
                 }
                 case 61: {
                     String value = state.getStringArg(0);
                     int num = 0;
                     try {
                         num = Integer.parseInt(value);
                     }
                     catch (Exception nfe) {
                         StatValue stat = ScriptCommands.findVarInState(state, value);
                         num = stat == null ? 0 : stat.getValue();
                     }
                     // A literal is pushed if the text parses as an int. Otherwise the value of
                     // the named variable or constant is pushed, or 0 if there is none.
                     valueStack.push(new Integer(num));
                     break;
                 }
                 case 62: {
                     String variable = state.getStringArg(0);
                     int value = ((Integer) valueStack.pop()).intValue();
                     StatValue stat = new StatValue(variable, value);
                     // The popped value becomes a new variable in both of the state's lists.
                     // Popping it consumes the entry that command 61 pushed.
                     state.localVars.addElement(stat);
                     state.globalVars.addElement(stat);
                     break;
                 }
                 case 63: {
                     if (valueStack.isEmpty()) {
                         state.isRunning = false;
                         if (Sys.ENABLE_LOG)
                             System.out.println("script end!");
                     } else {
                         // Pairs with pushVars in command 66: the state's variables are restored
                         // before control returns to the popped line.
                         state.popVars();
                         int index = ((Integer) valueStack.pop()).intValue();
                         state.currentIndex = index - 1;//减1以抵消循环末尾的currentIndex++
                     }
                     break;
                 }
                 case 65: {
                     int id = state.resolveValue(0);
                     String name = state.getStringArg(0);
                 }
                 break;
                 case 66:
                     // Saves the state's current variables so that command 63 can restore them.
                     state.pushVars();
                     break;
                 case 67: {
                     String constName = state.getStringArg(0);
                     // Removes only the global entry. A local or a state-list entry with that name
                     // remains reachable.
                     Global.sconst.remove(constName);
                 }
                 break;
                 case 68:
                     // Starts a screen shake with the two given values.
                     ScriptCommands.setShock(state.resolveValue(0), state.resolveValue(1));
                     break;
                 case 69:
                     // The two colors are parsed as hexadecimal text, so "ff" gives 255. The
                     // duration is doubled, so 10 becomes 20.
                     int remains = state.resolveValue(0);
                     int color = Integer.parseInt(state.getStringArg(0), 16);
                     int color2 = Integer.parseInt(state.getStringArg(1), 16);
                     SimpleGame.splashRemain = remains << 1;
                     SimpleGame.splashColor = color;
                     SimpleGame.splashColor2 = color2;
                     break;
                 case 70: {
                     // The map's overlayOnly flag follows the state's flag.
                     boolean foreground = (state.hasFlag());
                     TileMap map = game.mm.mapController;
                     map.overlayOnly = foreground;
                 }
                 break;
                 case 71: {
                     if (extension != null)
                         extension.execute(state);
                     else {
                         if (Sys.ENABLE_LOG) { System.out.println("无扩展接口！"); }
                     }
                     break;
                 }
                 case 72: {
                     // Values are percentages of the screen. For example, with scrWidth 240, 50
                     // gives 120. runScript then waits until the current region matches these
                     // targets.
                     game.x = state.resolveValue(0) * Global.scrWidth / 100;
                     game.y = Global.scrHeight * state.resolveValue(1) / 100;
                     game.x2 = Global.scrWidth * state.resolveValue(2) / 100;
                     game.y2 = Global.scrHeight * state.resolveValue(3) / 100;
                     break;
                 }
                 case 73: {//等于时跳转
                     String varName = state.getStringArg(0);
                     int value = state.resolveValue(0);
                     int target = state.resolveValue(1);
                     if (Sys.ENABLE_LOG) {
                         System.out.println("jms " + varName + " " + value + " " + target);
                     }
                     StatValue stat = ScriptCommands.findVarInState(state, varName);
                     if (stat != null) {
                         if (Sys.ENABLE_LOG) {
                             System.out.println(stat.name + "=" + stat.getValue() + "?" + value);
                         }
                         if (stat.getValue() == value) {
                             state.currentIndex = target - 1;
                             if (Sys.ENABLE_LOG) {
                                 System.out.println("jump to line " + state.currentIndex);
                             }
                         }
                     }
                     else {
                         NamedCount item = ScriptCommands.findItem(varName);
                         if (item != null) {
                             if (item.getCount() == value) {
                                 state.currentIndex = target - 1;
                             }
                         }
                         else {
                             SpriteInfo mission = ScriptCommands.findMissionByName(varName);
                             if (mission != null) {
                                 if (mission.status == value) {
                                     state.currentIndex = target - 1;
                                 }
                             } else {
                                 state.currentIndex = target - 1;
                             }
                         }
                     }
                     break;
                 }
                 case 74:
                     // Releases every UI item whose label matches the string argument.
                     removeUiItem(state);
                     break;
                 case 75: {
                     int x = state.resolveValue(0);
                     int y = state.resolveValue(1);
                     TileMap map = game.mm.mapController;
                     // Centers the camera on the point. For example, x 400 with a scene width of
                     // 240 gives camX 280. recenter then adjusts the camera.
                     map.camX = x - (Global.sceneWidth >> 1);
                     map.camY = y - (Global.scrHeight >> 1);
                     map.recenter();
                     break;
                 }
                 case 76: {//小于时跳转
                     String varName = state.getStringArg(0);
                     int value = state.resolveValue(0);
                     int target = state.resolveValue(1);
                     if (Sys.ENABLE_LOG) {
                         System.out.println("jms " + varName + " " + value + " " + target);
                     }
                     StatValue stat = ScriptCommands.findVarInState(state, varName);
                     if (stat != null) {
                         if (Sys.ENABLE_LOG) {
                             System.out.println(stat.name + "=" + stat.getValue() + "?" + value);
                         }
                         if (stat.getValue() < value) {
                             state.currentIndex = target - 1;
                             if (Sys.ENABLE_LOG) {
                                 System.out.println("jump to line " + state.currentIndex);
                             }
                         }
                     }
                     else {
                         NamedCount item = ScriptCommands.findItem(varName);
                         if (item != null) {
                             if (item.getCount() < value) {
                                 state.currentIndex = target - 1;
                             }
                         }
                         else {
                             SpriteInfo mission = ScriptCommands.findMissionByName(varName);

                             if (mission != null) {
                                 if (mission.status < value) {
                                     state.currentIndex = target - 1;
                                 }
                             } else {
                                 state.currentIndex = target - 1;
                             }
                         }
                     }
                     break;
                 }
                 case 77: {//大于时跳转
                     String varName = state.getStringArg(0);
                     int value = state.resolveValue(0);
                     int target = state.resolveValue(1);
                     if (Sys.ENABLE_LOG) {
                         System.out.println("jms " + varName + " " + value + " " + target);
                     }
                     StatValue stat = ScriptCommands.findVarInState(state, varName);
                     if (stat != null) {
                         if (Sys.ENABLE_LOG) {
                             System.out.println(stat.name + "=" + stat.getValue() + "?" + value);
                         }
                         if (stat.getValue() > value) {
                             state.currentIndex = target - 1;
                             if (Sys.ENABLE_LOG) {
                                 System.out.println("jump to line " + state.currentIndex);
                             }
                         }
                     }
                     else {
                         NamedCount item = ScriptCommands.findItem(varName);
                         if (item != null) {
                             if (item.getCount() > value) {
                                 state.currentIndex = target - 1;
                             }
                         }
                         else {
                             SpriteInfo mission = ScriptCommands.findMissionByName(varName);
                             if (mission != null) {
                                 if (mission.status > value) {
                                     state.currentIndex = target - 1;
                                 }
                             } else {
                                 state.currentIndex = target - 1;
                             }
                         }
                     }
                     break;
                 }
                 case 78: {
                     // The name is prefixed with the script folder and owned by the walking hero.
                     // Because states are cached, a name whose state is still listed is not
                     // registered again.
                     ScriptState state2 = loadScript("/rpg/script/" + state.getStringArg(0), Global.walkHero, false);
                     state2.isSkipping = true;
                     // The new script runs its first pass inside this call, and runAll later
                     // reaches it from the shared list.
                     registerScript(state2);
                     break;
                 }
                 case 79: {
                     boolean disable = state.resolveValue(0) == 0 ? false : true;
                     // Any nonzero value locks the walking hero.
                     Global.walkHero.locked = disable;
                     break;
                 }
                 case 80: {
                     int sprId = state.resolveValue(0);
                     int first = state.resolveValue(1);
                     int second = state.resolveValue(2);
                     Npc sprite = game.mm.mapController.sprites.getById(sprId);

                     if (sprite != null)
                         sprite.playAnim(first, second);
                     break;
                 }
             }
             // Returns before the increment, so the command on this line runs again on every call
             // until the chosen actor stops moving.
             if (actor != null && actor.moving) {
                 return;
             }
             lastCmd = cmd;
             state.currentIndex++;
             //非连续执行或等待指令时,本帧停止
             if (!state.isContinuous || cmd == 13) {
                 return;
             }
         }
         // This is reached only when isRunning is false on entry or after a command. Examples are
         // 27, 63 with an empty value stack, or a later call after 52. The state is removed from
         // scripts, and its globalVars list is emptied.
         unregisterScript(state);
     }

     private static void removeUiItem(ScriptState state) {
         String label = state.getStringArg(0);
         // After a removal the index steps back, so the element that moves into the freed slot is
         // checked too. Every matching item is released, not only the first.
         for (int i = 0; i < Global.uiItem.size(); i++) {
             EffectItemBase item = (EffectItemBase) Global.uiItem.elementAt(i);
             if (label.equals(item.label)) {
                 item.release();
                 Global.uiItem.removeElementAt(i--);
             }
         }
     }

   private void enterShop(ScriptState state) {
     int id = state.resolveValue(0);
     // Every int argument after the first fills the list, so 4 int arguments give 3 entries.
     int[] itemList = new int[state.intArgs[state.currentIndex].length - 1];
     for (int i = 0; i < itemList.length; i++) {
       itemList[i] = state.resolveValue(i + 1);
     }
     // Shows the shop popup.
     Global.notify.addElement(new TextPopup("进入商店！", true));
   }

   private void loadEvent(ScriptState state) {
     int eventType = state.resolveValue(0);
     int pX = state.resolveValue(1);
     int pY = state.resolveValue(2);
     int w = state.resolveValue(3);
     int h = state.resolveValue(4);
     // An x or y of -1 picks a random free cell. Both coordinates are drawn again until collision
     // is 0, and they are limited to the first half of the columns and rows; for example, 40
     // columns give pX 0 to 19.
     if (pX == -1 || pY == -1) {
       //随机找一个无阻挡的位置
       pX = Utils.nextPositiveInt() % (game.mm.mapController.cols >> 1);
       pY = Utils.nextPositiveInt() % (game.mm.mapController.rows >> 1);
       while (game.mm.mapController.collision[pY][pX] != 0) {
         pX = Utils.nextPositiveInt() % (game.mm.mapController.cols >> 1);
         pY = Utils.nextPositiveInt() % (game.mm.mapController.rows >> 1);
       }
       if (Sys.ENABLE_LOG) {
         System.out.println("x=" + pX + " y=" + pY);
       }
     }
     String scriptName = "/rpg/script/" + state.getStringArg(0);
     // Arguments 5 and 7 are treated as flags, where any nonzero value is true. Argument 6 is the
     // NPC id passed to addScriptEvent.
     boolean persistent = (state.resolveValue(5) == 0 ? false : true);
     int npcId = state.resolveValue(6);
     boolean continuous = (state.resolveValue(7) == 0 ? false : true);

     ScriptCommands.addScriptEvent(game.mm.mapController, pX, pY, w, h, eventType, persistent, scriptName, npcId, continuous);
     if (Sys.ENABLE_LOG) {
         System.out.println(scriptName);
     }
   }

     /*
      * 等待按键,按下指定的键(无参数时任意键)后存入内置变量
      */
     private static void waitScanKey(ScriptState state) {
         int argCount = (state.intArgs[state.currentIndex]).length;
         Global.scaning = true;
         // With arguments, only the listed key values are accepted. Without arguments, any nonzero
         // Global.scanKey is accepted. For example, with arguments {5, 8} and scanKey 8, the key
         // is stored. While no key is accepted, Global.scaning stays true and the line repeats on
         // every call.
         if (argCount != 0) {
             int[] constKeys = new int[argCount];

             for (int i = 0; i < constKeys.length; i++) {
                 constKeys[i] = state.resolveValue(i);
             }
             int canScan = 0;

             for (int i = 0; i < constKeys.length; i++) {
                 if (Global.scanKey == constKeys[i]) {
                     canScan = 1;
                 }
             }

             if (canScan == 0) {
                 state.currentIndex--;//指向上一条指令
             }
             else {
                 int key = Global.scanKey;
                 StatValue stat2 = ScriptCommands.findVarInState(state, LabelTables.labelKeys[0]);
                 if (stat2 == null) {
                     stat2 = new StatValue(LabelTables.labelKeys[0], key);
                 }
                 else {
                     stat2.setValue(key);
                 }
                 // The key is always written into Global.sconst under labelKeys[0]. This happens
                 // even when findVarInState returned a local, so the global entry then holds the
                 // same object.
                 Global.sconst.put(LabelTables.labelKeys[0], stat2);
                 // Accepting a key clears both the scanning flag and the key, so the next scan
                 // starts from 0.
                 Global.scaning = false;
                 Global.scanKey = 0;
             }
         }
         else {
             if (Global.scanKey != 0) {
                 int key = Global.scanKey;
                 StatValue stat2 = ScriptCommands.findVarInState(state, LabelTables.labelKeys[0]);
                 if (stat2 == null) {
                     stat2 = new StatValue(LabelTables.labelKeys[0], key);
                 }
                 else {
                     stat2.setValue(key);
                 }
                 Global.sconst.put(LabelTables.labelKeys[0], stat2);
                 Global.scaning = false;
                 Global.scanKey = 0;
             } else {
                 state.currentIndex--;
             }
         }
         if (Sys.ENABLE_LOG)
             System.out.println("scan key=" + Global.scanKey);
     }

    private static void showListBox(ScriptState state) {
        boolean defColor = false;
        // The first string is the prompt and the others are the list entries. A prompt whose first
        // character is not one of ColorTable.colorKeys gets a leading 'D'.
        String statusStr = state.getStringArg(0);
        String[] itemList = new String[(state.stringArgs[state.currentIndex]).length - 1];

        for (int i = 0; i < itemList.length; i++) {
            itemList[i] = state.getStringArg(i + 1);
        }
        for (int i = 0; i < ColorTable.colorKeys.length; i++) {
            if (statusStr.charAt(0) == ColorTable.colorKeys[i]) {
                defColor = true;
                break;
            }
        }
        if (!defColor) {
            statusStr = (new StringBuilder()).append('D').append(statusStr).toString();
        }
        // The text width is three quarters of the screen minus 50. For example, scrWidth 240 gives
        // 60 * 3 - 50 = 130.
        int maxWidth = Global.scrWidth >> 2;
        ScriptCommands.showText(state, statusStr, maxWidth * 3 - 50);
        Global.listBoxMsg = itemList;
        Global.isListBoxActive = true;
    }

    /**
     * <pre>
     * 在此注册自定义命令集
     * @param act 扩展接口实例
     */
    public final void setExtension(ScriptAction act) {
        // Replaces any earlier handler. Command 71 on every script uses whichever handler is set
        // when it runs.
        extension = act;
    }

    /**
     * 依次运行队列中的每个脚本
     */
    public final void runAll() {
        // The flag is set first and stays true only if no non-skipping script with lines left runs
        // during this pass. Scripts registered during the pass are appended and reached later in
        // the same loop.
        Global.noneActiveScript = true;
        for (int i = 0; i < scripts.size(); i++) {
            ScriptState ss = (ScriptState) scripts.elementAt(i);
            runScript(ss);
            // A script that left the list moved the next one to its index.
            if (!scripts.contains(ss)) i--;
        }
    }

    @Override
    public final void load(DataInputStream r) throws IOException {
        Npc ow;
        // Each entry looks up the owner sprite, restores a loaded state's currentIndex and
        // registers it again as a skipping script, without running it from main.
        int count = r.readByte();

        // The reads must follow save's order: owner id as a short, name as UTF, line as a short.
        // The saved name already ends in ".sc", so loadScript adds no second suffix.
        for (int i = 0; i < count; ++i) {
            ow = game.mm.mapController.sprites.getById(r.readShort());
            System.out.println("5555555 + Sys.scriptRoot+scriptName = ");
            ScriptState ss = loadScript(r.readUTF(), ow, false);
            ss.currentIndex = r.readShort();
            // The line is taken from the record, not reset to main. Because the state is added
            // directly instead of through registerScript, it does not run until the next runAll.
            ss.isSkipping = ss.isRunning = true;
            scripts.addElement(ss);
        }
    }

    @Override
    public final void save(RecordWriter w) {
        // Only scripts with isSkipping set are counted and written. Each is written as owner id,
        // name and current line.
        int count = 0;
        for (int i = 0; i < scripts.size(); ++i) {
            if (((ScriptState) scripts.elementAt(i)).isSkipping)
                count++;
        }
        // The count is written first because load reads it before any entry. It matches the filter
        // used in the loop below.
        w.writeByte((byte) count);
        for (int i = 0; i < scripts.size(); ++i) {
            ScriptState ss = (ScriptState) scripts.elementAt(i);
            if (ss.isSkipping == false)
                continue;
            // The owner is written by spriteKey, and load finds it again through getById with that
            // value.
            w.writeShort(ss.owner.spriteKey);
            w.writeString(ss.name);
            w.writeShort(ss.currentIndex);
        }
    }
}
