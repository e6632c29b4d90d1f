/*
 * Combat for map sprites, covering monsters and the hero, which is reached through Global.walkHero
 * and cast to Hero. Each sprite keeps hp as {current, max}, attack and defense values, six
 * damage-text rows and per-kind projectile arrays. attackNearby resolves melee overlaps between
 * sprites of different moveMode. spawnProjectiles launches a volley once a script has triggered a
 * kind, and updateProjectiles moves live shots and damages the hero when one touches it. runScript
 * steps an integer script per kind, collectDrops applies pickups, and the slotIndex counter cycles
 * 0..5 to choose both the damage-text row written by showDamage and the hit-effect slot.
 */
package app.battle;

import framework.Global;
import framework.Sys;
import framework.animation.Animation2;
import framework.animation.ColorBox;
import framework.menu2.Buff;
import framework.path.PathFinder;
import framework.map.MapScene;
import framework.map2.TileMap;
import framework.actor.Npc;
import framework.util.FontImage;
import framework.util.Utils;

import javax.microedition.lcdui.Graphics;

public class CombatSprite extends Npc
{

    public static int levelStats[][] = {
        {
            7, 0
        }, {
            7, 20
        }, {
            6, 20
        }, {
            5, 16
        }, {
            5, 16
        }, {
            5, 15
        }, {
            5, 15
        }, {
            9, 15
        }, {
            6, 20
        }
    };
    public static final int DEFAULT_FLAGS[] = {
        1, 1, 1, 1
    };
    /**
     * Each row is {font-drawer argument, upward rise}, the shape drawDamageText reads from its
     * frameTable argument.
     */
    public static int damageTextFrames[][] = {
        {
            0, 8
        }, {
            8, 20
        }, {
            8, 15
        }, {
            8, 15
        }, {
            8, 15
        }, {
            10, 15
        }, {
            10, 15
        }
    };
    /**
     * Index 0 is current hp and index 1 is maximum; current is clamped to 0 on death, and healing
     * pickups never raise it above the maximum.
     */
    public int hp[];
    /**
     * Written by whoever hits this sprite, then drawn through showDamage.
     */
    private int damage;
    public int frameTable2[];
    public int specialFlag;
    public int moveStep;
    public int scriptIndex;
    public int drawFrame2;
    /**
     * Six damage-text rows of six ints each: {active, step, value, y offset, x offset, font
     * argument}. The row is chosen by the attacker's slotIndex (0..5).
     */
    protected int frameData[][];
    public int attack;
    public int defense;
    /**
     * Set to 1 on death, 2 on a knockback hit and 7 when a kind 28..33 monster reaches its hit
     * limit.
     */
    public int state2;
    /**
     * triggered and slot are set by script opcode -12; slot picks the projectiles kind
     * spawnProjectiles uses, and a negative slot disables launching.
     */
    public boolean triggered;
    public int slot;
    public int cooldown;
    /**
     * 0 for a plain hit, 1 or 2 when the attacker's current frame duration is the marker -4 or -5.
     */
    public byte hitType;
    /**
     * Added to 6 to pick the pickup-effect slot; it stops growing at 8.
     */
    private int dropCount;
    public boolean stunned2;
    public boolean frozen2;
    /**
     * Indexed [kind][entry][field]. Field 0 is active, 1..2 the launch point, 3..4 the current
     * position, 5 the direction, 6 the frame, 7 the animation, 10 the frame tick, 12..13 the
     * velocity and 14 an animation-started flag, so each entry needs at least 15 ints.
     */
    public int projectiles[][][];
    /**
     * Base hit-effect animation per Global.accouterId; attackNearby adds 0..3 to it, so accouterId
     * must stay within 0..7.
     */
    private int effectFrames[] = {
        39, 43, 35, 43, 35, 39, 31, 39
    };
    /**
     * Number of counted hits a kind 28..33 monster absorbs before advanceState or attackNearby
     * sends it to state 7.
     */
    private final int limit = 7;
    private int hitCounter;
    int directionSigns[] = {
        -1, 1
    };
    public int level;
    public boolean waiting;
    /**
     * Percentage that scales melee damage dealt to this monster.
     */
    public int damageRatio;
    /**
     * Recorded by attackNearby from the attacker's own sprite and used to turn the sprite it
     * strikes.
     */
    public int direction2;
    /**
     * Number of runScript calls to skip before the script advances again.
     */
    public int delay;
    /**
     * Scratch pair for the aimed projectile's per-update step.
     */
    int velocity[];
    public ChaseSprite drops[];
    /**
     * Read position inside the current script row; scriptIndex selects the row, and -1 means no
     * script is running.
     */
    public int scriptPos;
    /**
     * Cycles 0..5 after each resolved hit, selecting the damage-text row and the hit-effect slot.
     */
    public int slotIndex;
    public int maxSlots;

    /**
     * Fills the given damage-text row: active flag, first frame step 1, the value, a y offset, an
     * x offset randomised across width, and 10 passed to the font drawer.
     */
    private void showDamage(int row, int value, int yOffset, int xOffset, int width)
    {
        frameData[row][0] = 1;
        frameData[row][1] = 1;
        frameData[row][2] = value;
        frameData[row][3] = yOffset;
        frameData[row][4] = xOffset + Utils.randomBelow(width);
        frameData[row][5] = 10;
    }

