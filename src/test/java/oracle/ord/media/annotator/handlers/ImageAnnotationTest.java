/*
 * Parses GIF and JPEG files built in memory and checks the ImageAnn attributes, sub-annotations
 * and listener events that result. Parsing runs through the example program in a child JVM,
 * synchronously from files and streams, asynchronously on a Parse thread, and on input that fails.
 * Further tests start a player chosen by a MimeMap and release the temporary copy that a stream
 * parse leaves. After each test no captured Status message may mention "attribute", so any
 * attribute the descriptors reject fails the test.
 */
package oracle.ord.media.annotator.handlers;

import static oracle.ord.media.annotator.AnnotatorTestSupport.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import oracle.ord.media.annotator.AnnotatorTestSupport.Listener;
import oracle.ord.media.annotator.AnnotatorTestSupport.StatusLog;
import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.utils.MimeMap;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageAnnotationTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Rule
	public StatusLog m_vctStatus = new StatusLog();

	@After
	public void checkStatus()
	{
		assertFalse(m_vctStatus.toString(), m_vctStatus.toString().contains("attribute"));
	}

	/**
	 * Each int becomes one byte; ByteArrayOutputStream.write keeps only its low eight bits.
	 */
	static void put(ByteArrayOutputStream out, int... ai)
	{
		for (int i : ai)
			out.write(i);
	}

	/**
	 * ISO-8859-1 maps each char below 256 to exactly one byte, so a string's length equals the
	 * byte count written into length fields.
	 */
	static void put(ByteArrayOutputStream out, String sz)
	{
		out.writeBytes(sz.getBytes(StandardCharsets.ISO_8859_1));
	}

	/** A 5x3 GIF89a with a 4-color global table, a comment and two images. */
	static byte[] gif()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		put(out, "GIF89a");
		put(out, 5, 0, 3, 0, 0x81, 0, 0);
		put(out, new int[12]);
		put(out, 0x21, 0xFE, 5);
		put(out, "hello");
		put(out, 0);
		// Two identical image blocks, which the tests expect back as IMAGE_COUNT 2.
		for (int i = 0; i < 2; i++)
			put(out, 0x2C, 0, 0, 0, 0, 5, 0, 3, 0, 0, 2, 2, 0x4C, 1, 0);
		put(out, 0x3B);
		return out.toByteArray();
	}

	/** A JFIF file whose APP13 holds a resolution resource, then IPTC-IIM caption and keywords. */
	static byte[] jpeg()
	{
		// The IPTC records are built first because the APP13 payload must state their size ahead
		// of them.
		ByteArrayOutputStream iptc = new ByteArrayOutputStream();
		put(iptc, 0x1C, 2, 120, 0, 7);
		put(iptc, "Sea fog");
		for (String sz : new String[] { "sea", "fog" })
		{
			put(iptc, 0x1C, 2, 25, 0, sz.length());
			put(iptc, sz);
		}
		ByteArrayOutputStream app13 = new ByteArrayOutputStream();
		put(app13, "Photoshop 3.0");
		put(app13, 0);
		put(app13, "8BIM");
		put(app13, 0x03, 0xED, 2, 'a', 'b', 0, 0, 0, 0, 3, 1, 2, 3, 0);
		put(app13, "8BIM");
		// put writes iptc.size() as a single byte, so the IPTC block must stay below 256 bytes.
		put(app13, 0x04, 0x04, 0, 0, 0, 0, 0, iptc.size());
		app13.writeBytes(iptc.toByteArray());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		put(out, 0xFF, 0xD8, 0xFF, 0xE0, 0, 16);
		put(out, "JFIF");
		put(out, 0, 1, 2, 1, 0, 72, 0, 72, 0, 0);
		// The JPEG segment length counts its own two length bytes plus the payload, hence the +2;
		// it is also written as one byte.
		put(out, 0xFF, 0xED, 0, app13.size() + 2);
		out.writeBytes(app13.toByteArray());
		put(out, 0xFF, 0xC0, 0, 17, 8, 0, 6, 0, 8, 3, 1, 0x22, 0, 2, 0x11, 1, 3, 0x11, 1);
		put(out, 0xFF, 0xDA, 0xFF, 0xD9);
		return out.toByteArray();
	}

	@Test
	public void exampleAnnotatesAGif() throws Exception
	{
		// The space in the name checks that the path stays one argument and appears correctly in
		// the URL.
		File f = write(m_tmp, "two images.gif", gif());
		// Runs example/Annotate.java as a single-file source program in a new JVM. target/classes
		// is on the class path and ANN_HOME is relative to the working directory. Standard error
		// is discarded so only the XML on standard output is checked.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
			"-DANN_HOME=annotator", "-cp", "target/classes", "example/Annotate.java", f.getPath())
			.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		String szOut = new String(p.getInputStream().readAllBytes());
		// Standard output is read to the end before waitFor, so the child cannot block on a full
		// pipe.
		assertEquals(0, p.waitFor());
		assertTrue(szOut, szOut.startsWith("<?xml"));
		// Source values appear in square brackets; typed values appear as CDATA with their Java
		// class in the dt attribute.
		for (String sz : new String[] { "<ImageAnn ", "MEDIA_SOURCE_URL", "[" + f.toURI().toURL() + "]",
			"[" + f.getName() + "]", "[" + f.getParent() + "]", "[image/gif]", "[file]", "[GIF89a]",
			"<IMAGE_WIDTH dt=\"java.lang.Long\"><![CDATA[5]]>", "<IMAGE_HEIGHT dt=\"java.lang.Long\"><![CDATA[3]]>",
			"<IMAGE_BITS_PER_PIXEL dt=\"java.lang.Integer\"><![CDATA[2]]>",
			"<IMAGE_COUNT dt=\"java.lang.Integer\"><![CDATA[2]]>", "<MEDIA_USER_DATA dt=\"java.lang.String\"><![CDATA[hello]]>" })
			assertTrue(sz, szOut.contains(sz));
	}

	@Test
	public void jpegIptcBlockBecomesASubAnnotationUnlessSwitchedOff() throws Exception
	{
		AnnotationHandler h = new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
		File f = write(m_tmp, "fog.jpg", jpeg());
		Annotation ann = parse(h, f);
		assertEquals("ImageAnn", ann.getName());
		assertEquals(Long.valueOf(8), ann.getAttribute("IMAGE_WIDTH"));
		// The JFIF density becomes a Double resolution of 72.
		assertEquals(Double.valueOf(72), ann.getAttribute("IMAGE_HORIZONTAL_RES"));
		assertEquals(1, ann.getNumSubAnnotations());
		Annotation iptc = (Annotation) ann.getSubAnnotations().nextElement();
		assertEquals("IptcIimAnn", iptc.getName());
		assertEquals("Sea fog", iptc.getAttribute("IPTC_CAPTION"));
		assertEquals("sea, fog", iptc.getAttribute("IPTC_KEYWORDS"));

		// The switch is set on the parser's descriptor object. The next parse with the same
		// handler reads it, skips the IPTC sub-annotation and still fills the main attributes.
		ann.getParser().getParserDesc().getOperationDesc("IPTC-IIM").getParameters()
			.getParameter("Use IPTC-IIM").setProperty("ParameterValue", "false");
		ann = parse(h, f);
		assertEquals(0, ann.getNumSubAnnotations());
		assertEquals(Long.valueOf(6), ann.getAttribute("IMAGE_HEIGHT"));
	}

	@Test
	public void jpegJfxxSegmentLeavesTheJfifFields() throws Exception
	{
		// after the JFIF APP0, a JFXX APP0 with a 1x3 RGB thumbnail
		byte[] ab = jpeg();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The first 20 bytes are SOI (2) plus the whole JFIF APP0, whose marker and length take 4
		// and payload 14, so the JFXX segment goes right after it.
		out.write(ab, 0, 20);
		put(out, 0xFF, 0xE0, 0, 19);
		put(out, "JFXX");
		put(out, 0, 0x13, 1, 3, 255, 0, 0, 0, 255, 0, 0, 0, 255);
		out.write(ab, 20, ab.length - 20);
		Annotation ann = parse(write(m_tmp, "thumb.jpg", out.toByteArray()));
		// The JFXX segment must not replace the format code or resolution read from the JFIF
		// segment.
		assertEquals("JFIF1.2", ann.getAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE"));
		assertEquals(Double.valueOf(72), ann.getAttribute("IMAGE_VERTICAL_RES"));
		assertEquals(Long.valueOf(8), ann.getAttribute("IMAGE_WIDTH"));
	}

	@Test
	public void streamParseGivesAllButTheSourceUrlAttributes() throws Exception
	{
		AnnotationHandler h = new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
		// The same bytes are parsed once from a named file and once from an anonymous stream.
		Annotation fromFile = parse(h, write(m_tmp, "two.gif", gif()));
		Listener l = new Listener();
		// A stream has no name or location, so URL, protocol, directory, filename and size stay
		// null. Everything taken from the content must match the file parse.
		h.parseMedia(new ByteArrayInputStream(gif()), "image/gif", l);
		Annotation ann = l.m_ann;
		for (String sz : new String[] { "MEDIA_SOURCE_URL", "MEDIA_SOURCE_PROTOCOL", "MEDIA_SOURCE_DIRECTORY",
			"MEDIA_SOURCE_FILENAME", "MEDIA_SIZE" })
		{
			assertNotNull(fromFile.getAttribute(sz));
			assertNull(ann.getAttribute(sz));
		}
		for (String sz : new String[] { "MEDIA_SOURCE_MIME_TYPE", "MEDIA_SOURCE_FILE_FORMAT_CODE", "IMAGE_WIDTH",
			"IMAGE_HEIGHT", "IMAGE_BITS_PER_PIXEL", "IMAGE_COUNT", "MEDIA_USER_DATA", "MEDIA_FORMAT_ENCODING_CODE" })
			assertEquals(sz, fromFile.getAttribute(sz), ann.getAttribute(sz));
	}

	@Test(timeout = 20000)
	public void asynchronousParseReportsOnTheParseThread() throws Exception
	{
		Listener l = new Listener();
		// The no-argument constructor gives a handler that reports on another thread; parseMedia
		// returns a monitor to follow it.
		AnnTaskMonitor m = new AnnotationHandler().parseMedia(write(m_tmp, "two.gif", gif()).getPath(), l);
		// The latch opens on the listener event, which can come before the monitor is done, so the
		// loop then waits for the monitor too.
		assertTrue(l.m_latch.await(10, TimeUnit.SECONDS));
		while (!m.isDone())
			Thread.sleep(10);
		// When the task is done its current progress equals its end value.
		assertEquals(m.getTaskEnd(), m.getTaskCurrent());
		assertNull(l.m_error);
		assertEquals("Parse", l.m_szThread);
		assertEquals(Integer.valueOf(2), l.m_ann.getAttribute("IMAGE_COUNT"));
	}

	@Test(timeout = 20000)
	public void unparsableFilesEndInErrorOccured() throws Exception
	{
		Listener l = new Listener();
		// A .txt file maps to text/plain, for which no parser exists; the failure arrives through
		// errorOccured with no annotation.
		AnnTaskMonitor m = new AnnotationHandler().parseMedia(write(m_tmp, "notes.txt", "text".getBytes()).getPath(), l);
		assertTrue(l.m_latch.await(10, TimeUnit.SECONDS));
		while (!m.isDone())
			Thread.sleep(10);
		assertNull(l.m_ann);
		assertTrue(l.errorMessages(), l.errorMessages().contains("No parser for the mime type <text/plain>"));

		byte[] ab = gif();
		// The copy lacks the last three bytes, so the parser runs out of data before the GIF ends.
		l = tryParse(write(m_tmp, "cut.gif", Arrays.copyOf(ab, ab.length - 3)));
		assertNull(l.m_ann);
		assertTrue(l.errorMessages(), l.errorMessages().contains("Encounter the enf of file"));
	}

	@Test(timeout = 20000)
	public void playStartsTheMimeMapPlayerOnTheFile() throws Exception
	{
		File fOut = new File(m_tmp.getRoot(), "played");
		// A shell script that writes its first argument to fOut; it needs /bin/sh.
		File fPlayer = write(m_tmp, "player.sh", ("#!/bin/sh\necho \"$1\" > " + fOut + "\n").getBytes());
		fPlayer.setExecutable(true);
		File fGif = write(m_tmp, "two.gif", gif());
		AnnotationHandler h = new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
		Annotation ann = parse(h, fGif);
		// isPlayable is checked before the custom MimeMap is installed.
		assertTrue(h.isPlayable(ann));

		// The map gives the script only for image/gif and null for any other type.
		h.setMimeMap(new MimeMap() {
			public String getPlayerName(String szMimeType)
			{
				return szMimeType.equals("image/gif") ? fPlayer.getPath() : null;
			}
		});
		Listener l = new Listener();
		h.playMedia(ann, l);
		// The player runs as a separate process, so the test polls until its output appears; the
		// test timeout bounds the loop.
		while (fOut.length() == 0)
			Thread.sleep(20);
		// The player gets the file path as its only argument.
		assertEquals(fGif.getPath() + "\n", new String(Files.readAllBytes(fOut.toPath())));
		assertNull(l.m_warning);

		// With a type the map does not know, playMedia reports a warning to the reused listener
		// instead of an error.
		ann.setAttribute("MEDIA_SOURCE_MIME_TYPE", "image/jpeg");
		h.playMedia(ann, l);
		assertTrue(l.m_warning.getMessage().startsWith("No player specified for mimetype <image/jpeg>"));
	}

	@Test(timeout = 20000)
	public void imagesHaveNothingToExtractAndCompleteRemovesTheStreamCopy() throws Exception
	{
		AnnotationHandler h = new AnnotationHandler();
		Listener l = new Listener();
		// Snapshot of the temporary directory, used to tell the copy made by the stream parse from
		// files already there.
		File[] before = new File(System.getProperty("java.io.tmpdir")).listFiles();
		h.parseMedia(new ByteArrayInputStream(gif()), "image/gif", l);
		assertTrue(l.m_latch.await(10, TimeUnit.SECONDS));
		Annotation ann = l.m_ann;
		assertFalse(h.isExtractable(ann));

		l = new Listener();
		// Extraction of an image still ends with extractionPerformed, and no sub-annotations are
		// added.
		AnnTaskMonitor m = h.extractMedia(ann, l);
		assertTrue(l.m_latch.await(10, TimeUnit.SECONDS));
		assertTrue(l.m_bExtracted);
		assertTrue(m.isDone());
		assertEquals(0, ann.getNumSubAnnotations());

		File fCopy = null;
		// The copy is a new file whose name starts with "ann" and whose bytes equal the GIF.
		for (File f : new File(System.getProperty("java.io.tmpdir")).listFiles())
			if (f.getName().startsWith("ann") && !Arrays.asList(before).contains(f) && Arrays.equals(gif(), Files.readAllBytes(f.toPath())))
				fCopy = f;
		assertNotNull(fCopy);
		// annotationComplete deletes the copy and clears the parser's data stream.
		h.annotationComplete(ann);
		assertFalse(fCopy.exists());
		assertNull(ann.getParser().getDataInputStream());
	}
}
