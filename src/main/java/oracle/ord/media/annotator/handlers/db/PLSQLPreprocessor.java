package oracle.ord.media.annotator.handlers.db;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.utils.Status;

/**
 * This class contains utility functions that are necessary to preprocess
 * SQL statements that contain Mann code fragments.
 */
public class PLSQLPreprocessor
{
    //----------------------------------------------------------------------
    // Types
    //----------------------------------------------------------------------

    protected static final int   MANNPREPROC_ERR_MISSING_BRAC  = 101;
    protected static final int   MANNPREPROC_ERR_MISSING_DELIM = 102;
    protected static final int   MANNPREPROC_ERR_INVALID_ANN   = 201;
    protected static final int   MANNPREPROC_ERR_INVALID_ATT   = 202;
    protected static final int   MANNPREPROC_ERR_FORBID_ANN    = 301;
    protected static final int   MANNPREPROC_ERR_FORBID_ATT    = 302;
    protected static final int   MANNPREPROC_ERR_MISSING_ARG   = 303;

    //----------------------------------------------------------------------
    // Private Types
    //----------------------------------------------------------------------

    private class SQLLine {
        
        /** 
         * m_szContent contains the content of this line
         */
        String m_szContent;
        
        /**
         * m_iLineNum contains the line number (Debugging purpose)
         */
        int m_iLineNum;
        
        /**
         * SQLLine Constructor. Sets the content and line number.
         * @param szContent
         * @param iLineNum
         */
        public SQLLine(String szContent, int iLineNum)
        {
            m_szContent = szContent;    
            m_iLineNum = iLineNum;
        }
        
        public int GetLineNum()
        {
            return m_iLineNum;
        }
        
        public String GetContent()
        {
            return m_szContent;
        }
    }
    
    // Exception Information class
    //
    private class ExceptionInfo
    {
        String m_szAnnotation;
        String m_szAttribute;
        
        public ExceptionInfo(String szAnn)
        {
            m_szAnnotation = szAnn;
            m_szAttribute = null;
        }
        
        public ExceptionInfo(String szAnn, String szAtt)
        {
            m_szAnnotation = szAnn;
            m_szAttribute = szAtt;
        }
        
        public String GetAttribute()
        {
            return m_szAttribute;
        }
    
        public String GetAnnotation()
        {
            return m_szAnnotation;
        }
    }
    

    //----------------------------------------------------------------------
    // Public Classes
    //----------------------------------------------------------------------
    public static class ValueNotFoundException extends SyntaxException
    {
        protected ValueNotFoundException(int iErrorCode, String message)
        {
            super(iErrorCode, message);
        }
        
        static public String GetExceptionType()
        {
            return new String("Value Not Found ");
        }
        
        static public String GetErrString(int iErrorCode, ExceptionInfo ei)
        {
            return new String("");
        }
    }

    public static class SyntaxException extends AnnotatorException
    {
        int m_iErrCode;
        /**
         * This constructor leaves the error code at 0.
         */
        public SyntaxException(String message, AnnotatorException cause)
        {
            super(message, cause);
        }
        
        protected SyntaxException(int iErrorCode, String message)
        {
            super(message);
            m_iErrCode = iErrorCode;
        }
        
        protected SyntaxException(int iErrorCode, String message, AnnotatorException cause)
        {
            super(message, cause);
            m_iErrCode = iErrorCode;
        }
        
        static public SyntaxException Create(int iErrorCode, ExceptionInfo ei)
        {
            String szAddInfo = GetErrString(iErrorCode, ei);
            return new SyntaxException(iErrorCode, szAddInfo);
        }

        static public SyntaxException Create(SQLLine sql, SyntaxException pe)
        {
            // The message reads "<code>: Syntax Error <original exception text>". The line details
            // go into the cause.
            String szMessage = new String(pe.GetErrorCode() + ": " + GetExceptionType() + pe.toString());
            
            String szCause = "at Line #" + sql.GetLineNum() + ": [" + sql.GetContent() + "]";
            AnnotatorException ae = new SyntaxException(pe.GetErrorCode(), szCause);
            
            return new SyntaxException(pe.GetErrorCode(), szMessage, ae);
        }
        
        public int GetErrorCode()
        {
            return m_iErrCode;
        }
        
        static public String GetExceptionType()
        {
            return new String("Syntax Error ");
        }
        
        static public String GetErrString(int iErrorCode, ExceptionInfo ei)
        {
            // ExceptionInfo may be null only for the missing-bracket and missing-argument codes,
            // whose messages do not read it. Every other code dereferences it.
            switch(iErrorCode)
            {
                case MANNPREPROC_ERR_MISSING_BRAC:
                    return new String("Missing closing bracket ");
                case MANNPREPROC_ERR_MISSING_DELIM:
                    return new String("Missing closing flow delimiter " + ei.GetAnnotation());
                case MANNPREPROC_ERR_INVALID_ANN:
                    return new String("Invalid annotation " + ei.GetAnnotation());
                case MANNPREPROC_ERR_INVALID_ATT:
                    return new String("Invalid attribute " + ei.GetAttribute() + " for annotation " + ei.GetAnnotation());
                case MANNPREPROC_ERR_FORBID_ANN:
                    return new String("Forbidden annotation " + ei.GetAnnotation());
                case MANNPREPROC_ERR_FORBID_ATT:
                    return new String("Forbidden attribute " + ei.GetAttribute() + " for annotation " + ei.GetAnnotation());
                case MANNPREPROC_ERR_MISSING_ARG:
                    return new String("Missing argument ");
            }
            return new String("Unknown SyntaxError");
        }
    }

