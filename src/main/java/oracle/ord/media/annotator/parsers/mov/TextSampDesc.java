package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.Rectangle;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Text sample description: display flags (4 bytes), justification (4),
 * background color (6), default text box (8: top, left, bottom, right),
 * default style (20: start char 4, height 2, ascent 2, font 2, face 1,
 * pad 1, size 2, foreground color 6), font name (Pascal string).
 */
public class TextSampDesc extends SampDesc
{
    private int       m_iJustification;
    private String    m_szBgColor;
    private Rectangle m_rectBox;
    private String    m_szFgColor;
    private String    m_szFontName;

    public TextSampDesc (MADataInputStream madis) throws IOException
    {
        super (madis);
        m_madisFormat.skipBytes (4);
        m_iJustification = m_madisFormat.readInt ();
        m_szBgColor = ReadColor ();
        short sTop    = m_madisFormat.readShort ();
        short sLeft   = m_madisFormat.readShort ();
        short sBottom = m_madisFormat.readShort ();
        m_rectBox     = new Rectangle (sLeft, sTop, m_madisFormat.readShort (), sBottom);
        m_madisFormat.skipBytes (14);
        m_szFgColor  = ReadColor ();
        m_szFontName = m_madisFormat.readPascalString ();
    }

    /* RGB of 16 bit components as "0x" and the hex of the high bytes */
    private String ReadColor () throws IOException
    {
        int iRGB = 0;
        for (int i = 0; i < 3; i++)
        {
            iRGB = (iRGB << 8) | (m_madisFormat.readUnsignedShort () >> 8);
        }
        return "0x" + Integer.toHexString (iRGB);
    }

    public void SaveIntoAnnotation (Annotation ann)
    {
        super.SaveIntoAnnotation (ann);
        ann.setAttribute ("TEXT_ALIGN", m_iJustification == 1 ? "Centered" : m_iJustification == -1 ? "Right" : "Left");
        ann.setAttribute ("TEXT_BG_COLOR", m_szBgColor);
        ann.setAttribute ("TEXT_DEF_BOX", m_rectBox);
        ann.setAttribute ("TEXT_FG_COLOR", m_szFgColor);
        ann.setAttribute ("TEXT_FONTNAME", m_szFontName);
    }
}
