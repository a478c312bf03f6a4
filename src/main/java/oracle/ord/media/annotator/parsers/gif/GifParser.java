package oracle.ord.media.annotator.parsers.gif;

import java.io.EOFException;
import java.io.IOException;

import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.utils.Status;

/**
 * This parser is to parse GIF files.
 * 
 * @see oracle.ord.media.annotator.parsers.Parser
 */
public class GifParser extends Parser
{
   /**
    * Identifier byte ('G') to identify a GIF file.
    */
   final private static byte ms_yGifIden0 = 0x47;

   /**
    * Identifier byte ('I') to identify a GIF file.
    */
   final private static byte ms_yGifIden1 = 0x49;

   /**
    * Identifier byte ('F') to identify a GIF file.
    */
   final private static byte ms_yGifIden2 = 0x46;

   /**
    * Identifier byte for a single image. 0x2C
    */
   final private static byte ms_yGifImage = 0x2C;

   /**
    * Identifier byte for an extension. 0x21
    */
   final private static byte ms_yGifExt = 0x21;

   /**
    * Image comments. 0xFE.
    */
   final private static byte ms_yGifCom = (byte)0xFE;

   /**
    * Special image article. 0xF9, graphics control.
    */
   final private static byte ms_yGifControl = (byte)0xF9;

   /**
    * Text descriptions. 0x01
    */
   final private static byte ms_yGifText = 1;
   
   /**
    * Data for an application. 0xFF
    */
   final private static byte ms_yGifApp = (byte)0xFF;

   /**
    * The logical terminator of the GIF data stream. 0x3B
    */
   final private static byte ms_yGifTrailer = (byte)0x3B;

   /**
    * Skipped a (local or global) image block.
    */
   final private static int ms_iGifEOImage = -2;

   /**
    * Unable to find a GIF data stream.
    */
   final private static int ms_iGifEOF = -1;

   /**
    * Hold the contents of a GIF file header.
    */
   private byte[] m_yaImageHeader;
   
   /**
    * A temporary buffer to store data that comes from GIF file.
    */
   private byte[] m_yaDataTmpBuff;
   
   /**
    * Store the progress of the annotation.
    */
   private int  m_iProgress;

   /**
    * @see oracle.ord.media.annotator.parsers.Parser
    */
   private String  m_szImageFormat;
   
   /**
    * @see oracle.ord.media.annotator.parsers.Parser
    */
   private String  m_szImageVersion;
   
   /**
    * @see oracle.ord.media.annotator.parsers.Parser
    */
   private String  m_szImageCompressor;
   
   /**
    * @see oracle.ord.media.annotator.parsers.Parser
    */
   private String  m_szImageCompressorFullName;
   
   /**
    * @see oracle.ord.media.annotator.parsers.Parser
    */
   private String  m_szImageColorSpace;
   
   /**
    * @see oracle.ord.media.annotator.parsers.Parser
    */
   private int  m_iImageBitsPerPixel;
   
   /**
    * @see oracle.ord.media.annotator.parsers.Parser
    */
   private long  m_lImageHeight;
   
   /**
    * @see oracle.ord.media.annotator.parsers.Parser
    */
   private long  m_lImageWidth;
   
   /**
    * @see oracle.ord.media.annotator.parsers.Parser
    */
   private int  m_iImageNumber;
   
   /**
    * @see oracle.ord.media.annotator.parsers.Parser
    */
   private String   m_szImageComment;

   /**
    * Construct a parser instance. Initialize all the class variables.
    */
   public GifParser()
   {
      // Only the first three bytes are used: gifHandling reads the signature into them.
      m_yaImageHeader = new byte[10];
      // Sub-blocks are at most 255 bytes, so one always fits. Index 0 holds the block introducer
      // and index 1 the extension label, so reading a label never overwrites the introducer.
      m_yaDataTmpBuff = new byte[1000];    

      m_szImageFormat = null;
      m_szImageVersion = null;     
      m_szImageCompressor = null;
      m_szImageCompressorFullName = null;
      m_szImageColorSpace = null;
      m_iImageBitsPerPixel = 0;
      m_lImageHeight = 0;
      m_lImageWidth = 0;
      m_iImageNumber = 0;
      m_szImageComment = null;

      return;
   }

