package framework.menu2;

/**
 * One record of /rpg/def/Equipment.bin (MainMenu.equipDefs, indexed by item id - 14), fields in
 * file order: the bonuses are added to the hero's base stats while the item is equipped.
 */
public final class EquipDef {
    public int id;
    public String name;
    public String description;
    public int grade;
    /** 0-8, picks the colour of the name. */
    public int quality;
    public int price;
    public int kind;
    /** Lowest hero level that may equip it. */
    public int requiredLevel;
    public int attackBonus;
    public int defenseBonus;
    public int mpBonus;
    public int critBonus;
    public int dodgeBonus;
}
