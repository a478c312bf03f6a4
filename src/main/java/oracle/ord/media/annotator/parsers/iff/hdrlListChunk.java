/*
 * Routes the sub-chunks of an AVI header list to their classes. The inherited list parsing calls
 * ListDispatcher for nested lists and ChunkDispatcher for plain chunks, and each picks a class
 * from the integer value of the four-character code. Unknown codes fall back to the default list
 * or chunk classes, so unrecognised content is still consumed.
 */
package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
* This class encapsulates the 'hdrl' LIST chunk for 
* RIFF files.
* The 'hdrl' LIST chunk has the following format
*
* LIST 'hdrl' {avih(<Main AVI Header>)
*              LIST 'strl' {strh(<Stream header>) + strf(<Stream format> )[+ strd(<Additional data>)] }
*                           [+ strn(<Stream name>)] ...]
*              ...
*             }
*
*/
public class hdrlListChunk extends ListChunk {
   
    /*----------------------------------------------------------------------
	  Constructor
	  ----------------------------------------------------------------------*/
	protected hdrlListChunk (FourCC fccType, long lSize)
		throws IOException
	{
		super(fccType, lSize);
	}
		
	/*----------------------------------------------------------------------
	  Subclass
	  ----------------------------------------------------------------------*/
	protected Chunk ListDispatcher(FourCC fccType, long lSize)
   	                               throws IOException
	{
		// Only 'strl' stream lists get a dedicated class; every other nested list type becomes a
		// DefaultListChunk.
		switch(fccType.intValue()){
			case 1937011308: // 'strl'
                return new strlListChunk(fccType, lSize);
			default:
				return new DefaultListChunk(fccType, lSize);
		}
	}
	
	/*----------------------------------------------------------------------
	  Subclass
	  ----------------------------------------------------------------------*/
	protected Chunk ChunkDispatcher(FourCC fccType, long lSize,
		                         MADataInputStream inBytes)
		                             throws IOException
        {
		Annotation  annotation;
		
		switch(fccType.intValue()){
             case 1635150184: // 'avih'
                    // The format attributes are written here, when the 'avih' ID is dispatched and
                    // before that chunk is parsed, so any file that reaches a main header is
                    // labelled AVI.
                    annotation = ms_gParser.getAnnotation();
                    annotation.setAttribute("MEDIA_SOURCE_FILE_FORMAT", new String("AVI File Format"));
                    annotation.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE", new String("AVI"));
                    return new avihChunk(fccType, lSize);
             // 'ISFT' and 'IDIT' chunks get their own classes; any other ID in this list is
             // handled by DefaultChunk.
             case 1230194260: // 'ISFT'
                 return new ZSTRChunk(fccType,lSize);
			case 1229211988: // 'IDIT'
				return new IDITChunk(fccType, lSize);
			default:
				return new DefaultChunk(fccType,lSize);
           }
	}

}
