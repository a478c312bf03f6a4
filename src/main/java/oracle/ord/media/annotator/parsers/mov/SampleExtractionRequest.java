package oracle.ord.media.annotator.parsers.mov;

import java.util.Vector;

/**
 * A text sample to be read from the mdat: where it lies and the times and
 * track that go into its annotation.
 */
public class SampleExtractionRequest
{
    int     m_iStartTime;
    int     m_iDuration;
    // file offset of the chunk that holds the sample
    int     m_iChunkOffset;
    int     m_iSampleSize;
    int     m_iTimeScale;
    Integer m_trackID;

    public SampleExtractionRequest (int iStartTime, int iDuration, int iChunkOffset,
                                    int iSampleSize, int iTimeScale, Integer trackID)
    {
        m_iStartTime   = iStartTime;
        m_iDuration    = iDuration;
        m_iChunkOffset = iChunkOffset;
        m_iSampleSize  = iSampleSize;
        m_iTimeScale   = iTimeScale;
        m_trackID      = trackID;
    }

    /**
     * Inserts the request after all the requests whose chunk does not lie
     * behind its own, so the mdat is read in file order and the samples of
     * a chunk stay in the order they were added.
     */
    public static void AddSortedRequest (Vector v, SampleExtractionRequest request)
    {
        int i = v.size ();
        while (i > 0 && ((SampleExtractionRequest) v.elementAt (i - 1)).m_iChunkOffset > request.m_iChunkOffset)
        {
            i--;
        }
        v.insertElementAt (request, i);
    }
}
