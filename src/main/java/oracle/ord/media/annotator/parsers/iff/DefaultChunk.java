package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;

/**
 * A chunk that carries nothing for the annotation: its body is skipped like a data chunk.
 *
 * @see oracle.ord.media.annotator.parsers.iff.dataChunk
 */
public class DefaultChunk extends dataChunk
{
   protected DefaultChunk( FourCC fccIdent, long lSize)
                        throws IOException
   {
      super( fccIdent, lSize);
   }
}
