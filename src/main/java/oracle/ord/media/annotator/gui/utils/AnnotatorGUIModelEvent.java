package oracle.ord.media.annotator.gui.utils;

import java.awt.event.ActionEvent;

/**
 * GUI model event whose ID combines a state (upper 16 bits) and a type
 * (lower 16 bits), carrying optional arguments.
 */
public class AnnotatorGUIModelEvent extends ActionEvent implements AnnotatorGUIConstants
{
  Object[] m_args = null;

  public AnnotatorGUIModelEvent(Object source,
                                int ID,
                                String cmd,
                                Object[] args)
  {
    super(source, ID, cmd);
    m_args = args;
  }

  public Object getArg(int iIndex)
  {
    // There is no bounds check. A null or short argument array throws.
    return m_args[iIndex];
  }

  public Object getArgs()
  {
    return m_args;
  }

  public int getNumArgs()
  {
    // Returns -1 for null args, unlike 0 for an empty array. toString prints both as no args.
    if (m_args == null) return -1;

    return m_args.length;
  }

  public String toString()
  {
    String szThis = "Source is [" + getSource() + "] ";

    // state part of the ID
    switch (getID() & ~0xffff)
    {
      case 65536:
      {
        szThis += "NEW";
        break;
      }
      case 131072:
      {
        szThis += "SET";
        break;
      }
      case 262144:
      {
        szThis += "OPEN";
        break;
      }
      case 524288:
      {
        szThis += "ADD";
        break;
      }
      case 2097152:
      {
        szThis += "SHOW";
         break;
      }
      case 4194304:
      {
        szThis += "SAVE";
        break;
      }
      case 8388608:
      {
        szThis += "ENABLE";
        break;
      }
      case 16777216:
      {
        szThis += "ALTER";
        break;
      }
      case 33554432:
      {
        szThis += "QUIT";
        break;
      }
      case 67108864:
      {
        szThis += "STOP";
        break;
      }
      case 134217728:
      {
        szThis += "CLIPBOARD";
        break;
      }
    }

    // type part of the ID
    switch (getID() & 0xffff)
    {
 
      case 1:
      {
        szThis += " | ANNOTATION";
        break;
      }
      case 2:
      {
        szThis += " | PROGRESS";
        break;
      }
      case 4:
      {
        szThis += " | COMPONENT";
        break;
      }
      case 8:
      {
        szThis += " | DIALOG";
        break;
      }
      case 16:
      {
        szThis += " | CONSOLE";
        break;
      }
      case 32:
      {
        szThis += " | OFM";
        break;
      }
      case 64:
      {
        szThis += " | CURSOR";
        break;
      }
      case 128:
      {
        szThis += " | CUT";
        break;
      }
      case 256:
      {
        szThis += " | COPY";
        break;
      }
      case 512:
      {
        szThis += " | PASTE";
        break;
      }
      case 32768:
      {
        szThis += " | ERROR";
        break;
      }

    }

    int iNumArgs = (m_args == null) ? 0 : m_args.length;

    szThis += " with args [";

    for (int iCtr = 0; iCtr < iNumArgs; iCtr++)
    {
      if (iCtr > 0) szThis += ", ";

      szThis += m_args[iCtr];
    }

    return szThis + "]";
  }


}
