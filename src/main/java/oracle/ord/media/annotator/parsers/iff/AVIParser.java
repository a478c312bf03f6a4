package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;

/**
 * This parser is to parse AVI files: RIFF 'AVI ', little-endian.
 */
public class AVIParser extends IFFParser
{
   public AVIParser()
   {
      super( 0x52494646, true); // 'RIFF'
   }

   protected ListChunk CreateRoot( FourCC fccForm, long lSize)
                                 throws IOException
   {
      if( fccForm.equals( 0x41564920)) // 'AVI '
         return new AVIListChunk( fccForm, lSize);
      return null;
   }
}