    // UploadDirective
    // Directive to upload the contents of a source to a stream.
    //
    public class UploadDirective
    {
        // -1 marks an unknown length. The two-argument constructor keeps it.
        private long   m_lLength = -1l;
        private String m_szSource = null;
        private boolean m_bIsXML = false;
        
        // Constructor
        //  szSource = A URL or an XML document
        public UploadDirective(String szSource, long lLength, boolean bIsXML)
        {
            m_szSource = szSource;
            m_lLength = lLength;
            m_bIsXML = bIsXML;
        }
        
        // Constructor
        //  szSource = A URL or an XML document
        public UploadDirective(String szSource, boolean bIsXML)
        {
            m_szSource = szSource;
            m_bIsXML = bIsXML;
        }
        
        // setXML
        // Flag it as "is an XML document"
        public void setXML(boolean bIsXML)
        {
            m_bIsXML = bIsXML;
        }
        
        // isXML
        // Returns true if is an XML document
        public boolean isXML()
        {
            return m_bIsXML;
        }
       
        // String getSource()
        // The source represents where the data should be read from, typically a URL.
        public String getSource()
        {
            return m_szSource;
        }
        
        // long getLength()
        public long getLength()
        {
            return m_lLength;
        }
    }


    //----------------------------------------------------------------------
    // members
    //----------------------------------------------------------------------
    
    // m_stCurrent contains the current status manager
    private Status m_stCurrent;

    // StringBuffer that will contains the jdbc-compatible statement
    private StringBuffer m_sbOutput;
    
    // m_vctUploads
    private Vector m_vctUploads;
    
    // handle for annotation handler
    private AnnotationHandler m_annHandler;
        
    //----------------------------------------------------------------------
    // Constants
    //----------------------------------------------------------------------
    
    // delimitors that specify the beginning and the end of a loop flow (if/else/iterate)
    static final String SZ_IFDEF_DELIM_BEG    = "${MANN_BEGIN_IFDEF}";
    static final String SZ_IFDEF_DELIM_END    = "${MANN_END_IFDEF}";
    static final String SZ_IFEQUALS_DELIM_BEG = "${MANN_BEGIN_IFEQUALS}";
    static final String SZ_IFEQUALS_DELIM_END = "${MANN_END_IFEQUALS}";
    static final String SZ_ITERATE_DELIM_BEG  = "${MANN_BEGIN_ITERATE}";
    static final String SZ_ITERATE_DELIM_END  = "${MANN_END_ITERATE}";
    static final String SZ_TRACK_DELIM_BEG    = "${MANN_BEGIN_TRACK}";
    static final String SZ_TRACK_DELIM_END    = "${MANN_END_TRACK}";
    static final String SZ_UPLOAD_SRC         = "${MANN_UPLOAD_SRC}";
    static final String SZ_UPLOAD_XML         = "${MANN_UPLOAD_XML}";
    
    // Newline string; replaced by the system line separator in the constructor.
    private static  String ms_szNewLine = "\n";

    //----------------------------------------------------------------------
    // private members
    //----------------------------------------------------------------------

    private static final Class ANNOTATION_CLASS = (new Annotation()).getClass();
    
    //----------------------------------------------------------------------
    // Public Methods
    //----------------------------------------------------------------------
        
    /**
     * A vector of UploadDirectives, one per upload directive in the script
     */
    public Vector getUploadDirectives()
    {
        // Returns the live vector. The next Preprocess empties this same object, so callers must
        // copy it to keep it.
        return m_vctUploads;
    }
    
    /**
     * The constructor
     */
    public PLSQLPreprocessor(AnnotationHandler annHandler)
    {
        //
        // Generate newline for the platform.
        //
        try
        {
            // The field is static, so every instance shares the last value read here.
            ms_szNewLine = System.getProperty("line.separator");
        }
        catch (Exception oException)
        {
            // Keep the current new-line string if the property can't be read.
        }
        // Get a reference to the current status manager
        m_stCurrent = Status.getStatus();
        m_annHandler = annHandler;
        m_vctUploads = new Vector();
    }

