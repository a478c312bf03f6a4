// Stand-in for the database server: in-memory tables, a record of every statement and PL/SQL block, and the LOBs handed out.
package oracle.jdbc.driver;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * One instance per JVM, shared by all connections. It interprets CREATE TABLE, DROP TABLE,
 * SELECT * FROM t and INSERT ... VALUES with literal values only; every other statement and
 * every PL/SQL block is recorded, not interpreted. On the first connection it runs the script
 * named by the system property oracle.standin.script, if set.
 */
public class Database
{
	public static final String SCRIPT_PROPERTY = "oracle.standin.script";

	private static final Database ms_db = new Database();

	private static final String ID = "(?:\"[^\"]+\"|[A-Za-z][A-Za-z0-9_$#]*)";
	private static final String QID = "(" + ID + ")(?:\\s*\\.\\s*(" + ID + "))?";
	private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
	private static final Pattern SELECT = Pattern.compile("SELECT\\s+\\*\\s+FROM\\s+" + QID, FLAGS);
	private static final Pattern CREATE = Pattern.compile("CREATE\\s+TABLE\\s+" + QID + "\\s*\\(", FLAGS);
	private static final Pattern DROP = Pattern.compile("DROP\\s+TABLE\\s+" + QID + "(?:\\s.*)?", FLAGS);
	private static final Pattern TABLE_DDL = Pattern.compile("(?:CREATE|DROP)\\s+TABLE\\b.*", FLAGS);
	private static final Pattern INSERT = Pattern.compile("INSERT\\s+INTO\\s+" + QID + "\\s*", FLAGS);
	private static final Pattern VALUES = Pattern.compile("VALUES\\s*\\(", FLAGS);
	private static final Pattern TABLE_REF = Pattern.compile("\\b(INSERT\\s+INTO|UPDATE|FROM)\\s+" + QID, FLAGS);
	private static final Pattern FOR_END = Pattern.compile("\\bFOR\\s*$", FLAGS);
	private static final Pattern PK = Pattern.compile("(?:CONSTRAINT\\s+" + ID + "\\s+)?PRIMARY\\s+KEY\\s*\\(", FLAGS);
	private static final Pattern OTHER_CONSTRAINT = Pattern.compile("(?:CONSTRAINT|UNIQUE|FOREIGN|CHECK)\\b.*", FLAGS);
	private static final Pattern COLUMN = Pattern.compile("(" + ID + ")\\s+(.*)", FLAGS);
	private static final Pattern COLUMN_END = Pattern.compile("\\b(?:PRIMARY|NOT|NULL|DEFAULT|CONSTRAINT|UNIQUE|REFERENCES|CHECK|SCOPE)\\b", FLAGS);
	private static final Pattern PRIMARY_KEY = Pattern.compile("\\bPRIMARY\\s+KEY\\b", FLAGS);
	private static final Pattern NUMBER = Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");
	private static final Object NOT_LITERAL = new Object();

	private final Map<String, Table> m_tables = new TreeMap<>();
	private final List<String> m_vctStatements = new ArrayList<>();
	private final List<String> m_vctBlocks = new ArrayList<>();
	private final List<Object> m_vctLobs = new ArrayList<>();
	private boolean m_bScriptRun = false;

	private Database()
	{
	}

	static Database get()
	{
		return ms_db;
	}

	//---------------------------------------------------------------------------
	// What the server received, for tests
	//---------------------------------------------------------------------------

	/** Statements given to Statement.execute/executeQuery, trimmed, in order (the start-up script is not recorded). */
	public static List<String> getStatements()
	{
		synchronized (ms_db)
		{
			return new ArrayList<>(ms_db.m_vctStatements);
		}
	}

	/** PL/SQL blocks run by CallableStatement.executeUpdate, trimmed, in order. */
	public static List<String> getBlocks()
	{
		synchronized (ms_db)
		{
			return new ArrayList<>(ms_db.m_vctBlocks);
		}
	}

