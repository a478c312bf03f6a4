package oracle.ord.media.annotator.descriptors;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.Enumeration;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.io.SeekableInputStream;
import oracle.ord.media.annotator.io.StorageSystem;
import oracle.ord.media.annotator.listeners.ListenerOutputStream;
import oracle.ord.media.annotator.utils.Parameters;
import oracle.ord.media.annotator.utils.PreferenceConstants;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.PropertiesGroup;
import oracle.ord.media.annotator.utils.PropertiesGroupException;
import oracle.ord.media.annotator.utils.Status;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLParseException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class defines the base class for descriptors parsed from XML files. 
 * Subclasses need to implement the abstract methods defined in this class.
 * @see DescriptorFactory
 * 
 */
public abstract class Descriptor
{

  /** 
   * Instance of the Status output manager for use in trace, error reporting
   */
  protected Status m_st;

  /** 
   * Reference to the DescriptorFactory for this descriptor, in order to
   * be able to parent-relate descriptors and to update descriptors
   * @see DescriptorFactory
   */
  private DescriptorFactory m_df;

  /**
   * String key used to store this descriptor in a DescriptorFactory.
   * It usually corresponds to the name of the descriptor (the xml file).
   */
  private String m_szDescKey;

  /**
   * Parameters to this descriptor encoded in the XML descriptor
   */
  private Parameters m_params;


  /**
   * Props associated with this descriptor
   */
  private PropertiesGroup m_pg;
  
  /**
   * OutputStream to which all dumps will be printed
   */
  private OutputStream m_out;

  // static variables implementing class.forname
  static Class descriptorClass;

  //* ---------------------------------------------------------------------------
  /**
   * Constructor
   * @param uri URL to the descriptor file; not parsed by this constructor
   */
  public Descriptor(URL uri) throws DescriptorException
  {
    // The URL is not used here; subclasses parse it in their own constructors.
    m_st = Status.getStatus();
    m_out = new ListenerOutputStream((short) 0);
  }
  
  //* ---------------------------------------------------------------------------
  /**
   * Default Constructor
   */
  public Descriptor()
  {
    m_st = Status.getStatus();
    m_out = new ListenerOutputStream((short) 0);
  }

  //* ---------------------------------------------------------------------------
  /**
   * Returns the String key used by this descriptor to register itself in the
   * DescriptorFactory. It is usually the name of the descriptor (the xml file).
   * @return A String always unique representing the descriptor
   * @see DescriptorFactory
   */
  public String getDescriptorKey()
  {
    return m_szDescKey;
  }


  //* ---------------------------------------------------------------------------
  /**
   * Sets the String key used by this descriptor to register itself in the
   * DescriptorFactory. It is usually the name of the descriptor (the xml file).
   * @see DescriptorFactory
   */
  public void setDescriptorKey(String szKey)
  {
    m_szDescKey = szKey;
  }


  //* ---------------------------------------------------------------------------
  /**
   * Returns the value for the property <code>szName</code> in this descriptor
   * @param szName Name of the property to be returned
   * @return Value of the property
   */
  public String getProperty(String szName)
  {
    // Null until a properties element is parsed or setProperty is called, so every lookup returns
    // null before then.
    if (m_pg != null)
      return m_pg.getProperty(szName);

    return null;
  }


  //* ---------------------------------------------------------------------------
  /**
   * Sets the value for the property <code>szName</code> in this descriptor
   * @param szName Name of the property to be set
   * @param szValue Value of the property to set
   */
  public void setProperty(String szName, String szValue)
  {
    if (m_pg == null)
    {
      // Created lazily under the subclass's properties element name, so save writes it with a tag
      // the parser recognizes.
      String szGroupName = getPropertiesElemName();
      m_pg = new PropertiesGroup(szGroupName);
    }

    m_pg.setProperty(szName, szValue);
  }

  //* ---------------------------------------------------------------------------
  /**
   * Returns an enumeration of all properties in the descriptor
   * @return Enumeration of properties
   */
  public Enumeration getProperties()
  {
    if (m_pg != null)
      return m_pg.getProperties();

    // Callers must handle null here rather than an empty enumeration.
    return null;
  }


  //* ---------------------------------------------------------------------------
  /**
   * Returns the <code>Parameters</code> for this descriptor
   * @return <code>Parameters</code> for this descriptor
   * @see Parameters
   */
  public Parameters getParameters()
  {
    return m_params;
  }


  //* ---------------------------------------------------------------------------
  /**
   * Sets theParameters object for this descriptor
   * @param params Parameters object for this descriptor
   */
  public void setParameters(Parameters params)
  {
    m_params = params;
  }


  //* ---------------------------------------------------------------------------
  /**
   * Sets a reference to the DescriptorFactory for this descriptor
   */
  public void setDescriptorFactory(DescriptorFactory df)
  {
    m_df = df;
  }