    /**
     * This method must be used in order to preprocess a Mann Script(text file with
     * tokens) and get a JDBC-compatible statement. The expected parameter is the annotation
     * containing the media object.
     * The result may be retrieved by calling GetJDBCStatement().
     * @param annMedia The annotation containing the media media object.
     * @param plFile   A reader specifying the plsql file to preprocess.
     */
    public void Preprocess(Annotation annMedia, Reader plFile)
        throws SyntaxException, ValueNotFoundException, IOException
    {        
        // Reset
        m_vctUploads.removeAllElements();
        // Output and uploads are both reset, so one instance can process several scripts in turn.
        m_sbOutput = new StringBuffer();

        // Create a file stream
        BufferedReader fh = null;
        Vector vLines;
        
        // create the file handle
        try { fh = new BufferedReader(plFile); }
        catch (Exception e) { m_stCurrent.ReportError((short) 1, e); 
        // If the reader cannot be wrapped, the output stays empty after the reset and no exception
        // reaches the caller.
        return;}
        
        // dump the file content in memory
        vLines = DumpFileToVector(fh);

        // Parse the lines
        parse(annMedia, vLines.elements());

    }

    //----------------------------------------------------------------------
    // Protected Methods
    //----------------------------------------------------------------------
    
    /**
     * This method will read from a file stream and return a vector of lines,
     * skipping comment lines.
     * @param inFile    A file stream.
     * @return Vector   A Vector of SQLLines containing file data
     * @exception IOException if the stream cannot be read
     */
    private Vector DumpFileToVector(BufferedReader inFile)
        throws IOException
    {
        SQLLine sql;
        Vector vReturn = new Vector();
        String szLine = null;
        int iLineNum = 0;
        
        while (true){
            // retrieve the next line
            try { szLine= inFile.readLine(); }
            catch (EOFException eof) { return vReturn; }
            catch (IOException ioe) { 
                m_stCurrent.Report((short) 0,"Warning: Non EOF IOException thrown"); 
                m_stCurrent.ReportError((short) 1,ioe);
                throw ioe;
            }
            if(szLine == null){
                // End of File
                return vReturn;
            }
            // Counted before the comment test, so line numbers in errors match the source even
            // though comment lines are dropped.
            ++iLineNum;
            if (!IsComment(szLine)){
                // valid line, create a new SQLLine.
                m_stCurrent.Report((short) 2,"Read a real line: " + szLine);
                sql = new SQLLine(szLine, iLineNum);
                vReturn.addElement(sql);
            } 
            else{
                // Skip Line
                m_stCurrent.Report((short) 2,"Read a comment line: " + szLine);
            }
        }
    }
    
    /**
     * Parse an Enumeration containing the set of Mann Tokens together with
     * additional formating/textual information.
     *
     * @param inMedia
     * @param inFile
     * @throws ValueNotFoundException
     * @throws IOException
     * @throws SyntaxException
     */
    private void parse (Annotation inMedia,
                        Enumeration inFile)
        throws SyntaxException, ValueNotFoundException, IOException
    {
        while (inFile.hasMoreElements()){
            // interpret the next line
            InterpretLine(inMedia, (SQLLine)inFile.nextElement(), inFile);
        }
    }
    
    /**
     * This method is called for a parse method to interpret each of the tokens in a line
     * of input text, this method is responsible for the main logic of the parser.
     * @param annMedia The annotation containing the media object invoking the parser.
     * @param sql      The line to process
     * @param file     The remaining lines to continue processing
     */
    private void InterpretLine(Annotation annMedia, SQLLine sql, Enumeration file) 
        throws SyntaxException, ValueNotFoundException, IOException
    {
       
       // dump string token to the stringbuffer
        String szLine = sql.GetContent();
        
        // blank lines only produce a new line in the output
        if (szLine.trim().length() == 0)
        {
            m_sbOutput.append(ms_szNewLine);
            return;
        }
        // Tokens are split on whitespace only. Directive operands therefore cannot contain spaces,
        // and tokens after the expected operands are ignored.
        StringTokenizer strtokStatement = new StringTokenizer(szLine);
        
        // Variable that holds the value of the token
        String szToken ="";
        
        try {
            // retrieve the first token
            szToken = nextToken(strtokStatement);
            // A directive is recognised only as the first token of its line, by exact match.
            // Anywhere else it goes through placeholder substitution like ordinary text.
            if (szToken.compareTo(SZ_ITERATE_DELIM_BEG) == 0) {
                // enter in interate block mode
                parseIterateBlock(annMedia,
                                  nextToken(strtokStatement),
                                  file,
                                  true);
    
            } 
            else if (szToken.compareTo(SZ_IFDEF_DELIM_BEG) == 0) {
                parseIfDefBlock(annMedia,
                                nextToken(strtokStatement),
                                file);
            } 
            else if (szToken.compareTo(SZ_IFEQUALS_DELIM_BEG) == 0) {
                parseIfEqualsBlock(annMedia,
                                   nextToken(strtokStatement),
                                   nextToken(strtokStatement),
                                   file);
            } 
            else if (szToken.compareTo(SZ_TRACK_DELIM_BEG) == 0) {
                parseIterateBlock(annMedia,
                                  nextToken(strtokStatement),
                                  file,
                                  false);
            } 
            else if (szToken.compareTo(SZ_UPLOAD_SRC) == 0) {
                parseUploadSource(annMedia, nextToken(strtokStatement));
            } 
            else if (szToken.compareTo(SZ_UPLOAD_XML) == 0) {
                parseUploadXML(annMedia, nextToken(strtokStatement));
            } 
            else {
                // Unquoted String
                String szTemp = replaceAttributes(annMedia, szLine);
                // append the processed line to the output StringBuffer
                m_sbOutput.append(szTemp + ms_szNewLine);
            } 
    
        } catch (ValueNotFoundException pe) { 
            // Wraps the error with the number and text of the line being interpreted. For a line
            // inside a block, this happens again at each enclosing opening line, so the outermost
            // cause names the outermost opening delimiter line.
            throw ValueNotFoundException.Create(sql, pe); 
        } 
        catch (SyntaxException pe){ 
            // Also catches the missing-argument error from nextToken, so a delimiter written
            // without its operand is reported with its line.
            throw SyntaxException.Create(sql,pe); 
        } 
    }
    
