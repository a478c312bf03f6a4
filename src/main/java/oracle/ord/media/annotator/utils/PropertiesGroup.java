/*
 * Keeps a group of named String properties in a hashtable, plus a name vector so getProperties and
 * save list names in the order they were first set. The NodeList constructor turns each child
 * element into one property whose value is its text and CDATA content joined and trimmed. save
 * writes the same shape back, indenting one tab per level. A property element that contains a
 * nested element stops construction with PropertiesGroupException.
 */
package oracle.ord.media.annotator.utils;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A named group of String properties, read from and saved as an XML element whose children
 * are one element per property: &lt;Name&gt;value&lt;/Name&gt;.
 */
public class PropertiesGroup
{
	private String m_szGroupName;
	/**
	 * Hashtable takes no null keys or values, so setProperty with a null name or value throws
	 * NullPointerException.
	 */
	private Hashtable m_htProps = new Hashtable();
	/** property names in the order they were set */
	private Vector m_vctNames = new Vector();

	public PropertiesGroup(String szGroupName)
	{
		m_szGroupName = szGroupName;
	}

	public PropertiesGroup(String szGroupName, NodeList nodes) throws PropertiesGroupException
	{
		m_szGroupName = szGroupName;

		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			// Whitespace text and comments between property elements are skipped.
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;

			NodeList children = node.getChildNodes();
			StringBuffer sbValue = new StringBuffer();
			for (int j = 0; j < children.getLength(); j++)
			{
				Node child = children.item(j);
				if (child.getNodeType() == Node.ELEMENT_NODE)
					throw new PropertiesGroupException("Property <" + node.getNodeName() +
						"> of <" + szGroupName + "> holds the element <" + child.getNodeName() + ">");
				// Comments inside a property are dropped, and text split by a CDATA section is
				// joined, e.g. a<![CDATA[b]]>c gives "abc".
				if (child.getNodeType() == Node.TEXT_NODE ||
					child.getNodeType() == Node.CDATA_SECTION_NODE)
					sbValue.append(child.getNodeValue());
			}
			// A repeated property element overwrites the earlier value but keeps its first
			// position.
			setProperty(node.getNodeName(), sbValue.toString().trim());
		}
	}

	public String getProperty(String szName)
	{
		return (String) m_htProps.get(szName);
	}

	public void setProperty(String szName, String szValue)
	{
		if (!m_htProps.containsKey(szName))
			m_vctNames.addElement(szName);
		m_htProps.put(szName, szValue);
	}

	/**
	 * Returns the property names.
	 */
	public Enumeration getProperties()
	{
		return m_vctNames.elements();
	}

	public void save(FileWriter out, int nLevel) throws IOException
	{
		String szTabs = "";
		for (int i = 0; i < nLevel; i++)
			szTabs += "\t";

		out.write(szTabs + "<" + m_szGroupName + ">\n");
		for (Enumeration e = m_vctNames.elements(); e.hasMoreElements();)
		{
			String szName = (String) e.nextElement();
			// Escaping & first keeps the & of the inserted &lt; from being escaped again. Values
			// were trimmed when read, so surrounding blanks do not survive a save and reload.
			String szValue = getProperty(szName).replace("&", "&amp;").replace("<", "&lt;");
			out.write(szTabs + "\t<" + szName + ">" + szValue + "</" + szName + ">\n");
		}
		out.write(szTabs + "</" + m_szGroupName + ">\n");
	}
}