    // Monsters of kind 28..33 enter state 7 after enough hits, otherwise they are knocked back.
    private static void advanceState(CombatSprite target)
    {
        if(target.enemyId >= 28 && target.enemyId <= 33)
        {
            // Worked count: with hitCounter at 0..6 the sprite is knocked back and the counter
            // grows, so the eighth call (counter 7) sets state 7 and resets it, without knockback
            // and leaving frozen and stunned untouched.
            if(target.hitCounter >= target.limit)
            {
                target.state2 = 7;
                target.hitCounter = 0;
                return;
            }
            target.hitCounter++;
        }
        // Knockback also clears frozen and stunned, so a hit breaks those holds.
        target.state2 = 2;
        target.frozen = false;
        target.stunned = false;
    }

    /**
     * Moves this sprite's active projectiles, ends those past their range or animation, and
     * damages Global.walkHero when a shot's frame overlaps the hero's frame; animation2 must hold
     * the projectile animations named by field 7.
     */
    public final void updateProjectiles(Animation2 animation2)
    {
        if(projectiles == null)
        {
            return;
        }
        CombatSprite hero = Global.walkHero;
        // Once an entry of kind 0..2 sets this flag it stays true for the rest of the call, so
        // every later entry is animated too.
        boolean flag = false;
        for(int i = 0; i < projectiles.length; i++)
        {
            if(projectiles[i] == null)
            {
                continue;
            }
            for(int j = 0; j < projectiles[i].length; j++)
            {
                int k2=0;
                int projectilePos[] = projectiles[i][j];
                if(projectilePos[0] != 1)
                {
                    continue;
                }
                int dx = projectilePos[3] - projectilePos[1];
                int dy = projectilePos[4] - projectilePos[2];
                int range = spriteTable[i][3];
                // Squared distance from the launch point is compared with the squared range in
                // spriteTable[i][3], which avoids a square root.
                if(dx * dx + dy * dy > range * range)
                {
                    // Clearing field 14 as well makes the next launch in spawnProjectiles restart
                    // the animation from frame 0. Example: launched at (100,50) and now at
                    // (130,90) with range 50 gives 900+1600 = 2500, which is not above 2500, so
                    // the shot lives on.
                    projectilePos[0] = 0;
                    projectilePos[14] = 0;
                }
                switch(i)
                {
                // Kinds 0..2 move by their stored velocity in fields 12 and 13 on each update.
                case 0:
                case 1:
                case 2:
                    flag = true;
                    projectilePos[3] += projectilePos[12];
                    projectilePos[4] += projectilePos[13];
                    break;

                default:
                    break;
                }

                if(flag == true && projectilePos[0] == 1)     //Move and change the animation of the single projectile.
                {
                    // The frame advances once the tick reaches the frame's duration; the tick then
                    // restarts and grows by Sys.FRAME_PER_MM per call.
                    if(projectilePos[10] >= animation2.data.animations[projectilePos[7]].durations[projectilePos[6]])
                    {
                        projectilePos[10] = 0;
                        if(projectilePos[6] < animation2.data.animations[projectilePos[7]].frames.length - 1)
                        {
                            projectilePos[6]++;
                        } else
                        {
                            // For kinds 0..2, finishing the last frame ends the shot, so a
                            // projectile lives at most one pass of its animation.
                            projectilePos[6] = 0;
                            if(i <= 2)
                            {
                                projectilePos[0] = 0;
                                projectilePos[14] = 0;
                            }
                        }
                    }
                    projectilePos[10]+=Sys.FRAME_PER_MM;
                }

                // Inactive shots and shots that miss go on to the next entry; only a hit falls
                // through to the damage code.
                if(projectilePos[0] != 1 || Animation2.checkCollision(animation2.data.animations[projectilePos[7]].frames[projectilePos[6]].getRects(), projectilePos[3], projectilePos[4], 1, hero.sprite.currentFrame().getRects(), hero.getCenterX(), hero.getBottom()) != true){   //If projectile single hit hero
                    continue;
                }

                // Random defense roll from Utils, subtracted from the shot's damage.
                int cdefense = Utils.randomBelow(20);
                int ai[] = hero.getBounds();
                // In god mode a hit shows only effect 26 near the middle of the hero's bounds,
                // advances slotIndex and returns, so no later shot is processed this update.
                if(Global.isGod == true){
                	hero.sprite.initState(hero.sprite.hitState, slotIndex, 26, ai[0] + (ai[2] >> 1) + Utils.randomBelow(16) - 8, ai[1] + (ai[3] >> 1) + 10 + Utils.randomBelow(20), 1, 1, 1, effSprites[0], 0);
                    slotIndex++;
                    if(slotIndex > 5)
                    {
                        slotIndex = 0;
                    }
                	return;
                }

                // Only hero states 0, 4 and 8..28 take damage; any other state advances slotIndex
                // and ends the whole update.
                switch (hero.state) {
                    case 0:
                    case 4:
                        k2 = 1;
                        break;

                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                        k2 = 1;
                        break;
                }
                if(k2 != 1)
                {
                    slotIndex++;
                    if(slotIndex > 5)
                    {
                        slotIndex = 0;
                    }
                    return;
                }
                /*****************Get damage*************************************/
                /*****************Get damage*************************************/
                hero.damage = attack - hero.defense - cdefense;
                // Damage never drops below 10. Example: attack 50, defense 30 and roll 15 give 5,
                // which is raised to 10.
                if(hero.damage < 10)
                {
                    hero.damage = 10;
                }
                hero.hp[0] -= hero.damage;
                // Hit effect index is 35..38, drawn at a randomised point around the middle of the
                // hero's bounds.
                hero.sprite.initState(hero.sprite.hitState, slotIndex, Utils.randomBelow(50) % 4 + 35, ai[0] + (ai[2] >> 1) + Utils.randomBelow(16) - 8, ai[1] + (ai[3] >> 1) + 10 + Utils.randomBelow(20), 1,
                        1, 1, effSprites[0], 0);
                hero.showDamage(slotIndex, hero.damage, ai[1], ai[0], ai[2]);
                // Reaching 0 hp puts the hero in attack state 61; any other hit uses 48.
                if(hero.hp[0] <= 0)
                {
                    hero.hp[0] = 0;
                    ((Hero)hero).setAttackState((byte)61);
                } else
                {
                    ((Hero)hero).setAttackState((byte)48);
                }
            }

        }

    }


