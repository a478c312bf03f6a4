/*
 * Reads a QuickTime user data atom as a run of sized items, keeping each item's type and raw
 * payload, and later turns known item types into annotation attributes. ParseAtom must run first,
 * because it creates the two vectors that SaveIntoAnnotation and Print walk. SaveIntoAnnotation
 * wraps each payload in its own stream using the parser's character encoding. It decodes the text
 * through ReadUserDataText and either overwrites an attribute or appends to the value already
 * there. Print decodes the payloads the same way for the log.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

/**
 * User data atom.
 */
public class udtaAtom extends Atom
{
   /**
    * Parallel to m_vValues: the type at index i belongs to the payload at index i, and both are
    * appended together in ParseAtom.
    */
   private Vector m_vTypes;
   /**
    * Each payload is the item's bytes after its 8-byte size and type header, so for text items it
    * still begins with the length fields that ReadUserDataText reads.
    */
   private Vector m_vValues;

   // there can be some zero padding
   private static final int optZeroPadLength = 4; 
        
   /** creates the udtaAtom - the standard for atom constructors
    */        
   public udtaAtom (FourCC fccAtom, int nSize, QtParser qtp)
   {
      super (fccAtom, nSize, qtp);
   }
    
   /**
    * Parse binary 
    * 
    */
   public long ParseAtom (MADataInputStream madis) throws IOException
   {
      // Counts bytes of whole items consumed so far, headers included, measured against
      // m_iSizeLeft.
      int iBytesRead = 0;
      // Bounds reading to this atom's data; it is paired with the endBlock call after the trailing
      // padding is skipped.
      madis.startBlock  (m_iSizeLeft);
      m_vTypes = new Vector();
      m_vValues =  new Vector();
		
      // left size must be bigger than optZeroPadLength (which indicates last 4x0,
      // means zero padding is there)
      while(m_iSizeLeft - iBytesRead - optZeroPadLength > 0 )
      {
         // read the atoms.   
         int nAtomSize = madis.readInt ();
         // The type is read before the size is checked, so a rejected item has already consumed
         // its 8 header bytes.
         FourCC fccAtomType = madis.readFourCC();

         // A size under 8 would give a negative payload length, and one beyond the bytes left
         // would read past the atom; for example, with 20 bytes left a size of 24 throws.
         if (nAtomSize < 8 || nAtomSize > m_iSizeLeft - iBytesRead)
            throw new IOException("Invalid item size in UserData Atom: "+nAtomSize);

         // The header bytes count as part of the item size, so adding nAtomSize keeps iBytesRead
         // aligned with the next item's start.
         iBytesRead += nAtomSize;
         byte[] arrAtomValue = madis.readByteArray(nAtomSize-8);
            
         m_vTypes.addElement (fccAtomType);
         m_vValues.addElement (arrAtomValue);

      }	// for multiple user data items
	
      // After the loop ends normally, at most 4 bytes remain. With m_iSizeLeft 30 and one 26-byte
      // item, the 4 trailing padding bytes are skipped, leaving the stream at the atom's end.
      if(m_iSizeLeft - iBytesRead <= optZeroPadLength)
      {
         madis.skipBytes(m_iSizeLeft - iBytesRead);
      }
        
      madis.endBlock(m_fccAtom);

      // return the atom size
      return m_iAtomSize;
   }
    
   /**
    * Saves the user data items as annotation attributes; repeated items
    * of some types are joined with a separator.
    * 
    */
    
