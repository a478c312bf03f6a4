package oracle.ord.media.annotator.gui.dbwizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.db.JDBCAdapter;
import oracle.ord.media.annotator.handlers.db.OrdAnnMap;
import oracle.ord.media.annotator.handlers.db.OrdWizardMapping;

/**
 * Modal dialog that leads through the steps TablePanel, InsertPanel, ColumnPanel (only when the
 * table has several ORD columns) and WherePanel (only when an existing row is updated), and on
 * Finish builds the OrdWizardMapping of the answers. The host passes getMapping() and
 * getConnection() to AnnotationHandler.insertMedia; after Cancel getMapping() is null and the
 * host closes the connection.
 */
public class AnnotatorDBWizard extends JDialog
{
    private Annotation  m_ann;
    private String      m_szORDType;
    private JDBCAdapter m_jdbca;

    // Answers collected by the steps
    private String  m_szTable    = null;
    private Vector  m_vctInsert  = null;
    private boolean m_bInserting = true;
    // The media is uploaded from the client unless a step says otherwise.
    private boolean m_bDoImport  = true;
    private Vector  m_vctColumns = null;
    private String  m_szColumn   = null;
    private String  m_szSelect   = null;
    private String  m_szFrom     = null;
    private String  m_szWhere    = null;
    private OrdWizardMapping m_owm = null;

    // Steps in order, the one shown, and the steps entered before it (Back returns over skipped ones)
    private WizardPanel []  m_awpSteps;
    private int     m_iStep      = 0;
    private Vector  m_vctHistory = new Vector();
    private boolean m_bSkipNext  = false;

    private CardLayout m_clSteps = new CardLayout();
    private JPanel  m_jpSteps    = new JPanel(m_clSteps);
    private JButton m_jbBack     = new JButton("< Back");
    private JButton m_jbNext     = new JButton("Next >");
    private JButton m_jbFinish   = new JButton("Finish");
    private JButton m_jbCancel   = new JButton("Cancel");

