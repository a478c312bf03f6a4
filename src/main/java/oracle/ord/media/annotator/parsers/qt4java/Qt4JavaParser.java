package oracle.ord.media.annotator.parsers.qt4java;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Hashtable;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.descriptors.DescriptorException;
import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;

import quicktime.QTException;
import quicktime.QTSession;
import quicktime.io.OpenMovieFile;
import quicktime.io.QTFile;
import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;
import quicktime.std.movies.media.Media;
import quicktime.std.movies.media.TextMedia;

/**
 * The Qt4JavaParser opens a movie file with the QuickTime4Java API. The
 * movie user data goes into the root annotation, and each text track gets
 * a TextTrackHandler, which adds its TextAnn and extracts its samples.
 */
public class Qt4JavaParser extends Parser
{
  /**
   * Seconds from 1904-01-01, where QuickTime times start, to 1970-01-01
   */
  private static final long MAC_TIME_OFFSET = 2082844800L;

  /**
   * The track handlers keyed by the annotation of their track; a handler is
   * removed when its samples are extracted.
   */
  private Hashtable m_htHandlers = new Hashtable();


  /**
   * Converts a QuickTime time (unsigned seconds since 1904) into
   * milliseconds since 1970.
   */
  public static long convertTime(int macTime)
  {
    return ((macTime & 0xFFFFFFFFL) - MAC_TIME_OFFSET) * 1000L;
  }

  public void parse() throws ParserException
  {
    // The movie is opened from its file, so only local media can be parsed.
    URL url = m_annInst.getURL();
    if (url == null || !url.getProtocol().equals("file"))
      throw new ParserException("Qt4JavaParser can only parse local movie files");

    try
    {
      QTSession.open();
      Movie movie = Movie.fromFile(OpenMovieFile.asRead(new QTFile(new File(url.toURI()).getPath())));

      (new UserDataHandler(movie, m_annInst)).parse();

      // Track indexes are 1-based; tracks of other media are left out.
      for (int i = 1; i <= movie.getTrackCount(); i++)
      {
        Track track = movie.getIndTrack(i);
        if (Media.fromTrack(track) instanceof TextMedia)
        {
          TrackHandler th = new TextTrackHandler(this, movie, track,
            track.getID(), m_annInst, m_pd, m_annTaskMan, m_annFactory);
          th.parse();
          m_htHandlers.put(th.getAnnotation(), th);
        }
      }
    }
    catch (QTException qte)
    {
      throw new ParserException("Cannot read the movie", qte);
    }
    catch (URISyntaxException use)
    {
      throw new ParserException("Cannot read the movie", use);
    }
  }

  /**
   * Nothing to do: the handlers store what they find while they parse.
   */
  public void saveToAnnotation()
  {
  }

  public boolean isExtractable(Annotation ann)
  {
    if (!m_htHandlers.containsKey(ann))
      return false;

    try
    {
      return m_pd.isEnabledAndExecutable("ExtractTextTrack");
    }
    catch (DescriptorException de)
    {
      return false;
    }
  }

  public void extractSamples() throws ParserException
  {
    TrackHandler th = (TrackHandler)m_htHandlers.remove(m_annInst);
    if (th == null)
      throw new ParserException("No samples to extract from this annotation");

    th.setAnnTaskManager(m_annTaskMan);
    th.extractSamples();
  }

  public void close()
  {
    super.close();
    QTSession.close();
  }
}