  //* ---------------------------------------------------------------------------
  /**
   * Gets the reference to the DescriptorFactory for this descriptor
   */
  public DescriptorFactory getDescriptorFactory()
  {
    return m_df;
  }


  //* ---------------------------------------------------------------------------
  /**
   * Checks if the descriptor was updated and if it does, updates fields
   */
  public void updateDescriptor()
  {
    try
    {
      // m_df must already be set, which findDescriptor does right after parsing. A true result
      // means the stale cache entry was removed, so the getDescriptor call below parses the file
      // again.
      if (m_df.checkUpdatedDescriptor(m_szDescKey))
      {
        Status.Verbose("Updating descriptor <" + m_szDescKey + ">");

        Descriptor desc = m_df.getDescriptor(m_szDescKey);

        // Copies references from the new instance, so this object, which callers may still hold,
        // sees the reloaded content.
        m_pg = desc.m_pg;
        m_params = desc.m_params;

        updateDescriptorSpecific(desc);
      }
    }
    catch (DescriptorException e)
    {
      // Errors are reported rather than thrown, and the current contents are left in place.
      Status.getStatus().ReportError((short) 0, e);
    }
  }


  //* ---------------------------------------------------------------------------
  /**
   * Saves this descriptor back to the XML descriptors directory
   * @throws DescriptorException 
   */
  public void saveDescriptor() throws DescriptorException
  {
    String szName = getProperty("Name");

    try
    {
      String szDescPath = Preferences.getPrefs().getProperty(
                                             PreferenceConstants.SZ_DESCRIPTORS_DIR);

      // Example: directory "/desc", path "annotations" and Name "Foo" give
      // "/desc/annotations/Foo.xml". A missing Name property yields "null.xml" through string
      // concatenation.
      String szFileURI = szDescPath + "/" + getDescriptorPath() +
                         "/" + szName + ".xml" ;

      // Mapped through the storage system, as parseDTD does; its file resource names are
      // "file://" followed by the path.
      String sResName = AnnotationHandler.getStorageSystem().mapSystemNameToResourceName(szFileURI);
      File out = new File(sResName.substring(7));

      FileWriter writer = new FileWriter(out);
      try
      {
        writer.write("<?xml version=\"1.0\" standalone=\"no\"?> \n");

        // The DOCTYPE names the DTD relative to the written file, e.g. "AnnotationDescriptor.dtd".
        writer.write("<!DOCTYPE " + getRootElemName() + " SYSTEM " +
                    "\"" + getRootElemName() + ".dtd\"" + " > \n");

        // Level 0 puts the root element at the left margin.
        save(writer, 0);
      }
      finally
      {
        writer.close();
      }
    }
    catch (IOException e)
    {
      // The IOException is kept as the cause.
      throw new DescriptorException(
                                "Unable to save " +  getRootElemName() + " " + szName + " back to file", e);
    }

  }

  //* ---------------------------------------------------------------------------
  /**
   * Updates and parses non-generic XML elements in the XML descriptor
   * @param desc Descriptor of a DescriptorFactory to use
   */
  protected void updateDescriptorSpecific(Descriptor desc)
  {
     return;
  }


