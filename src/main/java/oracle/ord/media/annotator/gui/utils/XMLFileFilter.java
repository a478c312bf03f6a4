/*
 * Passes directories and files whose names end in .xml or .XML, and appends .xml to any name that
 * has neither suffix.
 */
package oracle.ord.media.annotator.gui.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filters all files not recognized as XML parsable.
 */
public class XMLFileFilter extends FileFilter
{
  public XMLFileFilter()
  {
  }

  /**
   * Only the two exact cases count, so notes.Xml becomes notes.Xml.xml.
   */
  public String enforceFileFilter(String szFile)
  {
    if (!szFile.endsWith(".xml") && !szFile.endsWith(".XML"))
    {
      return szFile + ".xml";
    }

    return szFile;
  }

  public boolean accept(File fil)
  {
    if (fil == null) return false;
    // Directories pass so that a file chooser can still browse into them.
    if (fil.isDirectory()) return true;

    if (fil.getName() != null)
    {
      if (fil.getName().endsWith(".xml") || fil.getName().endsWith(".XML"))
      {
        return true;
      }
    }

    return false;
  }

  public String getDescription()
    { return "XML files (*.xml) "; }
}
