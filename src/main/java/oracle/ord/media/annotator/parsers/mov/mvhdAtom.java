package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Movie header atom: time scale and duration of the movie.
 * <pre>
 *  version (1 byte), flags (3 bytes), creation time (4 bytes),
 *  modification time (4 bytes), time scale (4 bytes), duration (4 bytes), ...
 * </pre>
 */
public class mvhdAtom extends Atom
{
    protected int m_iTimeScale;
    protected int m_iDuration;

    public mvhdAtom (FourCC fccAtom, int nsize, QtParser parser)
    {
        super (fccAtom, nsize, parser);
    }

    public long ParseAtom (MADataInputStream madis) throws IOException
    {
        madis.skipBytes (12);
        m_iTimeScale = madis.readInt ();
        m_iDuration  = madis.readInt ();
        return m_iAtomSize;
    }

    public void SaveIntoAnnotation (Annotation ann)
    {
        ann.setAttribute ("MEDIA_TIMESCALE", new Float (m_iTimeScale));
        ann.setAttribute ("MEDIA_DURATION", new TimeCodeString (m_iDuration, m_iTimeScale));
    }
}