   /**
    * This method allows you to read bytes from a MADataInputStream. It will return
    * only when it has read the right number of bytes. 
    * 
    * @param yaDest The byte array, in which the bytes to be stored.
    * @param iOffset  The start offset in the destination array.
    * @param iLength  The number of bytes to copy.
    * @return The the number of bytes actually read.
    * @exception ParserException If an I/O error occurs.
    */
   private int assertedReadBytes(byte[] yaDest, int iOffset, int iLength) 
                throws ParserException 
   {
      try
      {
        // A zero length reads nothing and returns 0.
        if(iLength < 0)
        {
           throw new ParserException("In assertedReadBytes: faultly intended to" +
                                     " skip negative number of bytes.");
        }
      
        int iRemain = iLength;
        int iReadBytes = 0;
        int iTimes    = 0;
      
        while(iReadBytes < iLength )
        {
          // A read may return fewer bytes than asked, so each pass asks only for the remainder and
          // appends after what is already stored.
          int iBytesRead = m_madisResource.read(yaDest, iOffset + iReadBytes, iRemain); 
        
          // A negative count is the end of stream before iLength bytes arrived; a short file is an
          // error, never a partial result.
          if(iBytesRead < 0)
          {
             throw new ParserException("Encounter the enf of file beyond expectation "
			                           +	"in assertedReadBytes. ");
          }
        
          iReadBytes += iBytesRead;
          iRemain = iLength - iReadBytes;
        
          ++iTimes;
        }

        return iReadBytes;
      }
      catch( IOException e )
      {
        throw new ParserException("IOException raised while reading an array of bytes.", e);
      }
   }

   /**
    * This method allows you to skip the file pointer to a specific distance. It guarantee to
    * skip exactly the right number of bytes as the parameter iLength indicates from the current
    * position.
    *
    * @param iLength  The number of bytes to skip.
    * @return The the number of bytes actually skipped.
    * @exception ParserException If an I/O error occurs or encounters EOF artificially.
    */
   private int assertedSkipBytes(int iLength) 
                                 throws ParserException 
   {
      try
      {
         // A zero length skips nothing and returns 0.
         if(iLength < 0)
         {
            throw new ParserException("In assertedSkipBytes: faultly intended to" +
	                                  " skip negative number of bytes.");
         }

         int iSkippedBytes = 0;
         int iRemain = iLength;
         int iTimes = 0;
       
         while(iSkippedBytes < iLength)
         {
             // skipBytes may skip fewer bytes than asked, so the loop repeats until the whole
             // distance is covered.
             iSkippedBytes += m_madisResource.skipBytes(iRemain);
             iRemain = iLength - iSkippedBytes;

             ++iTimes;
         }
      
         return iSkippedBytes;
      }
      catch( EOFException e)
      {
         // Running out of data while skipping is reported apart from other I/O errors.
         throw new ParserException("Encounter the enf of file beyond expectation " +
	                               "in assertedSkipBytes. ", e);
      }
      catch( IOException e)
      {
         throw new ParserException("IOException raised while reading an array of bytes.", e);
      }
   }

   /**
    * This method handles the GIF logical screen descriptor.
    *
    * @exception ParserException If an I/O error occurs.
    */
   private void gifGlobalHandling() throws ParserException
   {
     // Width and height are 16-bit fields stored low byte first, which relies on parse() having
     // set the stream to little-endian.
     try
      {
         //Get screen width and screen height information.
         m_lImageWidth = (long)(m_madisResource.readUnsignedShort());
         m_lImageHeight = (long)(m_madisResource.readUnsignedShort());

         //Global flag byte.
         int iGlobalFlag = m_madisResource.readUnsignedByte();
     
         //Get bit per pixel information.
         m_iImageBitsPerPixel = (iGlobalFlag & 0x7) + 1;
  
         //Skip 1 byte: the index of the background color
         //Skip 1 byte: a fixed value of zero
     
         int iSkipDist = 3 * (1 << ( m_iImageBitsPerPixel )); 
         // Bit 7 of the flag byte tells whether a global color table follows the descriptor. The
         // bits per pixel come from the low three bits plus one, so they range from 1 to 8.
         int iGlobalColorTable =  (iGlobalFlag >> 7) & 0x1;
         
         // Always RGB, whatever the flags say.
         m_szImageColorSpace = "RGB";

         //Skip the left 2 bytes
        m_madisResource.skipBytes(2);

         //Global color table exists
         if(iGlobalColorTable == 1)
         {
            // The table holds 2^bits RGB triples, e.g. 3 * 2^8 = 768 bytes for 8 bits. It is
            // skipped after the two remaining descriptor bytes, so the next read lands on a block
            // introducer.
            assertedSkipBytes(iSkipDist);
            Status.Trace("This Gif has global color table.");
         }
         else
         {
            Status.Trace("This Gif has NO global color table.");
         }

      }
      catch( IOException e)
      {
         throw new ParserException("IOException raised while " +
                                   "reading the logical screen descriptor block.", e);
      }

      return;
   }

