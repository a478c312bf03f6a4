/*
 * Fills a combo box from an AnnotatorFileList. Files in the list's default directory that its
 * filter accepts come first, followed by the paths from its sorted vector. A side vector records
 * every item added so repeats are dropped, and setDefaultFile then selects the list's default
 * entry or the first item.
 */
package oracle.ord.media.annotator.gui.utils;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.filechooser.FileFilter;

/**
 * Standard combo box for an Annotator client. Lists all files in the default
 * directory and paths in an AnnotatorFileList.
 */
public class AnnotatorComboBox extends JComboBox
{
  public static final int   ms_iFixedWidth = 500;

  /**
   * Mirror of the added items, used only for the duplicate checks in addItem and contains.
   */
  private Vector     m_vctMemory = new Vector();

  public boolean contains(Object o)
  {
    return(m_vctMemory.contains(o));
  }

  public void addItem(Object o)
  {
    if (!m_vctMemory.contains(o))
    {
      super.addItem(o);
      m_vctMemory.addElement(o);
    }
  }

  /**
   * Meant to follow populate. With no items nothing is selected, and when the list has no default
   * file the first item is selected.
   */
  public void setDefaultFile(AnnotatorFileList afl)
  {
    if (getItemCount() == 0) return;

    String szElem = afl.getDefaultFile();

    if (szElem != null)
    {
      setSelectedItem(szElem);
    }
    else
    {
      setSelectedIndex(0);
    }
  }

  public void populate(AnnotatorFileList afl)
  {
     m_vctMemory.removeAllElements();
     populate(afl.getDefaultDir(), afl.getDefaultKind());
     populate(afl.getVector());
  }

  /**
   * Adds nothing when the directory is null, missing or cannot be listed, or when no filter is
   * given. Each accepted name is prefixed with the directory's canonical path plus a separator, so
   * "." resolving to /home/u gives /home/u/a.ofm; a root path that already ends in the separator
   * does not get a second one.
   */
  private void populate(String szDir, FileFilter ffKind)
  {
    File filDir = (szDir == null) ? null : new File(szDir);

    if (filDir == null) return;

    if (!filDir.exists()) return;

    String szChildList[] = filDir.list();

    if (szChildList == null) return;

    int iChildListSize = szChildList.length;

    for (int i = 0; i < iChildListSize; i++)
    {
      File filChild =
        new File(szDir + File.separator + szChildList[i]);

      if (filChild == null) continue;
      if (!filChild.isFile()) continue;

      if (ffKind != null)
      {
        if (ffKind.accept(filChild) == true)
        {
          try
          {
            String szProperDir = filDir.getCanonicalPath();

            if (!szProperDir.endsWith(File.separator))
               szProperDir = szProperDir + File.separator;

            addItem(new String(szProperDir + (szChildList[i])));
          }
          catch (IOException noResolve)
          {
            noResolve.printStackTrace();
          }
        }
      }
    }
  }

  private void populate(Vector vctList)
  {
    if (vctList == null) return;

    Enumeration enumList = vctList.elements();

    while (enumList.hasMoreElements() == true)
    {
      addItem(enumList.nextElement());
    }

    // Keeps the computed height but fixes the width at 500 so long paths do not resize the box;
    // this step is skipped when the vector is null.
    Dimension dimSize  = getPreferredSize();
    setPreferredSize(new Dimension(ms_iFixedWidth, (int)dimSize.getHeight()));
  }
}
