/*
 * Reads the fixed 40-byte bitmap header of a video stream format and turns it into video
 * annotation attributes. Parse fills the fields in stream order and reports 40 bytes of progress.
 * DumpToAnnotation then reads those fields to set size, depth, encoding and resolution, so Parse
 * must run first. Print appends every field to the parent's output.
 */
package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/*----------------------------------------------------------------------
    This class encapsulates the 'strf' chunk for Video streams
  ----------------------------------------------------------------------*/
public class strfVideoChunk extends strfChunk
{
    /**
     * Header size as stored in the stream; it is used only by Print.
     */
    long                m_uiSize;
    long                m_uiWidth;
    long                m_uiHeight;
    int                 m_wPlanes;
    int                 m_wBitCount;
    /**
     * Compression code; DumpToAnnotation dereferences it, so Parse must have set it.
     */
    FourCC              m_fccCompression;
    long                m_uiSizeImage;
    /**
     * Resolution in pixels per meter, read as signed values; DumpToAnnotation converts them to
     * pixels per inch.
     */
    int                 m_iXPelsPerMeter;
    int                 m_iYPelsPerMeter;
    long                m_uiClrUsed;
    long                m_uiClrImportant;
    
    /*----------------------------------------------------------------------
      Constructor
      ----------------------------------------------------------------------*/
	protected strfVideoChunk (FourCC fcc, long lSize)
    	                       throws IOException
    {
        super(fcc, lSize);
    }
    
    /*----------------------------------------------------------------------
      Parse chunk data
      ----------------------------------------------------------------------*/
	public void Parse(MADataInputStream inBytes)
        throws IOException {
        
        // Fields are read in the header's stream order; reordering these reads would shift every
        // later value.
        m_uiSize = inBytes.readUnsignedInt();
        m_uiWidth = inBytes.readUnsignedInt();
        // Height is read as signed and stored as its magnitude, so -480 becomes 480.
        m_uiHeight = Math.abs(inBytes.readInt()); // signed: negative for a top-down bitmap
        m_wPlanes = inBytes.readUnsignedShort();
        m_wBitCount = inBytes.readUnsignedShort();
        m_fccCompression = inBytes.readFourCC();
        m_uiSizeImage = inBytes.readUnsignedInt();
        m_iXPelsPerMeter = inBytes.readInt();
        m_iYPelsPerMeter = inBytes.readInt();
        m_uiClrUsed = inBytes.readUnsignedInt();
        m_uiClrImportant = inBytes.readUnsignedInt();
        
        // Sum of the fields read above: nine 4-byte fields and two 2-byte fields, 36 + 4 = 40.
        ms_gParser.getAnnTaskManager().incrTaskCurrent(40);
        
    }
    
    /*----------------------------------------------------------------------
      DumpToAnnotations
      ----------------------------------------------------------------------*/
    public void DumpToAnnotation() {
        
        Annotation annotation = ms_gParser.getAnnotation();
        // Without an annotation there is nowhere to write, so nothing is set.
        if(annotation==null) return;
        
        annotation.setAttribute("VIDEO_SRC_HEIGHT", new Long(m_uiHeight));
        annotation.setAttribute("VIDEO_SRC_WIDTH", new Long(m_uiWidth));
        // Always reported as not grayscale; the bit count is not consulted.
        annotation.setAttribute("VIDEO_IS_GRAYSCALE", new Boolean(false));
        // Colour depth is the bit count per pixel; a zero count means none is given.
        if(m_wBitCount!=0)
        {
            annotation.setAttribute("VIDEO_DEPTH", new Integer(m_wBitCount));
        }
        // The compression code is stored twice, as a descriptive string and in its plain
        // four-character form.
        annotation.setAttribute("MEDIA_FORMAT_ENCODING", m_fccCompression.toRichString());
        annotation.setAttribute("MEDIA_FORMAT_ENCODING_CODE", m_fccCompression.toString());
        
        //
        // Pixels per meter to pixels per inch (approx. 39 inches per meter)
        //
        int conv = 39;
        
        // Integer division truncates: 2835 pixels per meter / 39 gives 72.
        CheckSet(annotation, "VIDEO_HORIZONTAL_RES", m_iXPelsPerMeter/conv);
        CheckSet(annotation, "VIDEO_VERTICAL_RES", m_iYPelsPerMeter/conv);
    }
    
    /*----------------------------------------------------------------------
        Print
	----------------------------------------------------------------------*/
    public void Print ()
    {
	super.Print ();
		
	Print("\t Size: \t\t" + m_uiSize);
	Print("\t Width: \t\t" + m_uiWidth);
	Print("\t Height: \t\t" + m_uiHeight);
	Print("\t Planes: \t\t" + m_wPlanes);
	Print("\t BitCount: \t\t" + m_wBitCount);
	Print("\t Compression: \t\t" + m_fccCompression);
	Print("\t SizeImage: \t\t" + m_uiSizeImage);
	Print("\t XPelsPerMeter: \t" + m_iXPelsPerMeter);
	Print("\t YPelsPerMeter: \t" + m_iYPelsPerMeter);
	Print("\t ClrUsed: \t\t" + m_uiClrUsed);
	Print("\t ClrImportant: \t\t" + m_uiClrImportant);
    }		
}
