package oracle.ord.media.annotator.parsers.mov;

import oracle.ord.media.annotator.types.FourCC;

/**
 * Sample table atom. It registers itself with the parser, which reads
 * the sample tables of text traks for the sample extraction.
 */
public class stblAtom extends ContainerAtom
{
    public stblAtom (FourCC fccAtom, int nsize, QtParser parser, trakAtom trak)
    {
        super (fccAtom, nsize, parser, trak);
        m_qtp.getStbls ().addElement (this);
    }

    public int getTimeScale ()
    {
        return m_trak.getTimeScale ();
    }

    public int getTrackID ()
    {
        return m_trak.getTrackID ();
    }

    public boolean hasMediaType (int iMediaType)
    {
        return m_trak.getMediaType ().intValue () == iMediaType;
    }

    public stscAtom GetstscAtom ()
    {
        return (stscAtom) FindChild (1937011555);
    }

    public stcoAtom GetstcoAtom ()
    {
        return (stcoAtom) FindChild (1937007471);
    }

    public stszAtom GetstszAtom ()
    {
        return (stszAtom) FindChild (1937011578);
    }

    public sttsAtom GetsttsAtom ()
    {
        return (sttsAtom) FindChild (1937011827);
    }
}
