/*
 * Writes the whole game state into the record store of one save slot. saveSlot fills a
 * RecordWriter field by field from the global hero, inventory, map, skill, variable and chest
 * state. It then appends each registered Saveable's own data in registration order and commits.
 * Only after a successful commit does it update the slot's existence flag, date and level text
 * used by the save list.
 */
package framework.save;

import app.battle.EquipSlots;

import framework.Global;
import framework.SimpleGame;
import framework.Sys;
import framework.stats.StatValue;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

public final class SaveManager {
    public Vector saveables = new Vector();
    public SimpleGame game;

    public SaveManager(SimpleGame game) {
        this.game = game;
    }

    /**
     * The write order below is the record layout; loading must read the same fields in the same
     * order and count. Returns false, with the slot info unchanged, when the record was not stored.
     */
    public final boolean saveSlot(int slot) {
        // Each slot has its own store, named by the record root followed by the slot number.
        RecordWriter writer = new RecordWriter(Global.rmsRoot + slot);
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        // The date is read in UTC+8 and written as year.month.day without zero padding; MONTH is
        // zero-based, hence the +1.
        String date = calendar.get(Calendar.YEAR) + "." + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DAY_OF_MONTH);
        writer.writeString(date);
        // The level is stored twice: once as display text with the 级 suffix and once as a plain
        // int.
        String levelText = Global.walkHero.scale + "级";
        writer.writeString(levelText);
        writer.writeInt(Global.walkHero.scale);


        writer.writeInt(Global.money);
        writer.writeInt(Global.heroExp);
        writer.writeInt(this.game.mm.hpPotionSlot);
        writer.writeInt(this.game.mm.mpPotionSlot);
        writer.writeBoolean(Global.isAutoUseSupply);


        if (Sys.ENABLE_LOG) System.out.println("put money" + Global.money);
        writer.writeInt(Global.curopenmap);
        writer.writeInt(this.game.masterinfo.getSelectedSlot());

        int i;
        // Each array section writes one int per element, so loading must use arrays of the same
        // lengths.
        for (i = 0; i < EquipSlots.itemCounts.length; ++i) {
            writer.writeInt(EquipSlots.itemCounts[i]);
        }
        for (i = 0; i < EquipSlots.equippedIds.length; ++i) {
            writer.writeInt(EquipSlots.equippedIds[i]);
        }

        for (i = 0; i < Global.ismapopen.length; ++i) {
            writer.writeInt(Global.ismapopen[i]);
        }
        writer.writeInt(Global.curmap);
        // Base stats and the skill-grown percentages and bonuses are stored; attack, defense,
        // accuracy and evasion are derived from them again when the map reloads the hero.
        writer.writeInt(Global.walkHero.hp[0]);
        writer.writeInt(Global.walkHero.hp[1]);
        writer.writeInt(Global.walkHero.mana[0]);
        writer.writeInt(Global.walkHero.mana[1]);
        writer.writeInt(Global.walkHero.baseAttack);
        writer.writeInt(Global.walkHero.baseSpeed);
        writer.writeInt(Global.walkHero.baseHp);
        writer.writeInt(Global.walkHero.baseMp);
        writer.writeInt(Global.walkHero.baseAccuracy);
        writer.writeInt(Global.walkHero.baseEvasion);

        for (i = 0; i < Global.skilllevel.length; ++i) {
            writer.writeInt(Global.skilllevel[i]);
        }


        writer.writeInt(Global.walkHero.hpPercent);
        writer.writeInt(Global.walkHero.mpPercent);
        writer.writeInt(Global.walkHero.accuracySkillBonus);
        writer.writeInt(Global.walkHero.evasionSkillBonus);


        // Cooldowns are written column by column: first entry 0 of all four skills, then entry 1
        // of each.
        writer.writeInt(Global.coolingtime[0][0]);
        writer.writeInt(Global.coolingtime[1][0]);
        writer.writeInt(Global.coolingtime[2][0]);
        writer.writeInt(Global.coolingtime[3][0]);

        writer.writeInt(Global.coolingtime[0][1]);
        writer.writeInt(Global.coolingtime[1][1]);
        writer.writeInt(Global.coolingtime[2][1]);
        writer.writeInt(Global.coolingtime[3][1]);
        writer.writeBoolean(Global.isSkillbegan[0]);
        writer.writeBoolean(Global.isSkillbegan[1]);
        writer.writeBoolean(Global.isSkillbegan[2]);
        writer.writeBoolean(Global.isSkillbegan[3]);

        int count = Global.sconst.size();

        if (Sys.ENABLE_LOG) System.out.println("saved const = " + count);

        // The count comes before the pairs so a loader knows how many pairs to read.
        writer.writeInt(count);

        StatValue stat;
        // The body writes the name and the for-update then writes the value, so each entry is the
        // name string followed by its int.
        for (Enumeration elements = Global.sconst.elements(); elements.hasMoreElements(); writer.writeInt(stat.getValue())) {
            stat = (StatValue) elements.nextElement();
            writer.writeString(stat.name);
        }
        for (i = 0; i < Global.boxList.length; ++i) {
            writer.writeBoolean(Global.boxList[i].open);
        }
        // Saveables write last, in registration order, after the fixed layout.
        for (i = 0; i < this.saveables.size(); ++i) {
            ((Saveable) this.saveables.elementAt(i)).save(writer);
        }

        if (!writer.commit()) return false;
        Global.rmsExists[slot] = true;
        Global.rmsDate[slot] = date;
        Global.rmsLvl[slot] = levelText;
        return true;
    }
}
