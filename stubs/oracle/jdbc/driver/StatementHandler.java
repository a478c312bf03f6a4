// Stand-in for the database JDBC driver: a Statement that hands its SQL to the in-memory Database.
package oracle.jdbc.driver;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Statement calls arrive as signature strings. Each execute closes the previous result set and
 * runs the SQL on the owning connection. Unhandled signatures get UNSUPPORTED.
 */
class StatementHandler extends Handler
{
	private final ConnectionHandler m_conn;
	private ResultSet m_rsCurr = null;
	private boolean m_bClosed = false;

	StatementHandler(ConnectionHandler conn)
	{
		super(Statement.class);
		m_conn = conn;
	}

	Object call(String szSig, Object[] args) throws SQLException
	{
		switch (szSig)
		{
		case "close()":
			closeResult();
			m_bClosed = true;
			return null;
		case "execute(String)":
			checkOpen();
			closeResult();
			m_rsCurr = m_conn.execute((String) args[0]);
			return m_rsCurr != null;
		case "executeQuery(String)":
			checkOpen();
			closeResult();
			if (!Database.isQuery((String) args[0]))
				throw new SQLException("the stand-in answers only SELECT * FROM <table> queries");
			m_rsCurr = m_conn.execute((String) args[0]);
			return m_rsCurr;
		case "getResultSet()":
			checkOpen();
			return m_rsCurr;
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

	private void closeResult() throws SQLException
	{
		if (m_rsCurr != null)
			m_rsCurr.close();
		m_rsCurr = null;
	}
}
