package oracle.ord.media.annotator.annotations;

import java.io.IOException;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.ord.media.annotator.descriptors.AnnotationDesc;
import oracle.ord.media.annotator.descriptors.AttributeDesc;
import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.handlers.annotation.AnnXMLHandler;
import oracle.ord.media.annotator.handlers.utils.URLHelper;
import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.utils.Status;
import oracle.ord.media.annotator.utils.Utils;

/**
 * A node in a tree of annotations. Attribute values are stored by name and checked against the
 * AnnotationDesc. getName, getAttribute, setAttribute and isDescendentOf all read m_annDesc, so
 * setDescriptor must run before any of them.
 */
public class Annotation 
{

	protected Status  m_statCurr;
	
	protected Vector m_vctSubAnnotation = null;

  // URL where this annotation was parsed from: 
  //   it is not valid for synthesized annotations
  protected URL m_url = null;
  
  protected Annotation m_annParent = null;// Parent Annotation

  protected AnnotationDesc m_annDesc = null;  // Descriptor for this annotation

  protected Parser m_prsrInst = null; // Parser that generated this annotation 


	/**
	 * Maps attribute name to Attribute. Entries are added only through setAttribute, so every
	 * stored key has an AttributeDesc in the current descriptor.
	 */
	private Hashtable m_htIndex;

  protected Vector m_vct_tmp_resource = null;

  public Annotation()
	{
		m_htIndex = new Hashtable();
		m_vctSubAnnotation = new Vector();
    m_vct_tmp_resource = new Vector();

		m_statCurr = Status.getStatus();
    m_annParent = null;
	} 
  
  /**
   * getParent
   * Gets the parent of this Annotation
   *
   * @return        The parent Annotation
   */ 
  public Annotation getParent(){
    return m_annParent;
  }

  /**
   * setParent
   * Sets the parent of this Annotation
   *
   * @param ann         The parent Annotation
   */ 
  public void setParent(Annotation ann){
    m_annParent = ann;
  }

  /**
   * setParser
   * Sets the Parser
   *
   * @param prs         The Parser
   */ 
  public void setParser(Parser prs){
    m_prsrInst = prs;
  }

  /**
   * getParser
   * Gets the Parser
   *
   * @return      The Parser
   */ 
  public Parser getParser(){
    return m_prsrInst;
  }

  /**
   * getDescriptor
   * Gets the Annotation Descriptor
   *
   * @return      The AnnotationDesc
   */ 
	public AnnotationDesc getDescriptor() 
	{
		return m_annDesc;
	}

  /**
   * setDescriptor
   * Sets the Annotation Descriptor with a valid one.
   * Initializes any undefined, but necessary, Attributes with default values.
   *
   * @param AnnDesc         The AnnotationDesc
   */ 
	public void setDescriptor( AnnotationDesc AnnDesc ) 
	{
		// Values already set are kept. Supported attributes get a value only when their descriptor
		// gives a default. A missing descriptor or a bad default is reported and the loop moves on
		// to the next attribute.
		m_annDesc = AnnDesc;
    AttributeDesc AttrDesc;
    Object attrValue;

    // Set default values to supported attributes:
    Enumeration enumAtt = AnnDesc.getSuppAttributes();
    while ( enumAtt.hasMoreElements() )
    {
      String sAttrName = (String) enumAtt.nextElement();
      if( getAttribute(sAttrName) != null ){
        // attribute value has been previously set
        continue;
      }
      AttrDesc = AnnDesc.getAttributeDesc( sAttrName );
      if( AttrDesc == null ){
        // report error...
        String sErrMsg = "AttributeDescr not found for attribute <" + sAttrName + ">";
        m_statCurr.ReportError( (short) 0, 
                                new AnnotationException( sErrMsg ) );
        continue;
      }   
      try{
        attrValue = Attribute.defaultValueOf(AttrDesc);
        if( attrValue != null ) {// null indicates no default value specified
          setAttribute( sAttrName, attrValue );
        }
      }
      catch( AnnotationException aexpt ){
        // report error
        m_statCurr.ReportError( (short) 0, aexpt );
      }
    }
	}
    
  /**
   * getURL
   * Gets the Annotations URL source
   *
   * @return        the url
   */ 
  public URL getURL()
  {
    return m_url;
  }