    /**
     * Called on the collecting sprite: every live drop of any CombatSprite that overlaps this
     * sprite's frame is applied to Global.walkHero and removed. spriteType 0 heals hp, 5 restores
     * mana, 10 adds money and 15 adds experience; other types only play the effect.
     */
    public final void collectDrops(TileMap map){
        for(Npc sprite2 = map.sprites.head; sprite2 != null; sprite2 = sprite2.next)
        {
            if(!(sprite2 instanceof CombatSprite))
            {
                continue;
            }
            CombatSprite ce = (CombatSprite) sprite2;
            if(ce.drops == null){
                continue;
            }
            for(int j = 0; j < ce.drops.length; j++)
            {
                if(ce.drops[j] == null||ce.drops[j].spriteType == -1){
                    continue;
                }

                if(Animation2.checkCollision(sprite.currentFrame().getRects(), getCenterX(), getBottom(), 2, ce.drops[j].sprite.currentFrame().getRects(), ce.drops[j].getCenterX(), ce.drops[j].getBottom()))             {
                    // Pickup effects use slots 6..14, past the hit slots 0..5, and animation
                    // spriteType/5+20, which is 20, 21, 22 or 23 for the four known types.
                    sprite.initState(sprite.hitState, dropCount + 6, ce.drops[j].spriteType / 5 + 20, Utils.randomBelow(6), Utils.randomBelow(20), 1, 1, 1, ce.drops[j].sprite, 0);
                    int amount;
                    switch(ce.drops[j].spriteType){
                        case 0:
                            if(Global.walkHero.hp[0] < Global.walkHero.hp[1])
                            {
                                // Example: a 25 percent heal with max hp 400 adds 100, then clamps
                                // to the maximum; nothing is added or announced while hp is
                                // already full.
                                amount = ce.drops[j].getHealPercent() * Global.walkHero.hp[1] / 100;
                                Global.walkHero.hp[0] += amount;
                                if(Global.walkHero.hp[0] > Global.walkHero.hp[1])
                                {
                                    Global.walkHero.hp[0] = Global.walkHero.hp[1];
                                }
                                MapScene.addMessage(new Buff(ce.drops[j].spriteType, amount));
                            }
                            break;
                        case 5:
                            if(Global.walkHero.mana[0] < Global.walkHero.mana[1])
                            {
                                amount = ce.drops[j].getManaPercent() * Global.walkHero.mana[1] / 100;
                                Global.walkHero.mana[0] += amount;
                                if(Global.walkHero.mana[0] > Global.walkHero.mana[1])
                                {
                                    Global.walkHero.mana[0] = Global.walkHero.mana[1];
                                }
                                MapScene.addMessage(new Buff(ce.drops[j].spriteType, amount));
                            }
                            break;
                        case 10:
                            // Money is capped at 9999999, as elsewhere.
                            if(Global.money < 9999999)
                            {
                                int money = ce.drops[j].getMoneyAmount();
                                Global.money += money;
                                if(Global.money > 9999999)
                                {
                                    Global.money = 9999999;
                                }
                                MapScene.addMessage(new Buff(ce.drops[j].spriteType, money));
                            }
                            break;
                        case 15:
                            // Experience has no cap and is announced on every pickup.
                            int exp = ce.drops[j].getExpAmount();
                            Global.heroExp += exp;
                            MapScene.addMessage(new Buff(ce.drops[j].spriteType, exp));
                            break;
                    }
                    // Holding dropCount at 8 makes every later pickup reuse effect slot 14.
                    dropCount++;
                    if(dropCount >= 8)
                    {
                        dropCount = 8;
                    }
                    // levelUp runs after every pickup whatever its type, and the drop is then
                    // nulled so the same overlap cannot apply it twice.
                    Global.walkHero.levelUp();
                    ce.drops[j] = null;
                }
            }
        }
    }