	/** The oracle.sql.BLOB and oracle.sql.CLOB OUT parameters handed out, in order. */
	public static List<Object> getLobs()
	{
		synchronized (ms_db)
		{
			return new ArrayList<>(ms_db.m_vctLobs);
		}
	}

	/** Drops every table, forgets records and LOBs; the next connection runs the start-up script again. */
	public static void reset()
	{
		synchronized (ms_db)
		{
			ms_db.m_tables.clear();
			ms_db.m_vctStatements.clear();
			ms_db.m_vctBlocks.clear();
			ms_db.m_vctLobs.clear();
			ms_db.m_bScriptRun = false;
		}
	}

	//---------------------------------------------------------------------------
	// Server side of the connections
	//---------------------------------------------------------------------------

	/** Called for every new connection: the first one runs the start-up script. */
	synchronized void open(String szUser) throws SQLException
	{
		if (m_bScriptRun)
			return;
		m_bScriptRun = true;
		String szFile = System.getProperty(SCRIPT_PROPERTY);
		if (szFile == null || szFile.trim().length() == 0)
			return;
		String szScript;
		try
		{
			szScript = new String(Files.readAllBytes(Paths.get(szFile)), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			throw new SQLException("cannot read the start-up script " + szFile + ": " + e, e);
		}
		for (String szStmt : split(szScript, ';'))
		{
			if (blank(szStmt, false, false).trim().length() == 0)
				continue;
			try
			{
				execute(szUser, szStmt, null, false);
			}
			catch (SQLException e)
			{
				throw new SQLException("start-up script " + szFile + ": " + e.getMessage(), e);
			}
		}
	}

	static boolean isQuery(String szSql)
	{
		return SELECT.matcher(text(szSql)).matches();
	}

	/** Runs one statement; a SELECT * gives a ResultSet, anything else null. Inserted rows go to vctUndo when not null. */
	synchronized ResultSet execute(String szSchema, String szSql, List<Object[]> vctUndo, boolean bRecord)
		throws SQLException
	{
		String szText = text(szSql);
		ResultSet rs = null;
		Matcher m;
		// Only a bare SELECT * FROM name matches, so a query with a WHERE clause, a column list or
		// a join returns null here, where the server would return its rows.
		if ((m = SELECT.matcher(szText)).matches())
			rs = select(find(szSchema, m, 1));
		else if ((m = CREATE.matcher(szText)).lookingAt())
		{
			create(szSchema, m, szText.substring(m.end() - 1));
			if (vctUndo != null)
				vctUndo.clear();
		}
		else if ((m = DROP.matcher(szText)).matches())
		{
			m_tables.remove(find(szSchema, m, 1).key());
			if (vctUndo != null)
				vctUndo.clear();
		}
		else if (TABLE_DDL.matcher(szText).matches())
			throw new SQLException("the stand-in keeps only CREATE TABLE name (columns) and DROP TABLE name");
		else
		{
			checkTables(szSchema, blank(szText, true, false));
			if ((m = INSERT.matcher(szText)).lookingAt())
				insert(find(szSchema, m, 1), szText.substring(m.end()), vctUndo);
		}
		if (bRecord)
			m_vctStatements.add(szSql.trim());
		return rs;
	}

	/** Records a PL/SQL block without running it, and gives one new, empty LOB per OUT parameter. */
	synchronized Object[] runBlock(String szSchema, String szBlock, SortedMap<Integer, Integer> outs)
		throws SQLException
	{
		checkTables(szSchema, blank(szBlock, true, false));
		String szBinds = blank(szBlock, true, true);
		int iBinds = 0;
		for (int i = 0; i < szBinds.length(); i++)
			if (szBinds.charAt(i) == '?')
				iBinds++;
		// Every ? must be registered as an OUT LOB, so a block with IN binds cannot run here,
		// unlike on the server.
		for (int i = 1; i <= iBinds; i++)
			if (!outs.containsKey(i))
				throw new SQLException("missing IN or OUT parameter at index " + i);
		if (!outs.isEmpty() && outs.lastKey() > iBinds)
			throw new SQLException("invalid column index " + outs.lastKey() + ": the block has " + iBinds + " binds");
		Object[] aoLobs = new Object[iBinds];
		for (int i = 0; i < iBinds; i++)
		{
			aoLobs[i] = (outs.get(i + 1) == Types.BLOB) ? new BLOB() : new CLOB();
			m_vctLobs.add(aoLobs[i]);
		}
		m_vctBlocks.add(szBlock.trim());
		return aoLobs;
	}

	synchronized void commit(List<Object[]> vctUndo)
	{
		vctUndo.clear();
	}

	/** Takes back the rows inserted since the last commit. */
	synchronized void rollback(List<Object[]> vctUndo)
	{
		for (int i = vctUndo.size() - 1; i >= 0; i--)
		{
			Object[] ao = vctUndo.get(i);
			List<Object[]> vctRows = ((Table) ao[0]).m_vctRows;
			for (int j = vctRows.size() - 1; j >= 0; j--)
				if (vctRows.get(j) == ao[1])
				{
					vctRows.remove(j);
					break;
				}
		}
		vctUndo.clear();
	}

	/** DatabaseMetaData.getTables: TABLE_CAT, TABLE_SCHEM, TABLE_NAME, TABLE_TYPE, REMARKS. */
	synchronized ResultSet getTables(String szSchemaPattern, String szTablePattern, String[] aszTypes)
	{
		boolean bTables = (aszTypes == null);
		for (int i = 0; aszTypes != null && i < aszTypes.length; i++)
			bTables |= "TABLE".equals(aszTypes[i]);
		List<Object[]> vctRows = new ArrayList<>();
		for (Table t : m_tables.values())
			if (bTables && like(t.m_szSchema, szSchemaPattern) && like(t.m_szName, szTablePattern))
				vctRows.add(new Object[] { null, t.m_szSchema, t.m_szName, "TABLE", null });
		return ResultSetHandler.create(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS" },
			new String[] { "VARCHAR2", "VARCHAR2", "VARCHAR2", "VARCHAR2", "VARCHAR2" },
			new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR }, vctRows);
	}

