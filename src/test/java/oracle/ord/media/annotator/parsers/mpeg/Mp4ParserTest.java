package oracle.ord.media.annotator.parsers.mpeg;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Vector;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactory;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactoryException;
import oracle.ord.media.annotator.handlers.utils.MimeMap;
import oracle.ord.media.annotator.listeners.AnnListener;
import oracle.ord.media.annotator.utils.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Mp4ParserTest implements AnnListener
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	Vector m_vctStatus = new Vector();
	Annotation m_ann;
	AnnotatorException m_error;

	@Before
	public void captureStatus()
	{
		Status.initStatus(sz -> m_vctStatus.add(sz));
	}

	@After
	public void releaseStatus()
	{
		Status.initStatus(null);
	}

	public void parsePerformed(Annotation ann) { m_ann = ann; }
	public void extractionPerformed(Annotation ann) {}
	public void insertionPerformed(Annotation ann, Connection conn) {}
	public void errorOccured(Annotation ann, AnnotatorException e) { m_error = e; }
	public void warningOccured(Annotation ann, AnnotatorException e) {}

	static File resource(String szName) throws Exception
	{
		return new File(Mp4ParserTest.class.getResource(szName).toURI());
	}

	Annotation parse(File f) throws Exception
	{
		new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH).parseMedia(f.getPath(), this);
		assertNull(m_error);
		assertEquals("MovieAnn", m_ann.getName());
		assertFalse(m_vctStatus.toString(), m_vctStatus.toString().contains("Error"));
		return m_ann;
	}

	static Annotation track(Annotation ann, String szType)
	{
		assertEquals(2, ann.getNumSubAnnotations());
		return (Annotation) ann.getAnnDescendents(szType).elementAt(0);
	}

	@Test
	public void mp4WithMpeg4VisualAndAac() throws Exception
	{
		Annotation ann = parse(resource("mpeg4-aac.mp4"));
		assertEquals("isom File Format", ann.getAttribute("MEDIA_SOURCE_FILE_FORMAT"));
		assertEquals("ISO", ann.getAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE"));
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
		Annotation ann = parse(resource("h263-amr.3gp"));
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
		File f = m_tmp.newFile("nomoov.mp4");
		// ftyp 'isom', then an mdat of 8 bytes
		Files.write(f.toPath(), new byte[] { 0, 0, 0, 12, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm',
			0, 0, 0, 16, 'm', 'd', 'a', 't', 1, 2, 3, 4, 5, 6, 7, 8 });
		new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH).parseMedia(f.getPath(), this);
		assertNull(m_ann);
		Throwable t = m_error;
		while (t.getCause() != null)
			t = t.getCause();
		assertEquals("ParseAtom failed", t.getMessage());
	}

	@Test
	public void visualProfileIsTheHighNibble() throws Exception
	{
		// profile_and_level_indication 0x01 (Simple, level 1) made 0x21 (Core, level 1)
		byte[] ab = Files.readAllBytes(resource("mpeg4-aac.mp4").toPath());
		String sz = new String(ab, "ISO-8859-1").replace("\0\0\1\u00B0\1", "\0\0\1\u00B0\u0021");
		File f = m_tmp.newFile("core.mp4");
		Files.write(f.toPath(), sz.getBytes("ISO-8859-1"));
		assertEquals("Core Profile/Level 1", track(parse(f), "VideoAnn").getAttribute("MP4_VISUAL_PROFILE_LEVEL"));
	}

	@Test
	public void trackWhoseAnnotationCannotBeMadeIsLeftOut() throws Exception
	{
		new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
		AnnotationFactory factory = new AnnotationFactory(new MimeMap())
		{
			public Annotation createAnnotationByName(String szAnnName) throws AnnotationFactoryException
			{
				if (szAnnName.equals("Mp4AudioAnn"))
					throw new AnnotationFactoryException("no " + szAnnName);
				return super.createAnnotationByName(szAnnName);
			}
		};
		Annotation ann = factory.createAnnotation(resource("mpeg4-aac.mp4").getPath(), new AnnTaskManager(), null);
		assertEquals(1, ann.getNumSubAnnotations());
		assertEquals("Mp4VideoAnn", ((Annotation) ann.getSubAnnotations().nextElement()).getName());
		assertTrue(m_vctStatus.toString().contains("no Mp4AudioAnn"));
	}
}
