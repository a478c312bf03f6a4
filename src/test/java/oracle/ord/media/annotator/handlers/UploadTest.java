/*
 * Uploads parsed media through AnnotationHandler.insertMedia and checks what the Database class
 * recorded. That record holds the single-line statements, the PL/SQL block that creates or selects
 * the row and fills the ORD object, and the LOBs bound to it. Before each test the database is
 * emptied and three tables are created, with an ORDImage, an ORDVideo and an ORDAudio column.
 * Other tests cover OrdSQLGenerator output with its ${...} placeholders, progress values of an
 * asynchronous upload and concurrent uploads on one handler. The rest cover error reporting, and
 * JDBCAdapter's table listing and reconnection.
 */
package oracle.ord.media.annotator.handlers;

import static oracle.ord.media.annotator.AnnotatorTestSupport.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import oracle.jdbc.driver.Database;
import oracle.ord.media.annotator.AnnotatorTestSupport.Listener;
import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.db.JDBCAdapter;
import oracle.ord.media.annotator.handlers.db.OrdMapping;
import oracle.ord.media.annotator.handlers.db.OrdSQLGenerator;
import oracle.ord.media.annotator.handlers.db.OrdWizardMapping;
import oracle.ord.media.annotator.handlers.db.OrdAnnMap;
import oracle.ord.media.annotator.utils.Status;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UploadTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * An ORDImage with an empty BLOB source, used as the column value of each new image row.
	 */
	static final String IMAGE = "ORDSYS.ORDImage(ORDSYS.ORDSource(EMPTY_BLOB(),NULL,NULL,NULL,NULL,NULL),0,0,0,'','','','')";

	@Before
	public void createTables() throws Exception
	{
		// The database is reset first, so the recorded statements, blocks and LOBs start empty and
		// index 0 belongs to the test.
		resetDatabase("CREATE TABLE IMAGES (ID NUMBER PRIMARY KEY, IMG ORDSYS.ORDIMAGE)",
			"CREATE TABLE MOVIES (ID NUMBER PRIMARY KEY, VID ORDSYS.ORDVIDEO)",
			"CREATE TABLE SONGS (ID NUMBER PRIMARY KEY, SND ORDSYS.ORDAUDIO)");
	}

	/**
	 * A new row with ID 1 in IMAGES, with no where clause and no directory.
	 */
	static OrdWizardMapping insertImage()
	{
		return new OrdWizardMapping("IMAGES", "I.IMG", "IMAGES I", true, new Vector(Arrays.asList("1", IMAGE)),
			null, true, false, null, null);
	}

	Annotation parsedGif(AnnotationHandler h) throws Exception
	{
		return parse(h, write(m_tmp, "two.gif", ImageAnnotationTest.gif()));
	}

	@Test
	public void insertsAParsedGifIntoANewRow() throws Exception
	{
		AnnotationHandler h = new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
		Annotation ann = parsedGif(h);
		Listener l = new Listener();
		// Giving a directory name and path adds a CREATE OR REPLACE DIRECTORY statement, run apart
		// from the block.
		h.insertMedia(ann, new OrdWizardMapping("IMAGES", "I.IMG", "IMAGES I", true,
			new Vector(Arrays.asList("1", IMAGE)), null, true, false, "MEDIADIR", "/data/media"), l);

		assertNull(l.m_error);
		assertNotNull(l.m_conn);
		assertTrue(Database.getStatements().contains("CREATE OR REPLACE DIRECTORY MEDIADIR AS '/data/media'"));
		assertEquals(1, Database.getBlocks().size());
		String szBlock = Database.getBlocks().get(0);
		// The block inserts the row and takes its ROWID, selects the object FOR UPDATE and sets
		// fields from the annotation. It then binds the content to localData through a ? parameter
		// and writes the object back.
		for (String sz : new String[] { "source ORDSYS.ORDIMAGE;", "INSERT INTO IMAGES VALUES(1, \n \t" + IMAGE,
			"SELECT I.IMG INTO source\nFROM IMAGES I\nWHERE ROWID = tmpRowid\nFOR UPDATE;",
			"source.setMimeType('image/gif');", "source.width := 5;", "source.height := 3;",
			"source.fileFormat := 'GIF89a';", "? := source.source.localData;",
			"UPDATE IMAGES I\nSET I.IMG=source\nWHERE ROWID = tmpRowid;" })
			assertTrue(sz, szBlock.contains(sz));
		// No comments binding appears for the image, unlike the movie and audio blocks, so only
		// one LOB is bound.
		assertFalse(szBlock.contains("source.comments"));
		assertEquals(1, Database.getLobs().size());
		assertArrayEquals(ImageAnnotationTest.gif(), ((BLOB) Database.getLobs().get(0)).getBytes());
	}

	/** Inserts the parsed file into a new row of a table with one ORD column; returns the block. */
	String insertParsed(File f, String szTable, String szOrdValue) throws Exception
	{
		AnnotationHandler h = new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
		Annotation ann = parse(h, f);
		Listener l = new Listener();
		h.insertMedia(ann, new OrdWizardMapping(szTable, "T.COL", szTable + " T", true,
			new Vector(Arrays.asList("1", szOrdValue)), null, true, false, null, null), l);
		assertNull(l.m_error);
		// LOB 0 holds the file's bytes and LOB 1 the annotation's XML export as a CLOB.
		assertArrayEquals(Files.readAllBytes(f.toPath()), ((BLOB) Database.getLobs().get(0)).getBytes());
		assertEquals(ann.exportToXML(), ((CLOB) Database.getLobs().get(1)).getString());
		return Database.getBlocks().get(0);
	}

	@Test
	public void insertsAMovieIntoAnOrdVideoColumn() throws Exception
	{
		// A name relative to this package's resource folder; the audio test below uses an absolute
		// one.
		String szBlock = insertParsed(resource("parsers/mpeg/mpeg4-aac.mp4"),
			"MOVIES", "ORDSYS.ORDVideo('',ORDSYS.ORDSource(EMPTY_BLOB(),NULL,NULL,NULL,NULL,NULL),'','',EMPTY_CLOB(),NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL)");
		for (String sz : new String[] { "source ORDSYS.ORDVIDEO;", "source.setMimeType('video/mp4');",
			"source.setFormat('ISO');", "? := source.source.localData;", "? := source.comments;" })
			assertTrue(sz, szBlock.contains(sz));
	}

	@Test
	public void insertsAnAudioFileIntoAnOrdAudioColumn() throws Exception
	{
		String szBlock = insertParsed(resource("/mpeg/sine.mp3"),
			"SONGS", "ORDSYS.ORDAudio('',ORDSYS.ORDSource(EMPTY_BLOB(),NULL,NULL,NULL,NULL,NULL),'','',EMPTY_CLOB(),NULL,NULL,NULL,NULL,NULL,NULL)");
		for (String sz : new String[] { "source ORDSYS.ORDAUDIO;", "source.setMimeType('audio/mpeg');",
			"source.setFormat('MPGA');", "source.setEncoding('LAYER3');", "source.setNumberOfChannels(1);",
			"source.setSamplingRate(16000);", "? := source.source.localData;", "? := source.comments;" })
			assertTrue(sz, szBlock.contains(sz));
		// The block for this file has no setSampleSize call.
		assertFalse(szBlock.contains("setSampleSize"));
	}

	@Test
	public void updatesTheRowChosenByWhere() throws Exception
	{
		AnnotationHandler h = new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
		Annotation ann = parsedGif(h);
		Listener l = new Listener();
		Connection c = connect();
		// An update mapping: no insert, no values, and a where clause with ${IMAGE_COUNT}. The GIF
		// has two images, so it becomes I.ID = 2. The connection passed in is the one reported
		// back.
		h.insertMedia(ann, new OrdWizardMapping("IMAGES", "I.IMG", "IMAGES I", false, null,
			"I.ID = ${IMAGE_COUNT}", true, false, null, null), l, c);

		assertNull(l.m_error);
		assertSame(c, l.m_conn);
		String szBlock = Database.getBlocks().get(0);
		// The where clause replaces the ROWID condition in both the SELECT and the UPDATE.
		assertFalse(szBlock.contains("INSERT"));
		assertTrue(szBlock.contains("FROM IMAGES I\nWHERE I.ID = 2\nFOR UPDATE;"));
		assertTrue(szBlock.contains("SET I.IMG=source\nWHERE I.ID = 2;"));
		assertArrayEquals(ImageAnnotationTest.gif(), ((BLOB) Database.getLobs().get(0)).getBytes());
	}

	@Test(timeout = 20000)
	public void asynchronousInsertMonitorGoesThroughItsStages() throws Exception
	{
		AnnotationHandler h = new AnnotationHandler();
		Listener lp = new Listener();
		h.parseMedia(write(m_tmp, "two.gif", ImageAnnotationTest.gif()).getPath(), lp);
		assertTrue(lp.m_latch.await(10, TimeUnit.SECONDS));

		// One-element arrays and finals let the mapping and the Status listener read the monitor
		// and record into shared state.
		final AnnTaskMonitor[] am = new AnnTaskMonitor[1];
		// The mapping waits on this latch until the test has stored the monitor, so am[0] is set
		// before generateStatement reads it.
		final CountDownLatch started = new CountDownLatch(1);
		final Vector vctSeen = new Vector();
		OrdMapping om = new OrdMapping() {
			public String generateStatement(Annotation ann) throws java.io.IOException
			{
				try
				{
					started.await();
				}
				catch (InterruptedException e)
				{
				}
				vctSeen.add(am[0].getTaskCurrent());
				return insertImage().generateStatement(ann);
			}
		};
		// Records the monitor's progress when the pre-processing and remote upload messages are
		// reported.
		Status.initStatus(sz -> {
			if (sz.startsWith("Attempting to pre-process") || sz.equals("Remotely uploading media sources and XML..."))
				vctSeen.add(am[0].getTaskCurrent());
		});
		try
		{
			Listener l = new Listener();
			am[0] = h.insertMedia(lp.m_ann, om, l);
			started.countDown();
			assertTrue(l.m_latch.await(10, TimeUnit.SECONDS));
			while (!am[0].isDone())
				Thread.sleep(10);
			vctSeen.add(am[0].getTaskCurrent());
			assertNull(l.m_error);
		}
		finally
		{
			// Restores console output; this test installs its own Status listener instead of a
			// StatusLog.
			Status.initStatus(null);
		}
		// The records come in this order: the pre-processing message, statement generation, the
		// upload message, then completion.
		assertEquals(Arrays.asList(0, 20, 40, 100), vctSeen);
	}

	@Test(timeout = 20000)
	public void concurrentInsertsOnOneHandlerEachUploadTheirOwnRow() throws Exception
	{
		AnnotationHandler h = new AnnotationHandler();
		Listener lp = new Listener();
		h.parseMedia(write(m_tmp, "two.gif", ImageAnnotationTest.gif()).getPath(), lp);
		assertTrue(lp.m_latch.await(10, TimeUnit.SECONDS));
		// Eight asynchronous inserts on one handler share the parsed annotation but use distinct
		// IDs 0 to 7.
		Listener[] al = new Listener[8];
		for (int i = 0; i < al.length; i++)
			h.insertMedia(lp.m_ann, new OrdWizardMapping("IMAGES", "I.IMG", "IMAGES I", true,
				new Vector(Arrays.asList("" + i, IMAGE)), null, true, false, null, null), al[i] = new Listener());
		for (int i = 0; i < al.length; i++)
		{
			assertTrue(al[i].m_latch.await(10, TimeUnit.SECONDS));
			assertNull(al[i].m_error);
			// Exactly one block per ID shows that no upload reused another's statement; the comma
			// keeps one ID from matching a longer one.
			String szInsert = "INSERT INTO IMAGES VALUES(" + i + ",";
			assertEquals(1, Database.getBlocks().stream().filter(sz -> sz.contains(szInsert)).count());
		}
	}

	@Test
	public void failingUploadsEndInErrorOccuredAndDumpTheStatement() throws Exception
	{
		AnnotationHandler h = new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
		Annotation ann = parsedGif(h);
		Listener l = new Listener();
		h.insertMedia(ann, new OrdMapping() {
			public String generateStatement(Annotation a)
			{
				// An unclosed ${ placeholder makes the upload fail with an error before any SQL
				// runs.
				return "DECLARE\nBEGIN\n x := '${MEDIA_TITLE';\nEND;\n";
			}
		}, l);
		assertTrue(l.errorMessages(), l.errorMessages().contains("Missing closing bracket"));

		File dir = new File(System.getProperty("user.dir"));
		// Snapshot of the AnnJDBCStatement files in the working directory before the failing
		// upload.
		File[] before = dir.listFiles((d, n) -> n.startsWith("AnnJDBCStatement"));
		l = new Listener();
		h.insertMedia(ann, new OrdWizardMapping("NO_SUCH_TABLE", "I.IMG", "NO_SUCH_TABLE I", true,
			new Vector(Arrays.asList("1", IMAGE)), null, true, false, null, null), l);
		assertTrue(l.errorMessages(), l.errorMessages().contains("table or view does not exist"));
		File[] after = dir.listFiles((d, n) -> n.startsWith("AnnJDBCStatement"));
		// The failing statement leaves exactly one new dump file holding it; the test then deletes
		// that file.
		assertEquals(before.length + 1, after.length);
		for (File fDump : after)
			if (!Arrays.asList(before).contains(fDump))
			{
				assertTrue(new String(Files.readAllBytes(fDump.toPath())).contains("INSERT INTO NO_SUCH_TABLE VALUES(1,"));
				fDump.delete();
			}
	}

	@Test
	public void generatesInsertWithDirectoryAndUpdateWithWhere() throws Exception
	{
		AnnotationHandler h = new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
		Annotation ann = h.createAnnotationByName("ImageAnn");
		ann.setAttribute("IMAGE_WIDTH", Long.valueOf(5));

		// The generator output still holds the ${...} placeholders, which are filled in only at
		// upload.
		String sz = new OrdSQLGenerator(new OrdWizardMapping("IMAGES", "I.IMG", "IMAGES I", true,
			new Vector(Arrays.asList("1", "NULL")), null, false, false, "MEDIADIR", "/data/media"))
			.generate(new OrdAnnMap(ann));
		assertTrue(sz, sz.startsWith("-- Single line statements\nCREATE OR REPLACE DIRECTORY MEDIADIR AS '/data/media';\n"
			+ "-- PL/SQL Block\nDECLARE\nsource ORDSYS.ORDIMAGE;\n"));
		assertTrue(sz, sz.contains("INSERT INTO IMAGES VALUES(1, \n \tNULL) RETURNING ROWID INTO tmpRowid; \n"));
		// Here the seventh argument is false and a directory is given, so the content is loaded
		// with setSource and import from MEDIADIR. In the second mapping, where it is true, the
		// content is bound to localData instead.
		assertTrue(sz, sz.contains("source.width := ${IMAGE_WIDTH};\n"
			+ "source.setSource('${MEDIA_SOURCE_PROTOCOL}','MEDIADIR','${MEDIA_SOURCE_FILENAME}'); \n"
			+ "source.setLocal(); \nsource.import(ctx); \n"));
		assertTrue(sz, sz.endsWith("WHERE ROWID = tmpRowid;\nEND;"));

		sz = new OrdSQLGenerator(new OrdWizardMapping("IMAGES", "I.IMG", "IMAGES I", false, null, "I.ID = 7",
			true, false, null, null)).generate(new OrdAnnMap(ann));
		assertFalse(sz, sz.contains("DIRECTORY") || sz.contains("INSERT"));
		assertTrue(sz, sz.contains("FROM IMAGES I\nWHERE I.ID = 7\nFOR UPDATE;"));
		// This placeholder stands where the executed blocks above show "? :=" for the bound
		// content.
		assertTrue(sz, sz.contains("${MANN_UPLOAD_SRC} source.source.localData\n"));
		assertTrue(sz, sz.endsWith("SET I.IMG=source\nWHERE I.ID = 7;\nEND;"));
	}

	@Test
	public void jdbcAdapterMainListsTheTablesOfTheStartupScript() throws Exception
	{
		// main reads the tables from the startup script named by a system property; its output on
		// standard error is captured.
		Database.reset();
		File fScript = write(m_tmp, "schema.sql", "CREATE TABLE MOVIES (ID NUMBER, VID ORDSYS.ORDVIDEO);\nCREATE TABLE SONGS (ID NUMBER)".getBytes());
		System.setProperty(Database.SCRIPT_PROPERTY, fScript.getPath());
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try
		{
			JDBCAdapter.main(new String[] { "localhost:1521:ORCL", "jdbc:oracle:thin", ".", "TABLE" });
		}
		finally
		{
			System.setErr(err);
			// The property and standard error are restored even when main throws, so later tests
			// see their defaults.
			System.clearProperty(Database.SCRIPT_PROPERTY);
		}
		// The table names come one per line, in the order of the script.
		assertTrue(out.toString(), out.toString().contains("MOVIES\nSONGS\n"));
	}

	@Test
	public void jdbcAdapterConnectsAgainAfterAFailedStatementAndAfterACommit() throws Exception
	{
		String[] asz = { "ORDMEDIA", "", "localhost:1521:ORCL", "jdbc:oracle:thin" };
		JDBCAdapter ja = new JDBCAdapter(asz[0], asz[1], asz[2], "oracle.jdbc.driver.OracleDriver", asz[3]);
		ja.updateConnection(asz[0], asz[1], asz[2], asz[3]);
		try
		{
			// The failed insert throws SQLException out of executeStatement.
			ja.executeStatement("INSERT INTO NO_SUCH_TABLE VALUES(1, NULL)", new Vector(), null);
			fail();
		}
		catch (SQLException e)
		{
		}
		// updateConnection is called again after the failure and after each commit, and both
		// inserts must still land.
		for (int i = 1; i <= 2; i++)
		{
			ja.updateConnection(asz[0], asz[1], asz[2], asz[3]);
			ja.executeStatement("INSERT INTO IMAGES VALUES(" + i + ", NULL)", new Vector(), null);
			ja.commit(true);
		}
		ResultSet rs = connect().createStatement().executeQuery("SELECT * FROM IMAGES");
		// Two true results and then a false one mean exactly two rows.
		assertTrue(rs.next() && rs.next() && !rs.next());
	}
}
