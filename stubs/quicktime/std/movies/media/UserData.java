// Stand-in for the QuickTime for Java API: a user data list, read from the payload of a 'udta' atom.
package quicktime.std.movies.media;

import java.util.ArrayList;
import java.util.List;

import quicktime.QTException;
import quicktime.std.StdQTException;
import quicktime.util.QTHandle;

public class UserData
{
	private final byte[] m_ab;
	// items in file order as {type, payload start, payload length}
	private final List<int[]> m_items = new ArrayList<>();
	// distinct item types in order of first appearance
	private final List<Integer> m_types = new ArrayList<>();

	/**
	 * @param udta the bytes after the 'udta' atom header: items of size(4), type(4), payload; a
	 *             32-bit zero (or any size below 8 or past the end) ends the list
	 */
	public UserData(byte[] udta)
	{
		m_ab = udta;
		int i = 0;
		while (m_ab.length - i >= 8)
		{
			long lSize = readInt(i) & 0xffffffffL;
			int iType = readInt(i + 4);
			if (lSize < 8 || lSize > m_ab.length - i)
				break;
			if (iType != 0)
			{
				m_items.add(new int[] { iType, i + 8, (int)lSize - 8 });
				if (!m_types.contains(iType))
					m_types.add(iType);
			}
			i += (int)lSize;
		}
	}

	/**
	 * The next item type after udType in file order; 0 starts, 0 comes back when there is none.
	 */
	public int getNextType(int udType) throws StdQTException
	{
		int i = udType == 0 ? 0 : m_types.indexOf(udType) + 1;
		if (i == 0 && udType != 0)
			return 0;
		return i < m_types.size() ? m_types.get(i) : 0;
	}

	public int countType(int udType) throws StdQTException
	{
		int n = 0;
		for (int[] item : m_items)
			if (item[0] == udType)
				n++;
		return n;
	}

	/**
	 * The payload (the bytes after the 8-byte item header) of the index-th item (1-based) of the type.
	 */
	public QTHandle getData(int udType, int index) throws QTException
	{
		int n = 0;
		for (int[] item : m_items)
			if (item[0] == udType && ++n == index)
			{
				byte[] ab = new byte[item[2]];
				System.arraycopy(m_ab, item[1], ab, 0, item[2]);
				return new QTHandle(ab);
			}
		throw new StdQTException("No user data item " + index + " of type " + udType);
	}

	private int readInt(int i)
	{
		return ((m_ab[i] & 0xff) << 24) | ((m_ab[i + 1] & 0xff) << 16) | ((m_ab[i + 2] & 0xff) << 8) | (m_ab[i + 3] & 0xff);
	}
}
