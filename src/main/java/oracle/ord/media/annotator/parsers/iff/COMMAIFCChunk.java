package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Common Chunk for AIFC audio file type.
 *
 * @see oracle.ord.media.annotator.parsers.iff.COMMChunk
 */
public class COMMAIFCChunk extends COMMChunk
{
   /**
    * Compression type.
    */
   FourCC m_fccCompressionType;    //Compression type

   /**
    * Compression name.
    */
   String m_szCompressionName;     //Pascal string: Compression name
   
   /**
    * Construct a COMMAIFCChunk object.
    *
    * @param fccIdent Chunk identifier.
    * @param lSize Chunk size.
    * @exception IOException If a problem occurs throuth DataInput
    * @see oracle.ord.media.annotator.types#FourCC.
    */
   public COMMAIFCChunk( FourCC fccIdent, long lSize) 
                      throws IOException 
   {
      super(fccIdent, lSize);   
   }
   
   /**
    * Read all the parametes of a Common Chunk Header from the open stream.
    *
    * @param madisData Input stream.
    * @exception IOException If a path chunk Parse problem occurs.
    * @see oracle.ord.media.annotator.utils.MADataInputStream.
    */  
   public void Parse( MADataInputStream madisData) 
                    throws IOException
   {
      // The base fields come first in the chunk. The compression type and name follow them, in
      // that order.
      super.Parse( madisData);
      
      m_fccCompressionType = madisData.readFourCC();
      // The name is a length-prefixed (Pascal) string.
      m_szCompressionName = madisData.readPascalString();
   }
   
   /**
    * Parses the Common Chunk of AIFF-C file to add it to the current annotation.
    * 
    * @see oracle.ord.media.annotator.parsers.iff.COMMChunk.DumpToAnnotation().
    */
   public void DumpToAnnotation()
   {
      // The base class writes the uncompressed AIFF encoding first. The values below replace those
      // two attributes.
      super.DumpToAnnotation();
      
      Annotation annInst = ms_gParser.getAnnotation();
      // Without an annotation nothing is written, matching the base class.
      if (annInst == null) return;
      
      annInst.setAttribute ("MEDIA_FORMAT_ENCODING", m_szCompressionName);
      // Upper-casing makes 'none' and 'NONE' equal. Uncompressed AIFF-C then gets the same TWOS
      // code as plain AIFF.
      String compressionCode = m_fccCompressionType.toString().toUpperCase();
      if (compressionCode.equals ("NONE")) compressionCode = "TWOS";
      annInst.setAttribute ("MEDIA_FORMAT_ENCODING_CODE", compressionCode);
      
      return;
   }  
   /**
    * Output chunk parameters.
    */
   public void Print()
   {
      super.Print();
      Print("\t Compression Type: \t" +m_fccCompressionType);
      Print("\t Compressor Name: \t" +m_szCompressionName );
   }

}
