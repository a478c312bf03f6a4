/*
 * Reads a QuickTime text track's media properties and its first sample description into fields
 * during parse, then writes them as attributes on a new track annotation. extractSamples later
 * walks the track's samples in media-time order and turns each one into a sub-annotation holding
 * its text, timestamp and duration. parse runs the user data handler on the incoming annotation
 * before m_ann is replaced by the new track annotation. extractSamples must therefore follow
 * parse, because it relies on m_tm and on the replaced m_ann. Progress is reported through the
 * task manager as one step per sample.
 */
package oracle.ord.media.annotator.parsers.qt4java;

import java.util.Date;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.descriptors.DescriptorException;
import oracle.ord.media.annotator.descriptors.ParserDesc;
import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactory;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.QTLanguage;
import oracle.ord.media.annotator.types.Rectangle;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

import quicktime.QTException;
import quicktime.qd.QDColor;
import quicktime.qd.QDFont;
import quicktime.qd.QDRect;
import quicktime.qd.text.ScrpSTElement;
import quicktime.std.StdQTConstants;
import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;
import quicktime.std.movies.media.Media;
import quicktime.std.movies.media.SampleInfo;
import quicktime.std.movies.media.TextDescription;
import quicktime.std.movies.media.TextMedia;
import quicktime.util.EndianOrder;
import quicktime.util.QTHandle;

/**
 * The TextTrackHandler handles the processing of Text tracks.
 * The QuickTime4Java API is used to process Text media.
 */
public class TextTrackHandler extends TrackHandler
{
  /**
   * TextSample Field sizes
   */
  private static final int TEXT_SAMPLE_SIZE_OFFSET = 2;

  /**
   * Various Text Face Flags
   */
  private static final int FONTFACE_FLAG_BOLD = 1;
  /**
   * Bit values of the face style mask, tested one by one in FontFace2String.
   */
  private static final int FONTFACE_FLAG_ITALIC = 2;
  private static final int FONTFACE_FLAG_UNDERLINE = 4;
  private static final int FONTFACE_FLAG_OUTLINE = 8;
  private static final int FONTFACE_FLAG_SHADOW = 16;
  private static final int FONTFACE_FLAG_CONDENSE = 32;
  private static final int FONTFACE_FLAG_EXTEND = 64;


  // Class members
  private TextMedia      m_tm = null;

  /**
   * Filled only when at least one sample description exists; saveToAnnotation reads them under the
   * same count check.
   */
  private QDColor        m_BgColor = null;
  private QDRect         m_rectBox = null;
  private int            m_iDataFormat = 0;
  private int            m_iTextJust = 0;

  /**
   * Times and durations are in media units, where m_iTimeScale units make one second.
   */
  private int            m_iDuration = 0;
  private int            m_iCreateTime = 0;
  private int            m_iModifyTime = 0;
  private int            m_iTimeScale = 0;
  private int            m_iSampDescCount = 0;
  private int            m_iLanguage = 0;

  private ScrpSTElement  m_script = null;
  private QDColor        m_fgColor = null;
  private int            m_iFace = 0;
  private int            m_iFont = 0;
  private String         m_sFontFace = null;
  private String         m_sFontName = null;
  private TextDescription m_td = null; 


  /**
   * Constructor
   *
   * @param qtjp  Must be an Qt4JavaParser object.
   * @param movie The movie being parsed.
   * @param track The track being parsed.
   * @param iTrackID Trackid of this handler.
   * @param ann   Annotation representing the track that is being parsed.
   * @param pd    The parser descriptor.
   * @param annTaskMan The AnnTaskManager
   * @param annFactory The AnnotationFactory
   */
  public TextTrackHandler(Qt4JavaParser qtjp, Movie movie, Track track,
    int iTrackID, Annotation ann, ParserDesc pd, AnnTaskManager annTaskMan,
    AnnotationFactory  annFactory )
  {
    super(qtjp, movie, track, iTrackID, ann, pd, annTaskMan, annFactory);
  }

