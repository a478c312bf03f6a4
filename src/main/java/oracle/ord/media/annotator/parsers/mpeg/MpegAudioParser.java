/*
 * Reads an MPEG-1 or MPEG-2 audio stream frame by frame to collect format properties, frame count
 * and duration, plus ID3v1 title, artist, album, year, comment, track and genre, then stores them
 * as annotation attributes. parse skips a leading ID3v2 tag, then loops over parseHeader,
 * getFrameSize and a skip over each frame body until an exception ends the loop. parseHeader
 * reports a trailing ID3v1 tag or Lyrics3 block by throwing TAGException or LYRICSException, and
 * parse then reads the tag with parseID3; an EOFException is the normal end. The header fields
 * decoded by parseHeader are kept in instance fields that getFrameSize, parseID3 and
 * saveToAnnotation read afterwards, so parseHeader must run before them.
 */
package oracle.ord.media.annotator.parsers.mpeg;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;

import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

public class MpegAudioParser extends Parser 
{   
    /**
     * Thrown by parseHeader when a Lyrics3 block follows the audio on a stream that cannot seek;
     * parse catches it and reads the ID3v1 tag from the stream's last 128 bytes.
     */
    public static class LYRICSException 
        extends Exception
    {
            public LYRICSException() 
        {
        }

            public LYRICSException(String detailMessage) 
        {
                super("LYRICS Exception: " + detailMessage );
        }
    }

    /**
     * Thrown by parseHeader when an ID3v1 tag is reached; parse catches it and reads the remaining
     * tag fields from the current stream position.
     */
    public static class TAGException
        extends Exception
    {
            public TAGException() 
        {
        }

            public TAGException(String detailMessage) 
        {
                super( "TAG Exception: " + detailMessage );
        }
    }

	/**
	 * Bytes consumed by one readInt of a frame header; parse subtracts it from the frame size
	 * because the header has already been read.
	 */
	private final static int  MPEG_1_AUDIO_HEADER_SIZE     = 4;

    /**
     * Only the top three bytes are compared, so the low byte of m_iHeader holds the first byte
     * after the tag mark, which parseID3 uses as the title's first character.
     */
    private final static int  MPEG_1_AUDIO_TAG             = 0x54414700;
    private final static int  MPEG_1_AUDIO_TAG_MASK        = 0xFFFFFF00;

    /**
     * The masked-off low byte is the ID3v2 major version, read in the same word as the identifier.
     */
    private final static int  MPEG_1_AUDIO_ID3V2_TAG       = 0x49443300;
    private final static int  MPEG_1_AUDIO_ID3V2_TAG_MASK  = 0xFFFFFF00;

    /**
     * The sync check requires the top 12 bits of the header word to be set.
     */
    private final static int  MPEG_1_AUDIO_SYNCCODE        = 0xFFF00000;
    private final static int  MPEG_1_AUDIO_SYNCCODE_MASK   = 0xFFF00000;

    /**
     * Each mask selects one header field; parseHeader shifts the masked value down by the position
     * of the mask's lowest bit, for example by 12 for the bitrate and by 10 for the sample
     * frequency.
     */
    private final static int  MPEG_1_AUDIO_ID_MASK         = 0x00080000;
    private final static int  MPEG_1_AUDIO_LAYER_MASK      = 0x00060000;
    private final static int  MPEG_1_AUDIO_PROTECT_MASK    = 0x00010000;
    private final static int  MPEG_1_AUDIO_BITRATE_MASK    = 0x0000F000;
    private final static int  MPEG_1_AUDIO_SAMP_FREQ_MASK  = 0x00000C00;
    private final static int  MPEG_1_AUDIO_PADDING_MASK    = 0x00000200;
    private final static int  MPEG_1_AUDIO_PRIVATE_MASK    = 0x00000100;
    private final static int  MPEG_1_AUDIO_MODE_MASK       = 0x000000C0;
    private final static int  MPEG_1_AUDIO_MODE_EXT_MASK   = 0x00000030;
    private final static int  MPEG_1_AUDIO_COPYRIGHT       = 0x00000008;
    private final static int  MPEG_1_AUDIO_ORIG_COPY       = 0x00000004;
    private final static int  MPEG_1_AUDIO_EMPHASIS        = 0x00000003;

