/*
 * Plain holder pairing an index with a title and description text.
 */
package framework.menu2;

public final class TextEntry {
    public int index;
    public String title;
    public String description;
}
