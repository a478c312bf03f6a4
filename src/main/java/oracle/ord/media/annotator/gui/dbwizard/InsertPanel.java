/*
 * Builds the wizard step where the user chooses whether the media upload goes into a new row and,
 * if so, edits a SQL value expression for each column. On entry, beforePanel finds the table's
 * columns of the wizard's media type and fills a four-column model with each column's kind, type
 * name, name and default value. It then restores values saved earlier and installs a combo editor
 * offering the annotation's attributes. On leaving, afterPanel writes the choice, values and media
 * columns to the wizard, and with exactly one media column it also sets the select and from
 * clauses.
 */
package oracle.ord.media.annotator.gui.dbwizard;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.descriptors.AnnotationDesc;

public class InsertPanel extends WizardPanel
{
    /**
     * Backs the column grid; each row is a four-element vector in the order of m_vctColNames, so
     * ms_iTypeColNum and ms_iValueColNum index straight into it.
     */
    private myDefaultTableModel m_dtmMain;
    private JTable  m_jtColumns;
    private JScrollPane m_jsp;
    private JPanel  m_jpInsert         = null;
    private JPanel  m_jpImport         = null;
    private JPanel  m_jpInsertInstr    = null;
    private JRadioButton    m_jrbYes        = null;
    private JRadioButton    m_jrbNo         = null;
    private JRadioButton    m_jrbImportYes  = null;
    private JRadioButton    m_jrbImportNo   = null;
    private JLabel []m_jlColInfo;
    /**
     * Names of STRUCT columns whose type name matches the wizard's media type; rebuilt by
     * findORDColumns on each entry and read by decideFinish and afterPanel.
     */
    private Vector  m_vctORDColumns;
    private Vector  m_vctColNames;
    /**
     * Index of the editable value in each row, the fourth element; the model, the combo listener,
     * beforePanel and afterPanel all depend on it matching setupColumnNames.
     */
    private static int ms_iValueColNum = 3;
    /**
     * Index of the column type name in each row, used for editability and for quoting chosen
     * values.
     */
    private static int ms_iTypeColNum = 1;

    public InsertPanel(AnnotatorDBWizard dbWizard)
    {
        super(dbWizard);
    }

    /**
     * If there is only one ORD column, then decide to show the finish or next
     * button such that the ord column is inserted into or selected
     * respectively.
     */
    private void decideFinish(boolean bShow)
    {
        if (m_vctORDColumns.size() == 1)
        {
            m_dbWizard.setFinishEnabled(bShow);
            m_dbWizard.setNextEnabled(!bShow);
        }
    }


    private void setupColumnNames()
    {
        m_vctColNames = new Vector();

        // Header order must match the element order built per row in addColumnsToTable.
        m_vctColNames.addElement(new String("Column Type"));
        m_vctColNames.addElement(new String("Column TypeName"));
        m_vctColNames.addElement(new String("Column Name"));
        m_vctColNames.addElement(new String("Column Value"));
    }

