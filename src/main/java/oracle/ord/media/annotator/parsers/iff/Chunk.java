package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

/**
 * Chunk class implements the abstract base of every chunk of a RIFF or IFF file: an identifier
 * followed by the size of the body.
 */
public abstract class Chunk
{
   static Parser     ms_gParser;     //The running parser; chunks write to its current annotation.
   static Annotation ms_annSaved;    //The annotation a stream list replaced as the current one.

   FourCC            m_fccIdentifier; //Chunk identifier, or the list type for a list.
   long              m_lSize;         //Body size, without the header.
   Status            m_sStatus;

   /**
    * Construct a chunk object.
    *
    * @param  fccIdent Chunk identifier.
    * @param  lSize Chunk size.
    */
   protected Chunk( FourCC fccIdent, long lSize)
   {
      m_fccIdentifier = fccIdent;
      m_lSize = lSize;
      m_sStatus = Status.getStatus();
   }

   /**
    * Read the body of the chunk from the open file.
    *
    * @param madisData Input stream.
    * @exception IOException Throuth DataInput.
    */
   protected abstract void Parse( MADataInputStream madisData)
                                throws IOException;

   /**
    * Write the values of the chunk to the current annotation.
    */
   public abstract void DumpToAnnotation();

   long GetSize()
   {
      return m_lSize;
   }

   /**
    * Get the size of the chunk header: identifier and size, 4 bytes each.
    *
    * @return Header size.
    */
   public long GetHeaderSize()
   {
      return 8;
   }

   FourCC GetIdent()
   {
      return m_fccIdentifier;
   }

   /**
    * Output chunk parameters.
    */
   public void Print()
   {
      Print("Chunk with Identifier '" + m_fccIdentifier + "' and Size " + m_lSize);
   }

   void Print( String szLine)
   {
      Status.Trace( szLine);
   }

   // A zero value means unknown, so it leaves the attribute unset.
   void CheckSet( Annotation annInst, String szAttr, int iValue)
   {
      if( iValue != 0)
         annInst.setAttribute( szAttr, new Integer( iValue));
   }

   void CheckSet( Annotation annInst, String szAttr, long lValue)
   {
      if( lValue != 0)
         annInst.setAttribute( szAttr, new Long( lValue));
   }

   void CheckSet( Annotation annInst, String szAttr, float fValue)
   {
      if( fValue != 0)
         annInst.setAttribute( szAttr, new Float( fValue));
   }

   /**
    * Make the annotation a stream list replaced the current one again. A second call does
    * nothing.
    */
   void RestoreAnn()
   {
      if( ms_annSaved != null)
      {
         ms_gParser.setAnnotation( ms_annSaved);
         ms_annSaved = null;
      }
   }
}
