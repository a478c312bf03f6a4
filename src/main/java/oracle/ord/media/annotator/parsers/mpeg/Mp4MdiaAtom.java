package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;

/**
 * Encapsulates the Media Atom.
 */
public class Mp4MdiaAtom extends Mp4Atom
{
    /**
     * MdhdAtom.
     */
    private Mp4MdhdAtom m_mdhdAtom = null;

    /**
     * HdlrAtom.
     */
    private Mp4HdlrAtom m_hdlrAtom = null;

    /**
     * MinfAtom.
     */
    private Mp4MinfAtom m_minfAtom = null;

    /**
     * Final constructor.
     * @param fccAtom  The Atom Name.
     * @param lAtomSize  Size of the atom.
     * @param iHdrSize  The header size.
     * @param atomParser  The parser of this Atom.
     */
    public Mp4MdiaAtom(FourCC fccAtom, long lAtomSize,
                       int iHdrSize, Mp4Parser atomParser)
    {
        super(fccAtom, lAtomSize, iHdrSize, atomParser);
    }

    /**
     * To expose the Mp4 HdlrAtom.
     * @return HdlrAtom
     */
    Mp4HdlrAtom getHdlrAtom()
    {
        // Null until an 'hdlr' child has been dispatched.
        return m_hdlrAtom;
    }

    /**
     * To expose the Mp4 MinfAtom.
     * @return Minf Atom
     */
    Mp4MinfAtom getMinfAtom()
    {
        return m_minfAtom;
    }

    /**
     * To dispatch the call for atom in this Media Atom.
     * @param fccAtom
     * @param lAtomSize
     * @param iHdrSize
     * @return an Atom based on the name of the atom.
     */
    protected Mp4Atom atomDispatcher(FourCC fccAtom,
                                     long lAtomSize, int iHdrSize)
    {

        // launch the method, if exists, associated with this atom name
        switch (fccAtom.intValue())
        {
            case 1835296868: // 'mdhd'
                // A repeated 'mdhd' replaces the earlier reference, so the last one parsed wins;
                // the same holds for 'hdlr' and 'minf'.
                return m_mdhdAtom = new Mp4MdhdAtom(fccAtom,
                        lAtomSize,
                        iHdrSize, m_mp4p);
            case 1751411826: // 'hdlr'
                return m_hdlrAtom = new Mp4HdlrAtom(fccAtom,
                        lAtomSize,
                        iHdrSize, m_mp4p);
            case 1835626086: // 'minf'

                m_minfAtom = new Mp4MinfAtom(fccAtom, lAtomSize,
                                             iHdrSize, m_mp4p);
                return m_minfAtom;

            // Unrecognised children still become leaf atoms so parsing can continue past them, but
            // no reference is kept and checkMandatoryAtoms never sees them.
            default:
                // construct an Mp4LeafAtom
                return new Mp4LeafAtom(fccAtom, lAtomSize,
                                       iHdrSize, m_mp4p);
        }
    }

    /**
     * Save this Atom (Media Atom) and it's Child Atoms into the Annotation.
     * @param annotation
     */
    public void saveIntoAnnotation(Annotation annotation)
    {
        // Delegates entirely to Mp4Atom; the kept sub-atom references add nothing here.
        super.saveIntoAnnotation(annotation);
    }

    /**
     * To check and see if all the required sub-atoms are set and parsed
     * correctly.
     * @exception IOException
     */
    protected void checkMandatoryAtoms()throws IOException
    {
        // mdhd atom
        if (m_mdhdAtom == null)
        {
            // Checks run in the order mdhd, minf, hdlr and stop at the first missing atom; each
            // present atom also checks its own children.
            throw new
                IOException("Missing mdhd atom in mdia atom");
        }
        else
        {
            m_mdhdAtom.checkMandatoryAtoms();
        }

        //minf atom
        if (m_minfAtom == null)
        {
            throw new
                IOException("Missing minf atom in mdia atom");
        }
        else
        {

            m_minfAtom.checkMandatoryAtoms();
        }
        //hdlr atom
        if (m_hdlrAtom == null)
        {
            throw new
                IOException("Missing hdlr atom in mdia atom");
        }
        else
        {
            m_hdlrAtom.checkMandatoryAtoms();
        }
    }
}
