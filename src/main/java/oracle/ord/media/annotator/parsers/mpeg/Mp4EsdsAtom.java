package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Mp4 Elementary Stream Descriptor Atom: version 1 and flags 3, then an
 * ES_Descriptor holding a DecoderConfigDescriptor, which holds the
 * decoder specific info of the stream
 */
public class Mp4EsdsAtom extends Mp4Atom
{
    private static final int ES_DESCRIPTOR_TAG = 0x03;

    private static final int DECODER_CONFIG_DESCRIPTOR_TAG = 0x04;

    private static final int DECODER_SPECIFIC_INFO_TAG = 0x05;

    /**
     * objectTypeIndication 1, streamType 1, bufferSizeDB 3, maxBitrate 4, avgBitrate 4
     */
    private static final int DECODER_CONFIG_LENGTH = 13;

    /**
     * null when the stream has no decoder specific info
     */
    private Mp4Descriptor m_descDecSpecInfo = null;

    /**
     * Constructs object
     * @param fccAtom four CC
     * @param lAtomSize size of atom
     * @param iHdrSize size of header
     * @param mp4p Mp4Parser
     */
    public Mp4EsdsAtom(FourCC fccAtom, long lAtomSize, int iHdrSize, Mp4Parser mp4p)
    {
        super(fccAtom, lAtomSize, iHdrSize, mp4p);
    }

    /**
     * Get the media type given by the decoder specific info
     * @return int 0 audio, 1 non-video visual object, 2 video, -1 unknown
     */
    public int getMediaType()
    {
        if(m_descDecSpecInfo != null)
            return m_descDecSpecInfo.getMediaType();
        return -1;
    }

    /**
     * Parse Mp4EsdsAtom down to the decoder specific info
     * @param dataStream
     * @return m_lAtomSize
     * @exception IOException
     */
    public long parseAtom(MADataInputStream dataStream) throws IOException
    {
        dataStream.startBlock(m_lSizeLeft);
        // skip version and flags
        dataStream.skipBytes(4);
        if(dataStream.readUnsignedByte() == ES_DESCRIPTOR_TAG)
        {
            readDescriptorSize(dataStream);
            // skip ES_ID
            dataStream.skipBytes(2);
            int iFlags = dataStream.readUnsignedByte();
            if((iFlags & 0x80) != 0) // streamDependenceFlag
                dataStream.skipBytes(2);
            if((iFlags & 0x40) != 0) // URL_Flag
                dataStream.skipBytes(dataStream.readUnsignedByte());
            if((iFlags & 0x20) != 0) // OCRstreamFlag
                dataStream.skipBytes(2);

            if(dataStream.readUnsignedByte() == DECODER_CONFIG_DESCRIPTOR_TAG)
            {
                int iSize = readDescriptorSize(dataStream);
                int iObjTypeIndication = dataStream.readUnsignedByte();
                dataStream.skipBytes(DECODER_CONFIG_LENGTH - 1);
                if(iSize > DECODER_CONFIG_LENGTH
                   && dataStream.readUnsignedByte() == DECODER_SPECIFIC_INFO_TAG)
                {
                    m_descDecSpecInfo = new Mp4DecoderSpecInfoDescriptor(
                            DECODER_SPECIFIC_INFO_TAG, readDescriptorSize(dataStream),
                            iObjTypeIndication, m_mp4p);
                    m_descDecSpecInfo.parseDescriptor(dataStream);
                }
            }
        }
        // the SLConfigDescriptor and anything else are skipped
        dataStream.endBlock(m_fccAtom);
        return m_lAtomSize;
    }

    /**
     * Read the size of a descriptor: 1 to 4 bytes of 7 bits each,
     * the top bit telling that another byte follows
     */
    private static int readDescriptorSize(MADataInputStream dataStream) throws IOException
    {
        int iSize = 0;
        int iByte;
        do
        {
            iByte = dataStream.readUnsignedByte();
            iSize = (iSize << 7) | (iByte & 0x7F);
        }
        while((iByte & 0x80) != 0);
        return iSize;
    }

    /**
     * Saves the decoder specific info into the track annotation
     * @param annotation
     */
    public void saveIntoAnnotation(Annotation annotation)
    {
        if(m_descDecSpecInfo != null)
            m_descDecSpecInfo.saveIntoAnnotation(annotation);
    }
}
