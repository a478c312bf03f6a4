/*
 * Tests AnnotationHandler in synchronous mode against the descriptors in ANN_HOME. It covers
 * listing the descriptor names, creating annotations from a child descriptor of MediaAnn, an XML
 * export and import round trip, and a writer that fails. Class-level setup writes the TestChildAnn
 * descriptor before any test and deletes it after all of them, so the listing test sees it as
 * well. The StatusLog rule captures Status output per test, and that output is how ignored
 * attributes and write failures are observed.
 */
package oracle.ord.media.annotator.handlers;

import static oracle.ord.media.annotator.AnnotatorTestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

import oracle.ord.media.annotator.AnnotatorTestSupport.StatusLog;
import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.TimeCodeString;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;

public class AnnotationHandlerTest
{
	@Rule
	public StatusLog m_vctStatus = new StatusLog();

	/**
	 * Written into the descriptor directory the handler reads from ANN_HOME, not into a temporary
	 * folder, and shared by setup and teardown.
	 */
	static File ms_fChild = new File(System.getProperty("ANN_HOME"), "descriptors/annotations/TestChildAnn.xml");

	@BeforeClass
	public static void writeChildDescriptor() throws Exception
	{
		// The child declares MEDIA_TITLE, which MediaAnn also has, with the default "untitled".
		// TEST_DAY gets a date pattern by placing an AttributeTypePattern element right after its
		// default value.
		write(ms_fChild, ("<?xml version=\"1.0\"?>\n<!DOCTYPE AnnotationDescriptor SYSTEM \"AnnotationDescriptor.dtd\">\n"
			+ "<AnnotationDescriptor><AnnotationProperties><Name>TestChildAnn</Name><Parent>MediaAnn</Parent>"
			+ "</AnnotationProperties><AttributeDescriptors>"
			+ attr("MEDIA_TITLE", "java.lang.String", "untitled") + attr("TEST_COUNT", "java.lang.Integer", "7")
			+ attr("TEST_DAY", "java.util.Date", "2024-01-02").replace("</AttributeDefaultValue>", "</AttributeDefaultValue><AttributeTypePattern>yyyy-MM-dd</AttributeTypePattern>")
			+ "</AttributeDescriptors></AnnotationDescriptor>\n").getBytes());
	}

	/**
	 * Builds one AttributeDescriptor element from a name, a Java type name and a default value
	 * given as text.
	 */
	static String attr(String szName, String szType, String szDefault)
	{
		return "<AttributeDescriptor><AttributeProperties><AttributeName>" + szName + "</AttributeName>"
			+ "<AttributeType>" + szType + "</AttributeType><AttributeDefaultValue>" + szDefault
			+ "</AttributeDefaultValue></AttributeProperties></AttributeDescriptor>";
	}

	@AfterClass
	public static void removeChildDescriptor()
	{
		ms_fChild.delete();
	}

	/**
	 * Names of the .xml files in a descriptors subfolder, without their four-character extension:
	 * "MediaAnn.xml" gives "MediaAnn". Other files are skipped.
	 */
	static Set names(String szDir)
	{
		Set s = new HashSet();
		for (String f : new File(System.getProperty("ANN_HOME"), "descriptors/" + szDir).list())
			if (f.endsWith(".xml"))
				s.add(f.substring(0, f.length() - 4));
		return s;
	}

	@Test
	public void listsTheDescriptorKeys() throws Exception
	{
		AnnotationHandler h = new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
		// Equality with the file names means each descriptor file is exactly one key, with nothing
		// added or left out.
		assertEquals(names("annotations"), new HashSet(Collections.list(h.getAnnotationNames())));
		assertTrue(names("annotations").contains("MediaAnn"));
		assertEquals(names("parsers"), new HashSet(Collections.list(h.getParserNames())));
	}

