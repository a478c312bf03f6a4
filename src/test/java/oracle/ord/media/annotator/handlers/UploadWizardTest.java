/*
 * Tests the database upload wizard by driving it the way a user would. open resets the tables,
 * parses a GIF into an annotation and shows the wizard for it. Each test then presses buttons
 * through click, which runs doClick on the event thread and closes any message dialog the click
 * raises, returning that message. Steps, lists and table cells are read back through find and edt.
 * The last part uploads the finished mapping into the test database and checks the statement and
 * LOB that reach it. close disposes the wizard after every test.
 */
package oracle.ord.media.annotator.handlers;

import static oracle.ord.media.annotator.AnnotatorTestSupport.*;
import static org.junit.Assert.*;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import oracle.jdbc.driver.Database;
import oracle.ord.media.annotator.AnnotatorTestSupport.Listener;
import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.gui.dbwizard.AnnotatorDBWizard;
import oracle.ord.media.annotator.gui.dbwizard.ColumnPanel;
import oracle.ord.media.annotator.gui.dbwizard.InsertPanel;
import oracle.ord.media.annotator.gui.dbwizard.TablePanel;
import oracle.ord.media.annotator.gui.dbwizard.WherePanel;
import oracle.ord.media.annotator.gui.dbwizard.WizardPanel;
import oracle.ord.media.annotator.handlers.db.OrdWizardMapping;
import oracle.sql.BLOB;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the upload wizard, shown under a display, by clicking its buttons on the event thread. */
public class UploadWizardTest
{
	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards; open writes the GIF
	 * here.
	 */
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * The default value the insert step shows for an image column, which also appears verbatim in
	 * the generated INSERT.
	 */
	static final String IMAGE = "ORDSYS.ORDImage(ORDSYS.ORDSource(EMPTY_BLOB(),NULL,NULL,NULL,NULL,NULL), 0, 0, 0, '', '', '', '')";

	/**
	 * Set by open; m_wiz stays null when the test is skipped for lack of a display, and close
	 * checks for that.
	 */
	AnnotationHandler m_h;
	Annotation m_ann;
	AnnotatorDBWizard m_wiz;

	/** Creates the tables, parses a GIF and shows the wizard for it. */
	void open(String... aszTables) throws Exception
	{
		// A failed assumption makes JUnit skip the test instead of failing it on a headless
		// machine.
		assumeFalse("the wizard needs a display", GraphicsEnvironment.isHeadless());
		resetDatabase(aszTables);
		m_h = new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
		m_ann = parse(m_h, write(m_tmp, "two.gif", ImageAnnotationTest.gif()));
		// The wizard is constructed on the event thread, as Swing components should be.
		m_wiz = edt(() -> new AnnotatorDBWizard(null, m_ann));
		// invokeLater keeps the test thread free in case setVisible blocks; the loop then polls
		// every 10 ms until the window is on screen, bounded by the test timeout.
		SwingUtilities.invokeLater(() -> m_wiz.setVisible(true));
		while (!m_wiz.isShowing())
			Thread.sleep(10);
	}

	@After
	public void close() throws Exception
	{
		if (m_wiz != null)
			SwingUtilities.invokeAndWait(m_wiz::dispose);
	}

	/**
	 * Runs c on the event thread and waits for it; ft.get returns its value or rethrows its
	 * exception wrapped in an ExecutionException.
	 */
	static <T> T edt(Callable<T> c) throws Exception
	{
		FutureTask<T> ft = new FutureTask<>(c);
		SwingUtilities.invokeAndWait(ft);
		return ft.get();
	}

	/**
	 * Depth-first search of the component tree, adding a match before its own children, so get(0)
	 * on the result is the first match in that order.
	 */
	static <T extends Component> List<T> find(Container c, Class<T> cls)
	{
		List<T> v = new ArrayList<>();
		for (Component comp : c.getComponents())
		{
			if (cls.isInstance(comp))
				v.add(cls.cast(comp));
			if (comp instanceof Container)
				v.addAll(find((Container) comp, cls));
		}
		return v;
	}

	/** The step shown. */
	WizardPanel step()
	{
		// Hidden steps stay in the tree, so the first visible WizardPanel is the current step;
		// null if none is visible.
		for (WizardPanel wp : find(m_wiz, WizardPanel.class))
			if (wp.isVisible())
				return wp;
		return null;
	}

	/** The showing button with that text. */
	AbstractButton button(String szText)
	{
		// isShowing skips buttons on hidden steps that may carry the same text; returns null when
		// none matches, which makes click fail with a NullPointerException.
		for (AbstractButton b : find(m_wiz, AbstractButton.class))
			if (b.getText().equals(szText) && b.isShowing())
				return b;
		return null;
	}

