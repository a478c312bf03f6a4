/*
 * Builds small RIFF and IFF media files byte by byte with Bytes, writes them to a temporary folder
 * and checks the annotations the parser derives. AVI gives a movie with video and audio
 * sub-annotations, and WAV, AIFF and AIFF-C give audio. A WAVE form under an .avi name, or an AVI
 * cut short, ends in an AnnotatorException. parse fails the test if any status message starts with
 * "Error", and keeps the last result in m_oResult for checks made afterwards.
 */
package oracle.ord.media.annotator.parsers.iff;

import static oracle.ord.media.annotator.AnnotatorTestSupport.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.AnnotatorTestSupport.Listener;
import oracle.ord.media.annotator.AnnotatorTestSupport.StatusLog;
import oracle.ord.media.annotator.annotations.Annotation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IFFParserTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/** Bytes of a RIFF (little-endian) or IFF (big-endian) file. */
	static class Bytes extends ByteArrayOutputStream
	{
		boolean m_bLE;

		Bytes(boolean bLE)
		{
			m_bLE = bLE;
		}

		/**
		 * Writes the low iBytes bytes of lValue, least significant first when little-endian and
		 * most significant first otherwise; n(2, 0x1234) gives 34 12 for RIFF and 12 34 for IFF.
		 */
		Bytes n(int iBytes, long lValue)
		{
			for (int i = 0; i < iBytes; i++)
				write((int) (lValue >> (8 * (m_bLE ? i : iBytes - 1 - i))));
			return this;
		}

		Bytes d(long... al)
		{
			for (long l : al)
				n(4, l);
			return this;
		}

		Bytes w(int... ai)
		{
			for (int i : ai)
				n(2, i);
			return this;
		}

		Bytes s(String sz)
		{
			// ISO-8859-1 gives one byte per char, so four-character codes and embedded \0 come out
			// byte for byte.
			writeBytes(sz.getBytes(StandardCharsets.ISO_8859_1));
			return this;
		}

		/** An 80-bit extended number of an integer value. */
		Bytes ext(int iValue)
		{
			// iValue must be positive. The exponent word is the highest set bit plus a bias of
			// 16383, and the 64-bit mantissa carries that bit at position 63; for 8000 the highest
			// bit is 12, giving 16395 and 8000 << 51.
			int iExp = 31 - Integer.numberOfLeadingZeros(iValue);
			return w(16383 + iExp).n(8, (long) iValue << (63 - iExp));
		}

		/** A chunk with its size and the pad byte after an odd body. */
		Bytes chunk(String szId, Bytes body)
		{
			// The size field counts the body only; an odd body such as "abc" is followed by one
			// zero pad byte that the size leaves out.
			s(szId).d(body.size()).writeBytes(body.toByteArray());
			return body.size() % 2 == 1 ? n(1, 0) : this;
		}

		Bytes chunk(String szId, String szType, Bytes... children)
		{
			// The body of a list or form chunk starts with its four-character type, which the size
			// includes, followed by the child chunks.
			Bytes body = new Bytes(m_bLE).s(szType);
			for (Bytes b : children)
				body.writeBytes(b.toByteArray());
			return chunk(szId, body);
		}
	}

	static Bytes le()
	{
		return new Bytes(true);
	}

	static Bytes be()
	{
		return new Bytes(false);
	}

	static Bytes strh(String szType, String szHandler, int iScale, int iRate, int iLength, int iSampleSize)
	{
		// Stream header fields in order: type, handler, flags, priority and language, initial
		// frames, scale, rate, start, length, buffer size, quality, sample size, then the frame
		// rectangle 0, 0, 32, 24.
		return le().s(szType).s(szHandler).d(0).w(0, 0).d(0, iScale, iRate, 0, iLength, 0, 0, iSampleSize).w(0, 0, 32, 24);
	}

	/** An AVI of a 29.97 fps MJPG stream (top-down, named) and a PCM stream, with an INFO list. */
	static byte[] avi()
	{
		// Main header: 33367 microseconds per frame, 10000 bytes per second, flags 0x10, 3 frames,
		// 2 streams, 32 by 24. That gives a duration of 3 * 33367 = 100101 microseconds, shown as
		// 0.100 s, and a bitrate of 10000 * 8 = 80000.
		Bytes avih = le().d(33367, 10000, 0, 0x10, 3, 0, 2, 0, 32, 24, 0, 0, 0, 0);
		// The video rate is 30000 / 1001, about 29.97 fps, expected as 30. Its format has a
		// negative height for top-down rows and an image size of 32 * 24 * 3 = 2304.
		Bytes vids = le().chunk("LIST", "strl", le().chunk("strh", strh("vids", "MJPG", 1001, 30000, 3, 2304)),
			le().chunk("strf", le().d(40, 32, -24).w(1, 24).s("MJPG").d(2304, 3780, 3780, 0, 0)),
			le().chunk("strn", le().s("Camera\0")));
		// PCM format: tag 1, one channel, 8000 Hz, 16000 bytes per second, block align 2, 16 bits,
		// no extra bytes.
		Bytes auds = le().chunk("LIST", "strl", le().chunk("strh", strh("auds", "\0\0\0\0", 1, 8000, 800, 2)),
			le().chunk("strf", le().w(1, 1).d(8000, 16000).w(2, 16, 0)));
		return le().chunk("RIFF", "AVI ", le().chunk("LIST", "hdrl", le().chunk("avih", avih), vids, auds),
			le().chunk("LIST", "INFO", le().chunk("INAM", le().s("Tiny\0")), le().chunk("ISFT", le().s("ffmpeg\0"))),
			le().chunk("LIST", "movi", le().chunk("00dc", le().d(0)), le().chunk("01wb", le().s("abc"))),
			le().chunk("idx1", le().s("00dc").d(0x10, 4, 4))).toByteArray();
	}

	/**
	 * Sample rate is fixed at 8000 and bytes per second is 8000 times the block align; extra
	 * bytes, when given, follow their own 2-byte length.
	 */
	static Bytes wavFmt(int iTag, int iChannels, int iBlockAlign, int iBits, Bytes extra)
	{
		Bytes fmt = le().w(iTag, iChannels).d(8000, 8000 * iBlockAlign).w(iBlockAlign, iBits);
		if (extra != null)
			fmt.w(extra.size()).writeBytes(extra.toByteArray());
		return fmt;
	}

	static byte[] wav(Bytes fmt)
	{
		return le().chunk("RIFF", "WAVE", le().chunk("fmt ", fmt), le().chunk("data", le().d(0))).toByteArray();
	}

	/** An AIFF, or an AIFF-C compressed with uLaw, of 8-bit mono at 8000 Hz. */
	static byte[] aiff(String szForm, int iFrames)
	{
		// COMM holds one channel, iFrames frames, 8-bit samples and 8000 Hz as an extended number.
		// AIFF-C adds the compression type and a counted name: a length byte of 8, "uLaw 2:1" and
		// a pad byte that makes the total even.
		Bytes comm = be().w(1).d(iFrames).w(8).ext(8000);
		if (szForm.equals("AIFC"))
			comm.s("ulaw").n(1, 8).s("uLaw 2:1\0");
		return be().chunk("FORM", szForm, be().chunk("COMM", comm), be().chunk("NAME", be().s("Song")),
			be().chunk("AUTH", be().s("Ann")), be().chunk("ANNO", be().s("Made by hand.")),
			be().chunk("SSND", be().d(0, 0).s("abc"))).toByteArray();
	}

	@Rule
	public StatusLog m_vctStatus = new StatusLog();

	/** The annotation of the last parse, or the error it ended in. */
	Object m_oResult;

	/** Parses the bytes as a file of that name, and checks that the status reported no error. */
	Object parse(String szName, byte[] ab) throws Exception
	{
		// Listener and status log come from the shared test support; a parse error is returned as
		// the result rather than thrown.
		Listener l = tryParse(write(m_tmp, szName, ab));
		for (Object o : m_vctStatus)
			assertFalse(o.toString(), o.toString().startsWith("Error"));
		m_oResult = l.m_error != null ? l.m_error : l.m_ann;
		return m_oResult;
	}

	@Test
	public void aviGivesMovieWithVideoAndAudioStreams() throws Exception
	{
		Annotation ann = (Annotation) parse("x.avi", avi());
		assertEquals("MovieAnn", ann.getName());
		assertEquals("AVI", ann.getAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE"));
		assertEquals("00:00:00.100", ann.getAttribute("MEDIA_DURATION").toString());
		assertEquals(Long.valueOf(80000), ann.getAttribute("MEDIA_BITRATE"));
		assertEquals("Tiny", ann.getAttribute("MEDIA_TITLE"));
		assertEquals("ffmpeg", ann.getAttribute("MEDIA_AUTHORING_TOOL"));
		assertEquals(2, ann.getNumSubAnnotations());

		Annotation vid = sub(ann, 0);
		assertEquals("VideoAnn", vid.getName());
		assertEquals(Long.valueOf(32), vid.getAttribute("VIDEO_SRC_WIDTH"));
		assertEquals(Long.valueOf(24), vid.getAttribute("VIDEO_SRC_HEIGHT"));
		assertEquals(Long.valueOf(2304), vid.getAttribute("VIDEO_FRAME_SIZE"));
		assertEquals(Long.valueOf(30), vid.getAttribute("VIDEO_FRAME_RATE"));
		assertEquals("MJPG", vid.getAttribute("MEDIA_FORMAT_ENCODING_CODE"));
		assertEquals("Motion JPEG", vid.getAttribute("MEDIA_FORMAT_ENCODING"));
		assertEquals("Camera", vid.getAttribute("MEDIA_TITLE"));
		// The byte size belongs to the movie, not to its streams.
		assertNull(vid.getAttribute("MEDIA_SIZE"));

		Annotation aud = sub(ann, 1);
		assertEquals("AudioAnn", aud.getName());
		assertEquals(Integer.valueOf(1), aud.getAttribute("AUDIO_NUM_CHANNELS"));
		assertEquals(Integer.valueOf(8000), aud.getAttribute("AUDIO_SAMPLE_RATE"));
		assertEquals(Integer.valueOf(16), aud.getAttribute("AUDIO_BITS_PER_SAMPLE"));
		assertEquals("PCM", aud.getAttribute("MEDIA_FORMAT_ENCODING_CODE"));
	}

	@Test
	public void audioStreamHeaderGivesRateOverScale() throws Exception
	{
		// An audio stream without 'strf': the sample rate comes from dwRate/dwScale of 'strh' alone.
		byte[] ab = le().chunk("RIFF", "AVI ", le().chunk("LIST", "hdrl",
			le().chunk("avih", le().d(0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0)),
			le().chunk("LIST", "strl", le().chunk("strh", strh("auds", "\0\0\0\0", 4, 176400, 0, 4))))).toByteArray();
		// 176400 / 4 gives the expected 44100 Hz.
		Annotation aud = sub((Annotation) parse("s.avi", ab), 0);
		assertEquals(Integer.valueOf(44100), aud.getAttribute("AUDIO_SAMPLE_RATE"));
	}

	@Test
	public void pcmAndAdpcmWavGiveAudio() throws Exception
	{
		Annotation ann = (Annotation) parse("p.wav", wav(wavFmt(1, 2, 4, 16, null)));
		assertEquals("AudioAnn", ann.getName());
		assertEquals("Microsoft PCM", ann.getAttribute("MEDIA_FORMAT_ENCODING"));
		assertEquals(Integer.valueOf(2), ann.getAttribute("AUDIO_NUM_CHANNELS"));
		assertEquals(Integer.valueOf(8000), ann.getAttribute("AUDIO_SAMPLE_RATE"));
		assertEquals(Integer.valueOf(16), ann.getAttribute("AUDIO_BITS_PER_SAMPLE"));

		// ADPCM extra bytes: 500 samples per 256-byte block, then 7 coefficient pairs.
		Bytes coef = le().w(500).w(7).w(256, 0, 512, -256, 0, 0, 192, 64, 240, 0, 460, -208, 392, -232);
		ann = (Annotation) parse("a.wav", wav(wavFmt(2, 1, 256, 4, coef)));
		assertEquals("ADPCM", ann.getAttribute("MEDIA_FORMAT_ENCODING_CODE"));
		assertEquals(Integer.valueOf(1), ann.getAttribute("AUDIO_NUM_CHANNELS"));
		assertEquals(Integer.valueOf(8000), ann.getAttribute("AUDIO_SAMPLE_RATE"));
		assertEquals(Integer.valueOf(4), ann.getAttribute("AUDIO_BITS_PER_SAMPLE"));
	}

	@Test
	public void aiffAndAifcGiveAudioWithTexts() throws Exception
	{
		for (String szForm : new String[] { "AIFF", "AIFC" })
		{
			Annotation ann = (Annotation) parse("x." + szForm.toLowerCase(), aiff(szForm, 4000));
			assertEquals("AudioAnn", ann.getName());
			assertEquals(Integer.valueOf(1), ann.getAttribute("AUDIO_NUM_CHANNELS"));
			assertEquals(Integer.valueOf(8000), ann.getAttribute("AUDIO_SAMPLE_RATE"));
			assertEquals(Integer.valueOf(8), ann.getAttribute("AUDIO_BITS_PER_SAMPLE"));
			// 4000 frames at 8000 Hz last 0.5 s; NAME, AUTH and ANNO map to title, artist and user
			// data.
			assertEquals("00:00:00.500", ann.getAttribute("MEDIA_DURATION").toString());
			assertEquals("Song", ann.getAttribute("MEDIA_TITLE"));
			assertEquals("Ann", ann.getAttribute("AUDIO_ARTIST"));
			assertEquals("Made by hand.", ann.getAttribute("MEDIA_USER_DATA"));
		}
		// After the loop, m_oResult holds the AIFF-C annotation, the only one with a compression
		// name.
		Annotation ann = (Annotation) m_oResult;
		assertEquals("ULAW", ann.getAttribute("MEDIA_FORMAT_ENCODING_CODE"));
		assertEquals("uLaw 2:1", ann.getAttribute("MEDIA_FORMAT_ENCODING"));
	}

	@Test
	public void otherRiffFormOrTruncatedAviFails() throws Exception
	{
		assertTrue(parse("w.avi", wav(wavFmt(1, 1, 2, 16, null))) instanceof AnnotatorException);
		byte[] ab = avi();
		// Cutting 30 bytes removes the whole 24-byte idx1 chunk and the last 6 bytes of the movi
		// list, while the RIFF header still declares the full size.
		assertTrue(parse("t.avi", java.util.Arrays.copyOf(ab, ab.length - 30)) instanceof AnnotatorException);
	}
}
