package oracle.ord.media.annotator.parsers.iff;

import java.io.IOException;

import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.FourCC;

/**
 * Base of the parsers of RIFF and IFF files: the file is one 'RIFF' or 'FORM' chunk whose form
 * type names the root list.
 *
 * @see oracle.ord.media.annotator.parsers.Parser
 */
public abstract class IFFParser extends Parser
{
   private int        m_iFileIdent;     //'RIFF' or 'FORM'
   private boolean    m_bLittleEndian;  //Byte order of the numbers in the file.
   private ListChunk  m_lcRoot;

   protected IFFParser( int iFileIdent, boolean bLittleEndian)
   {
      m_iFileIdent = iFileIdent;
      m_bLittleEndian = bLittleEndian;
   }

   /**
    * Construct the root list for the form type.
    *
    * @return The root list, or null for a form this parser does not parse.
    */
   protected abstract ListChunk CreateRoot( FourCC fccForm, long lSize)
                                          throws IOException;

   public void parse() throws ParserException
   {
      // The chunks reach the parser through the static Chunk.ms_gParser, so one RIFF or IFF
      // file is parsed at a time.
      synchronized( Chunk.class)
      {
         m_madisResource.setLittleEndian( m_bLittleEndian);
         Chunk.ms_gParser = this;
         try
         {
            FourCC fccFile = m_madisResource.readFourCC();
            long lSize = m_madisResource.readUnsignedInt();
            FourCC fccForm = m_madisResource.readFourCC();
            m_lcRoot = fccFile.equals( m_iFileIdent) ? CreateRoot( fccForm, lSize) : null;
            if( m_lcRoot == null)
            {
               throw new ParserException( "Unsupported file: '" + fccFile + "' of form '"
                                          + fccForm + "'");
            }
            m_annTaskMan.setTask( 0, (int)(lSize + 8));
            m_madisResource.startBlock( m_lcRoot.GetSize());
            m_lcRoot.Parse( m_madisResource);
            m_madisResource.endBlock( m_lcRoot.GetIdent());
         }
         catch( IOException e)
         {
            m_sStatus.ReportError( (short) 1, e);
            throw new ParserException( "Parsing the chunks failed", e);
         }
         saveToAnnotation();
         m_lcRoot.Print();
         m_annTaskMan.done();
      }
   }

   public void saveToAnnotation()
   {
      m_lcRoot.DumpToAnnotation();
   }

   public void extractSamples() throws ParserException
   {
      m_sStatus.Report( (short) 0, "The parser does not support any sample extraction.");
      m_annTaskMan.done();
   }
}