    /**
     * Launches one volley for the kind in slot after a script has set triggered; width and height
     * widen the random area used by kinds 1 and 2.
     */
    public final void spawnProjectiles(TileMap map, int width, int height, Animation2 animation2) {
        int k;
        int flag=0;

        if(!triggered){
        	return;
        }

        if(slot < 0)
        {
            return;
        }
        // Launches only on the tick where the current frame has duration 0 and frameTick equals
        // Sys.FRAME_PER_MM, so that frame fires once instead of on every update.
        if(animation2.data.animations[animation2.actionIndex].durations[animation2.frameIndex] != 0 || animation2.frameTick != Sys.FRAME_PER_MM){
            return;
        }
        int l = slot;
        if(projectiles[l] == null)
        {
            return;
        }
        for(k = 0; k < projectiles[l].length; k++)
        {

            int projectilePos[] = projectiles[l][k];
            // At most spriteTable[l][0] inactive entries are launched per volley; entries
            // already in flight are skipped.
            if(projectilePos[0] != 0 || flag >= spriteTable[l][0])
            {
                continue;
            }
            projectilePos[0] = 1;
            projectilePos[5] = getDirection();
            // Shots ended by updateProjectiles have field 14 cleared, so a relaunch restarts the
            // animation.
            if(projectilePos[14] == 0)
            {
                projectilePos[6] = 0;
                projectilePos[10] = 0;
                projectilePos[14] = 1;
            }
            // The launch point comes from the current frame's rectangle with colorIndex 4; if
            // there are several the last wins, and if there are none the previous coordinates
            // stay.
            ColorBox boxes[] = sprite.currentFrame().getRects();
            for(int i1 = 0; i1 < boxes.length; i1++)
            {
                ColorBox box = boxes[i1];
                if(box.colorIndex == 4)
                {
                    projectilePos[1] = x + box.x;
                    projectilePos[2] = y + box.y;
                    projectilePos[3] = projectilePos[1];
                    projectilePos[4] = projectilePos[2];
                }
            }
            switch(l)
            {
            default:
                break;

            // Kinds 1 and 2 ignore that point and appear at a random spot at least 10 right and 20
            // down from the origin, using animation 28 and direction 0.
            case 1:
                projectilePos[5] = 0;
                projectilePos[1] = Utils.randomBelow(Global.scrWidth + width - 20) + 10;
                projectilePos[2] = Utils.randomBelow(Global.scrHeight + height - 40) + 20;
                projectilePos[3] = projectilePos[1];
                projectilePos[4] = projectilePos[2];
                projectilePos[7] = 28;
                break;

            case 2:
                projectilePos[5] = 0;
                projectilePos[1] = Utils.randomBelow(Global.scrWidth + width - 20) + 10;
                projectilePos[2] = Utils.randomBelow(Global.scrHeight + height - 40) + 20;
                projectilePos[3] = projectilePos[1];
                projectilePos[4] = projectilePos[2];
                projectilePos[7] = 28;
                break;
            case 0:
            		// Aim at the hero
            		Npc sprite2;
                    // Walks the list to the first sprite whose moveMode is 1 and aims at it.
                    for(sprite2 = map.sprites.head; sprite2.moveMode != 1; sprite2 = sprite2.next);
                    if(x < sprite2.x)
                    {
                        // Each axis step is a tenth of the gap, so the shot covers it in about ten
                        // updates. Example: x 100 and target 160 gives +6; integer division makes
                        // gaps under 10 give 0.
                        velocity[0] = Math.abs(x - sprite2.x) / 10;
                    } else
                    {
                        velocity[0] = -Math.abs(x - sprite2.x) / 10;
                    }
                    if(y < sprite2.y)
                    {
                        velocity[1] = Math.abs(y - sprite2.y) / 10;
                    } else
                    {
                        velocity[1] = -Math.abs(y - sprite2.y) / 10;
                    }
                    projectilePos[7] = 36;
                    projectilePos[12] = velocity[0];
                    projectilePos[13] = velocity[1];
                break;
            }
            // Counts launches so the cap in spriteTable[l][0] holds.
            flag++;
        }

    }

