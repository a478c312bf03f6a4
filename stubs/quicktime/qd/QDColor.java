// Stand-in for the QuickTime for Java API: a QuickDraw RGB colour of three 16-bit components.
package quicktime.qd;

public final class QDColor
{
	private final int m_iRed;
	private final int m_iGreen;
	private final int m_iBlue;

	public QDColor(int red, int green, int blue)
	{
		m_iRed = red & 0xffff;
		m_iGreen = green & 0xffff;
		m_iBlue = blue & 0xffff;
	}

	// 0x00RRGGBB from the high byte of each component, no alpha
	public int getRGB()
	{
		return ((m_iRed >> 8) << 16) | ((m_iGreen >> 8) << 8) | (m_iBlue >> 8);
	}
}
