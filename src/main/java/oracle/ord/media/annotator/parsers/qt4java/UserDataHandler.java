package oracle.ord.media.annotator.parsers.qt4java;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

import quicktime.QTException;
import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;
import quicktime.std.movies.media.UserData;
import quicktime.util.QTHandle;

/**
 * This class processes the user data of a track or of the movie itself
 * and stores it in the corresponding annotation.
 */
public class UserDataHandler
{
  /**
   * Offset to start of data in the user data
   */
  private static final int USER_DATA_OFFSET = 4;

  /**
   * The movie being parsed.
   */
  private Movie          m_movie = null;

  /**
   * The track being parsed.
   */
  private Track          m_track = null;

  /**
   * Annotation corresponding to the track or movie this class parses.
   */
  private Annotation     m_ann = null;


  /**
   * Constructor for movie level user data handling.
   *
   * @param movie The movie being parsed.
   * @param ann The corresponding Annotation.
   */
  public UserDataHandler(Movie movie, Annotation ann)
  {
    // Exactly one of m_movie and m_track is set; parse reads movie user data when m_movie is set,
    // otherwise track user data.
    m_movie = movie;
    m_ann = ann;
  }

  /**
   * Constructor for track media level user data handling.
   *
   * @param track The track being parsed.
   * @param ann The corresponding Annotation.
   */
  public UserDataHandler(Track track, Annotation ann)
  {
    m_track = track;
    m_ann = ann;
  }

  /**
   * Perform the parsing.
   *
   * @throws ParserException
   */
  public void parse() throws ParserException
  {
    try
    {
      UserData ud=null;
      if (m_movie !=null)
         ud = m_movie.getUserData();
      else
         ud = m_track.getUserData();

      // A track without user data has none to process.
      if (ud != null)
        processUserData(ud);
    }
    catch (QTException qte)
    {
      throw new ParserException("Cannot process user data information", qte);
    }
  }

  /**
   * Reads every user data item and stores its string value in the
   * annotation.
   * <p>
   * For some attributes multiple values are concatenated.
   *
   * @param  ud The UserData object to be processed.
   * @throws QTException
   */

  private void processUserData(UserData ud) throws QTException
  {
    // Iteration starts at type 0, and getNextType returning 0 ends it.
    for (int i = ud.getNextType(0); i != 0;i=ud.getNextType(i))
    {
      // Hinted track user data is skipped to keep the annotations clean
      if (isHintedUserDataAtom(i))
           continue;

      int iCount = ud.countType(i);
      byte[] barray = new byte[4];

      // The index is 1-based.
      for (int j=1; j <= iCount; j++)
      {
        QTHandle qth = ud.getData(i,j);
 
        int iDataSize = qth.getSize();
        // Items of 4 bytes or less are skipped, and the first 4 bytes of each item are not text. A
        // 10-byte item yields 6 bytes of text.
        if (iDataSize > USER_DATA_OFFSET)
        {
          byte[] ts = new byte[iDataSize-USER_DATA_OFFSET];
          qth.copyToArray(USER_DATA_OFFSET, ts, 0, iDataSize-USER_DATA_OFFSET);
          // Decoded with the parser's character encoding and trimmed before it is stored.
          setAnnAttribute(i, (MADataInputStream.createString(ts,
            m_ann.getParser().getCharEncoding())).trim());
        }
      }
    }
  }

  /**
   * Maps a user data item to the matching annotation attribute.
   * The cases are QuickTime user data four-char codes stored as ints.
   */
  private void setAnnAttribute
    (
      int    iUserDataID, 
      String sUserDataValue
    )
  {
    String sAMediaCredits     = "MEDIA_CREDITS";
    String sAMediaTitle       = "MEDIA_TITLE";
    String sAMediaCopyRight   = "MEDIA_COPYRIGHT";

    // When an item type repeats, the setAttribute cases keep only the last value, while the append
    // cases join all values in order.
    switch (iUserDataID)
    {

    case -1454944686:
      appendToAnnAttribute("MEDIA_CATEGORY", sUserDataValue, ":");
      break;

    case -1453101708:
      appendToAnnAttribute("MEDIA_USER_DATA", sUserDataValue, " / ");
      break;

    case -1453100935:
      m_ann.setAttribute(sAMediaCopyRight, sUserDataValue);
      break;

    case -1453039239:
      m_ann.setAttribute("MEDIA_CONTENT_DATE", sUserDataValue);
      break;

    case -1453038221:
      appendToAnnAttribute("MEDIA_DESCRIPTION", sUserDataValue, " / "); 
      break;

    case -1453037198:
      m_ann.setAttribute("MOVIE_DIRECTOR", sUserDataValue);
      break;

    // These consecutive codes all feed one attribute.
    case -1452973007:
    case -1452973006:
    case -1452973005:
    case -1452973004:
    case -1452973003:
    case -1452973002:
    case -1452973001:
    case -1452973000:
    case -1452972999:
      appendToAnnAttribute("MOVIE_EDIT_INFORMATION", sUserDataValue, " / "); 
      break;

    case -1452905100:
    case 1079005773:
      appendToAnnAttribute("MEDIA_AUTHORING_TOOL", sUserDataValue, " / "); 
      break;

    case -1452708250:
      appendToAnnAttribute("MEDIA_INFORMATION", sUserDataValue, " / ");
      break;

    case -1452383891:
      m_ann.setAttribute(sAMediaTitle, sUserDataValue);
      break;

    case -1452248476:
      m_ann.setAttribute("MEDIA_PRODUCER", sUserDataValue);
      break;

    case -1452248474:
      m_ann.setAttribute("MOVIE_CAST", sUserDataValue);
      break;

    case -1452051869:
    case -1451789708:
      appendToAnnAttribute(sAMediaCredits, sUserDataValue, " / "); 
      break;

    case -1451789714:
      appendToAnnAttribute("MOVIE_WARNING", sUserDataValue, " / "); 
      break;

    // Unknown types are only traced, not stored.
    default:
      Status.Trace("No match found for attribute <"+ iUserDataID +">" +
        " Value was <"+sUserDataValue+">");
    }
  }

  /**
   * @param iAtomType The user data type.
   * @return true if the type is hint track or hint movie user data.
   */
  private boolean isHintedUserDataAtom(int iAtomType)
  {
    // 'hinv' and 'hnti'
    if (iAtomType == 1751740022 ||
        iAtomType == 1752069225)
    {
      Status.Trace("Hinted track user data list found");
      return(true);
    }

    return(false);
  }

  /**
   * Joins the new value onto any existing one. An existing "a" and a new "b" with " / " give "a /
   * b". The attribute must be a String or null, or the cast fails.
   */
  private void appendToAnnAttribute
    (
      String sAttrName, 
      String sNewVal,
      String sDelim
    )
  {
    String sCurVal = (String)m_ann.getAttribute(sAttrName);

    String sFinalVal = sNewVal;

    if (sCurVal != null)
    {
        sFinalVal = sCurVal + sDelim + sFinalVal;
    }

    m_ann.setAttribute(sAttrName, sFinalVal);

  }

}
