// Stand-in for the QuickTime for Java API: a QuickDraw rectangle as origin and size.
package quicktime.qd;

public final class QDRect
{
	private final int m_iX;
	private final int m_iY;
	private final int m_iWidth;
	private final int m_iHeight;

	public QDRect(int x, int y, int width, int height)
	{
		m_iX = x;
		m_iY = y;
		m_iWidth = width;
		m_iHeight = height;
	}

	public int getX()
	{
		return m_iX;
	}

	public int getY()
	{
		return m_iY;
	}

	public int getWidth()
	{
		return m_iWidth;
	}

	public int getHeight()
	{
		return m_iHeight;
	}
}
