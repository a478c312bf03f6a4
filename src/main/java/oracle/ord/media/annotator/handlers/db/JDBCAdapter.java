package oracle.ord.media.annotator.handlers.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.net.TNSAddress.SOException;
import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.listeners.OutputListener;
import oracle.ord.media.annotator.utils.PreferenceConstants;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.Status;

/**
 * The JDBCAdapter class is a wrapper around JDBC to simplify running a sequence
 * of SQL statements which contain placeholders for ORDMedia to fill in. It keeps
 * track of the state of the connection.
 */

public class JDBCAdapter 
{
  private String m_szJDBCProt = null;
  private String m_szURL = null;
  private String m_szUserName = null;
  private String m_szPassword = null;
  private String m_szDriver = null;
  private Connection m_cxnCurr = null;
  private boolean m_bConnected = false;
  private Status m_sStatus = Status.getStatus();
  
  // Meta data
  private DatabaseMetaData m_dbMetaData;
  
  // Fields that used in getting data from database tables
  private ResultSet        m_rsCurr;                 // Results from SQL query
  private ResultSetMetaData m_rsMetaData;            // Meta data from SQL results
  private String[]          m_szColNames;            // Holds column names from SQL query
  private Vector            m_vctRows;               // Vector for one row at a time

  //---------------------------------------------------------------------------

  /** Accessors
    */
  public String      getJDBCProt()     { return m_szJDBCProt;  }
  public String      getURL()          { return m_szURL;       }
  public String      getUserName()     { return m_szUserName;  }
  public String      getPassword()     { return m_szPassword;  }
  public String      getDriver()       { return m_szDriver;    }
  public Connection  getConnection()   { return m_cxnCurr;     }
  
  //---------------------------------------------------------------------------

  /** Mutators
    */
  public void setJDBCProt(String s) { m_szJDBCProt = s; }
  public void setURL(String s)      { m_szURL = s;      }
  public void setUserName(String s) { m_szUserName = s; }
  public void setPassword(String s) { m_szPassword = s; }
  public void setDriver(String s)   { m_szDriver = s;   }
  public void setConnection(Connection c) { m_cxnCurr = c; }
  
  //---------------------------------------------------------------------------
  // name - JDBCAdapter
  // desc - pseudo-constructor
  //---------------------------------------------------------------------------
  public JDBCAdapter () 
  {
    initParams();
  }
  
  //---------------------------------------------------------------------------
  // name - initParams
  // desc - initialize the JDBCAdapter params from user-defined preferences
  //---------------------------------------------------------------------------
  private void initParams () 
  {
    String szService;
    Preferences prefs = Preferences.getPrefs();
    szService = prefs.getProperty(PreferenceConstants.SZ_CONN_SERVICE);
    m_szUserName = prefs.getProperty(PreferenceConstants.SZ_CONN_USERNAME).toUpperCase();
    m_szPassword = prefs.getProperty(PreferenceConstants.SZ_CONN_PASSWORD);
    m_szJDBCProt = prefs.getProperty(PreferenceConstants.SZ_CONN_JDBCPROT);
    m_szDriver = prefs.getProperty(PreferenceConstants.SZ_CONN_DRIVER);
    
    m_szURL = m_szJDBCProt + ":@" + szService;
  }
  
  //---------------------------------------------------------------------------
  // name - JDBCAdapter
  // desc - pseudo-constructor
  // pre  - szUname may be null
  //      - szPasswd may be null
  //      - szServ may be null
  //      - szJDBCProt may be null
  // note - the driver is taken from the user-defined preferences
  //---------------------------------------------------------------------------
  public JDBCAdapter(String szUname, String szPasswd,
                     String szServ, String szJDBCProt) 
  {
    Preferences prefs = Preferences.getPrefs();
    
    m_szUserName = szUname;
    m_szPassword = szPasswd;
    m_szJDBCProt = szJDBCProt;
    m_szDriver = prefs.getProperty(PreferenceConstants.SZ_CONN_DRIVER);
    
    m_szURL = m_szJDBCProt + ":@" + szServ;
  }

