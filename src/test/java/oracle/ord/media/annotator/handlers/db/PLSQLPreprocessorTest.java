/*
 * Checks that PLSQLPreprocessor turns a script template into a JDBC statement for an annotation.
 * ${...} placeholders are replaced by attribute values, conditional blocks are kept or dropped,
 * iterate blocks are repeated per sub-annotation, and whole-line comments are removed. An upload
 * directive becomes a bind parameter plus an upload record. Further tests cover an unclosed
 * placeholder, REM comments and a dollar sign that is not part of a placeholder.
 */
package oracle.ord.media.annotator.handlers.db;

import static org.junit.Assert.*;

import java.io.StringReader;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.types.TimeCodeString;

import org.junit.Test;

public class PLSQLPreprocessorTest
{
	/**
	 * Uses each directive once: MEDIA_COPYRIGHT is never set so its block is dropped, the GIF type
	 * matches so its block stays, and the iterate block repeats for each SampleAnn child.
	 */
	static final String SCRIPT =
		"-- a comment\n" +
		"DECLARE\n" +
		"  t VARCHAR2(80) := '${MEDIA_TITLE}';\n" +
		"  n NUMBER := ${(longValue)MEDIA_SIZE};\n" +
		"${MANN_BEGIN_IFDEF} MEDIA_TITLE\n" +
		"  titled := 1;\n" +
		"${MANN_END_IFDEF}\n" +
		"${MANN_BEGIN_IFDEF} MEDIA_COPYRIGHT\n" +
		"  copyrighted := 1;\n" +
		"${MANN_END_IFDEF}\n" +
		"${MANN_BEGIN_IFEQUALS} MEDIA_SOURCE_MIME_TYPE image/gif\n" +
		"  gif := 1;\n" +
		"${MANN_END_IFEQUALS}\n" +
		"${MANN_BEGIN_ITERATE} SampleAnn\n" +
		"  s := '${SAMPLE_TIMESTAMP}';\n" +
		"${MANN_END_ITERATE}\n" +
		"${MANN_UPLOAD_XML} source.comments\n" +
		"END;\n";

	/**
	 * The title contains an apostrophe to check quote doubling, and the two samples carry
	 * timestamps of 1 and 2 seconds.
	 */
	Annotation annotation(AnnotationHandler h) throws Exception
	{
		Annotation m = h.createAnnotationByName("MediaAnn");
		m.setAttribute("MEDIA_TITLE", "It's");
		m.setAttribute("MEDIA_SIZE", Long.valueOf(42));
		m.setAttribute("MEDIA_SOURCE_MIME_TYPE", "image/gif");
		for (int i = 1; i <= 2; i++)
		{
			Annotation s = h.createAnnotationByName("SampleAnn");
			s.setAttribute("SAMPLE_TIMESTAMP", new TimeCodeString(i, 1f));
			m.addSubAnnotation(s);
		}
		return m;
	}

	@Test
	public void expandsPlaceholdersBlocksAndUploads() throws Exception
	{
		AnnotationHandler h = new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
		Annotation m = annotation(h);
		PLSQLPreprocessor pp = new PLSQLPreprocessor(h);
		pp.Preprocess(m, new StringReader(SCRIPT));

		// The expected text is written with \n, but the preprocessor ends lines with the platform
		// separator, so both are compared after replacing.
		String nl = System.getProperty("line.separator");
		// The leading "--" line and every directive line vanish, It's becomes It''s, and
		// MANN_UPLOAD_XML becomes a DBMS_LOB.TRIM to zero followed by a "? :=" bind of the same
		// LOB.
		assertEquals(("DECLARE\n  t VARCHAR2(80) := 'It''s';\n  n NUMBER := 42;\n  titled := 1;\n  gif := 1;\n" +
			"  s := '00:00:01.000';\n  s := '00:00:02.000';\n" +
			"DBMS_LOB.TRIM(source.comments, 0); \n? := source.comments;\nEND;\n").replace("\n", nl),
			pp.GetJDBCStatement());
		// The single upload carries the annotation's XML export, with its length equal to that
		// text's length.
		assertEquals(1, pp.getUploadDirectives().size());
		PLSQLPreprocessor.UploadDirective ud = (PLSQLPreprocessor.UploadDirective) pp.getUploadDirectives().get(0);
		assertTrue(ud.isXML());
		assertEquals(m.exportToXML(), ud.getSource());
		assertEquals(ud.getSource().length(), ud.getLength());
	}

	@Test
	public void missingBracketNamesTheLine() throws Exception
	{
		AnnotationHandler h = new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
		PLSQLPreprocessor pp = new PLSQLPreprocessor(h);
		try
		{
			pp.Preprocess(annotation(h), new StringReader("BEGIN\n  x := '${MEDIA_TITLE';\nEND;\n"));
			fail();
		}
		catch (PLSQLPreprocessor.SyntaxException e)
		{
			assertEquals(101, e.GetErrorCode());
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().startsWith("at Line #2:"));
		}
	}

	@Test
	public void onlyAWordRemStartsAComment() throws Exception
	{
		AnnotationHandler h = new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
		PLSQLPreprocessor pp = new PLSQLPreprocessor(h);
		// REM and a bare rem drop their lines, but "remaining" inside code is kept as text.
		pp.Preprocess(annotation(h), new StringReader("REM a comment\nrem\nBEGIN\n  remaining := 1;\nEND;\n"));
		assertEquals("BEGIN\n  remaining := 1;\nEND;\n".replace("\n", System.getProperty("line.separator")), pp.GetJDBCStatement());
	}

	@Test
	public void keepsADollarThatStartsNoPlaceholder() throws Exception
	{
		AnnotationHandler h = new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
		PLSQLPreprocessor pp = new PLSQLPreprocessor(h);
		// A $ not followed by { is copied as is, in a string literal and in a trailing "--"
		// comment; only whole-line comments are removed.
		pp.Preprocess(annotation(h), new StringReader("BEGIN\n  price := 'US$ 5';\n  n := 1; -- in US$\nEND;\n"));
		assertEquals("BEGIN\n  price := 'US$ 5';\n  n := 1; -- in US$\nEND;\n".replace("\n", System.getProperty("line.separator")),
			pp.GetJDBCStatement());
	}
}
