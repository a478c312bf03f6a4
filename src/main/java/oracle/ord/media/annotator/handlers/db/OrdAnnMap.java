package oracle.ord.media.annotator.handlers.db;

import oracle.ord.media.annotator.annotations.Annotation;

/**
 * Maps an annotation onto the ORD object type that stores its media: ImageAnn onto
 * ORDSYS.ORDIMAGE, AudioAnn onto ORDSYS.ORDAUDIO, MovieAnn and VideoAnn onto ORDSYS.ORDVIDEO.
 * It writes the setter lines for the attributes the annotation has, as ${ATTR} placeholders
 * that PLSQLPreprocessor fills in.
 */
public class OrdAnnMap
{
  /** attribute and the setter that stores it, for each ORD type */
  private static final String[][] ms_aszImageSetters = {
    { "MEDIA_SOURCE_MIME_TYPE",        "setMimeType('${MEDIA_SOURCE_MIME_TYPE}')" },
    { "MEDIA_SOURCE_FILE_FORMAT_CODE", "fileFormat := '${MEDIA_SOURCE_FILE_FORMAT_CODE}'" },
    { "IMAGE_WIDTH",                   "width := ${IMAGE_WIDTH}" },
    { "IMAGE_HEIGHT",                  "height := ${IMAGE_HEIGHT}" },
    { "MEDIA_SIZE",                    "contentLength := ${MEDIA_SIZE}" } };
  private static final String[][] ms_aszAudioSetters = {
    { "MEDIA_SOURCE_MIME_TYPE",        "setMimeType('${MEDIA_SOURCE_MIME_TYPE}')" },
    { "MEDIA_SOURCE_FILE_FORMAT_CODE", "setFormat('${MEDIA_SOURCE_FILE_FORMAT_CODE}')" },
    { "MEDIA_FORMAT_ENCODING_CODE",    "setEncoding('${MEDIA_FORMAT_ENCODING_CODE}')" },
    { "AUDIO_NUM_CHANNELS",            "setNumberOfChannels(${AUDIO_NUM_CHANNELS})" },
    { "AUDIO_SAMPLE_RATE",             "setSamplingRate(${AUDIO_SAMPLE_RATE})" },
    { "AUDIO_BITS_PER_SAMPLE",         "setSampleSize(${AUDIO_BITS_PER_SAMPLE})" } };
  private static final String[][] ms_aszVideoSetters = {
    { "MEDIA_SOURCE_MIME_TYPE",        "setMimeType('${MEDIA_SOURCE_MIME_TYPE}')" },
    { "MEDIA_SOURCE_FILE_FORMAT_CODE", "setFormat('${MEDIA_SOURCE_FILE_FORMAT_CODE}')" },
    { "MEDIA_BITRATE",                 "setBitRate(${MEDIA_BITRATE})" } };

  private Annotation m_ann;
  private String     m_szOrdType;
  private String[][] m_aszSetters;

  public OrdAnnMap(Annotation ann) throws OrdSQLGenerator.OrdSQLGeneratorException
  {
    m_ann = ann;
    if (ann.isDescendentOf("ImageAnn"))
    {
      m_szOrdType = "ORDSYS.ORDIMAGE";
      m_aszSetters = ms_aszImageSetters;
    }
    else if (ann.isDescendentOf("AudioAnn"))
    {
      m_szOrdType = "ORDSYS.ORDAUDIO";
      m_aszSetters = ms_aszAudioSetters;
    }
    else if (ann.isDescendentOf("MovieAnn") || ann.isDescendentOf("VideoAnn"))
    {
      m_szOrdType = "ORDSYS.ORDVIDEO";
      m_aszSetters = ms_aszVideoSetters;
    }
    else
      throw new OrdSQLGenerator.OrdSQLGeneratorException(
        "No ORD type for the annotation <" + ann.getName() + ">");
  }

  public String getOrdType()
  {
    return m_szOrdType;
  }

  /**
   * ORDImage has no comments, so the XML of an image is not uploaded.
   */
  public boolean doComments()
  {
    return m_aszSetters != ms_aszImageSetters;
  }

  public String generateOrdSQL(String szVar)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < m_aszSetters.length; i++)
      if (m_ann.getAttribute(m_aszSetters[i][0]) != null)
        sb.append(szVar + "." + m_aszSetters[i][1] + ";\n");
    return sb.toString();
  }
}
