package oracle.ord.media.annotator.parsers.jpg;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.descriptors.OperationDesc;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactoryException;
import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.parsers.iptc.IptcIimParser;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Parameters;
import oracle.ord.media.annotator.utils.PropertiesGroup;

/**
 * Reads JPEG marker segments up to the first scan or end-of-image marker, keeps image properties
 * in fields, then writes them to the annotation.
 */
public class JpgParser extends Parser 
{
  private String m_szImageFormat = null;
  private String m_szImageVersion = null;
  private String m_szImageCompressor = null;
  private String m_szImageCompressorFullName = null;
  private String m_szImageColorSpace = null;
  private int    m_iImageBitsPerPixel = -1;
  private long    m_lImageHeight = -1;
  private long    m_lImageWidth = -1;
  private double  m_dImageHDensity = -1;
  private double  m_dImageVDensity= -1;
  private boolean m_bResolutionOnOff;
  private int     m_iImageCount = -1;
  private String m_szImageComment = null;
  private String     m_szImageCaption = null;


  /**
   * Marker codes are the second byte of each two-byte marker whose first byte is 0xFF.
   */
  private static final byte MS_Y_JPEG_ID0  = (byte)0xFF;      // JPEG identifer (2 bytes)
  private static final byte MS_Y_JPEG_ID1  = (byte)0xD8;
  private static final byte MS_Y_JPEG_APP0 = (byte)0xE0;      // JPEG data blocks
  private static final byte MS_Y_JPEG_SOF0 = (byte)0xC0;
  private static final byte MS_Y_JPEG_COM  = (byte)0xFE;
  private static final byte MS_Y_JPEG_CAP  = (byte)0xED;
  private static final byte MS_Y_JPEG_EOI  = (byte)0xD9;      // end of image
  private static final byte MS_Y_JPEG_SOS  = (byte)0xDA;      // start of scan

  /**
   * Sentinel for numeric fields that were never found; saveToAnnotation omits them.
   */
  private static final int M_I_UNDEFINED = -1;

  private int     m_iProgress;

