package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Video sample description: version (2 bytes), revision (2), vendor (4),
 * temporal quality (4), spatial quality (4), width (2), height (2),
 * resolutions (8), data size (4), frame count (2), compressor name (32),
 * depth (2), color table ID (2).
 */
public class VideoSampDesc extends SampDesc
{
    private int m_iWidth;
    private int m_iHeight;
    private int m_iDepth;

    public VideoSampDesc (MADataInputStream madis) throws IOException
    {
        super (madis);
        m_madisFormat.skipBytes (16);
        m_iWidth  = m_madisFormat.readUnsignedShort ();
        m_iHeight = m_madisFormat.readUnsignedShort ();
        m_madisFormat.skipBytes (46);
        m_iDepth  = m_madisFormat.readShort ();
    }

    public void SaveIntoAnnotation (Annotation ann)
    {
        super.SaveIntoAnnotation (ann);
        ann.setAttribute ("VIDEO_SRC_WIDTH", new Long (m_iWidth));
        ann.setAttribute ("VIDEO_SRC_HEIGHT", new Long (m_iHeight));
        ann.setAttribute ("VIDEO_DEPTH", new Integer (m_iDepth));
    }
}
