/*
 * Plain holder for an event's position, offset, size and label.
 */
package framework.map2;

public final class EventData {
    public int offsetX, offsetY, width, height, x, y;
    public String label;
}