  public void parse() throws ParserException
  {
    (new UserDataHandler(m_track, m_ann)).parse();

    // Get the Text Media Info
    try
    {
      // Media.fromTrack returns the track's media object, cast to the text subtype whose accessors
      // follow.
      m_tm          = (TextMedia)Media.fromTrack(m_track);
      m_iCreateTime = m_tm.getCreationTime();
      m_iModifyTime = m_tm.getModificationTime();
      m_iDuration   = m_tm.getDuration();
      m_iTimeScale  = m_tm.getTimeScale();
      m_iLanguage   = m_tm.getLanguage();

      // Sample description indexes are 1-based, so index 1 below is the first description.
      m_iSampDescCount = m_tm.getSampleDescriptionCount();

      // Get the sample description if any
      if (m_iSampDescCount > 0)
      {
         // Only the first text sample description is used
         m_td             = m_tm.getTextDescription(1);
         m_iTextJust      = m_td.getTextJustification();
         m_BgColor     = m_td.getBackgroundColor();
         m_rectBox     = m_td.getDefaultTextBox();
         m_iDataFormat = m_td.getDataFormat();

         // The default style supplies the foreground color, font number and face mask. The face
         // string and font name are derived here, so saveToAnnotation only reads fields.
         m_script     = m_td.getDefaultStyle();
         m_fgColor    = m_script.getColor();
         m_iFont      = m_script.getFont();
         m_iFace      = m_script.getFace();
         m_sFontFace  = FontFace2String();
         m_sFontName  = QDFont.getFontName(m_iFont);
      }
    }
    catch (QTException qte)
    {
       throw new ParserException("Cannot get sound track properties", qte);
    }

    // Runs after the try, so a failed property read throws before any annotation is created.
    saveToAnnotation();

  }


  /**
   * Create and Store Text Track Annotation.
   *
   * @throws   ParserException
   */
  private void saveToAnnotation() throws ParserException
  {
    // m_ann is replaced so that later attributes and the extracted sample annotations attach to
    // the new text annotation.
    Annotation annTemp = createAnnForTrack(m_ann, "TextAnn");

    m_ann = annTemp;

    m_ann.setAttribute("MEDIA_TIMESCALE",
      new Float(m_iTimeScale));
    // The duration is kept in time-scale units, so 1200 units at scale 600 encodes two seconds.
    m_ann.setAttribute("MEDIA_DURATION",
      new TimeCodeString(m_iDuration, m_iTimeScale));
    // convertTime maps the stored media time value to the millisecond count that Date expects.
    m_ann.setAttribute("MEDIA_CREATION_TIME",
      new Date(Qt4JavaParser.convertTime(m_iCreateTime)));
    m_ann.setAttribute("MEDIA_MODIFICATION_TIME",
      new Date(Qt4JavaParser.convertTime(m_iModifyTime)));
    m_ann.setAttribute("MEDIA_LANGUAGE",
      new QTLanguage((short)m_iLanguage).toString());

    /* Set Text Info Properties */
    if (m_iSampDescCount > 0)
    {
      // Colors are written as hex without zero padding, e.g. an RGB of 0xFF00 gives "0xff00".
      m_ann.setAttribute("TEXT_BG_COLOR",
        "0x" + Long.toHexString(m_BgColor.getRGB()));
      m_ann.setAttribute("TEXT_FG_COLOR",
        "0x" + Long.toHexString(m_fgColor.getRGB()));
      m_ann.setAttribute("TEXT_FONTFACE",
        m_sFontFace);
      m_ann.setAttribute("TEXT_FONTNAME",
        m_sFontName);
      // QDRect holds an origin plus a size, while Rectangle takes two corners. For example, x 10
      // with width 100 gives a right edge of 110, and each value is cast to short.
      m_ann.setAttribute("TEXT_DEF_BOX",
        new Rectangle((short)m_rectBox.getX(),
        (short) m_rectBox.getY(),
        (short) (m_rectBox.getX() + m_rectBox.getWidth()),
        (short) (m_rectBox.getY() + m_rectBox.getHeight())
        ));

      // The four-char data format code is uppercased, and the same value is written under both
      // encoding attributes.
      m_ann.setAttribute("MEDIA_FORMAT_ENCODING",
        (new FourCC(m_iDataFormat)).toString().toUpperCase());
      m_ann.setAttribute("MEDIA_FORMAT_ENCODING_CODE",
        (new FourCC(m_iDataFormat)).toString().toUpperCase());
      m_ann.setAttribute("TEXT_ALIGN",
        TextJust2String());
    }

    // Track ID
    m_ann.setAttribute("MEDIA_TRACK_ID", new Integer(m_iTrackID));

  }

