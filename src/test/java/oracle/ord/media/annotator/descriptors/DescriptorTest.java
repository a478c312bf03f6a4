/*
 * Checks that annotation descriptors under ANN_HOME can be loaded by name through an
 * AnnotationDescFactory. One test saves a renamed SampleAnn descriptor and loads it back. The
 * other rewrites an XML file on disk between two lookups. Each test deletes the file it wrote in a
 * finally block, so the file goes even when an assertion fails.
 */
package oracle.ord.media.annotator.descriptors;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import oracle.ord.media.annotator.handlers.AnnotationHandler;

import org.junit.Test;

public class DescriptorTest
{
	@Test
	public void savedDescriptorLoadsAgain() throws Exception
	{
		// The handler is built before the factory and never used again; only its construction
		// matters here.
		new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
		AnnotationDesc desc = (AnnotationDesc) new AnnotationDescFactory().getDescriptor("SampleAnn");
		// The new Name decides which file the save writes: SavedSampleAnn.xml under
		// descriptors/annotations, as the assertion below checks.
		desc.setProperty("Name", "SavedSampleAnn");
		File f = new File(System.getProperty("ANN_HOME"), "descriptors/annotations/SavedSampleAnn.xml");
		try
		{
			desc.saveDescriptor();
			assertTrue(f.exists());
			AnnotationDesc again = (AnnotationDesc) new AnnotationDescFactory().getDescriptor("SavedSampleAnn");
			assertEquals("SavedSampleAnn", again.getProperty("Name"));
			// The attribute that came from SampleAnn keeps its declared type through the save and
			// the reload.
			assertEquals("oracle.ord.media.annotator.types.TimeCodeString",
				again.getAttributeDesc("SAMPLE_TIMESTAMP").getProperty("AttributeType"));
		}
		finally
		{
			f.delete();
		}
	}

	@Test
	public void anEditedDescriptorIsReadAgain() throws Exception
	{
		new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
		AnnotationDescFactory factory = new AnnotationDescFactory();
		File f = new File(System.getProperty("ANN_HOME"), "descriptors/annotations/EditedAnn.xml");
		String sz = new String(Files.readAllBytes(new File(f.getParentFile(), "SampleAnn.xml").toPath()));
		try
		{
			// The copy differs from SampleAnn.xml only in its Name element, so it is a valid
			// descriptor under a new key.
			Files.write(f.toPath(), sz.replace("<Name>SampleAnn</Name>", "<Name>EditedAnn</Name>").getBytes());
			assertEquals("EditedAnn", factory.getDescriptor("EditedAnn").getProperty("Name"));
			Files.write(f.toPath(), sz.replace("<Name>SampleAnn</Name>", "<Name>EditedAgainAnn</Name>").getBytes());
			// The second write may fall within the timestamp resolution of the file system, so its
			// modification time is moved ten seconds ahead. The same factory must then read the
			// file again: the key stays EditedAnn while the Name read back changes.
			f.setLastModified(f.lastModified() + 10000);
			assertEquals("EditedAgainAnn", factory.getDescriptor("EditedAnn").getProperty("Name"));
		}
		finally
		{
			f.delete();
		}
	}
}
