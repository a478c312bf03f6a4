package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;
import java.util.Enumeration;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
* This class encapsulates the IFF 'FORM' of type 'AIFF' or 'AIFC', the root of an AIFF file:
*
* FORM 'AIFF' {COMM(<Common>) [+ NAME, AUTH, ANNO, (c) (<Text>)] + SSND(<Samples>) ...}
*/
public class AIFFListChunk extends DefaultListChunk
{
   protected AIFFListChunk( FourCC fccType, long lSize)
   {
      super( fccType, lSize);
   }

   protected Chunk ChunkDispatcher( FourCC fccIdent, long lSize, MADataInputStream madisData)
                                  throws IOException
   {
      switch( fccIdent.intValue())
      {
         case 0x434F4D4D: // 'COMM': AIFF-C adds the compression type and name
            if( m_fccIdentifier.equals( 0x41494643)) // 'AIFC'
               return new COMMAIFCChunk( fccIdent, lSize);
            return new COMMChunk( fccIdent, lSize);
         case 0x4E414D45: // 'NAME'
         case 0x41555448: // 'AUTH'
         case 0x414E4E4F: // 'ANNO'
         case 0x28632920: // '(c) '
            return new textChunk( fccIdent, lSize);
         default:
            return new DefaultChunk( fccIdent, lSize);
      }
   }

   /**
    * Dumps the chunks, then the duration: the sample frames of the 'COMM' chunk in ticks of the
    * sample rate.
    */
   public void DumpToAnnotation()
   {
      super.DumpToAnnotation();
      Annotation annInst = ms_gParser.getAnnotation();
      Enumeration eChildren = m_vctChildren.elements();
      while( eChildren.hasMoreElements())
      {
         Object chChild = eChildren.nextElement();
         if( chChild instanceof COMMChunk)
         {
            COMMChunk chComm = (COMMChunk)chChild;
            float fRate = chComm.m_eSampleRate.floatValue();
            CheckSet( annInst, "MEDIA_TIMESCALE", fRate);
            if( fRate != 0)
               annInst.setAttribute( "MEDIA_DURATION",
                                     new TimeCodeString( chComm.m_ulNumSampleFrames, fRate));
         }
      }
   }
}
