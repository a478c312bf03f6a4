package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Mp4 Track Header Atom: gives the track ID and the visual size of the track
 */
public class Mp4TkhdAtom extends Mp4Atom
{
    private int m_iTrackID;

    private long m_lWidth;

    private long m_lHeight;

    /**
     * Constructs object
     * @param fccAtom four CC
     * @param lAtomSize size of atom
     * @param iHdrSize size of header
     * @param mp4p Mp4Parser
     */
    public Mp4TkhdAtom(FourCC fccAtom, long lAtomSize, int iHdrSize, Mp4Parser mp4p)
    {
        super(fccAtom, lAtomSize, iHdrSize, mp4p);
    }

    /**
     * Parse Mp4TkhdAtom
     * @param dataStream
     * @return m_lAtomSize
     * @exception IOException
     */
    public long parseAtom(MADataInputStream dataStream) throws IOException
    {
        dataStream.startBlock(m_lSizeLeft);
        // times and duration take 8 bytes in version 1, 4 in version 0
        int iTimeLength = (dataStream.readByte() == 1) ? 8 : 4;
        // skip flags, creation and modification time
        dataStream.skipBytes(3 + 2 * iTimeLength);
        m_iTrackID = dataStream.readInt();
        // skip reserved 4, duration, reserved 8, layer 2, alternate group 2,
        // volume 2, reserved 2 and matrix 36
        dataStream.skipBytes(4 + iTimeLength + 8 + 2 + 2 + 2 + 2 + 36);
        // width and height are 16.16 fixed point numbers
        m_lWidth = dataStream.readUnsignedInt() >> 16;
        m_lHeight = dataStream.readUnsignedInt() >> 16;
        dataStream.endBlock(m_fccAtom);
        return m_lAtomSize;
    }

    /**
     * Saves track ID and, for visual tracks, the size into the track annotation
     * @param annotation
     */
    public void saveIntoAnnotation(Annotation annotation)
    {
        annotation.setAttribute("MEDIA_TRACK_ID", Integer.valueOf(m_iTrackID));
        if(annotation.isDescendentOf("VideoAnn"))
        {
            annotation.setAttribute("VIDEO_SRC_WIDTH", Long.valueOf(m_lWidth));
            annotation.setAttribute("VIDEO_SRC_HEIGHT", Long.valueOf(m_lHeight));
        }
    }
}
