package oracle.ord.media.annotator.handlers.db;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Generates the SQL script (single line statements and a PL/SQL block)
 * that stores an annotation in the database.
 */
public class OrdSQLGenerator 
{  
  // Member Variables
  private OrdWizardMapping m_owm;
  private OrdAnnMap        m_ordam;
  
  /** - - - - - - - - - - - - - - - CONSTRUCTOR - - - - - - - - - - - - - - - -
    * Main constructor
    */
  public OrdSQLGenerator ( OrdWizardMapping oisom ) 
  { 
    m_owm = oisom;
  }
  
  /** generate()
    */
  public String generate(OrdAnnMap ordam) throws OrdSQLGeneratorException {
    m_ordam     = ordam;
    String temp = new String();
    
    // add single line statements
    temp += "-- Single line statements\n";
    temp += generateDirectoryStatement(); // add
    
    // add PL/SQL block
    temp += "-- PL/SQL Block\n";
    temp += generatePLSQLBlockBegin();
    temp += generatePLSQLBlockBody();
    temp += generatePLSQLBlockEnd();
    
    return temp;
  }
    
  /** generateDirectoryStatement
    * CREATE OR REPLACE DIRECTORY alias AS '/path';
    */
  public String generateDirectoryStatement() 
  {
    String temp = "";
    String strAlias = m_owm.getDirAlias();
    String strDirectory = m_owm.getDirectory();
    
    if (strAlias != null && strDirectory != null &&
        strAlias.length() != 0 && strDirectory.length() != 0) {
      temp += "CREATE OR REPLACE DIRECTORY ";
      temp += strAlias;
      temp += " AS '";
      temp += strDirectory.replace("'", "''");
      temp += "';";
      temp += "\n";
    }
    
    return temp;
  }
  
  
  /**
   * generateInsertStatement
   * 
   * Returns a String representing the table and values the user
   * would like to insert into, or an empty String when not inserting.
   * 
   * The return String has the following format
   * <code>INSERT INTO table_name VALUES(vals) RETURNING ROWID INTO tmpRowid;</code>
   */
  public String generateInsertStatement() 
  {
    String temp = new String("");
    
    // if this flag is set, then we are not merely updating, but also inserting
    if (m_owm.isInserting()) {
      Vector vals = m_owm.getInsertVals();
      temp += "INSERT INTO " + m_owm.getTable() + " VALUES(";
      Enumeration e = vals.elements();
      temp += (String)e.nextElement();
      while (e.hasMoreElements()) {
        temp += ", \n \t" + (String)e.nextElement();
      }
      temp += ") RETURNING ROWID INTO tmpRowid; \n";
    }
    return temp;
  }
  
  /** generateQueryStatement()
    */
  public String generateQueryStatement() {
    String temp = "";
    temp += "-- Select the server-side ORDSYS.ORDxxx object";
    temp += "\n";
    temp += "SELECT ";
    temp += m_owm.getSelect();
    temp += " INTO ";
    temp += "source";
    temp += "\n";
    temp += "FROM ";
    temp += m_owm.getFrom();
    temp += "\n";
    
    if (m_owm.isInserting()) {
      temp += "WHERE ROWID = tmpRowid\n";
    }
    else {
      temp += "WHERE ";
      temp += m_owm.getWhere();
      temp += "\n";
    }
    
    return temp;
  }
  
  /** generatePLSQLBlockBegin()
    */
  public String generatePLSQLBlockBegin()
  throws OrdSQLGeneratorException 
  {
    String temp = "";
    temp =  "DECLARE\n";
    temp += "source ";
    temp += m_ordam.getOrdType();
    temp += ";\n";
    temp += "ctx VARCHAR(4000) := NULL;";
    temp += "\n";
    
    // rowid of the row where the data is being placed
    temp += "tmpRowid ROWID;";
    temp += "\n";
    
    // start main database application
    temp += "BEGIN ";
    temp += "\n";
    
    temp += "\n";
    temp += "-- Insert a new row with some default values";
    temp += "\n";
    temp += generateInsertStatement();
    temp += generateQueryStatement();
    temp += "FOR UPDATE;";
    temp += "\n";
    temp += "\n";
    return new String(temp);
  }
  
  /** generatePLSQLBlockBody()
    */
  public String generatePLSQLBlockBody() throws OrdSQLGeneratorException {
    String temp = new String("");
    temp += "-- Set format-specific fields in the server-side object\n";
    temp += m_ordam.generateOrdSQL("source");
    if (m_owm.getDoImport()) {
      temp += "${MANN_UPLOAD_SRC} source.source.localData\n";
    }
    else {
      temp += "source.setSource(";
      temp += "'${MEDIA_SOURCE_PROTOCOL}',";
      temp += "'" + m_owm.getDirAlias() + "'" + ",";
      temp += "'${MEDIA_SOURCE_FILENAME}'); \n";
      if (!m_owm.getDoBFile()) {
        temp += "source.setLocal(); \n";
        temp += "source.import(ctx); \n";
      }
      else {
        temp += "source.clearLocal(); \n";
      }
    }
    
    if (m_ordam.doComments()) {
      temp += "\n-- Append the XML-version of the annotation to the comments field\n";
      temp += "${MANN_UPLOAD_XML} source.comments ";
      temp += "\n";
    }
    
    return temp;
  }
  
  /** generatePLSQLBlockEnd
    * launch a series of updates to the database
    */
  public String generatePLSQLBlockEnd() {
    String temp = "";
    temp += "\n";
    temp += "-- Final Update";
    temp += "\n";
    temp += "UPDATE ";
    temp += m_owm.getFrom();
    temp += "\n";
    temp += "SET ";
    temp += m_owm.getSelect();
    temp += "=";
    temp += "source";
    temp += "\n";
    
    if (m_owm.isInserting()) {
      temp += "WHERE ROWID = tmpRowid;\n";
    }
    else {
      temp += "WHERE ";
      temp += m_owm.getWhere();
      temp += ";\n";
    }
    temp += "END;"; 
    return temp;
  }
  
  public static class OrdSQLGeneratorException 
  extends Exception 
  {
    public OrdSQLGeneratorException() { super(); }
    public OrdSQLGeneratorException(String s) {
      super("OrdSQLGeneratorException: " + s);
    }
  }
}
