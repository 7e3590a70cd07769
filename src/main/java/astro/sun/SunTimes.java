package astro.sun;

import astro.calc.AstroCalculator;
import astro.geo.Location;

import java.util.Calendar;
import java.util.TimeZone;

public class SunTimes {

	/** The astro calculator. */
	private AstroCalculator calculator;

	/**
	 * Instantiates a new sun times.
	 *
	 * @param location the location
	 * @param timeZone the time zone
	 */
	public SunTimes(Location location, TimeZone timeZone) {
		// The location and time zone are fixed here and used by every sunrise and sunset call.
		calculator = new AstroCalculator(location, timeZone);
	}

	/**
	 * Gets the sunrise.
	 *
	 * @param date the date
	 * @return the sunrise
	 */
	public Calendar getSunrise(Calendar date) {
		// Both sunrise and sunset use the OFFICIAL zenith.
		return calculator.getSunriseTime(Zenith.OFFICIAL, date);
	}

	/**
	 * Gets the sunset.
	 *
	 * @param date the date
	 * @return the sunset
	 */
	public Calendar getSunset(Calendar date) {
		return calculator.getSunsetTime(Zenith.OFFICIAL, date);
	}
}