	/** DatabaseMetaData.getPrimaryKeys: TABLE_CAT, TABLE_SCHEM, TABLE_NAME, COLUMN_NAME, KEY_SEQ, PK_NAME; any schema when null. */
	synchronized ResultSet getPrimaryKeys(String szSchema, String szTable)
	{
		List<Object[]> vctRows = new ArrayList<>();
		// PK_NAME is left null in every row built below, whereas the server reports the
		// constraint's given or generated name.
		for (Table t : m_tables.values())
			if (t.m_szName.equals(szTable) && (szSchema == null || t.m_szSchema.equals(szSchema)))
				for (int i = 0; i < t.m_vctKey.size(); i++)
					vctRows.add(new Object[] { null, t.m_szSchema, t.m_szName, t.m_vctKey.get(i), (short) (i + 1), null });
		Collections.sort(vctRows, (a, b) -> ((String) a[3]).compareTo((String) b[3]));
		return ResultSetHandler.create(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME" },
			new String[] { "VARCHAR2", "VARCHAR2", "VARCHAR2", "VARCHAR2", "NUMBER", "VARCHAR2" },
			new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.SMALLINT, Types.VARCHAR }, vctRows);
	}

	//---------------------------------------------------------------------------
	// Interpretation
	//---------------------------------------------------------------------------

	private ResultSet select(Table t)
	{
		int n = t.m_vctCols.size();
		String[] aszTypeNames = new String[n];
		int[] aiTypes = new int[n];
		for (int i = 0; i < n; i++)
		{
			String szType = t.m_vctTypes.get(i);
			aszTypeNames[i] = szType.startsWith("REF ") ? szType.substring(4).trim() : szType.replaceAll("\\(.*", "");
			aiTypes[i] = sqlType(szType);
		}
		List<Object[]> vctRows = new ArrayList<>();
		for (Object[] ao : t.m_vctRows)
			vctRows.add(ao.clone());
		return ResultSetHandler.create(t.m_vctCols.toArray(new String[0]), aszTypeNames, aiTypes, vctRows);
	}

	private static int sqlType(String szType)
	{
		if (szType.startsWith("REF "))
			return Types.REF;
		if (szType.indexOf('.') >= 0)
			return Types.STRUCT;
		switch (szType.replaceAll("\\(.*", ""))
		{
		case "VARCHAR2":
		case "VARCHAR":
		case "NVARCHAR2":
			return Types.VARCHAR;
		case "CHAR":
		case "NCHAR":
			return Types.CHAR;
		case "NUMBER":
		case "NUMERIC":
		case "DECIMAL":
		case "INTEGER":
		case "INT":
		case "SMALLINT":
		case "FLOAT":
			return Types.NUMERIC;
		case "DATE":
			return Types.DATE;
		case "TIMESTAMP":
			return Types.TIMESTAMP;
		case "RAW":
			return Types.VARBINARY;
		case "BLOB":
			return Types.BLOB;
		case "CLOB":
		case "NCLOB":
			return Types.CLOB;
		default:
			return Types.OTHER;
		}
	}

	private void create(String szSchema, Matcher mName, String szParen) throws SQLException
	{
		Table t = new Table(qualify(szSchema, mName, 1));
		if (m_tables.containsKey(t.key()))
			throw new SQLException("name is already used by an existing object: " + t);
		List<String> vctKey = new ArrayList<>();
		for (String szItem : split(szParen.substring(1, close(szParen, 0)), ','))
		{
			String szDef = szItem.trim();
			String szUp = upper(blank(szDef, true, false));
			Matcher m = PK.matcher(szUp);
			if (m.lookingAt())
			{
				int iOpen = m.end() - 1;
				for (String szCol : split(szDef.substring(iOpen + 1, close(szDef, iOpen)), ','))
					vctKey.add(name(szCol.trim()));
				continue;
			}
			if (OTHER_CONSTRAINT.matcher(szUp).matches())
				continue;
			m = COLUMN.matcher(szDef);
			if (!m.matches())
				throw new SQLException("invalid column definition in CREATE TABLE " + t + ": " + szDef);
			String szCol = name(m.group(1));
			String szRest = szUp.substring(m.start(2));
			Matcher mEnd = COLUMN_END.matcher(szRest);
			String szType = (mEnd.find() ? szRest.substring(0, mEnd.start()) : szRest).trim();
			szType = szType.replaceAll("\\s+", " ").replaceAll(" ?([(),.]) ?", "$1");
			if (szType.length() == 0)
				throw new SQLException("missing datatype for column " + szCol + " of " + t);
			if (t.m_vctCols.contains(szCol))
				throw new SQLException("duplicate column name " + szCol + " in " + t);
			t.m_vctCols.add(szCol);
			t.m_vctTypes.add(szType);
			if (PRIMARY_KEY.matcher(szRest).find())
				vctKey.add(szCol);
		}
		if (t.m_vctCols.isEmpty())
			throw new SQLException("no columns in CREATE TABLE " + t);
		for (String szCol : vctKey)
		{
			if (!t.m_vctCols.contains(szCol))
				throw new SQLException("invalid identifier in the primary key of " + t + ": " + szCol);
			if (!t.m_vctKey.contains(szCol))
				t.m_vctKey.add(szCol);
		}
		m_tables.put(t.key(), t);
	}

	/** INSERT INTO t [(cols)] VALUES (...): adds a row when every value is a literal ('text', number, NULL). */
	private void insert(Table t, String szRest, List<Object[]> vctUndo) throws SQLException
	{
		List<String> vctCols = null;
		int i = 0;
		if (szRest.startsWith("("))
		{
			i = close(szRest, 0);
			vctCols = new ArrayList<>();
			for (String sz : split(szRest.substring(1, i), ','))
			{
				String szCol = name(sz.trim());
				if (!t.m_vctCols.contains(szCol))
					throw new SQLException("invalid identifier " + szCol + " for " + t);
				vctCols.add(szCol);
			}
			i++;
		}
		while (i < szRest.length() && Character.isWhitespace(szRest.charAt(i)))
			i++;
		Matcher m = VALUES.matcher(szRest).region(i, szRest.length());
		// INSERT ... SELECT, or any other form without VALUES, adds no row and raises no error,
		// where the server would insert.
		if (!m.lookingAt())
			return;
		int iClose = close(szRest, m.end() - 1);
		// Text after the closing parenthesis, such as a RETURNING clause, also makes the insert
		// add nothing, silently.
		if (szRest.substring(iClose + 1).trim().length() > 0)
			return;
		List<String> vctVals = split(szRest.substring(m.end(), iClose), ',');
		int n = (vctCols == null) ? t.m_vctCols.size() : vctCols.size();
		if (vctVals.size() != n)
			throw new SQLException((vctVals.size() < n ? "not enough values" : "too many values") + " for " + t);
		Object[] aoRow = new Object[t.m_vctCols.size()];
		for (int j = 0; j < n; j++)
		{
			Object o = literal(vctVals.get(j).trim());
			// A single value that is not a literal, such as a function call or a sequence
			// reference, skips the whole row without an error, where the server would evaluate and
			// insert it.
			if (o == NOT_LITERAL)
				return;
			// Values are stored as parsed, with no check against the column's datatype, length or
			// NOT NULL, and with no CHAR padding, unlike on the server.
			aoRow[(vctCols == null) ? j : t.m_vctCols.indexOf(vctCols.get(j))] = o;
		}
		// Primary keys are not enforced: a duplicate key value adds a second row, where the server
		// would raise a unique constraint violation.
		t.m_vctRows.add(aoRow);
		if (vctUndo != null)
			vctUndo.add(new Object[] { t, aoRow });
	}

	private static Object literal(String sz)
	{
		if (sz.equalsIgnoreCase("NULL"))
			return null;
		if (NUMBER.matcher(sz).matches())
			return new BigDecimal(sz);
		if (sz.length() >= 2 && sz.startsWith("'") && sz.endsWith("'"))
		{
			String szIn = sz.substring(1, sz.length() - 1);
			if (szIn.replace("''", "").indexOf('\'') < 0)
				return (szIn.length() == 0) ? null : szIn.replace("''", "'");
		}
		return NOT_LITERAL;
	}

	/** Every table named after INSERT INTO, UPDATE (not FOR UPDATE) or FROM (but DUAL) must exist. */
	private void checkTables(String szSchema, String szText) throws SQLException
	{
		Matcher m = TABLE_REF.matcher(szText);
		while (m.find())
		{
			String szKey = upper(m.group(1));
			if (szKey.equals("UPDATE") && FOR_END.matcher(szText.substring(Math.max(0, m.start() - 40), m.start())).find())
				continue;
			if (szKey.equals("FROM") && m.group(3) == null && m.group(2).equalsIgnoreCase("DUAL"))
				continue;
			find(szSchema, m, 2);
		}
	}

	/** The table named by the QID groups iGroup and iGroup+1 of m; an unqualified name is in the user's schema. */
	private Table find(String szSchema, Matcher m, int iGroup) throws SQLException
	{
		String[] asz = qualify(szSchema, m, iGroup);
		Table t = m_tables.get(asz[0] + "\0" + asz[1]);
		if (t == null)
			throw new SQLException("table or view does not exist: " + asz[0] + "." + asz[1]);
		return t;
	}

	private static String[] qualify(String szSchema, Matcher m, int iGroup)
	{
		if (m.group(iGroup + 1) == null)
			return new String[] { szSchema, name(m.group(iGroup)) };
		return new String[] { name(m.group(iGroup)), name(m.group(iGroup + 1)) };
	}

	/** A quoted identifier keeps its case, any other is upper-cased. */
	private static String name(String szId)
	{
		if (szId.length() >= 2 && szId.startsWith("\"") && szId.endsWith("\""))
			return szId.substring(1, szId.length() - 1);
		return upper(szId);
	}

	private static String upper(String sz)
	{
		char[] ac = sz.toCharArray();
		for (int i = 0; i < ac.length; i++)
			ac[i] = Character.toUpperCase(ac[i]);
		return new String(ac);
	}

	private static boolean like(String sz, String szPattern)
	{
		if (szPattern == null)
			return true;
		StringBuilder sb = new StringBuilder();
		for (char c : szPattern.toCharArray())
			sb.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
		return sz.matches(sb.toString());
	}

	//---------------------------------------------------------------------------
	// Lexing
	//---------------------------------------------------------------------------

	/** The statement without comments and surrounding blanks, and without one trailing ';'. */
	private static String text(String szSql)
	{
		String sz = blank(szSql, false, false).trim();
		if (sz.endsWith(";"))
			sz = sz.substring(0, sz.length() - 1).trim();
		return sz;
	}

	/**
	 * Replaces comments by blanks, and the contents of '...' literals (bLiterals) and "..." identifiers
	 * (bIdents) too, keeping the quotes; the length stays the same so positions still match.
	 */
	private static String blank(String sz, boolean bLiterals, boolean bIdents)
	{
		char[] ac = sz.toCharArray();
		int i = 0;
		while (i < ac.length)
		{
			char c = ac[i];
			if (c == '\'' || c == '"')
			{
				boolean bBlank = (c == '\'') ? bLiterals : bIdents;
				int j = i + 1;
				for (; j < ac.length && ac[j] != c; j++)
					if (bBlank)
						ac[j] = ' ';
				i = j + 1;
			}
			else if (c == '-' && i + 1 < ac.length && ac[i + 1] == '-')
			{
				for (; i < ac.length && ac[i] != '\n'; i++)
					ac[i] = ' ';
			}
			else if (c == '/' && i + 1 < ac.length && ac[i + 1] == '*')
			{
				int iEnd = sz.indexOf("*/", i + 2);
				iEnd = (iEnd < 0) ? ac.length : iEnd + 2;
				for (; i < iEnd; i++)
					if (ac[i] != '\n')
						ac[i] = ' ';
			}
			else
				i++;
		}
		return new String(ac);
	}

	/** Splits at cSep outside quotes, comments and parentheses. */
	private static List<String> split(String sz, char cSep)
	{
		String szBlank = blank(sz, true, true);
		List<String> vct = new ArrayList<>();
		int iDepth = 0;
		int iStart = 0;
		for (int i = 0; i < szBlank.length(); i++)
		{
			char c = szBlank.charAt(i);
			if (c == '(')
				iDepth++;
			else if (c == ')')
				iDepth--;
			else if (c == cSep && iDepth == 0)
			{
				vct.add(sz.substring(iStart, i));
				iStart = i + 1;
			}
		}
		vct.add(sz.substring(iStart));
		return vct;
	}

	/** The index of the ')' that closes the '(' at iOpen. */
	private static int close(String sz, int iOpen) throws SQLException
	{
		String szBlank = blank(sz, true, true);
		int iDepth = 0;
		for (int i = iOpen; i < szBlank.length(); i++)
		{
			char c = szBlank.charAt(i);
			if (c == '(')
				iDepth++;
			else if (c == ')' && --iDepth == 0)
				return i;
		}
		throw new SQLException("missing right parenthesis");
	}

	private static class Table
	{
		final String m_szSchema;
		final String m_szName;
		final List<String> m_vctCols = new ArrayList<>();
		final List<String> m_vctTypes = new ArrayList<>();
		final List<String> m_vctKey = new ArrayList<>();
		final List<Object[]> m_vctRows = new ArrayList<>();

		Table(String[] aszName)
		{
			m_szSchema = aszName[0];
			m_szName = aszName[1];
		}

		String key()
		{
			return m_szSchema + "\0" + m_szName;
		}

		public String toString()
		{
			return m_szSchema + "." + m_szName;
		}
	}
}
