/*
 * Runs the player hero in battle. It derives stats from base values, flat bonuses, percent
 * multipliers and the level held in scale. Each updateSprite call ticks skill cooldowns, maps the
 * attack-state code to a body or skill animation, and resolves finished animations back to idle.
 * Melee input goes through advanceCombo, and the four cast methods spend mana and hand drawing and
 * movement to one of the static skill sprites until it finishes. init must run before isBlocked,
 * because the constructor leaves the frame step tables empty. loadVariants and the reload methods
 * keep the shared variant and skillSprites arrays in step with Global.skilllevel.
 */
package app.battle;

import framework.Global;
import framework.Sys;
import framework.animation.Animation2;
import framework.map2.TileMap;
import framework.path.PathFinder;
import framework.util.Utils;

import javax.microedition.lcdui.Graphics;

public final class Hero extends CombatSprite {
    /**
     * Cached total from totalAccuracy, refreshed by recalcStats and upgradeStat(6); rollHit
     * compares against half of it.
     */
    public int accuracy;

    /**
     * Cached total from totalEvasion, refreshed by recalcStats and upgradeStat(7); rollDodge
     * compares against half of it.
     */
    public int evasion;

    /**
     * Position in the current shakeOffsets row; shake sets it back to 0 when the row ends.
     */
    public int shakeStep;

    /**
     * Animation whose frame codes drive projectiles and the shake trigger: the body sprite for
     * melee and the matching skill sprite while a skill plays.
     */
    private Animation2 activeSprite;

    /**
     * Set by advanceCombo and cleared at the end of every updateSprite, so an attack press keeps
     * states 8 to 24 alive through one finish check.
     */
    private boolean attackPending;

    public boolean chargeActive;

    /**
     * Per-skill column into spriteNames, shared by all heroes and written by loadVariants.
     */
    static byte[] variant = new byte[4];

    // Pairs of (level threshold, variant) per skill
    static byte[][] variantTable = new byte[][] {{2, 0, 4, 1, 5, 2}, {2, 0, 4, 1, 5, 2}, {2, 0, 4, 1, 5, 2}, {2, 0, 5, 1}};

    /**
     * Combo sequence of melee states indexed by comboIndex; each code is also the base action
     * number that updateSprite offsets by direction.
     */
    private byte attackCodes[] = new byte[]{8, 12, 16, 20, 24, 28};

    /**
     * One row per skill and one column per variant; the fourth skill has two variants, matching
     * the two threshold pairs in its variantTable row.
     */
    static String[][] spriteNames = new String[][] {{"A_00_01", "A_00_02", "A_00_03"}, {"A_00_07", "A_00_08", "A_00_09"}, {"A_00_04", "A_00_05", "A_00_06"}, {"A_00_10", "A_00_11"}};

    /**
     * Per combo step marker compared with frame codes -1 and -2 in advanceCombo; steps 0 to 3
     * start at -1, step 4 at -2, step 5 at 0.
     */
    private byte comboState[];

    /**
     * -1 while no combo runs, otherwise an index into attackCodes and comboState.
     */
    public int comboIndex;

    public int offsetsA[];

    public int redBuffSteps[];

    public int shakeSteps[];

    public int shakeOffsets[][];

    /**
     * While true, each shake call applies one offset; shake clears it after the last entry of the
     * row.
     */
    public boolean shaking;

    /**
     * Static, so every Hero shares them; slot i holds skill i + 1, which is why activeSkill is
     * used with -1.
     */
    private static Animation2 skillSprites[] = new Animation2[4];

    /**
     * 0 when no skill plays, 1 to 4 for the skill whose sprite is drawn and whose step table moves
     * the hero.
     */
    private int activeSkill;

    public int baseHp;

    public int baseMp;

    public int baseAttack;

    /**
     * Enters defense in recalcStats together with scale and speedBonus.
     */
    public int baseSpeed;

    public int baseAccuracy;

    public int baseEvasion;

    /**
     * Index 0 is current mana and index 1 the maximum; casts spend from index 0.
     */
    public int mana[];

    public int hpBonus;

    public int mpBonus;

    public int attackBonus;

    public int speedBonus;

    public int accuracyBonus;

    public int evasionBonus;

    /**
     * Percent multiplier on max HP; upgradeStat(4) adds to it on every call, so repeated calls
     * stack.
     */
    public int hpPercent;

    public int mpPercent;

    /**
     * Assigned rather than added by upgradeStat(7), so repeated calls do not stack.
     */
    public int evasionSkillBonus;

    public int accuracySkillBonus;

    /**
     * Shake data per skill variant, loaded in init; updateSprite treats each row as pairs when it
     * sets shockRemain.
     */
    public int shockData[][];

    /**
     * Per body action, [0] holds x steps and [1] y steps for each frame; replaced by the file read
     * in init.
     */
    private int frameSteps[][][];

