package oracle.ord.media.annotator.utils;

/**
 * Static helpers.
 */
public class Utils
{
	/**
	 * Returns the number of bits needed for lValue values, e.g. 256 gives 8. Zero and negative
	 * values give 0.
	 */
	public static int Log2(long lValue)
	{
		int nBits = 0;
		while (nBits < 63 && (1L << nBits) < lValue)
			nBits++;
		return nBits;
	}

	/**
	 * Returns the part after the last '.', e.g. "class a.b.Annotation" gives "Annotation".
	 */
	public static String GetShortName(String szName)
	{
		return szName.substring(szName.lastIndexOf('.') + 1);
	}
}
