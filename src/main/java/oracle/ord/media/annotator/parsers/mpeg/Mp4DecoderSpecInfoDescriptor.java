package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

/**
 * Decoder specific information descriptor
 */
public class Mp4DecoderSpecInfoDescriptor extends Mp4Descriptor
{
    // constants for determining object type

    private static final int  INTEGER_BIT_LEN                      = 32;

    /**
     * objectTypeIndication values that parseDescriptor switches on; any other value is skipped
     * unparsed.
     */
    private static final byte OBJECT_TYPE_ISO_IEC_14496_2          = 0x20;

    private static final byte OBJECT_TYPE_ISO_IEC_14496_3          = 0x40;

    /**
     * Start codes are compared as whole 32-bit words, including the 0x000001 prefix.
     */
    private static final int  VISUAL_OBJECT_SEQUENCE_START_CODE    = 0x1B0;

    private static final int  VISUAL_OBJECT_SEQUENCE_END_CODE      = 0x1B1;

    private static final int  USER_DATA_START_CODE                 = 0x1B2;

    private static final int  VISUAL_OBJECT_START_CODE             = 0x1B5;

    /**
     * Masks off the low 5 bits, so any code from 0x100 to 0x11F counts as a video object start
     * code.
     */
    private static final int  VIDEO_OBJECT_START_CODE_MASK         = 0xFFFFFFE0;

    private static final int  VIDEO_OBJECT_START_CODE              = 0x100;

    /**
     * Masks off the low 4 bits, so 0x120 to 0x12F are all accepted as a video object layer start
     * code.
     */
    private static final int  VIDEO_OBJECT_LAYER_START_CODE_MASK   = 0xFFFFFFF0;

    private static final int  VIDEO_OBJECT_LAYER_START_CODE        = 0x120;

    private static final int  VISUAL_OBJECT_TYPE_VIDEO_ID          = 1;

    // object type - audio/video
    private int               m_iObjTypeIndication;

    // media type
    private int               m_iMediaType                         = -1;

    // boolean to check if properties are set
    private boolean m_bAttributesSet                       = false;

    // audio properties

    private String            m_sAudioObjType;

    private int               m_iSamplingFrequency;

    private int               m_iChannels;

    // video properties

    private String            m_sVisualProfile;

    private String            m_sVisualObjType;

    private String            m_sVideoFormat;

    private String            m_sVideoObjType;

    private String            m_sAspectRatio                       = null;

    private int               m_iParWidth;

    private int               m_iParHeight;

    // index tables

    private static String[]   ms_arrAudioObjType          = {
            "Null",
            "AAC main",
            "AAC LC",
            "AAC SSR",
            "AAC LTP",
            null,
            "AAC Scalable",
            "TwinVQ", "CELP", "HVXC", null, null,
            "TTSI", "Main synthetic", "Wavetable synthesis", "General MIDI",
            "Algorithm Synthesis and Audio FX", "ER AAC LC", null,
            "ER AAC LTP", "ER AAC scalable", "ER TwinVQ", "ER BSAC",
            "ER AAC LD", "ER CELP", "ER HVXC", "ER HILN",
            "ER Parametric", null, null, null, null     };

    /**
     * Indexed by the 4-bit sampling frequency index; e.g. index 4 gives 44100. Indexes 13 and 14
     * are rejected and 15 means an explicit 24-bit rate, so the -1 entries are never returned.
     */
    private static int[]      ms_arrSampFreq            = {
            96000,
            88200,
            64000,
            48000,
            44100,
            32000,
            24000,
            22050,
            16000,
            12000,
            11025,
            8000,
            7350,
            -1, -1, -1                                       };

    /**
     * Indexed by channel configuration 1 to 7; configuration 7 maps to 8 channels, the others to
     * themselves.
     */
    private static int[]      ms_arrChannels            = { 0, 1, 2, 3, 4, 5, 6,
            8                                               };

    /**
     * Indexed by the 4-bit visual object type; only 1 to 5 pass the check, so the leading null is
     * never used.
     */
    private static String[]   ms_arrVisualObjType = {
            null,
            "video ID",
            "still texture ID",
            "mesh ID",
            "FBA ID",
            "3D mesh ID"          };

