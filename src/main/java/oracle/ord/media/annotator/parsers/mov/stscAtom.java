package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Vector;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Sample to chunk atom: version (1 byte), flags (3 bytes), number of
 * entries (4 bytes), then per entry the first chunk (4 bytes), the samples
 * per chunk (4 bytes) and the sample description ID (4 bytes).
 */
public class stscAtom extends Atom
{
    private Vector m_vctSampleToChunk;

    public stscAtom (FourCC fccAtom, int nsize, QtParser parser)
    {
        super (fccAtom, nsize, parser);
    }

    public long ParseAtom (MADataInputStream madis) throws IOException
    {
        int nEntries = ReadEntryCount (madis, 12);
        m_vctSampleToChunk = new Vector ();
        for (int i = 0; i < nEntries; i++)
        {
            m_vctSampleToChunk.addElement (new SampleToChunkEntry (madis.readInt (), madis.readInt ()));
            madis.skipBytes (4);
        }
        return m_iAtomSize;
    }

    /**
     * @return the entries (SampleToChunkEntry) in file order
     */
    public Vector GetSampleToChunkTable ()
    {
        return m_vctSampleToChunk;
    }

    public static class SampleToChunkEntry
    {
        private int m_iFirstChunk;
        private int m_iSamplesPerChunk;

        SampleToChunkEntry (int iFirstChunk, int iSamplesPerChunk)
        {
            m_iFirstChunk      = iFirstChunk;
            m_iSamplesPerChunk = iSamplesPerChunk;
        }

        /* 1-based number of the first chunk of the entry */
        public int GetFirstChunk ()
        {
            return m_iFirstChunk;
        }

        public int GetSamplesPerChunk ()
        {
            return m_iSamplesPerChunk;
        }
    }
}
