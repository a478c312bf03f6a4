package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactory;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

/**
 * Mp4Atom is the base class of all mp4 atoms. By itself it is a container:
 * its children are parsed one after another, each created by atomDispatcher.
 */
public class Mp4Atom
{
    /**
     * Constructs object, the header of the atom being read already
     * @param fccAtom four CC, null for the root
     * @param lAtomSize size of atom, header included
     * @param iHdrSize size of header
     * @param mp4p Mp4Parser
     */
    public Mp4Atom(FourCC fccAtom, long lAtomSize, int iHdrSize, Mp4Parser mp4p)
    {
        m_fccAtom = fccAtom;
        m_lAtomSize = lAtomSize;
        m_iHdrSize = iHdrSize;
        m_lSizeLeft = lAtomSize - iHdrSize;
        m_mp4p = mp4p;
    }

    /**
     * Parse the children atoms until the atom is used up, then check
     * that the mandatory ones are there
     * @param madisCurrent data input stream
     * @return long the atom size
     *
     * @throws IOException if an I/O error occurs or a child is not allowed
     */
    public long parseAtom(MADataInputStream madisCurrent) throws IOException
    {
      while(m_lSizeLeft > 0)
      {
        int iHdrSize = 8;
        long lTotal = madisCurrent.readUnsignedInt();
        FourCC fcc = madisCurrent.readFourCC();
        if(lTotal == 1L)
        {
          //large DataSize
          lTotal = madisCurrent.readLong();
          iHdrSize += 8;
        }
        else if(lTotal == 0L)
        {
          // a size of 0 means the atom runs to the end of its container
          lTotal = m_lSizeLeft;
        }
        if(fcc.intValue() == 1970628964) // uuid
        {
          //skip the user type
          madisCurrent.skipBytes(16);
          iHdrSize += 16;
        }

        Mp4Atom atom = atomDispatcher(fcc, lTotal, iHdrSize);
        if(atom == null)
          throw new IOException("Unexpected atom " + fcc + " in atom " + m_fccAtom);
        // Subtracted only now: the dispatcher sees the size left before this child.
        m_lSizeLeft -= atom.parseAtom(madisCurrent);
        m_vctAtoms.addElement(atom);
      }
      checkMandatoryAtoms();
      return m_lAtomSize;
    }

    /**
     * According to the Atom Type(FourCC), create the child atom;
     * a plain container knows none
     * @param fcc The atom type
     * @param lTotal The number of bytes of Data Size
     * @param iHdrSize The size of the Header Information
     * @return Mp4Atom the child atom, null if the type is not allowed
     */
    protected Mp4Atom atomDispatcher(FourCC fcc, long lTotal, int iHdrSize)
    {
      return null;
    }

    /**
     * Checks Mandatory Atoms; a plain atom has none
     * @throws IOException if a Mandatory atom is missing
     */
    protected void checkMandatoryAtoms() throws IOException
    {
    }

    /**
     * Save the children atoms into Annotation
     *
     * @param annCurrent Annotation where values should be saved
     */
    public void saveIntoAnnotation(Annotation annCurrent)
    {
      Enumeration enumAtoms = m_vctAtoms.elements();
      while(enumAtoms.hasMoreElements())
      {
        Mp4Atom atom = (Mp4Atom)enumAtoms.nextElement();
        // track atoms further down create their sub annotations with it
        atom.setAnnotationFactory(m_annFactory);
        atom.saveIntoAnnotation(annCurrent);
      }
    }

    /**
     * Set the factory which creates the sub annotations
     * @param annFactory AnnotationFactory
     */
    public void setAnnotationFactory(AnnotationFactory annFactory)
    {
      m_annFactory = annFactory;
    }

    /**
     * Prints the atom header and the children atoms
     */
    public void print()
    {
      print("Atom " + m_fccAtom + ", size " + m_lAtomSize);
      Enumeration enumAtoms = m_vctAtoms.elements();
      while(enumAtoms.hasMoreElements())
        ((Mp4Atom)enumAtoms.nextElement()).print();
    }

    /**
     * Prints a line to the trace
     * @param szLine the line
     */
    protected void print(String szLine)
    {
      Status.Trace(szLine);
    }

    protected FourCC m_fccAtom;
    protected long m_lAtomSize;
    /**
     * bytes of the atom not parsed yet, header excluded
     */
    protected long m_lSizeLeft;
    protected int m_iHdrSize;
    protected Mp4Parser m_mp4p;
    /**
     * children atoms in the order parsed
     */
    protected Vector m_vctAtoms = new Vector();
    protected AnnotationFactory m_annFactory = null;
    protected Status m_sStatus = Status.getStatus();
}