    /**
     * Raw values of the two-bit layer field, in reverse order of the layer number; the value 0 is
     * reserved and rejected by parseHeader.
     */
    private final static int  MPEG_1_AUDIO_LAYER_3         = 0x01;
    private final static int  MPEG_1_AUDIO_LAYER_2         = 0x02;
    private final static int  MPEG_1_AUDIO_LAYER_1         = 0x03;

    /**
     * When true, parseHeader accepts bitrate index 0 for one header and then clears the flag.
     */
    private boolean           m_bFree           = false;
    private int               m_iPreviousNext   = -1;
    private int               m_iCurrentNext    = -1;
    private int               m_iBitIndex       = 0;    // Bit offset of the syncword within the read words

    /**
     * Last word read by parseHeader or resynchronize; parseID3 takes the first title character
     * from its low byte.
     */
    private int               m_iHeader;                // Header Structure
    private int               m_iID;                    // ID                           ( 1 = MPEG1, 0 = MPEG2 )

    private int               m_iBitsPerSample;
    private int               m_iSampleRate;            // Input Sampling Rate
    private int m_iBitRate;           // Bit rate in kbit/s
    private int m_iChannelCount;              // Number of channels in file.
    private int               m_iLayer;                 // Layer code                   ( 1 = Layer III ... 3 = Layer I ) 
    private String            m_szFormat;               // Layer as String              ( "Layer I", "Layer II", "Layer III" )
    private String            m_szFormatCode;           // Layer as String              ( "LAYER1", "LAYER2", "LAYER3" )
    private boolean           m_bPadding;               // Padding bit 
    private int               m_iFrames;                // Number of frames in file.
    /**
     * Running duration in milliseconds, because frame bits divided by a rate in kbit/s give
     * milliseconds; saveToAnnotation stores it with a timescale of 1000.
     */
    private long              m_lDuration;

    /**
     * -1 means no track number; saveToAnnotation skips the attribute in that case.
     */
    private int               m_iTrackNum       = -1;   // Album Track Number
    private String            m_szSongTitle     = null; // Song Title
    private String            m_szArtist        = null; // Artist
    private String            m_szAlbum         = null; // Album
    private String            m_szYear          = null; // Year
    private String            m_szComments      = null; // Comments
    private byte              m_bGenre          = -1;   // Genre
    
    // Number of words read while resynchronizing
    private int               m_iNumNexts = 0;

