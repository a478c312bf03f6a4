package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;

/**
 * Mp4RootAtom extends Mp4Atom, it is a container
 * which contains ftyp atom, moov atom etc
 */
public class Mp4RootAtom extends Mp4Atom
{
   /**
    * Gets MOOV atom
    * @return MOOV atom
    */
   Mp4MoovAtom getMoovAtom()
   {
      return m_moovAtom;
   }

   /**
    * Constructs object
    * @param fcc of MetaData
    * @param lAtomSize size of atom
    * @param iHdrSize size of header
    * @param mp4p Mp4Parser
    */
   public Mp4RootAtom(FourCC fcc, long lAtomSize, int iHdrSize, Mp4Parser mp4p)
   {
      super(fcc, lAtomSize, iHdrSize, mp4p);
   }

   /**
    * According to the Atom Type(byType), create different atoms
    * @param fcc The atom type
    * @param lTotal The number of bytes of Data Size
    * @param iHdrSize The size of the Header Infor
    * @return Mp4Atom return the correspondent atom
    */
   protected Mp4Atom atomDispatcher(FourCC fcc, long lTotal, int iHdrSize)
   {
      Mp4Atom atAtom = null;
      // Only the listed top-level types get an atom; any other type yields null.
      switch(fcc.intValue())
      {
      case 1718909296: // ftyp
         {
            m_ftypAtom = new Mp4FtypAtom(fcc, lTotal, iHdrSize, m_mp4p);
            atAtom = m_ftypAtom;
         }
         break;
      case 1836019574: // moov
         {
            // Constructing moov marks the parser as having found it. A second moov replaces the
            // first.
            m_moovAtom = new Mp4MoovAtom(fcc, lTotal, iHdrSize, m_mp4p);
            atAtom = m_moovAtom;
         }
         break;
      case 1718773093: // free
      case 1835295092: // mdat
      case 1835430497: // mfra
      case 1836019558: // moof
      case 1936419184: // skip
      case 1969517665: // udta
         {
            // Recognised top-level types that are not needed are kept as leaf atoms.
            atAtom = new Mp4LeafAtom(fcc, lTotal, iHdrSize, m_mp4p);
         }
         break;
      default:
          //atAtom is null
          break;
      }

      return atAtom;
   }

   /**
    * check mandatory atom, if it doesn't exist, throw parser exception
    * @throws IOException Mandatory atom doesn't exist
    */
   protected void checkMandatoryAtoms() throws IOException
   {
     // moov is the only mandatory top-level atom; ftyp is stored but never checked.
     if(m_moovAtom == null)
       throw new IOException("Missing moov atom in mp4 file");
     m_moovAtom.checkMandatoryAtoms();
   }

   private Mp4MoovAtom m_moovAtom;
   private Mp4FtypAtom m_ftypAtom;
}
