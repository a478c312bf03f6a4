package oracle.ord.media.annotator.gui.dbwizard;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Wizard step that picks the ORD column to upload into when the table has several. Inserting
 * finishes here; updating goes on to the WHERE clause.
 */
public class ColumnPanel extends WizardPanel
{
    private JList   m_jlistColumns;

    public ColumnPanel(AnnotatorDBWizard dbWiz)
    {
        super(dbWiz);
    }

    public void jpInit()
        throws Exception
    {
        String szInfo = new String(" Select the column where you wish to upload the media data.");

        JPanel jpColumn = addHeader("Column Selection", szInfo, null, null, null, null, null);
        m_jlistColumns = new JList();
        jpColumn.add(new JScrollPane(m_jlistColumns));
        add(jpColumn);
    }

    protected void beforePanel()
        throws Exception
    {
        m_jlistColumns.setListData(m_dbWizard.getColumns());
        m_jlistColumns.setSelectedValue(m_dbWizard.getColumn(), true);
        if (m_jlistColumns.getSelectedIndex() == -1)
            m_jlistColumns.setSelectedIndex(0);

        m_dbWizard.setFinishEnabled(m_dbWizard.isInserting());
        m_dbWizard.setNextEnabled(!m_dbWizard.isInserting());
    }

    protected void afterPanel()
        throws Exception
    {
        String szColumn = (String)m_jlistColumns.getSelectedValue();
        if (szColumn == null)
            throw new Exception ("No column was selected");

        // Same alias as InsertPanel: the table's first character.
        String szTable = m_dbWizard.getTable();
        String szAlias = String.valueOf(szTable.charAt(0));

        m_dbWizard.setColumn(szColumn);
        m_dbWizard.setSelect(szAlias+"."+szColumn);
        m_dbWizard.setFrom(szTable+" "+szAlias);
    }
}
