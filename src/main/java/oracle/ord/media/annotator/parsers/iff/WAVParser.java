package oracle.ord.media.annotator.parsers.iff;

import oracle.ord.media.annotator.types.FourCC;

/**
 * This parser is to parse WAV files: RIFF 'WAVE', little-endian.
 */
public class WAVParser extends IFFParser
{
   public WAVParser()
   {
      super( 0x52494646, true); // 'RIFF'
   }

   protected ListChunk CreateRoot( FourCC fccForm, long lSize)
   {
      if( fccForm.equals( 0x57415645)) // 'WAVE'
         return new WAVEListChunk( fccForm, lSize);
      return null;
   }
}
