package astro.geo;

import java.math.BigDecimal;

/**
 * The Location class.
 */
public class Location {

	/** The latitude. */
	private BigDecimal latitude;

	/** The longitude. */
	private BigDecimal longitude;

	/**
	 * Instantiates a new location.
	 *
	 * @param latitude the latitude
	 * @param longitude the longitude
	 */
	public Location(final String latitude, final String longitude) {
		// The string constructor keeps the decimal text exactly, for example "40.7128". Malformed
		// text throws NumberFormatException.
		this.latitude = new BigDecimal(latitude);
		this.longitude = new BigDecimal(longitude);
	}

	/**
	 * Gets the latitude.
	 *
	 * @return the latitude
	 */
	public BigDecimal getLatitude() {
		return latitude;
	}

	/**
	 * Gets the longitude.
	 *
	 * @return the longitude
	 */
	public BigDecimal getLongitude() {
		return longitude;
	}
}
