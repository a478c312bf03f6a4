package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;
import java.util.Vector;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Mp4StsdAtom is derived from Mp4Atom, it serves as a container
 * of a list of sample entry atoms.
 */
public class Mp4StsdAtom extends Mp4Atom
{
    /**
     * Constructs object
     * @param fccAtom four CC
     * @param lAtomSize size of atom
     * @param iHdrSize size of header
     * @param mp4p Mp4Parser
     */
    public Mp4StsdAtom(FourCC fccAtom, long lAtomSize, int iHdrSize, Mp4Parser mp4p)
    {
       super(fccAtom, lAtomSize, iHdrSize, mp4p);
    }

    /**
     * Get Vector of SampleEntries
     * @return Vector of SampleEntries
     */
    public Vector getSampleEntries()
    {
       return m_vctAtoms;
    }

   /**
    * According to the Atom Type(byType), create different atoms
    * @param fcc The atom type
    * @param lTotal The number of bytes of Data Size
    * @param iHdrSize The size of the Header Infor
    * @return Mp4Atom return the correspondent Atom
    */
   protected Mp4Atom atomDispatcher(FourCC fcc, long lTotal, int iHdrSize)
   {
       Mp4Atom atAtom = null;
       switch(fcc.intValue())
       {
       case 1836069985: // mp4a
          atAtom = new Mp4SampleEntry(fcc, lTotal, iHdrSize,
              const_Mp4aReservedLength, m_mp4p);
          break;
       case 1836070003: // mp4s
          atAtom = new Mp4SampleEntry(fcc, lTotal, iHdrSize,
              const_Mp4sReservedLength, m_mp4p);
          break;
       case 1836070006: // mp4v
          atAtom = new Mp4SampleEntry(fcc, lTotal, iHdrSize,
              const_Mp4vReservedLength, m_mp4p);
          break;
       case 1932670515: // s263
          // 3gp entries, H263 and AMR alike, skip 16 reserved bytes.
          atAtom = new H2633gpSampleEntry(fcc, lTotal, iHdrSize,
              const_3gpReservedLength, m_mp4p);
          break;
       case 1935764850: // samr
       case 1935767394: // sawb
          atAtom = new Amr3gpSampleEntry(fcc, lTotal, iHdrSize,
              const_3gpReservedLength, m_mp4p);
          break;
       // Other entry types are accepted only in a hint track. Anywhere else the result is null and
       // parseAtom fails. getTrakAtom returns the trak being parsed, so its hdlr must come before
       // the stbl.
       default:
          //get the handler type in hdlr atom
          Mp4HdlrAtom hdlr = m_mp4p.getRootAtom().getMoovAtom().
                                    getTrakAtom().getMdiaAtom().getHdlrAtom();
          //if hdlr atom's type is hint
          if(hdlr != null && hdlr.getHandlerType().intValue() ==
                    1751740020)
          {
              //create new leaf atom instance
              atAtom = new Mp4LeafAtom(fcc, lTotal, iHdrSize, m_mp4p);
          }//end if
          break;
       }//end switch

       return atAtom;
   }

   /**
    * Parse its own atoms
    * @param madisCurrent data input stream
    * @return long The number of data read
    *
    * @throws IOException if an I/O error occurs
    */
   public long parseAtom(MADataInputStream madisCurrent) throws IOException
   {
     //skip version and flags
     madisCurrent.skipBytes(const_VersionLength+const_FlagsLength);
     // The entry count comes from the stream. Zero or a negative count leaves the entry vector
     // empty.
     m_iNumEntries = madisCurrent.readInt();
     long lSizeOfChilds = 0,lBytes=0;
     for(int i=0;i < m_iNumEntries;i++)
     {
       int iHdrSize = 8;
       //it is handy even for Large Data Size, because we need to calculate
       //the total number of DataSizes.
       long lTotal = (long)madisCurrent.readInt();
       FourCC fcc = madisCurrent.readFourCC();
       if(lTotal == 1L)
       {
         //large DataSize
         lTotal = madisCurrent.readLong();
         iHdrSize += 8;
       }

       // uuid entries carry a 16-byte user type after the code, making the header 24 bytes, or 32
       // with a large size.
       if(fcc.intValue() == 1970628964) // uuid
       {
         //skip the user type
         madisCurrent.skip(16L);
         iHdrSize += 16;
       }

       //lSizeOfChilds indicates the total size of childs
       lSizeOfChilds += lTotal;
       // The header has already been read here, so the entry is given its header size and parses
       // only its body.
       Mp4Atom atom = atomDispatcher(fcc, lTotal, iHdrSize);
       if(atom == null)
         throw new IOException("Invalid Sample Entry:"+fcc.toString());
       else
       {
         long lAtomRead = atom.parseAtom(madisCurrent);
         lBytes += lAtomRead;
         //add atom into atom vector
         m_vctAtoms.addElement(atom);
       }//end if
     }//end for

     // Returns the declared atom size, whatever the entries actually consumed.
     return m_lAtomSize;
   }

   private static final int const_VersionLength = 1;
   private static final int const_FlagsLength = 3;
   private static final int const_Mp4aReservedLength = 20;
   private static final int const_Mp4vReservedLength = 70;
   private static final int const_Mp4sReservedLength = 0;  //do not know the length
   /**
    * Reserved length of 3gp sample entries (H263 and AMR)
    */
   private static final int const_3gpReservedLength = 16;
   private int m_iNumEntries;
}
