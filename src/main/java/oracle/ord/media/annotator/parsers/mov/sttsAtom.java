package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Time to sample atom: version (1 byte), flags (3 bytes), number of
 * entries (4 bytes), then per entry a sample count (4 bytes) and the
 * duration of each of these samples (4 bytes).
 */
public class sttsAtom extends Atom
{
    private int[] m_aiSampleCount;
    private int[] m_aiSampleDuration;

    public sttsAtom (FourCC fccAtom, int nsize, QtParser parser)
    {
        super (fccAtom, nsize, parser);
    }

    public long ParseAtom (MADataInputStream madis) throws IOException
    {
        int nEntries = ReadEntryCount (madis, 8);
        m_aiSampleCount    = new int[nEntries];
        m_aiSampleDuration = new int[nEntries];
        for (int i = 0; i < nEntries; i++)
        {
            m_aiSampleCount[i]    = madis.readInt ();
            m_aiSampleDuration[i] = madis.readInt ();
        }
        return m_iAtomSize;
    }

    /**
     * @param nSampleNumber A 1-based sample number (1..N)
     * @return the start of the sample in the media time scale
     */
    public int GetSampleStartTime (int nSampleNumber)
    {
        int iTime = 0;
        for (int i = 0; i < m_aiSampleCount.length; i++)
        {
            if (nSampleNumber <= m_aiSampleCount[i])
            {
                return iTime + (nSampleNumber - 1) * m_aiSampleDuration[i];
            }
            iTime += m_aiSampleCount[i] * m_aiSampleDuration[i];
            nSampleNumber -= m_aiSampleCount[i];
        }
        return iTime;
    }

    /**
     * @param nSampleNumber A 1-based sample number (1..N)
     */
    public int GetSampleDuration (int nSampleNumber)
    {
        for (int i = 0; i < m_aiSampleCount.length; i++)
        {
            if (nSampleNumber <= m_aiSampleCount[i])
            {
                return m_aiSampleDuration[i];
            }
            nSampleNumber -= m_aiSampleCount[i];
        }
        return 0;
    }
}