    /**
     * Per skill, rows of every variant stacked one after another; loaded in init.
     */
    private short skillFrameSteps[][][][];

    /**
     * Last offset passed to translate by shake.
     */
    public int shakeOffset;

    public int shakeRow;

    public Hero(final int n, final PathFinder npcPathfinder, final TileMap tileMap) {
        super(n, null, npcPathfinder, tileMap);
        this.attackPending = false;
        this.chargeActive = false;
        // Working copy of combo markers; advanceCombo rewrites step entries as the combo runs.
        this.comboState = new byte[]{-1, -1, -1, -1, -2, 0};
        this.comboIndex = -1;
        this.offsetsA = new int[]{0, 1, 0, 0, 1, 0};
        this.redBuffSteps = new int[]{0, 0, 0, 1, 0, 1};
        this.shakeSteps = new int[]{0, 0, 0, 1, 0, 1};
        // Rows are chosen by the combo step passed to shake. Only rows 3 and 5 move; single-zero
        // rows end after one call.
        this.shakeOffsets = new int[][] {{0}, {0}, {0}, {0, 2, -4, 2}, {0}, {0, 4, -8, 4}};
        this.shaking = false;
        this.activeSkill = 0;
        this.baseHp = 500;
        this.baseMp = 250;
        this.baseAttack = 120;
        this.baseSpeed = 10;
        this.baseAccuracy = 2;
        this.baseEvasion = 2;
        this.mana = new int[2];
        this.hpBonus = 0;
        this.mpBonus = 0;
        this.attackBonus = 0;
        this.speedBonus = 0;
        this.accuracyBonus = 0;
        this.evasionBonus = 0;
        this.hpPercent = 100;
        this.mpPercent = 100;
        this.evasionSkillBonus = 0;
        this.accuracySkillBonus = 0;
        // Placeholder rows; init replaces the whole table before updateSprite can read a row.
        this.shockData = new int[11][];
        this.frameSteps = new int[106][][];
        this.skillFrameSteps = new short[4][][][];
        this.shakeOffset = 0;
        this.shakeRow = 0;
        // scale is the level; it starts at 1 and feeds max HP, attack, defense and
        // expForNextLevel.
        this.scale = 1;
    }

    private int totalEvasion() {
        return this.baseEvasion + this.evasionBonus + this.evasionSkillBonus;
    }

    private int totalAccuracy() {
        return this.baseAccuracy + this.accuracyBonus + this.accuracySkillBonus;
    }

    // Picks the sprite variant of each skill from its current level
    private static void loadVariants() {
        // Takes the first threshold the level is below. For skill 0 at level 3: 3 < 2 fails, 3 < 4
        // holds, so variant 1. A level at or above every threshold leaves the previous entry
        // unchanged.
        for (int i = 0; i < Hero.variantTable.length; ++i) {
            for (int j = 0; j < Hero.variantTable[i].length; j = j + 2) {
                if (Global.skilllevel[i] < Hero.variantTable[i][j]) {
                    Hero.variant[i] = Hero.variantTable[i][j + 1];
                    break;
                }
            }
        }
    }

    /**
     * Releases the old slot before loading its replacement. loadVariants recomputes all four
     * variants, but only slot n is rebuilt here.
     */
    public static void reloadSkillSprite(final int n) {
        if (Hero.skillSprites[n] != null) {
            Hero.skillSprites[n].release();
            Hero.skillSprites[n] = null;
        }
        loadVariants();
        Hero.skillSprites[n] = new Animation2(Sys.spriteRoot + Hero.spriteNames[n][Hero.variant[n]]);
        Global.isreplace = 1;
        // isreplace was just set to 1, so only A_00_06 and A_00_11 skip the replacement. For those
        // the flag stays 1, and the next draw applies the replacement to the hero sprite's
        // weaponParts.
        if (!Hero.spriteNames[n][Hero.variant[n]].equals("A_00_06") && !Hero.spriteNames[n][Hero.variant[n]].equals("A_00_11") && Global.isreplace == 1) {
            for (int i = 0; i < Global.skillWeaponParts.length; ++i) {
                Hero.skillSprites[n].data.parts[Global.skillWeaponParts[i]].image = Global.accouterImg;
            }
            Global.isreplace = 0;
        }
    }

    /**
     * Multiplies before dividing so the percent keeps its precision; baseCost 20, level 2 and
     * costPerLevel 50 give 20 * 3 * 50 / 100 = 30.
     */
    private static int skillManaCost(final int n) {
        return MagicData.magics[n].baseCost * (Global.skilllevel[n] + 1) * MagicData.magics[n].costPerLevel / 100;
    }