	/** Clicks the button on the event thread; returns the message it shows, or null. */
	String click(String szText) throws Exception
	{
		AbstractButton jbClick = button(szText);
		// A disabled button would ignore doClick, so the test fails here with the button text as
		// the message.
		assertTrue(szText, jbClick.isEnabled());
		CountDownLatch done = new CountDownLatch(1);
		// invokeLater rather than invokeAndWait, because doClick may open a modal message dialog
		// that blocks the event-thread task until someone closes it.
		SwingUtilities.invokeLater(() -> {
			jbClick.doClick();
			done.countDown();
		});
		String szMsg = null;
		// Every 20 ms, looks for a showing JDialog whose content is a JOptionPane; a modal dialog
		// keeps dispatching events, so edt can still run and dispose it, letting doClick return
		// and the latch count down. If several dialogs appear, the last message is kept.
		while (!done.await(20, TimeUnit.MILLISECONDS))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
					szMsg = edt(() -> {
						w.dispose();
						return (String) ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage();
					});
		return szMsg;
	}

	/**
	 * Copies a list model into a List so it can be compared with Arrays.asList.
	 */
	static List<Object> items(ListModel lm)
	{
		List<Object> v = new ArrayList<>();
		for (int i = 0; i < lm.getSize(); i++)
			v.add(lm.getElementAt(i));
		return v;
	}

	@Test(timeout = 30000)
	public void tableStepListsTablesWithTheOrdTypeAndStaysOnNoneOrAnIncompatibleOne() throws Exception
	{
		// Only IMAGES should be offered: SONGS holds an audio column, not an image column.
		open("CREATE TABLE IMAGES (ID NUMBER, IMG ORDSYS.ORDIMAGE)", "CREATE TABLE SONGS (ID NUMBER, SND ORDSYS.ORDAUDIO)");
		JList jl = find(m_wiz, JList.class).get(0);
		assertEquals(Arrays.asList("IMAGES"), edt(() -> items(jl.getModel())));

		// With nothing selected, Next shows a message and the wizard stays on the table step,
		// where Back is disabled.
		SwingUtilities.invokeAndWait(() -> jl.clearSelection());
		assertEquals("No tables were selected", click("Next >"));
		assertTrue(step() instanceof TablePanel);
		assertFalse(button("< Back").isEnabled());

		// IMAGES is recreated without its image column behind the wizard's back, so Next now fails
		// on the column check and stays on the table step.
		Connection c = connect();
		c.createStatement().execute("DROP TABLE IMAGES");
		c.createStatement().execute("CREATE TABLE IMAGES (ID NUMBER)");
		assertEquals("Selected table has no columns with type ORDSYS.ORDIMAGE", click("Next >"));
		assertTrue(step() instanceof TablePanel);
	}

	@Test(timeout = 30000)
	public void insertStepOffersDefaultsAndAttributesAndFinishGivesAnUploadableMapping() throws Exception
	{
		open("CREATE TABLE IMAGES (IMG ORDSYS.ORDIMAGE, ID NUMBER PRIMARY KEY, TITLE VARCHAR2(40))");
		assertNull(click("Next >"));
		assertTrue(step() instanceof InsertPanel);
		JTable jt = find(m_wiz, JTable.class).get(0);
		// Each row is kind, type, column name and default value; ID carries an asterisk as the
		// primary key, and the defaults are the IMAGE constructor, 0 for NUMBER and '' for
		// VARCHAR2.
		assertEquals(Arrays.asList(Arrays.asList("STRUCT", "ORDSYS.ORDIMAGE", "IMG", IMAGE),
			Arrays.asList("Basic", "NUMBER", "ID*", "0"), Arrays.asList("Basic", "VARCHAR2", "TITLE", "''")),
			edt(() -> ((DefaultTableModel) jt.getModel()).getDataVector()));

		// Editing the value cell of the TITLE row opens a combo box listing annotation attributes;
		// choosing one makes the cell a quoted placeholder for it.
		List<Object> vctItems = edt(() -> {
			jt.setRowSelectionInterval(2, 2);
			jt.editCellAt(2, 3);
			JComboBox jcb = (JComboBox) jt.getEditorComponent();
			List<Object> v = items(jcb.getModel());
			jcb.setSelectedItem("MEDIA_USER_DATA");
			return v;
		});
		assertTrue(vctItems.toString(), vctItems.containsAll(Arrays.asList("MEDIA_USER_DATA", "IMAGE_WIDTH", "MEDIA_SOURCE_MIME_TYPE")));
		assertEquals("'${MEDIA_USER_DATA}'", edt(() -> jt.getValueAt(2, 3)));

		// Finish on the insert step shows no message and closes the wizard.
		assertNull(click("Finish"));
		assertFalse(m_wiz.isShowing());
		Listener l = new Listener();
		// Uploads with the wizard's mapping and connection; the TITLE placeholder resolves to the
		// GIF's MEDIA_USER_DATA, 'hello', and the LOB receives the GIF bytes unchanged.
		m_h.insertMedia(m_ann, m_wiz.getMapping(), l, m_wiz.getConnection());
		assertNull(l.m_error);
		assertTrue(Database.getBlocks().get(0), Database.getBlocks().get(0).contains(
			"INSERT INTO IMAGES VALUES(" + IMAGE + ", \n \t0, \n \t'hello')"));
		assertArrayEquals(ImageAnnotationTest.gif(), ((BLOB) Database.getLobs().get(0)).getBytes());
	}

