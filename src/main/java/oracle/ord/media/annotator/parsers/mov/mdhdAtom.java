package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.QTLanguage;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Media header atom: laid out as the movie header up to the duration,
 * followed by the language (2 bytes).
 */
public class mdhdAtom extends mvhdAtom
{
    private short m_sLanguage;

    public mdhdAtom (FourCC fccAtom, int nsize, QtParser parser)
    {
        super (fccAtom, nsize, parser);
    }

    public long ParseAtom (MADataInputStream madis) throws IOException
    {
        super.ParseAtom (madis);
        m_sLanguage = madis.readShort ();
        return m_iAtomSize;
    }

    public void SaveIntoAnnotation (Annotation ann)
    {
        super.SaveIntoAnnotation (ann);
        ann.setAttribute ("MEDIA_LANGUAGE", new QTLanguage (m_sLanguage).toString ());
    }
}
