package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Vector;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Chunk offset atom: version (1 byte), flags (3 bytes), number of entries
 * (4 bytes), then the file offset of each chunk (4 bytes).
 */
public class stcoAtom extends Atom
{
    private Vector m_vctChunkOffsets;

    public stcoAtom (FourCC fccAtom, int nsize, QtParser parser)
    {
        super (fccAtom, nsize, parser);
    }

    public long ParseAtom (MADataInputStream madis) throws IOException
    {
        int nEntries = ReadEntryCount (madis, 4);
        m_vctChunkOffsets = new Vector ();
        for (int i = 0; i < nEntries; i++)
        {
            m_vctChunkOffsets.addElement (new Integer (madis.readInt ()));
        }
        return m_iAtomSize;
    }

    /**
     * @return the chunk offsets (Integer), indexed by chunk number - 1
     */
    public Vector GetChunkOffsetTable ()
    {
        return m_vctChunkOffsets;
    }
}
