/*
 * Exercises the storage system from AnnotationHandler: mapping a file URL to a resource name,
 * listing and reading the conf folder, creating and removing a resource, rejecting /etc/passwd
 * with AnnotatorIOException, and deleting temporary resources recorded on an annotation.
 */
package oracle.ord.media.annotator.io;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.AnnotationHandler;

import org.junit.Test;

public class FileSystemTest
{
	@Test
	public void readsListsCreatesAndRemovesResources() throws Exception
	{
		StorageSystem ss = AnnotationHandler.getStorageSystem();
		String szConf = ss.mapSystemNameToResourceName("file:///annotator/conf");
		assertTrue(ss.isContainer(szConf));
		// list joins names with File.separator, while the other calls here accept '/'.
		assertTrue(Arrays.asList(ss.list(szConf)).contains(szConf + File.separator + "MimeMap.txt"));

		SeekableInputStream in = new SeekableInputStream(ss.getResource(szConf + "/MimeMap.txt", "r"));
		// The first byte of MimeMap.txt is expected to be '#'.
		assertEquals('#', in.read());
		in.close();

		String szNew = szConf + "/created.tmp";
		assertTrue(ss.createResource(szNew));
		assertTrue(ss.exists(szNew));
		assertTrue(ss.removeResource(szNew));
		assertFalse(ss.exists(szNew));

		try
		{
			ss.mapSystemNameToResourceName("/etc/passwd");
			fail();
		}
		catch (AnnotatorIOException e)
		{
		}

		String szTemp = ss.createTempResource("ann");
		assertTrue(ss.exists(szTemp));
		Annotation ann = new Annotation();
		ann.addTempResource(szTemp);
		// removeTempResource deletes the resources registered on the annotation through
		// addTempResource.
		AnnotationHandler.removeTempResource(ann);
		assertFalse(ss.exists(szTemp));
	}
}
