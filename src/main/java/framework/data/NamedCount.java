/*
 * Keeps a count that arrives through the ValueSink callback next to a fixed id and label; toString
 * joins them, so label "Potion" with count 3 prints "Potionx3".
 */
package framework.data;

import framework.stats.ValueSink;

public final class NamedCount implements ValueSink {
  public int id;
  public String label;
  private int count;

  public NamedCount(int id, String label) {
    this.id = id;
    this.label = label;
  }

  public final int getCount() {
    return this.count;
  }

  @Override
  public final void setValue(int value) {
    this.count = value;
  }

  @Override
  public final String toString() {
    return new StringBuilder(String.valueOf(this.label)).append("x").append(this.count).toString();
  }
}
