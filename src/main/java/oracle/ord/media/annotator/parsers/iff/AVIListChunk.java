package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;

/**
* This class encapsulates the RIFF 'AVI ' form, the root of an AVI file:
*
* RIFF 'AVI ' {LIST 'hdrl' {...} [+ LIST 'INFO' {...}] + LIST 'movi' {...} [+ idx1(<Index>)]}
*/
public class AVIListChunk extends DefaultListChunk
{
   protected AVIListChunk( FourCC fccType, long lSize)
   {
      super( fccType, lSize);
   }

   protected Chunk ListDispatcher( FourCC fccType, long lSize)
                                 throws IOException
   {
      if( fccType.equals( 0x6864726C)) // 'hdrl'
         return new hdrlListChunk( fccType, lSize);
      return super.ListDispatcher( fccType, lSize);
   }
}
