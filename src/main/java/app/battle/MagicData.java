/*
 * Loads the magic tables from a binary resource. An int count is followed by that many bytes into
 * magicTypes, then a second int count and one record per spell: an int id, a UTF name, five ints
 * in field order and a UTF description. Any exception is printed, leaving the arrays partly
 * filled.
 */
package app.battle;

import framework.util.Utils;

import java.io.DataInputStream;

public final class MagicData {
    public static int[] magicTypes;
    public static MagicInfo[] magics;

    public static void load() {
        try {
            DataInputStream stream = Utils.openStream("/rpg/def/Magic.bin");
            magicTypes = new int[stream.readInt()];

            for (int i = 0; i < magicTypes.length; i++) {
                magicTypes[i] = stream.readByte();
            }

            int count = stream.readInt();
            magics = new MagicInfo[count];

            for (int i = 0; i < count; i++) {
                MagicInfo magicInfo = new MagicInfo();
                magicInfo.id = stream.readInt();
                magicInfo.name = stream.readUTF();
                magicInfo.baseCost = stream.readInt();
                magicInfo.costPerLevel = stream.readInt();
                magicInfo.cost = stream.readInt();
                magicInfo.hartPerLevel = stream.readInt();
                magicInfo.cooldown = stream.readInt();
                magicInfo.description = stream.readUTF();
                magics[i] = magicInfo;
            }

            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
