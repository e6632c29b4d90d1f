package app.battle;

/**
 * These are shared mutable arrays. equippedIds has four slots, with -1 meaning empty.
 */
public interface EquipSlots {
    int[] slotInUse = new int[44];
    int[] equippedIds = new int[]{-1, -1, -1, -1};
}
