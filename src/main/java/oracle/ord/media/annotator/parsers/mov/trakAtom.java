package oracle.ord.media.annotator.parsers.mov;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactoryException;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.Status;

/**
 * Track atom. Its atoms save into a sub annotation of the movie
 * annotation, made by the media type of the trak.
 */
public class trakAtom extends ContainerAtom
{
    public trakAtom (FourCC fccAtom, int nsize, QtParser parser)
    {
        super (fccAtom, nsize, parser, null);
        m_trak = this;
    }

    /**
     * @return the component subtype of the media handler, 0 if it is not
     * known (yet)
     */
    FourCC getMediaType ()
    {
        hdlrAtom hdlr = (hdlrAtom) GetMdiaChild (1751411826);
        return hdlr == null ? new FourCC (0) : hdlr.m_fccSubType;
    }

    int getTrackID ()
    {
        return ((tkhdAtom) FindChild (1953196132)).m_iTrackID;
    }

    int getTimeScale ()
    {
        return ((mdhdAtom) GetMdiaChild (1835296868)).m_iTimeScale;
    }

    private Atom GetMdiaChild (int iType)
    {
        ContainerAtom mdia = (ContainerAtom) FindChild (1835297121);
        return mdia == null ? null : mdia.FindChild (iType);
    }

    public void SaveIntoAnnotation (Annotation ann)
    {
        String szAnnName;
        switch (getMediaType ().intValue ())
        {
            case 1952807028: // 'text'
                szAnnName = "TextAnn";
            break;
            case 1986618469: // 'vide'
                szAnnName = "VideoAnn";
            break;
            case 1936684398: // 'soun'
                szAnnName = "AudioAnn";
            break;
            default:
                return;
        }

        Annotation annTrack;
        try
        {
            annTrack = m_annFactory.createAnnotationByName (szAnnName);
        }
        catch (AnnotationFactoryException afE)
        {
            Status.getStatus ().ReportError ((short) 0, afE);
            return;
        }
        ann.addSubAnnotation (annTrack);

        // the parser extracts the samples of text tracks
        if (szAnnName.equals ("TextAnn"))
        {
            annTrack.setParser (m_qtp);
        }
        super.SaveIntoAnnotation (annTrack);
    }
}
