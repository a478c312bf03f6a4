package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Track header atom: version (1 byte), flags (3 bytes), creation time
 * (4 bytes), modification time (4 bytes), track ID (4 bytes), ...
 */
public class tkhdAtom extends Atom
{
    int m_iTrackID;

    public tkhdAtom (FourCC fccAtom, int nsize, QtParser parser)
    {
        super (fccAtom, nsize, parser);
    }

    public long ParseAtom (MADataInputStream madis) throws IOException
    {
        madis.skipBytes (12);
        m_iTrackID = madis.readInt ();
        return m_iAtomSize;
    }

    public void SaveIntoAnnotation (Annotation ann)
    {
        ann.setAttribute ("MEDIA_TRACK_ID", new Integer (m_iTrackID));
    }
}
