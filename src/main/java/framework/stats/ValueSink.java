/*
 * Single-method interface for anything that accepts an integer assignment.
 */
package framework.stats;

public interface ValueSink {
    void setValue(int value);
}
