package oracle.ord.media.annotator.types;

/**
 * An 80-bit IEEE 754 extended precision number (sign, 15-bit exponent, 64-bit mantissa with
 * explicit integer bit, big-endian), as used for the AIFF sample rate.
 */
public class Extended extends Number
{
	private double m_dValue;

	/** Builds the value from its 10 raw bytes. */
	public Extended(byte[] ab)
	{
		int iExponent = ((ab[0] & 0x7F) << 8) | (ab[1] & 0xFF);
		long lMantissa = 0;
		for (int i = 2; i < 10; i++)
			lMantissa = (lMantissa << 8) | (ab[i] & 0xFF);

		// the unsigned mantissa as a double, then scaled by 2^(exponent - bias - 63)
		double dMantissa = (lMantissa >>> 32) * 4294967296.0 + (lMantissa & 0xFFFFFFFFL);
		m_dValue = Math.scalb(dMantissa, iExponent - 16383 - 63);
		if ((ab[0] & 0x80) != 0)
			m_dValue = -m_dValue;
	}

	public double doubleValue()
	{
		return m_dValue;
	}

	public float floatValue()
	{
		return (float) m_dValue;
	}

	public long longValue()
	{
		return (long) m_dValue;
	}

	public int intValue()
	{
		return (int) m_dValue;
	}
}