  //* ---------------------------------------------------------------------------
  /**
   * Returns the path for the XML descriptors this class represents. The 
   * path should be a path relative to the XML descriptors directory.
   * @return Path for the XML descriptors; the path should be relative to the 
   * XML descriptors directory
   */
  protected abstract String getDescriptorPath();


//* ---------------------------------------------------------------------------
/**
 * Returns the path for the DTD that verifies the XML descriptor this class 
 * represents. 
 * @return Path for the DTD that verifies the XML descriptor.
 */
protected abstract String getDTDName();


//* ---------------------------------------------------------------------------
/**
 * Returns the name of the root XML element in the XML descriptor, which should
 * match the name of the XML descriptor file
 * @return Name of the root element in the XML descriptor
 */
protected abstract String getRootElemName();


//* ---------------------------------------------------------------------------
/**
 * Returns the name of the properties XML element in the XML descriptor
 * @return Name of the properties XML element in the XML descriptor
 */
protected abstract String getPropertiesElemName();


//* ---------------------------------------------------------------------------
/**
 * Parses the XML descriptor given by the <code>uri</code>
 * @param uri URL for the XML descriptor to parse
 * @exception DescriptorException
 */
protected void parse(URL uri) throws DescriptorException
{
  m_st.Trace("Creating new XML Parser...");

  // Each call creates its own parser; nothing is shared between parses.
  DOMParser parser = new DOMParser();

  // Set the parser to validate:
  parser.setValidationMode(2);

  // Parser warnings are shown only in output mode 2.
  if (m_st.GetOutputMode() == 2)
    parser.showWarnings(true);
  
  // Unlike the stream variant, no DTD is loaded up front; validation relies on what the document
  // itself references.
  m_st.Trace("Parsing XML Descriptor... <" + uri.toString() + ">");

  // Parse the URL
  parse(parser, uri);

  // Get the root element
  Element root = parser.getDocument().getDocumentElement();

  m_st.Trace("Extracting XML elements...");

  parseElement(root);
}


//* ---------------------------------------------------------------------------
/**
 * Parses the XML descriptor given by the <code>in</code> stream
 * @param in InputStream for the XML descriptor to parse
 * @exception DescriptorException
 */
protected void parse(InputStream in) throws DescriptorException
{
  m_st.Trace("Creating new XML Parser...");

  DOMParser parser = new DOMParser();

  // Set the parser to validate:
  parser.setValidationMode(2);
  
  if (m_st.GetOutputMode() == 2)
    parser.showWarnings(true);

  // The DTD is loaded into the parser before the document, so validation already has the grammar
  // when parsing starts.
  m_st.Trace("Parsing Descriptor DTD...");

  // Parse the DTD
  parseDTD(parser);

  m_st.Trace("Parsing XML Descriptor... ");

  // Parse the xml document
  parse(parser, in);
  
  Element root = parser.getDocument().getDocumentElement();

  m_st.Trace("Extracting XML elements...");

  parseElement(root);
}
  

//* ---------------------------------------------------------------------------
/**
 * Parses a descriptor-element and its child XML elements (properties, parameters)
 * @param root Descriptor DOM element root
 * @exception DescriptorException
 */
protected void parseElement(Element root) throws DescriptorException
{
  // Find the root in the file
  String szTagName = getRootElemName();

  String szRootTagName = root.getTagName();

  // Rejects a file whose root belongs to another descriptor type, such as a parser file given to
  // an annotation descriptor.
  if (!szTagName.equals(szRootTagName))
  {
    throw new DescriptorException(
                                "Mismatch between Descriptor instance and XML root tag name");
  }
  
  // Get the child element list
  NodeList nodes = root.getChildNodes();

  int nNumNodes = nodes.getLength();

  for (int i = 0; i < nNumNodes; i++)
  {
    Node node = nodes.item(i);

    // Text, comment and other non-element children, such as whitespace between tags, are skipped.
    if (node.getNodeType() == Node.ELEMENT_NODE)
    {
      String szNodeName = node.getNodeName();

      m_st.Trace("Found Element <" + szNodeName + ">");

      // Any element whose name ends in "Properties" is taken as the properties group, not only
      // getPropertiesElemName. A later one replaces an earlier one.
      if (szNodeName.endsWith("Properties"))
      {
        m_st.Trace("Loading PropertiesGroup <" + szNodeName + ">...");

        NodeList propNodes = node.getChildNodes();

        try
        {
          m_pg = new PropertiesGroup(szNodeName, propNodes);
        }
        catch (PropertiesGroupException e)
        {
          throw new DescriptorException(
                                      "Failed in parsing descriptor properties", e);
        }

        m_st.Trace("Loading PropertiesGroup <" + szNodeName + ">... Done");
      }

      else if (szNodeName.equals("Parameters"))
      {
        m_st.Trace("Loading Parameters <" + szNodeName + ">...");

        NodeList propNodes = node.getChildNodes();

        try
        {
          // As with properties, a later Parameters element replaces an earlier one.
          m_params = new Parameters(propNodes);
        }
        catch (AnnotatorException e)
        {
          throw new DescriptorException(
                                      "Failed in parsing descriptor parameters", e);
        }
      }

      else
      {
        // Call sub-class custom elements parser. Behavior of this method
        // depends on the sub class.
        parseSpecificElements((Element)node);
      }
    }
  }
}


//* ---------------------------------------------------------------------------
/**
 * Similar to parseElement, but sub classes implement it to process any specific
 * non-generic elements they are required to. Must be defined by subclasses as
 * either an empty method body or a parse implementation.
 * @param root Descriptor DOM element root
 */
protected void parseSpecificElements(Element root) throws DescriptorException
{
  return;
}


//* ---------------------------------------------------------------------------
/**
 * Saves the descriptor into a stream
 */
protected void save(FileWriter out, int nLevel) throws IOException
{
  // Write the root element
  out.write(writeTabs(nLevel) + "<" + getRootElemName() +  "> \n");

  // Write the root's child elements
  nLevel++;

  // Children are written as properties, then subclass elements, then parameters. Each part is
  // skipped when absent.
  if (m_pg != null)
    m_pg.save(out, nLevel);

  saveSpecificElement(out, nLevel);

  if (m_params != null)
    m_params.save(out, nLevel);

  // Write the root tag's closing
  nLevel--;

  // nLevel has been restored, so the closing tag lines up with the opening one.
  out.write(writeTabs(nLevel) + "</" + getRootElemName() + "> \n");
}


//* ---------------------------------------------------------------------------
/**
 * Saves elements that are specific to the subclasses into a stream
 */
protected void saveSpecificElement(FileWriter out, int nLevel) throws IOException
{

}


//* ---------------------------------------------------------------------------
/**
 * Parses the DTD associated with the descriptors this class represents
 * @param dp DOMParser to use n the DTD parsing
 * @exception DescriptorException
 */
private void parseDTD(DOMParser dp) throws DescriptorException
{ 
  // No separator is inserted between the directory and getDTDName, so the preference must end with
  // one, e.g. "/desc/" + "annotations/AnnotationDescriptor.dtd".
  String szDescPath = Preferences.getPrefs().getProperty(PreferenceConstants.SZ_DESCRIPTORS_DIR);

  String szDescFile = szDescPath + getDTDName();

  try
  {
    String szRootTagName = "<" + getRootElemName() + ">";

    /* Use the Search Handler to open the DTD */

	StorageSystem ss = AnnotationHandler.getStorageSystem();
	// Resolved through the storage system rather than the file system, so the DTD comes from
	// wherever AnnotationHandler's storage reads.
	String sResName = new String(ss.mapSystemNameToResourceName(szDescFile));
    SeekableInputStream ssin = new SeekableInputStream(
				ss.getResource(sResName, "r"));

	dp.parseDTD(ssin, szRootTagName);
	ssin.close();

  }
  
  catch (Exception e)
  {
    // Any failure, including a missing resource, becomes a DescriptorException naming the path.
    throw new DescriptorException("Error parsing the descriptor DTD <" + szDescFile + ">");

  }

}   


//* ---------------------------------------------------------------------------
/**
 * Parses the descriptor
 * @param dp DOMParser to use in the DTD parsing
 * @exception DescriptorException
 */
private void parse(DOMParser dp, URL url) throws DescriptorException
{
  try
  {
    dp.parse(url);
  }

  catch (XMLParseException e)
  {
    // Each parser message becomes one line, e.g. "\t l:12 c:5 msg:..." for line 12, column 5.
    String parseErrMsgs = new String();
    int errNum = e.getNumMessages();
    for (int i=0; i<errNum; i++)
    {
      parseErrMsgs += "\t l:" + e.getLineNumber(i) + " c:" + 
	               e.getColumnNumber(i) + " msg:" + 
	               e.getMessage(i) + "\n";
    }
    // Only the collected text is carried; the XMLParseException is not attached as a cause.
    throw new DescriptorException("Error parsing the XML: \n" + parseErrMsgs);
  }

  catch (Exception e)
  {
    // Any other failure, such as an unreadable URL, is wrapped together with its cause.
    throw new DescriptorException("Error parsing the XML descriptor", e);
  }
}

//* ---------------------------------------------------------------------------
/**
 * Parses the descriptor
 * @param dp DOMParser to use in the DTD parsing
 * @exception DescriptorException
 */
private void parse(DOMParser dp, InputStream in) throws DescriptorException
{
  try
  {
    // Resolve relative references against the location of this class
    if (descriptorClass == null)
      descriptorClass = classForName("oracle.ord.media.annotator.descriptors.Descriptor");
    // The name has no leading slash, so Class.getResource looks for e.g. "ParserDescriptor.dtd" in
    // this class's package.
    URL source = descriptorClass.getResource(getRootElemName() + ".dtd");

    dp.setBaseURL(source);
    dp.parse(in);
  }

  catch (XMLParseException e)
  {
    String parseErrMsgs = new String();
    int errNum = e.getNumMessages();
    for (int i=0; i<errNum; i++)
    {
      parseErrMsgs += "\t l:" + e.getLineNumber(i) + " c:" + 
	               e.getColumnNumber(i) + " msg:" + 
	               e.getMessage(i) + "\n";
    }
    throw new DescriptorException("Error parsing the XML: \n" + parseErrMsgs);
  }

  catch (Exception e)
  {
    throw new DescriptorException("Error parsing the XML descriptor", e);
  }
}


//* ---------------------------------------------------------------------------
/**
 * Utility routine to write offset in file
 */
protected String writeTabs(int nLevel)
{
  StringWriter sw = new StringWriter();

  // nLevel 2 gives two tabs; zero or a negative level gives an empty string.
  for (int i=0; i<nLevel; i++)
    sw.write("\t");

  return sw.toString();
}

  //* --------------------------------------------------------------------------<
  /**
   * 
   * Helper method to implement Class.forname
   */
  static Class classForName(String className)
  {
    try
    { 
      return (Class.forName(className));
    }
    catch (ClassNotFoundException ex)
    {
      // Rethrown as an Error, so it passes through the catch (Exception) blocks in parse instead
      // of becoming a DescriptorException.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }


}
