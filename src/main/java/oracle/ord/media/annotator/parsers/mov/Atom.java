package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactory;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

/**
 * Base class of the atoms of a QuickTime movie. An atom of this class
 * skips its data.
 */
public class Atom
{
    protected FourCC            m_fccAtom;
    // size of the atom with its 8 byte header
    protected int               m_iAtomSize;
    // size of the atom data
    protected int               m_iSizeLeft;
    protected QtParser          m_qtp;
    protected AnnotationFactory m_annFactory;

    /**
     * Constructor
     * 
     * @param fccAtom FourCC identifying the atom to be created
     * @param nsize Size of the data block associated with the Atom
     * @param parser Creator Parser
     */
    public Atom (FourCC fccAtom, int nsize, QtParser parser)
    {
        m_fccAtom   = fccAtom;
        m_iSizeLeft = nsize;
        m_iAtomSize = nsize + 8;
        m_qtp       = parser;
    }

    /**
     * Reads the header of a top level atom and creates the atom for its type.
     * The atom data follows in the stream.
     */
    public static Atom CreateOuterAtom (MADataInputStream madis, QtParser qtp) throws IOException
    {
        int nSize = ReadAtomSize (madis);
        FourCC fccAtom = madis.readFourCC ();
        switch (fccAtom.intValue ())
        {
            case 1836019574: // 'moov'
                return new moovAtom (fccAtom, nSize, qtp);
            case 1835295092: // 'mdat'
                return new mdatAtom (fccAtom, nSize, qtp);
            default:
                return new Atom (fccAtom, nSize, qtp);
        }
    }

    /**
     * Reads the size field of an atom header
     * @return the size of the atom data
     */
    static int ReadAtomSize (MADataInputStream madis) throws IOException
    {
        int nSize = madis.readInt ();
        if (nSize < 8)
        {
            throw new IOException ("Invalid atom size: " + nSize);
        }
        return nSize - 8;
    }

    /**
     * Reads the version, flags and entry count of a table atom
     * @param iEntrySize size of a table entry
     */
    protected int ReadEntryCount (MADataInputStream madis, int iEntrySize) throws IOException
    {
        madis.skipBytes (4);
        int nEntries = madis.readInt ();
        if (nEntries < 0 || nEntries > (m_iSizeLeft - 8) / iEntrySize)
        {
            throw new IOException ("Invalid number of entries in " + m_fccAtom + " Atom: " + nEntries);
        }
        return nEntries;
    }

    public long ParseAtom (MADataInputStream madis) throws IOException
    {
        madis.skipBytes (m_iSizeLeft);
        return m_iAtomSize;
    }

    public void SaveIntoAnnotation (Annotation ann)
    {
    }

    public void setAnnotationFactory (AnnotationFactory annFactory)
    {
        m_annFactory = annFactory;
    }

    public void Print ()
    {
        Print ("Atom " + m_fccAtom + ", size " + m_iAtomSize);
    }

    public void Print (String szMsg)
    {
        Status.Trace (szMsg);
    }

    public void DebugLog (String szMsg)
    {
        Status.Verbose (szMsg);
    }
}
