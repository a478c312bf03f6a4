/*
 * Streams bytes from a URL into an Oracle BLOB block by block, giving the inherited Uploader the
 * open, read, write and close steps. initBuffer must run first to size the shared buffer, and each
 * read sets m_srcBuffer for the write that follows.
 */
package oracle.ord.media.annotator.handlers.db;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;

import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.utils.PreferenceConstants;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.Status;
import oracle.sql.BLOB;

public class BLOBUploader extends Uploader
{
  protected BLOBUploader(
    PLSQLPreprocessor.UploadDirective ud,
    Object canonicalValue,
    AnnTaskManager aTaskMgr)
  {
    super(ud, canonicalValue, aTaskMgr);
  }

  private byte[] m_buffer = null;

  protected void initBuffer() throws SQLException
  {
    Preferences prefs = Preferences.getPrefs();
    String protocol =
      prefs.getProperty(PreferenceConstants.SZ_CONN_JDBCPROT);

    String key;
    String sBlockSize = "0";

    // A protocol ending in oci8 selects the OCI8 block-size preference; any other protocol uses
    // the thin one.
    if (protocol.endsWith("oci8"))
      key = PreferenceConstants.SZ_UPLOAD_OCI8_BLOB_BLOCK_SIZE;
    else
      key = PreferenceConstants.SZ_UPLOAD_THIN_BLOB_BLOCK_SIZE;

    sBlockSize =
      prefs.getProperty(key);

    try
    {
      // Non-numeric text becomes an SQLException; a block size of 0 gives an empty buffer, so the
      // first read gets 0 and throws EOFException.
      m_iChunkSize = new Integer(sBlockSize).intValue();
      m_buffer = new byte[ m_iChunkSize ];
      Status.Trace("BLOBUploader: using block size of " + m_iChunkSize +
        " bytes." +
        "BLOB chunk size is " +
        ((BLOB)m_obj).getChunkSize());
    }
    catch( NumberFormatException nfe )
    {
      throw new SQLException(
        "Invalid BLOB block size in Preferences. " + nfe );
    }
  }

  protected Object openSrc(String sUrl, int iSize) throws IOException
  {
    URL sUrlInstance = new URL(sUrl);
    m_iLength = iSize;
    URLConnection uc = sUrlInstance.openConnection();
    InputStream is = uc.getInputStream();
    // A size of zero or less falls back to the content length, which is -1 when the connection
    // does not report one.
    if( m_iLength <= 0 )
      m_iLength = uc.getContentLength();
    return is;
  }

  protected void closeSrc(Object src) throws IOException
  {
    ((InputStream)src).close();
  }

  private byte[] m_srcBuffer = null;

  protected int read(Object src) throws IOException
  {
    InputStream is = (InputStream)src;
    int iRead = 0;

    iRead = is.read( m_buffer, 0, m_buffer.length );

    if( iRead <= 0 )
    {
      throw new EOFException(
        "end of stream reached when reading BLOB");
    }
    // A full read passes the shared buffer itself; a short read, e.g. 1000 bytes into 4096, is
    // copied to an exact 1000-byte array so write stores no stale tail.
    m_srcBuffer = m_buffer;
    if( iRead != m_buffer.length )
    {
      m_srcBuffer = new byte[ iRead ];
      System.arraycopy(m_buffer, 0, m_srcBuffer, 0, iRead);
    }
    return iRead;
  }

  protected int write(int iOffset) throws SQLException
  {
    int src_length = m_srcBuffer.length;
    int res = ((BLOB)m_obj).setBytes(
      iOffset,
      m_srcBuffer );
    // setBytes reports how many bytes it stored; any shortfall is raised as an error, not retried.
    if( res != src_length )
    {
      throw new SQLException(
        "Error Writing to BLOB. " +
         "Written " + res + " out of " + src_length );
    }
    return res;
  }
}
