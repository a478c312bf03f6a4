package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Mp4 Media Header Atom: the movie header fields for one track,
 * followed by the language of the track
 */
public class Mp4MdhdAtom extends Mp4MvhdAtom
{
    /**
     * ISO 639-2/T language code, e.g. "eng" or "und"
     */
    private String m_szLanguage;

    /**
     * Constructs object
     * @param fccAtom four CC
     * @param lAtomSize size of atom
     * @param iHdrSize size of header
     * @param mp4p Mp4Parser
     */
    public Mp4MdhdAtom(FourCC fccAtom, long lAtomSize, int iHdrSize, Mp4Parser mp4p)
    {
        super(fccAtom, lAtomSize, iHdrSize, mp4p);
    }

    /**
     * Parse Mp4MdhdAtom
     * @param dataStream
     * @return m_lAtomSize
     * @exception IOException
     */
    public long parseAtom(MADataInputStream dataStream) throws IOException
    {
        dataStream.startBlock(m_lSizeLeft);
        parseTimes(dataStream);
        // a pad bit, then three characters of 5 bits each, stored less 0x60
        int iLanguage = dataStream.readUnsignedShort();
        m_szLanguage = "" + (char) ((iLanguage >> 10 & 0x1F) + 0x60)
                          + (char) ((iLanguage >> 5 & 0x1F) + 0x60)
                          + (char) ((iLanguage & 0x1F) + 0x60);
        dataStream.endBlock(m_fccAtom);
        return m_lAtomSize;
    }

    /**
     * Saves time scale, duration and language into the track annotation
     * @param annotation
     */
    public void saveIntoAnnotation(Annotation annotation)
    {
        super.saveIntoAnnotation(annotation);
        // Mp4TrakAtom copies it on to the movie annotation
        annotation.setAttribute("MEDIA_LANGUAGE", m_szLanguage);
    }
}