  /**
   * setSource
   * Sets the source URL given the URL helper.
   *
   * @param uh          the URL Helper
   * @param bAttr       true to initialize media attributes, if false no attributes set
   */ 
  public void setSource(URLHelper uh, boolean bAttr) throws IOException
  {
    m_url = uh.getURL();
    
    // if no attributes are to be initialized, return
    if( ! bAttr ){
      return;
    }
    
    // Following is only relevant if the Annotation is of class MediaAnn 
    if( this.isDescendentOf("MediaAnn") ){
      setAttribute("MEDIA_SOURCE_URL", uh.getURLString());
      setAttribute("MEDIA_SOURCE_PROTOCOL", uh.getProtocol());
      setAttribute("MEDIA_SOURCE_DIRECTORY", uh.getDirectory());
      setAttribute("MEDIA_SOURCE_FILENAME", uh.getFileName());
      setAttribute("MEDIA_SOURCE_MIME_TYPE", uh.getMimeType());

      // openConnection contacts the source, and the connection is released once the length is
      // read. getContentLength is an int and returns -1 when the length is unknown. A zero or
      // unknown length leaves MEDIA_SIZE unset rather than storing a non-positive size.
      URLConnection uc = m_url.openConnection();
      int iContLength = uc.getContentLength();
      if( uc instanceof HttpURLConnection ) ((HttpURLConnection) uc).disconnect();
      else uc.getInputStream().close();
      if( iContLength > 0 ){//MEDIA_SIZE should not be null
        // setAttribute rejects a value whose class is not the declared AttributeType, so the size
        // is wrapped as a Long.
        setAttribute("MEDIA_SIZE", new Long(iContLength));
        Status.Trace("MEDIA_SIZE (from the URL) is "+iContLength);
      }
      else{
        Status.Trace("ContentLength from the URL is not positive. MEDIA_SIZE is "+iContLength);
      }
    }
    else{
      Status.Trace("The annotation is not a descendant of MediaAnn, " +
                   "no media related attribute is initalized.");
    }
  }

  /**
   * setSource
   * Sets the source URL given the URL helper.
   * No media attributes are initialized.
   *
   * @param uh      the URL Helper
   */ 
  public void setSource(URLHelper uh) throws IOException
  {
    m_url = uh.getURL();
  }

  /**
   * exportToXML
   * Exports the annotation to an XML string
   *
   * @return        The XML String
   */
  public String exportToXML() {
    AnnXMLHandler annXML = new AnnXMLHandler();
    StringWriter sw = new StringWriter();
    annXML.exportToXML( sw, this );
	  return sw.toString();
  }

  /**
   * setSource
   * Clears the source URL and, if requested, sets the MIME type
   * given by the String.
   *
   * @param sSource  The MIME type
   * @param bAttr    true to initialize media attributes, if false no attributes set
   */ 
  public void setSource(String sSource, boolean bAttr) throws IOException
  {
    m_url = null;
    
    // if no attributes are to be initialized, return
    if( ! bAttr ){
      return;
    }
    
    if( this.isDescendentOf("MediaAnn") ){
      setAttribute("MEDIA_SOURCE_MIME_TYPE", sSource); // sSource is the MIME type
    }
    
  }
  
  /**
   *  setSource
   *  Clears the source URL. No media attributes are initialized.
   *
   * @param sSource  The String
   */ 
  public void setSource(String sSource) throws IOException
  {
    m_url = null;
  }

  /**
   * parse
   * the Parser inside the Annotation parses the document
   *
   * @throws AnnotationException if parsing fails
   */
  public void parse() throws AnnotationException 
  {
    Status.Trace("Starting " + Utils.GetShortName(getClass().toString()) +".Parse... ");
    try
    {
      // m_prsrInst must be set before parse; the parser reads this annotation as its target. The
      // parser is closed only when parsing fails.
      m_prsrInst.setAnnotation(this);
      m_prsrInst.parse();
    }
    catch (ParserException prsExpt)
    {
      m_prsrInst.close();
      throw new AnnotationException("Parse failed.", prsExpt);
    }
  }

  /**
   * Counter bookkeeping adds size+1 units: one per sub-annotation and one for this annotation.
   * With 3 sub-annotations, 4 are added, 3 are taken off in the loop and 1 after. When extraction
   * throws, this annotation's unit is not taken off.
   */
  public void extractSamples( AnnTaskManager annTM ) throws AnnotationException 
  {
    // extract sample of Sub-Annotations
    annTM.addIterCounter( m_vctSubAnnotation.size()+1 );
    
    Enumeration enumAnn = m_vctSubAnnotation.elements();
  	for ( ; enumAnn.hasMoreElements(); )
    {
      Annotation Ann = (Annotation) enumAnn.nextElement();
      Ann.extractSamples( annTM );
      annTM.decrIterCounter();
    }

    if( m_prsrInst == null || !m_prsrInst.isExtractable(this) ) // not an extractable Ann
    {
      annTM.decrIterCounter();
      return;
    }

    if ( m_prsrInst == null )
    {
      m_statCurr.ReportError( (short) 1, 
                              new Exception("Annotation has no parser defined. Probably loaded from file.")
                            );
      throw new AnnotationException("Sample extraction failed.");
    }

		// The parser may currently point at another annotation. It is restored after a successful
		// extraction.
		Annotation annProcessed = m_prsrInst.getAnnotation();	

    m_prsrInst.setAnnotation(this);
    m_prsrInst.setAnnTaskManager(annTM);
    try
    {
      m_prsrInst.extractSamples();
      annTM.decrIterCounter();
    }
    catch (ParserException prsExpt)
    {
      m_prsrInst.close();
      throw new AnnotationException("Sample extraction failed.", prsExpt);        
    }
    m_prsrInst.setAnnotation(annProcessed);    

    m_statCurr.Report( (short) 0, "Sample extraction completed." );
  }
 
