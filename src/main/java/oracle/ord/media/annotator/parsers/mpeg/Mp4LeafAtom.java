package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Mp4LeafAtom is an atom whose content is not needed: its body is skipped.
 */
public class Mp4LeafAtom extends Mp4Atom
{
    /**
     * Constructs object
     * @param fccAtom four CC
     * @param lAtomSize size of atom
     * @param iHdrSize size of header
     * @param mp4p Mp4Parser
     */
    public Mp4LeafAtom(FourCC fccAtom, long lAtomSize, int iHdrSize, Mp4Parser mp4p)
    {
       super(fccAtom, lAtomSize, iHdrSize, mp4p);
    }

    /**
     * Skip the body of the atom
     * @param madisCurrent data input stream
     * @return long the atom size
     *
     * @throws IOException if an I/O error occurs
     */
    public long parseAtom(MADataInputStream madisCurrent) throws IOException
    {
       // skip, not skipBytes: a cut mdat at the end of the file is no error
       madisCurrent.skip(m_lSizeLeft);
       return m_lAtomSize;
    }
}
