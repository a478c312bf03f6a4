/*
 * Checks QtParser end to end: each test has MovBuilder write a movie into a temporary folder,
 * parses it with a synchronous AnnotationHandler and reads the movie annotation that the listener
 * caught. The listener reports into the same StatusLog whose errors the tests assert absent. The
 * extraction tests then check that the text track's samples appear as sub-annotations and are
 * added only once.
 */
package oracle.ord.media.annotator.parsers.mov;

import static oracle.ord.media.annotator.AnnotatorTestSupport.*;
import static org.junit.Assert.*;

import java.util.Collections;

import oracle.ord.media.annotator.AnnotatorTestSupport.Listener;
import oracle.ord.media.annotator.AnnotatorTestSupport.StatusLog;
import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.parsers.ParserException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QtParserTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	// Status output and listener errors
	@Rule
	public StatusLog m_vctOut = new StatusLog();

	AnnotationHandler m_h;
	/**
	 * Shares m_vctOut, so listener errors land in the log that the tests check.
	 */
	Listener m_al = new Listener(m_vctOut);

	@Before
	public void setUp() throws Exception
	{
		m_h = new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
	}

	Annotation parse(MovBuilder mb) throws Exception
	{
		// In synchronous mode the listener holds the annotation or the error when the call
		// returns; the log serves as the failure message.
		m_h.parseMedia(write(m_tmp, "test.mov", mb.build()).getPath(), m_al);
		assertNotNull(m_vctOut.toString(), m_al.m_ann);
		return m_al.m_ann;
	}

	/** The text samples as "value@timestamp+duration" */
	public static String samples(Annotation text)
	{
		StringBuffer sb = new StringBuffer();
		// Every sub-annotation must be a text sample, so any other child fails the assertions.
		for (Object o : Collections.list(text.getSubAnnotations()))
		{
			Annotation s = (Annotation) o;
			assertEquals("TextSampleAnn", s.getName());
			assertTrue(s.isDescendentOf("SampleAnn"));
			sb.append(s.getAttribute("TEXTSAMPLE_VALUE") + "@" + s.getAttribute("SAMPLE_TIMESTAMP") + "+"
				+ s.getAttribute("MEDIA_DURATION") + ";");
		}
		return sb.toString();
	}

	/**
	 * Start times are the running sums of the durations at 600 per second: 0, 600 and 900 units
	 * give 0, 1 and 1.5 s, and the durations 600, 300 and 900 give 1, 0.5 and 1.5 s.
	 */
	public static final String ms_szSamples = "Hello@00:00:00.000+00:00:01.000;world@00:00:01.000+00:00:00.500;"
		+ "The end@00:00:01.500+00:00:01.500;";

	@Test
	public void parsesUserDataDurationAndTracks() throws Exception
	{
		Annotation movie = parse(new MovBuilder());
		assertEquals("MovieAnn", movie.getName());
		assertEquals("Test Movie", movie.getAttribute("MEDIA_TITLE"));
		assertEquals("(c) Nobody", movie.getAttribute("MEDIA_COPYRIGHT"));
		assertEquals("A comment", movie.getAttribute("MEDIA_USER_DATA"));
		// 1800 units of duration at 600 per second.
		assertEquals("00:00:03.000", movie.getAttribute("MEDIA_DURATION").toString());
		// Tracks come in trak order: video, sound, then text.
		assertEquals(3, movie.getNumSubAnnotations());
		assertEquals("VideoAnn", sub(movie, 0).getName());
		assertEquals(Long.valueOf(160), sub(movie, 0).getAttribute("VIDEO_SRC_WIDTH"));
		assertEquals("AudioAnn", sub(movie, 1).getName());
		assertEquals(Integer.valueOf(8000), sub(movie, 1).getAttribute("AUDIO_SAMPLE_RATE"));
		Annotation text = sub(movie, 2);
		assertEquals("TextAnn", text.getName());
		assertEquals(Integer.valueOf(3), text.getAttribute("MEDIA_TRACK_ID"));
		assertEquals("Courier", text.getAttribute("TEXT_FONTNAME"));
		assertEquals("0xff8000", text.getAttribute("TEXT_FG_COLOR"));
		assertEquals("Right", text.getAttribute("TEXT_ALIGN"));
		m_vctOut.assertNoErrors();
	}

	@Test
	public void extractsTheTextSamplesOnce() throws Exception
	{
		Annotation movie = parse(new MovBuilder());
		Annotation text = sub(movie, 2);
		assertTrue(m_h.isExtractable(text));
		m_h.extractMedia(movie, m_al);
		assertEquals(ms_szSamples, samples(text));

		// After one extraction the track no longer counts as extractable, and a second
		// extractMedia leaves the same three samples.
		assertFalse(m_h.isExtractable(text));
		m_h.extractMedia(movie, m_al);
		assertEquals(ms_szSamples, samples(text));
		QtParser p = (QtParser) text.getParser();
		// The parser needs its annotation set before extractSamples is called directly; the call
		// then throws instead of adding the samples again.
		p.setAnnotation(text);
		try
		{
			p.extractSamples();
			fail();
		}
		catch (ParserException e)
		{
			assertTrue(e.getMessage().contains("twice"));
		}
		m_vctOut.assertNoErrors();
	}

	@Test
	public void extractsFromAMdatBeforeTheMoov() throws Exception
	{
		MovBuilder mb = new MovBuilder();
		mb.m_bMdatFirst = true;
		Annotation movie = parse(mb);
		assertEquals("Test Movie", movie.getAttribute("MEDIA_TITLE"));
		m_h.extractMedia(movie, m_al);
		assertEquals(ms_szSamples, samples(sub(movie, 2)));
	}

	@Test
	public void disabledExtractionLeavesTheTextTrack() throws Exception
	{
		Annotation text = sub(parse(new MovBuilder()), 2);
		assertTrue(m_h.isExtractable(text));
		// Turning the operation off in the parser's descriptor is enough to make the track not
		// extractable.
		text.getParser().getParserDesc().getOperationDesc("ExtractTextTrack").setProperty("OperationEnabled", "false");
		assertFalse(m_h.isExtractable(text));
	}

	@Test
	public void userDataWithoutTerminatorEndsAtItsAtom() throws Exception
	{
		MovBuilder mb = new MovBuilder();
		// Without the trailing zero the user data must end at the udta size; the comment still
		// comes through, and extraction still works.
		mb.m_bUdtaTerminated = false;
		Annotation movie = parse(mb);
		assertEquals("A comment", movie.getAttribute("MEDIA_USER_DATA"));
		m_h.extractMedia(movie, m_al);
		assertEquals(ms_szSamples, samples(sub(movie, 2)));
	}
}
