/*
 * Serializes a QuickTime movie into a byte array by nesting atoms: data writes mixed values
 * big-endian, and atom prefixes them with the type and a 32 bit size that counts its own 8 header
 * bytes. build lays out the text samples and works out the file offset where the mdat payload
 * begins, then moov turns that base into the chunk offsets of the stco tables. When the moov
 * precedes the mdat it is built twice, first with base 0 only to learn its length, which does not
 * depend on the offsets. Tests set the public fields before calling build.
 */
package oracle.ord.media.annotator.parsers.mov;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes small QuickTime movies for the tests: ftyp 'qt  ', a mdat with the
 * text samples in two chunks (the first two samples, then the rest) between
 * dummy video and sound data, and a moov with mvhd, a video (ID 1), a sound
 * (ID 2) and a text trak (ID 3), all with time scale 600, and the movie user
 * data. The mdat comes before or after the moov.
 */
public class MovBuilder
{
    /**
     * Each text becomes one sample of a 16 bit length and its characters, one byte each; moov
     * reads the first two sample sizes, so at least two texts are needed.
     */
    public String[]   m_aszTexts    = { "Hello", "world", "The end" };
    /**
     * Sample durations in the time scale of 600 per second, one for each text: 600, 300 and 900
     * give 1, 0.5 and 1.5 seconds.
     */
    public int[]      m_aiDurations = { 600, 300, 900 };
    /**
     * Pairs of atom type and value; the first character of each type is above 0x7F and is written
     * as its low byte, so each type stays four bytes.
     */
    public String[][] m_aszUserData = { { "\u00a9nam", "Test Movie" }, { "\u00a9cpy", "(c) Nobody" },
                                        { "\u00a9cmt", "A comment" } };
    /**
     * false puts the moov before the mdat, which moves every chunk offset by the moov's length.
     */
    public boolean    m_bMdatFirst  = false;
    // the movie user data ends with the optional 32 bit 0
    public boolean    m_bUdtaTerminated = true;

    private static final int ms_iTime = 0xD6000000;     // creation and modification time

    public byte[] build () throws IOException
    {
        ByteArrayOutputStream bosChunk1 = new ByteArrayOutputStream ();
        ByteArrayOutputStream bosChunk2 = new ByteArrayOutputStream ();
        int[] aiSizes = new int[m_aszTexts.length];
        int[] aiStts  = new int[2 * m_aszTexts.length];
        int   iTextDuration = 0;
        for (int i = 0; i < m_aszTexts.length; i++)
        {
            // "Hello" gives a 7 byte sample: the length 5 as a short and then the five characters.
            byte[] ab = data ((short) m_aszTexts[i].length (), m_aszTexts[i]);
            (i < 2 ? bosChunk1 : bosChunk2).write (ab);
            aiSizes[i] = ab.length;
            // One stts entry per sample, a count of 1 and its duration, so the defaults give { 1,
            // 600, 1, 300, 1, 900 }.
            aiStts[2 * i] = 1;
            aiStts[2 * i + 1] = m_aiDurations[i];
            iTextDuration += m_aiDurations[i];
        }
        byte[] abText1 = bosChunk1.toByteArray ();
        byte[] abText2 = bosChunk2.toByteArray ();
        // Between the two text chunks sit 30 bytes for the video samples, and after them come 100
        // bytes for the sound samples; the stsz tables in moov must match these sizes.
        byte[] abMdat  = atom ("mdat", abText1, new byte[30], abText2, new byte[100]);
        byte[] abFtyp  = atom ("ftyp", "qt  ", 0x20050300, "qt  ");

        // iBase is the file offset of the first text sample: ftyp (20 bytes) plus the mdat header,
        // plus the moov when it comes first; with the mdat first it is 28.
        int iBase = abFtyp.length + 8 + (m_bMdatFirst ? 0 : moov (0, iTextDuration, aiSizes, aiStts).length);
        byte[] abMoov = moov (iBase, iTextDuration, aiSizes, aiStts);
        return m_bMdatFirst ? data (abFtyp, abMdat, abMoov) : data (abFtyp, abMoov, abMdat);
    }

