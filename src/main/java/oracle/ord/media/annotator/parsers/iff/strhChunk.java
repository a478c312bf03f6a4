/*
 * Reads an AVI stream header and turns it into timing, encoding, language and per-stream
 * attributes. Parse fills the fields in the order of the header layout and reports 56 bytes of
 * progress. GetStreamType exposes the stream type to callers, and DumpToAnnotation uses that same
 * type to choose video or audio attributes. DumpToAnnotation reads fields set by Parse, so Parse
 * must run first.
 */
package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.AVILanguage;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.Rectangle;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.MADataInputStream;

/*----------------------------------------------------------------------
	This class encapsulates the 'strh' chunk for AVI files
	typedef struct _strhCHUNK { 
	FOURCC fcc;            //it's "strh"
	DWORD  cb;             //chunk size
	FOURCC fccType;        //Stream type
	FOURCC fccHandler;     //Stream codec
	DWORD  dwFlags; 
	WORD   wPriority; 
	WORD   wLanguage; 
	DWORD  dwInitialFrames; 
	DWORD  dwScale; 
	DWORD  dwRate;         //dwRate/dwScale = samples/second 
	DWORD  dwStart; 
	DWORD  dwLength; 
	DWORD  dwSuggestedBufferSize; 
	DWORD  dwQuality; 
	DWORD  dwSampleSize; 
	struct {
	SHORT left; 
	SHORT top; 
	SHORT right; 
	SHORT bottom; 
	} rcFrame; 
	} strhCHUNK; 
	----------------------------------------------------------------------*/
public class strhChunk extends Chunk {
    /* fields */
    FourCC    m_fccStreamType;      //Stream type   ("auds" - audio, "vids" - video)
    /**
     * Codec code, reported as the format encoding.
     */
    FourCC    m_fccStreamHdlr;      //Stream codec 
    long      m_uiFlags; 
    int       m_usPriority; 
    AVILanguage m_aviLanguage;
    long      m_uiInitFrames; 
    /**
     * Rate divided by scale gives units per second; both are unsigned values held in long.
     */
    long      m_uiScale;            //dwRate/dwScale = samples/second 
    long      m_uiRate; 
    long      m_uiStart; 
    /**
     * Stream length in scale/rate units; it is multiplied by scale to get the duration.
     */
    long      m_uiLength; 
    long      m_uiSugBufSize;       //Suggested buffer size
    long      m_uiQuality; 
    /**
     * Sample size in bytes; for audio it yields bits per sample, and for video it is reported as
     * the frame size.
     */
    long      m_uiSampleSize; 
    Rectangle m_rcDefault;
    
    /*----------------------------------------------------------------------
      Constructor
      ----------------------------------------------------------------------*/
	protected strhChunk (FourCC fcc, long lSize)
    	                 throws IOException {
		super(fcc, lSize);
	}
    
    /*----------------------------------------------------------------------
      Parse chunk data
      ----------------------------------------------------------------------*/
    protected void Parse(MADataInputStream inBytes)
        throws IOException {
   
        m_fccStreamType = inBytes.readFourCC();
        m_fccStreamHdlr = inBytes.readFourCC();
        m_uiFlags = inBytes.readUnsignedInt();
        m_usPriority = inBytes.readUnsignedShort();
        m_aviLanguage = inBytes.readAVILanguage();
        m_uiInitFrames = inBytes.readUnsignedInt();
        m_uiScale = inBytes.readUnsignedInt();
        m_uiRate = inBytes.readUnsignedInt();
        m_uiStart = inBytes.readUnsignedInt();
        m_uiLength = inBytes.readUnsignedInt();
        m_uiSugBufSize = inBytes.readUnsignedInt();
        m_uiQuality = inBytes.readUnsignedInt();
        m_uiSampleSize = inBytes.readUnsignedInt();
        m_rcDefault = inBytes.readRectangle();
        // Fourteen 4-byte slots, 56 bytes: the size of the header layout above without its fcc and
        // cb fields.
        ms_gParser.getAnnTaskManager().incrTaskCurrent(14*4);
        
    }
    
    /*----------------------------------------------------------------------
      accessors
      ----------------------------------------------------------------------*/
    public FourCC GetStreamType(){
        return m_fccStreamType;
    }
    
    
    /*----------------------------------------------------------------------
      DumpToAnnotations
      ----------------------------------------------------------------------*/
    public void DumpToAnnotation() {
        
        Annotation annotation = ms_gParser.getAnnotation();
        if(annotation==null) return;
        
        // The timescale is the rate, so the duration below is counted in rate ticks.
        CheckSet(annotation, "MEDIA_TIMESCALE", (float)m_uiRate);
        // length × scale gives the duration in rate ticks: 1500 frames at scale 1 give 1500, which
        // at rate 25 is 60 seconds. A zero product, from an empty stream or a zero scale, sets no
        // duration.
        long l = m_uiLength*m_uiScale;
        if(l!=0)
            annotation.setAttribute("MEDIA_DURATION", new TimeCodeString(l, m_uiRate));
        
        annotation.setAttribute("MEDIA_FORMAT_ENCODING", m_fccStreamHdlr.toRichString());
        annotation.setAttribute("MEDIA_FORMAT_ENCODING_CODE", m_fccStreamHdlr.toString());
        
        annotation.setAttribute("MEDIA_LANGUAGE", m_aviLanguage.toString());
	// The stream type decides which group of attributes follows; other types get only the common
	// ones above.
	if(m_fccStreamType.equals(0x76696473)) //'vids'
        {
            CheckSet(annotation, "VIDEO_FRAME_SIZE", m_uiSampleSize);
            // Rounded to the nearest frame: 30000/1001 = 29.97, plus 0.5, truncates to 30. A zero
            // scale yields 0 instead of dividing by zero.
            CheckSet(annotation, "VIDEO_FRAME_RATE", m_uiScale==0 ? 0L : (long)((double)m_uiRate/m_uiScale + 0.5));
        } 
        else if(m_fccStreamType.equals(0x61756473)) //'auds'
        {
            // Sample size in bytes times 8, so 2 bytes gives 16 bits.
            CheckSet(annotation, "AUDIO_BITS_PER_SAMPLE", (int)(m_uiSampleSize*8));
            // Integer division truncates the rate: 44100/1 gives 44100. A zero scale yields 0.
            CheckSet(annotation, "AUDIO_SAMPLE_RATE", m_uiScale==0 ? 0 : (int)(m_uiRate/m_uiScale));
        }
    }
    
    /*----------------------------------------------------------------------
        Print
	----------------------------------------------------------------------*/
    public void Print ()
    {
	super.Print (); 
		
	Print("\t StreamType: \t\t" + m_fccStreamType);
	Print("\t StreamHandler: \t" + m_fccStreamHdlr);
	Print("\t Flags: \t\t" + m_uiFlags);
	Print("\t Priority: \t\t" + m_usPriority);
	Print("\t Language: \t\t" + m_aviLanguage);
	Print("\t InitialFrames: \t\t" + m_uiInitFrames);
	Print("\t Scale: \t\t" + m_uiScale);
	Print("\t Rate: \t\t" + m_uiRate);
	Print("\t Rate / Scale = samples/second");
	Print("\t Start: \t\t" + m_uiStart);
	Print("\t Length: \t\t" + m_uiLength);
	Print("\t SuggestedBufferSize: \t" + m_uiSugBufSize);
	Print("\t Quality: \t\t" + m_uiQuality);
	Print("\t SampleSize: \t\t" + m_uiSampleSize);
    }
}