    /**
     * This method retrieves a block of code enclosed between the delimiters passed in parameter (i.e all the
     * lines after IF_DEF delimitor until the END_IF_DEF delimitor).
     * The delimiters can also be SZ_IFEQUALS_DELIM_BEG/END, SZ_ITERATE_DELIM_BEG/END or
     * SZ_TRACK_DELIM_BEG/END.
     * @param szDelBeg The name of the block start
     * @param szDelEnd The name of the block end
     * @param file     The remaining lines that will be parsed.
     * @param keepResults true to return the lines, false to return the block as a single string
     * @return A vector holding the block content (all the content between delimiters).
     * @exception SyntaxException if the ending delimiter is missing
     */
    private Vector GetBlockDelimitedBy(String szDelBeg, 
                                       String szDelEnd,
                                       Enumeration file)
        throws SyntaxException {
        return GetBlockDelimitedBy(szDelBeg, szDelEnd, true/*kept*/, file);
    }
    private Vector GetBlockDelimitedBy(String szDelBeg,
                                       String szDelEnd,
                                       boolean keepResults,
                                       Enumeration file)
        throws SyntaxException {
        /*** Description ********************************************************************************************
         *   This method is used to retrieve the body of a mann block that is delimited by szDelBeg and szDelEnd      
         *   (typically ${MANN_BEGIN_XXXX} ... ${MANN_END_XXXX}). Nested blocks are counted.
         ************************************************************************************************************
         *                                                                                                          *
         * Parameters                                                                                               *
         *                                                                                                          *
         *  szDelBeg -> beginning delimiter                                                                         *
         *  szDelEnd -> ending delimiter                                                                            *
         *  file     -> enumeration holding the rest of the lines                                                   *
         *                                                                                                          *
         ***** Code ***********************************************************************************************/

        SQLLine sqlline = null;
        Vector vectorReturn = new Vector();
        // Starts at 1 because the caller has already consumed the opening delimiter line. Example:
        // BEGIN (1), inner BEGIN (2), END (1), END (0 and stop). The inner pair stays in the
        // block.
        int iCount = 1;
        boolean bFinished = false;

        String szLine = null;
            
        // create the StringBuffer used as temporary que and the result
        StringBuffer result = new StringBuffer();

        // Add all the lines until we find the matching end
        // delimiter or the end of file. 
        while (file.hasMoreElements())
        {
            sqlline = (SQLLine)file.nextElement();
            szLine = sqlline.GetContent();

            // Only delimiters of the same kind as szDelBeg/szDelEnd are counted. Blocks of other
            // kinds pass through as ordinary lines and are handled when the block itself is
            // parsed. A delimiter counts when the trimmed line starts with it.
            if (szLine.trim().startsWith(szDelBeg))
            {
                ++iCount;
            }
            // The matching end line is consumed from the enumeration but never added to the
            // result.
            if (szLine.trim().startsWith(szDelEnd))
            {
                --iCount;
                if(iCount == 0){
                    // for debugging
                    m_stCurrent.Report((short) 2,"Finished Block");
                    bFinished = true;
                    break;
                }
            }
            // When lines are kept they stay SQLLine objects with their original numbers, so errors
            // inside the block still report the source line.
            if (keepResults)
            {
                vectorReturn.addElement(sqlline);
            }
            else
            {
                result.append(szLine + "\n");
            }
        }
        // This text is the annotation name in the error, e.g. "${MANN_BEGIN_IFDEF} ...
        // ${MANN_END_IFDEF}".
        szLine = szDelBeg + " ... " + szDelEnd;
        // On a missing end delimiter every remaining line has already been consumed.
        if (!bFinished)
        {
            // Bad bad bad: Missing an ending delimitor
            throw SyntaxException.Create(MANNPREPROC_ERR_MISSING_DELIM, new ExceptionInfo(szLine));
        }
        // In skip mode the whole body is returned as one String element joined with "\n". The
        // callers shown only use this mode to consume the lines.
        if (!keepResults)
        {
            vectorReturn.addElement(result.toString());
        }
        
        // return the block content, without the end of block delimitor
        return vectorReturn;
    }
        
