/*
 * Parses an ADPCM stream format. The inherited wave fields come first, then samples per block and
 * a coefficient count whose table is skipped. Annotation output is inherited unchanged; only Print
 * adds the samples-per-block value.
 */
package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/*----------------------------------------------------------------------
	This class encapsulates the 'strf' chunk for ADPCM_WAVE streams
	----------------------------------------------------------------------*/
public class strfADPCMWaveChunk extends strfWaveExChunk {
    int m_usSamplesPerBlock;
    int m_usNumCoeff;
    
    /*----------------------------------------------------------------------/,
	  Constructor
	  /----------------------------------------------------------------------*/
    protected strfADPCMWaveChunk(FourCC fcc, long lSize)
	throws IOException {
	super(fcc, lSize);
    }
    /*----------------------------------------------------------------------
	  Parse chunk data
	  ----------------------------------------------------------------------*/
    public void Parse(MADataInputStream in)
	throws IOException {
	
	super.Parse(in);
	
	m_usSamplesPerBlock = in.readUnsignedShort();
	m_usNumCoeff = in.readUnsignedShort();
	// Each coefficient entry takes 4 bytes and is not kept, so 7 entries skip 28 bytes.
	in.skipBytes(4*m_usNumCoeff);

	// Covers the two shorts read here plus the skipped table, e.g. 4 + 28 = 32 for 7 entries; the
	// parent classes already counted their own bytes.
	ms_gParser.getAnnTaskManager().incrTaskCurrent(4+4*m_usNumCoeff);
    }
    
    /*----------------------------------------------------------------------
        Print
	----------------------------------------------------------------------*/
    public void Print ()
    {
	super.Print ();
	
	Print("\t Samples Per Block: \t" + m_usSamplesPerBlock);
    }			
}