    /**
     * Resolves this sprite's current attack frame against every other CombatSprite on the map. A
     * moveMode 3 target takes the monster damage path with combo bookkeeping, and any other target
     * takes the hero path with state gating, dodge and facing.
     */
    public final void attackNearby(TileMap map, Animation2 animation2){
        for(Npc sprite2 = map.sprites.head; sprite2 != null; sprite2 = sprite2.next)
        {
            if(!(sprite2 instanceof CombatSprite))
            {
                continue;
            }
            CombatSprite combatSprite=(CombatSprite)sprite2;

        	// When the loop meets this sprite itself it records direction2: monster kinds 27..33
        	// use 2, kinds 34..36 use 0, and other monsters and moveMode 1 sprites use their own
        	// facing.
        	if(combatSprite.equals(this)){
        		if(combatSprite.moveMode == 3){
	        		if(combatSprite.enemyId >= 27&&combatSprite.enemyId <= 33){
	        			direction2=2;
	        		}else if(combatSprite.enemyId >= 34&&combatSprite.enemyId <= 36){
	        			direction2=0;
	        		}else{
	        			direction2=combatSprite.getDirection();
	        		}
        		}else if(combatSprite.moveMode == 1){
        			direction2=combatSprite.getDirection();
        		}
        	}
            // A hit needs another sprite, both loaded, a living and visible target, different
            // moveModes with neither one 2, and overlap between this sprite's attack frame and the
            // target's frame.
            if(combatSprite.equals(this) || !spriteLoaded || combatSprite.hp[0] <= 0 || !combatSprite.isVisible() || !combatSprite.spriteLoaded || combatSprite.moveMode == moveMode || combatSprite.moveMode == 2 || moveMode == 2 || combatSprite == null || !Animation2.checkCollision(animation2.currentFrame().getRects(), getCenterX(), getBottom(), 1, combatSprite.sprite.currentFrame().getRects(), combatSprite.getCenterX(), combatSprite.getBottom()))
            {
                continue;
            }
            int ai[] = combatSprite.getBounds();
            // This roll is added to damage against monsters and subtracted from damage against the
            // other side.
            int cdefense = Utils.randomRange(1, 20);
            if(combatSprite.moveMode == 3)
            {
                // Hero state 28 gives 1; every other state, listed or default, gives 0.
                specialFlag = -1;
                switch(Global.walkHero.state)
                {
                case 28:
                    specialFlag = 1;
                    break;

                case 0:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                    specialFlag = 0;
                    break;

                default:
                    specialFlag = 0;
                    break;
                }

                // Integer division by 100 happens before the Skillhart multiplier. Example: attack
                // 120, defense 40, ratio 50 and Skillhart 0 give 80*50/100*1 = 40, plus the roll.
                if(Global.Skillhart > 0){
	                combatSprite.damage = (attack - combatSprite.defense) * combatSprite.damageRatio / 100 * Global.Skillhart + cdefense;
                }else{
               	 	combatSprite.damage = (attack - combatSprite.defense) * combatSprite.damageRatio / 100 * 1 + cdefense;
                }

                // A successful rollHit doubles the whole amount, roll included.
                if(Global.walkHero.rollHit()){    //Double damage
               	 combatSprite.damage *=  2;
                }

                if(combatSprite.damage < 10)
                {
                    combatSprite.damage = 10;
                }
                // Kinds 42 and above always take exactly 1, applied after the floor of 10.
                if(combatSprite.enemyId >= 42)
                {
                    combatSprite.damage = 1;
                }
                combatSprite.hp[0] -= combatSprite.damage;

                // Each successful hit grows the combo count and restarts its animation. Digit
                // animations are indexed by digit value, so a count of 12 sends entries 1 and 2 to
                // frames 16 and 17, and a repeated digit reuses one entry.
                Global.CAROM_STATE = 0;
                Global.CAROM_START_TIME = System.currentTimeMillis();
                Global.CAROM_ANI.jumpTo(25);
                Global.CAROM_ANI.setLoops(1);
                Global.CAROM_NUM++;
                String Carom = Global.CAROM_NUM+"";
                for (int i = 0; i < Carom.length(); i++) {
					int j = Integer.parseInt(new Character(Carom.charAt(i)).toString());
					Global.CAROM_NUM_ANI[j].jumpTo(15+j);
					Global.CAROM_NUM_ANI[j].setLoops(1);
				}

                // Combo milestones grant a share of the experience needed for the next level
                switch(Global.CAROM_NUM){
               case 20:
               		// Only the exact counts 20, 50, 70 and 100 pay out. Example: with 1000 exp
               		// needed, these give 50, 200, 300 and 400.
               		int n = Global.walkHero.expForNextLevel()*5/100;
               		Global.heroExp += n;
               		MapScene.addMessage(new Buff(15, n));
                break;
               case 50:
           			n = Global.walkHero.expForNextLevel()*20/100;
                	Global.heroExp += n;
           		MapScene.addMessage(new Buff(15, n));
               break;
               case 70:
               	n = Global.walkHero.expForNextLevel()*30/100;
               	Global.heroExp += n;
               	MapScene.addMessage(new Buff(15, n));
               break;
               case 100:
           		n = Global.walkHero.expForNextLevel()*40/100;
           		Global.heroExp += n;
           		MapScene.addMessage(new Buff(15, n));
            	break;
               }

                combatSprite.sprite.initState(combatSprite.sprite.hitState, slotIndex, effectFrames[Global.accouterId] + Utils.randomBelow(50) % 4, ai[0] + (ai[2] >> 1) + Utils.randomBelow(16) - 8, ai[1] + (ai[3] >> 1) + Utils.randomBelow(20) - 10, 1, 1, 1, effSprites[0], 0);
                // If the current combo step is flagged, the red buff animation restarts, and shake
                // steps start the hero shaking on that row.
                if(Global.walkHero.comboIndex !=-1){
                	if(Global.walkHero.redBuffSteps[Global.walkHero.comboIndex] == 1){
                		Global.RED_BUFF_STATE=1;
                		Global.RED_BUFF_ANI.jumpTo(4);
                		Global.RED_BUFF_ANI.setLoops(1);
                	}
                }
                if(Global.walkHero.comboIndex !=-1){
                	if(Global.walkHero.shakeSteps[Global.walkHero.comboIndex] == 1){
                		Global.walkHero.shakeRow = Global.walkHero.comboIndex;
                		Global.walkHero.shaking = true;
                	}
                }
                combatSprite.showDamage(slotIndex, combatSprite.damage, ai[1], ai[0], ai[2]);
                // Death sets state 1. A surviving kind 28..38 reacts to a -4 or -5 frame marker
                // through advanceState; otherwise kinds 28..33 only count the hit and kinds 34..38
                // keep their state.
                if(combatSprite.hp[0] <= 0)
                {
                    combatSprite.hp[0] = 0;
                    combatSprite.state2 = 1;
                } else if(combatSprite.enemyId >= 28 && combatSprite.enemyId <= 38)
                {
                    if(animation2.data.animations[animation2.actionIndex].durations[animation2.frameIndex] == -4)
                    {
                        combatSprite.hitType = 1;
                        advanceState(combatSprite);
                    } else if(animation2.data.animations[animation2.actionIndex].durations[animation2.frameIndex] == -5)
                    {
                        combatSprite.hitType = 2;
                        advanceState(combatSprite);
                    } else
                    if(combatSprite.enemyId >= 28 && combatSprite.enemyId <= 33)
                    {
                        if(combatSprite.hitCounter >= combatSprite.limit)
                        {
                            combatSprite.state2 = 7;
                            combatSprite.hitCounter = 0;
                            // This return leaves the whole method, so slotIndex does not advance
                            // and later sprites are not checked this call.
                            return;
                        }
                        combatSprite.hitCounter++;
                    }
                } else
                if(animation2.data.animations[animation2.actionIndex].durations[animation2.frameIndex] == -4)
                {
                    combatSprite.hitType = 1;
                    combatSprite.state2 = 2;
                    combatSprite.frozen = false;
                    combatSprite.stunned = false;
                } else if(animation2.data.animations[animation2.actionIndex].durations[animation2.frameIndex] == -5)
                {
                    combatSprite.hitType = 2;
                    combatSprite.state2 = 2;
                    combatSprite.frozen = false;
                    combatSprite.stunned = false;
                } else
                {
                    combatSprite.hitType = 0;
                    combatSprite.state2 = 2;
                    combatSprite.frozen = false;
                    combatSprite.stunned = false;
                }
            } else
            {
                // The target's moveMode is not 3; it is cast to Hero below, so it must be one.
                int k2=0;
                ai = combatSprite.getBounds();

               // In god mode the hit only shows effect 26 and advances slotIndex, then returns and
               // skips the remaining sprites.
               if(Global.isGod == true){
               	combatSprite.sprite.initState(combatSprite.sprite.hitState, slotIndex, 26, ai[0] + (ai[2] >> 1) + Utils.randomBelow(16) - 8, ai[1] + (ai[3] >> 1) + 10 + Utils.randomBelow(20), 1, 1, 1, effSprites[0], 0);
        	     slotIndex++;
        	     if(slotIndex > 5)
        	     {
        	          slotIndex = 0;
        	     }
               	return;
               }

            	// Same state gate as updateProjectiles: only states 0, 4 and 8..28 can be hurt;
            	// otherwise slotIndex advances and the method returns.
            	switch (combatSprite.state) {
                case 0:
                case 4:
                    k2 = 1;
                    break;

                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                    k2 = 1;
                    break;
                }

                if(k2 != 1)
                {
                    slotIndex++;
                    if(slotIndex > 5)
                    {
                    	slotIndex = 0;
                    }
                    return;
                }
                // A successful dodge shows effect 26 and deals no damage.
                if(Global.walkHero.rollDodge()){

                    combatSprite.sprite.initState(combatSprite.sprite.hitState, slotIndex, 26, ai[0] + (ai[2] >> 1) + Utils.randomBelow(16) - 8, ai[1] + (ai[3] >> 1) + 10 + Utils.randomBelow(20), 1, 1, 1, effSprites[0], 0);
            }else{
                // Maps direction2 0, 1, 2 and 3 to facings 1, 0, 3 and 2 on the struck sprite.
                switch (direction2) {
                    case 0:
                         combatSprite.trySetFacing(1);
                         break;
                    case 1:
                         combatSprite.trySetFacing(0);
                         break;
                    case 2:
                         combatSprite.trySetFacing(3);
                         break;
                    case 3:
                         combatSprite.trySetFacing(2);
                         break;
                    default:
                         break;
               }
               // Same formula and floor of 10 as the projectile hit.
               combatSprite.damage = this.attack - combatSprite.defense - cdefense;
               if(combatSprite.damage < 10)
               {
                   combatSprite.damage = 10;
               }
               combatSprite.hp[0] -= combatSprite.damage;
               combatSprite.sprite.initState(combatSprite.sprite.hitState, slotIndex, Utils.randomBelow(50) % 4 + 35, ai[0] + (ai[2] >> 1) + Utils.randomBelow(16) - 8, ai[1] + (ai[3] >> 1) + 10 + Utils.randomBelow(20), 1,
                     1, 1, effSprites[0], 0);
               combatSprite.showDamage(slotIndex, combatSprite.damage, ai[1], ai[0], ai[2]);
               if(!Global.isCheckOk && combatSprite.hp[0] <= combatSprite.hp[1] / 2){
            	   combatSprite.hp[0] = combatSprite.hp[1];
               }

               // At 0 hp the hero goes to attack state 61; any other hit uses 48.
               if(combatSprite.hp[0] <= 0)
               {
                   combatSprite.hp[0] = 0;
                   ((Hero)combatSprite).setAttackState((byte)61);
               } else
               {
                   ((Hero)combatSprite).setAttackState((byte)48);
               }
            }

            }
            // Advancing after every hit lets up to six damage texts and hit effects overlap before
            // rows are reused.
            slotIndex++;
            if(slotIndex > 5)
            {
                slotIndex = 0;
            }
        }

    }

