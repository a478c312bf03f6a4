package oracle.ord.media.annotator.descriptors;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.io.SeekableInputStream;
import oracle.ord.media.annotator.io.StorageSystem;
import oracle.ord.media.annotator.utils.PreferenceConstants;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.Status;

/**
 * This class defines the mechanism to instantiate descriptors for XML elements
 * such as annotations, stylesheets and parsers. The factory is called by any 
 * one who will be using descriptors, then the factory will keep a cache of 
 * all parsed descriptors for future use. It also checks if a descriptor has
 * changed.
 * @see Descriptor 
 *
 */
public abstract class DescriptorFactory
{

  /**
   * Map for storing descriptor keys and their associated descriptor objects
   */
  protected Hashtable m_descriptors; 
  /**
   * Map for storing an XML descriptors as keys and their modification dates
   */
  protected Hashtable m_descModDate; 

  /**
   * Reference to the Status instance
   * @see Status
   */
  protected Status m_stCurrent;


  //* ---------------------------------------------------------------------------
  /**
   * Default constructor
   */
  public DescriptorFactory()
  {
    // Both maps are keyed by the descriptor key as passed to getDescriptor.
    m_descriptors = new Hashtable();
    m_descModDate = new Hashtable();

    m_stCurrent = Status.getStatus();
  }


  //* ---------------------------------------------------------------------------
  /**
   * Returns the descriptor given by <code>szDescKey</code>. If the descriptor
   * was already parsed, it gets returned from the cache; otherwise it reads the 
   * descriptor key as a filename, parses the file, registers this descriptor in 
   * the cache and returns the new descriptor. This method will look for the
   * corresponding descriptor xml file under the directory specified in the 
   * Preferences dialog.
   * @param szDescKey String key of the descriptor to be returned. This is usually
   *                  the filename of the descriptor, if a new descrptor is 
   *                  parsed; this filename is relative to the base xml descriptor 
   *                  directory (specified in the dialog preferences). 
   * @return A new or cached <code>Descriptor</code> based on the key given.
   * @exception DescriptorException 
   * @see #m_descriptors
   */
  public Descriptor getDescriptor(String szDescKey) throws
    DescriptorException
  {
    // Runs first so that a changed file evicts its entry and the lookup below misses.
    checkUpdatedDescriptor(szDescKey);

    Descriptor desc = (Descriptor) m_descriptors.get(szDescKey);

    // On a cache miss the file is parsed and cached. A failed parse caches nothing and throws.
    if (desc == null)
      desc = findDescriptor(szDescKey);

    return desc;
  }


  //* ---------------------------------------------------------------------------
  /**
   * Returns the directory (name and absolute path) for the sub-class, i.e. it 
   * returns the XML descriptor directory (specified in the dialog preferences) 
   * plus the name of the directory for this subclass
   * @return Absolute path, as a String, for the XML descriptors of this subclass
   */
  public String getDirectory()
  {
    String szDir = Preferences.getPrefs().getProperty(PreferenceConstants.SZ_DESCRIPTORS_DIR);
    // No separator is added, e.g. "/desc/" plus "annotations" gives "/desc/annotations".
    szDir += getDirectoryName();
    return szDir;
  }


  //* ---------------------------------------------------------------------------
  /**
   * Returns an enumeration of Strings with the descriptor keys that can be 
   * returned by <code>getDescriptor</code>
   * @return An enumeration of strings
   * @exception DescriptorException 
   * @see #getDescriptor
   */
  public Enumeration getDescriptors() throws DescriptorException
  {
    String szDescDir = getDirectory();

    Vector descKeys = new Vector();

    // Use the Search Handler
    String hier[] = new String[0];
    StorageSystem ss = null;
	String szResourceToList = null;
				 
	try {
		ss = AnnotationHandler.getStorageSystem();
	    szResourceToList = new String(
				     ss.mapSystemNameToResourceName(szDescDir));

		if (ss.isHierarchySupported()) {
			hier = ss.list(szResourceToList);
		}

	} catch (Exception e) {
		throw new DescriptorException(
				"Cannot load descriptor list.", e);
	}
	
	for (int i=0; i<hier.length; i++)
    {
      String szFilename = hier[i];

	  // Null entries in the listing are skipped.
	  if (szFilename == null) continue;
		
      // Extract descriptor key by removing path and extension
      int nExtPosition = szFilename.indexOf(".xml");

      // Only names containing ".xml" count, and the key ends at the first occurrence of it.
      if (nExtPosition > -1)
      {
        // Example: "/desc/annotations/Foo.xml" gives key "Foo".
        int k = szFilename.lastIndexOf(File.separatorChar);

        // Fall back to '/' when the platform separator is not found
        if(k == -1) {
          k=szFilename.lastIndexOf('/');
        }
        
        if (k == -1) {
          k = 0;
        } else {
          k++;
        }

       	szFilename = szFilename.substring(k,nExtPosition);
        descKeys.addElement(szFilename);
      }
    }

    return descKeys.elements();

  }


