package app.useragent;

/** A library's name and version, as the User-Agent shows them. */
public final class LibraryInfo {
  /**
   * There is no equals override, so two instances with the same name and version stay distinct in
   * a set.
   */
  private final String name;
  private final String version;

  public LibraryInfo(String name, String version) {
    this.name = name;
    this.version = version;
  }

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }
}