    /**
     * I/O failures during the ID3v2 skip, the frame loop or tag reading are rethrown as
     * ParserException; the attributes are saved only after the loop ends normally or a trailing
     * tag was read.
     */
    public void parse() 
        throws ParserException 
    {
        int                     iSkip;                      // Frame Size 

        m_iFrames   = 0;
        m_lDuration = 0;

        m_madisResource.startBlock();
        m_annTaskMan.setTask( 0, 1000000 );
        m_annTaskMan.setTaskCurrent( 0, "Parsing MPEG Audio File" );

        // skip an ID3v2 tag at the start of the stream
        try 
        {
            int footerPresent;

            long v2TagSize;
            v2TagSize = 0;

            // The mark lets reset rewind over the four bytes read by the check below when no ID3v2
            // tag is present, so parseHeader reads them again as the first frame header.
            m_madisResource.mark( 10 );

            if ( ( (m_madisResource.readInt()) & MPEG_1_AUDIO_ID3V2_TAG_MASK ) == MPEG_1_AUDIO_ID3V2_TAG )
            {
                // we have an id3v2 tag.

                // the major version was read together with the tag id; skip the revision byte.
                m_madisResource.skipBytes( 1 );

                // read flags and set values.
                footerPresent = (m_madisResource.readByte()) & 0x10;
                // Normalises the footer flag, bit 0x10 of the flags byte, to 0 or 1.
                if (footerPresent != 0) footerPresent = 1;

                // get the next four bytes for our tag size. 
                // each byte contributes its lower 7 bits only.
                for ( int i = 0; i < 4; i ++ )
                {
                    // Builds a 28-bit size from four 7-bit groups; for example, size bytes 00 00
                    // 02 01 give (2 << 7) | 1 = 257.
                    v2TagSize = v2TagSize << 7;
                    v2TagSize |= m_madisResource.readByte() & 0x7F;
                }

                // compensate for the footer:
                if (footerPresent != 0) v2TagSize += 10;
                
                // The 10 header bytes are already consumed (4 + 1 + 1 + 4), so skipping the size,
                // plus 10 for a footer, lands on the first byte after the tag.
                m_madisResource.skipBytes( v2TagSize );
            }
            else
                m_madisResource.reset();
        }
        catch ( IOException e ) 
        {
            throw new ParserException( "Parsing or skipping ID3V2 tag failed: ", e );
        }
        
        try 
        {   
            // The loop has no exit condition; it ends only through an exception from parseHeader,
            // skipBytes or the stream, which the catch blocks below sort into normal end, tag
            // reading or failure.
            for ( int i = 0; true; i++ ) 
            {
                parseHeader();
                // Frame size in bytes, including the 4 header bytes.
                iSkip = getFrameSize(); 
                
                m_annTaskMan.setTaskCurrent( i ); 
    
                // The header bytes are already consumed; when m_iBitIndex is nonzero parseHeader
                // read a second word, so 4 more bytes are subtracted. Example: a 418-byte frame
                // with m_iBitIndex 0 skips 414 bytes.
                m_madisResource.skipBytes( iSkip - MPEG_1_AUDIO_HEADER_SIZE - ((m_iBitIndex != 0) ? 4 : 0) ); 

                m_iFrames ++;
                // Bytes times 8 over kbit/s gives milliseconds, truncated per frame: 418 * 8 / 128
                // = 3344 / 128 = 26 ms, dropping the 0.125 ms remainder of that frame.
                m_lDuration += iSkip * 8 / m_iBitRate;

                printHeader(); 
            }
        }
        catch ( TAGException e ) 
        {      
            try {
                // Reads the tag from the current position, which parseHeader left just after the
                // word holding the tag mark and the first title byte.
                parseID3( m_madisResource );
            } 
            catch ( EOFException e1 ) 
            {
                throw new ParserException( "Parsing ID3 tag failed: EOF encounterd", e1 );
            }
            catch ( IOException f ) 
            {
                throw new ParserException( "Parsing ID3 tag failed", f );
            }
        }
        catch ( LYRICSException e ) 
        {   
            // The final 128 bytes are treated as the ID3v1 tag behind the Lyrics3 block and are
            // wrapped in a separate stream for parseID3.
            byte[ ] arrBytes = readUntilEOF();

            MADataInputStream id3Stream = new MADataInputStream(
                                          new ByteArrayInputStream( arrBytes ),
                                          m_madisResource.getCharEncoding() );

            try {
                // Reloads m_iHeader from the tag's first word so parseID3 finds the first title
                // byte in its low byte, as on the TAGException path.
                m_iHeader = id3Stream.readInt();
                parseID3( id3Stream );
                // The stream is closed on each exit path, and failures to close are ignored.
                try{ id3Stream.close(); } catch( Exception g ){};
            } 
            catch ( EOFException f ) 
            {   
                try{ id3Stream.close(); } catch( Exception g ){};
                throw new ParserException( "Parsing ID3 tag failed: EOF encounterd", f );
            }
            catch ( IOException f ) 
            {
                try{ id3Stream.close(); } catch( Exception g ){};
                throw new ParserException( "Parsing ID3 tag failed: ", f );
            }
            try{ id3Stream.close(); } catch( Exception g ){};
        }
        catch ( EOFException e ) { }
        catch ( IOException e ) 
        {
            throw new ParserException( "Parsing Header failed: ", e );
        }
        // Reached after the end of the stream or after a trailing tag was read; an EOFException
        // from the frame loop is swallowed as the normal end.
        Status.Trace( "Number of Frames: " + m_iFrames );
        printHeader();

        m_annTaskMan.done();  
        // saveToAnnotation reads the fields left by the last parsed header, so format values come
        // from the final frame, not from all frames.
        saveToAnnotation();
    }

