package app.battle;

import framework.util.Utils;

import java.io.DataInputStream;

public final class EnemyData {
    public static int[] enemyTypes;
    public static EnemyInfo[] enemies;

    /**
     * Loads the enemy table once from the binary resource; run it before anything reads enemyTypes
     * or enemies.
     */
    public static void load() {
        try {
            DataInputStream dataStream = Utils.openStream("/rpg/def/EnemyPrate.bin");
            // The header is an int count followed by that many single signed bytes, each widened
            // to int.
            enemyTypes = new int[dataStream.readInt()];
            for(int i = 0; i < enemyTypes.length; i++) {
                enemyTypes[i] = dataStream.readByte();
            }
            int count = dataStream.readInt();
            enemies = new EnemyInfo[count];

            for(int i = 0; i < count; i++) {
                EnemyInfo enemyInfo = new EnemyInfo();
                // Reads follow the file's fixed record layout (int id, UTF name, then nine ints);
                // changing the order misaligns every later record.
                enemyInfo.id = dataStream.readInt();
                enemyInfo.name = dataStream.readUTF();
                enemyInfo.level = dataStream.readInt();
                enemyInfo.hp = dataStream.readInt();
                enemyInfo.attack = dataStream.readInt();
                enemyInfo.defense = dataStream.readInt();
                enemyInfo.speed = dataStream.readInt();
                enemyInfo.exp = dataStream.readInt();
                enemyInfo.money = dataStream.readInt();
                enemyInfo.dropItem = dataStream.readInt();
                enemyInfo.dropRate = dataStream.readInt();
                enemies[i] = enemyInfo;
            }
            dataStream.close();
        } catch (Exception e) {
            // On a read error the arrays stay as filled so far, and any unread enemies slots
            // remain null.
            e.printStackTrace();
        }
    }
}
