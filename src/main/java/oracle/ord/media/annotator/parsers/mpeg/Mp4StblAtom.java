package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;

/**
 * Mp4StblAtom is derived from Mp4Atom, it serves as container
 * of such atoms as stsd, stsz, stts.
 */
public class Mp4StblAtom extends Mp4Atom 
{

  /**
   * Constructs object
   * @param fccAtom four CC
   * @param lAtomSize size of atom
   * @param iHdrSize size of header
   * @param mp4p Mp4Parser
   */
  public Mp4StblAtom(FourCC fccAtom, long lAtomSize, int iHdrSize, Mp4Parser mp4p)
  {
     super(fccAtom, lAtomSize, iHdrSize, mp4p);
  }

  /**
   * Gets STSD atom.
   * @return Mp4StsdAtom STSD atom
   */
  Mp4StsdAtom getStsdAtom()
  {
    return m_stsdAtom;
  }

  /**
   * Gets STSZ atom.
   * @return Mp4StszAtom STSZ atom
   */
  Mp4StszAtom getStszAtom()
  {
    // May be null, since stsz is not mandatory.
    return m_stszAtom;
  }

  /**
   * According to the Atom Type(FourCC), create different atoms
   * @param fcc The atom type
   * @param lTotal The number of bytes of Data Size
   * @param iHdrSize The size of the Header Information
   * which is 8 or 16
   * @return Mp4Atom return the correspondent Atom
   */
  protected Mp4Atom atomDispatcher(FourCC fcc, long lTotal, int iHdrSize)
  {
    // A repeated stsd, stts or stsz replaces the earlier one.
    switch(fcc.intValue())
    {
       case 1937011556: // stsd
       {
          m_stsdAtom = new Mp4StsdAtom(fcc, lTotal, iHdrSize, m_mp4p);
          return m_stsdAtom;
       }
       case 1937011827: // stts
       {
          m_sttsAtom = new Mp4SttsAtom(fcc, lTotal, iHdrSize, m_mp4p);
          return m_sttsAtom;
       }
       case 1937011578: // stsz
       {
          m_stszAtom = new Mp4StszAtom(fcc, lTotal, iHdrSize, m_mp4p);
          return m_stszAtom;
       }
       default:
         // Unrecognised children become leaf atoms, so stbl never rejects a child type.
         return new Mp4LeafAtom(fcc, lTotal, iHdrSize, m_mp4p);
    }//switch ends
  }

  /**
   * Checks Mandatory Atoms in each atom, if not available,
   * throw the IO exception
   * @throws IOException if a Mandatory fails
   */
  protected void checkMandatoryAtoms() throws IOException
  {
     // stsd and stts are mandatory, in that order. stsz is stored and exposed but never required.
     if(m_stsdAtom == null)
       throw new IOException("Missing stsd atom in stbl atom");
     m_stsdAtom.checkMandatoryAtoms();
     if(m_sttsAtom == null)
       throw new IOException("Missing stts atom in stbl atom");
     m_sttsAtom.checkMandatoryAtoms();
  }

  private Mp4StsdAtom m_stsdAtom;
  private Mp4StszAtom m_stszAtom;
  private Mp4SttsAtom m_sttsAtom;
}
