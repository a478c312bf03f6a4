// Stand-in for the vendor XML DOM parser: hands on to the JDK's JAXP DOM parser.
package oracle.xml.parser.v2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.EntityResolver2;

/**
 * Validation mode 0 does not validate; any other mode validates against the DTD given to
 * parseDTD, or else against the one the document names. Errors are collected and thrown as
 * one XMLParseException.
 */
public class DOMParser
{
	private int m_iValidationMode = 0;
	private boolean m_bShowWarnings = false;
	private EntityResolver m_er = null;
	private byte[] m_abDTD = null;
	private URL m_urlBase = null;
	private Document m_doc = null;

	public void setValidationMode(int iMode)
	{
		m_iValidationMode = iMode;
	}

	public void showWarnings(boolean bShow)
	{
		m_bShowWarnings = bShow;
	}

	public void setEntityResolver(EntityResolver er)
	{
		m_er = er;
	}

	public void setBaseURL(URL url)
	{
		m_urlBase = url;
	}

	/**
	 * Keeps the DTD for the documents parsed next. The root element name is not needed.
	 */
	public void parseDTD(InputStream in, String szRootName) throws IOException
	{
		// The DTD is only stored as raw bytes and szRootName is ignored, so a malformed DTD shows
		// up only when a later parse reads it; the vendor parser parses the DTD in this call and
		// reports its errors here.
		m_abDTD = in.readAllBytes();
		in.close();
	}

	public void parse(URL url) throws XMLParseException, SAXException, IOException
	{
		parse(new InputSource(url.toString()));
	}

	public void parse(InputStream in) throws XMLParseException, SAXException, IOException
	{
		parse(new InputSource(in));
	}

	public void parse(Reader r) throws XMLParseException, SAXException, IOException
	{
		parse(new InputSource(r));
	}

	public Document getDocument()
	{
		return m_doc;
	}

	private void parse(InputSource is) throws XMLParseException, SAXException, IOException
	{
		if (is.getSystemId() == null && m_urlBase != null)
			is.setSystemId(m_urlBase.toString());

		DocumentBuilder db;
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setValidating(m_iValidationMode != 0);
			dbf.setIgnoringElementContentWhitespace(true);
			db = dbf.newDocumentBuilder();
		}
		catch (ParserConfigurationException e)
		{
			throw new SAXException(e);
		}

		if (m_er != null)
			db.setEntityResolver(m_er);
		else if (m_abDTD != null)
			db.setEntityResolver(new EntityResolver2()
			{
				public InputSource getExternalSubset(String szName, String szBaseURI)
				{
					return dtd();
				}

				public InputSource resolveEntity(String szName, String szPublicId, String szBaseURI,
					String szSystemId)
				{
					return szSystemId != null && szSystemId.endsWith(".dtd") ? dtd() : null;
				}

				public InputSource resolveEntity(String szPublicId, String szSystemId)
				{
					return resolveEntity(null, szPublicId, null, szSystemId);
				}
			});

		final Vector vctErrors = new Vector();
		db.setErrorHandler(new ErrorHandler()
		{
			public void warning(SAXParseException e)
			{
				if (m_bShowWarnings)
					System.err.println("Warning: line " + e.getLineNumber() + ": " + e.getMessage());
			}

			public void error(SAXParseException e)
			{
				vctErrors.addElement(e);
			}

			public void fatalError(SAXParseException e)
			{
				vctErrors.addElement(e);
			}
		});

		try
		{
			m_doc = db.parse(is);
		}
		catch (SAXParseException e)
		{
			if (!vctErrors.contains(e))
				vctErrors.addElement(e);
		}
		if (!vctErrors.isEmpty())
			throw new XMLParseException(vctErrors);
	}

	private InputSource dtd()
	{
		return new InputSource(new ByteArrayInputStream(m_abDTD));
	}
}
