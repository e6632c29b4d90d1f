package app.battle;

/**
 * These are shared mutable arrays. itemCounts holds the count of each item id; equippedIds has
 * four slots, with -1 meaning empty.
 */
public interface EquipSlots {
    int[] itemCounts = new int[44];
    int[] equippedIds = new int[]{-1, -1, -1, -1};
}