    /**
     * Indexed by the 3-bit video format; 6 and 7 are rejected before lookup.
     */
    private static String[]   ms_arrVideoFormat       = {
            "Component",
            "PAL",
            "NTSC",
            "SECAM",
            "MAC",
            "Unspecified video format",
            null,
            null                  };

    /**
     * Indexed by the 8-bit video object type indication; only 1 to 14 are accepted.
     */
    private static String[]   ms_arrVideoObjType      = {
            null,
            "Simple Object Type",
            "Simple Scalable Object Type",
            "Core Object Type",
            "Main Object Type",
            "N-bit Object Type",
            "Basic Anim. 2D Texture",
            "Anim, 2D Mesh",
            "Simple Face",
            "Still Scalable Texture",
            "Advanced Real Tiem Simple",
            "Core Scalable",
            "Advanced Coding Efficiency",
            "Advanced Scalable Texture",
            "Simple FBA"     };

    /**
     * Indexed by aspect ratio info 1 to 5; 15 takes the extended width and height instead.
     */
    private static String[]   ms_arrAspectRatio       = { null,
            "1:1 (square)",
            "12:11 (625-type for 4:3 picture)",
            "10:11 (525-type for 4:3 picture)",
            "16:11 (625-type strtched for 16:9 picture)",
            "40:33 (525-type stretched for 16:9 picture)"
                                                                  };

    /**
     * Parallel to ms_arrLevelLimit, both indexed by profile 0 to 13. Each name ends in a space so
     * the level can be appended, e.g. profile 0 level 3 gives "Simple Profile/Level 3".
     */
    private static String[]   ms_arrProfile       = {
            "Simple Profile/Level ",
            "Simple Scalable Profile/Level ",
            "Core Profile/Level ",
            "Main Profile/Level ",
            "N-bit Profile/Level ",
            "Scalable Texture Profile/Level ",
            "Simple Face Animation Profile/Level ",
            "Basic Animated Texture Profile/Level ",
            "Hybrid Profile/Level ",
            "Advanced Real Time Simple Profile/Level ",
            "Core Scalable Profile/Level ",
            "Advanced Coding Efficiency Profile/Level ",
            "Advanced Core Profile/Level ",
            "Advanced Scalable Texture/Level "          };

    /**
     * Highest valid level for each profile in ms_arrProfile; a level above it, or level 0, is
     * rejected.
     */
    private static int[]      ms_arrLevelLimit    = { 3, 2, 2, 4, 2, 1, 4, 2, 2,
            4, 3, 4, 2, 3                                    };

    // bit reading variables

    private byte              m_bCurrentByte;

    /**
     * Bits of m_bCurrentByte already consumed, counted from the most significant bit; 0 to 7
     * between calls.
     */
    private int               m_iBytePos;

    /**
     * MASK_ARRAY[p] keeps the low 8 - p bits, those not yet consumed at position p; e.g. p = 3
     * gives 31.
     */
    private static final int[] MASK_ARRAY                  = { 255, 127, 63, 31,
            15, 7, 3, 1                                      };

    /**
     * MPEG-4 descriptor object which handles the decoder specific info fields
     * of the audio/video ES descriptor
     * @param iDescTag descriptor tag
     * @param iDescSize descriptor length
     * @param iObjTypeIndication object type code
     * @param mp4Parser the parser of this descriptor
     */
    public Mp4DecoderSpecInfoDescriptor(int iDescTag, int iDescSize,
                                        int iObjTypeIndication,
                                        Mp4Parser mp4Parser)
    {

        super(iDescTag, iDescSize, mp4Parser);
        m_iObjTypeIndication = iObjTypeIndication;
    }

    /**
     * Returns the encapsulated audio/video media type
     * @return the type audio/video of the media type
     */
    public int getMediaType()
    {
        // -1 until a parse sets it: 0 audio, 1 non-video visual object, 2 video. Unknown object
        // types and a missing visual sequence start code leave it at -1.
        return m_iMediaType;
    }

