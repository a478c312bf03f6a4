package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;
import java.util.Enumeration;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactoryException;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Media data atom. Parsed twice: while the movie is parsed, and again to
 * read the text samples the parser requests (QtParser.getSerqt).
 */
public class mdatAtom extends Atom
{
    private boolean m_bParsed = false;

    public mdatAtom (FourCC fccAtom, int nsize, QtParser parser)
    {
        super (fccAtom, nsize, parser);
    }

    /**
     * On the first call the atom registers with the parser. When the moov
     * was already read the parsing stops here, so the stream stays at the
     * media data; otherwise the data is skipped.
     * On the second call the requested text samples are read into
     * TextSampleAnns, which are handed to the parser by track.
     */
    public long ParseAtom (MADataInputStream madis) throws IOException
    {
        if (!m_bParsed)
        {
            m_bParsed = true;
            m_qtp.setMdat (this);
            if (m_qtp.getBMoovFound ())
            {
                throw new QtParser.ParsingSuspended ("the movie data follows");
            }
            return super.ParseAtom (madis);
        }

        QtParser.SampleAnnsInTracks sat = new QtParser.SampleAnnsInTracks ();
        int  iChunkOffset = 0;
        long lSampleOffset = 0;
        for (Enumeration e = m_qtp.getSerqt ().elements (); e.hasMoreElements (); )
        {
            SampleExtractionRequest r = (SampleExtractionRequest) e.nextElement ();
            // the samples of a chunk follow each other
            if (r.m_iChunkOffset != iChunkOffset)
            {
                iChunkOffset  = r.m_iChunkOffset;
                lSampleOffset = iChunkOffset;
            }
            long lPos = madis.getBytesRead ();
            if (lSampleOffset >= lPos)
            {
                madis.skipBytes (lSampleOffset - lPos);
            }
            else
            {
                madis.seek (lSampleOffset);
            }
            lSampleOffset += r.m_iSampleSize;

            // a text sample: 16 bit length and the text
            int iLength = madis.readUnsignedShort ();
            String szText = m_qtp.createStringWithStreamEncoding (madis.readByteArray (iLength));

            Annotation ann;
            try
            {
                ann = m_annFactory.createAnnotationByName ("TextSampleAnn");
            }
            catch (AnnotationFactoryException afE)
            {
                throw new IOException ("Cannot create a text sample annotation", afE);
            }
            ann.setAttribute ("TEXTSAMPLE_VALUE", szText);
            ann.setAttribute ("SAMPLE_TIMESTAMP", new TimeCodeString (r.m_iStartTime, r.m_iTimeScale));
            ann.setAttribute ("MEDIA_TIMESCALE", new Float (r.m_iTimeScale));
            ann.setAttribute ("MEDIA_DURATION", new TimeCodeString (r.m_iDuration, r.m_iTimeScale));
            sat.put (r.m_trackID, ann);
        }
        m_qtp.setTextSamplesForAllTrakcs (sat);
        return m_iAtomSize;
    }
}
