package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * 3gp AMR audio sample entry (narrow-band 'samr' and wide-band 'sawb').
 */
public class Amr3gpSampleEntry extends Mp4SampleEntry
{
    /**
     * Holds the 16-bit field read right after the skipped bytes; saveIntoAnnotation reports it as
     * MEDIA_TIMESCALE.
     */
    private short   m_sTimeScale;

    /**
     *  Constructor
     *  @param fccType the sample entry format fourcc code
     *  @param lSize the atom size
     *  @param iHeaderSize the header size  
     *  @param iReservedLength length of the reserved field 
     *  @param mp4Parser the parser of this sample entry
     */
    public Amr3gpSampleEntry(FourCC fccType, long lSize,
                              int iHeaderSize,
                              int iReservedLength,
                              Mp4Parser mp4Parser)
    {

        super(fccType, lSize, iHeaderSize,
                              iReservedLength, mp4Parser);
    }

    /**
     * Returns audio media type code
     * @return the audio media type code (0)
     */
    public int getMediaType()
    {
        // 0 is the audio code, the same value Mp4DecoderSpecInfoDescriptor uses for audio.
        return 0;
    }

    /**
     * Parses sample entry fields
     * @param dataStream the media input
     * @return atom size
     * @exception IOException in case of invalid mp4 sample entry
     */
    public long parseAtom(MADataInputStream dataStream) throws IOException
    {

        // All reads below must stay inside the block opened with this atom's remaining size.
        dataStream.startBlock(m_lSizeLeft);

        // skip reserved bytes 8
        dataStream.skipBytes(8);
        // skip reserved bytes m_iReservedLength
        dataStream.skipBytes(m_iReservedLength);

        // Read as a signed short after exactly 8 + m_iReservedLength skipped bytes; changing
        // either skip moves this field.
        m_sTimeScale = dataStream.readShort();

        dataStream.endBlock(m_fccAtom);
        // Returns the full atom size, not the number of bytes read here.
        return m_lAtomSize;
    }

    /**
     * Fill audio attributes into annotation
     * @param annotation the audio annotation to be used and saved 
     */
    public void saveIntoAnnotation(Annotation annotation)
    {
        annotation.setAttribute("MEDIA_TIMESCALE", new Float(m_sTimeScale));

        // Only 'samr' and 'sawb' set encoding attributes; any other fourcc gets the time scale
        // alone.
        if (m_fccAtom.intValue() ==
            1935764850) // 'samr'
        {
            annotation.setAttribute("MEDIA_FORMAT_ENCODING", 
                                    "Narrow-band AMR");
            annotation.setAttribute("MEDIA_FORMAT_ENCODING_CODE",
                                    "SAMR");
        }
        else if (m_fccAtom.intValue() ==
            1935767394) // 'sawb'
        {
            annotation.setAttribute("MEDIA_FORMAT_ENCODING",
                                    "Wide-band AMR");
            annotation.setAttribute("MEDIA_FORMAT_ENCODING_CODE",
                                    "SAWB");
        }
    }
}