	/**
	 * Links the child back to this parent. Duplicates are not checked, so the same child can be
	 * added twice.
	 */
	public void addSubAnnotation(Annotation nAnn)
	{
    nAnn.setParent(this);
		m_vctSubAnnotation.addElement(nAnn);
	}

  public void addTempResource(String sResName){
    m_vct_tmp_resource.addElement(sResName);
  }

  /**
   * Returns the live list, so callers that change it change this annotation's resources.
   */
  public Vector getTempResourceList(){
    return m_vct_tmp_resource;
  }

	public boolean removeSubAnnotation(Annotation nAnn)
	{
		// Vector.removeElement removes only the first equal entry and returns false when it is
		// absent. The removed child's parent link is left as it is.
		return m_vctSubAnnotation.removeElement(nAnn);		
	}

  public int getNumSubAnnotations(){
    return m_vctSubAnnotation.size();
  }

	public Enumeration getSubAnnotations()
	{
		return m_vctSubAnnotation.elements();
	}	
  
	public Object getAttribute( String Key )
	{
    // An unsupported name is reported and yields null. A supported but unset name also yields
    // null, so callers cannot tell the two apart from the result.
    if( m_annDesc.getAttributeDesc( Key ) == null ){
      String strMesg = "Attribute <"+Key+"> is not supported by "+
                       "Annotation <"+getName()+">";
      m_statCurr.Report( (short) 1, strMesg ) ;
      return null;
    }					

		if( m_htIndex.containsKey(Key) ) 
			return ((Attribute) m_htIndex.get(Key)).getValue( );
    else
      return null;
  }

  public String getName()
  {
  	return m_annDesc.getProperty("Name");
  }

	public void setAttribute(String Key, Object Value)
	{
    String sAnnName = getName();
    String sErrMsg;

    AttributeDesc AttrDesc;
    AttrDesc = m_annDesc.getAttributeDesc(Key);
    // Failures are reported through Status and never thrown. The previous value of the attribute
    // stays in place.
    if( AttrDesc == null ){
      sErrMsg = "Undefined attribute <"+Key+"> in Annotation <"+sAnnName+">";
      m_statCurr.ReportError( (short) 0, 
                              new AnnotationException(sErrMsg)
                            );
      return;
    }

    // AttributeType holds a fully qualified class name, which is loaded with Class.forName. A null
    // Value passes the type check and is stored as a NullValue.
    String sAttrType = AttrDesc.getProperty("AttributeType");
    String sErrValCls = null;

    Class  JavaClass = null;
    Attribute Attr = null;

    try{
      JavaClass = Class.forName( sAttrType ); 
      if( Value != null && ! ( JavaClass.isInstance(Value) ) ){
        sErrValCls = Value.getClass().getName();
        sErrMsg = "Invalid attribute type <"+sErrValCls+"> for "+
            "attribute <"+Key+"> in "+
            "Annotation <"+sAnnName+">. Should be "+
            "<"+sAttrType+">";
        m_statCurr.ReportError( (short) 0, 
            new AnnotationException(sErrMsg)
            );
        return;
      }
      Attr = new Attribute( AttrDesc, Value );
    }
    catch(Exception expt){
      sErrMsg = "Invalid attribute type <"+sErrValCls+"> for "+
          "attribute <"+Key+"> in "+
          "Annotation <"+sAnnName+">. Should be "+
          "<"+sAttrType+">";
      m_statCurr.ReportError( (short) 0, 
          new AnnotationException(sErrMsg, expt)
          );
      return;
    }
		
		if(m_htIndex.containsKey(Key))
			m_htIndex.remove(Key);
		
		m_htIndex.put(Key, Attr);
	}

  /**
   * Removing a name that is not present does nothing.
   */
  public void removeAttribute(Object Key){
    if(!m_htIndex.containsKey(Key))
      return;
    m_htIndex.remove(Key);
  }

