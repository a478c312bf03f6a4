package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Atom made of child atoms (mdia, minf and the base of moov, trak, stbl).
 * The children save into the annotation the container is given.
 */
public class ContainerAtom extends Atom
{
    protected Vector   m_vctChildren = new Vector ();
    // the trak the atom belongs to, null outside of traks
    protected trakAtom m_trak;

    public ContainerAtom (FourCC fccAtom, int nsize, QtParser parser, trakAtom trak)
    {
        super (fccAtom, nsize, parser);
        m_trak = trak;
    }

    /**
     * Parses the children; each one is read within its own size, the
     * rest of a child that is not read is skipped.
     * A child is listed before it is parsed, so that the atoms below it
     * can find their ancestors' children.
     */
    public long ParseAtom (MADataInputStream madis) throws IOException
    {
        madis.startBlock (m_iSizeLeft);
        while (madis.getLeft () >= 8)
        {
            int nSize = ReadAtomSize (madis);
            FourCC fccChild = madis.readFourCC ();
            Atom a = CreateChildAtom (fccChild, nSize);
            m_vctChildren.addElement (a);

            madis.startBlock (nSize);
            a.ParseAtom (madis);
            madis.endBlock (fccChild);
        }
        madis.endBlock (m_fccAtom);
        return m_iAtomSize;
    }

    private Atom CreateChildAtom (FourCC fcc, int nSize)
    {
        switch (fcc.intValue ())
        {
            case 1953653099: // 'trak'
                return new trakAtom (fcc, nSize, m_qtp);
            case 1835297121: // 'mdia'
            case 1835626086: // 'minf'
                return new ContainerAtom (fcc, nSize, m_qtp, m_trak);
            case 1937007212: // 'stbl'
                return new stblAtom (fcc, nSize, m_qtp, m_trak);
            case 1836476516: // 'mvhd'
                return new mvhdAtom (fcc, nSize, m_qtp);
            case 1835296868: // 'mdhd'
                return new mdhdAtom (fcc, nSize, m_qtp);
            case 1953196132: // 'tkhd'
                return new tkhdAtom (fcc, nSize, m_qtp);
            case 1751411826: // 'hdlr'
                return new hdlrAtom (fcc, nSize, m_qtp);
            case 1969517665: // 'udta'
                return new udtaAtom (fcc, nSize, m_qtp);
            case 1937011556: // 'stsd'
                return new stsdAtom (fcc, nSize, m_qtp, m_trak.getMediaType ());
            case 1937011827: // 'stts'
                return new sttsAtom (fcc, nSize, m_qtp);
            case 1937011555: // 'stsc'
                return new stscAtom (fcc, nSize, m_qtp);
            case 1937011578: // 'stsz'
                return new stszAtom (fcc, nSize, m_qtp);
            case 1937007471: // 'stco'
                return new stcoAtom (fcc, nSize, m_qtp);
            default:
                return new Atom (fcc, nSize, m_qtp);
        }
    }

    /**
     * @return the first child of the given type, null if there is none
     */
    Atom FindChild (int iType)
    {
        for (Enumeration e = m_vctChildren.elements (); e.hasMoreElements (); )
        {
            Atom a = (Atom) e.nextElement ();
            if (a.m_fccAtom.intValue () == iType)
            {
                return a;
            }
        }
        return null;
    }

    public void SaveIntoAnnotation (Annotation ann)
    {
        for (Enumeration e = m_vctChildren.elements (); e.hasMoreElements (); )
        {
            Atom a = (Atom) e.nextElement ();
            a.setAnnotationFactory (m_annFactory);
            a.SaveIntoAnnotation (ann);
        }
    }

    public void Print ()
    {
        super.Print ();
        for (Enumeration e = m_vctChildren.elements (); e.hasMoreElements (); )
        {
            ((Atom) e.nextElement ()).Print ();
        }
    }
}
