// Stand-in for the database driver's CLOB locator: keeps in memory the characters written through it.
package oracle.sql;

import java.sql.SQLException;

public class CLOB
{
	private static final int CHUNK_SIZE = 8192;

	private final StringBuilder m_sbContent = new StringBuilder();

	/** A new LOB is empty. */
	public CLOB()
	{
	}

	public int getChunkSize() throws SQLException
	{
		return CHUNK_SIZE;
	}

	/** Writes ac at the 1-based position lPos, growing the content (a gap is filled with spaces). */
	public synchronized int putChars(long lPos, char[] ac) throws SQLException
	{
		if (ac == null)
			throw new SQLException("null buffer given to CLOB.putChars");
		if (lPos < 1 || lPos - 1 + ac.length > Integer.MAX_VALUE - 8)
			throw new SQLException("invalid CLOB offset " + lPos);
		int iStart = (int) (lPos - 1);
		while (m_sbContent.length() < iStart)
			m_sbContent.append(' ');
		m_sbContent.replace(iStart, Math.min(iStart + ac.length, m_sbContent.length()), new String(ac));
		return ac.length;
	}

	/** The stored content. */
	public synchronized String getString()
	{
		return m_sbContent.toString();
	}
}
