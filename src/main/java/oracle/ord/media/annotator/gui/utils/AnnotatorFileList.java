/*
 * Keeps the file paths an Annotator client offers: a default directory resolved from a Preferences
 * key, an optional filter for that directory, a default file, and paths added explicitly. Paths
 * enter through addElement or setDefaultFile, and both skip a path that is already present.
 * Readers get the list back ordered by VectorSorter, and AnnotatorComboBox reads the directory,
 * the filter and the vector to fill itself.
 */
package oracle.ord.media.annotator.gui.utils;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.VectorSorter;

/**
 * Smart vector of files for an Annotator client. Lists all files in the
 * default directory and paths explicitly added.
 */
public class AnnotatorFileList
{
  private String     m_szDefaultDir      = null;
  /**
   * Preferences key naming the default directory; refreshDefaultDir looks it up again whenever it
   * is called.
   */
  private String     m_szDefaultDirCode  = null;
  private String     m_szDefaultFile     = null;
  private FileFilter m_ffDefaultKind     = null;

  private Vector     m_vctFileList       = new Vector();
  private String     m_szFileSaveName = null;

  public AnnotatorFileList()
    {  }

  public AnnotatorFileList(String szDefaultDir)
  {
    m_szDefaultDirCode = szDefaultDir;
    refreshDefaultDir();
  }

  /**
   * The filter is stored after the directory is resolved, and refreshDefaultDir does not use it,
   * so this order has no effect on the result.
   */
  public AnnotatorFileList(String szDefaultDir, FileFilter ffDefaultKind)
  {
    m_szDefaultDirCode = szDefaultDir;
    refreshDefaultDir();
    m_ffDefaultKind    = ffDefaultKind;
  }

  public String getFileSaveName()
  {
    return m_szFileSaveName;
  }

  public void setFileSaveName(String fileName)
  {
    m_szFileSaveName = fileName;
  }

  public FileFilter getDefaultKind()
    { return m_ffDefaultKind; }

  public String getDefaultFile()
    { return m_szDefaultFile; }

  public String getDefaultDir()
    { return m_szDefaultDir; }


  public void setDefaultKind(FileFilter ffDefaultKind)
    { m_ffDefaultKind = ffDefaultKind; }

  /**
   * A null name clears the default and leaves the list unchanged; any other name is also added to
   * the list, but only once.
   */
  public void setDefaultFile(String szDefaultFile)
  {
    m_szDefaultFile = szDefaultFile;

    if (m_szDefaultFile == null) return;

    if (!m_vctFileList.contains(m_szDefaultFile))
    {
      m_vctFileList.addElement(m_szDefaultFile);
    }
  }

  public void setDefaultDir(String szDefaultDir)
    { m_szDefaultDir = szDefaultDir; }

  /**
   * A preference that is empty or contains only whitespace falls back to the working directory
   * from user.dir.
   */
  public void refreshDefaultDir()
  {
    String szProp = Preferences.getPrefs().getProperty(m_szDefaultDirCode);

    if (szProp.trim().length() == 0)
    {
      szProp = System.getProperty("user.dir");
    }

    m_szDefaultDir = szProp;
  }

  private void update()
  {
  }
  private void loadDefaultDirFiles()
  {
    if (m_szDefaultDir == null) return;

    File filDir = new File(m_szDefaultDir);

    if (filDir == null) return;

    if (!filDir.exists()) return;

    String szChildList[] = filDir.list();

    if (szChildList == null) return;

    int iChildListSize = szChildList.length;

    for (int i = 0; i < iChildListSize; i++)
    {
      File filChild =
        new File(m_szDefaultDir + File.separator + szChildList[i]);

      if (filChild == null) continue;
      if (!filChild.isFile()) continue;

      if (m_ffDefaultKind != null)
      {
        if (m_ffDefaultKind.accept(filChild) == true)
        {
          try
          {
            String szProperDir = filDir.getCanonicalPath();

            if (!szProperDir.endsWith(File.separator))
               szProperDir = szProperDir + File.separator;

            addElement(new String(szProperDir + (szChildList[i])));
          }
          catch (IOException noResolve)
          {
            noResolve.printStackTrace();
          }
        }
      }
    }
  }

  public void removeElement(String szRemove)
    { m_vctFileList.removeElement(szRemove); }

  /**
   * Duplicates are found with equals, so two paths that differ only in letter case or separators
   * are both kept.
   */
  public void addElement(String szAdd)
  {
    if (!m_vctFileList.contains(szAdd))
    {
      m_vctFileList.addElement(szAdd);
    }
  }

  /**
   * Both readers return the paths ordered by VectorSorter.sortStringVector rather than in the
   * order they were added.
   */
  public Enumeration getEnumeration()
  {
    update();
    return VectorSorter.sortStringVector(m_vctFileList.elements());
  }

  public Vector getVector()
  {
    update();
    return VectorSorter.sortStringVector(m_vctFileList);
  }
}
