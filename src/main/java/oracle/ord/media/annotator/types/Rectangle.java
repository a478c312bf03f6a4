package oracle.ord.media.annotator.types;

/**
 * A rectangle given by its corners, rendered as "(left, top, right, bottom)".
 */
public class Rectangle extends AttributeType
{
	private short m_sLeft;
	private short m_sTop;
	private short m_sRight;
	private short m_sBottom;

	public Rectangle(short sLeft, short sTop, short sRight, short sBottom)
	{
		m_sLeft = sLeft;
		m_sTop = sTop;
		m_sRight = sRight;
		m_sBottom = sBottom;
	}

	/**
	 * Parses the form written by toString().
	 */
	public static Rectangle valueOf(String sz)
	{
		String[] asz = sz.trim().replace("(", "").replace(")", "").split(",");
		return new Rectangle(Short.parseShort(asz[0].trim()), Short.parseShort(asz[1].trim()),
			Short.parseShort(asz[2].trim()), Short.parseShort(asz[3].trim()));
	}

	public String toString()
	{
		return "(" + m_sLeft + ", " + m_sTop + ", " + m_sRight + ", " + m_sBottom + ")";
	}
}
