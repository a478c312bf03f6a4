package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Sample Descriptor Atom
 */
public class stsdAtom extends Atom
{
    private static final int const_VersionLength = 1;
    private static final int const_FlagsLength = 3;
    private int m_iNumEntries; 
    private SampDesc[] m_sdSampDesc; 

    // media type of the parent trak
    private FourCC m_fccMediaType; 

    /**
     * Constructor
     * 
     * @param fccAtom FourCC identifying the atom to be created
     * @param nsize Size of the data block associated with the Atom
     * @param parser Creator Parser
     * @param fccMedType Media header type of parent trak (right below stbl) 
     */
    public stsdAtom (FourCC fccAtom, int nsize, QtParser parser, FourCC fccMedType)
    {
        super (fccAtom, nsize, parser);

        m_fccMediaType = fccMedType; 
    }

    /** ParseAtom implementation for stsdAtom
     * The algorithm for parse the description table:
     * 1) Skip the 4 bytes which contains the version and flags
     * 2) Read the number of entries in the table
     * 3) Allocate a sampledescription object
     *     
     * The overall layout of stsdAtom is as follows:
     * Data is represented as container: total size (4 bytes)
     *                                  type       (4 bytes FourCC)
     *                                  data   (size-(size+type) bytes)
     *  stsd - Sample Description Atom
     *  Contains header(size,type), 1 byte version, 3 bytes flags
     *  4 byte field indicating number of entries
     * +4 bytes for number of entries
     * +for each entry:
     * +---------------------------------+
     * |        descriptor size          | 4 bytes
     * +---------------------------------+
     * |        data format              | 4 bytes
     * +---------------------------------+
     * |        reserved                 | 4 bytes (sbz)
     * +---------------------------------+
     * |        reserved                 | 2 bytes (sbz)
     * +---------------------------------+
     * |        data ref index           | 2 bytes
     * =================================+
     * |        format specific data     |
     * +---------------------------------+
     *
     * @see Atom#ParseAtom(MADataInputStream)
     */
    public long ParseAtom (MADataInputStream madis) throws IOException 
    {
        int nEntry = 0;
        // skip over the first four bytes:
        // Version (1 byte) + Flags (3 bytes)
        madis.skipBytes (const_VersionLength + const_FlagsLength);

        // Number of sample descriptor entries
        m_iNumEntries = madis.readInt ();

        // every entry occupies at least one byte of the atom data
        if (m_iNumEntries < 0 || m_iNumEntries > m_iSizeLeft)
        {
            throw new IOException ("Invalid number of sample descriptions in stsd Atom: " + m_iNumEntries);
        }

        m_sdSampDesc = new SampDesc[m_iNumEntries];
        // Parse each of the sample description entries
        for (nEntry = 0; nEntry < m_iNumEntries; nEntry++)
        {
            // based on the media type of the trak, instantiate one of the
            // sample descriptors
            switch (m_fccMediaType.intValue())
            {
                case 1952807028: // 'text'
                    m_sdSampDesc[nEntry] = new TextSampDesc(madis);
                break;
                                    
                case 1986618469: // 'vide'
                    m_sdSampDesc[nEntry] = new VideoSampDesc(madis);
                break;
                                        
                case 1936684398: // 'soun'
                    m_sdSampDesc[nEntry] = new SoundSampDesc(madis);
                break;

                default:
                    DebugLog("stsdAtom.java: Invalid media type"+ m_fccMediaType + "("+m_fccMediaType.intValue()+")" );
                    m_sdSampDesc[nEntry] = new SampDesc(madis);
            }
        }

        return m_iAtomSize;
    }

    public void SaveIntoAnnotation( Annotation ann )
    {
      for (int nEntry = 0 ; nEntry < m_iNumEntries ; nEntry++ )
      {

           m_sdSampDesc[nEntry].SaveIntoAnnotation(ann);
      }
    }
    /* Redefine the Print method to be used by the class
     * which extends Atom. Also print the data for the 
     * descriptor table
     */ 
    public void Print()
    {
        super.Print ();

        for (int nEntry = 0 ; nEntry < m_iNumEntries ; nEntry++ )
        {
           Print ("Printing Sample Description #" + nEntry);
           m_sdSampDesc[nEntry].Print();
        }

    }
}
