package framework.data;

public final class SpriteInfo {
  public String name;
  public int status;
  public int x;
  public int y;
  public String path;

  /**
   * status is not set here and starts at 0.
   */
  public SpriteInfo(int x, int y, String name, String path) {
    this.x = x;
    this.y = y;
    this.name = name;
    this.path = path;
  }

  @Override
  public final String toString() {
    return this.name;
  }
}
