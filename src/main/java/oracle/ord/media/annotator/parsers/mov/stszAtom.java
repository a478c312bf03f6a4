package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/** 
 * Implementation for stszAtom
 */
public class stszAtom extends Atom
{
    private static final int const_iVersionLength = 1;
    private static final int const_iFlagsLength = 3;
    private static final int const_iSampleSizeLength = 4;
    private byte m_bVersion;
    private byte[] m_iFlags;
    private int m_iSampleSize;
    public  int m_iNumberOfEntries;
    public  Vector m_vSampleSizeTable;

    /** 
     * Constructor
     * 
     * @param fccAtom  Fourcc identifying the atom to be created
     * @param nsize    Size of the data block associated with the Atom
     * @param parser   Creator Parser
     */
    public stszAtom (FourCC fccAtom, int nsize, QtParser parser)
    {
        super (fccAtom, nsize, parser); 
    }

    /** ParseAtom implementation for stszAtom
     * The algorithm for parsing the size sample table:
     * 1) Skip the version byte
     * 2) Skip the next three bytes for flags
     * 3) Read the next 4 bytes for specifying a sample size because
     * all samples in the size table are of a fixed size if
     * this value is non-zero
     * 4) read the next 4 bytes and construct the sample size table
     * of sampleCount integers
     *
     * <B>Layout</B>
     * <pre>
     *  stsz - Sample Size Atom
     *  Contains header(size,type), 1 byte version, 3 bytes flags
     *  -------------------------------------- 
     *   Sample Size               (4 bytes)
     *   Sample Count              (4 bytes)
     *  +Sample Size Table         (4*SampleCount bytes)
     * </pre>
     * @see Atom#ParseAtom(MADataInputStream)
     */
    public long ParseAtom( MADataInputStream madis) throws IOException 
    {
        // parse within a block bounded by the atom size
        madis.startBlock(m_iSizeLeft);

        // skip the version and flags section
        madis.skipBytes (const_iVersionLength + const_iFlagsLength);

        // Read the sample size. If this is not 0
        // then all samples are of that size, so
        // no more need to parse the sample size table
        m_iSampleSize = madis.readInt ();

        if (m_iSampleSize != 0) {
           // skip over the rest of the table
           int iSkipAmt 
                = m_iSizeLeft
                  -const_iVersionLength
                  -const_iFlagsLength
                  -const_iSampleSizeLength;

           if (iSkipAmt > 0) {
              madis.skipBytes (iSkipAmt);
           } // end if
        } else { // not fixed size
           m_iNumberOfEntries = madis.readInt ();

           // Create a new vector to store table entries
           m_vSampleSizeTable =  new Vector();

           int iNumSamplesParsed;
           // Go through loop reading in the entries
           for (iNumSamplesParsed=0;iNumSamplesParsed<m_iNumberOfEntries;
                iNumSamplesParsed++)
           {
              int iSizeI = madis.readInt ();

              m_vSampleSizeTable.addElement(new Integer (iSizeI));
           }
        } // end not fixed size

        madis.endBlock(m_fccAtom);

        return m_iAtomSize;
    }

    /* Get sample size for given sample ID
     * 
     * @param nSampleNumber A 1-based sample number (1..N)
     */
    public int GetSampleSizeFromNumber(int nSampleNumber)
    {
        if(m_iSampleSize != 0)
           return m_iSampleSize;
        else
           return ((Integer) m_vSampleSizeTable.elementAt(nSampleNumber-1)).intValue(); 
    }


    /* Redefine the Print method to be used by the class
       which extends Atom. Also print the data for the 
       sample size table
    */
    public void Print()
    {
        super.Print ();

        if(m_iSampleSize != 0)
        {
           Print ("+---------------------------------+\n"+
                      "| All Samples have size = " + m_iSampleSize + " bytes |\n"+
                      "+---------------------------------+");
           return;
        }

        Enumeration enumSTbl = m_vSampleSizeTable.elements();
        Integer valSample;
        int nSampleNumber = 1;


        Print( "+-----------------------------+\n"+
               "| Sample Number | Sample Size |\n"+
               "+-----------------------------+");
        while ( enumSTbl.hasMoreElements() )
        {
           valSample = (Integer)enumSTbl.nextElement();
           Print ("| \t" + nSampleNumber + "\t" + "| \t" + valSample.intValue() + "\t |");
           nSampleNumber++;
        }
        Print ("+-----------------------------+");

    }

}
