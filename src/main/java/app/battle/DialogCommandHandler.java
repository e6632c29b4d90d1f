/*
 * Carries out one script command per execute call, choosing the action from the integer in
 * argument 0 and reading any further integer arguments through resolveValue and text through
 * getStringArg. Each command mostly writes shared state: fields on Global, the EquipSlots arrays,
 * the hero, the game's sound and its current subsystem. Dialog handling takes two calls in order.
 * Command 8 picks the dialog actor, places it with placeDialog and sets iscout to 1, and command 9
 * clears iscout and releases any actor that command 8 loaded. Codes with no matching case do
 * nothing.
 */
package app.battle;

import framework.Global;
import framework.SimpleGame;
import framework.Sys;
import framework.animation.Animation2;
import framework.animation.ColorBox;
import framework.actor.Npc;
import framework.menu2.MainMenu;
import framework.script.ScriptAction;
import framework.script.ScriptCommands;
import framework.script.ScriptState;
import framework.util.Utils;

public final class DialogCommandHandler implements ScriptAction {
    /**
     * Holds the NPC most recently looked up by placeDialog or by command 10, and stays set after
     * execute returns.
     */
    public Npc npc;
    private SimpleGame game;

    public DialogCommandHandler(SimpleGame game) {
        this.game = game;
    }

    /**
     * Works out the dialog's screen anchor and text rectangle from coloured boxes in frame 0 of an
     * animation, then passes the rectangle to game.setTxtBox. For type 0 the anchor follows the
     * NPC. For any other type it is the screen centre.
     */
    private void placeDialog(int npcIndex, int dialogAct, int dialogType) {
        int j;
        ColorBox[] box;
        ColorBox nowBox;

        // The lookup runs for both dialog types, although only the type 0 branch reads npc
        // afterwards.
        npc = game.mm.mapController.sprites.getById(npcIndex);
        if (dialogType == 0) {
            // a box of color 3 on the NPC sprite anchors the dialog
            box = npc.sprite.currentAction().frames[0].getRects();
            for (j = 0; j < box.length; j++) {
                nowBox = box[j];
                if (nowBox.colorIndex == 3) {
                    // Converts to screen space, for example with npc.x 300, box x -10 and camX
                    // 200, dialog_x becomes 90. If the sprite has no colour 3 box, dialog_x and
                    // dialog_y keep their previous values.
                    Global.dialog_x = npc.x + nowBox.x - game.mm.mapController.camX;
                    Global.dialog_y = npc.y + nowBox.y - game.mm.mapController.camY;
                    break;
                }
            }

            // a box of color 4 marks the text area
            box = Global.dialogbox.data.animations[(dialogAct + 1)].frames[0].getRects();
            for (j = 0; j < box.length; j++) {
                nowBox = box[j];
                if (nowBox.colorIndex == 4) {
                    Global.dialog_textx = Global.dialog_x + nowBox.x;
                    Global.dialog_texty = Global.dialog_y + nowBox.y;
                    Global.dialog_textw = nowBox.width;
                    Global.dialog_texth = nowBox.height;

                    // The loop has no break, so every colour 4 box calls setTxtBox, and the last
                    // one found sets the final rectangle.
                    game.setTxtBox(Global.dialog_textx, Global.dialog_texty, Global.dialog_textw,
                            Global.dialog_texth);
                }
            }
        } else {
            // Centres the anchor, for example scrWidth 240 gives 120. This branch reads
            // Global.trueActor, so trueActor must be assigned before placeDialog is called, as
            // command 8 does.
            Global.dialog_x = Global.scrWidth >> 1;
            Global.dialog_y = Global.scrHeight >> 1;
            box = Global.trueActor.data.animations[(dialogAct + 1)].frames[0].getRects();
            for (j = 0; j < box.length; j++) {
                nowBox = box[j];
                if (nowBox.colorIndex == 4) {
                    Global.dialog_textx = Global.dialog_x + nowBox.x;
                    Global.dialog_texty = Global.dialog_y + nowBox.y;
                    Global.dialog_textw = nowBox.width;
                    Global.dialog_texth = nowBox.height;

                    game.setTxtBox(Global.dialog_textx, Global.dialog_texty, Global.dialog_textw,
                            Global.dialog_texth);
                }
            }
        }
    }

