package oracle.ord.media.annotator.handlers.utils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Vector;

import oracle.ord.media.annotator.utils.PreferenceConstants;

/**
 * Gives the parts of a media URL and its mime type. The mime type comes from the mime types
 * file (SZ_MIMETYPES_FILE: a file extension and its mime type on each line) for the extensions
 * it lists, else from the JDK's table of file names or the URL connection, "content/unknown"
 * when none knows it.
 */
public class URLHelper
{
	private static Hashtable ms_htExtensions = null;

	private URL m_url;

	public URLHelper(URL url)
	{
		m_url = url;
	}

	public URL getURL()
	{
		return m_url;
	}

	public String getURLString()
	{
		return m_url.toExternalForm();
	}

	public String getProtocol()
	{
		return m_url.getProtocol();
	}

	public String getDirectory()
	{
		String szPath = getPath();
		int i = szPath.lastIndexOf('/');
		return i > 0 ? szPath.substring(0, i) : "/";
	}

	public String getFileName()
	{
		String szPath = getPath();
		return szPath.substring(szPath.lastIndexOf('/') + 1);
	}

	/**
	 * The path with its %-escapes decoded, e.g. "/my%20media/a.gif" gives "/my media/a.gif".
	 */
	private String getPath()
	{
		try
		{
			return m_url.toURI().getPath();
		}
		catch (URISyntaxException e)
		{
			return m_url.getPath();
		}
	}

	public String getMimeType() throws IOException
	{
		String szFileName = getFileName();
		int i = szFileName.lastIndexOf('.');
		if (i >= 0)
		{
			String szMimeType = (String) getExtensions().get(szFileName.substring(i + 1).toLowerCase());
			if (szMimeType != null)
				return szMimeType;
		}

		// the JDK's table of names first, so a local file is not opened for its type
		String szMimeType = URLConnection.guessContentTypeFromName(szFileName);
		if (szMimeType == null && !m_url.getProtocol().equals("file"))
			szMimeType = m_url.openConnection().getContentType();
		return szMimeType == null ? "content/unknown" : MimeMap.normalize(szMimeType);
	}

	private static synchronized Hashtable getExtensions() throws IOException
	{
		if (ms_htExtensions == null)
		{
			Vector vctRows;
			try
			{
				vctRows = MimeMap.readTable(PreferenceConstants.SZ_MIMETYPES_FILE);
			}
			catch (Exception e)
			{
				throw new IOException("Cannot read the mime types file", e);
			}

			ms_htExtensions = new Hashtable();
			for (int i = 0; i < vctRows.size(); i++)
			{
				String[] aszRow = (String[]) vctRows.elementAt(i);
				if (aszRow.length > 1)
					ms_htExtensions.put(aszRow[0].toLowerCase(), MimeMap.normalize(aszRow[1]));
			}
		}
		return ms_htExtensions;
	}
}