	@Test(timeout = 30000)
	public void insertStepKeepsATypedValue() throws Exception
	{
		open("CREATE TABLE IMAGES (IMG ORDSYS.ORDIMAGE, ID NUMBER PRIMARY KEY, TITLE VARCHAR2(40))");
		assertNull(click("Next >"));
		JTable jt = find(m_wiz, JTable.class).get(0);
		// Text typed into the combo's editor is committed by posting its action event and stored
		// quoted as a VARCHAR2 literal.
		assertEquals("'A title'", edt(() -> {
			jt.setRowSelectionInterval(2, 2);
			jt.editCellAt(2, 3);
			JTextField jtf = (JTextField) ((JComboBox) jt.getEditorComponent()).getEditor().getEditorComponent();
			jtf.setText("A title");
			jtf.postActionEvent();
			return jt.getValueAt(2, 3);
		}));
	}

	@Test(timeout = 30000)
	public void updatingLeadsToTheWhereStepAndSeveralOrdColumnsToTheColumnStep() throws Exception
	{
		open("CREATE TABLE ALBUM (ID NUMBER, FRONT ORDSYS.ORDIMAGE, BACK ORDSYS.ORDIMAGE)",
			"CREATE TABLE IMAGES (ID NUMBER, IMG ORDSYS.ORDIMAGE)");
		JList jlTables = find(step(), JList.class).get(0);
		SwingUtilities.invokeAndWait(() -> jlTables.setSelectedValue("IMAGES", false));
		assertNull(click("Next >"));
		// Answering No on the insert step leaves Finish disabled, since an update still needs a
		// WHERE clause.
		assertNull(click("No"));
		assertFalse(button("Finish").isEnabled());
		assertNull(click("Next >"));
		assertTrue(step() instanceof WherePanel);
		// Two Backs return to the table step with the No answer kept, so ALBUM below reaches the
		// column step with two Next clicks.
		assertNull(click("< Back"));
		assertTrue(step() instanceof InsertPanel);
		assertNull(click("< Back"));

		SwingUtilities.invokeAndWait(() -> jlTables.setSelectedValue("ALBUM", false));
		assertNull(click("Next >"));
		assertNull(click("Next >"));
		assertTrue(step() instanceof ColumnPanel);
		JList jlColumns = find(step(), JList.class).get(0);
		// ALBUM has two image columns, listed in table order, so a column step appears before the
		// WHERE step.
		assertEquals(Arrays.asList("FRONT", "BACK"), edt(() -> items(jlColumns.getModel())));
		SwingUtilities.invokeAndWait(() -> jlColumns.setSelectedValue("BACK", false));
		assertNull(click("Next >"));
		assertTrue(step() instanceof WherePanel);
		// Finish needs a WHERE clause before it closes the wizard.
		assertEquals("No WHERE clause was given", click("Finish"));
		SwingUtilities.invokeAndWait(() -> find(step(), JTextField.class).get(0).setText("A.ID = ${IMAGE_COUNT}"));
		assertNull(click("Finish"));

		OrdWizardMapping owm = m_wiz.getMapping();
		// The table is aliased as A, so the chosen column becomes A.BACK in the select.
		assertEquals(Arrays.asList("ALBUM", "A.BACK", "ALBUM A", false, "A.ID = ${IMAGE_COUNT}", true),
			Arrays.asList(owm.getTable(), owm.getSelect(), owm.getFrom(), owm.isInserting(), owm.getWhere(), owm.getDoImport()));
	}
}