    /**
     * Conditional logic for some block parsing
     * @exception SyntaxException if an error occurs
     * @exception ValueNotFoundException if an error occurs
     * @exception IOException if an error occurs
     */
    private void parseIfEqualsBlock(Annotation inMedia, String szAttributeFullPath, String szValue, Enumeration file)
        throws SyntaxException, ValueNotFoundException, IOException
    {
        m_stCurrent.Report((short) 2, "IfEquals block encountered: Comparing value of " + 
            szAttributeFullPath + " and " + szValue);
        
        // Retrieve the attribute in the annotation
        String szAttributeFullValue = (String)inMedia.getAttribute(szAttributeFullPath);
        
        m_stCurrent.Report((short) 2, "Value of " + szAttributeFullPath + " is " + szAttributeFullValue);
        // The attribute must be a String or null. The comparison is exact and case-sensitive. A
        // null or different value skips the block.
        if( (szAttributeFullValue != null) &&
            (szAttributeFullValue.compareTo(szValue) == 0) ){
            // parse the contents of the IFEQUALS block
            Vector vectorBlock = 
                GetBlockDelimitedBy(SZ_IFEQUALS_DELIM_BEG, 
                                    SZ_IFEQUALS_DELIM_END,
                                    file);
            parse(inMedia, vectorBlock.elements());
        }
        else
        {
            // skip block
            GetBlockDelimitedBy(SZ_IFEQUALS_DELIM_BEG, 
                                SZ_IFEQUALS_DELIM_END,
                                false,
                                file);
        }
    }
    
    /**
     * Conditional logic for some block parsing.
     * @param inMedia The annotation containing the media object.
     * @param szAttributeName The name of the attribute to test
     * @param file     The remaining lines to continue processing
     * @exception SyntaxException if an error occurs
     * @exception ValueNotFoundException if an error occurs
     * @exception IOException if an error occurs
     */
    private void parseIfDefBlock(Annotation inMedia, String szAttributeName, Enumeration file)
        throws SyntaxException, ValueNotFoundException, IOException
    {
        
        // Retrieve the attribute in the annotation
        Object oAttributeValue = inMedia.getAttribute(szAttributeName);
            
        // "Defined" means getAttribute returned non-null. Any non-null value, even an empty
        // string, enables the block.
        if (oAttributeValue == null) {
            // Skip block
            GetBlockDelimitedBy(SZ_IFDEF_DELIM_BEG, SZ_IFDEF_DELIM_END, false, file);

        } else {

            // Parse the contents of the ifdef block
            Vector vectorBlock = 
                GetBlockDelimitedBy(SZ_IFDEF_DELIM_BEG, 
                                    SZ_IFDEF_DELIM_END,
                                    file);
            parse(inMedia, vectorBlock.elements());
        }
        
    }
        
    /**
     * This method is repsonsible for the logic of parsing iterate blocks in the text.
     * @param inMedia The annotation containing the media object.
     * @param szAttributeName The name of the sub-annotation to iterate on.
     * @param file     The remaining lines to continue processing
     * @param iterate  true to iterate on all matching sub-annotations, false to track only the first
     * @exception SyntaxException if an error occurs
     * @exception ValueNotFoundException if an error occurs
     * @exception IOException if an error occurs
     */
    private void parseIterateBlock(Annotation inMedia, 
                                   String szAttributeName, 
                                   Enumeration file,
                                   boolean iterate)
        throws SyntaxException, ValueNotFoundException, IOException
    {
        Vector vectorBlock = null;
        // The block is read before the annotation name is checked, so its lines are consumed even
        // when the name is rejected.
        if (iterate) {
            vectorBlock = 
                GetBlockDelimitedBy(SZ_ITERATE_DELIM_BEG, SZ_ITERATE_DELIM_END,
                                    file);
        } else {
            vectorBlock = 
                GetBlockDelimitedBy(SZ_TRACK_DELIM_BEG, SZ_TRACK_DELIM_END,
                                    file);
        }
        
        // Check to make sure this is an annotation type that the handler knows.
        boolean bIsValidAnn = false;
        Enumeration annNames = null;
        // If the handler cannot list its names, its error is raised.
        try {
            annNames = m_annHandler.getAnnotationNames();
        } catch (AnnotatorException ex) {
            throw new SyntaxException("Fail to list the annotation names", ex);
        }
        if (annNames != null) {
            while(annNames.hasMoreElements()) {
                String annName = (String)annNames.nextElement();
                if (szAttributeName.equals(annName)) {
                    bIsValidAnn = true;
                    break;
                }
            }
        }
        if (!bIsValidAnn ) {
            throw SyntaxException.Create(MANNPREPROC_ERR_INVALID_ANN, new ExceptionInfo(szAttributeName));
        }
        //
        // Parse the block for each sub-annotation with the requested name.
        //
        Enumeration itSubAnnEnum = inMedia.getSubAnnotations();
        // Each matching sub-annotation gets the same block parsed against it, so placeholders
        // resolve against that sub-annotation. If none match, the block produces no output. Names
        // must match exactly.
        while (itSubAnnEnum.hasMoreElements())
        {
            Annotation tempAnnotation = (Annotation)itSubAnnEnum.nextElement();
            if (tempAnnotation.getName().compareTo(szAttributeName) != 0)
                continue;
            // elements() gives a fresh enumeration, so the stored block can be replayed for every
            // match.
            parse(tempAnnotation, vectorBlock.elements());
            // If we're tracking, we only care about the first Element here...
            if (!iterate) {
                // In track mode only the first sub-annotation with the name is used.
                break;
            }
        }
    }
        