    /**
     * Parse descriptor contents into annotation
     * @param dataStream the media input
     * @return iDescSize descriptor's size
     * @exception IOException in case of invalid mp4 descriptor
     */
    public long parseDescriptor(MADataInputStream dataStream) throws IOException
    {
        Status.Trace(
                "Descriptor.ParseDescriptor",
                "Descriptor type = " + m_iDescTag +
                ", Descriptor size = " + m_iDescSize);

        long lBytesRead;

        // An empty payload is left alone: no parse, no skip and no attributes.
        if (m_iSizeLeft > 0)
        {
            switch (m_iObjTypeIndication)
            {
                // Media type for visual data is set inside parseVisualObject; without a sequence
                // start code it stays -1 and nothing is saved even though attributes are marked
                // set.
                case OBJECT_TYPE_ISO_IEC_14496_2: // video object type ISO/IEC
                                                  // 14496-2
                    // parse video specific info into annotation
                    lBytesRead = parseVisualObjectSequence(dataStream);
                    // Only the bytes the sub-parser consumed are subtracted, so the following skip
                    // ends at this descriptor's end. An IOException from the sub-parser propagates
                    // before that skip.
                    m_bAttributesSet = true;
                    // skip remaining data in box
                    dataStream.skip(m_iSizeLeft - lBytesRead);

                    break;
                // Media type is set to audio before parsing, so it stays 0 even if
                // parseAudioSpecificConfig throws.
                case OBJECT_TYPE_ISO_IEC_14496_3: // audio object type ISO/IEC
                                                  // 14496-3
                    // parse audio specific info into annotation
                    m_iMediaType = 0;
                    lBytesRead = parseAudioSpecificConfig(dataStream);
                    m_bAttributesSet = true;
                    // skip remaining data in box
                    dataStream.skip(m_iSizeLeft - lBytesRead);

                    break;
                default:
                    // Unknown object types skip the whole payload and leave attributes unset.
                    dataStream.skip(m_iSizeLeft);
                    break;
            }
        }
        // Always reports the declared size, however many bytes were parsed.
        return m_iDescSize;
    }

    /**
     * Visual object sequence data
     */
    private long parseVisualObjectSequence(MADataInputStream dataStream) throws
            IOException
    {
        byte bByte;

        int iProfile;

        int iLevel;

        int iObjectStartCode;

        // Counted from before the start code, so the result includes it and any user data; on a
        // mismatch only the 4 bytes of the readInt are reported.
        long lStartByteReaden = dataStream.getBytesRead();

        // parse video specific info
        // getting and verifying the visualObjectSequenceStartCode
        if (dataStream.readInt() != VISUAL_OBJECT_SEQUENCE_START_CODE)
        {
            // ignore mdata
            return INTEGER_BIT_LEN / 8;
        }

        // getting profile_and_level_indication
        bByte = dataStream.readByte();

        // most significant 4 bits indicates profile
        iProfile = (bByte & 0xF0) >> 4;
        // least significant 4 bits indicates level
        iLevel = bByte & 0xF;

        // Profile indexes ms_arrLevelLimit, so the profile bound must be tested before the level
        // lookup.
        if ((iProfile > 13) // reserved profile
            || (iLevel == 0) // reserved level
            || (iLevel > ms_arrLevelLimit[iProfile]))
        {
            throw new IOException(
                    "Reserved value for Profile/Level indication: " +
                    bByte);
        }

        // adding profile and level to m_sVisualProfile
        if ((iProfile == 6) // index for "Simple Face Animation Profile"
            && (iLevel > 2)) // level>2 means "Simple FBA"
        {
            // Levels 3 and 4 of profile 6 are reported as Simple FBA levels 1 and 2.
            m_sVisualProfile = "Simple FBA Profile/Level " + (iLevel - 2);
        }
        else
        {
            m_sVisualProfile = ms_arrProfile[iProfile] + iLevel;
        }

        // seek for visual object start marker or a user data marker which may
        // preceed the visual object start marker
        iObjectStartCode = dataStream.readInt();

        // Any number of user data blocks may sit before the visual object start code; each skip
        // returns the next start code.
        while (iObjectStartCode == USER_DATA_START_CODE)
        {
            iObjectStartCode = skipUserData(dataStream);
        }

        // verifying the visualObjectStartCode
        if (iObjectStartCode != VISUAL_OBJECT_START_CODE)
        {
            throw new IOException("Invalid Visual object start code");
        }
        // Media type is decided inside parseVisualObject from the object type.
        parseVisualObject(dataStream);

        // Can include one byte the bit reader read ahead when a field ended on a byte boundary.
        return dataStream.getBytesRead() - lStartByteReaden;
    }

