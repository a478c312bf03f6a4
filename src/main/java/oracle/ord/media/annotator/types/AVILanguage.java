package oracle.ord.media.annotator.types;

/**
 * The 16-bit Windows language identifier (LANGID) of an AVI stream; toString names its primary
 * language.
 */
public class AVILanguage
{
	/** Names by primary language id (the low 10 bits). */
	private static final String[] ms_aszNames =
	{
		null, "Arabic", "Bulgarian", "Catalan", "Chinese", "Czech", "Danish", "German",
		"Greek", "English", "Spanish", "Finnish", "French", "Hebrew", "Hungarian", "Icelandic",
		"Italian", "Japanese", "Korean", "Dutch", "Norwegian", "Polish", "Portuguese", "Romansh",
		"Romanian", "Russian", "Croatian", "Slovak", "Albanian", "Swedish", "Thai", "Turkish"
	};

	private int m_iLangId;

	public AVILanguage(int iLangId)
	{
		m_iLangId = iLangId;
	}

	public String toString()
	{
		if (m_iLangId == 0)
			return "Unspecified";
		int iPrimary = m_iLangId & 0x3FF;
		if (iPrimary < ms_aszNames.length && ms_aszNames[iPrimary] != null)
			return ms_aszNames[iPrimary];
		return String.format("Unknown (0x%04X)", m_iLangId);
	}
}
