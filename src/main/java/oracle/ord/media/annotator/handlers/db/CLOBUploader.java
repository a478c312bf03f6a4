/*
 * Copies a string into an Oracle CLOB in character blocks, supplying the source, read and write
 * steps for the inherited Uploader. initBuffer sizes the shared char buffer before any read, and
 * each read leaves the chunk in m_srcBuffer for the next write.
 */
package oracle.ord.media.annotator.handlers.db;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.SQLException;

import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.utils.PreferenceConstants;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.Status;
import oracle.sql.CLOB;

public class CLOBUploader extends Uploader
{
  protected CLOBUploader(
    PLSQLPreprocessor.UploadDirective ud,
    Object canonicalValue,
    AnnTaskManager aTaskMgr)
  {
    super(ud, canonicalValue, aTaskMgr);
  }

  private char[] m_buffer = null;

  protected void initBuffer() throws SQLException
  {
    Preferences prefs = Preferences.getPrefs();
    String protocol =
      prefs.getProperty(PreferenceConstants.SZ_CONN_JDBCPROT);
    String key;
    String sBlockSize = "0";

    // Drivers whose protocol ends in oci8 read the OCI8 CLOB block size; all others read the
    // thin-driver setting.
    if (protocol.endsWith("oci8"))
      key = PreferenceConstants.SZ_UPLOAD_OCI8_CLOB_BLOCK_SIZE;
    else
      key = PreferenceConstants.SZ_UPLOAD_THIN_CLOB_BLOCK_SIZE;

    sBlockSize =
      prefs.getProperty(key);
    try
    {
      // A zero block size makes an empty buffer, so read returns 0 and throws EOFException on the
      // first call.
      m_iChunkSize = new Integer(sBlockSize).intValue();
      m_buffer = new char[ m_iChunkSize ];
      Status.Trace("CLOBUploader: using block size of " + m_iChunkSize +
        " bytes." +
        "CLOB chunk size is " +
        ((CLOB)m_obj).getChunkSize());
    }
    catch( NumberFormatException nfe )
    {
      throw new SQLException(
        "Invalid CLOB block size in Preferences. " + nfe );
    }
  }

  protected Object openSrc(String sSrc, int iSize) throws IOException
  {
    StringReader sr = new StringReader( sSrc );
    m_iLength = iSize;
    // With no positive size given, the length defaults to the string's character count, e.g. 5 for
    // "hello".
    if( m_iLength <= 0 )
      m_iLength = sSrc.length();
    return sr;
  }

  protected void closeSrc(Object src) throws IOException
  {
    ((Reader)src).close();
  }

  private char[] m_srcBuffer = null;

  protected int read(Object src) throws IOException
  {
    Reader r = (Reader)src;
    int iRead = 0;

    iRead = r.read( m_buffer, 0, m_buffer.length );

    if( iRead <= 0 )
    {
      throw new EOFException(
        "end of stream reached when reading CLOB");
    }
    // Only a partial read is copied: 300 chars read into a 1024-char buffer yield a new 300-char
    // array, so putChars gets just the valid characters.
    m_srcBuffer = m_buffer;
    if( iRead != m_buffer.length )
    {
      m_srcBuffer = new char[ iRead ];
      System.arraycopy(m_buffer, 0, m_srcBuffer, 0, iRead);
    }
    return iRead;
  }

  protected int write(int iOffset) throws SQLException
  {
    int src_length = m_srcBuffer.length;
    int res = ((CLOB)m_obj).putChars(
      iOffset,
      m_srcBuffer );
    // putChars returns the count written; a mismatch with the chunk length fails the upload.
    if( res != src_length )
    {
      throw new SQLException(
        "Error Writing to CLOB. " +
         "Written " + res + " out of " + src_length );
    }
    return res;
  }
}
