package oracle.ord.media.annotator.types;

import java.util.Locale;

/**
 * A time or duration of ticks / timescale seconds, rendered as "hh:mm:ss.fff".
 */
public class TimeCodeString extends AttributeType
{
	/** The value in milliseconds. */
	private long m_lMillis;

	public TimeCodeString(long lTicks, double dTimeScale)
	{
		m_lMillis = Math.round(lTicks * 1000.0 / dTimeScale);
	}

	/**
	 * Parses the form written by toString().
	 */
	public static TimeCodeString valueOf(String sz)
	{
		String[] asz = sz.trim().split(":");
		long lMillis = (Long.parseLong(asz[0]) * 3600 + Long.parseLong(asz[1]) * 60) * 1000
			+ Math.round(Double.parseDouble(asz[2]) * 1000);
		return new TimeCodeString(lMillis, 1000);
	}

	public String toString()
	{
		long lSeconds = m_lMillis / 1000;
		return String.format(Locale.ROOT, "%02d:%02d:%02d.%03d", lSeconds / 3600,
			(lSeconds / 60) % 60, lSeconds % 60, m_lMillis % 1000);
	}
}
