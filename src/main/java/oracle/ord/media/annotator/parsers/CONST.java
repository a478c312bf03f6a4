/*
 * Looks up WAVE format tags in three parallel arrays. The index of a tag in ms_aiFormatTags
 * selects both its short code and its display name, so the three arrays must keep the same order
 * and length. Tags not listed fall back to a hex code.
 */
package oracle.ord.media.annotator.parsers;

/**
 * Names of the WAVE format tags (wFormatTag of WAVEFORMATEX).
 */
public final class CONST
{
	private static final int[] ms_aiFormatTags =
		{ 0x0001, 0x0002, 0x0003, 0x0006, 0x0007, 0x0011, 0x0031, 0x0050, 0x0055, 0xFFFE };
	private static final String[] ms_aszFormatCodes =
		{ "PCM", "ADPCM", "IEEE_FLOAT", "ALAW", "MULAW", "IMA_ADPCM", "GSM610", "MPEG",
		  "MPEGLAYER3", "EXTENSIBLE" };
	private static final String[] ms_aszFormatNames =
		{ "Microsoft PCM", "Microsoft ADPCM", "IEEE Float", "CCITT A-Law", "CCITT u-Law",
		  "IMA ADPCM", "GSM 6.10", "MPEG Audio", "MPEG Layer 3", "Extensible" };

	private CONST()
	{
	}

	public static String getWaveFormatEncoding(int iFormatTag)
	{
		int i = indexOf(iFormatTag);
		// 0x0055 sits at index 8 and gives "MPEG Layer 3"; an unlisted 0x1234 gives "Unknown
		// (0x1234)".
		return i < 0 ? "Unknown (" + getWaveFormatEncodingCode(iFormatTag) + ")" : ms_aszFormatNames[i];
	}

	public static String getWaveFormatEncodingCode(int iFormatTag)
	{
		int i = indexOf(iFormatTag);
		// %04X pads to four upper-case hex digits, so 0x12 gives "0x0012".
		return i < 0 ? String.format("0x%04X", iFormatTag) : ms_aszFormatCodes[i];
	}

	private static int indexOf(int iFormatTag)
	{
		// A linear scan returns the first matching index, or -1 when none matches.
		for (int i = 0; i < ms_aiFormatTags.length; i++)
			if (ms_aiFormatTags[i] == iFormatTag)
				return i;
		return -1;
	}
}
