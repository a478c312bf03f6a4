/*
 * Wizard step for updating an existing row: it shows the query built from the wizard's select and
 * from values, and takes the condition that picks the row, storing it on the wizard for Finish.
 */
package oracle.ord.media.annotator.gui.dbwizard;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Wizard step that takes the WHERE clause choosing the existing row to upload into.
 */
public class WherePanel extends WizardPanel
{
    private JLabel      m_jlSelect;
    private JTextField  m_jtfWhere;

    public WherePanel(AnnotatorDBWizard dbWiz)
    {
        super(dbWiz);
    }

    public void jpInit()
        throws Exception
    {
        String szInfo = new String(" Enter the condition that selects the row to upload into.\n" +
            " Values of the annotation may be given as ${ATTRIBUTE}.");

        JPanel jpWhere = addHeader("Row Selection", szInfo, null, null, null, null, null);
        JPanel jpClause = new JPanel(new GridLayout(0, 1));
        m_jlSelect = new JLabel();
        m_jtfWhere = new JTextField(30);
        jpClause.add(m_jlSelect);
        jpClause.add(m_jtfWhere);
        jpWhere.add(jpClause);
        add(jpWhere);
    }

    protected void beforePanel()
        throws Exception
    {
        // Rebuilt on each entry because Back may change the column; table PHOTOS and column IMG
        // give SELECT P.IMG FROM PHOTOS P WHERE.
        m_jlSelect.setText("SELECT "+m_dbWizard.getSelect()+" FROM "+m_dbWizard.getFrom()+" WHERE");
        m_jtfWhere.setText(m_dbWizard.getWhere());
    }

    protected void afterPanel()
        throws Exception
    {
        String szWhere = m_jtfWhere.getText().trim();
        // A blank condition throws, so the wizard shows the error and stays on this step without
        // storing anything.
        if (szWhere.length() == 0)
            throw new Exception ("No WHERE clause was given");

        m_dbWizard.setWhere(szWhere);
    }
}
