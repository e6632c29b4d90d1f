/*
 * Matches each localized script variable name to the ASCII key at the same index.
 */
package framework.script;

public interface VarTables {
    final static String[] localizedVarNames = new String[] { "当前地图编号", "金钱",
	    "等级", "经验", "全部死亡", "脚本选择的编号" };

    final static String[] varKeys = new String[] { "curMapNo", "money", "lv",
	    "exp", "isAllDead", "choicecount" };
}
