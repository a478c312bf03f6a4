package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Mp4SampleEntry is a sample entry within the stsd atom,
 *  holding the esds atom of the entry
 */

public class Mp4SampleEntry extends Mp4Atom
{
    /**
     * constant value
     */
    protected final static int const_iCommonEntryLength = 8;

    /**
     * Mp4SampleEntry constructor.
     *
     * @param fcc four CC
     * @param lAtomSize size of atom
     * @param iHdrSize size of header
     * @param iReservedLength reserved length
     * @param mp4p Mp4 Parser
     */
    public Mp4SampleEntry(FourCC fcc, long lAtomSize, int iHdrSize,
                  int iReservedLength, Mp4Parser mp4p)
    {
      super(fcc, lAtomSize, iHdrSize, mp4p);
      m_iReservedLength = iReservedLength;
    }

    /**
     * Get the media type according to the ESDS parsed at esds atom
     *
     * @return int media type of each entry
     */
    public int getMediaType()
    {
        if(m_esdsAtom != null)
            return m_esdsAtom.getMediaType();

        // -1 means no esds was parsed; Mp4TrakAtom treats it as an unrecognised media type.
        return -1;
    }

    /**
     * Parse its own atoms
     *
     * @param madisCurrent data input stream
     * @return long the number of data parsed
     *
     * @throws IOException if an I/O error occurs
     */
    public long parseAtom(MADataInputStream madisCurrent) throws IOException
    {
      // The block is bounded by the bytes left in this entry and is closed by endBlock below.
      madisCurrent.startBlock(m_lSizeLeft);

      //skip the common entry fields, then the reserved bytes of this entry
      madisCurrent.skipBytes(const_iCommonEntryLength);
      // The reserved length depends on the entry type and is chosen by Mp4StsdAtom.
      madisCurrent.skipBytes(m_iReservedLength);

      FourCC fcc = null;
      int iHdrSize = 8;
      long lTotal = (long)madisCurrent.readInt();
      fcc = madisCurrent.readFourCC();
      // A size of 1 means a 64-bit size follows, so the header grows from 8 to 16 bytes.
      if(lTotal == 1L)
      {
         //large DataSize
         lTotal = madisCurrent.readLong();
         iHdrSize += 8;
      }

      // uuid adds a 16-byte user type: the header becomes 24 bytes, or 32 with a large size.
      if(fcc.intValue() == 1970628964) // uuid
      {
         //skip the user type
         madisCurrent.skip(16L);
         iHdrSize += 16;
      }
      // The first child after the reserved bytes must be esds; any other code fails the whole
      // parse.
      if(fcc.intValue() != 1702061171) // esds
        throw new IOException("Invalid ESDS atom code");
      m_esdsAtom = new Mp4EsdsAtom(fcc, lTotal, iHdrSize, m_mp4p);
      m_esdsAtom.parseAtom(madisCurrent);

      madisCurrent.endBlock(m_fccAtom);
      // Returns the declared atom size, not the count of bytes actually read.
      return m_lAtomSize;
    };

    /**
     * Save all parsed information to Annotation
     *
     * @param annCurrent Annotation where values should be saved
     */
    public void saveIntoAnnotation(Annotation annCurrent)
    {
      // Needs parseAtom to have set m_esdsAtom.
      m_esdsAtom.setAnnotationFactory(m_annFactory);
      m_esdsAtom.saveIntoAnnotation(annCurrent);
    }

    /**
     * Esds Atom parsed within this Sample entry
     */
    private Mp4EsdsAtom m_esdsAtom = null;

    /**
     * Reserved bytes only defined within each sample entry
     * in case of 3gp entries (h263, amr), its reserved length is 16,
     * in case of "mp4a", its reserved length is 20
     * in case of "mp4v", its reserved length is 70
     * in case of "mp4s", its reserved length is 0
     */
    protected int m_iReservedLength;
};
