package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * The 'INFO' LIST chunk of RIFF files: each chunk holds one C-string, for example 'INAM' the
 * title.
 *
 * @see oracle.ord.media.annotator.parsers.iff.ZSTRChunk
 */
public class INFOListChunk extends DefaultListChunk
{
   protected INFOListChunk( FourCC fccType, long lSize)
   {
      super( fccType, lSize);
   }

   // ZSTRChunk itself ignores the identifiers it does not know.
   protected Chunk ChunkDispatcher( FourCC fccIdent, long lSize, MADataInputStream madisData)
                                  throws IOException
   {
      return new ZSTRChunk( fccIdent, lSize);
   }
}
