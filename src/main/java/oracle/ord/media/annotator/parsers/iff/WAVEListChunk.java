package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
* This class encapsulates the RIFF 'WAVE' form, the root of a WAV file:
*
* RIFF 'WAVE' {fmt (<Wave format>) [+ LIST 'INFO' {...}] + data(<Samples>)}
*/
public class WAVEListChunk extends DefaultListChunk
{
   protected WAVEListChunk( FourCC fccType, long lSize)
   {
      super( fccType, lSize);
   }

   protected Chunk ChunkDispatcher( FourCC fccIdent, long lSize, MADataInputStream madisData)
                                  throws IOException
   {
      if( fccIdent.equals( 0x666D7420)) // 'fmt '
         return strlListChunk.WaveFormatChunk( fccIdent, lSize, madisData);
      return new DefaultChunk( fccIdent, lSize);
   }
}
