package oracle.ord.media.annotator.parsers.iff;

import oracle.ord.media.annotator.types.FourCC;

/**
 * This parser is to parse AIFF and AIFF-C files: IFF 'FORM' of type 'AIFF' or 'AIFC',
 * big-endian.
 */
public class AIFFParser extends IFFParser
{
   public AIFFParser()
   {
      super( 0x464F524D, false); // 'FORM'
   }

   protected ListChunk CreateRoot( FourCC fccForm, long lSize)
   {
      if( fccForm.equals( 0x41494646) || fccForm.equals( 0x41494643)) // 'AIFF', 'AIFC'
         return new AIFFListChunk( fccForm, lSize);
      return null;
   }
}