    private void setupHeader()
    {
        String szInfo = new String("Choose whether to upload the media data " +
            "into a column\nfor an existing row in the table or " +
            "for a new row\n");
        String szInsert = new String("Insert a new row?");

        // Selecting Yes shows the grid and its instructions; No hides them, both through
        // setEnableButtons.
        ActionListener alYesInsert = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    setEnableButtons(true);
                }
            };
        ActionListener alNoInsert = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    setEnableButtons(false);
                }
            };
        m_jrbYes = new JRadioButton("Yes");
        m_jrbNo = new JRadioButton("No");

        ActionListener alYesImport = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    m_dbWizard.setDoImport(true);
                }
            };
        ActionListener alNoImport = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    m_dbWizard.setDoImport(false);
                }
            };
        m_jrbImportYes = new JRadioButton("Yes");
        m_jrbImportNo = new JRadioButton("No");

        m_jpInsert = addHeader("Upload Details", szInfo, szInsert,
            m_jrbYes, m_jrbNo, alYesInsert, alNoInsert);
        // Yes is the initial state until beforePanel applies the wizard's saved choice.
        m_jrbYes.setSelected(true);
    }

    public void jpInit()
        throws Exception
    {
        // Column names must exist before rows are loaded, and setupHeader must create m_jpInsert
        // before components are added to it below.
        setupColumnNames();

        /* The instruction sub-panels, the ask if they want to insert?" and
         * the insert specific instructions are all added to m_jpInsert. */
        setupHeader();

        // The model keeps a back reference so isCellEditable can read the Yes button.
        m_dtmMain=new myDefaultTableModel(this);
        m_jtColumns = new JTable(m_dtmMain);
        m_jtColumns.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_jtColumns.setPreferredScrollableViewportSize(new Dimension(500, 175));
        m_jsp = new JScrollPane(m_jtColumns);

        // Create the instructions.
        m_jpInsertInstr = multiLabel("Set a value for each column in the new row. The primary\n" +
                    "keys of the table are shown with an asterisk at the end\n" +
                    "of the column name. ");
        m_jpInsert.add(m_jpInsertInstr);
        m_jpInsert.add(m_jsp);

        add(m_jpInsert);
    }

    protected void beforePanel()
        throws Exception
    {
        // Setup the title of the panel
        if (m_dbWizard.getTable() == null)
            throw new Exception ("No tables were selected");

        // The cast holds because addHeader returns a WizardHeader.
        WizardHeader wHeader = (WizardHeader)m_jpInsert ;
        wHeader.setTitle("Upload details for Table "+m_dbWizard.getTable());

        // Must run before setEnableButtons, since decideFinish reads the column list built here.
        findORDColumns();

        if (m_dbWizard.isInserting())
        {
            m_jrbYes.setSelected(true);
            setEnableButtons(true);
        }
        else
        {
            m_jrbNo.setSelected(true);
            setEnableButtons(false);
        }

        // The radio button mirrors the stored import flag; writing the flag back leaves its value
        // unchanged.
        if (m_dbWizard.getDoImport())
        {
            m_jrbImportYes.setSelected(true);
            m_dbWizard.setDoImport(true);
        }
        else
        {
            m_jrbImportNo.setSelected(true);
            m_dbWizard.setDoImport(false);
        }

        // Rows are rebuilt with defaults from current metadata, then saved values overwrite the
        // value column by row index, so they assume the same column order as when saved;
        // TablePanel clears them when the table changes.
        addColumnsToTable();
        Vector vct = m_dbWizard.getInsertVect();
        if ((vct != null) && (vct.size() > 0))
        {
            for (int i=0; i < vct.size() ; i++)
            {
                m_dtmMain.setValueAt((String)vct.elementAt(i), i, ms_iValueColNum);
            }
        }
        // A new combo editor is installed on each entry, so its items follow the annotation's
        // current attributes.
        setupListeners();
    }

    protected void afterPanel()
        throws Exception
    {
        boolean bYes = m_jrbYes.isSelected() ;
        Vector  vctInsert;
        // With No selected, the insert values saved earlier are left unchanged.
        m_dbWizard.setInserting(bYes);

        if (bYes)
            {
            vctInsert = new Vector();
            for (int i=0 ; i < m_dtmMain.getRowCount() ; i++)
            {
                vctInsert.addElement(m_dtmMain.getValueAt(i, ms_iValueColNum));
            }
            m_dbWizard.setInsertVct(vctInsert);
        }


        String szTable = m_dbWizard.getTable();
        // The alias is the table name's first character: table PHOTOS with media column IMG gives
        // select "P.IMG" and from "PHOTOS P".
        String szAlias = String.valueOf(szTable.charAt(0));

        m_dbWizard.setColumns(m_vctORDColumns);

        if (m_vctORDColumns.size() == 1)
        {
            // Only one column, so we can actually finish the insert
            // or select this column.
            String szORDColumn = (String) m_vctORDColumns.elementAt(0);
            m_dbWizard.setColumn(szORDColumn);

            m_dbWizard.setSelect(szAlias+"."+szORDColumn);
            m_dbWizard.setFrom(szTable+" "+szAlias);
            m_dbWizard.markSkipNext();
        }
        else
        {
            m_dbWizard.markKeepNext();
        }
    }

    /**
     * Builds the SQL expression shown as a column's initial value. A REF column gets NULL whatever
     * its type name. Media types match case-insensitively and build constructors around an
     * empty-BLOB source. VARCHAR2 and NUMBER are case-sensitive prefix tests, so "VARCHAR2(40)"
     * gives '' and "NUMBER(10)" gives 0; anything unmatched gets NULL.
     */
    private String getDefaultValue(String szColType, String szColTypeName)
    {
        String retVal = new String("");
        String szValue = "ORDSYS.ORDSource("+
                 "EMPTY_BLOB(),NULL,NULL,NULL,NULL,NULL"+")";

        if (szColType.equalsIgnoreCase("REF"))
            retVal += "NULL";
        else if (szColTypeName.equalsIgnoreCase("ORDSYS.ORDVIDEO"))
            retVal += "ORDSYS.ORDVideo("+
                 "'',"+szValue+","+
                 "'', '', EMPTY_CLOB(), "+
                 "NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL"+
                ")";
        else if (szColTypeName.equalsIgnoreCase("ORDSYS.ORDAUDIO"))
            retVal += "ORDSYS.ORDAudio("+
                "'',"+szValue+","+
                "'', '', EMPTY_CLOB(), "+
                "NULL, NULL, NULL, "+
                "NULL, NULL, NULL"+
                ")";
        else if (szColTypeName.equalsIgnoreCase("ORDSYS.ORDIMAGE"))
            retVal += "ORDSYS.ORDImage("+szValue+
                 ", 0, 0, 0, '', '', '', '')";
        else if (szColTypeName.startsWith("VARCHAR2"))
            retVal += "''";
        else if (szColTypeName.startsWith("NUMBER"))
            retVal += "0";
        else if (szColTypeName.equalsIgnoreCase("BLOB"))
            retVal += "EMPTY_BLOB()";
        else if (szColTypeName.equalsIgnoreCase("CLOB"))
            retVal += "EMPTY_CLOB()";
        else
            retVal += "NULL";

        return retVal;
    }

    private void addColumnsToTable()
        throws Exception
    {
        String szTable = m_dbWizard.getTable();
        // Column metadata is a flat vector of triples (kind, type name, name), which the loop
        // consumes three elements per pass.
        Vector vctColNames = m_dbWizard.getJDBCAdapter().getColumnNames(szTable);
        Vector vctPrimary = m_dbWizard.getJDBCAdapter().getPrimaryKeys(szTable);
        Vector vctValues = new Vector();
        for (Enumeration e = vctColNames.elements() ;
            e.hasMoreElements() ;)
        {
            Vector vctCols = new Vector();
            String szColType  = (String)e.nextElement();
            String szColTypeName = (String)e.nextElement();
            String szColName = (String)e.nextElement();

            // The asterisk is added after the key lookup, so key column ID is shown as "ID*";
            // setDataVector below replaces all earlier rows.
            if (vctPrimary.contains(szColName))
                szColName = szColName + "*";

            String szValue=getDefaultValue(szColType, szColTypeName);

            vctCols.addElement(szColType);
            vctCols.addElement(szColTypeName);
            vctCols.addElement(szColName);
            vctCols.addElement(szValue);

            vctValues.addElement(vctCols);
        }

        m_dtmMain.setDataVector(vctValues, m_vctColNames);
    }

    /**
     * Linear scan with equals that skips null items; used to tell a picked attribute name from
     * free text typed into the editable combo.
     */
    private boolean contains(JComboBox jcbx, Object o)
    {
        int iIndex;

        iIndex = jcbx.getItemCount();
        for (int i=0 ; i < iIndex ; i++)
        {
            if ((jcbx.getItemAt(i) != null) &&(jcbx.getItemAt(i).equals(o)))
                return true;
        }
        return false;
    }
    private void setupListeners()
    {
        JComboBox jcb = new JComboBox();
        jcb.setEditable(true);

        // The combo lists the AttributeName property of each supported attribute that has a
        // non-null value on the current annotation.
        Annotation a = m_dbWizard.getAnnotation();
        AnnotationDesc ad = a.getDescriptor();
        Enumeration e=ad.getSuppAttributes();
        String attr;

        while(e.hasMoreElements())
        {
            attr=(String)e.nextElement();
            if (a.getAttribute(attr) != null)
            {
                jcb.addItem(ad.getAttributeDesc(attr).getProperty("AttributeName"));
            }
        }
        jcb.setEditor(new myBasicComboBoxEditor(this));

        jcb.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The row is captured before the selection moves down, so the value lands in the
                // row being edited; on the last row the selection stays put.
                int iOldRow = m_jtColumns.getSelectedRow();
                if (iOldRow == -1)
                    return;
                if (iOldRow+1 < m_jtColumns.getRowCount())
                    m_jtColumns.setRowSelectionInterval(iOldRow+1, iOldRow+1);
                // Check the jcbx and put the values in
                JComboBox jcbx = (JComboBox)e.getSource();

                if (jcbx.getSelectedItem() == null)
                    return;

                String o;
                o= (String)jcbx.getSelectedItem();

                jcbx.setToolTipText(o);

                // Known attribute names become placeholders.
                if (contains(jcbx, o))
                    o= "${"+o+"}";

                // Example: picking attribute Title for a VARCHAR2 column stores '${Title}', while
                // typing 42 into a NUMBER column stores 42 as typed.
                String szColTypeName = (String)m_dtmMain.getValueAt(iOldRow, InsertPanel.ms_iTypeColNum);
                if (szColTypeName.startsWith("VARCHAR2"))
                    o= "'"+o+"'";

                // Set this value in the JTable.
                m_jtColumns.setValueAt(o, iOldRow, ms_iValueColNum);
                m_dtmMain.setValueAt(o, iOldRow, ms_iValueColNum);
            }
        });

        // Install the combo box as the editor of the value column.
        TableColumn tc = m_jtColumns.getColumnModel().getColumn(ms_iValueColNum);
        myCellEditor dce = new myCellEditor(this, jcb);
        tc.setCellEditor(dce);
    }

    /**
     * Scans the same metadata triples; a column counts only if its kind is STRUCT and its type
     * name equals the media type case-insensitively, so REF columns never count.
     */
    private void findORDColumns()
        throws Exception
    {
        m_vctORDColumns = new Vector();
        Vector vctColDet = null;

        String szTable = m_dbWizard.getTable();
        String szORDType = m_dbWizard.getORDType();

        vctColDet = m_dbWizard.getJDBCAdapter().getColumnNames(szTable);

        Enumeration e = vctColDet.elements();
        String szCTypeName ;

        while (e.hasMoreElements())
        {
            String szColType = (String)e.nextElement();
            szCTypeName = (String)e.nextElement();
            String szColName = (String)e.nextElement();
            if ((szColType.equalsIgnoreCase("STRUCT")) &&
                (szCTypeName.equalsIgnoreCase(szORDType)))

                m_vctORDColumns.addElement(szColName);
        }
    }

    /**
     * Hides the instructions and grid when not inserting and disables row selection; editing is
     * blocked separately by isCellEditable.
     */
    private void setEnableButtons(boolean bEnable)
    {
        m_jpInsertInstr.setVisible(bEnable);
        m_jsp.setVisible(bEnable);

        m_jtColumns.setRowSelectionAllowed(bEnable);
        decideFinish(bEnable);
    }

    // MYDEFAULT TABLE MODEL
    private static class myDefaultTableModel extends DefaultTableModel
    {
        private final InsertPanel insertPanel;

        public myDefaultTableModel(InsertPanel insertpanel)
        {
            super();
            insertPanel = insertpanel;
        }

        public boolean isCellEditable(int iRow, int iCol)
        {
            // Only the value column is editable, never for media columns,
            // and only when a new row is inserted.
            if (iCol < ms_iValueColNum)
                return false;

            // Type names match case-insensitively, so "ORDSYS.ORDIMAGE" is locked too. The Yes
            // button is read on every call, so choosing No locks the whole value column at once.
            String szTypeName = (String)getValueAt(iRow, ms_iTypeColNum);
            if ((szTypeName.equalsIgnoreCase("ORDSYS.ORDAudio")) ||
                (szTypeName.equalsIgnoreCase("ORDSYS.ORDVideo")) ||
                (szTypeName.equalsIgnoreCase("ORDSYS.ORDImage")) )
                return false;

            return (insertPanel.m_jrbYes.isSelected());
        }
    }

    /**
     * Editor component for the editable combo; gaining focus triggers no work.
     */
    private static class myBasicComboBoxEditor extends BasicComboBoxEditor
    {
        private final InsertPanel insertPanel;

        private myBasicComboBoxEditor(InsertPanel insertpanel)
        {
            insertPanel = insertpanel;
        }

        public void focusGained(FocusEvent fe)
        {
            // Don't do anything when you get the focus.
            return;
        }
    }


    // STOP-EDIT
    protected static class myCellEditor extends DefaultCellEditor
    {
        private final InsertPanel insertPanel;
        /**
         * Wraps the combo so the value column edits through it; the combo's action listener, not
         * this editor, formats and stores the chosen value.
         */
        public myCellEditor(InsertPanel insertpanel, JComboBox jcbx)
        {
            super(jcbx);
            insertPanel = insertpanel;
        }
        public boolean shouldSelectCell(EventObject eo)
        {
            // Always select the edited cell.
            return true;
        }
    }
}
