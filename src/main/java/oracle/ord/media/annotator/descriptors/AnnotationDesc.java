package oracle.ord.media.annotator.descriptors;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class defines a descriptor for the Annotation defined in an XML descriptor
 * file.
 * @see Descriptor
 *
 */
public class AnnotationDesc extends Descriptor
{
  /**
   * Constant for the root of the Annotation descriptor File
   */
  public static final String ms_szAnnotationDescriptor = "AnnotationDescriptor";
  /**
   * Constant for the properties of the Annotation descriptor
   */
  public static final String ms_szAnnotationProperties = "AnnotationProperties";
  /**
   * Constant for the attribute descriptors of the Annotation descriptor
   */
  public static final String ms_szAttributeDescriptors = "AttributeDescriptors";


  /**
   * Maps attribute name to its AttributeDesc. Keys are unique, and the first definition read for a
   * name is the one kept.
   */
  private Hashtable m_htAttrDescs;
  /**
   * Ancestors are kept in insertion order. Duplicates are allowed, and nothing here checks their
   * type.
   */
  private Vector m_vctAncestors = new Vector();
  
  
  //* ---------------------------------------------------------------------------
  /**
   * Constructor
   * @param url URL for an XML descriptor to an Annotation
   * @throws DescriptorException 
   */
  public AnnotationDesc(URL url) throws DescriptorException
  {
    // Assigned before parse because parsing fills this table through addAttributeDesc.
    m_htAttrDescs = new Hashtable();
    parse(url);
  }


  //* ---------------------------------------------------------------------------
  /**
   * Constructor
   * @param in InputStream for an XML descriptor to an Annotation
   */
  public AnnotationDesc(InputStream in) throws DescriptorException
  {
    m_htAttrDescs = new Hashtable();
    parse(in);
  }


  //* ---------------------------------------------------------------------------
  /**
   * Returns the list of attributes supported by this Annotation
   * @return List of strings representing the supported attributes
   */
  public Enumeration getSuppAttributes()
  {
    // Hashtable key order is unspecified, so callers must not rely on the order in the document.
    return m_htAttrDescs.keys();
  }


  //* ---------------------------------------------------------------------------
  /**
   * Returns the attribute descriptor for the attribute <code>szAttrName</code>
   * @param szAttrName Name of the attribute
   * @return Attribute descriptor for the specifed attribute
   */
  public AttributeDesc getAttributeDesc(String szAttrName)
  {
    return (AttributeDesc) m_htAttrDescs.get(szAttrName);
  }


  //* ---------------------------------------------------------------------------
  /**
   * Updates and parses the non-generic XML elements in the XML descriptor
   * @param desc Descriptor of an Annotation whose descriptor has been updated
   */
  protected void updateDescriptorSpecific(Descriptor desc)
  {
    // Takes the reloaded descriptor's table by reference, not a copy. desc must be an
    // AnnotationDesc or the cast fails.
    m_htAttrDescs = ((AnnotationDesc) desc).m_htAttrDescs;
  }


  //* ---------------------------------------------------------------------------
  /**
   * Implements <code>getDescriptorPath</code> in <code>Descriptor</code>
   */
  protected String getDescriptorPath()
  {
    return "annotations";
  }
  
  
  //* ---------------------------------------------------------------------------
  /**
   * Implements <code>getDTDName</code> in <code>Descriptor</code>
   */
  protected String getDTDName()
  {
    // Joined with the platform separator, e.g. "annotations/AnnotationDescriptor.dtd" on Unix.
    // Descriptor.parseDTD appends this directly to the descriptors directory.
    return getDescriptorPath() + File.separator + ms_szAnnotationDescriptor + ".dtd";
  }
  
  
  //* ---------------------------------------------------------------------------
  /**
   * Implements <code>getRootElemName</code> in <code>Descriptor</code>
   */
  protected String getRootElemName()
  {
    return ms_szAnnotationDescriptor;
  }


