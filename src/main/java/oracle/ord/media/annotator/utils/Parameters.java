package oracle.ord.media.annotator.utils;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import oracle.ord.media.annotator.AnnotatorException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The parameters of a descriptor: the &lt;Parameter&gt; children of a &lt;Parameters&gt;
 * element, each a PropertiesGroup named by its ParameterName property.
 */
public class Parameters
{
	private Vector m_vctParams = new Vector();

	public Parameters(NodeList nodes) throws AnnotatorException
	{
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE)
				m_vctParams.addElement(new PropertiesGroup(node.getNodeName(), node.getChildNodes()));
		}
	}

	/**
	 * Returns the parameter whose ParameterName is szName, or null.
	 */
	public PropertiesGroup getParameter(String szName)
	{
		for (int i = 0; i < m_vctParams.size(); i++)
		{
			PropertiesGroup pg = (PropertiesGroup) m_vctParams.elementAt(i);
			if (szName.equals(pg.getProperty("ParameterName")))
				return pg;
		}
		return null;
	}

	public void save(FileWriter out, int nLevel) throws IOException
	{
		String szTabs = "";
		for (int i = 0; i < nLevel; i++)
			szTabs += "\t";

		out.write(szTabs + "<Parameters>\n");
		for (int i = 0; i < m_vctParams.size(); i++)
			((PropertiesGroup) m_vctParams.elementAt(i)).save(out, nLevel + 1);
		out.write(szTabs + "</Parameters>\n");
	}
}