    /**
     * Rebuilds all four skill sprites from freshly computed variants, releasing each old sprite
     * first.
     */
    public static void reloadSprites() {
        loadVariants();
        for (int i = 0; i < Hero.variant.length; ++i) {
            if (Hero.skillSprites[i] != null) {
                Hero.skillSprites[i].release();
                Hero.skillSprites[i] = null;
            }
            Hero.skillSprites[i] = new Animation2(Sys.spriteRoot + Hero.spriteNames[i][Hero.variant[i]]);
            // Unlike reloadSkillSprite, isreplace is read as it stands and never cleared here.
            if (!Hero.spriteNames[i][Hero.variant[i]].equals("A_00_06") && !Hero.spriteNames[i][Hero.variant[i]].equals("A_00_11") && Global.isreplace == 1) {
                for (int j = 0; j < Global.skillWeaponParts.length; ++j) {
                    Hero.skillSprites[i].data.parts[Global.skillWeaponParts[j]].image = Global.accouterImg;
                }
            }
        }
    }

    /**
     * Stores the state and gives each state group a fixed lastTarget: melee combo 10, states 48
     * and 52 give 20, skills and 62 give 15. States 65 and 66 leave lastTarget as it was, and
     * unlisted states set 0.
     */
    public final void setAttackState(final byte state) {
        this.state = state;
        switch (state) {
            default: {
                this.lastTarget = 0;
                break;
            }
            case 8:
            case 12:
            case 16:
            case 20:
            case 24:
            case 28: {
                this.lastTarget = 10;
                break;
            }
            case 48:
            case 52: {
                this.lastTarget = 20;
                break;
            }
            case 67: {
                this.lastTarget = 99;
                break;
            }
            case 65:
            case 66: {
                break;
            }
            case 56: {
                this.lastTarget = 2;
                break;
            }
            case 60:
            case 68: {
                this.lastTarget = 3;
                break;
            }
            case 36:
            case 40:
            case 44:
            case 62: {
                this.lastTarget = 15;
                break;
            }
            case 4: {
                this.lastTarget = 1;
                break;
            }
            case 0: {
                this.lastTarget = 0;
                break;
            }
            case 61:
            case 105: {
                this.lastTarget = 100;
                break;
            }
        }
    }

    /**
     * Applies one vertical shake step per call and ends after the last entry of the row. Each row
     * sums to 0, so a full run of translations cancels out on one Graphics. shakeStep must stay a
     * valid index into the row.
     */
    public final void shake(final int row, final Graphics graphics) {
        if (this.shaking) {
            // Row 3 over four calls translates by 0, 2, -4, 2; the fourth call resets shakeStep
            // and clears shaking.
            this.shakeOffset = this.shakeOffsets[row][this.shakeStep];
            graphics.translate(0, this.shakeOffset);
            if (this.shakeStep < this.shakeOffsets[row].length - 1) {
                ++this.shakeStep;
            } else {
                this.shaking = false;
                this.shakeStep = 0;
            }
        }
    }

    /**
     * Draws the body sprite or the active skill sprite, never both, then projectiles, hit effects
     * and damage text on top.
     */
    @Override
    public final void draw(final Graphics graphics, final int camX, final int camY) {
        int row = 0;
        if (this.sprite != null && this.activeSkill == 0) {
            // Applies a pending weapon image swap to the body sprite's weaponParts and clears the
            // flag, so the swap runs once each time the flag is raised.
            if (Global.isreplace == 1) {
                for (int i = 0; i < Global.weaponParts.length; ++i) {
                    this.sprite.data.parts[Global.weaponParts[i]].image = Global.accouterImg;
                }
                Global.isreplace = 0;
            }
            super.draw(graphics, camX, camY);
        }

        if (Hero.skillSprites != null && this.activeSkill != 0) {
            // Positions use the world camera rather than the camX and camY arguments.
            Hero.skillSprites[this.activeSkill - 1].draw(graphics, this.x - this.world.camX, this.y - this.world.camY);
        }

        // Projectiles follow activeSprite, so they come from the skill sprite while one plays.
        this.drawProjectile(graphics, camX, camY, this.slot, this.activeSprite);

        // The loop stops before the last hitState row. A slot is drawn when entry 7 is positive
        // and entry 0 is zero, placed at the hero raised by half the walking sprite's height.
        for (int i = 0; i < this.sprite.hitState.length - 1; ++i) {
            if (this.sprite.hitState[i][7] > 0 && this.sprite.hitState[i][0] == 0) {
                this.sprite.stepAndDraw(this.sprite.hitState[i], this.x - camX, this.y - camY - (Global.walkHero.height >> 1), graphics, this.sprite.children[i]);
            }
        }
        final int[] worldBounds = this.getWorldBounds();
        // Slot 21 is drawn regardless of its entries, anchored at the world bounds origin rather
        // than the hero centre.
        this.sprite.stepAndDraw(this.sprite.hitState[21], worldBounds[0] - camX, worldBounds[1] - camY, graphics, this.sprite.children[21]);

        while (row < this.frameData.length) {
            this.drawDamageText(graphics, this.damageTextFrames, camX, camY, this.frameData[row]);
            ++row;
        }
    }

