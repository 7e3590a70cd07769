/*
 * Builds one SolarEventCalculator for a fixed place and time zone. Each getter converts the app's
 * Zenith to the library's Zenith by its degrees and asks for that day's sunrise or sunset as a
 * Calendar.
 */
package astro.calc;

import astro.geo.Location;
import astro.sun.Zenith;

import com.luckycatlabs.sunrisesunset.calculator.SolarEventCalculator;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Computes sunrise and sunset for one place and time zone, handing the solar calculation on to
 * SunriseSunsetCalculator.
 */
public class AstroCalculator {

	private final SolarEventCalculator calculator;

	public AstroCalculator(Location location, TimeZone timeZone) {
		// The library's Location takes latitude and longitude as text, so toPlainString is used to
		// keep the digits out of exponent form.
		calculator = new SolarEventCalculator(new com.luckycatlabs.sunrisesunset.dto.Location(
				location.getLatitude().toPlainString(), location.getLongitude().toPlainString()), timeZone);
	}

	public Calendar getSunriseTime(Zenith zenith, Calendar date) {
		return calculator.computeSunriseCalendar(toSolarZenith(zenith), date);
	}

	public Calendar getSunsetTime(Zenith zenith, Calendar date) {
		return calculator.computeSunsetCalendar(toSolarZenith(zenith), date);
	}

	/**
	 * Only the degrees cross over, as a double.
	 */
	private static com.luckycatlabs.sunrisesunset.Zenith toSolarZenith(Zenith zenith) {
		return new com.luckycatlabs.sunrisesunset.Zenith(zenith.getDegrees().doubleValue());
	}
}
