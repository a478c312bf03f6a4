package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;
import java.util.Enumeration;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactoryException;
import oracle.ord.media.annotator.types.FourCC;

/**
 * Mp4TrakAtom is derived from Mp4Atom, it serves as container
 * of such atoms as tkhd, mdia.
 */
public class Mp4TrakAtom extends Mp4Atom
{
    /**
     * Gets MDIA atom.
     * @return Mp4MdiaAtom MDIA atom
     */
    Mp4MdiaAtom getMdiaAtom()
    {
      return m_mdiaAtom;
    }

    /**
     * Constructs object
     * @param fccAtom four CC
     * @param lAtomSize size of atom
     * @param iHdrSize size of header
     * @param mp4p Mp4Parser
     */
    public Mp4TrakAtom(FourCC fccAtom, long lAtomSize, int iHdrSize, Mp4Parser mp4p)
    {
      super(fccAtom, lAtomSize, iHdrSize, mp4p);
    }

    /**
     * According to the Atom Type(byType), create different atoms
     * @param fcc The atom type
     * @param lTotal The number of bytes of Data Size
     * @param iHdrSize The size of the Header Infor
     * @return Mp4Atom return the correspondent Atom
     */
    protected Mp4Atom atomDispatcher(FourCC fcc, long lTotal, int iHdrSize)
    {
      switch(fcc.intValue())
      {
        case 1835297121: // mdia
          // A repeated mdia or tkhd replaces the earlier one.
          m_mdiaAtom = new Mp4MdiaAtom(fcc, lTotal, iHdrSize, m_mp4p);
          return m_mdiaAtom;
        case 1953196132: // tkhd
         m_tkhdAtom = new Mp4TkhdAtom(fcc, lTotal, iHdrSize, m_mp4p);
         return m_tkhdAtom;
       default:
         return new Mp4LeafAtom(fcc, lTotal, iHdrSize, m_mp4p);
      }//switch ends
    }

      /**
       * Save all parsed information to Annotation
       *
       * @param annCurrent Annotation where values should be saved
       */
      public void saveIntoAnnotation(Annotation annCurrent)
      {
        //need to distinguish the media type(audio/image/video)
        Annotation subAnn = null;
        // Requires mdia, minf and stbl to be present; only stsd is tested for null.
        Mp4StsdAtom stsdAtom
          = m_mdiaAtom.getMinfAtom().getStblAtom().getStsdAtom();
        // Without stsd nothing is saved for this track, not even the base attributes.
        if(stsdAtom == null)
          return;
        //Get all children entries of STSD atom
        Enumeration enumSampleEntry = stsdAtom.getSampleEntries().elements();
        //loop children entries
        while(enumSampleEntry.hasMoreElements())
        {
          //Get Entry atoms
          Mp4Atom atom = (Mp4Atom)enumSampleEntry.nextElement();
          //if entry is sample entry, get its media type and create sub annotation
          if(atom instanceof Mp4SampleEntry)
          {
            //switch the media type, and create sub annotation
            switch(((Mp4SampleEntry)atom).getMediaType())
            {
              case 0: // audio
                subAnn = createSubAnnotation(
                          annCurrent, "Mp4AudioAnn");
                break;
              case 1: // visual
                subAnn = createSubAnnotation(
                          annCurrent, "Mp4VisualAnn");
                break;
              case 2: // video
                subAnn = createSubAnnotation(
                          annCurrent, "Mp4VideoAnn");
                break;
              default:
                //create subAnn with null
                subAnn = null;
            }
            //when we get subAnn then break out of loop
            if(subAnn!=null)
              break;
          }
        }
        //when subAnn is not null, get its attribute language info
        if(subAnn != null)
        {
          //invoke super class to set sub annotation
          super.saveIntoAnnotation(subAnn);
          //get the language info
          Object objLang = subAnn.getAttribute("MEDIA_LANGUAGE");
          if(objLang != null)
            //set attribute to parent annotation object
            annCurrent.setAttribute("MEDIA_LANGUAGE", objLang);
        }
      }

    /**
     * check mandatory atom, if it doesn't exist, throw parser exception
     * @throws IOException Mandatory atom doesn't exist
     */
    protected void checkMandatoryAtoms() throws IOException
    {
      // tkhd is checked before mdia, so a trak lacking both reports the tkhd error.
      if(m_tkhdAtom == null)
        throw new IOException("Missing tkhd atom in trak atom");
      m_tkhdAtom.checkMandatoryAtoms();
      if(m_mdiaAtom == null)
        throw new IOException("Missing mdia atom in trak atom");
      m_mdiaAtom.checkMandatoryAtoms();
    }

    /**
     * Create sub annotation according to sub annotation name
     *
     * @param annCurrent Annotation object
     * @param annTypeName String sub annotation object name
     * @return Annotation sub annotation object
     */
    private Annotation createSubAnnotation(Annotation annCurrent, String annTypeName)
    {
      Annotation subAnnotation = null;
      try
      {
        // If the factory fails, the error is reported and null is returned, so the caller tries
        // the next entry.
        subAnnotation = m_annFactory.createAnnotationByName(annTypeName);
      }
      catch(AnnotationFactoryException exAnnF)
      {
        m_sStatus.ReportError((short) 0, exAnnF);
      }
      //set the sub annotation into parent annotation
      if(subAnnotation != null)
        annCurrent.addSubAnnotation(subAnnotation);
      //return annotation object got
      return subAnnotation;
    }

    private Mp4TkhdAtom m_tkhdAtom = null;
    private Mp4MdiaAtom m_mdiaAtom = null;
}
