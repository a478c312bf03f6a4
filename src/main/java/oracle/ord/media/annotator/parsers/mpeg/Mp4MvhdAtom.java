package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Mp4 Movie Header Atom: gives the time scale and duration of the movie
 */
public class Mp4MvhdAtom extends Mp4Atom
{
    /**
     * units of a second
     */
    private long m_lTimeScale;

    /**
     * duration in m_lTimeScale units
     */
    private long m_lDuration;

    /**
     * Constructs object
     * @param fccAtom four CC
     * @param lAtomSize size of atom
     * @param iHdrSize size of header
     * @param mp4p Mp4Parser
     */
    public Mp4MvhdAtom(FourCC fccAtom, long lAtomSize, int iHdrSize, Mp4Parser mp4p)
    {
        super(fccAtom, lAtomSize, iHdrSize, mp4p);
    }

    /**
     * Parse Mp4MvhdAtom; rate, volume, matrix and next track ID are not needed
     * @param dataStream
     * @return m_lAtomSize
     * @exception IOException
     */
    public long parseAtom(MADataInputStream dataStream) throws IOException
    {
        dataStream.startBlock(m_lSizeLeft);
        parseTimes(dataStream);
        dataStream.endBlock(m_fccAtom);
        return m_lAtomSize;
    }

    /**
     * Read the fields the movie and media headers share:
     * version 1, flags 3, creation and modification time 4 each,
     * time scale 4, duration 4; times and duration take 8 bytes in version 1
     * @param dataStream
     * @exception IOException
     */
    protected void parseTimes(MADataInputStream dataStream) throws IOException
    {
        boolean bVersion1 = (dataStream.readByte() == 1);
        dataStream.skipBytes(bVersion1 ? 3 + 16 : 3 + 8);
        m_lTimeScale = dataStream.readUnsignedInt();
        m_lDuration = bVersion1 ? dataStream.readLong() : dataStream.readUnsignedInt();
    }

    /**
     * Saves time scale and duration into suplied annotation
     * @param annotation
     */
    public void saveIntoAnnotation(Annotation annotation)
    {
        annotation.setAttribute("MEDIA_TIMESCALE", Float.valueOf(m_lTimeScale));
        annotation.setAttribute("MEDIA_DURATION",
                                new TimeCodeString(m_lDuration, m_lTimeScale));
    }

    /**
     * Prints logs
     */
    public void print()
    {
        super.print();
        print("\t Time scale: " + m_lTimeScale + ", duration: " + m_lDuration);
    }
}
