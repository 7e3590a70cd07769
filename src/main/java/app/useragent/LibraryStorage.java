package app.useragent;

import java.util.LinkedHashSet;
import java.util.Set;

/** The libraries stored at run time, beside the registered ones, one store per process. */
public class LibraryStorage {
  /**
   * Lives for the whole process; nothing here ever clears it.
   */
  private static LibraryStorage instance;

  /**
   * Linked, to keep storing order. Identity equality means a name and version stored twice appear
   * twice.
   */
  private final Set<LibraryInfo> libraries = new LinkedHashSet<>();

  public static synchronized LibraryStorage getInstance() {
    if (instance == null) {
      instance = new LibraryStorage();
    }
    return instance;
  }

  public synchronized void registerLibrary(String name, String version) {
    libraries.add(new LibraryInfo(name, version));
  }

  /** A copy of the stored libraries, in the order they were stored. */
  public synchronized Set<LibraryInfo> getLibraries() {
    return new LinkedHashSet<>(libraries);
  }
}
