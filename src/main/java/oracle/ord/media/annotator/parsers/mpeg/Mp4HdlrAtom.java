package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Mp4 Handler Reference Atom: tells the kind of the track
 * ('vide', 'soun', 'hint', 'odsm', 'sdsm' ...)
 */
public class Mp4HdlrAtom extends Mp4Atom
{
    private FourCC m_fccHandlerType;

    /**
     * Constructs object
     * @param fccAtom four CC
     * @param lAtomSize size of atom
     * @param iHdrSize size of header
     * @param mp4p Mp4Parser
     */
    public Mp4HdlrAtom(FourCC fccAtom, long lAtomSize, int iHdrSize, Mp4Parser mp4p)
    {
        super(fccAtom, lAtomSize, iHdrSize, mp4p);
    }

    /**
     * Gets the handler type; read by the stsd atom of the same track
     * @return FourCC handler type
     */
    FourCC getHandlerType()
    {
        return m_fccHandlerType;
    }

    /**
     * Parse Mp4HdlrAtom; the reserved fields and the name are not needed
     * @param dataStream
     * @return m_lAtomSize
     * @exception IOException
     */
    public long parseAtom(MADataInputStream dataStream) throws IOException
    {
        dataStream.startBlock(m_lSizeLeft);
        // skip version 1, flags 3 and pre_defined 4
        dataStream.skipBytes(8);
        m_fccHandlerType = dataStream.readFourCC();
        dataStream.endBlock(m_fccAtom);
        return m_lAtomSize;
    }
}
