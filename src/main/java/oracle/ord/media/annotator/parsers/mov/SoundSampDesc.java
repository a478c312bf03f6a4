/*
 * Reads the sound fields from the format data that SampDesc cuts out of the entry, and adds the
 * channel count, bit depth and sample rate to the annotation after the base encoding attributes.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Sound sample description: version (2 bytes), revision (2), vendor (4),
 * number of channels (2), sample size in bits (2), compression ID (2),
 * packet size (2), sample rate (4, fixed point 16.16).
 */
public class SoundSampDesc extends SampDesc
{
    private int m_iChannels;
    private int m_iBitsPerSample;
    private int m_iSampleRate;

    public SoundSampDesc (MADataInputStream madis) throws IOException
    {
        super (madis);
        // Skips version, revision and vendor so the next read lands on the channel count.
        m_madisFormat.skipBytes (8);
        m_iChannels      = m_madisFormat.readUnsignedShort ();
        m_iBitsPerSample = m_madisFormat.readUnsignedShort ();
        // Skips compression ID and packet size.
        m_madisFormat.skipBytes (4);
        // Only the integer half of the 16.16 rate is kept: 44100 Hz is stored as 0xAC440000, whose
        // high 16 bits read as 0xAC44 = 44100; the fraction is left unread.
        m_iSampleRate    = m_madisFormat.readUnsignedShort ();
    }

    public void SaveIntoAnnotation (Annotation ann)
    {
        super.SaveIntoAnnotation (ann);
        ann.setAttribute ("AUDIO_NUM_CHANNELS", new Integer (m_iChannels));
        ann.setAttribute ("AUDIO_BITS_PER_SAMPLE", new Integer (m_iBitsPerSample));
        ann.setAttribute ("AUDIO_SAMPLE_RATE", new Integer (m_iSampleRate));
    }
}