   /**
    * This method skips a data stream in an extension block. It skips one 
    * block at time for a data stream if that stream is composed of several segments.
    *
    * @return Returns the level of how deep the search proceeds, actually
    * it's the total number of bytes skipped during this method is invoked.
    * @exception ParserException If IOException occurs while reading.
    */ 
   private int skipDataStream() throws ParserException
   {
      // Counts every size byte as well as the data bytes. For example, sub-blocks of 3 and 2 bytes
      // plus the zero terminator give 1+3+1+2+1 = 8.
      int iLevel = 0;
      try
      {
         while(true)
         {
            // Each sub-block starts with its size byte. A size of zero ends the stream.
            int iStreamSize = m_madisResource.readUnsignedByte();
            ++iLevel;

            if(iStreamSize != 0)
            {
               if(iStreamSize > 255)
               {
                  throw new ParserException(" Error: a sub-block's size cannot " +
                                            "exceed 255.");
               }
               assertedSkipBytes(iStreamSize);
               iLevel += iStreamSize;
            }
            else
            {
               break;
            }
         }
      }
      catch( IOException e)
      {
         throw new ParserException("IOException raised while " +
                                   "skipping data stream.", e);
      }

      return iLevel;
   }

   /**
    * This method gets all the data of a data stream in an extension block. 
    * It retrieves one block at time for a data stream if that stream is 
    * composed of several segments.
    *
    * @return Returns a string that represents all the data in a data stream .
    * @exception ParserException If IOException occurs while reading.
    */ 
   private String getDataStream() throws ParserException
   {
      // Returns an empty string when the first size byte is zero.
      StringBuffer sbComBuff = new StringBuffer();
      try
      {
         while(true)
         {
            int iStreamSize = m_madisResource.readUnsignedByte();

            if(iStreamSize != 0)
            {
               if(iStreamSize > 255)
               {
                  throw new ParserException(" Error: a sub-block's size cannot " +
                                            "exceed 255.");
               }
               // Each sub-block is decoded on its own and appended, so the result is the
               // concatenation of all sub-blocks in file order.
               assertedReadBytes(m_yaDataTmpBuff, 0, iStreamSize);
               // Only the bytes of this sub-block belong to the data.
               byte[] yaSubBlock = new byte[iStreamSize];
               System.arraycopy(m_yaDataTmpBuff, 0, yaSubBlock, 0, iStreamSize);
               sbComBuff.append(
                     m_madisResource.createStringWithStreamEncoding(yaSubBlock)
                     );

            }
            else
            { 
               break;
            }
         }
      }
      catch( IOException e)
      {
         throw new ParserException("IOException raised while " +
                                    "getting data stream.", e);
      }

      return sbComBuff.toString();
   }

   /**
    * This method will get the comment inside a GIF file.
    *
    * @exception ParserException If IOException occurs.
    */
   private void gifGetComment() throws ParserException
   {
      // Null means no comment extension has been seen yet. Starting from "" lets several comment
      // extensions be joined without a separator.
      if(m_szImageComment== null)
      {
         m_szImageComment = "";
      }

      m_szImageComment = m_szImageComment + getDataStream(); 
   }

   /**
    * This method will skip a plain text extension block.
    *
    * @exception ParserException If IOException occurs.
    */
   private void gifSkipText() throws ParserException
   {
      // 13 bytes: the block size byte (12) and the 12 bytes of text grid and color data. The text
      // itself follows as sub-blocks.
      assertedSkipBytes(13);
      skipDataStream();
   }

   /**
    * This method will skip an application extension block.
    *
    * @exception ParserException If IOException occurs.
    */
   private void gifSkipApp() throws ParserException
   {
      // 12 bytes: the block size byte (11) and the 11 bytes of application identifier and
      // authentication code. The application data follows as sub-blocks.
      assertedSkipBytes(12);
      skipDataStream();
   }

   /**
    * This method will skip a graphics control extension block.
    *
    * @exception ParserException If IOException occurs.
    */
   private void gifSkipControl() throws ParserException
   {
      // 6 bytes: the block size byte (4), the 4 data bytes and the zero terminator. This extension
      // has no further sub-blocks.
      assertedSkipBytes(6);
   }

