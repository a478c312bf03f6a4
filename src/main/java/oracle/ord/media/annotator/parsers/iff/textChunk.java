/*
 * Reads a text chunk of an IFF sound file and reports its text. Parse reads m_lSize bytes as a
 * string, then consumes one pad byte when the size is odd. DumpToAnnotation stores the text in the
 * shared parser's annotation, under an attribute chosen by the chunk identifier; Print logs it
 * with a label chosen the same way. Both read m_szTextData, so Parse must run first.
 */
package oracle.ord.media.annotator.parsers.iff;

import java.io.EOFException;
import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class textChunk extends Chunk
{
  String m_szTextData;

  public textChunk(FourCC aFccIdentifier, long lSize) throws IOException

  {
     super(aFccIdentifier, lSize);
  }

  public void Parse(MADataInputStream stream) throws IOException
  {
     boolean bPadded = false;

     // An odd size means one pad byte follows the data: a size of 5 reads 5 bytes, skips 1, and
     // leaves m_lSize at 6.
     if((m_lSize%2)!=0) 
     {
        Print("Padding size to make it an even number");
        bPadded = true;
     }
     // Checked before the int cast below, so a large size cannot be truncated.
     if (m_lSize < 0 || m_lSize > Integer.MAX_VALUE)
     {
        throw new IOException("Invalid text chunk size: " + m_lSize);
     }
     m_szTextData = stream.readString((int)m_lSize);

     if(bPadded)
     {
        m_lSize++;
        //consume the last pad byte
        try
        {
          // If the stream ends here, the text already read is kept.
          stream.skipBytes(1);
        }
        catch(EOFException ex)
        {
          Print("EOF caught when trying to read the padding byte: EOF ignored.");
        }
     }
  }

  public void DumpToAnnotation()
  {
     Annotation      aAn = ms_gParser.getAnnotation();
     // Without an annotation, nothing is stored.
     if(aAn==null) return;

     // Identifiers not listed leave the annotation unchanged.
     switch (m_fccIdentifier.intValue())
     {
       // Type of Text
       case 1312902469:
          // NAME
          aAn.setAttribute("MEDIA_TITLE", m_szTextData);
          break;

       case 1096111176:
          // AUTHOR
          aAn.setAttribute("AUDIO_ARTIST", m_szTextData);
          break;

       case 1095650895:
          // ANNOTATION
          aAn.setAttribute("MEDIA_USER_DATA", m_szTextData);
          break;

       case 677587232:
          // COPYRIGHT
          aAn.setAttribute("MEDIA_COPYRIGHT", m_szTextData);
         break;
     }
  }
  public void Print()
  {
        super.Print();
        Print(GetTextType()+" of sound file is "+m_szTextData);
  }

  private String GetTextType()
  {
    switch (m_fccIdentifier.intValue())
    {
     case 1312902469:
        return new String("Name");
     case 1096111176:
        return new String("Author");
     case 677587232:
        return new String("Copyright");
     case 1095650895:
        return new String("Annotation");
    }
    // Unlisted identifiers give an empty label.
    return new String("");
  }
}
