package framework.data;

public final class StringTriple {
  public String name;
  public String spriteName;
  public String third;

  /**
   * Arguments come in file order: the NPC's name, its sprite name, then the third string.
   */
  public StringTriple(String name, String spriteName, String third) {
    this.name = name;
    this.spriteName = spriteName;
    this.third = third;
  }
}
