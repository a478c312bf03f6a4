package oracle.ord.media.annotator.parsers.iptc;

import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.FourCC;

/**
 * This parser reads the IPTC-IIM records of a JPEG APP13 block ("Photoshop 3.0" followed by
 * 8BIM resource blocks; resource 0x0404 holds the IPTC-IIM data sets) into an IptcIimAnn.
 * JpgParser creates it, hands it the block and attaches the annotation when m_bIsFailed is
 * false after parse.
 *
 * @see oracle.ord.media.annotator.parsers.jpg.JpgParser
 */
public class IptcIimParser extends Parser
{
   /**
    * True until parse has found and read the IPTC-IIM data.
    */
   public boolean m_bIsFailed = true;

   /**
    * The 8BIM resource that holds the IPTC-IIM data sets.
    */
   final private static int ms_iIptcResource = 0x0404;

   /**
    * The data sets of the application record (2) that are kept, and their attributes.
    */
   final private static int[] ms_aiDataSets = { 5, 25, 55, 80, 90, 101, 105, 110, 116, 120 };
   final private static String[] ms_aszAttributes = { "IPTC_OBJECT_NAME", "IPTC_KEYWORDS",
      "IPTC_DATE_CREATED", "IPTC_BYLINE", "IPTC_CITY", "IPTC_COUNTRY", "IPTC_HEADLINE",
      "IPTC_CREDIT", "IPTC_COPYRIGHT", "IPTC_CAPTION" };

   /**
    * Attribute name to value; repeated data sets (e.g. keywords) are joined with ", ".
    */
   private Hashtable m_htValues = new Hashtable();

   public void parse() throws ParserException
   {
      try
      {
         m_madisResource.setLittleEndian(false);
         if (!"Photoshop 3.0".equals(m_madisResource.readString(14)))
         {
            throw new ParserException("The block has no Photoshop 3.0 signature.");
         }

         while (true)
         {
            if (m_madisResource.readFourCC().intValue() != 0x3842494D /*'8BIM'*/)
            {
               throw new ParserException("Invalid image resource block.");
            }
            int iResource = m_madisResource.readUnsignedShort();
            // The name is a Pascal string padded to an even size, count byte included.
            int iNameLength = m_madisResource.readUnsignedByte();
            m_madisResource.skipBytes(iNameLength + 1 - (iNameLength & 1));
            long lSize = m_madisResource.readUnsignedInt();

            if (iResource == ms_iIptcResource)
            {
               readDataSets(lSize);
               break;
            }
            // Resource data is padded to an even size as well.
            m_madisResource.skipBytes(lSize + (lSize & 1));
         }
      }
      catch (EOFException e)
      {
         throw new ParserException("The block ends before its IPTC-IIM data.", e);
      }
      catch (IOException e)
      {
         throw new ParserException("IOException raised while reading the IPTC-IIM block.", e);
      }

      saveToAnnotation();
      m_bIsFailed = false;
   }

   /**
    * Reads the data sets of the IPTC-IIM resource: each is the tag 0x1C, the record and data set
    * numbers, a length (an extended length when its top bit is set) and the data.
    */
   private void readDataSets(long lSize) throws IOException, ParserException
   {
      m_madisResource.startBlock(lSize);
      while (m_madisResource.getLeft() > 0)
      {
         if (m_madisResource.readUnsignedByte() != 0x1C)
         {
            throw new ParserException("Invalid IPTC-IIM data set tag.");
         }
         int iRecord = m_madisResource.readUnsignedByte();
         int iDataSet = m_madisResource.readUnsignedByte();
         long lLength = m_madisResource.readUnsignedShort();
         if ((lLength & 0x8000) != 0)
         {
            int iBytes = (int)(lLength & 0x7FFF);
            lLength = 0;
            while (iBytes-- > 0)
            {
               lLength = (lLength << 8) | m_madisResource.readUnsignedByte();
            }
         }

         String szAttr = null;
         for (int i = 0; iRecord == 2 && i < ms_aiDataSets.length; i++)
         {
            if (ms_aiDataSets[i] == iDataSet)
            {
               szAttr = ms_aszAttributes[i];
            }
         }
         if (szAttr == null)
         {
            m_madisResource.skipBytes(lLength);
            continue;
         }

         String szValue = m_madisResource.readString((int)lLength);
         String szPrev = (String)m_htValues.get(szAttr);
         m_htValues.put(szAttr, szPrev == null ? szValue : szPrev + ", " + szValue);
      }
      m_madisResource.endBlock(null);
   }

   /**
    * Save the data sets found into the IptcIimAnn.
    */
   public void saveToAnnotation()
   {
      Enumeration e = m_htValues.keys();
      while (e.hasMoreElements())
      {
         String szAttr = (String)e.nextElement();
         m_annInst.setAttribute(szAttr, m_htValues.get(szAttr));
      }
   }

   /**
    * IPTC-IIM data holds no samples.
    */
   public void extractSamples() throws ParserException
   {
   }
}