  //---------------------------------------------------------------------------
  // name - JDBCAdapter
  // desc - pseudo-constructor
  // pre  - szUname may be null
  //      - szPasswd may be null
  //      - szServ may be null
  //      - szJDBCProt may be null
  //      - szDriver may be null
  //---------------------------------------------------------------------------
  public JDBCAdapter(String szUname, String szPasswd,
                     String szServ, String szDriver, String szJDBCProt) 
  {
    Preferences prefs = Preferences.getPrefs();
    
    m_szUserName = szUname;
    m_szPassword = szPasswd;
    m_szJDBCProt = szJDBCProt;
    m_szDriver = szDriver;
    
    m_szURL = m_szJDBCProt + ":@" + szServ;
  }

  //---------------------------------------------------------------------------
  // name - JDBCAdapter
  // desc - pseudo-constructor
  //---------------------------------------------------------------------------
  public JDBCAdapter(Connection c)
  {
    Preferences prefs = Preferences.getPrefs();
    m_cxnCurr = c;
    m_szUserName = null;
    m_szPassword = null;
    m_szJDBCProt = null;
    m_szDriver = null;
    m_szURL = null;
  }
  
  //---------------------------------------------------------------------------
  // name - updateConnection
  // desc - based on the state of the username, password and URL the
  //        connection will be closed and re-opened if any changes have been
  //        detected
  //---------------------------------------------------------------------------
  public void updateConnection ( String szUsr, String szPwd, String szHost, String szProt)
  throws SQLException {
    // if any connection details changed, close current conn and open w/ updates
    if ( (((m_szUserName != null) && (!m_szUserName.equalsIgnoreCase(szUsr))) ||
          ((m_szPassword != null) && (!m_szPassword.equalsIgnoreCase(szPwd))) ||
          ((m_szURL != null)      && (!m_szURL.equalsIgnoreCase(szProt + ":@" + szHost))))) {
      if (isConnected()) {
        closeConnection();
      }
      m_szUserName = szUsr;
      m_szPassword = szPwd;
      
      m_szJDBCProt = szProt;
      m_szURL = m_szJDBCProt + ":@" + szHost;
      initConnection();
    }
    
    // base case, not connected -> init connection
    if (!isConnected()) {
      initConnection();
    }
  }
  
  //---------------------------------------------------------------------------
  // name - initConnection
  // desc - create a connection to the database url with username and password;
  //        it is from this connection we can query for all necessary information
  //---------------------------------------------------------------------------
  public void initConnection() throws SQLException {
    m_sStatus.Trace("Opening connection with database as user <" + m_szUserName + ">...");
    try {
      
      // create connection
      if (m_cxnCurr == null) {
        m_cxnCurr = establishConnection();
        m_dbMetaData = m_cxnCurr.getMetaData();
      } 
      else {
        m_dbMetaData = m_cxnCurr.getMetaData();
        m_szUserName = m_dbMetaData.getUserName();
      }
      
      // update status
      m_sStatus.Verbose("Connection established for user <" + m_szUserName + "> @ " + m_szURL);
      m_bConnected = true;
      
    }
    
    catch (SOException soe) {
      m_sStatus.ReportError((short) 1, soe);
      m_bConnected = false;
      throw new SQLException(soe.getMessage());
    }
    
    catch (Exception e) {
      m_sStatus.ReportError((short) 1, e);
      m_bConnected = false;
      throw new SQLException(e.getMessage());
    }
  }

  //---------------------------------------------------------------------------
  // name - closeConnection
  // desc - if there is an open connection, close it
  //---------------------------------------------------------------------------
  public void closeConnection () {
    if (m_cxnCurr != null) {
      m_sStatus.Trace("Closing connection as user <" + m_szUserName + ">...");
      try {
        m_cxnCurr.close();
        m_bConnected = false;
        m_sStatus.Verbose("Connection closed for user <" + m_szUserName + "> @ " + m_szURL);
      }    
      catch (SQLException sqle) {
        m_sStatus.Verbose("Failed in closing connection");
      }
      finally {
        m_cxnCurr = null;
      }
    }
  }
 
