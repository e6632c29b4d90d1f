/*
 * Named integer variable; for some names in VarTables.varKeys, its value comes from or goes to
 * game globals.
 */
package framework.stats;

import framework.Global;
import framework.script.VarTables;

/** 命名变量：部分名称直接对应全局值 */
public final class StatValue implements ValueSink {
    public String name;
    int  value;

    public StatValue(String name, int value) { this.name = name; this.value = value; }

    public final int getValue() {
        // The name's position in varKeys decides the source: positions 1, 4 and 5 read money,
        // isalldead and choice_count, and any other name returns the stored field.
        for (int i = 0; i < VarTables.varKeys.length; i++) if (name.equals(VarTables.varKeys[i])) { switch(i){
            case 1: return Global.money;
            case 4: return Global.isalldead;
            case 5: return Global.choice_count;
            case 3: return value;}}
        return value;
    }

    @Override
    public final void setValue(int value) {
        // The field is always updated; only the name at position 1 also writes through to
        // Global.money.
        this.value = value;
        for (int i = 0; i < VarTables.varKeys.length; i++) if (name.equals(VarTables.varKeys[i])) { switch(i){
            case 1:Global.money = value;break;
        }}
    }

    @Override
    public final String toString() { return name + " " + value; }
}
