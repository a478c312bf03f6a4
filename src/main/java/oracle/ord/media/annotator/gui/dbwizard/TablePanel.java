/*
 * Builds the wizard step that lists tables holding a usable column of the wizard's media type and
 * records the user's pick. On entry, updateTableList asks the JDBC adapter for object names of the
 * configured kinds and keeps those with a non-REF column of that type. setPrevTableIfAny then
 * reselects the earlier table or the first entry. On leaving, afterPanel rechecks the pick, clears
 * saved insert values when the table changed and stores the table on the wizard.
 */
package oracle.ord.media.annotator.gui.dbwizard;

import java.awt.FlowLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import oracle.ord.media.annotator.utils.PreferenceConstants;
import oracle.ord.media.annotator.utils.Preferences;

public class TablePanel extends WizardPanel implements PreferenceConstants
{
    // /////////////////////////
    // Constants
    // /////////////////////////

    private static final String  TABLE_ONLY[] = new String[]{ "TABLE" };
    private static final String   VIEW_ONLY[] = new String[]{ "VIEW" };
    private static final String TABLE_VIEW[]  = new String[]{ "TABLE", "VIEW" };

    // /////////////////////////
    // Instance variables
    // /////////////////////////

    private JRadioButton    m_jrbSchema = new JRadioButton();
    private JRadioButton    m_jrbUser   = new JRadioButton();
    private JRadioButton    m_jrbAll    = new JRadioButton();
    private ButtonGroup     m_bgObject  = new ButtonGroup();
    private JRadioButton    m_jrbTable  = new JRadioButton();
    private JRadioButton    m_jrbView   = new JRadioButton();
    private JRadioButton    m_jrbBoth   = new JRadioButton();
    private JList           m_jlistObjects = new JList();

    private String          m_szSchema      = null;
    /**
     * Object kinds passed to getTableNames; starts as tables only.
     */
    private String []       m_aszTableType  = TABLE_ONLY;

    public TablePanel (AnnotatorDBWizard dbWiz)
    {
        super(dbWiz);
    }

    public void jpInit()
        throws Exception
    {
        String szInfo = new String (" Select the Table where you wish to upload the media data.");
        String szHeader = new String("Which kinds of tables do you want?");

        /** Create the sub panels */

        m_jrbUser = new JRadioButton("User Defined");
        m_jrbAll = new JRadioButton("All");

        // Null question arguments make the header show only its title and info text.
        JPanel tablePanel = addHeader("Table Selection", szInfo, szHeader, null, null, null, null);

        m_jlistObjects = new JList();
        JScrollPane jspList = new JScrollPane(m_jlistObjects);
        JPanel jpWhere = new JPanel(new FlowLayout());
        tablePanel.add(jspList);
        tablePanel.add(jpWhere);
        add(tablePanel);
    }

    private void updateTableList()
        throws Exception
    {
        Vector vctTables = m_dbWizard.getJDBCAdapter().getTableNames(m_aszTableType);
        String szTableName = null;
        Vector vctFinalTables = new Vector();

        /* Keep only the tables that have a column of the ORD type */
        for (Enumeration e=vctTables.elements() ;
            e.hasMoreElements() ; )
        {
            szTableName = (String)e.nextElement();
            if (isCompatibleTable(szTableName))
            {
                if (m_szSchema != null)
                {
                    // Drops everything up to the first dot, so "MEDIA.PHOTOS" becomes "PHOTOS"; a
                    // name with no dot is kept whole, as indexOf gives -1.
                    szTableName = szTableName.substring(szTableName.indexOf(".")+1);
                }
                vctFinalTables.addElement(szTableName);
            }
        }

        // An empty result is an error, so the list always has at least one entry once this
        // returns.
        if (vctFinalTables.size() == 0)
            throw new Exception ("No tables were found with "+
                        m_dbWizard.getORDType()+
                        " as a column type is found");

        m_jlistObjects.setListData(vctFinalTables);
    }

    /**
     * Falls back to index 0 when there is no previous table or it is no longer listed; beforePanel
     * runs this after updateTableList has filled the list.
     */
    void setPrevTableIfAny()
    {
        String szPrevTable = null;
        int iSize = 0;
        boolean bSet = false;

        szPrevTable = m_dbWizard.getTable();
        if ((szPrevTable == null) || (szPrevTable.length() == 0))
            m_jlistObjects.setSelectedIndex(0);
        else
        {
            iSize = m_jlistObjects.getModel().getSize();
            for (int i=0 ; i < iSize ; i++)
            {
                if (((String)m_jlistObjects.getModel().getElementAt(i)).equals(szPrevTable))
                {
                    m_jlistObjects.setSelectedIndex(i);
                    bSet = true;
                    break;
                }
            }
            if (bSet == false)
                m_jlistObjects.setSelectedIndex(0);
        }
    }

    /**
     * Reads the metadata triples, comparing each type name case-insensitively. The name element is
     * skipped only on a miss, which keeps the triples aligned because a match ends the loop; REF
     * columns of the type do not qualify.
     */
    private boolean isCompatibleTable(String table)
        throws Exception
    {
        // Get Column details of this table
        String szORDType = m_dbWizard.getORDType();
        Enumeration e =m_dbWizard.getJDBCAdapter().getColumnNames(table).elements();
        String szColType = null;
        boolean bMatched = false;

        while (e.hasMoreElements())
        {
            szColType = (String)e.nextElement();

            if (szORDType.equalsIgnoreCase((String)e.nextElement()) &&
                (!szColType.equalsIgnoreCase("REF")))
            {
                bMatched = true;
                break;
            }
            e.nextElement();
        }

        return bMatched;
    }

    protected void beforePanel()
        throws Exception
    {
        Preferences.getPrefs();

        updateTableList();

        setPrevTableIfAny();
    }

    protected void afterPanel()
        throws Exception
    {
        // With nothing selected, a default is reselected and the method returns without updating
        // the wizard or failing.
        if (m_jlistObjects.getSelectedIndex() == -1)
        {
            setPrevTableIfAny();
            return;
        }

        String szTable = m_jlistObjects.getSelectedValue().toString();
        String szPrevTable = m_dbWizard.getTable();

        // Saved insert values are indexed by the old table's columns, so switching tables discards
        // them.
        if ((szPrevTable != null) &&
            (szTable.compareTo(szPrevTable) != 0))
        {
            m_dbWizard.setInsertVct(null);
        }
        /* Check that the table has a column of the ORD type */
        if (!isCompatibleTable(szTable))
            throw new Exception ("Selected table has no columns with type "+
                m_dbWizard.getORDType());

        m_dbWizard.setTable(szTable);
    }
}
