/*
 * Matches each localized script label to the ASCII key at the same index.
 */
package framework.script;

public interface LabelTables {
    final static String[] localizedLabels = 	new String[] { "输入",  "战斗结果",  "选项"};
    
    final static String[] labelKeys = 
	new String[] { "input", "fightResult", "choice" };
}
