/*
 * Passes directories and files whose names end in .ofm or .OFM, and appends .ofm to any name that
 * has neither suffix.
 */
package oracle.ord.media.annotator.gui.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filters all files not recognized as OrdFileMappings.
 */
public class OFMFileFilter extends FileFilter
{
  public OFMFileFilter()
  {
  }

  /**
   * Only the two exact cases count, so map.Ofm becomes map.Ofm.ofm.
   */
  public String enforceFileFilter(String szFile)
  {
    if (!szFile.endsWith(".ofm") && !szFile.endsWith(".OFM"))
    {
      return szFile + ".ofm";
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
      if (fil.getName().endsWith(".ofm") || fil.getName().endsWith(".OFM"))
      {
        return true;
      }
    }

    return false;
  }

  public String getDescription()
    { return "OrdFileMapping files (*.ofm) "; }
}