    /**
     * Visual object data
     */
    private void parseVisualObject(MADataInputStream dataStream) throws
            IOException
    {
        int iObjectType;

        // a 8 bit byte used as cache for the bit reading
        byte bCurrentByte = 0;

        int iObjectStartCode;

        bCurrentByte = dataStream.readByte();
        // Bit reading starts at the most significant bit of the byte just read.
        startBitReading(bCurrentByte, 0);

        // next bit is visualObjectIdentifier
        if (getNextNBits(dataStream, 1) != 0) // visualObjectIdentifier==1
        {
            // skip stuff: visual_object_ver_id and visual_object_priority
            skipNextNBits(dataStream, 7);
        }
        // next 4 bits is visual_object_type
        iObjectType = getNextNBits(dataStream, 4);
        // The table has entries 0 to 5; 0 and 6 to 15 are rejected so the lookup stays in range.
        if ((iObjectType == 0) || (iObjectType >= 6))
        // reserved types
        {
            throw new IOException("Reserved Visual Object Type");
        }
        m_sVisualObjType = ms_arrVisualObjType[iObjectType];
        if (iObjectType == VISUAL_OBJECT_TYPE_VIDEO_ID)
        {
            m_iMediaType = 2;
            // parse video signal type
            if (getNextNBits(dataStream, 1) != 0) // video signal type flag
            {
                // getting format info
                iObjectType = getNextNBits(dataStream, 3);
                if (iObjectType >= 6) // reserved formats
                {
                    throw new IOException("Reserved Video Format");
                }
                m_sVideoFormat = ms_arrVideoFormat[iObjectType];
                // skip full range
                getNextNBits(dataStream, 1);
                // skip color operating parameters
                if (getNextNBits(dataStream, 1) != 0)
                {
                    // Colour primaries, transfer characteristics and matrix coefficients, 8 bits
                    // each.
                    skipNextNBits(dataStream, 24);
                }
            }
            // Bits left in the cached byte are dropped; the next readInt starts at the byte after
            // it.
            stopBitReading();

            // seek user data
            iObjectStartCode = dataStream.readInt();
            while (iObjectStartCode == USER_DATA_START_CODE)
            {
                iObjectStartCode = skipUserData(dataStream);
            }
            // verifying video object start code
            if ((iObjectStartCode & VIDEO_OBJECT_START_CODE_MASK) !=
                VIDEO_OBJECT_START_CODE)
            {
                throw new IOException("invalid video object start code");
            }

            parseVideoObjectLayer(dataStream);
        }
        else // other visual object types: only profile and type are kept
        {
            // Other object types keep only profile and visual object type; nothing more is read,
            // so the caller's skip covers the rest.
            m_iMediaType = 1;
        }
    }

    /**
     * VideoObjectLayer data
     */
    private void parseVideoObjectLayer(MADataInputStream dataStream) throws
            IOException
    {
        int iObjectStartCode;

        int iAspectRatio;

        int iTypeCode;

        byte bCurrentByte;

        iObjectStartCode = dataStream.readInt();
        if ((iObjectStartCode & VIDEO_OBJECT_LAYER_START_CODE_MASK) !=
            VIDEO_OBJECT_LAYER_START_CODE)
        {
            // Without a layer start code the video object type and aspect ratio stay unset;
            // saveIntoAnnotation then passes a null object type and an aspect ratio of "0:0".
            return;
        }
        bCurrentByte = dataStream.readByte();
        startBitReading(bCurrentByte, 0);
        // random access flag
        skipNextNBits(dataStream, 1);
        // get type code
        if (((iTypeCode = getNextNBits(dataStream, 8)) == 0) ||
            (iTypeCode >= 15))
        {
            throw new IOException(
                    "Reserved video object type");
        }

        // Only codes 1 to 14 reach here, matching the table's 15 entries.
        m_sVideoObjType = ms_arrVideoObjType[iTypeCode];

        // skip is_old_id and vo_priority
        if (getNextNBits(dataStream, 1) == 1) // is_old_id
        {
            // 4-bit version id and 3-bit priority follow the flag.
            skipNextNBits(dataStream, 7); // is_old_id and vo_priority
        }
        // aspect ratio info
        iAspectRatio = getNextNBits(dataStream, 4);

        // 15 is the extended pixel aspect ratio with explicit 8-bit width and height, e.g. 16 and
        // 11 give "16:11" in saveIntoAnnotation; m_sAspectRatio stays null.
        if (iAspectRatio == 15)
        {
            m_iParWidth = getNextNBits(dataStream, 8);
            m_iParHeight = getNextNBits(dataStream, 8);
        }
        else if ((iAspectRatio == 0) || // forbidden 0
                 (iAspectRatio >= 6))
        {
            throw new IOException(
                    "Forbidden or reserved aspect ratio info");
        }
        else
        {
            m_sAspectRatio = ms_arrAspectRatio[iAspectRatio];
        }
        stopBitReading();
    }

