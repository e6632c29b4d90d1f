package framework.menu2;

public final class SaveTable {
    public static int[] flags;
    public static RewardEntry[] entries;
}
