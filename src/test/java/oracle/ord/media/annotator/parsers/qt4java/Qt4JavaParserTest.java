/*
 * Runs the MovBuilder movie through Qt4JavaParser. Before each test it writes a mime map and a
 * preferences file into ANN_HOME and only then builds the handler; afterwards both files are
 * deleted and Preferences reloaded, so later tests get the default mapping back. The tests cover
 * the user data, the text track's attributes, switching text extraction on and off, and a file
 * that is not a movie.
 */
package oracle.ord.media.annotator.parsers.qt4java;

import static oracle.ord.media.annotator.AnnotatorTestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Date;

import oracle.ord.media.annotator.AnnotatorTestSupport.Listener;
import oracle.ord.media.annotator.AnnotatorTestSupport.StatusLog;
import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.mov.MovBuilder;
import oracle.ord.media.annotator.parsers.mov.QtParserTest;
import oracle.ord.media.annotator.utils.PreferenceConstants;
import oracle.ord.media.annotator.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Parses through AnnotationHandler with video/quicktime pointed at Qt4JavaParser: an
 * Annotator.prefs under ANN_HOME names a mime map that says so.
 */
public class Qt4JavaParserTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * Fixed paths in ANN_HOME rather than the temporary folder, so tearDown must remove them.
	 */
	File m_fPrefs = new File(System.getProperty("ANN_HOME"), "conf/Annotator.prefs");
	File m_fMimeMap = new File(System.getProperty("ANN_HOME"), "conf/Qt4JavaMimeMap.txt");
	AnnotationHandler m_h;
	// Status output and listener errors
	@Rule
	public StatusLog m_vctOut = new StatusLog();

	Listener m_al = new Listener(m_vctOut);

	@Before
	public void setUp() throws Exception
	{
		write(m_fMimeMap, "video/quicktime Qt4JavaParser\n".getBytes());
		// The preference names the mime map as a resource under conf, matching the file written
		// just above.
		write(m_fPrefs, (PreferenceConstants.SZ_MIMEMAP_FILE + "=" + PreferenceConstants.SZ_RESOURCE_HEADER + "/conf/" + m_fMimeMap.getName() + "\n").getBytes());
		// Created after both files are written, since the tests expect it to use the new mapping.
		m_h = new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
	}

	@After
	public void tearDown()
	{
		m_fPrefs.delete();
		m_fMimeMap.delete();
		// Re-reads the preferences now that both files are gone.
		Preferences.initPreferences();
	}

	/**
	 * Unlike the QtParserTest helper, this returns null on failure instead of asserting.
	 */
	Annotation parse(byte[] ab) throws Exception
	{
		m_h.parseMedia(write(m_tmp, "test.mov", ab).getPath(), m_al);
		return m_al.m_ann;
	}

	@Test
	public void parsesUserDataAndTheTextTrack() throws Exception
	{
		Annotation movie = parse(new MovBuilder().build());
		assertEquals(m_vctOut.toString(), "MovieAnn", movie.getName());
		assertEquals("Test Movie", movie.getAttribute("MEDIA_TITLE"));
		assertEquals("(c) Nobody", movie.getAttribute("MEDIA_COPYRIGHT"));
		assertEquals("A comment", movie.getAttribute("MEDIA_USER_DATA"));
		// the video and sound tracks have no handler
		assertEquals(1, movie.getNumSubAnnotations());
		Annotation text = sub(movie, 0);
		assertEquals("TextAnn", text.getName());
		// 0xD6000000 seconds after 1904
		assertEquals(1507479424000L, ((Date) text.getAttribute("MEDIA_CREATION_TIME")).getTime());
		assertEquals(1507479424000L, ((Date) text.getAttribute("MEDIA_MODIFICATION_TIME")).getTime());
		assertEquals("00:00:03.000", text.getAttribute("MEDIA_DURATION").toString());
		// The text track's media time scale of 600.
		assertEquals(Float.valueOf(600), text.getAttribute("MEDIA_TIMESCALE"));
		assertEquals("English", text.getAttribute("MEDIA_LANGUAGE"));
		assertEquals("Right", text.getAttribute("TEXT_ALIGN"));
		assertEquals("0xff", text.getAttribute("TEXT_BG_COLOR"));
		assertEquals("0xff8000", text.getAttribute("TEXT_FG_COLOR"));
		// The four shorts 20, 10, 50 and 110 of the sample description come back in the order 10,
		// 20, 110, 50.
		assertEquals("(10, 20, 110, 50)", text.getAttribute("TEXT_DEF_BOX").toString());
		assertEquals("Courier", text.getAttribute("TEXT_FONTNAME"));
		assertEquals("* Bold Face * Italic Face ", text.getAttribute("TEXT_FONTFACE"));
		assertEquals(Integer.valueOf(3), text.getAttribute("MEDIA_TRACK_ID"));
		m_vctOut.assertNoErrors();
	}

	@Test
	public void extractsTheTextSamplesWhenEnabled() throws Exception
	{
		Annotation movie = parse(new MovBuilder().build());
		Annotation text = sub(movie, 0);
		// The flag is read when extractability is checked: off makes the track not extractable,
		// and on makes it extractable again.
		text.getParser().getParserDesc().getOperationDesc("ExtractTextTrack").setProperty("OperationEnabled", "false");
		assertFalse(m_h.isExtractable(text));
		text.getParser().getParserDesc().getOperationDesc("ExtractTextTrack").setProperty("OperationEnabled", "true");
		assertTrue(m_h.isExtractable(text));

		m_h.extractMedia(movie, m_al);
		assertEquals(QtParserTest.ms_szSamples, QtParserTest.samples(text));
		// once only
		assertFalse(m_h.isExtractable(text));
		m_h.extractMedia(movie, m_al);
		assertEquals(QtParserTest.ms_szSamples, QtParserTest.samples(text));
		m_vctOut.assertNoErrors();
	}

	@Test
	public void disabledExtractionExtractsNoSamples() throws Exception
	{
		Annotation text = sub(parse(new MovBuilder().build()), 0);
		Parser p = text.getParser();
		// Called directly with extraction off, extractSamples returns without adding samples; the
		// flag is restored before the count is checked.
		p.getParserDesc().getOperationDesc("ExtractTextTrack").setProperty("OperationEnabled", "false");
		p.setAnnotation(text);
		p.extractSamples();
		p.getParserDesc().getOperationDesc("ExtractTextTrack").setProperty("OperationEnabled", "true");
		assertEquals(0, text.getNumSubAnnotations());
	}

	@Test
	public void fileThatIsNotAMovieEndsInError() throws Exception
	{
		// parse returns null because the listener got an error instead of an annotation.
		assertNull(parse("This is not a movie".getBytes()));
		// The listener writes its error into the log with the prefix "error: ".
		assertTrue(m_vctOut.toString(), m_vctOut.contains("error: " + m_al.m_error));
		// The parser's message sits two causes down from the listener's error.
		assertTrue(m_al.m_error.getCause().getCause().getMessage().contains("Cannot read the movie"));
	}
}