  //* ---------------------------------------------------------------------------
  /**
   * Implements <code>getPropertiesElemName</code> in <code>Descriptor</code>
   */
  protected String getPropertiesElemName()
  {
    return ms_szAnnotationProperties;
  } 


  //* ---------------------------------------------------------------------------
  /**
   * Overrides <code>parseSpecificElement</code> in <code>Descriptor</code>
   */
  protected void parseSpecificElements(Element root) throws DescriptorException
  {
    String szRootTagName = root.getNodeName();

    // Only the AttributeDescriptors element is handled here; any other element passed in is
    // ignored without a warning.
    if (szRootTagName.equals(ms_szAttributeDescriptors))
    {

      m_st.Trace("Extracting " + ms_szAttributeDescriptors + "...");
  
      // Get the AttributeDescriptor list
      NodeList nodes = root.getChildNodes();

      int nNumNodes = nodes.getLength();

      for (int i=0;i<nNumNodes;i++)
      {
        // Every child node is checked by name, not just elements, so anything not named
        // AttributeDescriptor reaches the warning branch. The Element cast below is reached only
        // for nodes with that name.
        Node node = nodes.item(i);

        String szNodeName = node.getNodeName();
        
        if (szNodeName.equals("AttributeDescriptor"))
        {
          AttributeDesc desc = new AttributeDesc();

          desc.parseElement((Element) node);

          // Hashtable rejects null keys, so a definition without an AttributeName property makes
          // addAttributeDesc throw NullPointerException.
          String szAttrName = desc.getProperty("AttributeName");

          m_st.Trace("Adding " + ms_szAttributeDescriptors + " definition for " + szAttrName);

          addAttributeDesc(szAttrName, desc);

          m_st.Trace("Added " + ms_szAttributeDescriptors + " definition for " + szAttrName);
        }

        else
        {
          m_st.Report((short) 2,
              "Warning: Unexpected element " + szNodeName + " while parsing " + ms_szAttributeDescriptors);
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
    // With no attributes, not even an empty wrapper element is written.
    if (m_htAttrDescs.isEmpty()) return;

    out.write(writeTabs(nLevel) + "<" + ms_szAttributeDescriptors + ">\n");

    // Written in hash order, which need not match the order the definitions were read in.
    for (Enumeration keys = m_htAttrDescs.keys(); keys.hasMoreElements();)
    {
      String key = (String) keys.nextElement();

      AttributeDesc desc = (AttributeDesc) m_htAttrDescs.get(key);

      desc.save(out, nLevel + 1);
    }

    out.write(writeTabs(nLevel) + "</" + ms_szAttributeDescriptors + ">\n");
  }

  //* ---------------------------------------------------------------------------
  /**
   * Returns the ancestors of this annotation descriptor
   * @return vector of ancestor descriptors
   */
  public Vector getAncestors()
  {
    // Returns the live vector, so changes made by the caller affect this descriptor.
    return m_vctAncestors;
  }  

  //* ---------------------------------------------------------------------------
  /**
   * Adds an ancestor to this annotation descriptor
   * @param a - annotation descriptor
   */
  public void addAncestor(Object a)
  {
    m_vctAncestors.addElement(a);
  }  
  
  //* ---------------------------------------------------------------------------
  /**
   * Adds a list of ancestors to this annotation descriptor
   * @param v - vector of ancestor descriptors
   */
  public void addAncestors(Vector v)
  {
    // Appends in the order of v. v must not be null.
    for (Enumeration e = v.elements(); e.hasMoreElements();)
      addAncestor(e.nextElement());
  }  

  //* ---------------------------------------------------------------------------
  /**
   * Adds an attributeDesc to this annotation descriptor
   * @param s - string id for the descriptor
   * @param a - attribute descriptor
   */
  public void addAttributeDesc(String s, AttributeDesc a)
  {
    // A duplicate name is ignored silently and the earlier descriptor is kept. A null name throws
    // NullPointerException from the Hashtable.
    if (!m_htAttrDescs.containsKey(s))
    {  
      m_htAttrDescs.put(s, a);
    }
  }
  

}
