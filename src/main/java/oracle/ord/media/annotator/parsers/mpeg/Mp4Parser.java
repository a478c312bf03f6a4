package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;

/**
 * Entry class to parsing mp4 file format
 */
public class Mp4Parser extends Parser
{
    /**
     * Parse the multimedia format, extracting all available metadata,
     * structured by track and stream and filling a previously provided
     * annotation object.
     *
     * @throws ParserException if any error occurs while parsing
     */
    public void parse()
        throws ParserException
    {
        //invoke root atom to parse
        try
        {
          // The root atom is sized from the stream length, so an unknown or non-positive length
          // cannot be parsed.
          if(!m_madisResource.lengthSupported()
               || m_madisResource.length() <= 0)
          {
            throw new ParserException(
               "fail to get length of stream or stream length is 0");
          }

          // The root has no FourCC and a header size of 0 because it spans the whole stream rather
          // than a real atom.
          m_rootAtom = new Mp4RootAtom(null, m_madisResource.length(), 0, this);
          m_lBytesRead = m_rootAtom.parseAtom(m_madisResource);
        }
        catch(IOException ioEx)
        {
          // The ParserException carries no cause, so the status report is the only place the
          // IOException detail goes.
          m_sStatus.ReportError((short) 1, ioEx);
          throw new ParserException("ParseAtom failed");
        }

        // Saving and printing run only after a successful parse; any exception above skips them.
        saveToAnnotation();
        print();
    }

    /**
     * Extract track samples (frames)
     *
     * @throws ParserException if any error occurs while extracting samples
     */
    public void extractSamples()
        throws ParserException
    {
        m_sStatus.Report(
            (short) 0, "Mp4Parser currently does not support any sample extraction.");

        // The task is still marked done so progress completes, although nothing is extracted.
        m_annTaskMan.done();
    }

    /**
     * Get the number of bytes read while parsing
     *
     * @return long The number of bytes parsed
     */
    public long getBytesRead()
    {
        // Stays 0 until parse has succeeded.
        return m_lBytesRead;
    }

    /**
     * Indicate the parser whether or not the sample (frame) can
     *  be extracted given the annotation
     *
     * @param annSamples Annotation
     * @return boolean true if it can extract, false otherwise
     */
    public boolean isExtractable(Annotation annSamples)
    {
        // Always false, matching extractSamples, which extracts nothing.
        return false;
    }

    /**
     * Save all parsed information to Annotation
     *
     */
    public void saveToAnnotation()
    {
        // m_rootAtom is null until parse has run. The factory is set before saving because track
        // atoms create their sub-annotations from it.
        m_rootAtom.setAnnotationFactory(m_annFactory);
        m_rootAtom.saveIntoAnnotation(m_annInst);
    }

    /**
     * print out atom information
     */
    public void print()
    {
        m_rootAtom.print();
    }

    /**
     * set the boolean value which mean the parser parsed moov atom
     */
    public void setBMoovFound()
    {
          // Set from the Mp4MoovAtom constructor, when moov is dispatched and before its children
          // are parsed.
          m_bFoundMoov = true;
    }

    /**
     * Get the boolean value indicate if moov atom parsed
     *
     * @return true if moov atom parsed
     */
    public boolean getBMoovFound()
    {
          return m_bFoundMoov;
    }

    /**
     * Get the root atom
     *
     * @return Mp4RootAtom root atom after parsing
     */
    Mp4RootAtom getRootAtom()
    {
        // Mp4StsdAtom reaches through this during parsing, so it is only non-null once parse has
        // created the root.
        return m_rootAtom;
    }

    /**
     * Create string with stream encoding from byte array.
     *
     * @param byBytes byte array
     * @return String string with stream encoding
     */
    String createStringWithStreamEncoding(byte[] byBytes)
    {
        return m_madisResource.createStringWithStreamEncoding(byBytes);
    }

    /**
     * root atom
     */
    private Mp4RootAtom m_rootAtom = null;

    /**
     * number of bytes read after parsing
     */
    private long m_lBytesRead = 0L;

    /**
     * default value of boolean is false
     */
    private boolean m_bFoundMoov = false;
}