   public void SaveIntoAnnotation(Annotation ann)
   {
      Enumeration eTypes = m_vTypes.elements();
      Enumeration eValues = m_vValues.elements();
      byte arrAtomValue[] = null;
      ByteArrayInputStream bais = null;
      MADataInputStream madis = null;
      // Assigned up front because the catch block uses it in its trace, and Java requires it to be
      // definitely assigned there.
      FourCC fCurrentType = new FourCC(0);
      String strResult;
      String strPrevious;

      while ( eTypes.hasMoreElements()) {
         try
         {

            fCurrentType = (FourCC)eTypes.nextElement();
            arrAtomValue = (byte[])eValues.nextElement();

            
            // A fresh stream per payload means a short or malformed item can't read into the next
            // item's bytes.
            bais = new ByteArrayInputStream(arrAtomValue);
            madis = new MADataInputStream(bais,m_qtp.getCharEncoding());
            switch (fCurrentType.intValue())
            {
               // Genre is the one joined with ':'; two items "Drama" then "Comedy" give
               // "Drama:Comedy". The other joining cases use " / ".
               case -1454944686: // '©GNR'
                  strResult = udtaAtom.ReadUserDataText(madis);
                  strPrevious = (String)ann.getAttribute("MEDIA_CATEGORY");
                  // Put : between strings
                  if (strPrevious != null)
                     strResult = strPrevious+":"+strResult;
                  ann.setAttribute("MEDIA_CATEGORY",strResult);
               break;
               case -1453101708: // '©cmt'
                  strResult = udtaAtom.ReadUserDataText(madis);
                  strPrevious = (String)ann.getAttribute("MEDIA_USER_DATA");
                  // Put / between strings
                  if (strPrevious != null)
                     strResult = strPrevious+" / "+strResult;
                  ann.setAttribute("MEDIA_USER_DATA",strResult);
               break;
               case -1453100935: // '©cpy'
                  ann.setAttribute("MEDIA_COPYRIGHT",udtaAtom.ReadUserDataText(madis));
               break;
               case -1453039239: // '©day'
                  ann.setAttribute("MEDIA_CONTENT_DATE",ReadUserDataText(madis));
               break;
               case -1453038221: // '©des'
                  strResult = udtaAtom.ReadUserDataText(madis);
                  strPrevious = (String)ann.getAttribute("MEDIA_DESCRIPTION");
                  // Put / between strings
                  if (strPrevious != null)
                     strResult = strPrevious+" / "+strResult;
                  ann.setAttribute("MEDIA_DESCRIPTION",strResult);
               break;
               case -1453037198: // '©dir'
                  strResult = udtaAtom.ReadUserDataText(madis);
                  ann.setAttribute("MOVIE_DIRECTOR", strResult);
               break;
               // The nine consecutive codes of the edit-note items all accumulate into one
               // attribute.
               case -1452973007: // '©ed1' .. '©ed9'
               case -1452973006:
               case -1452973005:
               case -1452973004:
               case -1452973003:
               case -1452973002:
               case -1452973001:
               case -1452973000:
               case -1452972999:
                  strResult = ReadUserDataText(madis);
                  strPrevious = (String)ann.getAttribute("MOVIE_EDIT_INFORMATION");
                  // Put / between strings
                  if (strPrevious != null)
                     strResult = strPrevious+" / "+strResult;
                  ann.setAttribute("MOVIE_EDIT_INFORMATION",strResult);
               break;
               // Two different item types feed the same authoring-tool attribute, joined in the
               // order they appear.
               case -1452905100: // '©fmt'
               case 1079005773:  // '@PRM'
                  strResult = udtaAtom.ReadUserDataText(madis);
                  strPrevious = (String)ann.getAttribute("MEDIA_AUTHORING_TOOL");
                  // Put / between strings
                  if (strPrevious != null)
                     strResult = strPrevious+" / "+strResult;
                  ann.setAttribute("MEDIA_AUTHORING_TOOL",strResult);
               break;
               case -1452708250: // '©inf'
                  strResult = udtaAtom.ReadUserDataText(madis);
                  strPrevious = (String)ann.getAttribute("MEDIA_INFORMATION");
                  // Put / between strings
                  if (strPrevious != null)
                     strResult = strPrevious+" / "+strResult;
                  ann.setAttribute("MEDIA_INFORMATION",strResult);
               break;
               case -1452383891: // '©nam'
                  strResult = udtaAtom.ReadUserDataText(madis);
                  ann.setAttribute("MEDIA_TITLE", strResult);
               break;
               case -1452248476: // '©prd'
                  strResult = ReadUserDataText(madis);
                  ann.setAttribute("MEDIA_PRODUCER",strResult);
               break;
               case -1452248474: // '©prf' (performers)
                  strResult = ReadUserDataText(madis);
                  ann.setAttribute("MOVIE_CAST",strResult);
               break;
               case -1452051869: // '©src'
               case -1451789708: // '©wrt'
                  strResult = ReadUserDataText(madis);
                  strPrevious = (String)ann.getAttribute("MEDIA_CREDITS");
                  // Put / between strings
                  if (strPrevious != null)
                     strResult = strPrevious+" / "+strResult;
                  ann.setAttribute("MEDIA_CREDITS",strResult);
               break;
               case -1451789714: // '©wrn'
                  strResult = udtaAtom.ReadUserDataText(madis);
                  strPrevious = (String)ann.getAttribute("MOVIE_WARNING");
                  // Put / between strings
                  if (strPrevious != null)
                     strResult = strPrevious+" / "+strResult;
                  ann.setAttribute("MOVIE_WARNING",strResult);
               break;
               // Unrecognised types are only traced and leave the annotation unchanged.
               default:
                  Status.Trace("No match found for attribute <"+fCurrentType+">");
               break;
            }			
         } catch (IOException e) {
            // A failing item stops the whole loop: attributes set from earlier items stay, and
            // later items are not saved.
            try {madis.close();}catch (Exception eIoclose) {}
            Status.Trace("IOException while reading user data atom: "+fCurrentType);
            Status.getStatus().ReportError((short) 1,e);
            return;
         }
      }
      // Closes the stream of the last item. With no items madis is still null, and the resulting
      // exception is absorbed by the catch.
      try {madis.close();}catch (Exception eIoclose) {}
   }
	
   public static String ReadUserDataText(MADataInputStream madis) throws IOException
   {
      short iTextSize;
		
      // The first 16-bit field is the text length in bytes; the second is read only to move past
      // it.
      iTextSize = madis.readShort();
      madis.readShort();
		
      // A negative length would make the array allocation fail. An IOException is raised instead,
      // which SaveIntoAnnotation catches and reports.
      if(iTextSize<0)				
         throw new IOException("Negative text size in UserData Atom: "+iTextSize);
      
      byte[] bytes= new byte[iTextSize];
      for(int i=0;i < iTextSize; i++)
      {
      	  bytes[i] = madis.readByte();
      }
      // Bytes are decoded with the stream's encoding, and surrounding whitespace is trimmed before
      // the text is stored.
      return madis.createStringWithStreamEncoding(bytes).trim();
   }

   /**
    * Print to the log
    * 
    */  
   public void Print ()
   {
      String strType;
      String strValue;
      super.Print();
      Enumeration eTypes = m_vTypes.elements();
      Enumeration eValues = m_vValues.elements();
		
      while(eTypes.hasMoreElements())
      {
         strType = ((FourCC)eTypes.nextElement()).toString();
         // The whole stored payload is decoded, so for text items the printed value also includes
         // the leading length bytes.
         strValue = m_qtp.createStringWithStreamEncoding((byte[])eValues.nextElement());

         Print("\t type:  " + strType +"   value: "+strValue);
      }	// while elements available
   }
}
