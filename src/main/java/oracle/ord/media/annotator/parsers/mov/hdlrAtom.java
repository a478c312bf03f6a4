package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Handler reference atom: version (1 byte), flags (3 bytes), component
 * type (4 bytes), component subtype (4 bytes), ...
 * The subtype of the media handler is the media type of the trak
 * ('vide', 'soun', 'text', ...).
 */
public class hdlrAtom extends Atom
{
    FourCC m_fccSubType;

    public hdlrAtom (FourCC fccAtom, int nsize, QtParser parser)
    {
        super (fccAtom, nsize, parser);
    }

    public long ParseAtom (MADataInputStream madis) throws IOException
    {
        madis.skipBytes (8);
        m_fccSubType = madis.readFourCC ();
        return m_iAtomSize;
    }
}
