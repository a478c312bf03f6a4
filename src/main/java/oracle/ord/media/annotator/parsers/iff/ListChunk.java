package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

/**
 * ListChunk class implements an abstract class for a list of chunks.
 *
 * @see oracle.ord.media.annotator.parsers.iff.Chunk
 */
public abstract class ListChunk extends Chunk
{
   Vector m_vctChildren;    //List of child chunks.

   /**
    * Construct a list chunk object.
    *
    * @param  fccIdent Chunk identifier.
    * @param  lSize Chunk size.
    * @see oracle.ord.media.annotator.types#FourCC
    */
   protected ListChunk( FourCC fccIdent, long lSize)
   {
      // The size field of a list includes its 4-byte type, which is read separately. m_lSize
      // counts only the children.
      super( fccIdent, lSize-4);
      m_vctChildren = new Vector();
      
      return;  
   }
   /**
    * Read the parameters of a list chunk from the open file.
    *
    * @param madisData Input stream.
    * @exception IOException Throuth DataInput.
    * @see oracle.ord.media.annotator.utils#MADataInputStream.
    */  
   protected void Parse( MADataInputStream madisData)
                       throws IOException{
      Chunk              chChild;
      // Children are parsed until fewer than 8 bytes remain, too few for another child header.
      for( long lSizeRead = m_lSize; lSizeRead > 0;)
      {
         chChild = CreateInstance( madisData);
         if (madisData == null )
         {
            m_sStatus.ReportError( (short) 1, new IOException("DataInputStream is null"));
            break;
         }
         // Each child accounts for its data and its own header. A nested list counts 12 header
         // bytes.
         lSizeRead -= chChild.GetSize() + chChild.GetHeaderSize();
         Status.Trace( "ListChunk.Parse", "lSizeLeft = " + lSizeRead);
         m_vctChildren.addElement( chChild);
         
         if( lSizeRead >= 8) //Room left for another chunk header
         {
            continue;
         }
         
         //Skip padding bytes
         if( lSizeRead > 0)
         {
            // The 1 to 7 leftover bytes are padding. They are skipped so the stream ends exactly
            // at the end of the list.
            madisData.skipBytes( lSizeRead);
         }
         
         break;
      }  

      // Only the list header is added here; children advance progress for their own bytes.
      ms_gParser.getAnnTaskManager().incrTaskCurrent( (int)GetHeaderSize());
      
      return;
   }

   /**
    * Dumps every child chunk to the annotation.
    */
   public void DumpToAnnotation()
   {
      Chunk chChild;
      Enumeration eChildren;
      
      eChildren = m_vctChildren.elements();
      
      while( eChildren.hasMoreElements())
      {
         chChild = (Chunk)eChildren.nextElement();
         
         if( chChild != null)
         {
            chChild.DumpToAnnotation();
         }
      }

      return;
   }

   /**
    * Get the size of ListChunk header.
    *
    * @return Header size.
    */
   public long GetHeaderSize()
   {
      // Identifier, size and list type, 4 bytes each.
      return 12;
   }
   /**
    * Output chunk parameters.
    */
   public void Print()
   {
      Enumeration eChildren;
      Print("Chunk List with Identifier '" + m_fccIdentifier + "' and Size "+
                  m_lSize);
      eChildren = m_vctChildren.elements();
      while( eChildren.hasMoreElements())
      {
         ((Chunk)(eChildren.nextElement())).Print();
      }
   }

   /**
    * Read all the parameters of a ListChunk from the open file.
    *
    * @param madisData DataInputStream.
    */
   public Chunk CreateInstance( MADataInputStream madisData)
                              throws IOException{
      Chunk         chNewChunk;
      FourCC        fccFirst;
      long          lSize;
     
      chNewChunk = null;
      fccFirst = madisData.readFourCC();
      lSize = madisData.readUnsignedInt();
      Status.Trace("ListChunk.CreateInstance", "fccFirst = " + fccFirst + ", lSize = "+lSize);

      if( fccFirst.equals(0x4C495354)) //'LIST'
      {
         // The list type is the next FourCC. lSize still includes those 4 bytes, which the
         // ListChunk constructor subtracts.
         chNewChunk = ListDispatcher( madisData.readFourCC(), lSize);
      }
      else
      {
         chNewChunk = ChunkDispatcher( fccFirst, lSize, madisData);
      }
      
      // The child parses between startBlock and endBlock, given its size.
      madisData.startBlock( chNewChunk.GetSize());
      chNewChunk.Parse( madisData);
      madisData.endBlock( chNewChunk.GetIdent());

      return chNewChunk;
   }
   
   /**
    * Handle list chunk type.
    * @param fccIdent Chunk identifier.
    * @param lSize Chunk size.
    * @return The new chunk object.
    * @exception IOException Throuth DataInput.
    */  
   protected abstract Chunk ListDispatcher( FourCC fccIdent, long lSize)
                                          throws IOException;
   
   /**
    * Handle ordinary chunk type.
    * @param fccIdent Chunk identifier.
    * @param lSize Chunk size.
    * @param madisData
    * @return The new chunk object.
    * @exception IOException Throuth DataInput.
    */    
   protected abstract Chunk ChunkDispatcher( FourCC fccIdent, long lSize,
                                          MADataInputStream madisData)
                                          throws IOException;
}
