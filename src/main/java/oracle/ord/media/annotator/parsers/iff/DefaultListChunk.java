package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * A list that carries nothing for the annotation: its lists and chunks are parsed generically,
 * save the 'INFO' lists it holds.
 */
public class DefaultListChunk extends ListChunk
{
   protected DefaultListChunk( FourCC fccType, long lSize)
   {
      super( fccType, lSize);
   }

   protected Chunk ListDispatcher( FourCC fccType, long lSize)
                                 throws IOException
   {
      if( fccType.equals( 0x494E464F)) // 'INFO'
         return new INFOListChunk( fccType, lSize);
      return new DefaultListChunk( fccType, lSize);
   }

   protected Chunk ChunkDispatcher( FourCC fccIdent, long lSize, MADataInputStream madisData)
                                  throws IOException
   {
      return new DefaultChunk( fccIdent, lSize);
   }
}
