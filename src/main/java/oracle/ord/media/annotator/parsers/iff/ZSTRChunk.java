package oracle.ord.media.annotator.parsers.iff;

import java.io.EOFException;
import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;
import oracle.ord.media.annotator.utils.Utils;

/**
 * This is an intermediate class used to model C-string.
 *
 * @see oracle.ord.media.annotator.parsers.iff.Chunk
 */
public class ZSTRChunk extends Chunk
{
   String m_szData;        //Data value.
   
   /**
    * Construct a ZSTRChunk object.
    * @param fccIdent Chunk identifier.
    * @param lSize Chunk size.
    * @exception IOException Throuth DataInput.
    */
   protected ZSTRChunk( FourCC fccIdent, long lSize)
                     throws IOException
   {
      super( fccIdent, lSize);
      
      return;
   }
   
   /**
    * Read the value of the ZSTRChunk from the open file.
    * @param madisData DataInputStream.
    * @throws IOException Throuth DataInput.
    * @see oracle.ord.media.annotator.utils#MADataInputStream.
    */  
   protected void Parse( MADataInputStream madisData)
                       throws IOException{
      boolean bPadded = false;
      Status.Trace("ZSTRChunk.Parse", "fccIdent = " + m_fccIdentifier + ", lSize = " + m_lSize);
      // An odd size means one pad byte follows the string to keep chunks at even offsets.
      if( (m_lSize % 2) != 0)
      {
         Print("Padding size to make it an even number");
         bPadded = true;
      }    
      // Checked before the cast so a size outside int range is rejected rather than wrapped.
      if( m_lSize < 0 || m_lSize > Integer.MAX_VALUE)
      {
         throw new IOException("Invalid string chunk size: " + m_lSize);
      }
      m_szData = madisData.readString( (int)m_lSize);
      
      //To make it an even number
      if (bPadded)
      {
         // Counting the pad byte keeps the progress step equal to the bytes consumed.
         m_lSize++;
        try
        {
          // A missing pad byte at the end of the file is tolerated.
          madisData.skipBytes( 1);
        }
        catch( EOFException ignore)
        {
          Print("EOF caught when trying to read the padding byte: EOF ignored.");
        }
      }
      
      ms_gParser.getAnnTaskManager().incrTaskCurrent(
                                                    (int)m_lSize
                                                    );
      
      return;
   }

   /**
    * Parses the current chunk (zstr) to add salient attributes to the annotation.
    * 
    */
   public void DumpToAnnotation()
   {
      String sAttrName = null;
      Annotation annInst = ms_gParser.getAnnotation();
      switch( m_fccIdentifier.intValue() )
      {              
         case 0x49415254:    //IART: Stored in the MOVIE_DIRECTOR attribute
            sAttrName = "MOVIE_DIRECTOR";
            break;
         case 0x49434D54:    //ICMT: MEDIA_USER_DATA
            sAttrName = "MEDIA_USER_DATA";
            break;
         case 0x49434F50:    //ICOP: Stored in the MEDIA_COPYRIGHT attr 
            sAttrName = "MEDIA_COPYRIGHT";
            break;
         case 0x49435244:    //ICRD: Stored in the MEDIA_CONTENT_DATE attr
            sAttrName = "MEDIA_CONTENT_DATE";
            break; 
         case 0x49474E52:    //IGNR: MEDIA_CATEGORY
            sAttrName = "MEDIA_CATEGORY";
            break;
         case 0x494B4559:    //IKEY: Keywords appended to MEDIA_USER_DATA
         {
            // Keywords are appended to the current user data. An ICMT chunk parsed after this
            // overwrites them, so chunk order matters.
            String userData = (String)annInst.getAttribute("MEDIA_USER_DATA");
            if (userData == null) userData = new String("");
            annInst.setAttribute("MEDIA_USER_DATA", userData + "(Keywords="+ m_szData+")");
            return;
         }
         case 0x494E414D:    //INAM: Stored as MEDIA_TITLE
            sAttrName = "MEDIA_TITLE";
            break;
         case 0x49504C54:    //IPLT: Palette size gives the video depth.
         {
            // Long.valueOf throws NumberFormatException if the text is not a decimal number.
            int nDepth = Utils.Log2(Long.valueOf(m_szData));
            annInst.setAttribute("VIDEO_DEPTH", new Integer(nDepth));
            annInst.setAttribute("VIDEO_IS_GRAYSCALE", new Boolean(false));            
            return;
         }
         case 0x49534654:    //ISFT: Stored in the MEDIA_AUTHORING_TOOL attr
            sAttrName = "MEDIA_AUTHORING_TOOL";
            break;
         case 0x49535243:    //ISRC: MEDIA_CREDITS
            sAttrName = "MEDIA_CREDITS";
            break;
         // Other identifiers add nothing to the annotation.
         default:
            break;
      }

      if (sAttrName != null)
      {
         annInst.setAttribute(sAttrName, m_szData);         
      }
      
      return;
   }
   /**
    * Output chunk parameters.
    */ 
   public void Print()
   {
      super.Print();
      Print("\t Data Value: " +m_szData);
   }
}