    /**
     * This methods forces the uploading of the content of the media object to the database.
     * In practice, we just record an upload directive for the media source; the
     * uploads are retrieved through getUploadDirectives().
     * @param annMedia The annotation containing the media object.
     * @param szMediaAttribute The name of the attribute to upload (i.e TEXT, IMAGE, SCENE etc...)
     */
    private void parseUploadSource(Annotation annMedia, String szMediaAttribute)
    {
        // Format the statement that trims and binds the LOB
        String szTemp = "DBMS_LOB.TRIM(" + szMediaAttribute + ", 0); " + ms_szNewLine + "? := " + 
                        szMediaAttribute + ";" + ms_szNewLine;

        // Append the string to the current output
        m_sbOutput.append(szTemp);
        
        // Create an upload directive; the media size, when known, is passed
        //  along so the length of the source is available to the uploader.
        //
        String szMediaSourceURL = (String)annMedia.getAttribute("MEDIA_SOURCE_URL");
        // The LOB statements are written before this check, so they appear in the output even when
        // no directive is recorded.
        if (szMediaSourceURL == null)
        {
            // Cannot determine what I'm supposed to upload
            Status.Verbose("Unable to upload Media source for Annotation " +
                           annMedia.getClass());
            return;
        }
        UploadDirective directive = null;
        // MEDIA_SIZE must be a Long when present. Without it the directive length stays -1.
        Long llTemp = (Long)annMedia.getAttribute("MEDIA_SIZE");
        if (llTemp == null)
        {
            directive = new UploadDirective(szMediaSourceURL, false);
        }
        else
        {
            directive = 
                new UploadDirective(szMediaSourceURL,llTemp.longValue(),false);
        }
        // Inserting at size() appends, so directives stay in script order.
        m_vctUploads.insertElementAt(directive, m_vctUploads.size());
    }

    /**
     * This method will export the annotation to XML and add it to the list of
     * upload directives.
     * @param annMedia The annotation to be exported to xml
     * @param szMediaAttribute The name of the attribute to upload (i.e TEXT, IMAGE, SCENE etc...)
     */
    private void parseUploadXML(Annotation annMedia, String szMediaAttribute)
    {
        // Format the statement that trims and binds the LOB
        String szTemp = "DBMS_LOB.TRIM(" + szMediaAttribute + ", 0); " + ms_szNewLine + "? := " + 
                        szMediaAttribute + ";" + ms_szNewLine;

        // Append the string to the current output
        m_sbOutput.append(szTemp);
        
        // Create an upload directive holding the actual XML.
        StringWriter strWriter = new StringWriter();
        m_annHandler.exportToXML(strWriter, annMedia);
        String szXML = strWriter.toString();
        // Here the source is the XML text itself, and the length counts its characters.
        UploadDirective directive = 
            new UploadDirective(szXML,szXML.length(),true);
        m_vctUploads.insertElementAt(directive, m_vctUploads.size());
    }

    /**
     * This method exports the annotation to XML and appends it to the output
     * as a series of calls to the given procedure, one per chunk of text.
     * @param annMedia The annotation to be embedded as XML
     * @param szMediaAttribute The name of the procedure receiving the XML chunks
     */
    private void parseInsertAnnXML(Annotation annMedia, String szMediaAttribute)
    {
        // Get the annotation as an XML string
        StringWriter strWriter = new StringWriter();
        m_annHandler.exportToXML(strWriter, annMedia);
        String ann =  strWriter.toString();
        
        // alter all strings to SQL-compatible text strings
        StringBuffer sbAnn = new StringBuffer();
        int insertAt = alterQuotes(ann, sbAnn);

        // The string may be too long for a single statement, so it is
        // cut into chunks of about 31000 characters, each appended
        // one after the previous.
        int iStringSize = sbAnn.toString().length() - insertAt;
        String szTemp = "";

        int iMaxCharsToAppend = 31000;
        StringBuffer sToAppend = new StringBuffer("");
        StringReader strReader = new StringReader(sbAnn.toString());
        BufferedReader buffReader = new BufferedReader(strReader);
        String szLine = null;
        try {szLine = buffReader.readLine();} catch (Exception e) {}
        while (szLine != null)
        {
            // avoid duplicate \n\n
            if (szLine.length() != 0) sToAppend.append(szLine + ms_szNewLine);
            
            if (sToAppend.length() > iMaxCharsToAppend){
                // append to the result
                m_sbOutput.append(szTemp +
                                  szMediaAttribute + "(" +
                                  "LENGTH('" + sToAppend + "')" +
                                  ", '" + sToAppend + "');\n");
                // clear the string to append
                sToAppend.setLength(0);
            }
            
            // read the next line
            try {szLine = buffReader.readLine();} 
            catch (Exception e) {m_stCurrent.ReportError((short) 1,e);}
        }
        
        // append the remaining text
        m_sbOutput.append(szTemp +
                          szMediaAttribute + "(" +
                          "LENGTH('" + sToAppend + "')" +
                          ", '" + sToAppend + "');\n");
    }
    
