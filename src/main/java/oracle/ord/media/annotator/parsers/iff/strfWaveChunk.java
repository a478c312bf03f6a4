/*
 * Parses the common wave format header of an audio stream and maps it to audio annotation
 * attributes. Parse reads five fields, 14 bytes in all, and reports that size as progress;
 * subclasses call it first and then read their own extra fields. DumpToAnnotation turns the format
 * tag into an encoding name and code through CONST, and writes the channel count and sample rate.
 */
package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.CONST;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/*----------------------------------------------------------------------
	This class encapsulates the 'strf' chunk for WAVE streams
	----------------------------------------------------------------------*/
public class strfWaveChunk extends strfChunk {
    /**
     * Format tag; it selects the encoding strings in DumpToAnnotation.
     */
    int                 m_usFormatTag;
    int                 m_usChannels;
    long                m_uiSamplesPerSec;
    /**
     * Average bytes per second and block alignment are only printed, never written to the
     * annotation.
     */
    long                m_uiAvgBytesPerSec;
    int                 m_usBlockAlign;
    
    
    /*----------------------------------------------------------------------
	  Constructor
	  ----------------------------------------------------------------------*/
    protected strfWaveChunk(FourCC fcc, long lSize)
	throws IOException {
	super(fcc, lSize);
    }
    
    /*----------------------------------------------------------------------
	  Parse chunk data
	  ----------------------------------------------------------------------*/
    public void Parse(MADataInputStream inBytes)
	throws IOException {
	m_usFormatTag = inBytes.readUnsignedShort();
	m_usChannels = inBytes.readUnsignedShort();
	m_uiSamplesPerSec = inBytes.readUnsignedInt();
	m_uiAvgBytesPerSec = inBytes.readUnsignedInt();
	m_usBlockAlign = inBytes.readUnsignedShort();
	// 2 + 2 + 4 + 4 + 2 = 14, matching the reads above; subclasses add only their own bytes.
	ms_gParser.getAnnTaskManager().incrTaskCurrent(2+2+4+4+2);
    }
    
    /*----------------------------------------------------------------------
	  DumpToAnnotations
	  ----------------------------------------------------------------------*/
    public void DumpToAnnotation() {
	
	Annotation annotation = ms_gParser.getAnnotation();
	if(annotation==null) return;
	
	// Both attributes come from the same tag, so the name and the code stay consistent.
	annotation.setAttribute("MEDIA_FORMAT_ENCODING", CONST.getWaveFormatEncoding(
										    m_usFormatTag));
	annotation.setAttribute("MEDIA_FORMAT_ENCODING_CODE", CONST.getWaveFormatEncodingCode(
											 m_usFormatTag));
	annotation.setAttribute("AUDIO_NUM_CHANNELS", new Integer(m_usChannels));
	// The unsigned rate is narrowed to int; common rates such as 44100 fit unchanged.
	annotation.setAttribute("AUDIO_SAMPLE_RATE", new Integer((int)m_uiSamplesPerSec));
    }
    
    /*----------------------------------------------------------------------
      Print
      ----------------------------------------------------------------------*/
    public void Print ()
    {
	super.Print ();
	
	Print("\t FormatTag: \t\t" + m_usFormatTag);
	Print("\t Channels: \t\t" + m_usChannels);
	Print("\t SamplesPerSec: \t" + m_uiSamplesPerSec);
	Print("\t AvgBytesPerSec: \t" + m_uiAvgBytesPerSec);
	Print("\t BlockAlign: \t\t" + m_usBlockAlign);
    }			
}