   /**
    * This method handles a GIF extension image block.
    *
    * @exception ParserException If IOException occurs while reading the extension block.
    */  
   private void gifImageExtension() throws ParserException
   {  
      try{
         // Reads the extension label, the byte after the 0x21 introducer.
         m_madisResource.read(m_yaDataTmpBuff, 1, 1);

         if(m_yaDataTmpBuff[1]== ms_yGifCom)
         {
            gifGetComment();
         }
         else if (m_yaDataTmpBuff[1] == ms_yGifText)
         {
            gifSkipText();
         }
         else if (m_yaDataTmpBuff[1] == ms_yGifApp)
         {
            gifSkipApp();
         }
         else if (m_yaDataTmpBuff[1] == ms_yGifControl)
         {
            gifSkipControl();
         }
         else
         {
            // An unknown label stops the whole parse, because its length cannot be known for
            // skipping.
            throw new ParserException(" Encounter an extension block which is" +
                                      " unrecognizable. ");
         }
      }
      catch( IOException e)
      {
         throw new ParserException("IOException raised while " +
                                   "reading two bytes in the extension block.", e);
      }
   }

   /**
    * This method retrieves local image's descriptoin information and 
    * calculates the distance to skip after local color table.
    *
    * @exception ParserException If IOException occurs while classify the image category.
    */
   private int gifLocalImgDesc() throws ParserException
   {
      // Stays 0 when the image has no local color table.
      int iSkipDist = 0;

      try{
         //Skip top left information
         assertedSkipBytes(8);
         // Read after skipping left, top, width and height, 2 bytes each.
         int iLocalFlag = m_madisResource.readUnsignedByte();

         //Local color table with no interlacing.
         int iLocalColorTable = (iLocalFlag >> 7) & 0x1;   
         if(iLocalColorTable == 1)
         {
            int iLocalBitsPerPixel = (iLocalFlag & 0x7) + 1;     
            // Same layout as the global table, e.g. low bits 3 give 3 * 2^4 = 48 bytes.
            iSkipDist = 3 * ( 1 << iLocalBitsPerPixel ); 
         }

      }
      catch( IOException e)
      {
       throw new ParserException("IOException raised while classify the image category.", e);
      }

      return iSkipDist;
   }

   /**
    * This method skip the subblocks in a GIF local image block.
    *
    * @exception ParserException If IOException occurs.
    */
   private void gifSkipLocalImage() throws ParserException
   {
      try
      {
         int iTimes = 0;

         while(true)
         {
            int iSize = m_madisResource.readUnsignedByte();

         if( iSize == 0)
         {
            break;
         }    

            assertedSkipBytes(iSize);
            ++iTimes;
         }
      }
      catch( IOException e)
      {
         throw new ParserException("IOException raised while skip the "
                                   + "local image in a GIF file.", e);
      }

      return;  
   }


   /**
    * This method skips a GIF image 
    *
    * @exception ParserException If IOException occurs. 
    */
   private void gifSkipImageBlock() throws ParserException
   {
      int iSkip = 0;
      // The steps must run in file order: descriptor, local color table, LZW code size byte, then
      // the data sub-blocks.
      int iPixelSpaceSize = gifLocalImgDesc();

      if(iPixelSpaceSize > 0)
      {
         assertedSkipBytes(iPixelSpaceSize );
      }
      
      // lzwCodeSize  
      assertedSkipBytes(1);

      // Skips the image data sub-blocks up to and including the zero-size terminator.
      gifSkipLocalImage();
   }

