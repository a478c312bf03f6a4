// Stand-in for the database JDBC driver: Connection and DatabaseMetaData of one session on the in-memory Database.
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

class ConnectionHandler extends Handler
{
	private final Database m_db;
	private final String m_szUser;
	private final List<Object[]> m_vctUndo = new ArrayList<>();
	private boolean m_bAutoCommit = true;
	private boolean m_bClosed = false;

	private ConnectionHandler(Database db, String szUser)
	{
		super(Connection.class);
		m_db = db;
		m_szUser = szUser;
	}

	static Connection open(Database db, String szUser) throws SQLException
	{
		db.open(szUser);
		return (Connection) new ConnectionHandler(db, szUser).proxy();
	}

	Object call(String szSig, Object[] args) throws SQLException
	{
		switch (szSig)
		{
		case "close()":
			m_bClosed = true;
			m_vctUndo.clear();
			return null;
		case "isClosed()":
			return m_bClosed;
		}
		checkOpen();
		switch (szSig)
		{
		case "setAutoCommit(boolean)":
			// switching it on commits what is pending
			m_bAutoCommit = (Boolean) args[0];
			if (m_bAutoCommit)
				m_vctUndo.clear();
			return null;
		case "getAutoCommit()":
			return m_bAutoCommit;
		case "getMetaData()":
			return new MetaData().proxy();
		case "createStatement()":
			return new StatementHandler(this).proxy();
		case "prepareCall(String)":
			return new CallHandler(this, (String) args[0]).proxy();
		case "commit()":
			m_db.commit(m_vctUndo);
			return null;
		case "rollback()":
			m_db.rollback(m_vctUndo);
			return null;
		default:
			// Any other Connection method, such as prepareStatement, throws
			// SQLFeatureNotSupportedException through Handler, whereas the Oracle driver
			// implements it.
			return UNSUPPORTED;
		}
	}

	void checkOpen() throws SQLException
	{
		if (m_bClosed)
			throw new SQLException("Closed Connection");
	}

	/** A SELECT * gives its ResultSet, any other statement null. */
	ResultSet execute(String szSql) throws SQLException
	{
		checkOpen();
		return m_db.execute(m_szUser, szSql, m_bAutoCommit ? null : m_vctUndo, true);
	}

	Object[] runBlock(String szBlock, SortedMap<Integer, Integer> outs) throws SQLException
	{
		checkOpen();
		return m_db.runBlock(m_szUser, szBlock, outs);
	}

	private class MetaData extends Handler
	{
		MetaData()
		{
			super(DatabaseMetaData.class);
		}

		Object call(String szSig, Object[] args) throws SQLException
		{
			switch (szSig)
			{
			case "getUserName()":
				return m_szUser;
			case "getTables(String,String,String,String[])":
				checkOpen();
				return m_db.getTables((String) args[1], (String) args[2], (String[]) args[3]);
			case "getPrimaryKeys(String,String,String)":
				checkOpen();
				return m_db.getPrimaryKeys((String) args[1], (String) args[2]);
			default:
				return UNSUPPORTED;
			}
		}
	}
}
