package oracle.ord.media.annotator.types;

/**
 * A QuickTime (classic Macintosh) language code and its name.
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

	public String toString()
	{
		if (m_sCode >= 0 && m_sCode < ms_aszNames.length)
			return ms_aszNames[m_sCode];
		return "Unknown (" + m_sCode + ")";
	}
}