    /**
     * Codes 4 to 7 raise max HP, max mana, accuracy or evasion from the skill level; other codes
     * do nothing. HP and mana are replaced by full ranges, which refills them. With level 3,
     * hpPercent 100 becomes 130, and max HP at scale 1 is 505 * 130 / 100 = 656.
     */
    public final void upgradeStat(final int n) {
        if (n == 4) {
            this.hpPercent += Global.skilllevel[n] * 10;
            this.hp = this.computeHpRange();
        } else if (n == 5) {
            this.mpPercent += Global.skilllevel[n] * 10;
            this.mana = this.computeMpRange();
        } else if (n == 6) {
            this.accuracySkillBonus = Global.skilllevel[n] * 5;
            this.accuracy = this.totalAccuracy();
        } else if (n == 7) {
            this.evasionSkillBonus = Global.skilllevel[n] * 5;
            this.evasion = this.totalEvasion();
        }
    }

    /**
     * Returns true and steps the hero along its facing during attack and skill states, above 4
     * except 56, 60 and 68. Otherwise it returns false without moving.
     */
    @Override
    public final boolean isBlocked(final TileMap tileMap) {
        boolean b = true;
        if (this.state > 4 && this.state != 60 && this.state != 68 && this.state != 56) {
            if (this.activeSkill == 0) {
                // The body step comes from frameSteps at the current action and frame, so init
                // must have loaded the table.
                this.setTarget(this.frameSteps[this.sprite.actionIndex][0][this.sprite.frameIndex], this.frameSteps[this.sprite.actionIndex][1][this.sprite.frameIndex]);
            } else {
                // Skill step tables stack every variant of a skill, so the row is actionIndex +
                // frames.length * variant. With 4 actions per sprite, action 1 of variant 2 reads
                // row 9. Index [0] holds the x step and [1] the y step for each frame.
                this.setTarget(this.skillFrameSteps[this.activeSkill - 1][Hero.skillSprites[this.activeSkill - 1].actionIndex + Hero.skillSprites[this.activeSkill - 1].data.frames.length * Hero.variant[this.activeSkill - 1]][0][Hero.skillSprites[this.activeSkill - 1].frameIndex], this.skillFrameSteps[this.activeSkill - 1][Hero.skillSprites[this.activeSkill - 1].actionIndex + Hero.skillSprites[this.activeSkill - 1].data.frames.length * Hero.variant[this.activeSkill - 1]][1][Hero.skillSprites[this.activeSkill - 1].frameIndex]);
            }
            // Directions 0 and 1 move by the y step and 2 and 3 by the x step, each signed through
            // DIR_SIGNS.
            switch (this.getDirection()) {
                case 0: {
                    this.moveDown(tileMap, CombatSprite.DIR_SIGNS[0] * this.target[1]);
                    break;
                }
                case 1: {
                    this.moveUp(tileMap, CombatSprite.DIR_SIGNS[1] * this.target[1]);
                    break;
                }
                case 2: {
                    this.moveLeft(tileMap, CombatSprite.DIR_SIGNS[2] * this.target[0]);
                    break;
                }
                case 3: {
                    this.moveRight(tileMap, CombatSprite.DIR_SIGNS[3] * this.target[0]);
                    break;
                }
            }
        } else {
            b = false;
        }
        return b;
    }

    @Override
    public final void init() {
        // The body sprite is rebuilt only when spriteKey is non-negative; moveMode, skill sprites,
        // cooldowns and stats are set either way.
        if (this.spriteKey >= 0) {
            if (this.sprite != null) {
                this.sprite.release();
                this.sprite = null;
            }
            this.sprite = new Animation2(this.sprite, Sys.spriteRoot + Global.npcList[this.spriteKey].spriteName);
            this.frameSteps = Utils.readIntCube("/rpg/mid/N_00.mid");
            // updateSprite here runs a full frame step, so cooldowns tick and drops are collected
            // once during init.
            this.updateSprite(this.world);
            this.updateBounds();
        }
        this.moveMode = 1;
        reloadSprites();
        for (int i = 0; i < 4; ++i) {
            // coolingtime[i][1] holds the full cooldown and [i][0] the running count that each
            // cast resets to it.
            Global.coolingtime[i][1] = MagicData.magics[i].cooldown;
        }
        this.shockData = Utils.readIntMatrix("/rpg/mid/N_jnzp.mid");
        this.skillFrameSteps = Utils.readShortArray4D("/rpg/mid/skill_m.mid");
        // Runs after scale and bonuses are in place so hp and mana get their maxima.
        this.recalcStats();
        this.activeSprite = this.sprite;
    }

