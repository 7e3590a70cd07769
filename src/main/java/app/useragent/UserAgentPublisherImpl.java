/*
 * Builds a User-Agent string from the registered libraries once, then at each call appends
 * whatever libraries the library storage currently holds.
 */
package app.useragent;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class UserAgentPublisherImpl implements UserAgentPublisher {

  private final String userAgent;
  private final LibraryStorage storage;

  /* package */
  UserAgentPublisherImpl(
      Set<LibraryInfo> libraries, LibraryStorage libraryStorage) {
    // The registered libraries are formatted once here, and getUserAgent reuses this string on
    // every call.
    this.userAgent = formatLibraries(libraries);
    this.storage = libraryStorage;
  }

  public static Component<UserAgentPublisher> getComponent() {
    return Component.builder(UserAgentPublisher.class)
        .add(Dependency.setOf(LibraryInfo.class))
        .factory(container -> new UserAgentPublisherImpl(
            container.setOf(LibraryInfo.class), LibraryStorage.getInstance()))
        .build();
  }

  /**
   * Joins entries as name/version separated by single spaces in the set's iteration order: {a 1.0,
   * b 2.0} gives "a/1.0 b/2.0", and an empty set gives "".
   */
  private static String formatLibraries(Set<LibraryInfo> libraries) {
    StringBuilder userAgent = new StringBuilder();
    Iterator<LibraryInfo> iter = libraries.iterator();
    while (iter.hasNext()) {
      LibraryInfo library = iter.next();
      userAgent.append(library.getName()).append('/').append(library.getVersion());
      // A space is added only when another entry follows, so the result has no trailing space.
      if (iter.hasNext()) {
        userAgent.append(' ');
      }
    }
    return userAgent.toString();
  }

  /**
   * Returns the User-Agent string: the registered libraries as name/version pairs separated
   * by spaces, followed by the libraries held in the library storage, if there are any.
   */
  @Override
  public String getUserAgent() {
    Set<LibraryInfo> storedLibraries = storage.getLibraries();
    // With nothing stored, the cached string is returned as is, with no trailing space.
    if (storedLibraries.isEmpty()) {
      return userAgent;
    }

    // Registered "a/1.0" with stored {c 3.0} yields "a/1.0 c/3.0".
    return userAgent + " " + formatLibraries(storage.getLibraries());
  }
}
