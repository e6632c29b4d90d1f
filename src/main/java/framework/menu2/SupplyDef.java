package framework.menu2;

/**
 * One record of /rpg/def/Supply.bin (MainMenu.supplyDefs, indexed by supply id 0-13), fields in
 * file order: potions restore hp or mp, the other supplies raise level or stats for good.
 */
public final class SupplyDef {
    public int id;
    public String name;
    public String description;
    public int kind;
    public int hpRestore;
    public int mpRestore;
    public int attackGain;
    public int hpGain;
    public int defenseGain;
    public int mpGain;
    public int levelGain;
    /** Merit price in the shop; selling gives half. */
    public int price;
    public int flag;
}
