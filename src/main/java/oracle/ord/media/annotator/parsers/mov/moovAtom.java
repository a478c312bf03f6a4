package oracle.ord.media.annotator.parsers.mov;

import oracle.ord.media.annotator.types.FourCC;

/**
 * Movie atom: holds the movie header, the traks and the movie user data.
 */
public class moovAtom extends ContainerAtom
{
    public moovAtom (FourCC fccAtom, int nsize, QtParser parser)
    {
        super (fccAtom, nsize, parser, null);
        m_qtp.setBMoovFound ();
    }
}
