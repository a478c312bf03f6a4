/*
 * Carries a GUI model action together with an optional array of arguments. toString splits the ID
 * into its two halves with masks, names each half after the matching AnnotatorGUIConstants value,
 * and then lists the arguments.
 */
package oracle.ord.media.annotator.gui.utils;

import java.awt.event.ActionEvent;

/**
 * GUI model event whose ID combines a state (upper 16 bits) and a type
 * (lower 16 bits), carrying optional arguments.
 */
public class AnnotatorGUIModelEvent extends ActionEvent implements AnnotatorGUIConstants
{
  /**
   * May be null; getNumArgs and toString allow for that, but getArg does not.
   */
  Object[] m_args = null;

  public AnnotatorGUIModelEvent(Object source,
                                int ID,
                                String cmd,
                                Object[] args)
  {
    super(source, ID, cmd);
    m_args = args;
  }

  /**
   * Throws NullPointerException when no array was given and ArrayIndexOutOfBoundsException when
   * the index is out of range.
   */
  public Object getArg(int iIndex)
  {
    return m_args[iIndex];
  }

  public Object getArgs()
  {
    return m_args;
  }

  /**
   * Returns -1 when no array was given, so callers can tell that case from an empty array, which
   * gives 0.
   */
  public int getNumArgs()
  {
    if (m_args == null) return -1;

    return m_args.length;
  }

  /**
   * An ID of SET | DIALOG with two arguments gives text such as Source is [src] SET | DIALOG with
   * args [a, b]; a half that matches no constant adds nothing.
   */
  public String toString()
  {
    String szThis = "Source is [" + getSource() + "] ";

    // state part of the ID
    switch (getID() & ~0xffff)
    {
      // Masking leaves the low 16 bits at zero, so a state constant with any of those bits set
      // could never match here.
      case NEW:
      {
        szThis += "NEW";
        break;
      }
      case SET:
      {
        szThis += "SET";
        break;
      }
      case OPEN:
      {
        szThis += "OPEN";
        break;
      }
      case ADD:
      {
        szThis += "ADD";
        break;
      }
      case SHOW:
      {
        szThis += "SHOW";
         break;
      }
      case SAVE:
      {
        szThis += "SAVE";
        break;
      }
      case ENABLE:
      {
        szThis += "ENABLE";
        break;
      }
      case ALTER:
      {
        szThis += "ALTER";
        break;
      }
      case QUIT:
      {
        szThis += "QUIT";
        break;
      }
      case STOP:
      {
        szThis += "STOP";
        break;
      }
      case CLIPBOARD:
      {
        szThis += "CLIPBOARD";
        break;
      }
    }

    // type part of the ID
    switch (getID() & 0xffff)
    {
 
      case ANNOTATION:
      {
        szThis += " | ANNOTATION";
        break;
      }
      case PROGRESS:
      {
        szThis += " | PROGRESS";
        break;
      }
      case COMPONENT:
      {
        szThis += " | COMPONENT";
        break;
      }
      case DIALOG:
      {
        szThis += " | DIALOG";
        break;
      }
      case CONSOLE:
      {
        szThis += " | CONSOLE";
        break;
      }
      case OFM:
      {
        szThis += " | OFM";
        break;
      }
      case CURSOR:
      {
        szThis += " | CURSOR";
        break;
      }
      case CUT:
      {
        szThis += " | CUT";
        break;
      }
      case COPY:
      {
        szThis += " | COPY";
        break;
      }
      case PASTE:
      {
        szThis += " | PASTE";
        break;
      }
      case ERROR:
      {
        szThis += " | ERROR";
        break;
      }

    }

    // A null array prints as empty brackets here, whereas getNumArgs reports -1 for it.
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