    public void saveToAnnotation() 
    {
        // Get System Name
        if( m_iID == 1 ) m_annInst.setAttribute( "MEDIA_SOURCE_FILE_FORMAT", "MPEG1 Audio (ISO/IEC 11172-3)" );
        else             m_annInst.setAttribute( "MEDIA_SOURCE_FILE_FORMAT", "MPEG2 Audio (ISO/IEC 13818-3)" );
        m_annInst.setAttribute( "MEDIA_SOURCE_FILE_FORMAT_CODE", "MPGA" );

        m_annInst.setAttribute( "MEDIA_FORMAT_ENCODING",      m_szFormat );
        m_annInst.setAttribute( "MEDIA_FORMAT_ENCODING_CODE", m_szFormatCode );

        // Converts kbit/s to bit/s; 128 becomes 128000.
        m_annInst.setAttribute( "MEDIA_BITRATE",              new Long( m_iBitRate * 1000 ) );

        m_annInst.setAttribute( "AUDIO_SAMPLE_RATE",          new Integer ( m_iSampleRate ) );

        m_annInst.setAttribute( "AUDIO_NUM_CHANNELS",         new Integer ( m_iChannelCount ) );
        // A timescale of 1000 matches m_lDuration being counted in milliseconds.
        m_annInst.setAttribute( "MEDIA_TIMESCALE",  new Float( 1000f ) );
        m_annInst.setAttribute( "MEDIA_DURATION", new TimeCodeString( m_lDuration, 1000f ) );

        // parseHeader never fills m_iBitsPerSample, so any existing bits-per-sample value is
        // removed instead.
        m_annInst.removeAttribute( "AUDIO_BITS_PER_SAMPLE" );

        // Album is set only when non-blank, whereas the other tag strings are set whenever
        // parseID3 assigned them, even if they hold only padding.
        if( m_szAlbum != null && m_szAlbum.trim().length() != 0 ) m_annInst.setAttribute( "AUDIO_CD_TRACK_ALBUM", m_szAlbum );
        // -1 is the initial value and is also set when the byte before the last comment byte is
        // not zero.
        if( m_iTrackNum != -1 ) 
        {
            m_annInst.setAttribute( "MEDIA_TRACK_ID", new Integer( m_iTrackNum ) );            
        }
        if( m_szSongTitle != null )  m_annInst.setAttribute( "MEDIA_TITLE",                    m_szSongTitle );
        if( m_szArtist    != null )  m_annInst.setAttribute( "AUDIO_ARTIST",                   m_szArtist    );
        if( m_szYear      != null )  m_annInst.setAttribute( "MEDIA_CONTENT_DATE",             m_szYear      );
        if( m_szComments  != null )  m_annInst.setAttribute( "MEDIA_USER_DATA",                m_szComments  );
    }

    /**
     * Reports that sample extraction is not supported and marks the task done without reading the
     * stream.
     */
    public void extractSamples() throws ParserException
    {       
        m_sStatus.Report( (short) 0, "Mpg1AudioParser currently does not support any sample " 
                                        +"extraction."    );

        m_annTaskMan.done();
    }
    
    // searches the header for a 12bit syncword and returns the bit index where it starts.
    private int searchSyncword(int header) {
        // Bits are numbered from 0 at the sign bit to 31 at the lowest bit; count tracks the
        // current run of set bits, and syncIdx the position just after the last clear bit, which
        // is the start of that run.
        int syncCodeMask = 0x7FFFFFFF;
        int count = 0;
        int syncIdx = 0;
        
        // a set sign bit counts as the first bit of the syncword
        if(header < 0)
        {
            header&=syncCodeMask; //clear sign bit
            count++;
        }
        
        // j is the bit position tested by iStart, running from 1 at 0x40000000 down to 31 at 0x1.
        int j = 1;
        int iStart = 0x40000000;
        while (iStart > 0)
        {
          if( (header & iStart) != 0)
          {
              count ++;
          }
          else
          {
              syncIdx = j + 1;
              count = 0;
          }
          
          // Returns at the first run of 12 set bits. Example: 0x0FFF1234 has clear bits 0 to 3, so
          // syncIdx becomes 4, and bits 4 to 15 bring count to 12 at j = 15, returning 4;
          // 0xFFF01234 returns 0.
          if (count == 12)
          {
              return syncIdx;
          }
          iStart >>= 1;
          j++;
        }
    
        // Without a full run, the result is the start of the trailing run of set bits, which may
        // hold only part of a syncword; if bit 31 is clear the result is 32.
        return syncIdx;
    }
    
    // tests the searchSyncword function
    private void testSearchSyncword()
    {
        // Traces the results for six fixed words; it changes no parser state.
        Status.Trace("searchSyncword(0xFFF01234) = " + searchSyncword(0xFFF01234));
        Status.Trace("searchSyncword(0x0FFF1234) = " + searchSyncword(0x0FFF1234));
        Status.Trace("searchSyncword(0x00F01234) = " + searchSyncword(0x00F01234));
        Status.Trace("searchSyncword(0x03FFC234) = " + searchSyncword(0x03FFC234));
        Status.Trace("searchSyncword(0x01FFE234) = " + searchSyncword(0x01FFE234));
        Status.Trace("searchSyncword(0x01FFD234) = " + searchSyncword(0x01FFD234));
    }
    