    @Override
    public final void updateSprite(final TileMap tileMap) {
        // Projectile spawning, movement and nearby attacks run only while no script is active.
        if (Global.noneActiveScript) {
            this.spawnProjectiles(tileMap, tileMap.camX, tileMap.camY, this.activeSprite);
            this.updateProjectiles(this.activeSprite);
            this.attackNearby(tileMap, this.activeSprite);
        }

        // A skill's countdown runs only after isSkillbegan is set when its sprite finishes. With a
        // count of 3, three calls bring it to 0 and the fourth clears the flag, which lets the
        // skill be cast again.
        if (Global.isSkillbegan[0]) {
            if (Global.coolingtime[0][0] > 0) {
                --Global.coolingtime[0][0];
            } else {
                Global.isSkillbegan[0] = false;
            }
        }
        if (Global.isSkillbegan[1]) {
            if (Global.coolingtime[1][0] > 0) {
                --Global.coolingtime[1][0];
            } else {
                Global.isSkillbegan[1] = false;
            }
        }
        if (Global.isSkillbegan[2]) {
            if (Global.coolingtime[2][0] > 0) {
                --Global.coolingtime[2][0];
            } else {
                Global.isSkillbegan[2] = false;
            }
        }
        if (Global.isSkillbegan[3]) {
            if (Global.coolingtime[3][0] > 0) {
                --Global.coolingtime[3][0];
            } else {
                Global.isSkillbegan[3] = false;
            }
        }
        // Drops are collected every frame, whatever the state.
        this.collectDrops(tileMap);
        // Melee states add the direction to the state code, so state 12 facing 3 plays action 15;
        // idle uses actions 0 to 3 and walking 4 to 7.
        switch (this.state) {
            case 0: {
                if (this.moving) {
                    this.sprite.setAction(this.getDirection() + 4, -1);
                    break;
                } else {
                    this.sprite.setAction(this.getDirection() + 0, -1);
                    break;
                }
            }
            case 8: {
                this.sprite.setAction(this.getDirection() + 8, 1);
                break;
            }
            case 12: {
                this.sprite.setAction(this.getDirection() + 12, 1);
                break;
            }
            case 16: {
                this.sprite.setAction(this.getDirection() + 16, 1);
                break;
            }
            case 20: {
                this.sprite.setAction(this.getDirection() + 20, 1);
                break;
            }
            case 24: {
                this.sprite.setAction(this.getDirection() + 24, 1);
                break;
            }
            case 28: {
                this.sprite.setAction(this.getDirection() + 28, 1);
                break;
            }
            case 48: {
                this.sprite.setAction(this.getDirection() + 48, 1);
                break;
            }
            case 52: {
                this.sprite.setAction(this.getDirection() + 52, 1);
                break;
            }
            case 56: {
                this.sprite.setAction(this.getDirection() + 56, 1);
                break;
            }
            // State 68 has no case here, so after the switch the body keeps its current action.
            case 60: {
                this.sprite.setAction(60, -1);
                if (!this.moving) {
                    this.setAttackState((byte) 68);
                }
                break;
            }
            case 61: {
                this.sprite.setAction(61, 1);
                break;
            }
            case 67: {
                this.sprite.setAction(67, 1);
                break;
            }
            // Skill states drive the shared skill sprite instead of the body, using the direction
            // as action; skill four always plays action 0.
            case 36: {
                Hero.skillSprites[0].setAction(this.getDirection(), 1);
                Hero.skillSprites[0].setLoops(1);
                break;
            }
            case 40: {
                Hero.skillSprites[1].setAction(this.getDirection(), 1);
                Hero.skillSprites[1].setLoops(1);
                break;
            }
            case 44: {
                Hero.skillSprites[2].setAction(this.getDirection(), 1);
                Hero.skillSprites[2].setLoops(1);
                break;
            }
            case 62: {
                Hero.skillSprites[3].setAction(0, 1);
                Hero.skillSprites[3].setLoops(1);
                break;
            }
            case 105: {
                this.sprite.setAction(105, 1);
                break;
            }
        }
        // Frame code -7 starts the screen shake of the active skill
        if (this.activeSprite != null && this.activeSprite.data.animations[this.activeSprite.actionIndex].durations[this.activeSprite.frameIndex] == -7) {
            // shockData rows are grouped three per skill, so skill 2 variant 1 uses row 4. Three
            // variants for skills 1 to 3 and two for skill 4 fill the 11 rows. activeSkill must be
            // non-zero here, so only skill sprites may carry code -7.
            Global.shockarray_count = (byte) ((this.activeSkill - 1) * 3 + Hero.variant[this.activeSkill - 1]);
            // shockRemain counts pairs, so a row of 12 values gives 6.
            Global.shockRemain = this.shockData[Global.shockarray_count].length / 2;
            Global.shocknum = 0;
        }
        if (this.sprite.isFinished()) {
            switch (this.state) {
                // States 8 to 24 return to idle only when no attack was pressed since the last
                // frame; otherwise the queued combo state stays.
                case 8: {
                    if (!this.attackPending) {
                        this.setAttackState((byte) 0);
                        this.sprite.setAction(this.getDirection() + 0, -1);
                        this.comboIndex = -1;
                    }
                    break;
                }
                case 12: {
                    if (!this.attackPending) {
                        this.setAttackState((byte) 0);
                        this.sprite.setAction(this.getDirection() + 0, -1);
                        this.comboIndex = -1;
                    }
                    break;
                }
                case 16: {
                    if (!this.attackPending) {
                        this.setAttackState((byte) 0);
                        this.sprite.setAction(this.getDirection() + 0, -1);
                        this.comboIndex = -1;
                    }
                    break;
                }
                case 20: {
                    if (!this.attackPending) {
                        this.setAttackState((byte) 0);
                        this.sprite.setAction(this.getDirection() + 0, -1);
                        this.comboIndex = -1;
                    }
                    break;
                }
                case 24: {
                    if (!this.attackPending) {
                        this.setAttackState((byte) 0);
                        this.sprite.setAction(this.getDirection() + 0, -1);
                        this.comboIndex = -1;
                    }
                    break;
                }
                case 28: {
                    // 28 is the last combo step, so it returns to idle unconditionally and the
                    // combo restarts from step 0.
                    this.setAttackState((byte) 0);
                    this.sprite.setAction(this.getDirection() + 0, -1);
                    this.comboIndex = -1;
                    break;
                }
                case 48:
                case 52: {
                    this.setAttackState((byte) 0);
                    this.sprite.setAction(this.getDirection() + 0, -1);
                    this.comboIndex = -1;
                    break;
                }
                case 61: {
                    // State 61 leads into 105 once, with chargeActive set. When 105 finishes with
                    // chargeActive, the revive (pay item 5) is offered over the map. State 67 clears
                    // the flag.
                    if (!this.chargeActive) {
                        this.chargeActive = true;
                        this.sprite.setAction(105, 1);
                        this.setAttackState((byte) 105);
                    }
                    break;
                }
                case 67: {
                    this.chargeActive = false;
                    this.setAttackState((byte) 0);
                    this.sprite.setAction(this.getDirection() + 0, -1);
                    this.comboIndex = -1;
                    break;
                }
                case 105: {
                    if (this.chargeActive) {
                        tileMap.scene.setPayType(5);
                        break;
                    }
                    break;
                }
            }
        }
        // Ends a skill when its sprite finishes. Skill end plays hit effect 8 at screen centre and
        // starts that skill's cooldown countdown. activeSkill is cleared last because the
        // isSkillbegan index still needs it.
        if (this.activeSkill != 0 && Hero.skillSprites[this.activeSkill - 1].isFinished()) {
            this.setAttackState((byte) 0);
            this.comboIndex = -1;
            this.sprite.initState(this.sprite.hitState, 1, 8, Global.halfScrW, Global.halfScrH, 1, 0, 1, effSprites[0], 1);
            Global.isaheadAvtor = false;
            Global.isSkillbegan[this.activeSkill - 1] = true;
            this.activeSkill = 0;
        }
        // Cleared after the finish checks so a queued attack counts for one frame only.
        this.attackPending = false;
        // Reset each frame; resetAction reads hidden to pick state 60.
        this.hidden = false;
    }

