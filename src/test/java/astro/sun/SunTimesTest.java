/*
 * Checks sunrise and sunset computed by SunTimes against almanac times, allowing a small
 * tolerance.
 */
package astro.sun;

import static org.junit.Assert.assertTrue;

import astro.geo.Location;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class SunTimesTest {

  private static void assertNear(int hour, int minute, Calendar actual) {
    // Converts to minutes of the day. For example, 5:25 becomes 325, and any result from 323 to
    // 327 passes.
    long minutes = actual.get(Calendar.HOUR_OF_DAY) * 60L + actual.get(Calendar.MINUTE);
    assertTrue(actual.getTime().toString(), Math.abs(minutes - (hour * 60L + minute)) <= 2);
  }

  /** New York on the 2024 June solstice: the almanac gives sunrise 5:25 and sunset 20:31 EDT. */
  @Test
  public void newYorkSolstice() {
    TimeZone newYork = TimeZone.getTimeZone("America/New_York");
    Calendar date = new GregorianCalendar(newYork);
    // clear() zeroes every field, so only the date set below is left and the time is midnight in
    // that zone.
    date.clear();
    date.set(2024, Calendar.JUNE, 21);
    SunTimes sun = new SunTimes(new Location("40.7128", "-74.0060"), newYork);
    assertNear(5, 25, sun.getSunrise(date));
    assertNear(20, 31, sun.getSunset(date));
  }
}
