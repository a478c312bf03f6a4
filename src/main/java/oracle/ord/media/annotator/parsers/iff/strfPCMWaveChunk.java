/*
 * Extends the wave format parse with a bits-per-sample field. Parse lets the parent read its 14
 * bytes and then reads two more; DumpToAnnotation writes the parent's attributes before adding
 * AUDIO_BITS_PER_SAMPLE. Print likewise appends to the parent's output.
 */
package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/*----------------------------------------------------------------------
	This class encapsulates the 'strf' chunk for PCM_WAVE streams
	----------------------------------------------------------------------*/
public class strfPCMWaveChunk extends strfWaveChunk {
    int m_wBitsPerSample;
    
    /*----------------------------------------------------------------------
	  Constructor
	  ----------------------------------------------------------------------*/
    protected strfPCMWaveChunk(FourCC fcc, long lSize)
	throws IOException {
	super(fcc, lSize);
    }
    /*----------------------------------------------------------------------
	  Parse chunk data
	  ----------------------------------------------------------------------*/
    public void Parse(MADataInputStream in)
	throws IOException {
	
	// The parent must read first because bits per sample follows its fields in the stream.
	super.Parse(in);
	
	m_wBitsPerSample = in.readUnsignedShort();
	// Counts only the 2 bytes read here; the parent reported its own 14.
	ms_gParser.getAnnTaskManager().incrTaskCurrent(2);
    }
    /*----------------------------------------------------------------------
	  DumpToAnnotations
	  ----------------------------------------------------------------------*/
    public void DumpToAnnotation() {
	// Runs first so the base audio attributes are set before bits per sample is added.
	super.DumpToAnnotation();
	ms_gParser.getAnnotation().setAttribute("AUDIO_BITS_PER_SAMPLE", 
					       new Integer(m_wBitsPerSample));
    }
    /*----------------------------------------------------------------------
        Print
	----------------------------------------------------------------------*/
    public void Print ()
    {
	super.Print ();
	
	Print("\t Bits Per Sample: \t" + m_wBitsPerSample);
    }			
}