  //---------------------------------------------------------------------------
  // name - main
  // desc - test driver harness when a class file is run
  //---------------------------------------------------------------------------
  public static void main(String args[]) throws Exception 
  {
    OutputListener ol = new OutputListener() {
      public void ConsoleOutput(String sz) {
	System.err.println(sz);
      }
      
    };
    
    Status.initStatus(ol);
    
    JDBCAdapter jdbca = new JDBCAdapter(
			 "ORDMEDIA",
			 "<password>",
			 args[0],
			 "oracle.jdbc.driver.OracleDriver",
			 args[1]);

      jdbca.initConnection();
      String [] st = null;
      String schema = args[2];
      
      if (schema.equals("."))
	schema = null;
      
      String type = args[3];
      Vector tables;
      if (!(type.equals("TABLE") || type.equals("VIEW")))
      {
	tables = jdbca.getTableNames(schema, new String[]{"TABLE", "VIEW"});
      }
      else
	tables = jdbca.getTableNames(schema, new String[]{type});
      
      Enumeration e = tables.elements();
      while (e.hasMoreElements())
      {
	System.err.println(e.nextElement());
      }
      
    }

  
    public Vector getTableNames(String[] types) throws Exception {
	return getTableNames(m_szUserName.toUpperCase(), types);
    }
    
    public Vector getTableNames( String schemaPattern, String[] types )
	throws Exception {
	ResultSet rs = m_dbMetaData.getTables( null, schemaPattern, null, types );
	Vector v = new Vector();
	while ( rs.next() ) {
	  
	  // columns are:
	  // 1 TABLE_CAT String
	  // 2 TABLE_SCHEM String
	  // 3 TABLE_NAME String
	  // 4 TABLE_TYPE String
	  // 5 REMARKS String
	  v.addElement( rs.getString( 3 ) );
	}
	
	rs.close();
	return v;
    }
    
    public Vector getPrimaryKeys(String tablename)
    throws Exception {
      Vector PKs = new Vector();
      
      //1 TABLE_CAT String
      //2 TABLE_SCHEM String
      //3 TABLE_NAME String
      //4 COLUMN_NAME String
      //5 KEY_SEQ short
      //6 PK_NAME String
      ResultSet rs = m_dbMetaData.getPrimaryKeys(null, null, tablename);
      
      while (rs.next()) {
	PKs.addElement(rs.getObject(4));
      }
      
      rs.close();
      return PKs;
    }
    
    public Vector getColumnNames(String objName)
    throws Exception{
      Vector columns = new Vector();
      
      Statement s = m_cxnCurr.createStatement();
      ResultSet rs;
      try {
	rs = s.executeQuery("SELECT * FROM " + objName);
      }
      catch (SQLException e) {
	s.close();
	throw e;
      }
      String colType;
      rs.next();
      // For each column: kind, type name and column name
      ResultSetMetaData rsmd = rs.getMetaData();
      int numberCols = rsmd.getColumnCount();
      for ( int a=1; a <= numberCols; a++ ) {
	int colDataType = rsmd.getColumnType(a);
	colType = "";
	if ( colDataType == java.sql.Types.REF )
	  colType = "REF";
	else if (colDataType == java.sql.Types.STRUCT)
	  colType = "STRUCT";
	else
	  colType = "Basic";
	
	columns.addElement(colType);
	columns.addElement(rsmd.getColumnTypeName(a));
	columns.addElement(rsmd.getColumnName(a));
      }
      
      rs.close();
      s.close();
      
      return columns;
    }
    
    public boolean isConnected(){
	return m_bConnected;
    }
    
