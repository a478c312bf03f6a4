/*
 * Reads a stream name chunk as text and reports it as the media title. Parse checks the size,
 * reads the whole payload as a string, then skips one pad byte when the size is odd, counting that
 * byte in progress even when it is missing. DumpToAnnotation writes the string read by Parse, so
 * Parse must run first.
 */
package oracle.ord.media.annotator.parsers.iff;

import java.io.EOFException;
import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/*----------------------------------------------------------------------
    This class encapsulates the 'strn' chunk for AVI files
  ----------------------------------------------------------------------*/
public class strnChunk extends Chunk {
    /**
     * Name text read by Parse; DumpToAnnotation writes it as MEDIA_TITLE.
     */
    String             m_szData;
    
    /*----------------------------------------------------------------------
      Constructor
      ----------------------------------------------------------------------*/
    protected strnChunk (FourCC fcc, long lSize)
        throws IOException {
        super(fcc, lSize);
    }
    
    /*----------------------------------------------------------------------
      Parse chunk data
      ----------------------------------------------------------------------*/
    protected void Parse(MADataInputStream inBytes)
        throws IOException {
        boolean foundPadding = false;
        if(m_lSize%2 != 0)
        {
            //Odd size so must pad.
            Print("Padding size to make it an even number");
            foundPadding = true;
        }
        // The size must fit an int before the cast for readString; a negative or larger value is
        // rejected with an IOException rather than truncated.
        if(m_lSize < 0 || m_lSize > Integer.MAX_VALUE)
        {
            throw new IOException("Invalid 'strn' chunk size: " + m_lSize);
        }
        m_szData = inBytes.readString((int)m_lSize);
        
        if(foundPadding)
        {
            // Incremented before the skip so that progress covers the pad byte: a 7-byte name
            // reads 7, skips 1 and reports 8.
            m_lSize++;
            try
            {
                //Handles non-compliant files without padding.
                inBytes.skipBytes(1); //padding byte
            }
            catch(EOFException eofEx)
            {
                Print("EOF caught when trying to read the padding byte: EOF ignored.");
            }
        }
        ms_gParser.getAnnTaskManager().incrTaskCurrent((int)m_lSize);
        
    }
    
    /*----------------------------------------------------------------------
      DumpToAnnotations
      ----------------------------------------------------------------------*/
    public void DumpToAnnotation() {
        
        ms_gParser.getAnnotation().setAttribute("MEDIA_TITLE", m_szData);
    }
    /*----------------------------------------------------------------------
        Print
	----------------------------------------------------------------------*/
    public void Print ()
    {
	super.Print ();
	Print("\t Name: \t\t" + m_szData);
    }
}
