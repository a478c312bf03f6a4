package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.types.FourCC;

/**
 * Mp4MoovAtom is derived from Mp4Atom, it serves as container
 * of such atoms as mvhd, trak, iods
 */
public class Mp4MoovAtom extends Mp4Atom
{
   /**
    * Gets TRAK atom
    * @return TRAK atom
    */
   Mp4TrakAtom getTrakAtom()
   {
      return m_trakAtom;
   }

   /**
    * Constructs object
    * @param fccAtom four CC
    * @param lAtomSize size of atom
    * @param iHdrSize size of header
    * @param mp4p Mp4Parser
    */
   public Mp4MoovAtom(FourCC fccAtom, long lAtomSize, int iHdrSize, Mp4Parser mp4p)
   {
      // Field initializers run only after this super call returns, so m_annTaskMan is read from
      // m_mp4p only once the base constructor has run.
      super(fccAtom, lAtomSize, iHdrSize, mp4p);      
      //task management
      m_annTaskMan.setTask(0, (int)m_lAtomSize);
      // Progress starts at the header size because the header bytes have already been consumed
      // when the children are parsed.
      m_annTaskMan.setTaskCurrent(m_iHdrSize, "Parsing moov atom resources");

      //set the moov atom has been found.
      m_mp4p.setBMoovFound();
   }

   /**
    * According to the Atom Type(FourCC), create different atoms
    * @param fcc The atom type
    * @param lTotal The number of bytes of Data Size
    * @param iHdrSize The size of the Header Infor
    *                 which is 8 or 16
    * @return Mp4Atom return the correspondent atom
    */
   protected Mp4Atom atomDispatcher(FourCC fcc, long lTotal, int iHdrSize)
   {
      Mp4Atom atAtom = null;

      switch (fcc.intValue())
        {
           case 1768907891: // iods
            m_iodsAtom = new Mp4LeafAtom(fcc, lTotal, iHdrSize, m_mp4p);
            atAtom = m_iodsAtom;
            break;
           case 1836476516: // mvhd
             m_mvhdAtom = new Mp4MvhdAtom(fcc, lTotal, iHdrSize, m_mp4p);
            atAtom = m_mvhdAtom;
            break;
           case 1953653099: // trak
            // A later trak replaces an earlier one, so getTrakAtom and the mandatory check only
            // ever see the last trak dispatched.
            m_trakAtom = new Mp4TrakAtom(fcc, lTotal, iHdrSize, m_mp4p);
            atAtom = m_trakAtom;
            break;
           default:
            // Unrecognised children become leaf atoms, so moov never rejects a child type.
            atAtom = new Mp4LeafAtom(fcc, lTotal, iHdrSize, m_mp4p);
        }//switch ends
      //task management
      long cpos = m_lAtomSize-m_lSizeLeft+lTotal;
      m_annTaskMan.setTaskCurrent((int)cpos);
      // Reaching or passing the atom size ends the task, even if a child overruns the declared
      // size.
      if(cpos >= m_lAtomSize)
        m_annTaskMan.done();

      return atAtom;
   }

   /**
    * Checks Mandatory Atoms in each atom, if not available,
    * throw the IO exception
    * @throws IOException if a Mandatory fails
    */
   protected void checkMandatoryAtoms() throws IOException
   {
      //if mandatory atom does not exvist, throw I/O exception
      if(m_trakAtom == null)
      {
        throw new IOException("Missing trak atom in moov atom");
      }
      m_trakAtom.checkMandatoryAtoms();
      if(m_mvhdAtom == null)
        throw new IOException("Missing mvhd atom in moov atom");
      m_mvhdAtom.checkMandatoryAtoms();
   }

   /**
    * Save all parsed information to Annotation
    *
    * @param annCurrent Annotation where values should be saved
    */
   public void saveIntoAnnotation(Annotation annCurrent)
   {
      // An existing format is kept. Both format attributes are only written together when none is
      // set yet.
      if(annCurrent.getAttribute("MEDIA_SOURCE_FILE_FORMAT") == null)
      {
        annCurrent.setAttribute(
            "MEDIA_SOURCE_FILE_FORMAT", "Mp4 File Format");
        annCurrent.setAttribute(
            "MEDIA_SOURCE_FILE_FORMAT_CODE", "MP4");
      }

      super.saveIntoAnnotation(annCurrent);
   }

   private Mp4MvhdAtom m_mvhdAtom = null;
   private Mp4TrakAtom m_trakAtom = null;
   private Mp4Atom     m_iodsAtom = null;
   /**
    * Initialized after the base constructor, so the constructor body above can already use it.
    */
   private AnnTaskManager m_annTaskMan = m_mp4p.getAnnTaskManager();
}
