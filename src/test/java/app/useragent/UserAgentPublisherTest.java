/*
 * Builds a fresh ComponentRuntime for each case, with the User-Agent publisher plus the given
 * LibraryInfo entries contributed into a set. It checks the joined "name/version" text: registered
 * entries come first, then the process-wide LibraryStorage entries in the order they were stored.
 */
package app.useragent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRuntime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class UserAgentPublisherTest {

  private static String userAgent(LibraryInfo... registered) {
    ComponentRegistrar registrar = () -> {
      List<Component<?>> components = new ArrayList<>();
      components.add(UserAgentPublisherImpl.getComponent());
      for (LibraryInfo library : registered) {
        // Component.intoSet puts each library into the Set<LibraryInfo> collection rather than
        // binding it alone.
        components.add(Component.intoSet(library, LibraryInfo.class));
      }
      return components;
    };
    return new ComponentRuntime(Runnable::run, Collections.singletonList(registrar))
        .get(UserAgentPublisher.class).getUserAgent();
  }

  @Test
  public void userAgentJoinsRegisteredThenStoredLibraries() {
    // This must run before LibraryStorage is filled below, because the store keeps its entries for
    // the whole process.
    assertEquals("", userAgent());

    String registered = userAgent(new LibraryInfo("a", "1.0"), new LibraryInfo("b", "2"));
    // Set contributions have no fixed order, so either order of the space-joined pair is accepted.
    assertTrue(Arrays.asList("a/1.0 b/2", "b/2 a/1.0").contains(registered));

    LibraryStorage.getInstance().registerLibrary("c", "3");
    LibraryStorage.getInstance().registerLibrary("d", "4.1");
    // The stored entries come after the registered one, in the order they were stored.
    assertEquals("a/1.0 c/3 d/4.1", userAgent(new LibraryInfo("a", "1.0")));
  }

  @Test
  public void versionIsTheKotlinStandardLibrarys() {
    // Reads Implementation-Version from the manifest of the jar that holds KotlinVersion.
    String jarVersion = kotlin.KotlinVersion.class.getPackage().getImplementationVersion();
    assertTrue(jarVersion, jarVersion.startsWith(VersionInfo.getVersion() + "-"));
  }
}
