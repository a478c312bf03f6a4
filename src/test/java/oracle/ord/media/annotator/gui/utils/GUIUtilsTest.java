/*
 * Exercises GUI helper classes without showing a window. It covers the enabled state and callback
 * of an AnnotatorButton, how an AnnotatorComboBox is filled from an AnnotatorFileList, and the
 * sorting and merging of duplicates in that list. It also covers the extension rules of the two
 * file filters and the text of an AnnotatorGUIModelEvent.
 */
package oracle.ord.media.annotator.gui.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GUIUtilsTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void buttonStartsDisabledAndOnceEnabledCallsItsListener()
	{
		// A one-element array lets the lambda count presses, since a captured local must be
		// effectively final.
		int[] aiPressed = new int[1];
		AnnotatorButton ab = new AnnotatorButton("open.gif", "Open", () -> aiPressed[0]++);
		assertFalse(ab.isEnabled());
		// A click on the still disabled button does not reach the callback, so the count stays 0.
		ab.doClick(0);
		assertEquals(0, aiPressed[0]);
		ab.setEnabled(true);
		ab.doClick(0);
		assertEquals(1, aiPressed[0]);
	}

	@Test
	public void comboBoxListsTheMappingFilesOfTheDirectoryAndTheExplicitPathsOnce() throws Exception
	{
		File dir = m_tmp.newFolder("ofm");
		// c.xml fails the OFM filter and d.ofm is a directory, so neither becomes an item. B.OFM
		// shows that the directory scan matches the extension in upper case too.
		for (String sz : new String[] { "a.ofm", "B.OFM", "c.xml" })
			new File(dir, sz).createNewFile();
		new File(dir, "d.ofm").mkdir();
		// Files found in the directory are expected as canonical path plus separator plus name,
		// even though the directory is set below as a plain path.
		String szDir = dir.getCanonicalPath() + File.separator;
		AnnotatorFileList afl = new AnnotatorFileList();
		afl.setDefaultDir(dir.getPath());
		afl.setDefaultKind(new OFMFileFilter());
		afl.addElement("/elsewhere/e.ofm");
		// a.ofm is both listed explicitly and found in the directory, yet the expected items hold
		// it once.
		afl.addElement(szDir + "a.ofm");

		AnnotatorComboBox acb = new AnnotatorComboBox();
		acb.populate(afl);
		List<Object> vct = new ArrayList<>();
		for (int i = 0; i < acb.getItemCount(); i++)
			vct.add(acb.getItemAt(i));
		// Sorted before comparing, since the order of a directory listing is not fixed; the raw
		// List cast lets Collections.sort take a List<Object>.
		Collections.sort((List) vct);
		assertEquals(Arrays.asList("/elsewhere/e.ofm", szDir + "B.OFM", szDir + "a.ofm"), vct);
	}

	@Test
	public void comboBoxListsTheExplicitPathsOfAListWithoutDirectory()
	{
		AnnotatorFileList afl = new AnnotatorFileList();
		// With no default directory set, only the explicit entries become items.
		afl.addElement("/elsewhere/e.ofm");
		AnnotatorComboBox acb = new AnnotatorComboBox();
		acb.populate(afl);
		assertEquals(1, acb.getItemCount());
		assertEquals("/elsewhere/e.ofm", acb.getItemAt(0));
	}

	@Test
	public void fileListReturnsItsEntriesSorted()
	{
		AnnotatorFileList afl = new AnnotatorFileList();
		afl.addElement("b.ofm");
		// The default file joins the entries and the repeated b.ofm is kept once; both views come
		// back sorted, whatever the order of insertion.
		afl.setDefaultFile("c.ofm");
		afl.addElement("a.ofm");
		afl.addElement("b.ofm");
		assertEquals(Arrays.asList("a.ofm", "b.ofm", "c.ofm"), afl.getVector());
		assertEquals(Arrays.asList("a.ofm", "b.ofm", "c.ofm"), Collections.list(afl.getEnumeration()));
	}

	@Test
	public void fileFiltersAcceptAndEnforceTheirExtensions() throws Exception
	{
		OFMFileFilter ofm = new OFMFileFilter();
		XMLFileFilter xml = new XMLFileFilter();
		// Both filters accept any directory and reject null, besides files with their own
		// extension in lower or upper case.
		assertTrue(ofm.accept(new File("m.ofm")) && ofm.accept(new File("M.OFM")) && ofm.accept(m_tmp.getRoot()));
		assertFalse(ofm.accept(new File("m.xml")) || ofm.accept(null));
		assertTrue(xml.accept(new File("a.xml")) && xml.accept(new File("A.XML")) && xml.accept(m_tmp.getRoot()));
		assertFalse(xml.accept(new File("a.ofm")) || xml.accept(null));
		// A name already ending in .ofm or .OFM (or .xml or .XML) is kept. Mixed case such as
		// m.Ofm, or another extension such as a.ofm for the XML filter, gets the lower-case
		// extension appended.
		assertEquals(Arrays.asList("m.ofm", "M.OFM", "m.Ofm.ofm", "a.xml", "A.XML", "a.ofm.xml"),
			Arrays.asList(ofm.enforceFileFilter("m"), ofm.enforceFileFilter("M.OFM"), ofm.enforceFileFilter("m.Ofm"),
				xml.enforceFileFilter("a"), xml.enforceFileFilter("A.XML"), xml.enforceFileFilter("a.ofm")));
	}

	@Test
	public void modelEventNamesItsStateTypeAndArguments()
	{
		// The state bits print as their names joined by " | " and the arguments in brackets; a
		// null argument array prints as [].
		assertEquals("Source is [model] OPEN | OFM with args [/m/a.ofm, 2]", new AnnotatorGUIModelEvent("model",
			AnnotatorGUIConstants.OPEN | AnnotatorGUIConstants.OFM, "open", new Object[] { "/m/a.ofm", 2 }).toString());
		assertEquals("Source is [model] SAVE | ERROR with args []", new AnnotatorGUIModelEvent("model",
			AnnotatorGUIConstants.SAVE | AnnotatorGUIConstants.ERROR, "save", null).toString());
	}
}
