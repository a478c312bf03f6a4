package oracle.ord.media.annotator.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.io.AnnotatorIOException;
import oracle.ord.media.annotator.io.SeekableInputStream;
import oracle.ord.media.annotator.io.StorageSystem;

/**
 * This Class maintains the static copy of the annotator Properties.
 * Save/Restore methods can then be used to persist preferences
 * information while in use.
 */
public class Preferences implements PreferenceConstants, Cloneable
{
  private static Preferences ms_prefs = null;
  private Properties m_props = null;

  /**
   * Returns the shared preferences instance.
   */
  public static Preferences getPrefs()
  {
    // This is null until initPreferences or setPreferences has been called.
    return ms_prefs;
  }

  public static void setPreferences(Preferences prefs)
  {
    ms_prefs = prefs;
  }

  public static void initPreferences()
  {
    ms_prefs = new Preferences();
  }

  /**
   * The given table is used as is, so later changes through either reference are seen by both.
   */
  public Preferences(Properties props)
  {
    m_props = props;
  }

  /**
   * Finds the default preferences using properties file structure
   */
  public Preferences()
  {
    // Any failure is only printed, and the object is still returned with whatever defaults were
    // loaded.
    try
    {
      // load the defaults, then read the prefs file, if any
      readPreferences(SZ_RESOURCE_HEADER + SZ_FILE_PREF);
    }
    catch (Exception e)
    {
      System.err.println("### Error: Preferences not instantiated");
      System.err.println(e + " " + e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Returns the value for the given property
   */
  public String getProperty(String name)
  {
    return m_props.getProperty(name);
  }

  /**
   * Sets the value for the given property
   */
  public void setProperty(String name, Object value)
  {
    // A null name is ignored because Properties rejects null keys.
    if (name != null)
    {
      // if property already exists, remove it [and discard it]
      m_props.remove(name);

      // allow null setting of value in order to 'delete' property
      if (value != null)
        m_props.put(name, value);
    }
  }

  /**
   * Read in the preferences file with the given name
   */
  private void readPreferences(String name) throws IOException
  {
    // Each read starts from a fresh table, so nothing set earlier on this instance survives.
    m_props = new Properties();

    // Defaults go in first so that keys read from the file overwrite them, while keys missing from
    // the file keep their default.
    loadDefaultValues();

    try
    {
      // Get the user preferences and file.
      StorageSystem sys =
        AnnotationHandler.getStorageSystem();

      String resource = sys.mapSystemNameToResourceName(name);

      SeekableInputStream stream =
        new SeekableInputStream(sys.getResource(resource, "r"));

      // Load properties from the preference file.
      m_props.load(stream);
      stream.close();
    }
    catch (AnnotatorIOException e)
    {
      // oops: we couldn't read the file, but we already have the def vals
      // report and continue...
      System.err.println("Error: " +
                         "Preferences not instantiated, use deafult");
      System.err.println(e + " " + e.getMessage());
    }
    // set the HTTP proxy as the file, or else the defaults, select
    enableHTTPProxyServer();
  }

  /**
   * Persist current preferences to the default preferences file
   */
  public void saveToFile()
  {
    saveToFile(SZ_RESOURCE_HEADER + SZ_FILE_PREF);
  }

  private void saveToFile(String name)
  {
    // ensure that password is not saved in file
    String conPasswd = m_props.getProperty(SZ_CONN_PASSWORD);
    // The password is blanked before store() so it never reaches the file. The finally block puts
    // the old value back even when the catch returns early. If no password was set, conPasswd is
    // null and setProperty removes the key again instead of leaving an empty entry.
    setProperty(SZ_CONN_PASSWORD, "");

    try
    {
      // The name is mapped through the storage system, as readPreferences does; its file
      // resource names are "file://" followed by the path.
      String resource =
        AnnotationHandler.getStorageSystem().mapSystemNameToResourceName(name);
      FileOutputStream fileOutStream = new FileOutputStream(resource.substring(7));
      try
      {
        m_props.store(fileOutStream, new String("Annotator Preferences:"));
      }
      finally
      {
        fileOutStream.close();
      }
    }
    catch(java.io.IOException ioe_ex)
    {
      Status.getStatus().ReportError((short) 1, ioe_ex);
      return;
    }
    finally
    {
      // restore password after the save attempt
      setProperty(SZ_CONN_PASSWORD, conPasswd);
    }
  }

  /**
   * Implementation of the Clone method for the preferences class
   */
  public Object clone() throws CloneNotSupportedException
  {
    // The table is copied, so putting or removing keys in the clone leaves this instance
    // unchanged. The values themselves are shared.
    return new Preferences((Properties) m_props.clone());
  }

  /**
   * Load the default properties
   */
  private void loadDefaultValues()
  {
    // default configuration and descriptor directories
    m_props.put(SZ_CONF_DIR,
                SZ_RESOURCE_HEADER + SZ_CONF_DIR_DEF);
    m_props.put(SZ_DESCRIPTORS_DIR,
                SZ_RESOURCE_HEADER + SZ_DESCRIPTORS_DIR_DEF);

    m_props.put(SZ_MIMEMAP_FILE,
                SZ_RESOURCE_HEADER + SZ_CONF_DIR_DEF +
                SZ_MIMEMAP_FILE_DEF);
    m_props.put(SZ_MIMETYPES_FILE,
                SZ_RESOURCE_HEADER + SZ_CONF_DIR_DEF +
                SZ_MIMETYPES_FILE_DEF);

    // Default connection properties.
    m_props.put(SZ_CONN_USERNAME, SZ_CONN_USERNAME_DEF);
    m_props.put(SZ_CONN_PASSWORD, SZ_CONN_PASSWORD_DEF);
    m_props.put(SZ_CONN_SERVICE,  SZ_CONN_SERVICE_DEF);
    m_props.put(SZ_CONN_JDBCPROT, SZ_CONN_JDBCPROT_DEF);
    m_props.put(SZ_CONN_DRIVER,   SZ_CONN_DRIVER_DEF);
    m_props.put(SZ_CONN_DEF_OFM,  SZ_CONN_DEF_OFM_DEF);

    // Default directories.
    m_props.put(SZ_GEN_OPEN_SAVE_DIR, SZ_GEN_OPEN_SAVE_DIR_DEF);
    m_props.put(SZ_GEN_MEDIA_DIR,     SZ_GEN_MEDIA_DIR_DEF);
    m_props.put(SZ_GEN_OFM_DIR,       SZ_GEN_OFM_DIR_DEF);

    // http proxy properties
    m_props.put(SZ_USE_HTTP_PROXY,  SZ_USE_HTTP_PROXY_DEF);
    m_props.put(SZ_HTTP_PROXY_SRVR, SZ_HTTP_PROXY_SRVR_DEF);
    m_props.put(SZ_HTTP_PROXY_PORT, SZ_HTTP_PROXY_PORT_DEF);
    // enable HTTP proxy if selected
    enableHTTPProxyServer();

    //////////////////////////////////////////////////////////////////
    // upload block sizes for thin and OCI8 BLOBs and CLOBs
    //////////////////////////////////////////////////////////////////
    m_props.put(SZ_UPLOAD_THIN_BLOB_BLOCK_SIZE,
                SZ_UPLOAD_THIN_BLOB_BLOCK_SIZE_DEF);
    m_props.put(SZ_UPLOAD_OCI8_BLOB_BLOCK_SIZE,
                SZ_UPLOAD_OCI8_BLOB_BLOCK_SIZE_DEF);
    m_props.put(SZ_UPLOAD_THIN_CLOB_BLOCK_SIZE,
                SZ_UPLOAD_THIN_CLOB_BLOCK_SIZE_DEF);
    m_props.put(SZ_UPLOAD_OCI8_CLOB_BLOCK_SIZE,
                SZ_UPLOAD_OCI8_CLOB_BLOCK_SIZE_DEF);

    //////////////////////////////////////////////////////////////////
    // root annotation for database uploader
    //////////////////////////////////////////////////////////////////
    m_props.put(SZ_UPLOAD_ROOT_ANN,
                SZ_UPLOAD_ROOT_ANN_DEF);
  }

  /**
   * Enable and set HTTP Proxy server as per preferences setting
   */
  public void enableHTTPProxyServer()
  {
    String pref = getProperty(SZ_USE_HTTP_PROXY);
    boolean enable = false;
    if (pref.equalsIgnoreCase("true"))
    {
      enable = true;
    }

    enableHTTPProxyServer(enable);
  }

  /**
   * Enable and set HTTP Proxy server as selected by user
   */
  public void enableHTTPProxyServer(boolean enable)
  {
    if (enable)
    {
      // note in preferences
      setProperty(SZ_USE_HTTP_PROXY, "true");

      // set proxy host and port
      String host;
      String port;

      host = getProperty(SZ_HTTP_PROXY_SRVR);
      port = getProperty(SZ_HTTP_PROXY_PORT);
      try
      {
        // A missing host or port gives a null value, which the system Properties rejects. That
        // exception is caught and reported, and proxySet may already be true.
        System.getProperties().put("proxySet", "true");
        System.getProperties().put("proxyHost", host);
        System.getProperties().put("proxyPort", port);
      }
      catch (Exception ex)
      {
        Status.getStatus().ReportError((short) 1, ex);
      }
    }
    // do not use proxy
    else
    {
      // note in preferences
      setProperty(SZ_USE_HTTP_PROXY, "false");

      try
      {
        // Only proxySet is reset; proxyHost and proxyPort stay as they were last set.
        System.getProperties().put("proxySet", "false");
      }
      catch (Exception ex)
      {
        Status.getStatus().ReportError((short) 1, ex);
      }
    }
  }

  /**
   * Decrypt the source string according to a simple-subtraction formula
   */
  private String decrypt(String source)
  {
    int i, ilen;
    byte[] psrcBuffer;
    byte[] pdestBuffer;

    ilen = source.length();

    psrcBuffer = source.getBytes();
    pdestBuffer = new byte[ilen];

    for (i=0; i < ilen; i++)
    {
      // only 7-bit characters are allowed
      if (psrcBuffer[i] < 0 || psrcBuffer[i] > 128)
        return null;

      pdestBuffer[i] = (byte)(127-(int)psrcBuffer[i]);
    }

    return new String(pdestBuffer);
  }

  /**
   * Encrypt the given string according to a simple-subtraction formula.
   */
  private String encrypt(String s)
  {
    int i, ilen;
    byte[] psrcBuffer;
    byte[] pdestBuffer;

    ilen = s.length();

    psrcBuffer = s.getBytes();
    pdestBuffer = new byte[ilen];

    for (i=0; i < ilen; i++)
    {
      // only 7-bit characters are allowed
      if (psrcBuffer[i] < 0 || psrcBuffer[i] > 128)
        return null;
      pdestBuffer[i] = (byte)(127-(int)psrcBuffer[i]);
    }

    // convert entire array to a single string
    return new String(pdestBuffer);
  }
}
