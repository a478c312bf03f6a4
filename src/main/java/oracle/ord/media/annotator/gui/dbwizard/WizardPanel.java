/*
 * Provides the base for the database wizard's steps: each subclass builds its components in jpInit
 * and exchanges state with the shared AnnotatorDBWizard in beforePanel and afterPanel. The helpers
 * turn newline-separated text into stacked labels, build a yes/no question row from
 * caller-supplied radio buttons, and combine both into a titled header panel that subclasses add
 * to themselves and may retitle later.
 */
package oracle.ord.media.annotator.gui.dbwizard;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

public abstract class WizardPanel extends JPanel
{
    protected JLabel   m_jlLastLine;

    // Owning wizard
    protected AnnotatorDBWizard m_dbWizard;

    protected WizardPanel(AnnotatorDBWizard dbWiz)
    {
        m_dbWizard = dbWiz;
    }

    // Initialize UI components.
    public abstract void jpInit () throws Exception;

    protected abstract void beforePanel()
        throws Exception;

    protected abstract void afterPanel()
        throws Exception;

    /**
     * Default for steps that put no condition on finishing.
     */
    public boolean isFinishEnabled()
    {
        return true;
    }

    /**
     * Splits on newlines and turns each line into an indented label in a single-column grid;
     * StringTokenizer skips empty lines, so "A\n\nB\n" yields two labels.
     */
    protected JPanel multiLabel(String szInfo)
    {
        JPanel mLabel = new JPanel(new GridLayout(0,1));

        String szToken;

        StringTokenizer st = new StringTokenizer(szInfo, "\n");
        while (st.hasMoreElements())
        {
            szToken = "    "+st.nextToken() ;
            mLabel.add(new JLabel (szToken));
        }

        JPanel jpRet = new JPanel ();
        jpRet.setLayout(new BoxLayout(jpRet, BoxLayout.Y_AXIS));
        jpRet.add(mLabel);
        jpRet.add(Box.createRigidArea(new Dimension(10, 0)));

        return jpRet;
    }

    /**
     * The caller supplies and keeps the buttons so it can read or set them later; the ButtonGroup
     * makes them mutually exclusive and each gets its own listener.
     */
    protected JPanel questionPanel(String szQuestion,
                    JRadioButton jrbYesOp, JRadioButton jrbNoOp,
                    ActionListener alYesOp, ActionListener alNoOp)
    {
        JPanel jpQuestions = new JPanel ();

        jpQuestions.setLayout(new FlowLayout ());

        JLabel jlQuestion = new JLabel ("    "+szQuestion);
        JPanel jpOptions = new JPanel (new GridLayout(1, 0));
        jrbYesOp.addActionListener(alYesOp);
        jrbNoOp.addActionListener(alNoOp);
        ButtonGroup bgFirst = new ButtonGroup();

        bgFirst.add(jrbYesOp);
        bgFirst.add(jrbNoOp);
        // Add the sub-panels/components to the corresponding panels.
        jpOptions.add(jrbYesOp);
        jpOptions.add(jrbNoOp);

        jpQuestions.add(jlQuestion);
        jpQuestions.add(jpOptions);

        return jpQuestions;
    }

    /**
     * Returns a WizardHeader typed as JPanel; InsertPanel casts it back to call setTitle.
     */
    protected JPanel addHeader(String szTitle,
                String szInfo,
                String szFirst,
                JRadioButton jrbFirstYesOp,
                JRadioButton jrbFirstNoOp,
                ActionListener alFirstYesOp,
                ActionListener alFirstNoOp)
    {
        WizardHeader wHeader = new WizardHeader(this, szTitle,
        szInfo, szFirst, jrbFirstYesOp, jrbFirstNoOp, alFirstYesOp, alFirstNoOp);

        return wHeader;
    }

    protected static class WizardHeader extends JPanel
    {
        private final WizardPanel wizardPanel;
        private Border      m_brTitle, m_brEtched;
        // Info/Header Panel
        private JPanel      m_jpInfo, m_jpInstruction;
        public Border getTitleBorder() { return m_brTitle;}
        public JPanel getInfoPanel() {return m_jpInfo;}

        /**
         * Creates a fresh titled border over the same etched border, so getTitleBorder keeps
         * returning the border set at construction.
         */
        public void setTitle(String szTitle)
        {
            setBorder(BorderFactory.createTitledBorder(m_brEtched, szTitle));
        }

        /**
         * Removes the current info panel from the instruction row and adds the replacement.
         */
        public void setInfoPanel(JPanel jpInfo)
        {
            m_jpInstruction.remove(m_jpInfo);

            m_jpInfo = jpInfo;

            m_jpInstruction.add(m_jpInfo);
        }

        public WizardHeader(WizardPanel wizardpanel, String szTitle,
                String szInfo,
                String szFirst,
                JRadioButton jrbFirstYesOp,
                JRadioButton jrbFirstNoOp,
                ActionListener alFirstYesOp,
                ActionListener alFirstNoOp)
        {
            wizardPanel = wizardpanel;
            // Set the titled border.
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            m_brEtched= BorderFactory.createEtchedBorder();
            m_brTitle = BorderFactory.createTitledBorder(m_brEtched, szTitle);

            setBorder(m_brTitle);

            m_jpInfo = wizardpanel.multiLabel(szInfo);

            m_jpInstruction = new JPanel();
            m_jpInstruction.setLayout(new BoxLayout(m_jpInstruction,
                            BoxLayout.X_AXIS));
            // Rigid areas pad the info text by 10 pixels on each side.
            m_jpInstruction.add(Box.createRigidArea(new Dimension(10, 0)));
            m_jpInstruction.add(m_jpInfo);
            m_jpInstruction.add(Box.createRigidArea(new Dimension(10, 0)));
            add(m_jpInstruction);

            // The question row is added only when all five question arguments are non-null;
            // TablePanel passes nulls to omit it.
            if ((szFirst != null) && (jrbFirstYesOp != null) &&
                (jrbFirstNoOp != null) && (alFirstYesOp != null) &&
                (alFirstNoOp != null))
            {
                JPanel jpQuestion = wizardpanel.questionPanel(szFirst,
                        jrbFirstYesOp,
                        jrbFirstNoOp,
                        alFirstYesOp,
                        alFirstNoOp);
                add(jpQuestion);
            }
        }

    }
}