  /**
   * Perform the extract text samples operation.
   *
   * @throws ParserException
   */
  public void extractSamples() throws ParserException
  {
    // Called in case the parameter was modified.
    m_pd.updateDescriptor();

    // nSamples comes from m_tm, so parse must already have run.
    int nSamples;
    int iCurTime = 0;
    int iBegTime = 0;
    SampleInfo si = null;

    try
    {
      // A disabled operation extracts nothing.
      if (!m_pd.isEnabledAndExecutable("ExtractTextTrack"))
        return;
    }
    catch (DescriptorException de)
    {
      throw new ParserException("Cannot get the status of the " +
        "ExtractTextTrack operation", de);
    }

    // Queried after the enabled check, so a disabled operation makes no QuickTime calls.
    try
    {
      nSamples = m_tm.getSampleCount();
    }
    catch (QTException qte)
    {
      throw new ParserException("Cannot get number of text samples", qte);
    }

    // The task range is 0 to nSamples, and the loop adds one step per sample.
    m_annTaskMan.setTask(0, nSamples);
    m_annTaskMan.setTaskCurrent(0, "Extracting Text Samples...");
    Status.Trace("Extracting " + nSamples + " Text Samples...");
    for (int ns=0; ns< nSamples; ns++)
    {
      try
      {
         // iBegTime accumulates sample durations, so each lookup starts where the previous sample
         // ended. For example, samples of 300 units are looked up at 0, 300 and 600.
         iCurTime = iBegTime;
         si = m_tm.getSampleReference(iCurTime, StdQTConstants.nextTimeMediaSample);

         // Reads si.size bytes of the sample found at iCurTime into a handle.
         QTHandle qth = (m_tm.getSample(si.size, iCurTime,
           StdQTConstants.nextTimeMediaSample)).data;

         /* Extract the Text Sample: a 16-bit length followed by the text */
         short[] sarray = new short[1];
         qth.copyToArray(0, sarray, 0, 1);

         // The two-byte length prefix is big-endian. Bytes 00 05 followed by "Hello" give a text
         // length of 5.
         short sSampleSize = EndianOrder.flipNativeToBigEndian16(sarray[0]);

         byte[] barray = new byte[sSampleSize];
         // Copying starts past the two-byte prefix and reads exactly sSampleSize bytes; any bytes
         // after the text are not read.
         qth.copyToArray(TEXT_SAMPLE_SIZE_OFFSET, barray , 0, sSampleSize);

         // Decoded with the parser's configured character encoding.
         String sTxtSamp =
           MADataInputStream.createString(barray, m_qtjp.getCharEncoding());

         /* Create and Store a TextSample Annotation. */
         Annotation annTemp = m_annFactory.createAnnotationByName(
           "TextSampleAnn");

         annTemp.setAttribute("TEXTSAMPLE_VALUE", sTxtSamp);
         // The timestamp comes from si.time, the media time of the sample that was found,
         // converted with the media time scale.
         annTemp.setAttribute("SAMPLE_TIMESTAMP",
           new TimeCodeString(si.time, m_iTimeScale));
         annTemp.setAttribute("MEDIA_TIMESCALE",
           new Float(m_iTimeScale));
         annTemp.setAttribute("MEDIA_DURATION",
           new TimeCodeString(si.duration, m_iTimeScale));
         m_ann.addSubAnnotation(annTemp);

         Status.Trace("TEXTSAMPLE_VALUE <" + sTxtSamp + ">");
         Status.Trace("Add new annotation");

      }
      catch (Exception  e)
      {
        // A failure on any sample stops the extraction, but sub-annotations added for earlier
        // samples remain on m_ann.
        throw new ParserException("Error extracting text samples", e);
      }

      // Outside the try, so si always refers to the sample handled in this iteration.
      iBegTime += si.duration;

      // Update progress indicator
      m_annTaskMan.incrTaskCurrent(1);
    }

   // Progress is forced to the task end before the task manager is told the task is done.
   m_annTaskMan.setTaskCurrent(m_annTaskMan.getTaskEnd());
   m_annTaskMan.done();

  }

  /**
   * Maps the justification value to a label. 1 gives Centered, -1 gives Right, and any other value
   * gives Left.
   */
  private String TextJust2String()
  {
    String sOut;
    // 1 is centered, -1 is right, anything else is left
    switch (m_iTextJust)
    {
      case 1:
        sOut = new String("Centered");
        break;
      case -1:
        sOut = new String("Right");
        break;
      default:
        sOut = new String("Left");
    }

    return sOut;

  }

  /**
   * Builds a label from the face mask, appending one entry per set bit in a fixed order. For
   * example, 3 gives "* Bold Face * Italic Face " with a trailing space, and 0 gives "Normal
   * Text". Bits above 64 add nothing, so a mask of only such bits yields an empty string.
   */
  private String FontFace2String()
  {
    String sOut = new String("");

    if (m_iFace == 0)
       sOut = sOut + "Normal Text";
    else
    {
       if ((m_iFace & FONTFACE_FLAG_BOLD) != 0)
         sOut = sOut + "* Bold Face ";
       if ((m_iFace & FONTFACE_FLAG_ITALIC) != 0)
         sOut = sOut + "* Italic Face ";
       if ((m_iFace & FONTFACE_FLAG_UNDERLINE) !=0)
         sOut = sOut + "* Underline ";
       if ((m_iFace & FONTFACE_FLAG_OUTLINE) !=0)
         sOut = sOut + "* Outline ";
       if ((m_iFace & FONTFACE_FLAG_SHADOW) != 0)
         sOut = sOut + "* Shadow ";
       if ((m_iFace & FONTFACE_FLAG_CONDENSE) != 0)
         sOut = sOut + "* Condensed ";
       if ((m_iFace & FONTFACE_FLAG_EXTEND) != 0)
         sOut = sOut + "* Extended ";
    }


    return sOut;

  }

}