    /**
     * This method retrieves the next token from a tokenizer. It will throw
     * a SyntaxException if there is no more tokens in the string.
     * @param strtokInput A string broken into tokens
     * @return String A new Token String or exception if there are no more tokens
     */
    private String nextToken(StringTokenizer strtokInput)
            throws SyntaxException
    {
        String szToken = null;

        try {
            szToken = strtokInput.nextToken();
        } catch (NoSuchElementException e) {
            //Missing arguments whith a command
            throw SyntaxException.Create(MANNPREPROC_ERR_MISSING_ARG, null);
        }

        return szToken;
    }

    /**
     * Retrieve the JDBC-compatible sql statement generated from the parsing of
     * the script.
     * @return The jdbc statement
     */
    public String GetJDBCStatement()
    {
        // Valid only after Preprocess has run. Before that the buffer has not been created.
        return m_sbOutput.toString();
    }
    
    /**
     * This method tests if the trimmed contents of the string is a comment and should not 
     * be parsed. Comments are typically designated using rem or -- at the start.
     * @param szLine The string to test
     * @return b true if szLine is a comment.
     */
    private static boolean IsComment(String szLine)
    {
        // catch init errors
        if (szLine == null) return true;
        // A line is a comment when its trimmed text starts with "--", or with the word "rem" or
        // "REM" (alone or followed by white space), so "remaining := 1;" is kept, and "Rem" is
        // not matched.
        return (szLine.trim().startsWith("--") || szLine.trim().matches("(rem|REM)(\\s.*)?"));
    }
        
    /**
     * This method doubles every single quote so that Oracle won't take them as
     * delimiter, and drops carriage returns.
     * @param szIn The input sql string
     * @param sbOut The output corrected sql string
     * @return The number of quotes in the string
     */
    private int alterQuotes(String szIn, StringBuffer sbOut)
    {  
        
        int iCurPos = 0;
        int iSize = 0;
        int iCount = 0;
        char cThis;
        StringBuffer sbTemp = new StringBuffer();
        
        iSize = szIn.length();
        
        for(iCurPos = 0; iCurPos < iSize; ++iCurPos )
        { 
            cThis = szIn.charAt(iCurPos);
            // A quote is appended here and again by the general append below, since it is not
            // '\r', so it comes out doubled. "it's\r\n" becomes "it''s\n" and the method returns
            // 1.
            if (cThis == '\'')
            {
                // double the quote
                sbTemp.append(cThis);
                ++iCount;
            }
            // /r
            if (cThis != '\r')
                sbTemp.append(cThis);
            
        }
        sbOut.append(sbTemp.toString());
        
        return iCount;
    }
    
