package oracle.ord.media.annotator.parsers.mpeg;

import static oracle.ord.media.annotator.AnnotatorTestSupport.*;
import static org.junit.Assert.*;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Enumeration;

import oracle.ord.media.annotator.AnnotatorTestSupport.Listener;
import oracle.ord.media.annotator.AnnotatorTestSupport.StatusLog;
import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.AnnotationHandler;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * MPEG audio, video, system and transport streams parsed through AnnotationHandler. The media
 * under src/test/resources/mpeg were made with ffmpeg; the elementary video streams are built here.
 */
public class MpegParsersTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Rule
	public StatusLog m_vctStatus = new StatusLog();

	@After
	public void checkStatus()
	{
		assertFalse(m_vctStatus.toString(), m_vctStatus.toString().toLowerCase().contains("attribute"));
	}

	/** Checks attribute name/value pairs by their text; null stands for an unset attribute. */
	static void check(Annotation ann, String... asz)
	{
		for (int i = 0; i < asz.length; i += 2)
		{
			Object o = ann.getAttribute(asz[i]);
			assertEquals(asz[i], asz[i + 1], o == null ? null : o.toString());
		}
	}

	static Annotation sub(Annotation ann, String szName)
	{
		for (Enumeration e = ann.getSubAnnotations(); e.hasMoreElements();)
		{
			Annotation s = (Annotation) e.nextElement();
			if (s.getName().equals(szName))
				return s;
		}
		fail("no " + szName);
		return null;
	}

	static byte[] bytes(int iLength, int... ai)
	{
		byte[] ab = new byte[iLength];
		for (int i = 0; i < ai.length; i++)
			ab[i] = (byte) ai[i];
		return ab;
	}

	@Test
	public void mp3WithId3v11Tag() throws Exception
	{
		// ID3v1.1: title, artist and album of 30 bytes, year of 4, comment of 28, a zero, the track
		byte[] abMp3 = Files.readAllBytes(resource("/mpeg/sine.mp3").toPath());
		byte[] ab = new byte[abMp3.length + 128];
		System.arraycopy(abMp3, 0, ab, 0, abMp3.length);
		String[] asz = { "TAG", "Sine Song", "The Tester", "Test Album", "2004", "made by ffmpeg" };
		int[] ai = { 0, 3, 33, 63, 93, 97 };
		for (int i = 0; i < asz.length; i++)
			System.arraycopy(asz[i].getBytes("ASCII"), 0, ab, abMp3.length + ai[i], asz[i].length());
		ab[ab.length - 2] = 7;

		Annotation ann = parse(write(m_tmp, "tagged.mp3", ab));
		assertEquals("AudioAnn", ann.getName());
		// 10 frames of 576 samples at 16 kHz, the LAME info frame included
		check(ann, "MEDIA_SOURCE_FILE_FORMAT", "MPEG2 Audio (ISO/IEC 13818-3)", "MEDIA_SOURCE_FILE_FORMAT_CODE", "MPGA",
			"MEDIA_FORMAT_ENCODING", "Layer III", "MEDIA_FORMAT_ENCODING_CODE", "LAYER3", "MEDIA_BITRATE", "8000",
			"AUDIO_SAMPLE_RATE", "16000", "AUDIO_NUM_CHANNELS", "1", "MEDIA_DURATION", "00:00:00.360",
			"AUDIO_BITS_PER_SAMPLE", null, "MEDIA_TITLE", "Sine Song", "AUDIO_ARTIST", "The Tester",
			"AUDIO_CD_TRACK_ALBUM", "Test Album", "MEDIA_CONTENT_DATE", "2004", "MEDIA_USER_DATA", "made by ffmpeg",
			"MEDIA_TRACK_ID", "7");

		// an empty title gives an empty string, not a NUL that the XML export cannot carry
		java.util.Arrays.fill(ab, abMp3.length + 3, abMp3.length + 33, (byte) 0);
		check(parse(write(m_tmp, "untitled.mp3", ab)), "MEDIA_TITLE", "");
	}

	@Test
	public void mp3WithJunkBeforeTheFirstFrameAndId3v1Tag() throws Exception
	{
		// the junk sends the parser to the tag at the end before any frame gave a bitrate
		byte[] abMp3 = Files.readAllBytes(resource("/mpeg/sine.mp3").toPath());
		byte[] ab = new byte[32 + abMp3.length + 128];
		System.arraycopy(abMp3, 0, ab, 32, abMp3.length);
		System.arraycopy("TAGSine Song".getBytes("ASCII"), 0, ab, ab.length - 128, 12);
		check(parse(write(m_tmp, "junk.mp3", ab)), "MEDIA_TITLE", "Sine Song");
	}

	@Test
	public void mp2() throws Exception
	{
		// 7 frames of 1152 samples at 32 kHz
		check(parse(resource("/mpeg/sine.mp2")), "MEDIA_SOURCE_FILE_FORMAT", "MPEG1 Audio (ISO/IEC 11172-3)",
			"MEDIA_FORMAT_ENCODING", "Layer II", "MEDIA_FORMAT_ENCODING_CODE", "LAYER2", "MEDIA_BITRATE", "64000",
			"AUDIO_SAMPLE_RATE", "32000", "AUDIO_NUM_CHANNELS", "2", "MEDIA_DURATION", "00:00:00.252",
			"MEDIA_TITLE", null);
	}

	@Test
	public void mpeg1VideoElementaryStream() throws Exception
	{
		// sequence header: 64x48, pel aspect 1, 25 fps, 160 x 400 bit/s; then a GOP
		Annotation ann = parse(write(m_tmp, "v.m1v", bytes(800, 0, 0, 1, 0xB3, 0x04, 0x00, 0x30, 0x13, 0x00, 0x28, 0x20, 0x18,
			0, 0, 1, 0xB8)));
		assertEquals("MovieAnn", ann.getName());
		// the duration follows from the size at the constant bit rate: 800 bytes at 64000 bit/s
		check(ann, "MEDIA_SOURCE_FILE_FORMAT", "MPEG1 Video (ISO/IEC 11172-2)", "MEDIA_DURATION", "00:00:00.100");
		check(sub(ann, "VideoAnn"), "VIDEO_HORIZONTAL_RES", "64", "VIDEO_VERTICAL_RES", "48", "VIDEO_FRAME_RATE", "25",
			"MEDIA_BITRATE", "64000", "VIDEO_PEL_ASPECT_RATIO", "1.0000 (VGA etc.)");
	}

	@Test
	public void mpeg2SequenceExtensionAddsBitRateAndFrameRate() throws Exception
	{
		// 24 fps x 1/2 and bit rate 37856 + (1 << 18) units of 400 bit/s, as ffmpeg writes 12 fps at 120 Mbit/s
		Annotation ann = parse(write(m_tmp, "v.m2v", bytes(64, 0, 0, 1, 0xB3, 0x04, 0x00, 0x30, 0x22, 0x24, 0xF8, 0x26, 0x28,
			0, 0, 1, 0xB5, 0x14, 0x8A, 0x00, 0x03, 0x01, 0x01)));
		check(ann, "MEDIA_SOURCE_FILE_FORMAT", "MPEG2 Video (ISO/IEC 13818-2)");
		check(sub(ann, "VideoAnn"), "MEDIA_BITRATE", "120000000", "VIDEO_FRAME_RATE", "12");
	}

	void checkSystemStream(String szFile, String szFormat, String szVideoFormat, String szVideoDuration)
		throws Exception
	{
		Annotation ann = parse(resource("/mpeg/" + szFile));
		// from the first to the last time stamp of the longest stream, the audio
		check(ann, "MEDIA_SOURCE_FILE_FORMAT", szFormat, "MEDIA_SOURCE_FILE_FORMAT_CODE", "MPEG",
			"MEDIA_DURATION", "00:00:00.396");
		check(sub(ann, "VideoAnn"), "MEDIA_FORMAT_ENCODING", szVideoFormat, "VIDEO_HORIZONTAL_RES", "32",
			"VIDEO_VERTICAL_RES", "32", "VIDEO_FRAME_RATE", "25", "MEDIA_DURATION", szVideoDuration);
		check(sub(ann, "AudioAnn"), "MEDIA_FORMAT_ENCODING", "Layer II", "MEDIA_BITRATE", "32000",
			"AUDIO_SAMPLE_RATE", "32000", "AUDIO_NUM_CHANNELS", "1", "MEDIA_DURATION", "00:00:00.396");
	}

	@Test
	public void mpeg1SystemStream() throws Exception
	{
		checkSystemStream("system1.mpg", "MPEG1 System (ISO/IEC 11172-1)", "MPEG1 Video (ISO/IEC 11172-2)",
			"00:00:00.160");
	}

	@Test
	public void mpeg2ProgramStream() throws Exception
	{
		checkSystemStream("program2.mpg", "MPEG2 Program (ISO/IEC 13818-1)", "MPEG2 Video (ISO/IEC 13818-2)",
			"00:00:00.320");
	}

	@Test
	public void transportStreamWithPtsAndDtsPastBit31() throws Exception
	{
		// video PES headers carry PTS and DTS; the clock starts at 30000 s, above 2^31 ticks of 90 kHz
		Annotation ann = parse(resource("/mpeg/lateclock.ts"));
		check(ann, "MEDIA_SOURCE_FILE_FORMAT", "MPEG2 Transport (ISO/IEC 13818-1)", "MEDIA_DURATION", "00:00:00.160");
		check(sub(ann, "VideoAnn"), "VIDEO_HORIZONTAL_RES", "32", "VIDEO_FRAME_RATE", "25");
	}

	@Test
	public void otherMediaAsVideoMpegFails() throws Exception
	{
		Listener l = new Listener();
		new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH).parseMedia(
			new FileInputStream(resource("/mpeg/sine.mp3")), "video/mpeg", l);
		assertNull(l.m_ann);
		assertNotNull(l.m_error);
	}
}