	/**
	 * Draws the active entries of one projectile kind; the x and y parameters are the view offset
	 * and are subtracted from each shot's position.
	 */
	public final void drawProjectile(Graphics g, int x, int y, int slot, Animation2 animation2) {
		if(projectiles == null||projectiles[slot] == null)
		{
		    return;
		}
		for(int i = 0; i < projectiles[slot].length; i++)
		{
		    int projectilePos[] = projectiles[slot][i];
		    if(projectilePos[0] == 1)
		    {
		        animation2.data.animations[projectilePos[7]].frames[projectilePos[6]].drawAt(g, projectilePos[3] - x, projectilePos[4] - y);
		    }
		}

	}

	/**
	 * info is one damage-text row of frameData; the text is placed at this sprite's x and y,
	 * shifted by the row's offsets and by -maxX and -maxY.
	 */
	public final void drawDamageText(Graphics g, int frameTable[][], int maxX, int maxY, int info[]) {
		if(info[0] == 1)
		{
		    String s = info[2] + "";
		    // frameTable[step][1] lifts the text each draw and frameTable[step][0] goes to the
		    // font drawer; since showDamage starts at step 1, row 0 is never shown.
		    FontImage.drawString(g, s, x - maxX + info[4], y + info[3] - frameTable[info[1]][1] - maxY, 8, 7, info[5], frameTable[info[1]][0], 1, x);
		    info[1]++;
		    // The row switches off after the last table row; with a seven-row table, steps 1..6
		    // give six draws.
		    if(info[1] >= frameTable.length)
		    {
		        info[0] = 0;
		    }
		}
	}

