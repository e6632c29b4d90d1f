package framework.menu2;

public final class RewardEntry {
    public int kind;
    public int amount;
    public String label;
}