  //* ---------------------------------------------------------------------------
  /**
   * Returns the directory name for the subclass. The directory name is combined
   * with the directory given in <code>getDirectory</code> to return the absolute
   * path of the descriptors for this subclass
   * @return Directory name for the subclass
   */
  protected abstract String getDirectoryName();


  //* ---------------------------------------------------------------------------
  /**
   * Returns a new instance of a descriptor for the subclass based on the
   * URL provided.
   * @param url URL of the xml file to parse
   * @return Instance of a new parsed descriptor for the subclass
   * @exception DescriptorException 
   */
  protected abstract Descriptor newDescriptor(URL url) throws
    DescriptorException;


  //* ---------------------------------------------------------------------------
  /**
   * Returns a new instance of the descriptor for the subclass based on the
   * InputStream provided.
   * @param in InputStream of the xml file to parse
   * @return Instance of a new parsed descriptor for the subclass
   * @exception DescriptorException 
   */
  protected abstract Descriptor newDescriptor(InputStream in) throws
    DescriptorException;


  //* ---------------------------------------------------------------------------
  /**
   * Returns, if found, a new parsed descriptor based on the key. The key is a
   * filename, relative to the base zml descriptors directory. The full filename
   * will be the absolute path on the basis on the XML descriptor directory
   * specified in the Preferences dialog, the subclass directory and ending with
   * the extension xml
   *
   * @param szDescKey String key of the descriptor to be returned
   * @return New parsed descriptor
   * @exception DescriptorException 
   */
  private Descriptor findDescriptor(String szDescKey) throws
    DescriptorException
  {
    try
    {
      String szFileName = getDescriptorFileName(szDescKey);

      SeekableInputStream in;
      File fd;
      
      try {
        StorageSystem ss = AnnotationHandler.getStorageSystem();
        String sResName = new String(ss.mapSystemNameToResourceName(szFileName));
        // File resource names are "file://" followed by the path.
        fd = new File(sResName.substring(7));
        in = new SeekableInputStream(
          ss.getResource(sResName, "r"));

      } catch(Exception e) {
        throw new DescriptorException(e);
      }

      // Parsed from a stream, so Descriptor loads the DTD through the storage system first.
      Descriptor desc = newDescriptor(in);
      // The factory and key are set only after parsing, so both are null while the constructor
      // runs.
      desc.setDescriptorFactory(this);
      desc.setDescriptorKey(szDescKey);
      // Cached only after a successful parse, with the file's modification date.
      m_descriptors.put(szDescKey, desc);
      m_descModDate.put(szDescKey, new Long(fd.lastModified()));

      return desc;
    }

    // Extract  exception changing its message to something of higher level
    catch (Exception e)
    {
      // Wraps every failure, including the DescriptorException from opening the resource, under a
      // message that names the key.
      throw new DescriptorException(
                                "Cannot load descriptor for <" + szDescKey + ">", e);
    }
  }


  //* ---------------------------------------------------------------------------
  /**
   * Checks if the modification date of the descriptor identified by the
   * key was updated and if it does, updates the descriptor cache and 
   * modification map; otherwise does nothing.
   * @param szDescKey String Key of the descriptor
   * @return True if the descriptor was updated; false if it was not updated,
   *  not cached or has no registered modification date
   */
  protected boolean checkUpdatedDescriptor(String szDescKey) throws
    DescriptorException
  {
    // check if file was modified
    if (m_descriptors.get(szDescKey) == null)
      return false;

    try
    {
      String szFileName = getDescriptorFileName(szDescKey);

      File fd = new File(AnnotationHandler.getStorageSystem().mapSystemNameToResourceName(szFileName).substring(7));

      // Without a recorded date the cached entry counts as current.
      Long tRegLastModified = (Long) m_descModDate.get(szDescKey);

      if (tRegLastModified == null)
        return false;

      long tLastModified = tRegLastModified.longValue();

      // File.lastModified is 0 for a missing file, so deleting the file never triggers a reload.
      if (tLastModified < fd.lastModified())
      {
        // Both entries are dropped so that the next getDescriptor parses the file afresh.
        m_descriptors.remove(szDescKey);
        m_descModDate.remove(szDescKey);

        return true;
      }

      return false;
    }

    // Extract  exception changing its message to something of higher level
    catch (Exception e)
    {
      throw new DescriptorException(
                                "Cannot load descriptor <" + szDescKey + ">", e);
    }

  }

  //* -------------------------------------------------------------------
  /**
   * Convenient method to return the filename for the descriptor
   * @return String representing the filename for the descriptor
   */
  private String getDescriptorFileName(String szDescKey)
  {
    // Example: directory "/desc/annotations" and key "Foo" give "/desc/annotations/Foo.xml".
    String szFileName = getDirectory() +
                        "/" + szDescKey + ".xml";
    return szFileName;
  }
}
