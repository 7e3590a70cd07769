/*
 * Checks a_2's array copies: a returns the elements as an Object array, and b fills the given
 * array when it fits or returns a new array of the same runtime type when it does not.
 */
package d.f.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class a_2Test {
  private final List<String> three = Arrays.asList("x", "y", "z");

  @Test
  public void emptyCollectionGivesNoElements() {
    assertEquals(0, a_2.a(Collections.emptyList()).length);
    String[] array = {"old", "kept"};
    // Even with nothing to copy, slot 0 becomes null and "kept" stays.
    assertSame(array, a_2.b(Collections.emptyList(), array));
    assertArrayEquals(new String[] {null, "kept"}, array);
    assertArrayEquals(new Object[] {"x", "y", "z"}, a_2.a(three));
  }

  @Test
  public void largerArrayIsFilledAndEndsWithNull() {
    String[] array = {"1", "2", "3", "4", "5"};
    // Three elements fill slots 0 to 2, slot 3 becomes null and slot 4 keeps "5".
    assertSame(array, a_2.b(three, array));
    assertArrayEquals(new String[] {"x", "y", "z", null, "5"}, array);
  }

  @Test
  public void smallerArrayGivesANewOneOfItsType() {
    String[] array = new String[1];
    Object[] result = a_2.b(three, array);
    assertNotSame(array, result);
    assertEquals(String[].class, result.getClass());
    assertArrayEquals(new String[] {"x", "y", "z"}, result);
    // The too-small array is left unwritten.
    assertNull(array[0]);
  }
}