    /**
     * Replaces each ${name} or ${(method)name} placeholder in the line by the
     * value of the attribute, optionally converted through the named method.
     */
    private String replaceAttributes(Annotation inMedia, String inLine)
        throws SyntaxException, ValueNotFoundException {
        StringBuffer sbBuffer = new StringBuffer();
        int iCursor = 0;
        int iLength = inLine.length();
        while( iCursor < iLength ) {
            // Characters other than '$' are copied unchanged.
            char cThis = inLine.charAt(iCursor++);
            if( cThis != '$') {
                sbBuffer.append(cThis);
                continue;
            }
            // We've encountered a '$' ... 
            //  1. Gobble up '{'
            //  2. Find closing '}'
            // A '$' not followed by '{', or at the end of the line, is copied unchanged.
            if( iCursor < iLength && inLine.charAt(iCursor) == '{') {
                // eat the '{'
                iCursor++;
                int iStartToken = iCursor;
                // The token ends at the first '}' after the '{', so braces cannot nest inside a
                // placeholder. For "a ${TITLE} b" the token is "TITLE" and the output keeps "a "
                // and " b" around the substituted value.
                int iEndToken = inLine.indexOf('}', iStartToken);
                if( iEndToken == -1) {
                    throw SyntaxException.Create(MANNPREPROC_ERR_MISSING_BRAC, null);
                }
                String f_sztoken = inLine.substring(iStartToken, iEndToken);
                String f_szTypeCastName = null;
                String f_szType = null;
                if( f_sztoken != null ) {
                    // A leading "(name)" selects a conversion method. "${(fmt)TITLE}" gives method
                    // name "fmt" and attribute name "TITLE".
                    if( f_sztoken.startsWith("(")) {
                        // Then we have a typecast on this... must retrieve 2 fields
                        int iFieldTypeEnd = f_sztoken.indexOf(')');
                        // With no ')', the whole token, including the '(', is used as the
                        // attribute name and no method is called.
                        if( iFieldTypeEnd < 0) {
                            // No closing parenthesis: use the whole token as the name
                            f_szType = f_sztoken;
                        } else {
                            f_szTypeCastName=f_sztoken.substring(1,iFieldTypeEnd);
                            f_szType = f_sztoken.substring(iFieldTypeEnd + 1, f_sztoken.length());
                        }
                    } else {
                        // we just have one field
                        f_szType = f_sztoken;
                    }
                }
                
                Object f_oAttribute = null;
                // Without a conversion the attribute object is used as is. A null attribute
                // becomes an empty string, never an error.
                if( f_szTypeCastName == null) {
                    // just retrieve the value, no type-casting.
                    f_oAttribute = inMedia.getAttribute(f_szType);
                } else {
                    
                    try {
                        // Retrieve the value...
                        Object oAttributeValue = inMedia.getAttribute(f_szType);
                    
                        // A missing attribute with a conversion method substitutes nothing. The
                        // method is not called at all in that case.
                        if( oAttributeValue == null ) {
                            // 
                            // Hack to prevent an exception with typecasting.
                            f_oAttribute = null;
                            Status.Trace(f_szType + " with casting " +
                                         f_szTypeCastName +
                                         " returns nothing for current annotation.");
                        }
                        else
                        {
                            //
                            // Invoke the method named by the typecast on the
                            //  attribute value, passing the annotation if the
                            //  method accepts one, i.e., u(Annotation)
                            //
                            Class oAttributeClass = oAttributeValue.getClass();
                            Method oGetUMethod = null;
                            Object[] oParameters = null;
                            String szGetUMethod = f_szTypeCastName;
                            try
                            {
                                // Only methods declared on the value's own runtime class are
                                // found, not inherited ones. The overload taking an Annotation is
                                // tried first and receives the annotation being processed. The
                                // no-argument form is tried only if that overload is absent.
                                oGetUMethod = 
                                    oAttributeClass.getDeclaredMethod(szGetUMethod, ANNOTATION_CLASS);
                                oParameters = new Object[] { inMedia };
                            } 
                            catch (NoSuchMethodException e1)
                            {
                                // Try invoking the method without parameters
                                Status.Trace(szGetUMethod + "(Annotation) is not found. Try to invoke "
                                + szGetUMethod + "()");
                                // If neither overload exists, this lookup throws
                                // NoSuchMethodException, which the outer handler turns into a
                                // SyntaxException naming the placeholder.
                                oGetUMethod = 
                                    oAttributeClass.getDeclaredMethod(szGetUMethod);
                                oParameters = new Object[] {};
                            }
        
                            // Whatever the method returns becomes the substituted value. A null
                            // return is substituted as an empty string further down.
                            f_oAttribute = 
                                oGetUMethod.invoke(oAttributeValue, oParameters);
                        }
                        
                    } catch (NoSuchMethodException e) {
                        throw 
                            new SyntaxException("Fail to cast the attribute" + f_sztoken,
                                                new AnnotatorException(e));
                    } catch (SecurityException e) {
                        throw 
                            new SyntaxException("Fail to cast the attribute" + f_sztoken, 
                                                new AnnotatorException(e));
                    } catch (IllegalAccessException e) {
                        throw 
                            new SyntaxException("Fail to cast the attribute" + f_sztoken, 
                                                new AnnotatorException(e));
                    } catch (IllegalArgumentException e) {
                        throw 
                            new SyntaxException("Fail to cast the attribute" + f_sztoken, 
                                                new AnnotatorException(e));
                    } catch (InvocationTargetException e) {
                        throw 
                            new SyntaxException("Fail to cast the attribute" + f_sztoken + ": " +
                                                e.getTargetException().getMessage(), 
                                                new AnnotatorException(e));
                    } catch (NullPointerException e) {
                        f_oAttribute = null;
                        Status.Trace(f_szType + " with casting " +
                                     f_szTypeCastName +
                                     " returns nothing for current annotation.");
                    }
                } // typecast name end
                
                // The value is turned into text with toString() and then has its quotes doubled,
                // so it can sit inside a quoted SQL literal. O'Brien becomes O''Brien.
                String f_szStringAttribute = (f_oAttribute == null) ? "" : f_oAttribute.toString();
                
                // alter quotes and cram string into stringbuffer
                StringBuffer f_szAlteredQuotes = new StringBuffer();
                alterQuotes(f_szStringAttribute, f_szAlteredQuotes);
                if( f_szAlteredQuotes != null )
                    sbBuffer.append(f_szAlteredQuotes.toString());
                
                // Update Cursor + Move past the '}'
                iCursor = iEndToken + 1;
            } // if for finding '{'
            else
                sbBuffer.append(cThis);

        } // end while loop
        
        return sbBuffer.toString();
    }   
}