    private byte[] moov (int iBase, int iTextDuration, int[] aiSizes, int[] aiStts) throws IOException
    {
        int iText1  = iBase;
        // With the default texts and iBase 28: text chunk 1 at 28, video at 42 after 14 bytes of
        // text, text chunk 2 at 72, and sound at 81 after the 9 byte "The end" sample.
        int iVideo  = iBase + aiSizes[0] + aiSizes[1];
        int iText2  = iVideo + 30;
        int iSound  = iText2 + sum (aiSizes) - aiSizes[0] - aiSizes[1];

        byte[] abVideo = atom ("raw ", new byte[6], (short) 1, (short) 0, (short) 0, "appl", 0, 512,
                               (short) 160, (short) 120, 72 << 16, 72 << 16, 0, (short) 1, new byte[32],
                               (short) 24, (short) -1);
        // Mono 16 bit samples; the rate 8000 is in 16.16 fixed point, which the test reads back as
        // AUDIO_SAMPLE_RATE 8000.
        byte[] abSound = atom ("twos", new byte[6], (short) 1, (short) 0, (short) 0, 0, (short) 1,
                               (short) 16, (short) 0, (short) 0, 8000 << 16);
        // The tests read these fields back as right alignment, foreground 0xff8000, box (10, 20,
        // 110, 50) and the font "Courier", whose length 7 leads the name.
        byte[] abText  = atom ("text", new byte[6], (short) 1, 0, -1, (short) 0, (short) 0, (short) 0xFFFF,
                               (short) 20, (short) 10, (short) 50, (short) 110, 0, (short) 0, (short) 0,
                               (short) 22, (short) 0x0300, (short) 12, (short) 0xFFFF, (short) 0x8000,
                               (short) 0, "\7Courier");

        ByteArrayOutputStream bosUdta = new ByteArrayOutputStream ();
        for (int i = 0; i < m_aszUserData.length; i++)
        {
            String sz = m_aszUserData[i][1];
            // Each item is an atom holding a 16 bit text length, a 16 bit 0 and the text; the
            // title gives 8 + 2 + 2 + 10 = 22 bytes.
            bosUdta.write (atom (m_aszUserData[i][0], (short) sz.length (), (short) 0, sz));
        }
        // With the flag false, the udta ends right after its last item, so a reader must stop at
        // the atom's size.
        if (m_bUdtaTerminated)
        {
            bosUdta.write (new byte[4]);
        }

        // Video has 3 samples of 200 units in one chunk with a uniform stsz size of 10, filling
        // the 30 dummy bytes. Sound has 100 samples of 6 units with size 1, filling the 100 bytes,
        // so both tracks last 600 units. The text stsc puts 2 samples in chunk 1 and the rest from
        // chunk 2 on, and stsz carries a size table because its uniform size is 0.
        return atom ("moov",
                     atom ("mvhd", 0, ms_iTime, ms_iTime, 600, iTextDuration, 0x10000, (short) 0x100, new byte[10],
                           matrix (), new byte[24], 4),
                     trak (1, "vide", 600, abVideo, new int[] { 3, 200 }, new int[] { 1, 3, 1 },
                           atom ("stsz", 0, 10, 3), iVideo),
                     trak (2, "soun", 600, abSound, new int[] { 100, 6 }, new int[] { 1, 100, 1 },
                           atom ("stsz", 0, 1, 100), iSound),
                     trak (3, "text", iTextDuration, abText, aiStts,
                           new int[] { 1, 2, 1, 2, m_aszTexts.length - 2, 1 },
                           atom ("stsz", 0, 0, aiSizes.length, aiSizes), iText1, iText2),
                     atom ("udta", bosUdta.toByteArray ()));
    }

    /**
     * Every track gets the same tkhd width and height, 160 by 120 in 16.16 fixed point, and a
     * media header with time scale 600; the stts and stsc entry counts come from the array
     * lengths, at two and three ints per entry.
     */
    private static byte[] trak (int iTrackID, String szMediaType, int iDuration, byte[] abSampDesc,
                                int[] aiStts, int[] aiStsc, byte[] abStsz, int... aiChunkOffsets) throws IOException
    {
        return atom ("trak",
                     atom ("tkhd", 0, ms_iTime, ms_iTime, iTrackID, 0, iDuration, new byte[16], matrix (),
                           160 << 16, 120 << 16),
                     atom ("mdia",
                           atom ("mdhd", 0, ms_iTime, ms_iTime, 600, iDuration, (short) 0, (short) 0),
                           atom ("hdlr", 0, "mhlr", szMediaType, "appl", 0, 0, "\5Media"),
                           atom ("minf",
                                 atom ("hdlr", 0, "dhlr", "alis", "appl", 0, 0, "\4Data"),
                                 atom ("stbl",
                                       atom ("stsd", 0, 1, abSampDesc),
                                       atom ("stts", 0, aiStts.length / 2, aiStts),
                                       atom ("stsc", 0, aiStsc.length / 3, aiStsc),
                                       abStsz,
                                       atom ("stco", 0, aiChunkOffsets.length, aiChunkOffsets)))));
    }

    private static byte[] matrix () throws IOException
    {
        // The identity matrix: 1.0 in 16.16 for the scale terms and 1.0 in 2.30 for the last term.
        return data (0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
    }

    private static int sum (int[] ai)
    {
        int n = 0;
        for (int i : ai)
        {
            n += i;
        }
        return n;
    }

    /* An atom of the given type around the data */
    public static byte[] atom (String szType, Object... ao) throws IOException
    {
        // atom ("stsz", 0, 10, 3) holds 12 bytes of data and so comes out 20 bytes long.
        byte[] ab = data (ao);
        return data (ab.length + 8, szType, ab);
    }

    /* Integer, int[]: 32 bit, Short: 16 bit, String: one byte a char, byte[]: as is */
    public static byte[] data (Object... ao) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream ();
        DataOutputStream dos = new DataOutputStream (bos);
        for (Object o : ao)
        {
            // Integer and Short are told apart by their boxed types, so a 16 bit field needs an
            // explicit (short) cast; a bare literal is written as 32 bits.
            if (o instanceof Integer)
                dos.writeInt ((Integer) o);
            else if (o instanceof int[])
                for (int i : (int[]) o)
                    dos.writeInt (i);
            else if (o instanceof Short)
                dos.writeShort ((Short) o);
            else if (o instanceof String)
                dos.writeBytes ((String) o);
            else
                dos.write ((byte[]) o);
        }
        // DataOutputStream writes straight through to the byte stream, so no flush is needed
        // before reading it.
        return bos.toByteArray ();
    }
}
