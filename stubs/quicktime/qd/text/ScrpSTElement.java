// Stand-in for the QuickTime for Java API: one text style run (font, face, colour).
package quicktime.qd.text;

import quicktime.qd.QDColor;

public final class ScrpSTElement
{
	private final int m_iFont;
	private final int m_iFace;
	private final QDColor m_color;

	public ScrpSTElement(int font, int face, QDColor color)
	{
		m_iFont = font;
		m_iFace = face;
		m_color = color;
	}

	public QDColor getColor()
	{
		return m_color;
	}

	public int getFont()
	{
		return m_iFont;
	}

	public int getFace()
	{
		return m_iFace;
	}
}
