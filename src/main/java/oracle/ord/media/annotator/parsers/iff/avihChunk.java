package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.MADataInputStream;

/*------------------------------------------------------------------------
   This class encapsulates the 'avih' chunk for AVI files
   typedef struct _avimainheader {
	 FOURCC fcc;              chunk ID
   DWORD  cb;               chunk length
   DWORD  dwMicroSecPerFrame;
   DWORD  dwMaxBytesPerSec; maximum bytes per second
   DWORD  dwPaddingGranularity;
   DWORD  dwFlags;          See below...
   DWORD  dwTotalFrames;    # of frames in file
   DWORD  dwInitialFrames;  while interleaving initial frames
   DWORD  dwStreams;
   DWORD  dwSuggestedBufferSize;
   DWORD  dwWidth;
   DWORD  dwHeight;
   DWORD  dwReserved[4];
   } avihCHUNK; 
  ------------------------------------------------------------------------*/
public class avihChunk extends Chunk {
    /**
     * Unsigned 32-bit header values are kept in longs, so values above 2147483647 stay positive.
     */
    long                m_uiMicroSecPerFrame;
    long                m_uiMaxBytesPerSec;
    long                m_uiPaddingGran;
    int                 m_iFlags;
    long                m_uiTotalFrames;
    long                m_uiInitialFrames;
    long                m_uiNumStreams;
    long                m_uiSuggestedBufferSize;
    long                m_uiWidth;
    long                m_uiHeight;

    private static final int AVIF_HASINDEX =  0x00000010;    // Index at end of file
    private static final int AVIF_MUSTUSEINDEX = 0x00000020;
    private static final int AVIF_ISINTERLEAVED = 0x00000100;
    private static final int AVIF_TRUSTCKTYPE =  0x00000800; // Use CKType to find key frames
    private static final int AVIF_WASCAPTUREFILE = 0x00010000;
    private static final int AVIF_COPYRIGHTED =  0x00020000;
    /*----------------------------------------------------------------------/
	  Constructor
	  /----------------------------------------------------------------------*/
    protected avihChunk(FourCC fcc, long lSize)
	throws IOException {
	super(fcc, lSize);
    }
    /*----------------------------------------------------------------------/
	  Parse chunk data
	  /----------------------------------------------------------------------*/
    public void Parse(MADataInputStream inBytes)
	throws IOException {
	// Fields are read in the order of the struct above, starting after fcc and cb. Reordering
	// these reads would shift every later value.
	m_uiMicroSecPerFrame = inBytes.readUnsignedInt();
	m_uiMaxBytesPerSec = inBytes.readUnsignedInt();
	m_uiPaddingGran = inBytes.readUnsignedInt();
	// The flags DWORD is read as a four-character code and kept as its int value.
	m_iFlags = inBytes.readFourCC().intValue();
	m_uiTotalFrames = inBytes.readUnsignedInt();
	m_uiInitialFrames = inBytes.readUnsignedInt();
	m_uiNumStreams = inBytes.readUnsignedInt();
	m_uiSuggestedBufferSize = inBytes.readUnsignedInt();
	m_uiWidth = inBytes.readUnsignedInt();
	m_uiHeight= inBytes.readUnsignedInt();
	// Skips dwReserved[4], so the stream ends exactly at the end of this body.
	inBytes.skipBytes(4*4);
	
	// Progress is counted in bytes: ten DWORDs read plus four skipped, 14*4 = 56.
	ms_gParser.getAnnTaskManager().incrTaskCurrent(14*4);
    }
    
    /*----------------------------------------------------------------------
	  DumpToAnnotations
	  ----------------------------------------------------------------------*/
    public void DumpToAnnotation() {
	// retrieve annotation object from AVIParser (static field)
	Annotation annotation = ms_gParser.getAnnotation();
	if (annotation == null)
	    {
		return;
	    }
	    
	    // Header timing is in microseconds, so one million ticks make a second.
	    float timescale = 1000000.0f;
	    
	    if(m_uiMaxBytesPerSec!=0)
	    {
		// Bytes per second times 8 gives bits per second, e.g. 125000 becomes 1000000. A zero
		// value leaves the bitrate unset.
		annotation.setAttribute("MEDIA_BITRATE", new Long(m_uiMaxBytesPerSec*8));
	    }
	    
	    annotation.setAttribute("MEDIA_TIMESCALE",new Float(timescale));
	    
	    //Duration...
	    long l = m_uiMicroSecPerFrame * m_uiTotalFrames;
	    // Duration is in ticks of the timescale. For example, 40000 microseconds per frame times
	    // 250 frames is 10000000 ticks, which is ten seconds.
	    annotation.setAttribute("MEDIA_DURATION", new TimeCodeString(l, timescale));
    }
    
    /*----------------------------------------------------------------------
	  Print
	  ----------------------------------------------------------------------*/
    public void Print ()
    {
	super.Print ();
	
	Print("\t MicroSecPerFrame: \t" + m_uiMicroSecPerFrame);
	Print("\t MaxBytesPerSec: \t" + m_uiMaxBytesPerSec);
	Print("\t PaddingGran: \t\t" + m_uiPaddingGran);
	Print("\t Flags: \t\t" + m_iFlags);
	Print("\t TotalFrames: \t\t" + m_uiTotalFrames);
	Print("\t InitialFrames: \t\t" + m_uiInitialFrames);
	Print("\t Numbe of Streams: \t" + m_uiNumStreams);
	Print("\t SuggestedBufferSize: \t" + m_uiSuggestedBufferSize);
	Print("\t Width: \t\t" + m_uiWidth);		
	Print("\t Height: \t\t" + m_uiHeight);		
    }
}
