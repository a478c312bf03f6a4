// Stand-in for the database JDBC driver: accepts jdbc:oracle: URLs and connects to the one in-memory Database of the JVM.
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver
{
	static
	{
		try
		{
			DriverManager.registerDriver(new OracleDriver());
		}
		catch (SQLException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	/** Host, port and service of the URL are ignored; the user names the schema, the password is not checked. */
	public Connection connect(String szUrl, Properties info) throws SQLException
	{
		if (!acceptsURL(szUrl))
			return null;
		String szUser = (info == null) ? null : info.getProperty("user");
		if (szUser == null || szUser.trim().length() == 0)
			throw new SQLException("invalid username/password; logon denied");
		return ConnectionHandler.open(Database.get(), szUser.trim().toUpperCase(Locale.ROOT));
	}

	public boolean acceptsURL(String szUrl)
	{
		return szUrl != null && szUrl.startsWith("jdbc:oracle:");
	}

	public DriverPropertyInfo[] getPropertyInfo(String szUrl, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion()
	{
		return 1;
	}

	public int getMinorVersion()
	{
		return 0;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("no logger");
	}
}
