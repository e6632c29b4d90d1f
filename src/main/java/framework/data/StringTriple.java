package framework.data;

public final class StringTriple {
  public String second;
  public String first;
  public String third;

  /**
   * The first argument goes to second and the second to first.
   */
  public StringTriple(String paramString1, String paramString2, String paramString3) {
    this.second = paramString1;
    this.first = paramString2;
    this.third = paramString3;
  }
}