    @Override
    public final void execute(ScriptState state) {
        // Argument 0 is the command code, and the remaining arguments depend on it.
        int command = state.resolveValue(0);
        int getId;

        switch (command) {
            case 1:
                // The HUD animation is loaded only on first use and then reused by later calls.
                if (game.mm.hudSet == null) {
                    game.mm.hudSet = new Animation2("/rpg/sprite/U_00");
                }

                // Flag 0 jumps the HUD to 1 and flag 1 jumps it to 2. Any other value is stored in
                // is_showUi but leaves the HUD untouched.
                if ((Global.is_showUi = state.resolveValue(1)) == 0) {
                    game.mm.hudSet.jumpTo(1);
                    game.mm.hudSet.setLoops(1);
                } else if (Global.is_showUi == 1) {
                    game.mm.hudSet.jumpTo(2);
                    game.mm.hudSet.setLoops(1);
                }

                Global.gameinfo_state = 0;
                break;
            case 4:
                ScriptCommands.clearEnemies(game);
                break;
            case 5:
                // Stops the current sound before creating the next one. The file name comes from
                // argument 1, so 7 gives "7.mid". With enableSound off, the sound is created but
                // not played.
                game.delSound();
                int index = state.resolveValue(1);
                String fileName = index + ".mid";
                game.createSound(-1, fileName, 0);
                if (Global.enableSound) {
                    game.playSound();
                }
                break;
            case 7:
                game.delSound();
                break;
            case 8:
                getId = state.resolveValue(1);
                Global.dialog_act = state.resolveValue(2);
                // Type 0 reuses the shared dialogbox animation. Other types load the sprite named
                // by npcList at the same id that placeDialog uses.
                if ((Global.dialog_type = state.resolveValue(3)) == 0) {
                    Global.trueActor = Global.dialogbox;
                } else {
                    String name = Global.npcList[getId].spriteName;
                    Global.trueActor = new Animation2(Sys.spriteRoot + name);
                }

                // This call must follow the trueActor assignment, because placeDialog reads
                // trueActor for non-zero types.
                placeDialog(getId, Global.dialog_act, Global.dialog_type);
                Global.trueActor.initState(Global.trueActor.hitState, 0, Global.dialog_act, Global.dialog_x,
                        Global.dialog_y, 0, 0, 1, Global.trueActor, 0);
                // iscout stays 1 until command 9 resets it.
                Global.iscout = 1;
                break;
            case 9:
                Global.iscout = 0;
                // Type 0 actors are kept, since a type 0 actor is the shared dialogbox.
                if (Global.dialog_type != 0 && Global.trueActor != null) {
                    // Slot 0 is the state that command 8 initialised, and it is cleared before the
                    // actor is released.
                    Global.trueActor.hitState[0][7] = 0;
                    Global.trueActor.release();
                    Global.trueActor = null;
                }
                break;
            case 10:
                getId = state.resolveValue(1);
                npc = game.mm.mapController.sprites.getById(getId);
                // Moves the camera to the NPC's position, and focusNpc records which NPC is
                // focused.
                ScriptCommands.moveFocus(game, npc.x, npc.y);
                Global.focusNpc = getId;
                break;
            case 11:
                // The equipped item id is accouterId + 36, so accouterId 2 stores 38 in slot 0 and
                // calls applyEquip(24).
                Global.accouterId = state.resolveValue(1);
                Global.isreplace = 1;
                Global.resetAccouterImage();
                Global.walkHero.reloadSprites();
                // The old slot 0 item is removed before the new one is applied, so its effect is
                // undone first.
                if (EquipSlots.equippedIds[0] != -1) {
                    MainMenu.removeEquip(EquipSlots.equippedIds[0] - 14);
                    EquipSlots.itemCounts[EquipSlots.equippedIds[0]] = 1;
                }

                EquipSlots.equippedIds[0] = Global.accouterId + 36;
                MainMenu.applyEquip(EquipSlots.equippedIds[0] - 14);
                // The replaced item is marked 1 in itemCounts and the new one 0.
                EquipSlots.itemCounts[Global.accouterId + 36] = 0;
                break;
            case 13:
                Global.liziinfo = state.getStringArg(0);
                Global.islizi = 1;
                game.blackScreen(true);
                game.cover.initSnow();
                game.liziinfo = Utils.splitString(Global.liziinfo, "|");
                break;
            case 15:
                getId = state.resolveValue(1);
                // trueActor is set to the NPC's own sprite object, and argument 2 then selects the
                // animation it plays.
                Global.trueActor = game.mm.mapController.sprites.getById(getId).sprite;
                getId = state.resolveValue(2);
                // The options text is split on "|", so "Yes|No" gives two entries.
                Global.choiceinfo = Utils.splitString(state.getStringArg(0), "|");
                Global.trueActor.initState(Global.trueActor.hitState, 0, getId, Global.halfScrW, Global.halfScrH, 0, 0,
                        -1, Global.trueActor, 0);
                // Only the first box is checked. If its colour is not 4, choice_pos keeps its
                // earlier values.
                ColorBox choiceBox = Global.trueActor.data.animations[getId].frames[0].getRects()[0];
                if (choiceBox.colorIndex == 4) {
                    Global.choice_pos[0] = Global.halfScrW + choiceBox.x;
                    Global.choice_pos[1] = Global.halfScrH + choiceBox.y;
                    Global.choice_pos[2] = choiceBox.width;
                    Global.choice_pos[3] = choiceBox.height;
                }

                // Starts animation 104 in state slot 1 at the choice position just computed.
                Global.trueActor.initState(Global.trueActor.hitState, 1, 104, Global.choice_pos[0],
                        Global.choice_pos[1], 0, 0, -1, Global.trueActor, 0);
                Global.isChoiceActive = true;
                break;
            case 16:
                // The scale is set first, then stats are recalculated, then HP and mana are
                // refilled, and experience is reset to 0.
                Global.walkHero.scale = state.resolveValue(1);
                Global.walkHero.recalcStats();
                Global.walkHero.refillHpAndMana();
                Global.heroExp = 0;
                break;
            case 17:
                getId = state.resolveValue(1);
                int itemId = state.resolveValue(2);
                // Unlike case 11, this leaves itemCounts unchanged.
                if (EquipSlots.equippedIds[getId] != -1) {
                    MainMenu.removeEquip(EquipSlots.equippedIds[getId] - 14);
                }

                // getId is a slot index into the four-entry equippedIds array.
                EquipSlots.equippedIds[getId] = itemId;
                MainMenu.applyEquip(EquipSlots.equippedIds[getId] - 14);
                break;
            case 18:
                // Zero clears state slot 21 of the hero sprite, and any other value starts
                // animation 103 in that slot.
                if ((Global.ismo = state.resolveValue(1)) == 0) {
                    Global.walkHero.sprite.hitState[21][7] = 0;
                } else {
                    Global.walkHero.sprite.initState(Global.walkHero.sprite.hitState, 21, 103, 0, 0, 1, 1, -1,
                            Global.walkHero.sprite, 0);
                }
                break;
            case 19:
                // Switches to the map info subsystem, then saves into the last slot, maxRMSLoc -
                // 1, and posts a notification.
                game.setCurrSys(game.mapinfo, -1, true, true, false);
                ScriptCommands.saveGame(game, Global.maxRMSLoc - 1);
                ScriptCommands.addNotify("自动保存成功", true);
                break;
            case 20:
                getId = state.resolveValue(1);
                Global.ismapopen[getId] = 1;
                break;
            case 21:
                Global.curopenmap = state.resolveValue(1);
                break;
            case 22:
                int statId = state.resolveValue(1);
                int amount = state.resolveValue(2);
                // A stat id of -1 changes money, and any other id changes experience. A negative
                // amount subtracts.
                if (statId == -1) {
                    Global.money += amount;
                } else {
                    Global.heroExp += amount;
                }
                break;
            case 23:
                // Slot 0 is expected to hold an item here, because its id is used as an itemCounts
                // index.
                EquipSlots.itemCounts[EquipSlots.equippedIds[0]] = 0;
                EquipSlots.equippedIds[0] = -1;
                Global.walkHero.attackBonus = 0;
                Global.walkHero.attack = Global.walkHero.computeAttack();
                break;
            case 24:
                // menuname 1 is set before masterinfo opens, while command 28 opens the same
                // subsystem with 3.
                Global.menuname = 1;
                game.setCurrSys(game.masterinfo, -1, false, true, false);
                break;
            case 25:
                getId = state.resolveValue(1);
                game.masterinfo.setSlot(getId);
                break;
            case 26:
                int skill = state.resolveValue(1);
                // The level is cast to byte, so 200 would be stored as -56. Only skills 0 to 3
                // reload a hero sprite.
                byte level = (byte) state.resolveValue(2);
                Global.skilllevel[skill] = level;
                if (skill < 4) {
                    Global.walkHero.reloadSkillSprite(skill);
                }
                break;
            case 27:
                getId = state.resolveValue(1);
                Global.ismapopen[getId] = 0;
                break;
            case 28:
                Global.menuname = 3;
                game.setCurrSys(game.masterinfo, -1, false, true, false);
                break;
            case 29:
                getId = state.resolveValue(1);
                int valueId = state.resolveValue(2);

                // This has the same effect as adding valueId to itemCounts[getId]. An id outside 0
                // to 43 matches no index and changes nothing.
                for (int i = 0; i < EquipSlots.itemCounts.length; i++) {
                    if (i == getId) {
                        EquipSlots.itemCounts[i] += valueId;
                        break;
                    }
                }
                break;
            case 31:
                // Offers the licence purchase (pay item 0) only when the check did not pass.
                if (!Global.isCheckOk) {
                    game.mm.setPayType(0);
                }
                break;
            case 32:
                Global.tmpWeaponId = state.resolveValue(1);
                Global.tmpNpcId = state.resolveValue(2);
                // The weapon and NPC ids are stored in Global before pay type 4 is selected.
                game.mm.setPayType(4);
                break;
            case 33:
                // Any non-zero argument enables NPC AI, and zero disables it.
                Npc.aiEnabled = state.resolveValue(1) != 0;
        }

    }
}
