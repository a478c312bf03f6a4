package oracle.ord.media.annotator.types;

/**
 * A QuickTime language code and its name.
 */
public class QTLanguage
{
	private static final String[] ms_aszNames =
	{
		"English", "French", "German", "Italian", "Dutch", "Swedish", "Spanish", "Danish",
		"Portuguese", "Norwegian", "Hebrew", "Japanese", "Arabic", "Finnish", "Greek",
		"Icelandic", "Maltese", "Turkish", "Croatian", "Traditional Chinese", "Urdu", "Hindi",
		"Thai", "Korean", "Lithuanian", "Polish", "Hungarian", "Estonian", "Latvian", "Sami",
		"Faroese", "Farsi", "Russian", "Simplified Chinese", "Flemish", "Irish"
	};

	private short m_sCode;

	public QTLanguage(short sCode)
	{
		m_sCode = sCode;
	}

	/**
	 * The name of a Macintosh code, "Unspecified" for 0x7FFF, or the three letters of an ISO 639-2
	 * code packed in 5 bits each (codes from 0x400), e.g. "eng".
	 */
	public String toString()
	{
		if (m_sCode >= 0 && m_sCode < ms_aszNames.length)
			return ms_aszNames[m_sCode];
		if (m_sCode == 0x7FFF)
			return "Unspecified";
		if (m_sCode >= 0x400)
			return "" + (char) ((m_sCode >> 10 & 0x1F) + 0x60) + (char) ((m_sCode >> 5 & 0x1F) + 0x60)
				+ (char) ((m_sCode & 0x1F) + 0x60);
		return "Unknown (" + m_sCode + ")";
	}
}