    /**
     * Runs the script at ai[k][scriptIndex] from scriptPos. Values below -2 are opcodes that run
     * back to back; a value of 0 or more is an {animation, loops} pair, after which the loop stops
     * until a later call. Kind k also picks absolute or facing-relative animation numbers.
     */
    public final void runScript(int ai[][][], int k, int targetX, int targetY)  {
        try{

        	// A path started by opcode -22 sets waiting; once the path is done, the script may
        	// resume.
        	if(waiting && !hasPath()){
        		moved = true;
        		waiting = false;
        	}

        	// Any hold flag, or moved being false while a path runs, pauses the script.
        	if(frozen||locked||stunned||stunned2||frozen2||!moved){   						// Check if the monster can't move
        		return;
        	}
        	if(delay > 0){
        		delay--;
        		return;
        	}

        	if ( (k >= 34 || this.moved || this.sprite.isFinished()) && ( k < 34 ||  this.moved || this.sprite.atLastFrame()))
        	{
         	if(scriptIndex >= 0)
        	{

        		do {

            // -2 ends the script: reset, and scriptIndex -1 stops further steps until a new script
            // is set.
            if(ai[k][scriptIndex][scriptPos] == -2)
            {
                // End of script
                reset();
                scriptIndex = -1;
                scriptPos = 0;
                return;
            }
            if(ai[k][scriptIndex][scriptPos] == -13)
            {
                moving = false;
                scriptPos++;
            } else if(ai[k][scriptIndex][scriptPos] == -14)
            {
                moving = false;
                scriptPos++;
            } else if(ai[k][scriptIndex][scriptPos] == -16)
            {
                // -16 makes the sprite non-solid and drops its behavior.
                solid = false;
                behavior = null;
                moving = false;
                scriptPos++;
            } else if (ai[k][scriptIndex][scriptPos] == -12)
            {
                // -12 takes the next value as the projectile kind and arms spawnProjectiles.
                triggered = true;
                slot = (byte)ai[k][scriptIndex][++scriptPos];
                moving = false;
                scriptPos++;
            } else if(ai[k][scriptIndex][scriptPos] == -11)
            {
                reset();
                moving = false;
                scriptPos++;
            } else if(ai[k][scriptIndex][scriptPos] == -3)
            {
                // Faces the point (targetX, targetY) along whichever axis has the larger gap; ties
                // use the vertical axis.
                int face1 = x - targetX;
                int face2 = y - targetY;
                if(Math.abs(face1) > Math.abs(face2))
                {
                    if(face1 < 0)
                    {
                      trySetFacing(3);
                    } else
                    {
                      trySetFacing(2);
                    }
                } else
                {
                    if(face2 < 0)
                    {
                      trySetFacing(0);
                    } else
                    {
                      trySetFacing(1);
                    }
                }
                scriptPos++;
            } else if(ai[k][scriptIndex][scriptPos] == -22)
            {
           	 	// -22 starts path behavior 6 for kinds 28..36 and 1 for the rest; moved is cleared
           	 	// and waiting set, so the script pauses until hasPath turns false.
           	 	if (k >= 28 && k <= 36) {
                    setBehaviorType(6);
       	 		} else setBehaviorType(1);

                moving = true;
                scriptPos++;
                moved = false;
                waiting = true;
                frozen = false;
            }else if(ai[k][scriptIndex][scriptPos] >= 0 && (moved || !moving))
            {
            	  // Kinds 28..36 use absolute animation numbers, and certain numbers set a hold
            	  // flag that stops the script.
            	  if(k >= 28 && k <= 36) {
                       reset();
                       int xpos = ai[k][scriptIndex][scriptPos];
                       int ypos = ai[k][scriptIndex][scriptPos + 1];
                       sprite.jumpTo(xpos);
                       sprite.setLoops(ypos);
                       if(k >= 28 && k <= 33) {
                           if(xpos == 2) {
                               frozen2 = true;
                           } else if(xpos == 3) {
                               stunned2 = true;
                           } else if(xpos >= 4 && xpos <= 6) {
                               frozen = true;
                           } else if(xpos == 7) {
                               stunned = true;
                           } else if(xpos == 8) {
                               locked = true;
                           }
                       } else if(k >= 34 && k <= 36) {
                           if(xpos >= 3 && xpos <= 7) {
                               frozen = true;
                               moving = false;
                           } else if(xpos == 8) {
                               stunned = true;
                               moving = false;
                           } else if(xpos == 9) {
                               locked = true;
                           }
                       }
                   } else {
                       // Other kinds add the facing to the stored base. Example: base 8 with
                       // facing 2 gives animation 10, which freezes an ordinary kind and also
                       // kinds 37 and 38.
                       int xpos = ai[k][scriptIndex][scriptPos] + getDirection();
                       int ypos = ai[k][scriptIndex][scriptPos + 1];
                       sprite.jumpTo(xpos);
                       sprite.setLoops(ypos);
                       if(k == 37 || k == 38) {
                           if(xpos >= 8 && xpos < 28) {
                               frozen = true;
                               moving = false;
                           } else if(xpos >= 33 && xpos < 37) {
                               stunned = true;
                               moving = false;
                           } else if(xpos >= 37 && xpos <= 40) {
                               locked = true;
                           }
                       } else if(xpos >= 8 && xpos < 16) {
                           frozen = true;
                           moving = false;
                       } else if(xpos >= 16 && xpos < 28) {
                           stunned = true;
                           moving = false;
                       } else if(xpos >= 28 && xpos <= 31) {
                           locked = true;
                       }
                   }
                   // Consumes both values of the pair.
                   scriptPos += 2;
            }
       } while(ai[k][scriptIndex][scriptPos] < -2);

      }
        	}
        } catch(Exception ex){
            // Any exception, such as an index running past a script row, is printed and the step
            // is abandoned.
            ex.printStackTrace();
        }
    }

