/*
 * Holds a text label for a timed effect and counts ticks until it expires. Each tick adds one
 * while the effect is active, and after twenty ticks it turns inactive for good.
 */
package framework.menu2;

public final class Buff {
    private String label;
    private int timer = 0;
    private final int duration = 20;
    private boolean active = true;

    /**
     * kind picks the label, and amount is appended only for kinds 0, 5, 10 and 15; any other kind
     * leaves the label null.
     */
    public Buff(int kind, int amount) {
        switch(kind) {
        case 0:
            this.label = "血量恢复" + amount;
            break;
        case 5:
            this.label = "法力恢复" + amount;
            break;
        case 10:
            this.label = "功德x" + amount;
            break;
        case 15:
            this.label = "经验x" + amount;
            break;
        case 101:
            this.label = "无需补血";
            break;
        case 102:
            this.label = "无需补蓝";
            break;
        case 103:
            this.label = "自动补药";
        }

        this.timer = 0;
        this.active = true;
    }

    public final String getLabel() {
        return this.label;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void tick() {
        if (this.active) {
            ++this.timer;
            if (this.timer >= this.duration) {
                this.active = false;
            }
        }

    }
}
