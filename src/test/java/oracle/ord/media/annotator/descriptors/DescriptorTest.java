package oracle.ord.media.annotator.descriptors;

import static org.junit.Assert.*;

import java.io.File;

import oracle.ord.media.annotator.handlers.AnnotationHandler;

import org.junit.Test;

public class DescriptorTest
{
	@Test
	public void savedDescriptorLoadsAgain() throws Exception
	{
		new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
		AnnotationDesc desc = (AnnotationDesc) new AnnotationDescFactory().getDescriptor("SampleAnn");
		desc.setProperty("Name", "SavedSampleAnn");
		File f = new File(System.getProperty("ANN_HOME"), "descriptors/annotations/SavedSampleAnn.xml");
		try
		{
			desc.saveDescriptor();
			assertTrue(f.exists());
			AnnotationDesc again = (AnnotationDesc) new AnnotationDescFactory().getDescriptor("SavedSampleAnn");
			assertEquals("SavedSampleAnn", again.getProperty("Name"));
			assertEquals("oracle.ord.media.annotator.types.TimeCodeString",
				again.getAttributeDesc("SAMPLE_TIMESTAMP").getProperty("AttributeType"));
		}
		finally
		{
			f.delete();
		}
	}
}
