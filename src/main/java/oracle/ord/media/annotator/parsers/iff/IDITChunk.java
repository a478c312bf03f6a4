/*
 * Reads a fixed-length creation date from the chunk body and advances the parser's shared task
 * progress by the bytes consumed. DumpToAnnotation then stores that date as the media creation
 * time, so it must run after Parse; otherwise the field is still null.
 */
package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;
import java.util.Date;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

public class IDITChunk extends Chunk
{
   Date   m_dCreationTime;
   
   protected IDITChunk( FourCC fccIdent, long lSize)
                     throws IOException
   {
      super( fccIdent, lSize);
      
      return;
   }
   
   protected void Parse( MADataInputStream madisData)
                       throws IOException
   {
      // The creation time is a 26-character date string with a 24-hour clock.
      m_dCreationTime = madisData.readDate( 26, "EEE MMM dd HH:mm:ss yyyy");
      // Advances progress by the same 26 bytes the date read consumed.
      ms_gParser.getAnnTaskManager().incrTaskCurrent( 26);
      
      return;
   }
   
   public void DumpToAnnotation()
   {
      ms_gParser.getAnnotation().setAttribute( "MEDIA_CREATION_TIME", m_dCreationTime);
      
      return;
   }
   public void Print()
   {
      super.Print();
      Print("Creation Time = " + m_dCreationTime);
   }
}