    // re-synchronizes m_iHeader so that it starts at the syncword.
    private void resynchronize() throws IOException
    {
        // syncIdx is how far m_iHeader must shift left to bring the syncword to the top.
        int syncIdx = searchSyncword(m_iHeader);
        Status.Trace("Found bit index at " + syncIdx);
        
        // Each call consumes one more word; m_iNumNexts counts them across recursive calls.
        int iNext  = m_madisResource.readInt();
        m_iNumNexts++;
        Status.Trace("iNext is " + Integer.toHexString(iNext));
        
        // An index of 20 or less leaves at least 12 bits from the index to the end of the word,
        // and searchSyncword returns such an index only after a full run, so the syncword is
        // complete in m_iHeader.
        if (syncIdx <= 20)
        {
            m_iBitIndex = syncIdx;
            Status.Trace("old m_iHeader is " + Integer.toHexString(m_iHeader));
            // Combines m_iHeader shifted left by the index with the next word shifted right by 32
            // minus the index; the index stays in m_iBitIndex so parseHeader combines later words
            // the same way.
            m_iHeader = m_iHeader << m_iBitIndex | iNext >> 32 - m_iBitIndex;
            Status.Trace("new m_iHeader is " + Integer.toHexString(m_iHeader));
        }
        else
        { 
            // the syncword would continue into the next word; it must start with set bits
            if(iNext >= 0)
            {
                // A clear top bit in the next word breaks the partial syncword, so the search
                // restarts with that word as the header, and each restart reads another word.
                m_iHeader = iNext;
                resynchronize();
            }
            else
            {
                // bitFillIdx is how many syncword bits must come from the next word: with syncIdx
                // 26, six bits lie in m_iHeader, so 12 - 6 = 6 more are needed.
                int bitFillIdx = 12 - (32-syncIdx);
                int t_iHeader = iNext >> 32 - bitFillIdx;
                // Because iNext is negative, the arithmetic shift gives -1 only when all its top
                // bitFillIdx bits are set; with bitFillIdx 6, iNext >> 26 is -1 only if the top
                // six bits are set.
                if( (t_iHeader) != -1)
                {
                    m_iHeader = iNext;
                    resynchronize();
                }
                else
                {
                    // The syncword spans both words, so the header is combined the same way as in
                    // the first branch.
                    m_iBitIndex = syncIdx;
                    m_iHeader = m_iHeader << m_iBitIndex | iNext >> 32 - m_iBitIndex;            
                }
            }
        }
    }
    
