// Stand-in for the database driver's BLOB locator: keeps in memory the bytes written through it.
package oracle.sql;

import java.sql.SQLException;
import java.util.Arrays;

public class BLOB
{
	private static final int CHUNK_SIZE = 8192;

	private byte[] m_abContent = new byte[0];
	private int m_iLength = 0;

	/** A new LOB is empty. */
	public BLOB()
	{
	}

	public int getChunkSize() throws SQLException
	{
		return CHUNK_SIZE;
	}

	/** Writes ab at the 1-based position lPos, growing the content (a gap is filled with zero bytes). */
	public synchronized int setBytes(long lPos, byte[] ab) throws SQLException
	{
		if (ab == null)
			throw new SQLException("null buffer given to BLOB.setBytes");
		if (lPos < 1 || lPos - 1 + ab.length > Integer.MAX_VALUE - 8)
			throw new SQLException("invalid BLOB offset " + lPos);
		int iStart = (int) (lPos - 1);
		int iEnd = iStart + ab.length;
		if (iEnd > m_abContent.length)
			m_abContent = Arrays.copyOf(m_abContent, Math.max(iEnd, Math.min(Integer.MAX_VALUE - 8, m_abContent.length * 2)));
		System.arraycopy(ab, 0, m_abContent, iStart, ab.length);
		m_iLength = Math.max(m_iLength, iEnd);
		return ab.length;
	}

	/** The stored content (a copy). */
	public synchronized byte[] getBytes()
	{
		return Arrays.copyOf(m_abContent, m_iLength);
	}
}
