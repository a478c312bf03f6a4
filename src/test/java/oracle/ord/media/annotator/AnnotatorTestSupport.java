package oracle.ord.media.annotator;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import oracle.jdbc.driver.Database;
import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.listeners.AnnListener;
import oracle.ord.media.annotator.utils.Status;

import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * What the tests share: a listener that records what the AnnotationHandler tells it, the Status
 * output of a test, synchronous parsing, and the files and tables that the tests parse and fill.
 * Its name neither starts nor ends with "Test", so that Surefire does not run it as a test.
 */
public class AnnotatorTestSupport
{
	/** Records the results it is told of; the latch opens at the end of an operation. */
	public static class Listener implements AnnListener
	{
		public Annotation m_ann;
		public AnnotatorException m_error, m_warning;
		public String m_szThread;
		public boolean m_bExtracted;
		public Connection m_conn;
		public CountDownLatch m_latch = new CountDownLatch(1);
		// where errors and warnings are also added as text, or null
		Vector m_vctOut;

		public Listener()
		{
		}

		/** Also adds "error: " or "warning: " and the exception to the vector. */
		public Listener(Vector vctOut)
		{
			m_vctOut = vctOut;
		}

		public void parsePerformed(Annotation ann)
		{
			m_ann = ann;
			m_szThread = Thread.currentThread().getName();
			m_latch.countDown();
		}

		public void extractionPerformed(Annotation ann)
		{
			m_bExtracted = true;
			m_latch.countDown();
		}

		public void insertionPerformed(Annotation ann, Connection conn)
		{
			m_conn = conn;
			m_latch.countDown();
		}

		public void errorOccured(Annotation ann, AnnotatorException e)
		{
			m_error = e;
			if (m_vctOut != null)
				m_vctOut.add("error: " + e);
			m_latch.countDown();
		}

		public void warningOccured(Annotation ann, AnnotatorException e)
		{
			m_warning = e;
			if (m_vctOut != null)
				m_vctOut.add("warning: " + e);
		}

		/** The messages of the error and its causes. */
		public String errorMessages()
		{
			String sz = "";
			for (Throwable t = m_error; t != null; t = t.getCause())
				sz += t.getMessage() + "\n";
			return sz;
		}
	}

	/** The Status output of each test: a rule that captures it from before the test to after it. */
	public static class StatusLog extends Vector implements TestRule
	{
		public Statement apply(Statement base, Description desc)
		{
			return new Statement()
			{
				public void evaluate() throws Throwable
				{
					Status.initStatus(sz -> add(sz));
					try
					{
						base.evaluate();
					}
					finally
					{
						Status.initStatus(null);
					}
				}
			};
		}

		/** Checks that nothing reported an error, or an attribute that the descriptors lack. */
		public void assertNoErrors()
		{
			assertFalse(toString(), toString().matches("(?s).*(Undefined attribute|Invalid attribute type|rror).*"));
		}
	}

	/** Parses the file with the handler; the listener tells how it ended. */
	public static Listener tryParse(AnnotationHandler h, File f) throws Exception
	{
		Listener l = new Listener();
		h.parseMedia(f.getPath(), l);
		return l;
	}

	public static Listener tryParse(File f) throws Exception
	{
		return tryParse(new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH), f);
	}

	/** Parses the file with the handler, which must be synchronous, and checks that no error occurred. */
	public static Annotation parse(AnnotationHandler h, File f) throws Exception
	{
		Listener l = tryParse(h, f);
		assertNull(l.m_error);
		return l.m_ann;
	}

	public static Annotation parse(File f) throws Exception
	{
		return parse(new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH), f);
	}

	/** The i-th sub-annotation. */
	public static Annotation sub(Annotation ann, int i)
	{
		Enumeration e = ann.getSubAnnotations();
		while (i-- > 0)
			e.nextElement();
		return (Annotation) e.nextElement();
	}

	public static File write(File f, byte[] ab) throws Exception
	{
		Files.write(f.toPath(), ab);
		return f;
	}

	/** A new file of that name in the folder, with the bytes. */
	public static File write(TemporaryFolder tmp, String szName, byte[] ab) throws Exception
	{
		return write(tmp.newFile(szName), ab);
	}

	/** A file of src/test/resources, by its absolute name or its name relative to this package. */
	public static File resource(String szName) throws Exception
	{
		return new File(AnnotatorTestSupport.class.getResource(szName).toURI());
	}

	/** A connection to the stand-in database. */
	public static Connection connect() throws Exception
	{
		Class.forName("oracle.jdbc.driver.OracleDriver");
		return DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:ORCL", "ordmedia", "");
	}

	/** Empties the stand-in database, then runs the statements in it. */
	public static void resetDatabase(String... aszSql) throws Exception
	{
		Database.reset();
		Connection c = connect();
		for (String sz : aszSql)
			c.createStatement().execute(sz);
		c.close();
	}
}
