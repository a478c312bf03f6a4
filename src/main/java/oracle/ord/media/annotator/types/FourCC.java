package oracle.ord.media.annotator.types;

/**
 * Four-character code. intValue() packs the four bytes in file order, the first byte being the
 * most significant.
 */
public class FourCC
{
	/** Readable names of some common codes, compared without regard to case. */
	private static final String[][] ms_aszNames =
	{
		{ "cvid", "Cinepak" },
		{ "MJPG", "Motion JPEG" },
		{ "jpeg", "Photo JPEG" },
		{ "DIB ", "Uncompressed RGB" },
		{ "raw ", "Uncompressed RGB" },
		{ "rle ", "Animation (RLE)" },
		{ "mp4v", "MPEG-4 Visual" },
		{ "avc1", "H.264" },
		{ "h263", "H.263" },
		{ "s263", "H.263" },
		{ "IV32", "Indeo 3.2" },
		{ "IV41", "Indeo 4.1" },
		{ "IV50", "Indeo 5" },
		{ "MSVC", "Microsoft Video 1" },
		{ "CRAM", "Microsoft Video 1" },
		{ "SVQ1", "Sorenson Video" },
		{ "SVQ3", "Sorenson Video 3" },
		{ "DIVX", "DivX" },
		{ "XVID", "Xvid" },
		{ "mp4a", "MPEG-4 Audio" },
		{ "samr", "AMR Narrowband" },
		{ "twos", "Signed PCM" },
		{ "sowt", "Signed PCM (little-endian)" },
		{ "ima4", "IMA ADPCM" },
	};

	private int m_iValue;

	public FourCC(int iValue)
	{
		m_iValue = iValue;
	}

	public int intValue()
	{
		return m_iValue;
	}

	public boolean equals(int iValue)
	{
		return m_iValue == iValue;
	}

	/**
	 * The four characters, bytes taken as ISO-8859-1. Control bytes (NUL included) are shown as
	 * blanks, so the result is always four characters and valid in XML.
	 */
	public String toString()
	{
		char[] ac = new char[4];
		for (int i = 0; i < 4; i++)
		{
			int iByte = (m_iValue >>> (24 - 8 * i)) & 0xFF;
			ac[i] = (iByte < 0x20) ? ' ' : (char) iByte;
		}
		return new String(ac);
	}

	/**
	 * A readable codec name for known codes, else the code itself.
	 */
	public String toRichString()
	{
		String szCode = toString();
		for (int i = 0; i < ms_aszNames.length; i++)
		{
			if (ms_aszNames[i][0].equalsIgnoreCase(szCode))
				return ms_aszNames[i][1];
		}
		return szCode;
	}
}
