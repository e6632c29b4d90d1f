package app.battle;

/**
 * One record of /rpg/def/Magic.bin (MagicData.magics, indexed by skill 0-3): the skill's mana cost
 * factors, upgrade price, damage factor and cooldown, in file order.
 */
public final class MagicInfo {
    public int id;
    public String name;
    /** Mana cost = baseCost * (level + 1) * costPerLevel / 100. */
    public int baseCost;
    public int costPerLevel;
    /** Merit price of one upgrade level. */
    public int cost;
    /** Skill damage multiplier = (level + 1) * hartPerLevel / 100. */
    public int hartPerLevel;
    /** Cooldown length in ticks. */
    public int cooldown;
    public String description;
}