    public void executeStatement(String stats, Vector uploadDirectives,
				 AnnTaskManager taskMan) 
	throws SQLException, IOException {
	if (!m_bConnected) 
	    throw new SQLException("Not connected to a Database.");
	try {
	    m_sStatus.Report((short) 1, "Executing the SQL statements..." );
	    
	    StringBuffer singleStatement = new StringBuffer();
	    StringBuffer plsqlBlock = new StringBuffer();
	    segmentJDBCString(stats, singleStatement, plsqlBlock);
	    
	    m_sStatus.Verbose("Executing single statement commands... ");
	    executeInSingleStatements(singleStatement.toString(), null);
	    m_sStatus.Verbose("Executing single statement commands... Done");
	    
	    m_sStatus.Verbose("Executing PL/SQL block w/ AutoCommit = " +
			      m_cxnCurr.getAutoCommit() + "... ");
	    m_sStatus.Verbose("Executing PL/SQL block... ");
	    executePLSQLBlock(plsqlBlock.toString(), uploadDirectives, taskMan);
	    m_sStatus.Verbose("Executing PL/SQL block... Done");
	    
	}
	catch (SQLException e) {
	    m_sStatus.Verbose("Rolling Back: SQL Error...");
	    m_cxnCurr.rollback();
	    m_sStatus.Verbose("Rolling Back: SQL Error... Done");
	    closeConnection();
	    throw e;
	}
	catch ( IOException ioe ) {
	    m_sStatus.Verbose("Rolling Back: IO Error...");
	    m_cxnCurr.rollback();
	    m_sStatus.Verbose("Rolling Back: IO Error... Done");
	    closeConnection();
	    throw ioe;
	}
    }
    
    public void commit( boolean commit ) throws SQLException  
    {
	if ( commit ) {
	    m_sStatus.Verbose("Committing... ");
	    m_cxnCurr.commit();
	    m_sStatus.Verbose("Committing... Done");
	    closeConnection();
	}
	else {
	    m_sStatus.Verbose("Rolling Back: User Request...");
	    m_cxnCurr.rollback();
	    m_sStatus.Verbose("Rolling Back: User Request... Done");
	    closeConnection();
	}
    }
    
    public Vector executeInSingleStatements(String statement, 
					    ResultSetClient resultSetClient)
	throws SQLException {
	
	Statement stmt = null;
	
	// Always returned empty
	Vector colNames = new Vector();
	StringTokenizer st = new StringTokenizer(statement, ";");
	
	while (st.hasMoreTokens() && st != null) {
	    String single_stmt = st.nextToken();
	    
	    if (single_stmt == null)
		break;
	    
	    // Skip over blank statements.
	    if (single_stmt.trim().length() == 0)
		continue;

	    if (m_cxnCurr == null) {
		break;
	    } 
	    else {
		boolean bautoCommit = m_cxnCurr.getAutoCommit();
		m_sStatus.Trace("AutoCommit is:<" + bautoCommit + ">");
		stmt = m_cxnCurr.createStatement();
		m_sStatus.Trace("Executing single statement...");
	    }
	    
	    m_sStatus.Trace("<" + single_stmt + ">");
	    
	    if(stmt != null)  {
		if (stmt.execute(single_stmt)) {
		    ResultSet rs = stmt.getResultSet();
		    if (resultSetClient != null)
			resultSetClient.useResultSet(rs);
		    
		    if (rs != null)
			rs.close();
		}
	    } 
	    else {
		break;
	    }
	    
	    m_sStatus.Trace("Executing single statement... Done>");
	    stmt.close();
	}

  return colNames;
}