    //Parse MPEG1/2 Audio Header
    private void parseHeader() 
        throws IOException, TAGException, LYRICSException, ParserException 
    {
        // Reads the next header word; an EOFException here ends the frame loop in parse.
        m_iHeader = m_madisResource.readInt();

        // A nonzero m_iBitIndex means frames are offset from word boundaries, so two words are
        // read and combined to align the header.
        if (m_iBitIndex != 0)
        {
            // back track the first part of the header
            int iNext = m_madisResource.readInt();
            m_iHeader = m_iHeader << m_iBitIndex | iNext >> 32 - m_iBitIndex;
        }

        // Any word without the top 12 bits set is treated as the end of the audio frames or as a
        // loss of sync.
        if( ( m_iHeader & MPEG_1_AUDIO_SYNCCODE_MASK ) != MPEG_1_AUDIO_SYNCCODE )
        {
            // On a stream that cannot seek, only the current word can be checked for a trailing
            // block; on a seekable stream the end of the stream is inspected instead.
            if(!m_madisResource.seekSupported())
            {
                // a Lyrics3 block starts with "LYRICSBEGIN"
                int iHeader = 0x4C595249;
                int iTag    = 0x43534245;
                int iTagEnd = 0x47494E00;
                if(m_iHeader == iHeader)
                {
                    // mark and reset make the two-word look-ahead non-consuming, so the stream
                    // stays just after the first Lyrics3 word.
                    m_madisResource.mark(8);
                    int i1 = m_madisResource.readInt();
                    int i2 = m_madisResource.readInt();
                    m_madisResource.reset();
                    // The second word only needs to contain the bits set in iTagEnd, so its low
                    // byte is not compared.
                    if(i1 == iTag && (i2 & iTagEnd) == iTagEnd)
                        throw new LYRICSException();
                }

                if( ( m_iHeader & MPEG_1_AUDIO_TAG_MASK ) == MPEG_1_AUDIO_TAG ) //Check for ID3 Tag string
                { 
                    Status.Trace("ID3 TAG mark encountered.");
                    throw new TAGException();
                }

                Status.Verbose("Stream off sync at 0x" 
                       + Long.toHexString(m_madisResource.getBytesRead())
                       + " with header = 0x" + Integer.toHexString(m_iHeader));
                
                throw new ParserException( "Invalid word read as Syncword: 0x" 
                                    + Integer.toHexString( m_iHeader ) );
            }

            // pos is the offset just after the rejected word and is used only for the duration
            // estimate below.
            long pos = m_madisResource.getPos();
            // 0x8f is 143 bytes: a 6-character size, a 9-character marker, then the 128-byte ID3v1
            // tag at length minus 128, whose first word is read into m_iHeader.
            m_madisResource.seek(m_madisResource.length()-0x8f);
            String szSize = m_madisResource.readString(6, "ASCII");
            String szTest = m_madisResource.readString(9, "ASCII");
            m_iHeader = m_madisResource.readInt();

            if( ( m_iHeader & MPEG_1_AUDIO_TAG_MASK ) == MPEG_1_AUDIO_TAG ) //Check for ID3 Tag string
            { 
                Status.Trace("ID3 TAG mark encountered.");
                long length = m_madisResource.length() - 0x80; // Last 128 bytes only include an ID3 tag
                if(szTest.equalsIgnoreCase("LYRICS200"))
                {
                    // a LYRICS200 block precedes the ID3 tag
                    int x = Integer.parseInt(szSize);
                    // The six-character size is parsed as a decimal byte count, so length then
                    // marks where the Lyrics3 block starts; a non-numeric size throws
                    // NumberFormatException, which parse does not catch.
                    length -= (long)(x);
                }

                // Bytes between here and the tag are counted only if they exceed one second of
                // audio at the current bitrate. Example: 128 kbit/s gives 16000 bytes. They are
                // timed at that bitrate, so before the first frame they are not counted.
                if (m_iBitRate != 0 && length - pos > m_iBitRate * 1000 / 8)
                    m_lDuration += (length - pos) * 8 / m_iBitRate;

                // parse then reads the tag from the current position, just after the tag's first
                // word, so any frames between pos and the tag are not parsed.
                throw new TAGException();
            }

            // A seekable stream whose tail lacks the tag mark fails here, with its position
            // already moved near the end.
            throw new ParserException( "Invalid word read as Syncword: 0x" 
                                + Integer.toHexString( m_iHeader ) );
        } 

        // Example header 0xFFFB9064: ID is 1, so iVer_Idx is 0 and the MPEG-1 table rows are used.
        m_iID             = ( m_iHeader & MPEG_1_AUDIO_ID_MASK      ) >> 19;
        int iVer_Idx      = 1 - m_iID;

        // For 0xFFFB9064 the layer field is 1, meaning Layer III, which gives iLayer_Idx 2, "Layer
        // III" and "LAYER3".
        m_iLayer = ( m_iHeader & MPEG_1_AUDIO_LAYER_MASK   ) >> 17;

        if( m_iLayer <= 0 ) 
            throw new ParserException( "Reserved layer encountered, layer=" + m_iLayer );

        int iLayer_Idx    = 3 - m_iLayer; // Layer I - 0, Layer II - 1, Layer III - 2
        m_szFormat        = new String( "Layer " );

        for( int i = 0; i <= iLayer_Idx; i++ ) m_szFormat = m_szFormat + "I";

        m_szFormatCode = new String( "LAYER" + ( iLayer_Idx + 1 ) );

        int iRate         = ( m_iHeader & MPEG_1_AUDIO_BITRATE_MASK   ) >> 12; // Array Index

        // Index 15 is rejected before the table lookup, because each bitrate row has only 15
        // entries.
        if( iRate >= 0x0F ) 
            throw new ParserException( "Forbidden bitrate index encountered, index=" + iRate );
        // Index 0 is refused unless m_bFree is set, and the flag is cleared for every header that
        // passes this check.
        if( iRate <= 0 && !m_bFree )
            throw new ParserException( "Free bitrate index encountered, index=" + iRate );
        
        m_bFree = false;

        // For 0xFFFB9064 the bitrate index is 9, and ms_arrBitRate[0][2][9] is 128 kbit/s.
        m_iBitRate = ms_arrBitRate[iVer_Idx][iLayer_Idx][iRate];

        int iSampleRate   = ( m_iHeader & MPEG_1_AUDIO_SAMP_FREQ_MASK ) >> 10;

        // Index 3 is rejected because each sample-rate row has only three entries.
        if( iSampleRate == 3 ) 
            throw new ParserException( "Reserved sample index encountered, index=" + iSampleRate );

        // For 0xFFFB9064 the index is 0, giving 44100 Hz.
        m_iSampleRate = ms_arrSampFreq[iVer_Idx][iSampleRate];

        int iMode         = ( m_iHeader & MPEG_1_AUDIO_MODE_MASK       ) >> 6;

        // The two-bit mode has four values, all handled: 3 is single channel, and 0 to 2 carry two
        // channels. For 0xFFFB9064 the mode is 1, so the count is 2.
        switch( iMode ) 
        {
            case MPEG_1_AUDIO_CHAN_STEREO:
            case MPEG_1_AUDIO_CHAN_DUAL:
            case MPEG_1_AUDIO_CHAN_JOINT:
                m_iChannelCount = 2;
                break;

            case MPEG_1_AUDIO_CHAN_SINGLE:
                m_iChannelCount = 1;
                break;
        }

        // For 0xFFFB9064 bit 9 is clear, so there is no padding.
        m_bPadding = ( ( ( ( m_iHeader & MPEG_1_AUDIO_PADDING_MASK )  >> 9 ) == 1 )?true:false ); 
    }

