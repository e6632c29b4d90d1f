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
  public SpriteInfo(int paramInt1, int paramInt2, String paramString1, String paramString2) {
    this.x = paramInt1;
    this.y = paramInt2;
    this.name = paramString1;
    this.path = paramString2;
  }

  @Override
  public final String toString() {
    return this.name;
  }
}
