/*
 * Builds an icon-only Swing button that starts disabled and without a border, shows its border
 * only while the pointer is over it and it is enabled, and passes clicks to an
 * AnnotatorButtonListener. The constructor wires the hover handler first and the click listener
 * only when one is given; addButtonListener can attach one later.
 */
package oracle.ord.media.annotator.gui.utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Model button for an Annotator client.
 */
public class AnnotatorButton extends JButton
{
  /**
   * Listener that the attached action listeners call when the button is pressed; each
   * addButtonListener call replaces it.
   */
  private AnnotatorButtonListener m_abl = null;
  /**
   * Construct an AnnotatorButton.
   * 
   * @param szIcon - the icon to use
   * @param szMessage - the tool tip
   * @param action - AnnotatorButtonListener (null for default/none)
   */
  public AnnotatorButton(String szIcon, String szMessage, AnnotatorButtonListener action)
  {
    super(new ImageIcon(szIcon));

    m_abl = action;
    addMouseListener(new ButtonStyleChanger(this));
    if (m_abl != null)
    {
      addButtonListener(m_abl);
    }
    setToolTipText(szMessage);
    // Buttons start disabled, so callers must enable them before hovering shows a border or clicks
    // reach the listener.
    setEnabled(false);
    setBorderPainted(false);
  }

  /**
   * Each call adds another action listener, and every one of them reads m_abl at press time, so
   * after two calls a single press reaches the latest listener twice.
   */
  public void addButtonListener(final AnnotatorButtonListener abl)
  {
    m_abl = abl;
    addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          JButton jb = (JButton)ae.getSource();
          m_abl.buttonPressed();
        }
      });
  }

  private static class ButtonStyleChanger extends MouseAdapter
  {
    private final AnnotatorButton button;

    private ButtonStyleChanger(AnnotatorButton button)
    {
      this.button = button;
    }

    public void mouseEntered(MouseEvent me)
    {
      JButton jb = (JButton)me.getComponent();
      if (jb.isEnabled())
      {
        jb.setBorderPainted(true);
      }
    }

    /**
     * The border is cleared on exit whatever the enabled state, so it never stays painted after
     * the pointer leaves.
     */
    public void mouseExited(MouseEvent me)
    {
      JButton jb = (JButton)me.getComponent();
      jb.setBorderPainted(false);
    }
  }
}
