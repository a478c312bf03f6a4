package oracle.ord.media.annotator.handlers.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.io.SeekableInputStream;
import oracle.ord.media.annotator.io.StorageSystem;
import oracle.ord.media.annotator.utils.PreferenceConstants;
import oracle.ord.media.annotator.utils.Preferences;

/**
 * Maps a mime type onto the parser descriptor that parses it and the player command that plays
 * it. The map is the text file named by the SZ_MIMEMAP_FILE preference: one mime type a line,
 * followed by the parser descriptor name ("-" for none) and the player command, if any.
 * Lines starting with '#' are comments.
 */
public class MimeMap
{
	private Hashtable m_htParsers = new Hashtable();
	private Hashtable m_htPlayers = new Hashtable();

	public MimeMap() throws Exception
	{
		Vector vctRows = readTable(PreferenceConstants.SZ_MIMEMAP_FILE);
		for (int i = 0; i < vctRows.size(); i++)
		{
			String[] aszRow = (String[]) vctRows.elementAt(i);
			String szMimeType = normalize(aszRow[0]);
			if (aszRow.length > 1 && !aszRow[1].equals("-"))
				m_htParsers.put(szMimeType, aszRow[1]);
			if (aszRow.length > 2)
				m_htPlayers.put(szMimeType, aszRow[2]);
		}
	}

	/**
	 * Returns the name of the parser descriptor for the mime type, or null.
	 */
	public String getParserName(String szMimeType)
	{
		return szMimeType == null ? null : (String) m_htParsers.get(normalize(szMimeType));
	}

	/**
	 * Returns the player command for the mime type, or null when none is configured.
	 */
	public String getPlayerName(String szMimeType)
	{
		return szMimeType == null ? null : (String) m_htPlayers.get(normalize(szMimeType));
	}

	/**
	 * Lower-cases a mime type and drops its parameters, e.g. "Audio/MPEG; x=y" gives "audio/mpeg".
	 */
	static String normalize(String szMimeType)
	{
		int i = szMimeType.indexOf(';');
		if (i >= 0)
			szMimeType = szMimeType.substring(0, i);
		return szMimeType.trim().toLowerCase();
	}

	/**
	 * Reads the configuration file named by a preference through the storage system. Each
	 * row holds up to three fields: the first two words and the rest of the line.
	 */
	static Vector readTable(String szPrefKey) throws Exception
	{
		StorageSystem ss = AnnotationHandler.getStorageSystem();
		String szName = Preferences.getPrefs().getProperty(szPrefKey);
		SeekableInputStream in = new SeekableInputStream(
			ss.getResource(ss.mapSystemNameToResourceName(szName), "r"));
		BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));

		Vector vctRows = new Vector();
		String szLine;
		while ((szLine = br.readLine()) != null)
		{
			szLine = szLine.trim();
			if (szLine.length() == 0 || szLine.startsWith("#"))
				continue;

			StringTokenizer st = new StringTokenizer(szLine);
			Vector vctRow = new Vector();
			while (st.hasMoreTokens() && vctRow.size() < 2)
				vctRow.addElement(st.nextToken());
			if (st.hasMoreTokens())
				vctRow.addElement(st.nextToken("").trim());
			vctRows.addElement(vctRow.toArray(new String[0]));
		}
		br.close();
		return vctRows;
	}
}
