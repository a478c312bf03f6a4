package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.Extended;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Common Chunk for AIFF and AIFF-C audio file type.
 *
 * @see oracle.ord.media.annotator.parsers.iff.Chunk
 */
public class COMMChunk extends Chunk
{
   short         m_sNumChannels;     //Number of audio channels
   long            m_ulNumSampleFrames;  //Number of samples per channel
   short          m_sSampleSize;      //Bits per sample
   Extended   m_eSampleRate;      //Sample rate in Hertz (one channel)
   String          m_szTemp;           //Temp storage.
   
   /**
    * Construct an Audio Common Chunk.
    * 
    * @param fccIdent Chunk identifier.
    * @param lSize Chunk size. 
    * @exception IOException Throuth DataInput.
    */
   public COMMChunk( FourCC fccIdent, long lSize) 
                 throws IOException
   {
      super( fccIdent, lSize);
   }
   
   /**
    * Read all the parameters of a Common Chunk Header from the open stream.
    *
    * @param madisData Input stream.
    * @exception IOException Throuth DataInput.
    * @see oracle.ord.media.annotator.utils.MADataInputStream.
    */  
   public void Parse( MADataInputStream madisData) 
                    throws IOException{
      // Field order is channels (2 bytes), frames (4), sample size (2), rate (10): 18 bytes in
      // all.
      m_sNumChannels = madisData.readShort();
      // Read as unsigned into a long, so frame counts above 2^31 - 1 stay positive.
      m_ulNumSampleFrames = madisData.readUnsignedInt();
      m_sSampleSize = madisData.readShort();
      // The rate is stored as an 80-bit extended float.
      m_eSampleRate = madisData.readExtended();
   }
   
   /**
    * Parses the Common Chunk of AIFF file to add it to the current annotation.
    *
    */
   public void DumpToAnnotation()
   {
      Annotation annInst = ms_gParser.getAnnotation();
      if (annInst == null) return;
      
      annInst.setAttribute ("AUDIO_NUM_CHANNELS", new Integer (m_sNumChannels));
      // Truncated to whole hertz, e.g. 22050.5 becomes 22050.
      annInst.setAttribute ("AUDIO_SAMPLE_RATE", new Integer((int)m_eSampleRate.longValue()));
      int bitsPerSample = m_sSampleSize;
      annInst.setAttribute ("AUDIO_BITS_PER_SAMPLE", new Integer(bitsPerSample));
      // Fixed values for plain AIFF; COMMAIFCChunk overwrites both after this returns.
      annInst.setAttribute ("MEDIA_FORMAT_ENCODING", "Standard AIFF Uncompressed");
      annInst.setAttribute ("MEDIA_FORMAT_ENCODING_CODE", "TWOS");
      
      return;
   } 
   
   /**
    * Output chunk parameters.
    */
   public void Print()
   {
      super.Print();
      Print("\t Channels: \t\t" +m_sNumChannels );
      Print("\t Number of Samples: \t" +m_ulNumSampleFrames);
      Print("\t Sample Rate: \t\t" +m_eSampleRate.longValue());
      Print("\t Sample Size: \t\t" +m_sSampleSize);
   }

}
