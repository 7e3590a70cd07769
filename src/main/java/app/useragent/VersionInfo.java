package app.useragent;

public final class VersionInfo {

  /**
   * Return the version string of an optional dependency, or {@code null} if its classes
   * are not available.
   */
  public static String getVersion() {
    // NoClassDefFoundError is caught so that an absent dependency yields null instead of an error.
    try {
      return kotlin.KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError e) {
      return null;
    }
  }
}