    /**
     * Computes the frame length in bytes from the fields set by parseHeader: coefficient times bit
     * rate in bit/s divided by sample rate, plus one padding slot, times the slot size.
     */
    private int getFrameSize() 
    {
        int iSkip         = 0;
        int iCoefficient  = 0;
        int iSlotSize     = 0;

        // parseHeader rejects layer 0, so one of the three cases always matches.
        switch( m_iLayer )
        {
            case MPEG_1_AUDIO_LAYER_3: 
                // MPEG-2 (m_iID 0) uses 72 instead of 144, but only for Layer III.
                if( m_iID == 1 ) 
                {
                    iCoefficient = 144;
                } 
                else 
                {
                    iCoefficient = 72;
                }
                iSlotSize = 1;
                break;
            case MPEG_1_AUDIO_LAYER_2:
                iCoefficient = 144;
                iSlotSize = 1;
                break;
            case MPEG_1_AUDIO_LAYER_1:
                iCoefficient = 12;
                iSlotSize = 4;
                break;
        }
        
        // Example: MPEG-1 Layer III at 128 kbit/s and 44100 Hz gives 144 * 128000 / 44100 = 417
        // after truncation, and padding makes it 418; even 448 kbit/s keeps the product well
        // within int range.
        iSkip = iCoefficient * m_iBitRate * 1000 / m_iSampleRate;   

        // In Layer I, the slot length is 4 bytes.
        // In Layer II and Layer III, the slot itself is 1 byte.
        if( m_bPadding ) 
        {
            iSkip++;
        }

        return iSkip * iSlotSize;
    }

    // returns the last 128 bytes of the stream
    private byte[] readUntilEOF()
    {
        // prevBlock keeps the previous 128-byte block so the tail can span two blocks.
        byte[ ] prevBlock = null;
        byte[ ] lastBytes = new byte[128];

        try
        {
            while (true)
            {
                m_madisResource.startBlock(128L);
                byte[ ] currBlock = m_madisResource.readByteArray(128);

                // A nonzero getLeft after the read is treated as the stream ending inside this
                // block, with 128 - left bytes of real data.
                long left = m_madisResource.getLeft();
                if (left != 0)
                {
                    //Found EOF.
                    int size = 128 - (int)left;
                    // Example: left 28 gives size 100 and pos 28, so the result is the last 28
                    // bytes of prevBlock followed by the first 100 bytes of currBlock.
                    int pos  = 128 - size; 

                    for ( int i = 0; i < pos; i++) lastBytes[i] = prevBlock[i+size];
                    for ( int i = 0; i < size; i++) lastBytes[i+pos] = currBlock[i];
                    return lastBytes;
                }
                prevBlock = currBlock;
            }
        }
        catch (IOException e)
        {
        }
        // Reached only when an IOException ends the loop, in which case the returned array has not
        // been filled from the stream.
        return lastBytes;
    }

