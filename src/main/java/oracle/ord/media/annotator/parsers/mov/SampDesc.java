package oracle.ord.media.annotator.parsers.mov;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

/**
 * An entry of the sample description atom. The constructor reads the
 * whole entry: size (4 bytes), data format (4 bytes), reserved (6 bytes),
 * data reference index (2 bytes) and the format specific data, which the
 * subclasses read from m_madisFormat.
 */
public class SampDesc
{
    protected FourCC            m_fccDataFormat;
    protected MADataInputStream m_madisFormat;

    public SampDesc (MADataInputStream madis) throws IOException
    {
        int nSize = madis.readInt ();
        m_fccDataFormat = madis.readFourCC ();
        if (nSize < 16)
        {
            throw new IOException ("Invalid sample description size: " + nSize);
        }
        madis.skipBytes (8);
        m_madisFormat = new MADataInputStream (new ByteArrayInputStream (madis.readByteArray (nSize - 16)),
                                               madis.getCharEncoding ());
    }

    public void SaveIntoAnnotation (Annotation ann)
    {
        ann.setAttribute ("MEDIA_FORMAT_ENCODING", m_fccDataFormat.toRichString ());
        ann.setAttribute ("MEDIA_FORMAT_ENCODING_CODE", m_fccDataFormat.toString ());
    }

    public void Print ()
    {
        Status.Trace ("Data format: " + m_fccDataFormat);
    }
}