    /**
     * Six damage-text rows match slotIndex's cycle of 0..5, and scriptIndex -1 starts the sprite
     * with no script.
     */
    public CombatSprite()
    {
        hp = new int[2];
        damage = 0;
        frameTable2 = new int[36];
        triggered = false;
        slot = 0;
        state2 = 0;
        hitType = 0;
        frameData = new int[6][6];
        dropCount = 0;
        specialFlag = -1;
        hitType = 0;
        stunned2 = false;
        frozen2 = false;
        waiting = false;
        scriptIndex = -1;
        delay = 0;
        velocity = new int[2];
        slotIndex = 0;
        maxSlots = 5;
    }

    /**
     * Same field setup as the no-argument constructor, with super.init called last, after this
     * class's fields are set.
     */
    public CombatSprite(int i, Npc npc, PathFinder pathFinder, TileMap tileMap2)
    {
        super(i, npc, pathFinder, tileMap2);
        hp = new int[2];
        damage = 0;
        frameTable2 = new int[36];
        triggered = false;
        slot = 0;
        state2 = 0;
        hitType = 0;
        frameData = new int[6][6];
        dropCount = 0;
        specialFlag = -1;
        hitType = 0;
        stunned2 = false;
        frozen2 = false;
        waiting = false;
        scriptIndex = -1;
        delay = 0;
        velocity = new int[2];
        slotIndex = 0;
        maxSlots = 5;
        super.init();
    }

    /**
     * Returns 1 when no loaded moveMode 3 sprite with enemyId below 42 remains outside kinds 3..5,
     * and 0 as soon as one is found; hp is not checked.
     */
    public final int isAreaClear(){    //Check if area is clear

		int flag=1;   //region is clear

		for(Npc s = world.sprites.head; s != null; s = s.next) {
			if(s.moveMode == 3 && s.enemyId < 42){
				if((s.enemyId >= 3&&s.enemyId <= 5)||!s.spriteLoaded){
					continue;
				}
				flag = 0;    //region isnot clear
				break;
			}
		}
		return flag;
	}

}
