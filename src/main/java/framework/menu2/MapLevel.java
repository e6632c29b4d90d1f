/*
 * Holds a kind, a level and a map id as plain public fields.
 */
package framework.menu2;

public final class MapLevel {
    public int kind;
    public int level;
    public String mapId;
}
