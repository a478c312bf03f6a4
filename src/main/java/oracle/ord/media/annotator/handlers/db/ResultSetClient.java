package oracle.ord.media.annotator.handlers.db;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Receives the result set of a single SQL statement that JDBCAdapter runs.
 */
public interface ResultSetClient
{
	public void useResultSet(ResultSet rs) throws SQLException;
}
