// Stand-in for the database JDBC driver: a CallableStatement for an anonymous PL/SQL block with BLOB/CLOB OUT binds.
package oracle.jdbc.driver;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.SortedMap;
import java.util.TreeMap;

class CallHandler extends Handler
{
	private final ConnectionHandler m_conn;
	private final String m_szBlock;
	private final SortedMap<Integer, Integer> m_outs = new TreeMap<>();
	private Object[] m_aoLobs = null;
	private boolean m_bClosed = false;

	CallHandler(ConnectionHandler conn, String szBlock)
	{
		super(CallableStatement.class);
		m_conn = conn;
		m_szBlock = szBlock;
	}

	Object call(String szSig, Object[] args) throws SQLException
	{
		switch (szSig)
		{
		case "close()":
			// the LOBs handed out stay writable
			m_bClosed = true;
			return null;
		case "registerOutParameter(int,int)":
			checkOpen();
			int iIndex = (Integer) args[0];
			int iType = (Integer) args[1];
			if (iIndex < 1)
				throw new SQLException("invalid column index " + iIndex);
			// Only BLOB and CLOB OUT parameters can be registered here, and every IN setter is
			// unsupported; a real Oracle CallableStatement binds other types too.
			if (iType != Types.BLOB && iType != Types.CLOB)
				throw new SQLFeatureNotSupportedException("the stand-in has only BLOB and CLOB OUT parameters");
			m_outs.put(iIndex, iType);
			return null;
		case "executeUpdate()":
			checkOpen();
			m_aoLobs = m_conn.runBlock(m_szBlock, m_outs);
			return 0;
		case "getObject(int)":
			checkOpen();
			int i = (Integer) args[0];
			if (m_aoLobs == null)
				throw new SQLException("the block has not been executed");
			if (i < 1 || i > m_aoLobs.length)
				throw new SQLException("invalid column index " + i);
			return m_aoLobs[i - 1];
		default:
			return UNSUPPORTED;
		}
	}

	private void checkOpen() throws SQLException
	{
		if (m_bClosed)
			throw new SQLException("Closed Statement");
		m_conn.checkOpen();
	}
}
