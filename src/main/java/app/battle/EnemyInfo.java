package app.battle;

/**
 * One record of /rpg/def/EnemyPrate.bin (EnemyData.enemies, indexed by enemy id): the enemy's
 * strength rates, move step and drop counts, in file order.
 */
public final class EnemyInfo {
    public int id;
    public String name;
    /** HP in percent of the map-level base, (scale * 2 + 1000) * hpRate / 100. */
    public int hpRate;
    /** Attack in percent, (scale + 20) * attackRate / 100. */
    public int attackRate;
    /** Defense in percent, (scale + 50) * defenseRate / 100. */
    public int defenseRate;
    public int ability;
    /** Move step size. */
    public int step;
    /** Number of HP, MP, merit and exp drops on death. */
    public int firstGroup;
    public int secondGroup;
    public int thirdGroup;
    public int fourthGroup;
}