    /**
     * Current HP is kept and clipped to the new maximum; current mana is left unchanged and only
     * its maximum updated.
     */
    public final void recalcStats() {
        final int[] computeHpRange = this.computeHpRange();
        if (this.hp == null) {
            this.hp = new int[2];
        }
        this.hp[1] = computeHpRange[1];
        if (this.hp[0] > this.hp[1]) {
            this.hp[0] = this.hp[1];
        }
        final int[] computeMpRange = this.computeMpRange();
        if (this.mana == null) {
            this.mana = new int[2];
        }
        this.mana[1] = computeMpRange[1];
        this.attack = this.computeAttack();
        // At scale 1 with no bonus, 10 + 1 + 0 gives 11.
        this.defense = this.baseSpeed + this.scale + this.speedBonus;
        this.evasion = this.totalEvasion();
        this.accuracy = this.totalAccuracy();
    }

    /**
     * Sets current and maximum to the freshly computed values, as after a level-up.
     */
    public final void refillHpAndMana() {
        this.hp = this.computeHpRange();
        this.mana = this.computeMpRange();
    }

    /**
     * Both entries get the maximum; at scale 1 with no bonus and 100 percent, (500 + 5 + 0) * 100
     * / 100 = 505.
     */
    public final int[] computeHpRange() {
        final int[] array = new int[2];
        array[1] = (this.baseHp + this.scale * 5 + this.hpBonus) * this.hpPercent / 100;
        array[0] = array[1];
        return array;
    }

