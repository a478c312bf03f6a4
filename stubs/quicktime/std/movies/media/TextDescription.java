// Stand-in for the QuickTime for Java API: a text sample description, read from a 'text' (or 3GPP 'tx3g') stsd entry.
package quicktime.std.movies.media;

import quicktime.qd.QDColor;
import quicktime.qd.QDRect;
import quicktime.qd.text.ScrpSTElement;
import quicktime.std.StdQTException;
import quicktime.std.movies.MovieAtom;

public class TextDescription
{
	private final int m_iDataFormat;
	private final int m_iTextJustification;
	private final QDColor m_bgColor;
	private final QDRect m_defaultTextBox;
	private final ScrpSTElement m_defaultStyle;

	/**
	 * Offsets count from the end of the entry's size and format; 0-7 hold reserved(6) and the data
	 * reference index(2).
	 */
	TextDescription(MovieAtom entry) throws StdQTException
	{
		m_iDataFormat = entry.getType();
		if (m_iDataFormat == MovieAtom.type("text"))
		{
			// displayFlags(4) @8, textJustification(4) @12, bgColor 3x16 @16, defaultTextBox
			// top,left,bottom,right @22, defaultStyle @30: startChar(4) height(2) ascent(2)
			// font(2) @38, face(1) @40, pad(1), size(2), foreColor 3x16 @44, then the font name
			m_iTextJustification = entry.s32(12);
			m_bgColor = new QDColor(entry.u16(16), entry.u16(18), entry.u16(20));
			m_defaultTextBox = box(entry, 22);
			m_defaultStyle = new ScrpSTElement(entry.u16(38), entry.u8(40),
				new QDColor(entry.u16(44), entry.u16(46), entry.u16(48)));
		}
		else if (m_iDataFormat == MovieAtom.type("tx3g"))
		{
			// displayFlags(4) @8, horizontal justification(1) @12, vertical(1), bg RGBA @14,
			// box @18, style record @26: startChar(2) endChar(2) fontID(2) @30, face(1) @32,
			// size(1), text RGBA @34
			m_iTextJustification = (byte)entry.u8(12);
			m_bgColor = new QDColor(entry.u8(14) * 257, entry.u8(15) * 257, entry.u8(16) * 257);
			m_defaultTextBox = box(entry, 18);
			m_defaultStyle = new ScrpSTElement(entry.u16(30), entry.u8(32),
				new QDColor(entry.u8(34) * 257, entry.u8(35) * 257, entry.u8(36) * 257));
		}
		else
			throw new StdQTException("Sample description '" + MovieAtom.typeName(m_iDataFormat) + "' is not a text description");
	}

	// top, left, bottom, right to origin and size
	private static QDRect box(MovieAtom entry, int off) throws StdQTException
	{
		int iTop = entry.s16(off);
		int iLeft = entry.s16(off + 2);
		return new QDRect(iLeft, iTop, entry.s16(off + 6) - iLeft, entry.s16(off + 4) - iTop);
	}

	public int getDataFormat()
	{
		return m_iDataFormat;
	}

	public int getTextJustification()
	{
		return m_iTextJustification;
	}

	public QDColor getBackgroundColor()
	{
		return m_bgColor;
	}

	public QDRect getDefaultTextBox()
	{
		return m_defaultTextBox;
	}

	public ScrpSTElement getDefaultStyle()
	{
		return m_defaultStyle;
	}
}