  //===========================================================================
  // name - executePLSQLBlock
  // desc - right now I have a 1 : 1 correspondence between UploadDirectives
  //        and internal generated local strings
  // pre  - stmt is a valid PL/SQL expression, identifying output variables of type
  //        (VAR) { ${[MANN_UPLOAD_XML|MANN_UPLOAD_SRC] ctx VAR (:VAR)? }+ }
  //---------------------------------------------------------------------------
  private void executePLSQLBlock(String stmt, Vector uploadDirectives,
				 AnnTaskManager taskMan)
	throws SQLException, IOException {
	
	m_sStatus.Trace("<" + stmt + ">");
	
	// nothing to execute when there is no PL/SQL block
	if (stmt.trim().length() == 0)
	    return;
	
	CallableStatement cs = m_cxnCurr.prepareCall(stmt);
	int cnt = uploadDirectives.size();
	
	//-------------------------- Register OUT params ------------------------
	for (int i=0; i<cnt; i++) {

	    PLSQLPreprocessor.UploadDirective ud = (PLSQLPreprocessor.UploadDirective )uploadDirectives.elementAt(i);
	    if (ud.isXML())
		cs.registerOutParameter(i+1, java.sql.Types.CLOB);
	    else
		cs.registerOutParameter(i+1, java.sql.Types.BLOB);
	}
	cs.executeUpdate();
	
	//------------------ Calculate the amount of work for the uploader ---------------
	int taskCurrent = taskMan.getTaskCurrent();
	int taskTotal = taskMan.getTaskEnd() - taskCurrent;
	
	int uploadCount = uploadDirectives.size();
	if ( uploadCount == 0 ) 
	    m_sStatus.Report((short) 0, "No Uploads specified");
	else {
	    //------------------ Find total length of data to upload ---------------
	    int totalLength = 0; 
	    for ( int i=0; i<cnt; i++ ) {
		PLSQLPreprocessor.UploadDirective ud = (PLSQLPreprocessor.UploadDirective )uploadDirectives.elementAt(i);
		totalLength += ud.getLength();
	    }
	    
	    int tasks4AnUpload = taskTotal / uploadCount;
	    
	    m_sStatus.Report((short) 0, "Remotely uploading " +
			     "media sources and XML...");
	    
	    for (int i=0; i<cnt; i++) {
		Object o = cs.getObject(i+1);
		PLSQLPreprocessor.UploadDirective ud = (PLSQLPreprocessor.UploadDirective )uploadDirectives.elementAt(i);
		Uploader.setTotalLength(totalLength);
		Uploader.setTaskLeft(taskTotal);
		Uploader uploader = Uploader.createInstance(ud, o, taskMan);
		uploader.executeRemoteUpload();
	    }
	    
	    m_sStatus.Report((short) 0, "Remotely uploading " +
			     "media sources and XML...Done");
	}
	
	cs.close();
    }

    //---------------------------------------------------------------------------
    // name - establishConnection
    // desc - create connection to database
    // post - a connection is created to a database
    // ret  - returns a valid connected JDBC Connection object
    //---------------------------------------------------------------------------
    public Connection establishConnection()
	throws SQLException, ClassNotFoundException, SOException 
    {
	// Register the JDBC driver
	Class.forName(m_szDriver);
	m_sStatus.Trace("Class " + m_szDriver + " loaded");
      
	// Connect to the URL
	m_sStatus.Trace("Establishing connection with ");
	m_sStatus.Trace("\tURL:      " + m_szURL);
	m_sStatus.Trace("\tUserName: " + m_szUserName + " ...");
      
	m_cxnCurr = DriverManager.getConnection(m_szURL,
						m_szUserName,
						m_szPassword);
      
	m_sStatus.Trace("Establishing connection... Done");
	m_cxnCurr.setAutoCommit(false);
      
	return m_cxnCurr;
    }
  
 
  //---------------------------------------------------------------------------
  // name - segmentJDBCString
  // desc - if a PL/SQL block was found, then that portion of the string is placed
  //        in blocks, while the rest is placed into statements.
  //---------------------------------------------------------------------------
  private void segmentJDBCString(String jdbcString, 
				 StringBuffer statements,
				 StringBuffer block)
  {
    StringBuffer sb = null;
    BufferedReader br = new BufferedReader(new StringReader(jdbcString));
    boolean bBlock = false;
    String line;
    
    try {
      line = br.readLine();
      sb = new StringBuffer(line.trim());
    
      // segment the statement string in PL/SQL blocks and single-line statements;
      // the loop ends when the input is exhausted
      while (true) {
	sb = new StringBuffer(line.trim());
	      
	if (sb.length() == 0) {
	  line = br.readLine();
	  continue;
	}
		
	if (sb.toString().toUpperCase().startsWith("DECLARE"))
	  bBlock = true;  // begin a block
	  
	// add the line with a line feed
	if (bBlock) {	  
	  block.append(line + "\n");
	}
	else {
	  statements.append(line + "\n");
	}
	line = br.readLine();
      }
    }
    
    catch (Exception e) {
      // end of input
    }
  }
  
  
}
