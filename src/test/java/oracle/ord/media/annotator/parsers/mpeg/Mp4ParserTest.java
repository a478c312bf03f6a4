/*
 * Checks MPEG-4 and 3GP parsing on stored sample files read through AnnotatorTestSupport.parse,
 * each expected to give a MovieAnn with one video track and one audio track. Two tests feed
 * altered bytes: a hand-made file with no moov, and a copy whose visual profile byte is changed.
 * The last test bypasses the handler and builds the annotation with a factory that refuses the
 * audio track type, checking that the video track survives and that the refusal is logged.
 */
package oracle.ord.media.annotator.parsers.mpeg;

import static oracle.ord.media.annotator.AnnotatorTestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import oracle.ord.media.annotator.AnnotatorTestSupport;
import oracle.ord.media.annotator.AnnotatorTestSupport.Listener;
import oracle.ord.media.annotator.AnnotatorTestSupport.StatusLog;
import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactory;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactoryException;
import oracle.ord.media.annotator.handlers.utils.MimeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Mp4ParserTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Rule
	public StatusLog m_vctStatus = new StatusLog();

	/**
	 * Fails on any "Error" in the status log, so a test passes only if parsing logged none.
	 */
	Annotation parse(File f) throws Exception
	{
		Annotation ann = AnnotatorTestSupport.parse(f);
		assertEquals("MovieAnn", ann.getName());
		assertFalse(m_vctStatus.toString(), m_vctStatus.toString().contains("Error"));
		return ann;
	}

	/**
	 * Asserts that the movie has exactly two tracks and then finds one by type; a search for
	 * "VideoAnn" also returns the Mp4VideoAnn, as the tests below rely on.
	 */
	static Annotation track(Annotation ann, String szType)
	{
		assertEquals(2, ann.getNumSubAnnotations());
		return (Annotation) ann.getAnnDescendents(szType).elementAt(0);
	}

	@Test
	public void mp4WithMpeg4VisualAndAac() throws Exception
	{
		Annotation ann = parse(resource("parsers/mpeg/mpeg4-aac.mp4"));
		assertEquals("isom File Format", ann.getAttribute("MEDIA_SOURCE_FILE_FORMAT"));
		assertEquals("ISO", ann.getAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE"));
		// The timescale is 1000, so 200 units give 0.2 seconds.
		assertEquals("00:00:00.200", ann.getAttribute("MEDIA_DURATION").toString());
		assertEquals(Float.valueOf(1000), ann.getAttribute("MEDIA_TIMESCALE"));
		assertEquals("und", ann.getAttribute("MEDIA_LANGUAGE"));

		Annotation video = track(ann, "VideoAnn");
		assertEquals("Mp4VideoAnn", video.getName());
		assertEquals("Simple Profile/Level 1", video.getAttribute("MP4_VISUAL_PROFILE_LEVEL"));
		assertEquals("Simple Object Type", video.getAttribute("MP4_VIDEO_OBJECT_TYPE"));
		assertEquals(Long.valueOf(64), video.getAttribute("VIDEO_SRC_WIDTH"));
		assertEquals(Long.valueOf(48), video.getAttribute("VIDEO_SRC_HEIGHT"));

		Annotation audio = track(ann, "AudioAnn");
		assertEquals("Mp4AudioAnn", audio.getName());
		assertEquals("AAC LC", audio.getAttribute("MP4_AUDIO_OBJECT_TYPE"));
		assertEquals(Integer.valueOf(8000), audio.getAttribute("AUDIO_SAMPLE_RATE"));
		assertEquals(Integer.valueOf(1), audio.getAttribute("AUDIO_NUM_CHANNELS"));
	}

	@Test
	public void threeGppWithH263AndAmr() throws Exception
	{
		Annotation ann = parse(resource("parsers/mpeg/h263-amr.3gp"));
		assertEquals("3gp4 File Format", ann.getAttribute("MEDIA_SOURCE_FILE_FORMAT"));
		assertEquals("3GP", ann.getAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE"));

		Annotation video = track(ann, "VideoAnn");
		assertEquals("Mp4VideoAnn", video.getName());
		assertEquals("H263", video.getAttribute("MEDIA_FORMAT_ENCODING"));
		assertEquals(Long.valueOf(128), video.getAttribute("VIDEO_SRC_WIDTH"));
		assertEquals(Long.valueOf(96), video.getAttribute("VIDEO_SRC_HEIGHT"));

		Annotation audio = track(ann, "AudioAnn");
		assertEquals("Mp4AudioAnn", audio.getName());
		assertEquals("Narrow-band AMR", audio.getAttribute("MEDIA_FORMAT_ENCODING"));
		assertEquals("SAMR", audio.getAttribute("MEDIA_FORMAT_ENCODING_CODE"));
		assertEquals(Float.valueOf(8000), audio.getAttribute("MEDIA_TIMESCALE"));
	}

	@Test
	public void fileWithoutMoovFails() throws Exception
	{
		// ftyp 'isom', then an mdat of 8 bytes
		Listener l = tryParse(write(m_tmp, "nomoov.mp4", new byte[] { 0, 0, 0, 12, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm',
			0, 0, 0, 16, 'm', 'd', 'a', 't', 1, 2, 3, 4, 5, 6, 7, 8 }));
		assertNull(l.m_ann);
		Throwable t = l.m_error;
		// The error arrives wrapped, and only its root cause carries the parser's message.
		while (t.getCause() != null)
			t = t.getCause();
		assertEquals("ParseAtom failed", t.getMessage());
	}

	@Test
	public void visualProfileIsTheHighNibble() throws Exception
	{
		// profile_and_level_indication 0x01 (Simple, level 1) made 0x21 (Core, level 1)
		byte[] ab = Files.readAllBytes(resource("parsers/mpeg/mpeg4-aac.mp4").toPath());
		// ISO-8859-1 maps every byte to one char and back, so the replace leaves all other bytes
		// and the file length unchanged; 00 00 01 B0 is the MPEG-4 visual object sequence start
		// code, and only the byte after it changes.
		String sz = new String(ab, "ISO-8859-1").replace("\0\0\1\u00B0\1", "\0\0\1\u00B0\u0021");
		File f = write(m_tmp, "core.mp4", sz.getBytes("ISO-8859-1"));
		assertEquals("Core Profile/Level 1", track(parse(f), "VideoAnn").getAttribute("MP4_VISUAL_PROFILE_LEVEL"));
	}

	@Test
	public void trackWhoseAnnotationCannotBeMadeIsLeftOut() throws Exception
	{
		// The handler object is not kept; only its construction runs before the factory is built.
		new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
		// The override throws only for Mp4AudioAnn and passes every other name to the base
		// factory.
		AnnotationFactory factory = new AnnotationFactory(new MimeMap())
		{
			public Annotation createAnnotationByName(String szAnnName) throws AnnotationFactoryException
			{
				if (szAnnName.equals("Mp4AudioAnn"))
					throw new AnnotationFactoryException("no " + szAnnName);
				return super.createAnnotationByName(szAnnName);
			}
		};
		Annotation ann = factory.createAnnotation(resource("parsers/mpeg/mpeg4-aac.mp4").getPath(), new AnnTaskManager(), null);
		// The audio track was dropped and the video track kept.
		assertEquals(1, ann.getNumSubAnnotations());
		assertEquals("Mp4VideoAnn", ((Annotation) ann.getSubAnnotations().nextElement()).getName());
		// The factory's exception message reaches the status log.
		assertTrue(m_vctStatus.toString().contains("no Mp4AudioAnn"));
	}
}
