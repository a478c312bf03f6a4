package oracle.ord.media.annotator.descriptors;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class defines a descriptor for the operations and parsers defined in an
 * XML descriptor file.
 * @see Descriptor
 *
 */
public class ParserDesc extends Descriptor
{
  /**
   * Constant for the root of the XML file defining the parser and its operations
   */
  public static final String ms_szParserDescriptor = "ParserDescriptor";
  /**
   * Constant for the properties of the parser
   */
  public static final String ms_szParserProperties = "ParserProperties";
  /**
   * Constant for the list of operation descriptors
   */
  public static final String ms_szOpDescriptors = "OperationDescriptors";

  /**
   * Maps operation name to its OperationDesc, keeping the first definition read for a name. Field
   * initializers run before the constructor body, so the table exists when parse fills it.
   */
  private Hashtable m_htOpDescs = new Hashtable();


  //* ---------------------------------------------------------------------------
  /**
   * Constructor
   * @param uri URL to the XML descriptor for this parser/operations
   * @throws DescriptorException 
   */
  public ParserDesc(URL uri) throws DescriptorException
  {
    // Parsing fills m_htOpDescs through parseSpecificElements.
    parse(uri);
  }


  //* ---------------------------------------------------------------------------
  /**
   * Constructor
   * @param in InputStream to the XML descriptor for this parser/operations
   * @throws DescriptorException
   */
  public ParserDesc(InputStream in) throws DescriptorException
  {
    parse(in);
  }


  //* ---------------------------------------------------------------------------
  /**
   * Returns the list of operations supported by this parser
   * @return List of strings representing the supported operations
   */
  public Enumeration getOperations()
  {
    // Hashtable key order is unspecified, so callers must not rely on the order in the document.
    return m_htOpDescs.keys();
  }


  //* ---------------------------------------------------------------------------
  /**
   * Returns the operation descriptor for the specified operation <code>
   * szOpName</code>
   * @param szOpName Name of the operation
   * @return OperationDesc for the specified operation
   */
  public OperationDesc getOperationDesc(String szOpName)
  {
    return (OperationDesc) m_htOpDescs.get(szOpName);
  }


  //* ---------------------------------------------------------------------------
  /**
   * Checks if a particular operation is enabled and executable. It throws 
   * a DescriptorException if the operation is not part of the parser operations.
   * @param szOpName - name of the operation to look for on the parser
   * @return <code>true</code> if operation is enabled and executable 
   * @throws DescriptorException
   */
  public boolean isEnabledAndExecutable(String szOpName) throws
    DescriptorException
  {
    // The name is used only in the error message and may be null.
    String szParserName = getProperty("Name");

    OperationDesc opDesc = getOperationDesc(szOpName);

    // An unknown operation is an error here, whereas getOperationDesc just returns null.
    if (opDesc == null)
    {
      throw new DescriptorException(
                                  "Invalid operation <" + szOpName + "> for parser <" + szParserName +
                                  ">");
    }
    
    // Only the operation's enabled flag is consulted.
    return opDesc.isEnabled();
  }


  //* ---------------------------------------------------------------------------
  /**
   * Updates and parses the non-generic XML elements in the XML descriptor
   * @param desc Descriptor of an Parser whose descriptor has been updated
   */
  protected void updateDescriptorSpecific(Descriptor desc)
  {
    // Shares the reloaded descriptor's table by reference. desc must be a ParserDesc or the cast
    // fails.
    m_htOpDescs = ((ParserDesc) desc).m_htOpDescs;
  }


  //* ---------------------------------------------------------------------------
  /**
   * Implements <code>getDescriptorPath</code> in <code>Descriptor</code>
   */
  protected String getDescriptorPath()
  {
    return "parsers";
  }
  
  
  //* ---------------------------------------------------------------------------
  /**
   * Implements <code>getDTDName</code> in <code>Descriptor</code>
   */
  protected String getDTDName()
  {
    // Joined with the platform separator, e.g. "parsers/ParserDescriptor.dtd" on Unix.
    return getDescriptorPath() + File.separator + ms_szParserDescriptor + ".dtd";
  }
  
  
  //* ---------------------------------------------------------------------------
  /**
   * Implements <code>getRootElemName</code> in <code>Descriptor</code>
   */
  protected String getRootElemName()
  {
    return ms_szParserDescriptor;
  }


  //* ---------------------------------------------------------------------------
  /**
   * Implements <code>getPropertiesElemName</code> in <code>Descriptor</code>
   */
  protected String getPropertiesElemName()
  {
    return ms_szParserProperties;
  } 

  //* ---------------------------------------------------------------------------
  /**
   * Overrides <code>parseSpecificElement</code> in <code>Descriptor</code>
   */
  protected void parseSpecificElements(Element root) throws DescriptorException
  {
    String szRootTagName = root.getNodeName();

    // Only OperationDescriptors is handled here; any other element passed in is ignored without a
    // warning.
    if (szRootTagName.equals(ms_szOpDescriptors))
    {

      m_st.Trace("Extracting " + ms_szOpDescriptors + "...");
  
      // Get the OperationDescriptor list
      NodeList nodes = root.getChildNodes();

      int nNumNodes = nodes.getLength();

      for (int i=0;i<nNumNodes;i++)
      {
        // Every child node is checked by name, not only elements, so anything not named
        // OperationDescriptor reaches the warning branch.
        Node node = nodes.item(i);

        String szNodeName = node.getNodeName();
        
        if (szNodeName.equals("OperationDescriptor"))
        {
          OperationDesc desc = new OperationDesc();

          desc.parseElement((Element) node);

          // A missing OperationName gives a null key, which Hashtable rejects with
          // NullPointerException.
          String szOpName = desc.getProperty("OperationName");

          m_st.Trace("Adding " + ms_szOpDescriptors + " definition for " + szOpName);

          addOperationDesc(szOpName, desc);

          m_st.Trace("Added " + ms_szOpDescriptors + " definition for " + szOpName);
        }

        else
        {
          m_st.Report((short) 2,
              "Warning: Unexpected element " + szNodeName + " while parsing " + "OperationDescriptor");
        }

      }    
    }
  }


  //* ---------------------------------------------------------------------------
  /**
   * Overrides <code>saveSpecificElement</code> in <code>Descriptor</code>
   */
  protected void saveSpecificElement(FileWriter out, int nLevel) throws IOException
  {
    // With no operations, not even an empty wrapper element is written.
    if (m_htOpDescs.isEmpty()) return;

    out.write(writeTabs(nLevel) + "<" + ms_szOpDescriptors + ">\n");

    // Operations are written in hash order, not the order they were read in.
    for (Enumeration keys = m_htOpDescs.keys(); keys.hasMoreElements();)
    {
      String key = (String) keys.nextElement();

      OperationDesc desc = (OperationDesc) m_htOpDescs.get(key);

      desc.save(out, nLevel + 1);
    }

    out.write(writeTabs(nLevel) + "</" + ms_szOpDescriptors + ">\n");
  }

  //* ---------------------------------------------------------------------------
  /**
   * Adds an operation dscriptor to the hash table of operation descriptors
   * @param szOpName - name of the operation
   * @param desc - operation descriptor
   */
  private void addOperationDesc(String szOpName, OperationDesc desc)
  {
    // A duplicate name keeps the earlier descriptor without any warning.
    if (!m_htOpDescs.containsKey(szOpName))
    {  
      m_htOpDescs.put(szOpName, desc);
    }
  }

}
