package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;
import java.util.Enumeration;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactoryException;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
* This class encapsulates the 'strl' LIST chunk of AVI files, one per stream:
*
* LIST 'strl' {strh(<Stream header>) + strf(<Stream format>) [+ strd(<Additional data>)]
*              [+ strn(<Stream name>)]}
*
* A video or audio stream is written to its own sub-annotation.
*/
public class strlListChunk extends DefaultListChunk
{
   protected strlListChunk( FourCC fccType, long lSize)
   {
      super( fccType, lSize);
   }

   protected Chunk ChunkDispatcher( FourCC fccIdent, long lSize, MADataInputStream madisData)
                                  throws IOException
   {
      switch( fccIdent.intValue())
      {
         case 0x73747268: // 'strh'
            return new strhChunk( fccIdent, lSize);
         case 0x73747266: // 'strf': its layout follows the stream type of the 'strh' before it
            if( IsStreamType( 0x76696473)) //'vids'
               return new strfVideoChunk( fccIdent, lSize);
            if( IsStreamType( 0x61756473)) //'auds'
               return WaveFormatChunk( fccIdent, lSize, madisData);
            return new strfChunk( fccIdent, lSize);
         case 0x7374726E: // 'strn'
            return new strnChunk( fccIdent, lSize);
         default:
            return new DefaultChunk( fccIdent, lSize);
      }
   }

   /**
    * Choose the wave format chunk ('strf' of an audio stream, 'fmt ' of a WAVE file) by its
    * size, and by its format tag for MS-ADPCM.
    */
   static Chunk WaveFormatChunk( FourCC fccIdent, long lSize, MADataInputStream madisData)
                               throws IOException
   {
      if( lSize < 16) //WAVEFORMAT
         return new strfWaveChunk( fccIdent, lSize);
      if( lSize < 18) //PCMWAVEFORMAT
         return new strfPCMWaveChunk( fccIdent, lSize);
      madisData.mark( 2);
      int iFormatTag = madisData.readUnsignedShort();
      madisData.reset();
      if( iFormatTag == 0x0002) //WAVE_FORMAT_ADPCM
         return new strfADPCMWaveChunk( fccIdent, lSize);
      return new strfWaveExChunk( fccIdent, lSize);
   }

   /**
    * Dumps the stream to a new VideoAnn or AudioAnn under the current annotation. Other stream
    * types are not annotated.
    */
   public void DumpToAnnotation()
   {
      String szAnnName;
      if( IsStreamType( 0x76696473)) //'vids'
         szAnnName = "VideoAnn";
      else if( IsStreamType( 0x61756473)) //'auds'
         szAnnName = "AudioAnn";
      else
         return;

      Annotation annStream;
      try
      {
         annStream = ms_gParser.getAnnotationFactory().createAnnotationByName( szAnnName);
      }
      catch( AnnotationFactoryException e)
      {
         m_sStatus.ReportError( (short) 0, e);
         return;
      }
      ms_annSaved = ms_gParser.getAnnotation();
      ms_annSaved.addSubAnnotation( annStream);
      ms_gParser.setAnnotation( annStream);
      super.DumpToAnnotation();
      RestoreAnn();
   }

   private boolean IsStreamType( int iType)
   {
      Enumeration eChildren = m_vctChildren.elements();
      while( eChildren.hasMoreElements())
      {
         Object chChild = eChildren.nextElement();
         if( chChild instanceof strhChunk)
            return ((strhChunk)chChild).GetStreamType().equals( iType);
      }
      return false;
   }
}
