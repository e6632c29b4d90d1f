/*
 * Plain record of a labelled amount and its maximum.
 */
package framework.stats;

public final class ItemSlot {
    public String label;
    public int amount, max;

    public ItemSlot(String label, int amount, int max) {
        this.label=label;this.amount=amount;this.max=max;
    }
}