    // bit reading methods

    /**
     * Start bit reading process
     */
    private void startBitReading(byte currentByte, int bytePos)
    {
        // bytePos is the number of leading bits of currentByte already consumed; callers here
        // always pass 0.
        m_bCurrentByte = currentByte;
        m_iBytePos = bytePos;
    }

    /**
     * Return the current byte
     */
    private int stopBitReading()
    {
        // No bits are pushed back to the stream, so the unread rest of the cached byte is lost.
        return m_bCurrentByte;
    }

    /**
     * Skip the next n bits from input
     */
    private void skipNextNBits(MADataInputStream in, int n_bits) throws
            IOException
    {
        // number of bits between current postion and the next byte
        int iBitsLeft = Byte.SIZE - m_iBytePos;

        // When n_bits reaches the byte's end exactly, the next byte is still read, so a skip
        // ending on a boundary consumes one more stream byte.
        while (iBitsLeft <= n_bits)
        {

            // reading next byte from ISO stream
            n_bits -= iBitsLeft;

            // setting the current byte
            m_bCurrentByte = in.readByte();
            m_iBytePos = 0;

            iBitsLeft = Byte.SIZE - m_iBytePos;
        }

        // advancing this byte
        m_iBytePos += n_bits;
    }

    /**
     * Get the next n bits from input
     */
    private int getNextNBits(MADataInputStream in, int n_bits) throws IOException
    {
        // Bits are returned most significant first. E.g. from position 5, reading 4 bits gives the
        // 3 low bits of the cached byte then the top bit of the next, leaving position 1. Calls
        // here read at most 24 bits, which fits in an int.
        int iValue = 0;

        // number of bits between current position and the next byte
        int iBitsLeft = Byte.SIZE - m_iBytePos;

        // reading next byte from ISO stream
        while (iBitsLeft <= n_bits)
        {

            // adding the current var to iValue
            iValue = (iValue << iBitsLeft) +
                     ((m_bCurrentByte & MASK_ARRAY[m_iBytePos]));
            n_bits -= iBitsLeft;

            // setting the current byte
            m_bCurrentByte = in.readByte();
            // reseting byte position
            m_iBytePos = 0;

            iBitsLeft = Byte.SIZE - m_iBytePos;
        }

        // adding the remaining bits
        if (n_bits > 0)
        {
            // Shifts in all remaining bits of the byte, then drops those beyond n_bits.
            iValue = iValue << iBitsLeft;
            iValue += (m_bCurrentByte & MASK_ARRAY[m_iBytePos]);
            iValue = iValue >> (iBitsLeft - n_bits);
        }

        // advancing this byte
        m_iBytePos += n_bits;

        return iValue;
    }

    /**
     * Skip user data
     */
    private int skipUserData(MADataInputStream dataStream) throws IOException
    {
        // Called after a user data start code; scans byte by byte for the next 0x000001 prefix.
        int iPattern = 0;

        // get pattern
        for (int i = 0; i < 3; i++)
        {
            iPattern = (iPattern << 8) | (dataStream.readByte() & 0x00FF);
        }
        // skip data until seeing a new marker with pattern 0x000001
        while (iPattern != 0x000001)
        {
            // A sliding 24-bit window; it ends only on a prefix match or when a read throws. The
            // result is the prefix plus the next byte, e.g. 0x000001B5.
            iPattern = ((iPattern & 0xFFFF) << 8) |
                       (dataStream.readByte() & 0x00FF);
        }
        // get the 32-bit value after the pattern
        return (iPattern << 8) | (dataStream.readByte() & 0x00FF);
    }

