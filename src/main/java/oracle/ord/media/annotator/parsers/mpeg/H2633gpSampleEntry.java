package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * 3gp H263 video sample entry.
 */
public class H2633gpSampleEntry extends Mp4SampleEntry
{
    // video height
    private short             m_sHeight;

    // video width
    private short             m_sWidth;

    /**
     *  Constructor
     *  @param fccType the sample entry format fourcc code
     *  @param lSize the atom size
     *  @param iHeaderSize the header size  
     *  @param reservedLength length of the reserved field 
     *  @param mp4Parser the parser of this sample entry
     */
    public H2633gpSampleEntry(FourCC fccType, long lSize,
                              int iHeaderSize,
                              int reservedLength,
                              Mp4Parser mp4Parser)
    {

        super(fccType, lSize, iHeaderSize,
                              reservedLength, mp4Parser);
    }

    /**
     * Returns video media type code
     * @return the video media type code (2)
     */
    public int getMediaType()
    {
        // 2 is the video code, matching the value Mp4DecoderSpecInfoDescriptor uses for video.
        return 2;
    }

    /**
     * Parses sample entry fields
     * @param dataStream the media input
     * @return the atom size
     * @exception IOException in case of invalid mp4 sample entry
     */
    public long parseAtom(MADataInputStream dataStream) throws IOException
    {
        dataStream.startBlock(m_lSizeLeft);

        // skip reserved 6 and data reference index 2
        dataStream.skipBytes(8);
        // skip reserved bytes m_iReservedLength
        dataStream.skipBytes(m_iReservedLength);

        // Width comes before height; both are consecutive 16-bit fields after 8 +
        // m_iReservedLength skipped bytes.
        m_sWidth = dataStream.readShort();
        m_sHeight = dataStream.readShort();

        dataStream.endBlock(m_fccAtom);
        // Returns the full atom size, not the bytes consumed here.
        return m_lAtomSize;
    }

    /**
     * Fill video attributes into annotation
     * @param annotation the video annotation to be used and saved
     */
    public void saveIntoAnnotation(Annotation annotation)
    {
        // Values are read as signed shorts and widened to Long, so the sign is kept.
        annotation.setAttribute("VIDEO_SRC_HEIGHT", new Long(m_sHeight));
        annotation.setAttribute("VIDEO_SRC_WIDTH", new Long(m_sWidth));
        // set encoding(code) - video media type
        annotation.setAttribute("MEDIA_FORMAT_ENCODING", 
                                 "H263");
        // Encoding and its code are always "H263" for this entry, whatever the fourcc.
        annotation.setAttribute("MEDIA_FORMAT_ENCODING_CODE",
                                 "H263");
    }
}