    /**
     * Level does not enter max mana; with defaults, 250 * 100 / 100 = 250.
     */
    public final int[] computeMpRange() {
        final int[] array = new int[2];
        array[1] = (this.baseMp + this.mpBonus) * this.mpPercent / 100;
        array[0] = array[1];
        return array;
    }

    /**
     * At scale 1 with no bonus, 120 + 1 + 0 = 121.
     */
    public final int computeAttack() {
        return this.baseAttack + this.scale + this.attackBonus;
    }

    public final boolean rollDodge() {
        // With evasion 2 the threshold is 1, and a draw equal to the threshold still counts as a
        // dodge.
        return Utils.randomBelow(100) <= this.evasion >> 1;
    }

    public final boolean rollHit() {
        return Utils.randomBelow(100) <= this.accuracy >> 1;
    }

    /**
     * Grows with the square of the level: scale 1 needs 104 and scale 10 needs 500.
     */
    public final int expForNextLevel() {
        return this.scale * this.scale * 4 + 100;
    }

    public final void levelUp() {
        boolean b = false;
        // Strict comparison means experience equal to the requirement does not level. From scale 1
        // with 250, it spends 104, then 116 at scale 2, leaving 30 short of 136 at scale 3.
        while (Global.heroExp > this.expForNextLevel() && this.scale < 9999) {
            Global.heroExp -= this.expForNextLevel();
            ++this.scale;
            this.recalcStats();
            this.refillHpAndMana();
            b = true;
        }
        if (b) {
            final int[] bounds = this.getBounds();
            // One level-up effect plays however many levels were gained, jittered around the
            // centre of the hero's bounds.
            this.sprite.initState(this.sprite.hitState, this.slotIndex, 58, bounds[0] + (bounds[2] >> 1) + Utils.randomBelow(16) - 8, bounds[1] + (bounds[3] >> 1) + 10 + Utils.randomBelow(20), 1, 1, 1, effSprites[0], 0);
            ++this.slotIndex;
            // slotIndex cycles through hitState slots 0 to 5 so repeated effects do not overwrite
            // each other at once.
            if (this.slotIndex > 5) {
                this.slotIndex = 0;
            }
        }
    }

    /**
     * Hidden heroes take state 60 with step size 3; others take 56 when blocked by a wall or idle
     * state 0, with step size 8.
     */
    public final void resetAction() {
        if (this.hidden) {
            this.setAttackState((byte) 60);
            this.setStepSize(3);
        } else {
            if (this.blockedByWall) {
                this.setAttackState((byte) 56);
            } else {
                this.setAttackState((byte) 0);
            }
            this.setStepSize(8);
        }
    }

    /**
     * Ignored while a skill plays. A first press starts step 0. Later presses advance on a -1
     * frame whose step marker is -1. Step 4 starts at -2, so its first press on a -2 frame flips
     * it to -1, and a second advances to step 5 and restores -2. Other presses reissue the current
     * step's state.
     */
    public final void advanceCombo() {
        if (this.activeSkill == 0) {
            if (this.comboIndex == -1) {
                this.comboIndex = 0;
            } else if (this.sprite.data.animations[this.sprite.actionIndex].durations[this.sprite.frameIndex] == -1 && this.comboState[this.comboIndex] == -1) {
                ++this.comboIndex;
                // Wraps after step 5, keeping comboIndex inside attackCodes and comboState.
                if (this.comboIndex > this.attackCodes.length - 1) {
                    this.comboIndex = 0;
                }
            } else if (this.sprite.data.animations[this.sprite.actionIndex].durations[this.sprite.frameIndex] == -2 && this.comboState[this.comboIndex] == -2) {
                this.comboState[this.comboIndex] = -1;
            } else if (this.sprite.data.animations[this.sprite.actionIndex].durations[this.sprite.frameIndex] == -2 && this.comboState[this.comboIndex] == -1) {
                this.comboState[this.comboIndex] = -2;
                ++this.comboIndex;
                if (this.comboIndex > this.attackCodes.length - 1) {
                    this.comboIndex = 0;
                }
            }
            this.setAttackState(this.attackCodes[this.comboIndex]);
            this.attackPending = true;

            this.activeSprite = this.sprite;
            // Melee resets the value each skill cast sets from its level.
            Global.Skillhart = 0;
        }
    }

