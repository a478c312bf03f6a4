package oracle.ord.media.annotator.parsers.qt4java;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.descriptors.ParserDesc;
import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactory;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactoryException;
import oracle.ord.media.annotator.parsers.ParserException;

import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;

/**
 * Base class of the handlers that process one track of a movie with the
 * QuickTime4Java API.
 */
public abstract class TrackHandler
{
  protected Qt4JavaParser     m_qtjp = null;
  protected Track             m_track = null;
  protected int               m_iTrackID = 0;
  protected Annotation        m_ann = null;
  protected ParserDesc        m_pd = null;
  protected AnnTaskManager    m_annTaskMan = null;
  protected AnnotationFactory m_annFactory = null;


  /**
   * Constructor; ann is the annotation the track annotation is added to. The
   * movie is not needed by the text track handler.
   */
  public TrackHandler(Qt4JavaParser qtjp, Movie movie, Track track,
    int iTrackID, Annotation ann, ParserDesc pd, AnnTaskManager annTaskMan,
    AnnotationFactory annFactory)
  {
    m_qtjp = qtjp;
    m_track = track;
    m_iTrackID = iTrackID;
    m_ann = ann;
    m_pd = pd;
    m_annTaskMan = annTaskMan;
    m_annFactory = annFactory;
  }

  public abstract void parse() throws ParserException;

  public abstract void extractSamples() throws ParserException;

  /**
   * The annotation the handler works on; after parse, the track annotation.
   */
  public Annotation getAnnotation()
  {
    return m_ann;
  }

  /**
   * Extraction reports its progress to the task manager it is given here.
   */
  public void setAnnTaskManager(AnnTaskManager annTaskMan)
  {
    m_annTaskMan = annTaskMan;
  }

  /**
   * Creates the annotation of a track as a sub-annotation of parent. Its
   * parser is the Qt4JavaParser, so that its samples can be extracted.
   */
  protected Annotation createAnnForTrack(Annotation parent, String annName)
    throws ParserException
  {
    Annotation ann;
    try
    {
      ann = m_annFactory.createAnnotationByName(annName);
    }
    catch (AnnotationFactoryException afe)
    {
      throw new ParserException("Cannot create the track annotation", afe);
    }
    parent.addSubAnnotation(ann);
    ann.setParser(m_qtjp);
    return ann;
  }
}