    /**
     * Reads the fixed ID3v1 layout that follows the three-byte tag mark: 30-byte title, whose
     * first byte comes from the low byte of m_iHeader, 30-byte artist, 30-byte album, 4-byte year,
     * 28-byte comment, two bytes holding either a zero and a track number or the last two comment
     * characters, and a genre byte, 128 bytes in all with the mark.
     */
    private void parseID3( MADataInputStream id3Stream ) 
        throws IOException 
    {
        byte headerByte = 0;
        byte arrByte[ ];
        
        String enc = "ASCII";
        arrByte = new byte[1];
        arrByte[0] = (byte)( m_iHeader & 0x000000FF );
        m_szSongTitle = MADataInputStream.createString(arrByte, enc);
        m_szSongTitle = m_szSongTitle + id3Stream.readString( 29, enc );
        m_szArtist    = id3Stream.readString( 30, enc );
        m_szAlbum     = id3Stream.readString( 30, enc );
        m_szYear      = id3Stream.readString(  4, enc );
        m_szComments  = id3Stream.readString( 28, enc );
        headerByte    = id3Stream.readByte( );

        // A zero byte before the last comment byte marks a track number in the following byte;
        // otherwise both bytes belong to a 30-character comment and no track is stored.
        if( headerByte == 0 ) 
        {
            m_iTrackNum = id3Stream.readUnsignedByte();
        } 
        else 
        {
            arrByte = new byte[2];
            arrByte[0] = headerByte;
            arrByte[1] = id3Stream.readByte( );
            m_szComments += MADataInputStream.createString(arrByte, enc);
            m_iTrackNum = -1;
        }
        // m_bGenre is stored but saveToAnnotation does not pass it on.
        m_bGenre = id3Stream.readByte( ); 
    }

    /**
     * Traces the fields from the most recent header; parse calls it after each frame and once more
     * after the loop.
     */
    private void printHeader()
    {
        Status.Trace( "Frame: "
                        + "Header: 0x" 
                        + Integer.toHexString( m_iHeader ) + " " 
                        + "Layer: " 
                        + m_szFormat + " " 
                        + "Bit Rate: " 
                        + m_iBitRate + " " 
                        + "Sample Rate: " 
                        + m_iSampleRate + " " 
                        + "Padding: " 
                        + m_bPadding );
    }
    
    /**
     * Bit rates in kbit/s, indexed as [version index][layer index][bitrate index], where version
     * index 0 is MPEG-1 and layer index 0 is Layer I; entry 0 is the free-format slot.
     */
    private static int[][][] ms_arrBitRate = 
    {
        {   // V1
            {     0, 32, 64, 96,128,160,192,224,256,288,320,352,384,416,448 }, // Layer 1
            {     0, 32, 48, 56, 64, 80, 96,112,128,160,192,224,256,320,384 }, // Layer 2
            {     0, 32, 40, 48, 56, 64, 80, 96,112,128,160,192,224,256,320 }  // Layer 3
        },
        {  // V2
            {     0, 32, 48, 56, 64, 80, 96,112,128,144,160,176,192,224,256 }, // Layer 1
            {     0,  8, 16, 24, 32, 40, 48, 56, 64, 80, 96,112,128,144,160 }, // Layer 2
            {     0,  8, 16, 24, 32, 40, 48, 56, 64, 80, 96,112,128,144,160 }  // Layer 3
        }
    };

    /**
     * Sample rates in Hz, indexed by version index and the two-bit sample-rate field.
     */
    private static int[][] ms_arrSampFreq = 
    {
        { 44100, 48000, 32000 }, // V1
        { 22050, 24000, 16000 }  // V2
    };

    /**
     * Values of the two-bit mode field, compared after it is shifted down by 6.
     */
    private static final byte MPEG_1_AUDIO_CHAN_SINGLE    = 0x03;
    private static final byte MPEG_1_AUDIO_CHAN_DUAL      = 0x02;
    private static final byte MPEG_1_AUDIO_CHAN_JOINT     = 0x01;
    private static final byte MPEG_1_AUDIO_CHAN_STEREO    = 0x00; 
}
