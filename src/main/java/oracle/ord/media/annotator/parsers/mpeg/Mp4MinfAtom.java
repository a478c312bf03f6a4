package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;

/**
 * Encapsulates the Media Information Atom.
 */
public class Mp4MinfAtom extends Mp4Atom
{
    /**
     * StblAtom (Sample Table).
     */
    private Mp4StblAtom m_stblAtom = null;

    /**
     * DinfAtom (Data Information).
     */
    private Mp4Atom     m_dinfAtom = null;

    /**
     * Final constructor.
     * @param fccAtom  The Atom Name.
     * @param lAtomSize  Size of the atom.
     * @param iHdrSize  The header size.
     * @param atomParser  The parser of this Atom.
     */
    public Mp4MinfAtom(FourCC fccAtom, long lAtomSize,
                       int iHdrSize, Mp4Parser atomParser)
    {
        super(fccAtom, lAtomSize, iHdrSize, atomParser);
    }

    /**
     * To expose the Mp4 StblAtom.
     * @return Sample Table Atom.
     */
    Mp4StblAtom getStblAtom()
    {
        // Null until an 'stbl' child has been dispatched.
        return m_stblAtom;
    }

    /**
     * To dispatch the call for atom in this Atom.
     * @param fccAtom Name of the atom.
     * @param lAtomSize Size of the atom being parsed.
     * @param iHdrSize
     * @return An Atom based on the name of the atom.
     */
    protected Mp4Atom atomDispatcher(FourCC fccAtom,
                                     long lAtomSize, int iHdrSize)
    {
        // launch the method, if exists, associated with this atom name
        switch (fccAtom.intValue())
        {

            case 1937007212: // 'stbl'
                // A repeated 'stbl' replaces the earlier one, so only the last is checked and
                // returned by getStblAtom.
                m_stblAtom = new Mp4StblAtom(
                        fccAtom, lAtomSize, iHdrSize, m_mp4p);
                return m_stblAtom;
            // 'dinf' is kept as a leaf atom: checkMandatoryAtoms requires it, but its children are
            // not dispatched here.
            case 1684631142: // 'dinf'
                // construct Mp4LeafAtom
                m_dinfAtom = new Mp4LeafAtom(
                        fccAtom,
                        lAtomSize, iHdrSize, m_mp4p);
                return m_dinfAtom;
            default:
                // construct an Mp4LeafAtom
                return new Mp4LeafAtom(fccAtom, lAtomSize,
                                       iHdrSize, m_mp4p);
        }
    }

    /**
     * To check and see if all the required sub-atoms are set and parsed
     * correctly.
     * @exception IOException
     */
    protected void checkMandatoryAtoms() throws IOException
    {
        // dinf atom
        if (m_dinfAtom == null)
        {
            // dinf is checked before stbl; the first missing one throws and the other is not
            // checked.
            throw new
                IOException("Missing dinf atom in minf atom");
        }
        else
        {
            m_dinfAtom.checkMandatoryAtoms();
        }
        // stbl atom
        if (m_stblAtom == null)
        {
            throw new
                IOException("Missing stbl atom in minf atom");
        }
        else
        {
            m_stblAtom.checkMandatoryAtoms();
        }
    }
}