    /**
     * Audio specific info
     */
    private long parseAudioSpecificConfig(MADataInputStream dataStream) throws
            IOException
    {
        // a 8 bit byte used as cache for the bit reading
        byte bCurrentByte;

        int iAudioObjectType;

        int iSamplingFrequencyIndex;

        int iChannelConfiguration;

        // saving the number of bytes read
        long lBytesRead = dataStream.getBytesRead();

        bCurrentByte = dataStream.readByte();
        startBitReading(bCurrentByte, 0);

        // audioObjectType is 5 bits, so the 32-entry table covers every value.
        iAudioObjectType = getNextNBits(dataStream, 5);
        // checking if profile is not valid
        if ((iAudioObjectType == 5) || (iAudioObjectType == 11) ||
            (iAudioObjectType == 12) || (iAudioObjectType == 18) ||
            (iAudioObjectType >= 28))
        {
            throw new IOException(
                    "Reserved audio object type");
        }
        m_sAudioObjType = ms_arrAudioObjType[iAudioObjectType];

        iSamplingFrequencyIndex = getNextNBits(dataStream, 4);
        // Index 15 means the rate follows as an explicit 24-bit value.
        if (iSamplingFrequencyIndex == 15)
        {
            m_iSamplingFrequency = getNextNBits(dataStream, 24);
        }
        else if (iSamplingFrequencyIndex > 12) // reserved sampling frequency
        {
            throw new IOException("sampling frequency reserved");
        }
        else
        {
            m_iSamplingFrequency = ms_arrSampFreq[iSamplingFrequencyIndex];
        }
        iChannelConfiguration = getNextNBits(dataStream, 4);

        // getting the number of channels
        if ((iChannelConfiguration < 1) || (iChannelConfiguration > 7))
        {
            throw new IOException(
                    "reserved channel configuration");
        }
        // Configurations 0 and 8 to 15 are rejected above, so the lookup stays inside the 8-entry
        // table.
        m_iChannels = ms_arrChannels[iChannelConfiguration];
        stopBitReading();

        // 13 bits from a fresh byte span 2 bytes; with an explicit rate, 37 bits span 5.
        return (int) (dataStream.getBytesRead() - lBytesRead);
    }

    /**
     * Fill attributes fetched from this atom into annotation
     * @param annotation the audio/video annotation to be used and saved          
     */
    public void saveIntoAnnotation(Annotation annotation)
    {
        // Set only after a sub-parser returns, so a parse that threw saves nothing; media type -1
        // also writes nothing.
        if (m_bAttributesSet)
        {
            if (m_iMediaType == 0) // audio
            {
                // set the audio object type
                annotation.setAttribute("MP4_AUDIO_OBJECT_TYPE", m_sAudioObjType);
                // set sampling rate
                annotation.setAttribute("AUDIO_SAMPLE_RATE",
                                      new Integer(m_iSamplingFrequency));
                // set the number of channels for audio
                annotation.setAttribute("AUDIO_NUM_CHANNELS",
                                      new Integer(m_iChannels));
            }
            else if (m_iMediaType == 2) // video
            {
                // set the profile/level attribute
                annotation.setAttribute("MP4_VISUAL_PROFILE_LEVEL",
                                      m_sVisualProfile);
                // set the video object type
                annotation.setAttribute("MP4_VIDEO_OBJECT_TYPE",
                                      m_sVideoObjType);
                // set the video format
                annotation.setAttribute("VIDEO_FORMAT",
                                      m_sVideoFormat);
                // Set pixel aspect ratio
                if (m_sAspectRatio != null)
                {
                    annotation.setAttribute("VIDEO_PEL_ASPECT_RATIO", m_sAspectRatio);
                }
                else // set extended PAR info
                {
                    annotation.setAttribute("VIDEO_PEL_ASPECT_RATIO",
                                           m_iParWidth + ":" + m_iParHeight);
                }
            }
            else if (m_iMediaType == 1) // non-video visual object
            {
                // set the profile/level attribute
                annotation.setAttribute("MP4_VISUAL_PROFILE_LEVEL",
                                      m_sVisualProfile);
                // set the visual object type
                annotation.setAttribute("MP4_VISUAL_OBJECT_TYPE",
                                      m_sVisualObjType);
            }
        }
    }
}
