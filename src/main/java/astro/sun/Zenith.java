package astro.sun;

import java.math.BigDecimal;

/**
 * The Class Zenith.
 */
public class Zenith {

	public static final Zenith OFFICIAL;

	static {
		// Other zenith angles are constructed but not kept
		new Zenith(108.0);
		new Zenith(102.0);
		new Zenith(96.0);
		// OFFICIAL is the only zenith kept in a field.
		OFFICIAL = new Zenith(90.8333);
	}

	private final BigDecimal degrees;

	public Zenith(final double degrees) {
		// valueOf goes through the double's string form, so 90.8333 stays 90.8333 exactly.
		this.degrees = BigDecimal.valueOf(degrees);
	}

	public BigDecimal getDegrees() {
		return degrees;
	}
	
}
