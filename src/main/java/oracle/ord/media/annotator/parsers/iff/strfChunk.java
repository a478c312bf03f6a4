/*
 * Base class for 'strf' stream format chunks. Parse skips the whole payload and reports it as
 * progress, so a format with no dedicated subclass is passed over. Subclasses replace Parse to
 * read fields instead, while this DumpToAnnotation hands off to the inherited RestoreAnn.
 */
package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/*----------------------------------------------------------------------
    This class encapsulates the 'strf' chunk for AVI files
  ----------------------------------------------------------------------*/
public class strfChunk extends Chunk {
    
    /*----------------------------------------------------------------------
      Constructor
      ----------------------------------------------------------------------*/
	protected strfChunk (FourCC fcc, long lSize)
		throws IOException {
		super(fcc, lSize);
	}
    
    /*----------------------------------------------------------------------
      Parse chunk data
      ----------------------------------------------------------------------*/
	public void Parse(MADataInputStream inBytes)
					throws IOException {
     
        // Skipping exactly m_lSize leaves the stream at the next chunk, and the progress count
        // matches the bytes skipped.
        inBytes.skipBytes(m_lSize);
		ms_gParser.getAnnTaskManager().incrTaskCurrent((int)m_lSize);
    }
    
    /*----------------------------------------------------------------------
      DumpToAnnotations
      ----------------------------------------------------------------------*/
    public void DumpToAnnotation() {
        RestoreAnn();
	}
    
}
