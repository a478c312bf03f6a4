package oracle.ord.media.annotator.parsers.mpeg;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Base class of the MPEG-4 descriptors (ISO/IEC 14496-1) found in the esds atom.
 * A descriptor is a tag byte and a size of 1 to 4 bytes, followed by its payload.
 */
public abstract class Mp4Descriptor
{
    // descriptor tag
    protected int m_iDescTag;

    // payload size
    protected int m_iDescSize;

    /**
     * Payload bytes to parse; the header is read before the descriptor is built.
     */
    protected int m_iSizeLeft;

    /**
     * Constructor
     * @param iDescTag descriptor tag
     * @param iDescSize descriptor length, header excluded
     * @param mp4Parser the parser of this descriptor
     */
    public Mp4Descriptor(int iDescTag, int iDescSize, Mp4Parser mp4Parser)
    {
        m_iDescTag = iDescTag;
        m_iDescSize = iDescSize;
        m_iSizeLeft = iDescSize;
    }

    /**
     * Parse descriptor contents; the stream is left at the end of the descriptor
     * @param dataStream the media input
     * @return descriptor's size
     * @exception IOException in case of invalid mp4 descriptor
     */
    public abstract long parseDescriptor(MADataInputStream dataStream) throws IOException;

    /**
     * Fill attributes of the descriptor into annotation
     * @param annotation the annotation of the track
     */
    public abstract void saveIntoAnnotation(Annotation annotation);

    /**
     * Returns the media type: 0 audio, 1 non-video visual object, 2 video, -1 unknown
     * @return the media type
     */
    public abstract int getMediaType();
}
