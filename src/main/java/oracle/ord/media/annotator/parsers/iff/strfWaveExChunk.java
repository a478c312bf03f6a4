/*
 * Adds the two extended wave fields, bits per sample and extra size, after the base wave header.
 * Parse and DumpToAnnotation each run the parent's version first and then handle the new fields;
 * the ADPCM format class builds on this one in turn.
 */
package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/*----------------------------------------------------------------------
	This class encapsulates the 'strf' chunk for WAVE streams
	----------------------------------------------------------------------*/
public class strfWaveExChunk extends strfWaveChunk {
    
    /* fields */
    int                 m_usBitsPerSample;
    /**
     * Size of the extra format data. It is read and printed here, and the ADPCM subclass reads its
     * own fields right after it.
     */
    int                 m_usSizeExtra;
    
    /*----------------------------------------------------------------------
	  Constructor
	  ----------------------------------------------------------------------*/
    protected strfWaveExChunk(FourCC fcc, long lSize)
	throws IOException {
	super(fcc, lSize);
    }
    /*----------------------------------------------------------------------
	  Parse chunk data
	  ----------------------------------------------------------------------*/
    public void Parse(MADataInputStream inBytes)
	throws IOException {
	super.Parse(inBytes);
	
	m_usBitsPerSample = inBytes.readUnsignedShort();
	m_usSizeExtra = inBytes.readUnsignedShort();
	// Counts only the two shorts read here, 4 bytes; the parent already counted its 14.
	ms_gParser.getAnnTaskManager().incrTaskCurrent(4);
    }
    /*----------------------------------------------------------------------
	  DumpToAnnotations
	  ----------------------------------------------------------------------*/
    public void DumpToAnnotation() {
	
	super.DumpToAnnotation();
		
	Annotation annotation = ms_gParser.getAnnotation();
	// Checked again because the parent's early return on a missing annotation does not stop this
	// method.
	if(annotation==null) return;
	
	
	annotation.setAttribute("AUDIO_BITS_PER_SAMPLE", 
				new Integer(m_usBitsPerSample));
		
    }
    /*----------------------------------------------------------------------
	  Print
	  ----------------------------------------------------------------------*/
    public void Print ()
    {
	super.Print ();
	
	Print("\t Bits Per Sample: \t" + m_usBitsPerSample);
	Print("\t Extra Size: \t\t" + m_usSizeExtra);
	
    }			
}
