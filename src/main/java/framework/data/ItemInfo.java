/*
 * Holds one item record identified by id; its fields stay unset until readFrom fills them from a
 * stream, and toString shows the name.
 */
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

  public ItemInfo(int id) {
    this.id = id;
  }

  /**
   * Stream order differs from field order: name, path, three ints (width, height, duration), then
   * two strings.
   */
  public final void readFrom(DataInputStream dis) throws IOException {
    this.name = dis.readUTF();
    this.path = dis.readUTF();
    this.width = dis.readInt();
    this.height = dis.readInt();
    this.duration = dis.readInt();
    this.extraA = dis.readUTF();
    this.extraB = dis.readUTF();
  }

  @Override
  public final String toString() {
    return this.name;
  }
}
