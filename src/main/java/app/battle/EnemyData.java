/*
 * Reads the enemy tables from a binary resource. First comes an int count, then that many single
 * bytes into enemyTypes. Next comes a second int count, then one record per enemy with an int id,
 * a UTF name and nine ints in field order. Any exception is printed and the arrays stay as far as
 * reading got.
 */
package app.battle;

import framework.util.Utils;

import java.io.DataInputStream;

public final class EnemyData {
    public static int[] enemyTypes;
    public static EnemyInfo[] enemies;

    public static void load() {
        try {
            DataInputStream dataStream = Utils.openStream("/rpg/def/EnemyPrate.bin");
            enemyTypes = new int[dataStream.readInt()];
            for(int i = 0; i < enemyTypes.length; i++) {
                // Each type is one signed byte widened to int, so 0xFF gives -1.
                enemyTypes[i] = dataStream.readByte();
            }
            int count = dataStream.readInt();
            enemies = new EnemyInfo[count];

            for(int i = 0; i < count; i++) {
                EnemyInfo enemyInfo = new EnemyInfo();
                enemyInfo.id = dataStream.readInt();
                enemyInfo.name = dataStream.readUTF();
                enemyInfo.hpRate = dataStream.readInt();
                enemyInfo.attackRate = dataStream.readInt();
                enemyInfo.defenseRate = dataStream.readInt();
                enemyInfo.ability = dataStream.readInt();
                enemyInfo.step = dataStream.readInt();
                enemyInfo.firstGroup = dataStream.readInt();
                enemyInfo.secondGroup = dataStream.readInt();
                enemyInfo.thirdGroup = dataStream.readInt();
                enemyInfo.fourthGroup = dataStream.readInt();
                enemies[i] = enemyInfo;
            }
            dataStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