	public Enumeration getAttributes()
	{
		return m_htIndex.keys();
	}

	/*
	 * Determines whether this Annotation is of the type specified in the passed param.
	 * Note that this method is case sensitive for now.
	 *
	 * @param  strAnnName     The annotation name (eg. VideoAnn) to compare with.
	 * @return                true if this Annotation is of the type specified
	 */
	public boolean isDescendentOf(String strAnnName){
		// The match is an exact, case-sensitive comparison against this annotation's name or any
		// ancestor name in its descriptor.
		return ( (getName().equals(strAnnName)) 
            || ( m_annDesc.getAncestors().contains(strAnnName) )
        );
	}

	/*
	 * Determines whether this Annotation, or any of its sub-annotations, is of 
	 * the type specified in the passed params.
	 * Note that this method is case sensitive for now.
	 *
	 * @param  strAnnName     The annotation name (eg. VideoAnn) to compare with.
	 * @return                true if this Annotation or one of its sub-annotations 
	 *                        is of the type specified
	 */
	public boolean hasAnnDescendent( String strAnnName )
  {
		// Only direct sub-annotations are checked; grandchildren are never searched.
		if(isDescendentOf(strAnnName) ) return true;
		else 
    {
      Enumeration subAnnEnum = getSubAnnotations();
      for ( ; subAnnEnum.hasMoreElements(); )
      {
			  Annotation ann = (Annotation) subAnnEnum.nextElement();
			  if(ann.isDescendentOf(strAnnName))
          return true;
      }
      return false;
    }
	}

	/*
	 * Gets the annotation for this Annotation, or the first sub-annotation found of 
	 * the type specified in the passed param. Returns null if none is found.
	 * Note that this method is case sensitive for now.
	 *
	 * @param  strAnnName     The annotation name (eg. VideoAnn) to compare with.
	 * @return                The Annotation if one is found; null if not found
	 */
	public Annotation getAnnDescendent( String strAnnName )
  {
		// This annotation wins over its children. Only direct sub-annotations are searched, in
		// insertion order.
		if(isDescendentOf(strAnnName) ) return this;
		else 
    {
      Enumeration subAnnEnum = getSubAnnotations();
      for ( ; subAnnEnum.hasMoreElements(); )
      {
			  Annotation ann = (Annotation) subAnnEnum.nextElement();
			  if(ann.isDescendentOf(strAnnName))
          return ann;
      }
    }
    return null;
	}

	/*
	 * Gets the annotations for this Annotation and all its sub-annotations, that
   * are of the type specified in the passed param. Returns an empty vector if 
   * none is found.
	 * Note that this method is case sensitive for now.
	 *
	 * @param  strAnnName     The annotation name (eg. VideoAnn) to compare with.
	 * @return                The Vector of the found annotations.
	 */
	public Vector getAnnDescendents( String strAnnName )
  {
    Vector vEnum = new Vector();
		// When this annotation matches, the children are not examined, so the result then holds
		// only this annotation. Otherwise only direct children are searched.
		if(isDescendentOf(strAnnName) ) vEnum.add(this);
		else 
    {
      Enumeration subAnnEnum = getSubAnnotations();
      for ( ; subAnnEnum.hasMoreElements(); )
      {
			  Annotation ann = (Annotation) subAnnEnum.nextElement();
			  if(ann.isDescendentOf(strAnnName))
          vEnum.add(ann);
      }
    }
    return vEnum;
	}

  /*****************************************************************************
   * Methods dealing with the SampleAnns (sub-annotations of type SampleAnn)
   *****************************************************************************/

  public Enumeration getSampleAnns()
  {
    // Collects only direct sub-annotations whose type is SampleAnn or derives from it.
    Vector vAnn = new Vector();

    Enumeration subAnnEnum = getSubAnnotations();
    for ( ; subAnnEnum.hasMoreElements(); )
    {
			Annotation ann = (Annotation) subAnnEnum.nextElement();
			if(ann.isDescendentOf("SampleAnn"))
        vAnn.addElement(ann);
    }
    return vAnn.elements();
  }

  public void removeSampleAnns()
  {
    int i=0;
    // The index advances only when nothing was removed, because removeElementAt shifts later
    // elements down. For [Sample, Sample, Video], index 0 is removed twice and then Video at index
    // 0 is kept.
    while( i<m_vctSubAnnotation.size() )
    {
			Annotation ann = (Annotation)m_vctSubAnnotation.elementAt(i);
			if(ann.isDescendentOf("SampleAnn"))
      {
        m_vctSubAnnotation.removeElementAt(i);
      }
      else
        i++;
    }
  }

}
