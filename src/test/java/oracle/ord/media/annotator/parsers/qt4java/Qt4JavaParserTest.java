package oracle.ord.media.annotator.parsers.qt4java;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Date;
import java.util.Vector;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.listeners.AnnListener;
import oracle.ord.media.annotator.parsers.mov.MovBuilder;
import oracle.ord.media.annotator.parsers.mov.QtParserTest;
import oracle.ord.media.annotator.utils.PreferenceConstants;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.Status;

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

	File m_fPrefs = new File(System.getProperty("ANN_HOME"), "conf/Annotator.prefs");
	File m_fMimeMap = new File(System.getProperty("ANN_HOME"), "conf/Qt4JavaMimeMap.txt");
	AnnotationHandler m_h;
	Annotation m_annParsed;
	AnnotatorException m_e;
	// Status output and listener errors
	Vector m_vctOut = new Vector();

	AnnListener m_al = new AnnListener()
	{
		public void parsePerformed(Annotation ann) { m_annParsed = ann; }
		public void extractionPerformed(Annotation ann) {}
		public void insertionPerformed(Annotation ann, Connection conn) {}
		public void errorOccured(Annotation ann, AnnotatorException e) { m_vctOut.add("error: " + e); m_e = e; }
		public void warningOccured(Annotation ann, AnnotatorException e) { m_vctOut.add("warning: " + e); }
	};

	@Before
	public void setUp() throws Exception
	{
		FileWriter w = new FileWriter(m_fMimeMap);
		w.write("video/quicktime Qt4JavaParser\n");
		w.close();
		w = new FileWriter(m_fPrefs);
		w.write(PreferenceConstants.SZ_MIMEMAP_FILE + "=" + PreferenceConstants.SZ_RESOURCE_HEADER + "/conf/" + m_fMimeMap.getName() + "\n");
		w.close();
		m_h = new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
		Status.initStatus(sz -> m_vctOut.add(sz));
	}

	@After
	public void tearDown()
	{
		Status.initStatus(null);
		m_fPrefs.delete();
		m_fMimeMap.delete();
		Preferences.initPreferences();
	}

	Annotation parse(byte[] ab) throws Exception
	{
		File f = m_tmp.newFile("test.mov");
		Files.write(f.toPath(), ab);
		m_h.parseMedia(f.getPath(), m_al);
		return m_annParsed;
	}

	void assertNoErrors()
	{
		assertFalse(m_vctOut.toString(), m_vctOut.toString().matches("(?s).*(Undefined attribute|Invalid attribute type|rror).*"));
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
		Annotation text = QtParserTest.track(movie, 0);
		assertEquals("TextAnn", text.getName());
		// 0xD6000000 seconds after 1904
		assertEquals(1507479424000L, ((Date) text.getAttribute("MEDIA_CREATION_TIME")).getTime());
		assertEquals(1507479424000L, ((Date) text.getAttribute("MEDIA_MODIFICATION_TIME")).getTime());
		assertEquals("00:00:03.000", text.getAttribute("MEDIA_DURATION").toString());
		assertEquals(Float.valueOf(600), text.getAttribute("MEDIA_TIMESCALE"));
		assertEquals("English", text.getAttribute("MEDIA_LANGUAGE"));
		assertEquals("Right", text.getAttribute("TEXT_ALIGN"));
		assertEquals("0xff", text.getAttribute("TEXT_BG_COLOR"));
		assertEquals("0xff8000", text.getAttribute("TEXT_FG_COLOR"));
		assertEquals("(10, 20, 110, 50)", text.getAttribute("TEXT_DEF_BOX").toString());
		assertEquals("Courier", text.getAttribute("TEXT_FONTNAME"));
		assertEquals("* Bold Face * Italic Face ", text.getAttribute("TEXT_FONTFACE"));
		assertEquals(Integer.valueOf(3), text.getAttribute("MEDIA_TRACK_ID"));
		assertNoErrors();
	}

	@Test
	public void extractsTheTextSamplesWhenEnabled() throws Exception
	{
		Annotation movie = parse(new MovBuilder().build());
		Annotation text = QtParserTest.track(movie, 0);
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
		assertNoErrors();
	}

	@Test
	public void fileThatIsNotAMovieEndsInError() throws Exception
	{
		assertNull(parse("This is not a movie".getBytes()));
		assertTrue(m_vctOut.toString(), m_vctOut.contains("error: " + m_e));
		assertTrue(m_e.getCause().getCause().getMessage().contains("Cannot read the movie"));
	}
}
