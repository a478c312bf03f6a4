package oracle.ord.media.annotator.parsers.mpeg;

import oracle.ord.media.annotator.types.FourCC;

/**
 * stts - Decoding Time to Sample Atom: version 1, flags 3, entry count 4, then
 * (sample count 4, sample delta 4) per entry.
 * No value of the table goes into the annotation, so the body is skipped.
 */
public class Mp4SttsAtom extends Mp4LeafAtom
{
    /**
     * Constructs object
     * @param fccAtom four CC
     * @param lAtomSize size of atom
     * @param iHdrSize size of header
     * @param mp4p Mp4Parser
     */
    public Mp4SttsAtom(FourCC fccAtom, long lAtomSize, int iHdrSize, Mp4Parser mp4p)
    {
       super(fccAtom, lAtomSize, iHdrSize, mp4p);
    }
}
