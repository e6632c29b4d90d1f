/*
 * Shared static tables of flags and MapLevel entries; both start null.
 */
package framework.menu2;

public final class MapLevelTable {
    public static int[] flags;
    public static MapLevel[] entries;
}
