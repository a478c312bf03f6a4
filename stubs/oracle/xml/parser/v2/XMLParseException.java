// Stand-in for the vendor XML parser's exception: the errors one parse found, each with its position.
package oracle.xml.parser.v2;

import java.util.Vector;

import org.xml.sax.SAXParseException;

public class XMLParseException extends Exception
{
	private Vector m_vctErrors;

	XMLParseException(Vector vctErrors)
	{
		super(((SAXParseException) vctErrors.elementAt(0)).getMessage() +
			(vctErrors.size() > 1 ? " (and " + (vctErrors.size() - 1) + " more)" : ""));
		m_vctErrors = vctErrors;
	}

	public int getNumMessages()
	{
		return m_vctErrors.size();
	}

	public int getLineNumber(int i)
	{
		return ((SAXParseException) m_vctErrors.elementAt(i)).getLineNumber();
	}

	public int getColumnNumber(int i)
	{
		return ((SAXParseException) m_vctErrors.elementAt(i)).getColumnNumber();
	}

	public String getMessage(int i)
	{
		return ((SAXParseException) m_vctErrors.elementAt(i)).getMessage();
	}
}