	@Test
	public void createsAnnotationsWithInheritedAttributesAndDefaults() throws Exception
	{
		AnnotationHandler h = new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
		Annotation ann = h.createAnnotationByName("TestChildAnn");
		assertEquals("TestChildAnn", ann.getName());
		assertTrue(ann.isDescendentOf("MediaAnn"));
		// The default text "7" is converted to the declared type and comes back as Integer 7.
		assertEquals(Integer.valueOf(7), ann.getAttribute("TEST_COUNT"));
		assertEquals("untitled", ann.getAttribute("MEDIA_TITLE"));
		// assertEquals uses String.equals here, so the Date default comes back as the text
		// 2024-01-02 itself.
		assertEquals("2024-01-02", ann.getAttribute("TEST_DAY"));
		// After setting null the attribute still yields an object whose text is empty, so toString
		// can be called on it.
		ann.setAttribute("TEST_DAY", null);
		assertEquals("", ann.getAttribute("TEST_DAY").toString());
		// MEDIA_SOURCE_URL is declared only by MediaAnn and is reached through the parent link of
		// the child descriptor.
		assertNotNull(ann.getDescriptor().getAttributeDesc("MEDIA_SOURCE_URL"));
		assertEquals("MediaAnn", h.createAnnotationByName("MediaAnn").getName());
		try
		{
			// An unknown name throws AnnotationHandlerException; reaching fail means no exception
			// was thrown.
			h.createAnnotationByName("NoSuchAnn");
			fail();
		}
		catch (AnnotationHandlerException e)
		{
		}
	}

	@Test
	public void exportedXmlImportsToTheSameTree() throws Exception
	{
		AnnotationHandler h = new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
		Annotation m = h.createAnnotationByName("MediaAnn");
		// The apostrophe, angle brackets and ampersand check that export protects text markup and
		// import restores it exactly.
		m.setAttribute("MEDIA_TITLE", "It's <big> & bold");
		m.setAttribute("MEDIA_SIZE", Long.valueOf(1234));
		m.setAttribute("MEDIA_CREATION_TIME", new Date(1700000000000L));
		// A local time with whole seconds, next to the epoch-millisecond value above, so that both
		// Date attributes round-trip.
		Date noon = new GregorianCalendar(2023, Calendar.NOVEMBER, 14, 12, 13, 20).getTime();
		m.setAttribute("MEDIA_MODIFICATION_TIME", noon);
		// 12345 units at 1000 per second read back as 00:00:12.345.
		m.setAttribute("MEDIA_DURATION", new TimeCodeString(12345L, 1000f));
		Annotation s = h.createAnnotationByName("SampleAnn");
		s.setAttribute("SAMPLE_TIMESTAMP", new TimeCodeString(500L, 1000f));
		m.addSubAnnotation(s);
		StringWriter w = new StringWriter();
		h.exportToXML(w, m);

		// An attribute that no descriptor declares is spliced into the first Attributes element.
		// Import must report it through Status and carry on.
		Annotation m2 = h.importFromXML(new StringReader(w.toString().replaceFirst("<Attributes>", "<Attributes><NO_SUCH_ATTR>1</NO_SUCH_ATTR>")));
		assertTrue(m_vctStatus.toString().contains("NO_SUCH_ATTR"));
		assertEquals("It's <big> & bold", m2.getAttribute("MEDIA_TITLE"));
		assertEquals(Long.valueOf(1234), m2.getAttribute("MEDIA_SIZE"));
		assertEquals(new Date(1700000000000L), m2.getAttribute("MEDIA_CREATION_TIME"));
		assertEquals(noon, m2.getAttribute("MEDIA_MODIFICATION_TIME"));
		assertEquals("00:00:12.345", m2.getAttribute("MEDIA_DURATION").toString());
		Annotation s2 = (Annotation) m2.getSubAnnotations().nextElement();
		assertEquals("SampleAnn", s2.getName());
		// Import links each sub-annotation back to its parent.
		assertSame(m2, s2.getParent());
		assertEquals("00:00:00.500", s2.getAttribute("SAMPLE_TIMESTAMP").toString());
		StringWriter w2 = new StringWriter();
		h.exportToXML(w2, m2);
		// The second export equals the first character for character. This shows that nothing is
		// lost and that the spliced attribute was dropped.
		assertEquals(w.toString(), w2.toString());
	}

	@Test
	public void exportToAFailingWriterReportsTheError() throws Exception
	{
		AnnotationHandler h = new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
		// Every write throws, so nothing can be written. exportToXML still returns normally, and
		// the failure shows only in the Status output checked below.
		h.exportToXML(new Writer()
		{
			public void write(char[] ac, int i, int n) throws IOException
			{
				throw new IOException("disk full");
			}

			public void flush()
			{
			}

			public void close()
			{
			}
		}, h.createAnnotationByName("MediaAnn"));
		assertTrue(m_vctStatus.toString(), m_vctStatus.toString().contains("disk full"));
	}
}
