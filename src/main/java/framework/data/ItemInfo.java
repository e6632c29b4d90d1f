package framework.data;

import java.io.DataInputStream;
import java.io.IOException;

public final class ItemInfo {
  public int id;
  public String name;
  public int width;
  public int height;
  public int duration;
  public String path;
  public String extraA;
  public String extraB;

  public ItemInfo(int paramInt) {
    this.id = paramInt;
  }

  /**
   * The read order (name, path, sizes, duration, extras) differs from the field declaration order.
   * The id comes from the constructor, not the stream.
   */
  public final void readFrom(DataInputStream paramDataInputStream) throws IOException {
    this.name = paramDataInputStream.readUTF();
    this.path = paramDataInputStream.readUTF();
    this.width = paramDataInputStream.readInt();
    this.height = paramDataInputStream.readInt();
    this.duration = paramDataInputStream.readInt();
    this.extraA = paramDataInputStream.readUTF();
    this.extraB = paramDataInputStream.readUTF();
  }

  @Override
  public final String toString() {
    return this.name;
  }
}
