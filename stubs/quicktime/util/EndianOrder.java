// Stand-in for the QuickTime for Java API: byte order flips between the host and big-endian.
package quicktime.util;

import java.nio.ByteOrder;

public final class EndianOrder
{
	private static final boolean ms_bLittle = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;

	private EndianOrder()
	{
	}

	public static short flipNativeToBigEndian16(short s)
	{
		return ms_bLittle ? Short.reverseBytes(s) : s;
	}
}