   /**
    * This method handles a GIF image file. It reads the header, the logical
    * screen descriptor and the comments, and skips the image data while
    * counting the images.
    *
    * @exception ParserException If IOException occurs. 
    */
   private void gifHandling() throws ParserException
   {
      try{
         // The signature must be exactly 'GIF'; any other file is rejected before more is read.
         assertedReadBytes(m_yaImageHeader, 0, 3);
         
         if( ( m_yaImageHeader[0] != ms_yGifIden0 ) ||
            ( m_yaImageHeader[1] != ms_yGifIden1 ) ||
            ( m_yaImageHeader[2] != ms_yGifIden2 ) )
         {  
            throw new ParserException("This image file is not a GIF.");
         }

         //GIF version.
         String szVersion = m_madisResource.readString(3); 
         // The version is the next three characters, e.g. "89a" gives the code "GIF89a".
         m_szImageFormat = "Graphics Interchange Format, Version: " + szVersion;
         m_szImageVersion = "GIF"+ szVersion;
         
         //Init
         m_szImageComment = null;
         
         // Progress runs 1, then 3, then up to 8 per block. parse() sets the final 10 of the
         // range.
         m_annTaskMan.setTaskCurrent(m_iProgress = 1, " This is a "
                                    + m_szImageVersion + " file.");
         
         gifGlobalHandling();
      
         m_annTaskMan.setTaskCurrent(m_iProgress = 3, "Have finished the global block.");
         m_szImageCompressor = "LZW";
         // Compression type.
         m_szImageCompressorFullName = "Lempel-Ziv-Welch";

         m_iImageNumber = 0;

         // Each pass reads one introducer byte. The loop ends at end of stream or at the 0x3B
         // trailer.
         while( ( m_madisResource.read( m_yaDataTmpBuff, 0, 1) != -1)
                && (m_yaDataTmpBuff[0] != ms_yGifTrailer) )
         {
            if( m_yaDataTmpBuff[0] == ms_yGifExt)
            {
               gifImageExtension(); 
            }
            else if (m_yaDataTmpBuff[0] == ms_yGifImage)
            {
               gifSkipImageBlock();

               ++ m_iImageNumber;
            }
            else
            {  //Unidentified identifier byte.
               // Unknown bytes before any image make the file invalid. After at least one image
               // they end the scan and keep what was found.
               if(m_iImageNumber == 0)
               {
                  throw new ParserException("Unrecognized identifier '" 
                           + m_yaDataTmpBuff[0] + "' encountered.");                
               }
               else
               {
                  // Leaves without another progress step; parse() still sets 10 and saves.
                  return;
               }
            }

            // Capped at 8 so per-block steps never pass the values parse() sets afterwards.
            if(m_iProgress < 8)
            {
               ++m_iProgress;
            }
            m_annTaskMan.setTaskCurrent(m_iProgress, 
                                        "Have finished one local image contained in the Gif.");
         }

      }
      catch( IOException e)
      { 
         throw new ParserException("IOException raised in GifHandling method.", e);
      }

      return;
   }
   
   public void parse() throws ParserException
   {
      // GIF multi-byte fields are little-endian. This must be set before gifHandling reads
      // anything.
      m_madisResource.setLittleEndian(true);
     
      // Progress range 0 to 10, matching the values set here and in gifHandling.
      m_annTaskMan.setTask(0, 10);
      m_annTaskMan.setTaskCurrent(m_iProgress = 0, "Parsing an image file...");
     
      gifHandling();

      m_annTaskMan.setTaskCurrent(m_iProgress = 10, "Have finished one local image contained in the Gif.");
     
      saveToAnnotation( );

      m_annTaskMan.done();

      return;
   }  
   
   //------------------------------------------------------------
   //Utility methods
   //------------------------------------------------------------
   
   /**
    * Save all the parsing information into the corresponding annotation.
    */
   public void saveToAnnotation( )
   {
      // Set from whatever fields hold at call time. Before parse() they are still null or zero.
      Status.Trace(" Comment: " + m_szImageComment);
                  
      m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT", m_szImageFormat);
      m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE", m_szImageVersion);
      m_annInst.setAttribute("IMAGE_HEIGHT", new Long(m_lImageHeight));
      m_annInst.setAttribute("IMAGE_WIDTH", new Long(m_lImageWidth));
      m_annInst.setAttribute("IMAGE_COUNT", new Integer(m_iImageNumber));
      m_annInst.setAttribute("IMAGE_PIXEL_FORMAT", m_szImageColorSpace);
      m_annInst.setAttribute("IMAGE_BITS_PER_PIXEL", new Integer(m_iImageBitsPerPixel));
      m_annInst.setAttribute("MEDIA_FORMAT_ENCODING", m_szImageCompressorFullName);
      m_annInst.setAttribute("MEDIA_FORMAT_ENCODING_CODE", m_szImageCompressor);

      // The user data attribute is only set when a comment extension was found.
      if(m_szImageComment != null)
      {
         m_annInst.setAttribute("MEDIA_USER_DATA", m_szImageComment);
      }
      
   }
   
   /**
    * Thumbnail extraction is not implemented yet. Currently, it only reports
    * a notice that thumbnails will be given shortly.
    * 
    * @see oracle.ord.media.annotator.parsers.Parser#extractSamples()
    */
   public void extractSamples() throws ParserException
   {
      // Produces no samples. It only reports and marks the task done.
      m_sStatus.Report((short) 0, "ImageParser will give thumbnails shortly.");

      m_annTaskMan.done();

      return;
   }   
}
