// Stand-in for the database JDBC driver: ResultSet and ResultSetMetaData over rows copied from the in-memory Database.
package oracle.jdbc.driver;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

class ResultSetHandler extends Handler
{
	private final String[] m_aszNames;
	private final String[] m_aszTypeNames;
	private final int[] m_aiTypes;
	private final List<Object[]> m_vctRows;
	private int m_iRow = -1;
	private boolean m_bClosed = false;

	private ResultSetHandler(String[] aszNames, String[] aszTypeNames, int[] aiTypes, List<Object[]> vctRows)
	{
		super(ResultSet.class);
		m_aszNames = aszNames;
		m_aszTypeNames = aszTypeNames;
		m_aiTypes = aiTypes;
		m_vctRows = vctRows;
	}

	static ResultSet create(String[] aszNames, String[] aszTypeNames, int[] aiTypes, List<Object[]> vctRows)
	{
		return (ResultSet) new ResultSetHandler(aszNames, aszTypeNames, aiTypes, vctRows).proxy();
	}

	Object call(String szSig, Object[] args) throws SQLException
	{
		switch (szSig)
		{
		case "close()":
			m_bClosed = true;
			return null;
		case "next()":
			checkOpen();
			if (m_iRow < m_vctRows.size())
				m_iRow++;
			return m_iRow < m_vctRows.size();
		case "getObject(int)":
			return value((Integer) args[0]);
		case "getString(int)":
			Object o = value((Integer) args[0]);
			return (o == null) ? null : o.toString();
		case "getMetaData()":
			checkOpen();
			return new MetaData().proxy();
		// Other getters, such as getInt, getTimestamp, getBlob or any that take a column label,
		// throw SQLFeatureNotSupportedException through Handler, whereas a real ResultSet
		// implements them.
		default:
			return UNSUPPORTED;
		}
	}

	private void checkOpen() throws SQLException
	{
		if (m_bClosed)
			throw new SQLException("Closed Resultset");
	}

	private Object value(int iCol) throws SQLException
	{
		checkOpen();
		if (m_iRow < 0 || m_iRow >= m_vctRows.size())
			throw new SQLException(m_iRow < 0 ? "ResultSet.next was not called" : "exhausted ResultSet");
		return m_vctRows.get(m_iRow)[index(iCol)];
	}

	private int index(int iCol) throws SQLException
	{
		if (iCol < 1 || iCol > m_aszNames.length)
			throw new SQLException("invalid column index " + iCol);
		return iCol - 1;
	}

	private class MetaData extends Handler
	{
		MetaData()
		{
			super(ResultSetMetaData.class);
		}

		Object call(String szSig, Object[] args) throws SQLException
		{
			switch (szSig)
			{
			case "getColumnCount()":
				return m_aszNames.length;
			case "getColumnName(int)":
				return m_aszNames[index((Integer) args[0])];
			case "getColumnTypeName(int)":
				return m_aszTypeNames[index((Integer) args[0])];
			case "getColumnType(int)":
				return m_aiTypes[index((Integer) args[0])];
			default:
				return UNSUPPORTED;
			}
		}
	}
}
