/*
 * Maps single-letter colour keys to RGB values by a shared index; indexOfKey returns -1 for an
 * unknown key.
 */
package framework.stats;

public abstract class ColorTable {
    public static final int[] colors = { 0, 16777215, 16711680, 65280, 16776960 };
    public static final char[] colorKeys = { 'D', 'W', 'R', 'G', 'Y'};
    public static int indexOfKey(char key) { for (int i = 0; i < colorKeys.length; i++) if (colorKeys[i] == key) return i; return -1; }


}