    /**
     * Connects with the connection preferences and enters the first step, which throws when no
     * table has a column of the annotation's ORD type.
     */
    public AnnotatorDBWizard(Frame frHost, Annotation ann)
        throws Exception
    {
        super(frHost, "Upload to the Database", true);
        m_ann = ann;
        m_szORDType = new OrdAnnMap(ann).getOrdType();
        m_jdbca = new JDBCAdapter();
        m_jdbca.initConnection();

        m_awpSteps = new WizardPanel[] { new TablePanel(this), new InsertPanel(this),
                                         new ColumnPanel(this), new WherePanel(this) };
        for (int i = 0; i < m_awpSteps.length; i++)
        {
            m_awpSteps[i].jpInit();
            m_jpSteps.add(m_awpSteps[i], String.valueOf(i));
        }

        ActionListener alButtons = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    if (e.getSource() == m_jbBack)
                        back();
                    else if (e.getSource() == m_jbNext)
                        next();
                    else if (e.getSource() == m_jbFinish)
                        finish();
                    else
                        dispose();
                }
            };
        JButton ajbButtons[] = { m_jbBack, m_jbNext, m_jbFinish, m_jbCancel };
        JPanel jpButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (int i = 0; i < ajbButtons.length; i++)
        {
            ajbButtons[i].addActionListener(alButtons);
            jpButtons.add(ajbButtons[i]);
        }
        getContentPane().add(m_jpSteps, BorderLayout.CENTER);
        getContentPane().add(jpButtons, BorderLayout.SOUTH);

        try
        {
            enter(0);
        }
        catch (Exception e)
        {
            // the host gets no wizard to close, so it is closed here
            m_jdbca.closeConnection();
            dispose();
            throw e;
        }
        pack();
        setLocationRelativeTo(frHost);
    }

    /**
     * Sets the default buttons of the step before its beforePanel, which may change them; if
     * beforePanel throws, the buttons are restored and the shown step stays.
     */
    private void enter(int iStep)
        throws Exception
    {
        WizardPanel wp = m_awpSteps[iStep];
        boolean bBack = m_jbBack.isEnabled(), bNext = m_jbNext.isEnabled(), bFinish = m_jbFinish.isEnabled();
        int iLast = m_awpSteps.length - 1;

        setButtons(iStep > 0, iStep < iLast, (iStep == iLast) && wp.isFinishEnabled());
        try
        {
            wp.beforePanel();
        }
        catch (Exception e)
        {
            setButtons(bBack, bNext, bFinish);
            throw e;
        }
        m_iStep = iStep;
        m_clSteps.show(m_jpSteps, String.valueOf(iStep));
    }

    private void setButtons(boolean bBack, boolean bNext, boolean bFinish)
    {
        m_jbBack.setEnabled(bBack);
        m_jbNext.setEnabled(bNext);
        m_jbFinish.setEnabled(bFinish);
    }

    private void showError(Exception e)
    {
        JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
    }

    private void next()
    {
        int iStep = m_iStep;
        try
        {
            m_awpSteps[iStep].afterPanel();
            int iNext = iStep + (m_bSkipNext ? 2 : 1);
            m_bSkipNext = false;
            enter(iNext);
            m_vctHistory.addElement(Integer.valueOf(iStep));
        }
        catch (Exception e)
        {
            showError(e);
        }
    }

    private void back()
    {
        try
        {
            enter(((Integer)m_vctHistory.lastElement()).intValue());
            m_vctHistory.removeElementAt(m_vctHistory.size() - 1);
        }
        catch (Exception e)
        {
            showError(e);
        }
    }

    private void finish()
    {
        try
        {
            m_awpSteps[m_iStep].afterPanel();
        }
        catch (Exception e)
        {
            showError(e);
            return;
        }
        m_owm = new OrdWizardMapping(m_szTable, m_szSelect, m_szFrom, m_bInserting, m_vctInsert,
                                     m_szWhere, m_bDoImport, false, null, null);
        dispose();
    }

    public OrdWizardMapping getMapping()     { return m_owm; }
    public Connection  getConnection()       { return m_jdbca.getConnection(); }

    public JDBCAdapter getJDBCAdapter()      { return m_jdbca; }
    public String      getORDType()          { return m_szORDType; }
    public Annotation  getAnnotation()       { return m_ann; }

    public String  getTable()                { return m_szTable; }
    public void    setTable(String s)        { m_szTable = s; }
    public Vector  getInsertVect()           { return m_vctInsert; }
    public void    setInsertVct(Vector v)    { m_vctInsert = v; }
    public boolean isInserting()             { return m_bInserting; }
    public void    setInserting(boolean b)   { m_bInserting = b; }
    public boolean getDoImport()             { return m_bDoImport; }
    public void    setDoImport(boolean b)    { m_bDoImport = b; }
    public Vector  getColumns()              { return m_vctColumns; }
    public void    setColumns(Vector v)      { m_vctColumns = v; }
    public String  getColumn()               { return m_szColumn; }
    public void    setColumn(String s)       { m_szColumn = s; }
    public String  getSelect()               { return m_szSelect; }
    public void    setSelect(String s)       { m_szSelect = s; }
    public String  getFrom()                 { return m_szFrom; }
    public void    setFrom(String s)         { m_szFrom = s; }
    public String  getWhere()                { return m_szWhere; }
    public void    setWhere(String s)        { m_szWhere = s; }

    // The step after the current one is entered on Next, or skipped.
    public void    markSkipNext()            { m_bSkipNext = true; }
    public void    markKeepNext()            { m_bSkipNext = false; }

    public void    setFinishEnabled(boolean b) { m_jbFinish.setEnabled(b); }
    public void    setNextEnabled(boolean b)   { m_jbNext.setEnabled(b); }
}
