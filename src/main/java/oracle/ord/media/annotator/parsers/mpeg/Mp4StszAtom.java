package oracle.ord.media.annotator.parsers.mpeg;

import oracle.ord.media.annotator.types.FourCC;

/**
 * stsz - Sample Size Atom: version 1, flags 3, sample size 4, sample count 4, then
 * entry size 4 per sample if the sample size is 0.
 * No value of the table goes into the annotation, so the body is skipped.
 */
public class Mp4StszAtom extends Mp4LeafAtom
{
    /**
     * Constructs object
     * @param fccAtom four CC
     * @param lAtomSize size of atom
     * @param iHdrSize size of header
     * @param mp4p Mp4Parser
     */
    public Mp4StszAtom(FourCC fccAtom, long lAtomSize, int iHdrSize, Mp4Parser mp4p)
    {
       super(fccAtom, lAtomSize, iHdrSize, mp4p);
    }
}
