/*
 * Consumes a data chunk without interpreting it. Parse skips the declared payload, plus one pad
 * byte when the size is odd, and adds the bytes passed over to the task manager's progress count.
 * DumpToAnnotation adds nothing to the annotation.
 */
package oracle.ord.media.annotator.parsers.iff;

import java.io.EOFException;
import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/*
*
* This class encapsulates data chunks.
*
*/
public class dataChunk extends Chunk
{
    /*----------------------------------------------------------------------
      Constructor
      ----------------------------------------------------------------------*/
    protected dataChunk(FourCC fcc, long lSize)
        throws IOException
        {
            super(fcc, lSize);
        }
    
    /*----------------------------------------------------------------------
      Parse chunk data
      ----------------------------------------------------------------------*/
    public void Parse(MADataInputStream inBytes)
        throws IOException
        {
            boolean foundPadding = false;
            // RIFF chunks are word aligned, so an odd size means one pad byte follows: a size of 5
            // skips 5, then 1, and reports 6.
            if(m_lSize%2 != 0)
            {
                //Odd size so must pad.
                Print("Padding size to make it an even number");
                foundPadding = true;
            }
            inBytes.skipBytes(m_lSize);
            if(foundPadding)
            {
                // Counted before the skip so that progress includes the pad byte even when the
                // file ends without it.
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
    public void DumpToAnnotation() {
    }
}