  // buffer used to read some image data multiple times
  private byte[] m_yaTmpDataBuff;  
  private IptcIimParser m_myIptcIimParser = null;

/**
 * A single read may return fewer bytes than asked, so it loops until iLen bytes are in place. End
 * of stream before that raises ParserException. Returns iLen; iLen 0 reads nothing.
 */
private int assertedReadBytes(byte[] yaByte, int iOffSet, int iLen) throws ParserException
{
   try
   {
      if (iLen < 0)
	throw new ParserException("In assertedReadBytes: " +
				  "faultly intended to skip negative number of bytes.");
      int iLen4InLoop = 0;
      int iLoopCount = 0;
      //
      while (iLen4InLoop < iLen)
      {
 	   int iRead = m_madisResource.read(yaByte, iOffSet+iLen4InLoop, iLen-iLen4InLoop);

	   if (iRead < 0)
	     throw new ParserException("Encounter the enf of file beyond expectation in assertedReadBytes. ");

	   iLen4InLoop += iRead;
	   iLoopCount++;
      }
      //
      return iLen4InLoop;
   }
   catch (IOException ex)
   {
      throw new ParserException("IOException raised while reading an array of bytes.", ex);
   }
}//assertedReadBytes()

/**
 * A single skip may pass fewer bytes than asked, so it loops until iLen bytes are passed. End of
 * stream becomes ParserException.
 */
private int assertedSkipBytes(int iLen) throws ParserException
{
   try
   {
      if (iLen < 0)
	throw new ParserException("In assertedSkipBytes: " +
				  "faultly intended to skip negative number of bytes.");
      int iLen4InLoop = 0;
      int iLoopCount = 0;
      //
      while (iLen4InLoop < iLen)
      {
	   iLen4InLoop += m_madisResource.skipBytes(iLen-iLen4InLoop);
	   iLoopCount++;
      }
      //
      return iLen4InLoop;
   }
   catch (EOFException ex)
   {
      throw new ParserException("Encounter the enf of file beyond expectation in assertedSkipBytes. ", ex);
   }

   catch (IOException ex)
   {
      throw new ParserException("IOException raised while reading an array of bytes.", ex);
   }
}//assertedSkipBytes()

private int jpgAPP0Handling() throws ParserException {
   String szHeader   = "";
   byte   yUnits     = 0;

   try {
      // The segment length counts its own two bytes, so a length of 16 leaves 14 payload bytes.
      int iRemainingLength = m_madisResource.readUnsignedShort() - 2;
      // Each app0marker begins with a null-terminated string indicating the application the 
      // marker data carries information for (JFIF marker: "JFIF\0")
      szHeader   = m_madisResource.readString(5);
      // Other APP0 markers, such as the JFXX extension, carry no JFIF fields and are skipped.
      if (!szHeader.equals("JFIF")) {
         assertedSkipBytes(iRemainingLength - 5);
         return iRemainingLength;
      }
      // Two version bytes such as 1 and 2 give "1.2"; the header string is prefixed afterwards.
      m_szImageVersion  = m_madisResource.readByte() + ".";
      m_szImageVersion += m_madisResource.readByte();
      m_szImageFormat = "JPEG File Interchange Format" + m_szImageVersion;		
      m_szImageVersion = szHeader + m_szImageVersion;

                                                // Next byte specifies units
      yUnits = m_madisResource.readByte();// ( X and Y density specified in dots-per-inch, dots-per-cm or arbitrary aspect ratio?)
      m_dImageHDensity = new Integer(m_madisResource.readUnsignedShort()).doubleValue();
                                                // X-density
      m_dImageVDensity = new Integer(m_madisResource.readUnsignedShort()).doubleValue();
                                                // Y-density
      if (yUnits == (byte)0x00) { // Arbitrary aspect ratio is specified
                                                // The aspect ratio. HD/VD only matters
			m_sStatus.Verbose("\n" +
				                "The horizontal and vertical densities don't have unit, which means only the ratio HD/VD matters. \n" +
				                "In this case, HDensity = " + m_dImageHDensity +
			                  " VDensity = " + m_dImageVDensity +
			                  ", hence HD/VD = " + (m_dImageVDensity == 0 ? Double.NaN : (m_dImageHDensity/m_dImageVDensity)) + "\n");
			// Unit-less densities give only an aspect ratio, so both are stored as undefined and
			// saveToAnnotation writes no resolution.
			m_dImageHDensity = M_I_UNDEFINED;
			m_dImageVDensity = M_I_UNDEFINED;
      } else                                    // One of the two type of dots-per-unit is specified
      if (yUnits == (byte)0x01) { // Dots-per-inch
        // Leave density numbers untouched
      } else if (yUnits == (byte)0x02)          // Dots-per-cm
      {
                                                // Convert to DPI
		m_dImageHDensity *= 2.54;
		// Dots per cm times 2.54 gives dots per inch, e.g. 28 becomes 71.12.
		m_dImageVDensity *= 2.54;
	} 
else
                        throw new ParserException("Encounter unrecognizable in JPEG's x/y density unit.");

      // Fields read so far take 5+2+1+2+2+1+1 = 14 bytes, so skipping iRemainingLength - 14 leaves
      // the stream at the next marker.
      m_madisResource.readByte(); // Skip thumbnail X-axis pixels
      m_madisResource.readByte(); // Skip thumbnail Y-axis pixels
      // Skipping thumbnail pixels
      assertedSkipBytes(iRemainingLength - 14);
      return iRemainingLength;
   } catch (EOFException ex) {
      throw new ParserException("Unexpected end of file in jpgAPP0Handling.", ex);
   } catch (IOException ex) {
      throw new ParserException("IOException raised while classify the image category.", ex);
   }
}// jpgAPP0Handling()

/**
 * Only the SOF0 marker fills height, width and color space; other frame types take the default
 * branch and leave them undefined.
 */
private void jpgSOF0Handling() throws ParserException {
   try {
      int iRemainingLength = m_madisResource.readUnsignedShort() - 2;
      byte    yNumColors = 0;

      // The precision byte is not used; bits per pixel assumes 8 bits per component, e.g. 3
      // components give 24.
      m_madisResource.readByte(); // Skip the sample precision
      m_lImageHeight = m_madisResource.readUnsignedShort();
      m_lImageWidth  = m_madisResource.readUnsignedShort();
      yNumColors = m_madisResource.readByte();
      m_iImageBitsPerPixel = 8 * yNumColors;
      if      (yNumColors == 1) m_szImageColorSpace = "GREYSCALE";
      else if (yNumColors == 3) m_szImageColorSpace = "YCbCr/YIQ";
      else if (yNumColors == 4) m_szImageColorSpace = "CMYK";
      else                      m_szImageColorSpace = "UNKNOWN";
      // Skip the rest of the SOF0 block as they are redandent.
      assertedSkipBytes(iRemainingLength - 6);
   } catch (EOFException ex) {
      throw new ParserException("Unexpected eof in jpgSOF0.", ex);
   } catch (IOException ex) {
      throw new ParserException("IOException raised while classify the image category.", ex);
   }
}//jpgSOF0Handling()

private int jpgCOMHandling() throws ParserException 
{
  int iRemainingLength;

  try {
    iRemainingLength = m_madisResource.readUnsignedShort() - 2;
    // A length below 2 cannot hold its own length field and is rejected. A later comment segment
    // replaces an earlier one.
    if (iRemainingLength < 0)
      throw new ParserException("Invalid comment block length in jpgCOMHandling.");
    byte ayComment[] = new byte[iRemainingLength];
    assertedReadBytes(ayComment, 0, iRemainingLength);
    //
    m_szImageComment = m_madisResource.createStringWithStreamEncoding(ayComment);
  } catch (EOFException ex) {
      throw new ParserException("Unexpected eof in jpgCOMHandling.", ex);
  } catch (IOException ex) {
      throw new ParserException("IOException raised while classify the image category.", ex);
  }
  //
  return iRemainingLength;
}//jpgCOMHandling()

// ------------------------------------------------------
// The following methods are for the IPTC-IIM4 jpeg image
// ------------------------------------------------------
/**
 * This is a helper method to look for the index of the first byte array
 * present in the parent byte array.
 *
 * @param yaSub, the byte array that is to be found in the other byte array.
 * @param yaPar, the parent byte array into which we are looking for yaSub.
 * @param iSrcStartIndex, the index of the source byte array from which on we start looking for yaSub.
 * @return the start index of the first occurence of yaSub in the source byte array from iSrcStartIndex on.
 * If no such occurrence is found, return -1.
 */
private int lookforByteArray(byte[] yaSub, byte[] yaPar, int iSrcStartIndex) {
	//
	int rc = -1;
	//
	for (int i=iSrcStartIndex; i<yaPar.length-yaSub.length+1; i++) {
		int j;
		// The outer bound keeps i+j inside yaPar. An empty yaSub matches at iSrcStartIndex; no
		// match returns -1.
		for (j=0; j<yaSub.length && yaPar[i+j] == yaSub[j]; j++) {}
		if (j == yaSub.length) {
			rc = i;
			break;
		}
	}//outer for
	//
	return rc;
}//lookforByteArray()

/**
 * Create a data input stream out of a byte array to be parsed by any parsers.
 *
 * @param ayBuff, the source byte array.
 * @param iStartIndex, the starting index into the source byte array.
 * @param iLen, the length to read into the stream from the source byte array.
 * @return the data input stream we created.
 */
private MADataInputStream handlingJpgIptcIim(byte[] ayBuff, int iStartIndex, int iLen) {
	// The stream covers ayBuff from iStartIndex for iLen bytes and decodes text with this parser's
	// character encoding.
	ByteArrayInputStream bais = new ByteArrayInputStream(ayBuff, iStartIndex, iLen);
	return new MADataInputStream(bais, getCharEncoding());
}//handlingJpgIptcIim()

private void parseCaptionBlock() throws ParserException {
	try {
		int iRemainingLength = m_madisResource.readUnsignedShort() - 2;
		if (iRemainingLength < 0)
			throw new ParserException("Invalid caption block length in getCaptionBlock().");
		// The whole segment payload is read into memory, so the main stream ends right after the
		// segment whatever the IPTC parser does.
		byte ayIptcSignature[] = new byte[iRemainingLength];
		assertedReadBytes(ayIptcSignature, 0, iRemainingLength);
		// Hand the whole caption block to the iptc-iim4 parser
		m_myIptcIimParser.setDataInputStream(this.handlingJpgIptcIim(ayIptcSignature,
				                                                         0, ayIptcSignature.length));
	} catch (EOFException eofex) {
		throw new ParserException("EOF exception raised while getCaptionBlock()", eofex);
	} catch (IOException ioex) {
		throw new ParserException("IOException raised while getCaptionBlock(),", ioex);
	}
}//parseCaptionBlock(()

/**
 * Handle the Iptc Iim marker.
 *
 * @throws ParserException upon any unexpected condition.
 */
private void jpgIptcIimHandling() throws ParserException {
  this.m_sStatus.Report((short) 0, "Starting iptc-iim4 parsing...");
	// Initialize an IPTC IIM parser.
  m_myIptcIimParser = new IptcIimParser();
  m_myIptcIimParser.setCharEncoding(getCharEncoding());
  Annotation annIptcIim = null;
  // Starts as failed so the sub-annotation is attached only if the flag is false after parse().
  m_myIptcIimParser.m_bIsFailed = true;
  // We also need an annotation for the IPTC-IIM parser
  try {
    annIptcIim  =  this.m_annFactory.createAnnotationByName("IptcIimAnn");
    // We pass the annotation to the IIM parser.
    m_myIptcIimParser.setAnnotation(annIptcIim);
	} catch (AnnotationFactoryException annFacEx) {
		// Failing to create the IPTC annotation aborts the whole JPEG parse.
		throw new ParserException("Cannot create the annotator for IPTC.", annFacEx);
	}
	parseCaptionBlock(); 
	if (m_myIptcIimParser.getDataInputStream() != null) {
		try {
      // A ParserException here is absorbed: the caption is treated as non-IPTC data and JPEG
      // parsing goes on.
      m_myIptcIimParser.parse();
		} catch (ParserException e) {
			// we get here because the caption block does not contain
			// an IPTC-IIM structure (the address, caption etc are just
			// random bytes).
      m_sStatus.Trace("IptcIim parsing throws exception, indicating that the caption block does not contain IPTC-IIM data.");
      m_sStatus.Trace("The exception message is " + e.getMessage());
      m_myIptcIimParser.m_bIsFailed = true;
		}
	} else {
      m_myIptcIimParser.m_bIsFailed = true;
	}  
	//
	if (!m_myIptcIimParser.m_bIsFailed) { // copy the IPTC-IIM annotation to the current annotation instance.
    m_annInst.addSubAnnotation(annIptcIim);
	}
  // Reached on every path that does not throw.
  m_myIptcIimParser.close();
}//jpgIptcIimHandling()

/**
 * Check if the IPTC-IIM parameter has been set to true.
 *
 * @return the parameter's value.
 */
private boolean checkForIptcIim() throws ParserException {
  // A missing operation, parameter set or parameter group is an error, while a missing or
  // non-"true" value just means false.
  OperationDesc operationDesc = m_pd.getOperationDesc("IPTC-IIM");
  if (operationDesc == null) {
    throw new ParserException("Cannot get Use IptcIim parser operation");
  }
  Parameters parameters = operationDesc.getParameters();
  if (parameters == null) {
    throw new ParserException("Cannot get parameters for the IptcIim parser operation");
  }
  PropertiesGroup propertiesGroup = parameters.getParameter("Use IPTC-IIM");
  if (propertiesGroup == null) {
    throw new ParserException("Cannot get parameters value for the IptcIim parser operation");
  }
  String value = propertiesGroup.getProperty("ParameterValue");
  if (value != null && value.equalsIgnoreCase("true")) {
    return true;
  } else {
    return false;
  }
}//checkForIptcIim()

private void jpgCaptionHandling() throws ParserException {
  // Caption is represented by a record with which applications need to handle:
  //    1, IPTC-IIM data which contains attributes for pictures.
  //    2, In another text string.
  // Note that it is possible jpg files containing neither.
  /*
   * Our current implementation just checks the parameter
   * USE_IPTC_IIM for this jpgparser and see if it's true. If true,
   * calls the iptc-iim parser to parse.
   */
  m_sStatus.Trace("A caption marker is encountered in the jpg file.");
  if (checkForIptcIim()) { // call the iim parser to handle it.
	  jpgIptcIimHandling();
  } else { // skip the block and report how many bytes were skipped.
      // The segment must still be consumed so the next marker search starts on a 0xFF byte.
      this.m_sStatus.Report((short) 0, " " + skipBlock());
  }//if m_bUseIptcIim
}//jpgCaptionHandling()

/**
 * To find the next marker and return it.
 *
 * @return the next marker encountered.
 * @throws ParserException upon any eof and other unexpected conditions.
 */
private byte findNextBlock() throws ParserException {
    //
    byte ayMarkers[] = new byte[2];
    // The stream must sit exactly on a marker; any other byte fails instead of being scanned past.
    assertedReadBytes(ayMarkers, 0, 1);
    if (ayMarkers[0] != (byte)0xff) {
      throw new ParserException("While searching for the next marker, encounter unexpected bytes: " +
                                ayMarkers[0]);
    }//if
    // skip any fill bytes
    do
    {
      // Repeated 0xFF fill bytes are skipped, so FF FF FF E0 returns E0.
      assertedReadBytes(ayMarkers, 1, 1);
    } while (ayMarkers[1] == (byte)0xff);
    this.m_sStatus.Trace("findNextBlock() finds a block starting with " + Integer.toHexString(ayMarkers[0]) +
                         " " + Integer.toHexString(ayMarkers[1]));
    return ayMarkers[1];
}//findNextBlock()

/**
 * To skip everything remaining in this block. Note it assumes that the
 * underlying input stream (residing in madisResource) is already positioned
 * on the range expected.
 *
 * @return number of bytes skipped
 * @throws ParserException upon any I/O errors.
 */
private int skipBlock() throws ParserException
{
   try {
      // A length below 2 makes the skip count negative, which assertedSkipBytes rejects.
      int iRemainingLength = m_madisResource.readUnsignedShort() - 2;
      assertedSkipBytes(iRemainingLength);
      //
      return iRemainingLength;
   }
   catch (IOException ioex)
   {
          throw new ParserException("IOException raised while classify the image category.", ioex);
   }
}//skipBlock()

private void jpgHandling() throws ParserException {
        byte yaMarker[] = new byte[2];

        m_yaTmpDataBuff = new byte[200];
        //Some basic initialization;
        m_szImageComment  = null;
        m_szImageCaption  = null;
        //
        try {
          if (2 != m_madisResource.read(yaMarker, 0, 2)) {
                        // Cannot read 2 bytes
                        throw new ParserException(" The first two bytes of the image file cannot be read.");
          }
          // The file must begin with the start-of-image bytes FF D8.
          if (yaMarker[0] != MS_Y_JPEG_ID0 || yaMarker[1] != MS_Y_JPEG_ID1)
                        throw new ParserException("This image file is not a JPEG.");
          // update image related attribute
          m_szImageCompressor = "JPEG";
          m_szImageCompressorFullName = "Joint Photographic Experts Group";
          m_iImageCount = 1;
          // Before going into a loop for scaning through all the marker blocks, we set
          // the task to 1 and progress to 1
	        m_iProgress = 1;
	        m_annTaskMan.setTaskCurrent(m_iProgress);
          m_sStatus.Trace("This is a JPEG file.");
  	      boolean rc = true;
	        while (rc) {
	          // The loop stops at start of scan or end of image; data after the first scan is
	          // never parsed.
	          switch (this.findNextBlock()) {
              case MS_Y_JPEG_APP0: 
                    this.jpgAPP0Handling();
                    // Progress rises 1, 3, 5, 7, 9 and then stays, staying inside the 10-tick task
                    // set in parse().
                    if (m_iProgress < 8) m_iProgress += 2;
	                  m_annTaskMan.setTaskCurrent(m_iProgress);
		                m_sStatus.Trace("Completed handling of App0 marker.");
	        		break;
              case MS_Y_JPEG_COM:
                    this.jpgCOMHandling();
                    if (m_iProgress < 8) m_iProgress += 2;
	                  m_annTaskMan.setTaskCurrent(m_iProgress);
		                m_sStatus.Trace("Completed handling of comment marker.");
	        		break;
              case MS_Y_JPEG_SOF0:
                    this.jpgSOF0Handling();
                    if (m_iProgress<8) m_iProgress += 2;
	                  m_annTaskMan.setTaskCurrent(m_iProgress);
		                m_sStatus.Trace("Completed handling of SOF0 marker.");
	        		break;
              case MS_Y_JPEG_CAP:
                    this.jpgCaptionHandling();
                    if (m_iProgress < 8)  m_iProgress += 2;
                    m_annTaskMan.setTaskCurrent(m_iProgress);
                    m_sStatus.Trace("Completed handling of caption marker.");
                break;
              case MS_Y_JPEG_SOS:
              case MS_Y_JPEG_EOI:
                    rc = false;
                    m_iProgress = 9;
                    this.m_annTaskMan.setTaskCurrent(9);
                    m_sStatus.Trace("This is a JPEG file.");
                break;
                // Every other marker is assumed to carry a length field and is skipped by it.
                default: // we need to skip the block in all other case.
                  this.skipBlock();
                  this.m_annTaskMan.setTaskCurrent(m_iProgress);
                  m_sStatus.Trace("Skipping  a unknown marker.");
	            } //switch
            }// while (rc )
        } //try 
        catch (IOException ex) {
                // Covers the initial two-byte read; the handlers wrap their own I/O errors.
                throw new ParserException("IOException raised while reading the first two bytes from input stream", ex);
        }//catch()
}//jpgHandling()

/**
 * Parsing for the JFIF files.
 */
public void parse() throws ParserException {
        // Based on the description of the JPEG format, all numbers are in big-endian
        // even though it does not explicitly say that.
        m_madisResource.setLittleEndian(false);
        //
        m_annTaskMan.setTask(0, 10); // The task has 10 progress ticks.       
	      // Order of progress values: 0 here, 1 to 9 during the marker loop, 10 after it.
	      this.m_iProgress = 0; this.m_annTaskMan.setTaskCurrent(m_iProgress); // starting
        //Do the main job
        this.m_sStatus.Trace("Parsing an image file...");
        this.jpgHandling();
        m_iProgress = 10;this.m_annTaskMan.setTaskCurrent(m_iProgress); // 10 the last percent.
        //
        this.m_sStatus.Trace("Saving to annotation...");
        // Runs only after the marker loop ends normally; any ParserException leaves the annotation
        // untouched and done() uncalled.
        saveToAnnotation();
        //
        this.m_annTaskMan.done();
}//parse()

/**
 * Null strings and -1 numbers are left out, so only properties actually found are written.
 */
public void saveToAnnotation() {
  this.m_sStatus.Trace(" Comment: " + this.m_szImageComment);
  this.m_sStatus.Trace(" Caption: " + this.m_szImageCaption);
  //
  if (m_szImageFormat != null) 
    m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT", m_szImageFormat);
  //
  if (m_szImageVersion != null) 
    m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE", m_szImageVersion);
  //
  if (m_lImageHeight != M_I_UNDEFINED) 
    m_annInst.setAttribute("IMAGE_HEIGHT", new Long(m_lImageHeight));
  //
  if (m_lImageWidth != M_I_UNDEFINED) 
    m_annInst.setAttribute("IMAGE_WIDTH", new Long(m_lImageWidth));
  //
  if (m_iImageCount != M_I_UNDEFINED) 
    m_annInst.setAttribute("IMAGE_COUNT", new Integer(m_iImageCount));
  //
  if (m_szImageColorSpace != null) 
    m_annInst.setAttribute("IMAGE_PIXEL_FORMAT", m_szImageColorSpace);
  // Consider the case when resolution and bits-per-pixel are unit-less/undefined
  if (m_iImageBitsPerPixel != M_I_UNDEFINED) 
    m_annInst.setAttribute("IMAGE_BITS_PER_PIXEL", new Integer(m_iImageBitsPerPixel));
  //
  if (m_dImageHDensity > 0f || m_dImageVDensity > 0f) { 
    // Both resolutions are written when either is positive; after a unit-less APP0 both are -1 and
    // neither is written.
    m_annInst.setAttribute("IMAGE_HORIZONTAL_RES", new Double(m_dImageHDensity));
    m_annInst.setAttribute("IMAGE_VERTICAL_RES", new Double(m_dImageVDensity));
  } //if 
  // Other attributes (they will be general to other image formats).
  if (m_szImageCompressorFullName != null) 
    m_annInst.setAttribute("MEDIA_FORMAT_ENCODING", m_szImageCompressorFullName);
  if (m_szImageCompressor != null)
    m_annInst.setAttribute("MEDIA_FORMAT_ENCODING_CODE", m_szImageCompressor);
  if (m_szImageComment != null) {
          m_annInst.setAttribute("MEDIA_USER_DATA", m_szImageComment);
  }//if
}//saveToAnnotation()

public void extractSamples() throws ParserException 
{
   // Only reports and marks the task done; no samples are extracted.
   m_sStatus.Report((short) 0, "ImageParser will have support thumbnails shortly.");
   m_annTaskMan.done(); // mark when task is done.
}//extractSamples()

}// class JpgParser
