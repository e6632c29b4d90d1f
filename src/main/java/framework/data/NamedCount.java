package framework.data;

import framework.stats.ValueSink;

/**
 * count stays 0 until setValue is called.
 */
public final class NamedCount implements ValueSink {
  public int id;
  public String label;
  private int count;

  public NamedCount(int paramInt, String paramString) {
    this.id = paramInt;
    this.label = paramString;
  }

  public final int getCount() {
    return this.count;
  }

  @Override
  public final void setValue(int paramInt) {
    this.count = paramInt;
  }

  @Override
  public final String toString() {
    // Label "A" with count 3 gives "Ax3".
    return new StringBuilder(String.valueOf(this.label)).append("x").append(this.count).toString();
  }
}