    /**
     * Rejects the cast, clearing keys, while any skill plays, while this skill's cooldown flag is
     * up, or when mana is below the cost.
     */
    public final void castSkillOne() {
        if (this.activeSkill != 0) {
            Global.resetKeyState();
        } else if (Global.isSkillbegan[0]) {
            Global.resetKeyState();
        } else if (this.mana[0] < skillManaCost(0)) {
            Global.resetKeyState();
        } else {
            this.mana[0] -= skillManaCost(0);

            if (this.mana[0] <= 0) {
                this.mana[0] = 0;
            }
            this.setAttackState((byte) 36);

            this.activeSkill = 1;
            this.sprite.initState(this.sprite.hitState, 0, 5, 0, 0, 1, 1, 1, effSprites[0], 0);

            // Slot 0 gets effect 5 and slot 1 effect 6 at screen centre before the skill sprite
            // takes over as activeSprite.
            this.sprite.initState(this.sprite.hitState, 1, 6, Global.halfScrW, Global.halfScrH, 1, 0, 1, effSprites[0], 1);
            this.activeSprite = Hero.skillSprites[0];


            Global.isaheadAvtor = true;
            // The counter is refilled here, but it only starts falling once the skill sprite
            // finishes and sets isSkillbegan.
            Global.coolingtime[0][0] = Global.coolingtime[0][1];
            // Level 2 with hartPerLevel 50 gives 3 * 50 / 100 = 1.
            Global.Skillhart = (Global.skilllevel[0] + 1) * MagicData.magics[0].hartPerLevel / 100;
        }
    }

    /**
     * Same flow as castSkillOne for the second skill, entering state 40 and drawing skill sprite
     * slot 1.
     */
    public final void castSkillTwo() {
        if (this.activeSkill != 0) {
            Global.resetKeyState();
        } else if (Global.isSkillbegan[1]) {
            Global.resetKeyState();
        } else if (this.mana[0] < skillManaCost(1)) {
            Global.resetKeyState();
        } else {
            this.mana[0] -= skillManaCost(1);

            if (this.mana[0] <= 0) {
                this.mana[0] = 0;
            }


            this.setAttackState((byte) 40);

            this.activeSkill = 2;
            this.sprite.initState(this.sprite.hitState, 0, 5, 0, 0, 1, 1, 1, effSprites[0], 0);

            this.sprite.initState(this.sprite.hitState, 1, 6, Global.halfScrW, Global.halfScrH, 1, 0, 1, effSprites[0], 1);
            this.activeSprite = Hero.skillSprites[1];


            Global.isaheadAvtor = true;
            Global.coolingtime[1][0] = Global.coolingtime[1][1];
            Global.Skillhart = (Global.skilllevel[1] + 1) * MagicData.magics[1].hartPerLevel / 100;
        }
    }

    /**
     * Same flow as castSkillOne for the third skill, entering state 44 and drawing skill sprite
     * slot 2.
     */
    public final void castSkillThree() {
        if (this.activeSkill != 0) {
            Global.resetKeyState();
        } else if (Global.isSkillbegan[2]) {
            Global.resetKeyState();
        } else if (this.mana[0] < skillManaCost(2)) {
            Global.resetKeyState();
        } else {
            this.mana[0] -= skillManaCost(2);

            if (this.mana[0] <= 0) {
                this.mana[0] = 0;
            }


            this.setAttackState((byte) 44);

            this.activeSkill = 3;
            this.sprite.initState(this.sprite.hitState, 0, 5, 0, 0, 1, 1, 1, effSprites[0], 0);

            this.sprite.initState(this.sprite.hitState, 1, 6, Global.halfScrW, Global.halfScrH, 1, 0, 1, effSprites[0], 1);
            this.activeSprite = Hero.skillSprites[2];


            Global.isaheadAvtor = true;
            Global.coolingtime[2][0] = Global.coolingtime[2][1];
            Global.Skillhart = (Global.skilllevel[2] + 1) * MagicData.magics[2].hartPerLevel / 100;
        }
    }

    /**
     * Same flow as castSkillOne for the fourth skill, with state 62 and effect 9 in hitState slot
     * 1 instead of 6.
     */
    public final void castSkillFour() {
        if (this.activeSkill != 0) {
            Global.resetKeyState();
        } else if (Global.isSkillbegan[3]) {
            Global.resetKeyState();
        } else if (this.mana[0] < skillManaCost(3)) {
            Global.resetKeyState();
        } else {
            this.mana[0] -= skillManaCost(3);

            if (this.mana[0] <= 0) {
                this.mana[0] = 0;
            }
            this.setAttackState((byte) 62);

            this.activeSkill = 4;
            this.activeSprite = Hero.skillSprites[3];
            this.sprite.initState(this.sprite.hitState, 0, 5, 0, 0, 1, 1, 1, effSprites[0], 0);

            this.sprite.initState(this.sprite.hitState, 1, 9, Global.halfScrW, Global.halfScrH, 1, 0, 1, effSprites[0], 1);


            Global.isaheadAvtor = true;
            Global.coolingtime[3][0] = Global.coolingtime[3][1];
            Global.Skillhart = (Global.skilllevel[3] + 1) * MagicData.magics[3].hartPerLevel / 100;
        }
    }
}
