// Stand-in for the QuickTime for Java API: a block of bytes handed out by QuickTime.
package quicktime.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class QTHandle
{
	private final byte[] m_ab;

	public QTHandle(byte[] data)
	{
		m_ab = data;
	}

	public int getSize()
	{
		return m_ab.length;
	}

	public void copyToArray(int offset, byte[] dst, int dstOffset, int len)
	{
		System.arraycopy(m_ab, offset, dst, dstOffset, len);
	}

	// Raw memory copy: the shorts come out in native byte order
	public void copyToArray(int offset, short[] dst, int dstOffset, int len)
	{
		ByteBuffer.wrap(m_ab, offset, len * 2).order(ByteOrder.nativeOrder()).asShortBuffer()
			.get(dst, dstOffset, len);
	}
}
