package oracle.ord.media.annotator.utils;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;

import oracle.ord.media.annotator.io.SeekableInput;
import oracle.ord.media.annotator.types.AVILanguage;
import oracle.ord.media.annotator.types.Extended;
import oracle.ord.media.annotator.types.FourCC;
import oracle.ord.media.annotator.types.Rectangle;

/**
 * Input stream of the parsers. Multi-byte numbers are big-endian unless setLittleEndian(true) is
 * called; FourCCs are always read in file order. getBytesRead() is the absolute position in the
 * source. Blocks (startBlock/endBlock) nest; endBlock skips what is left unread of a block.
 * Fixed-size reads throw EOFException at the end of the data; read() and read(byte[]) return -1.
 */
public class MADataInputStream
{
	/** Source when built from a plain InputStream (always mark capable); else null. */
	private InputStream m_is = null;
	/** Source when built from a SeekableInput; else null. */
	private SeekableInput m_si = null;

	private boolean m_bLittleEndian = false;
	private String m_szCharEncoding;
	private String m_szMimeType = null;

	/** Absolute position in the source. */
	private long m_lPos = 0;
	/** End positions of the open blocks, innermost on top. */
	private Stack<Long> m_stBlockEnds = new Stack<Long>();

	private long m_lMarkPos = 0;
	private Stack<Long> m_stMarkBlockEnds = new Stack<Long>();

	public MADataInputStream(InputStream is, String szCharEncoding)
	{
		m_is = is.markSupported() ? is : new BufferedInputStream(is);
		m_szCharEncoding = szCharEncoding;
	}

	public MADataInputStream(SeekableInput si, boolean bLittleEndian, String szCharEncoding,
		String szMimeType) throws IOException
	{
		m_si = si;
		m_bLittleEndian = bLittleEndian;
		m_szCharEncoding = szCharEncoding;
		m_szMimeType = szMimeType;
		m_lPos = si.getPosition();
	}

	/** The platform's default character encoding. */
	public static String getDefaultEncoding()
	{
		return Charset.defaultCharset().name();
	}

	/**
	 * Decodes bytes with the named encoding, or the default one if it is null or unknown. The
	 * text ends at the first NUL.
	 */
	public static String createString(byte[] ab, String szEnc)
	{
		String sz = new String(ab);
		if (szEnc != null)
		{
			try
			{
				sz = new String(ab, szEnc);
			}
			catch (UnsupportedEncodingException e)
			{
			}
		}
		int iNul = sz.indexOf('\0');
		return iNul < 0 ? sz : sz.substring(0, iNul);
	}

	public String createStringWithStreamEncoding(byte[] ab)
	{
		return createString(ab, m_szCharEncoding);
	}

	public String getCharEncoding()
	{
		return m_szCharEncoding;
	}

	public String getMimeType()
	{
		return m_szMimeType;
	}

	public void setLittleEndian(boolean bLittleEndian)
	{
		m_bLittleEndian = bLittleEndian;
	}

	// InputStream-like reads

	/** Next byte, or -1 at the end of the data. */
	public int read() throws IOException
	{
		int iByte = (m_si != null) ? m_si.read() : m_is.read();
		if (iByte >= 0)
			m_lPos++;
		return iByte;
	}

	/** Fills the buffer unless the data ends first; -1 if it ended before any byte. */
	public int read(byte[] ab) throws IOException
	{
		return read(ab, 0, ab.length);
	}

	public int read(byte[] ab, int iOffset, int iLength) throws IOException
	{
		int iTotal = 0;
		while (iTotal < iLength)
		{
			int iRead = (m_si != null) ? m_si.read(ab, iOffset + iTotal, iLength - iTotal)
				: m_is.read(ab, iOffset + iTotal, iLength - iTotal);
			if (iRead <= 0)
				break;
			iTotal += iRead;
		}
		m_lPos += iTotal;
		return (iTotal == 0 && iLength > 0) ? -1 : iTotal;
	}

	/** Skips up to lBytes bytes, fewer only at the end of the data; returns the count skipped. */
	public long skip(long lBytes) throws IOException
	{
		long lTotal = 0;
		while (lTotal < lBytes)
		{
			long lSkipped = (m_si != null) ? m_si.skip(lBytes - lTotal) : m_is.skip(lBytes - lTotal);
			if (lSkipped > 0)
			{
				m_lPos += lSkipped;
				lTotal += lSkipped;
			}
			else if (read() >= 0)
				lTotal++;
			else
				break;
		}
		return lTotal;
	}

	/** Skips exactly iBytes bytes; EOFException if the data ends first. */
	public int skipBytes(int iBytes) throws IOException
	{
		return (int) skipBytes((long) iBytes);
	}

	public long skipBytes(long lBytes) throws IOException
	{
		long lSkipped = skip(lBytes);
		if (lSkipped < lBytes)
			throw new EOFException();
		return lSkipped;
	}

	/** Marks the position, together with the block state, for reset(). */
	public void mark(int iReadLimit) throws IOException
	{
		if (m_si != null)
			m_si.mark(iReadLimit);
		else
			m_is.mark(iReadLimit);
		m_lMarkPos = m_lPos;
		m_stMarkBlockEnds = new Stack<Long>();
		m_stMarkBlockEnds.addAll(m_stBlockEnds);
	}

	public void reset() throws IOException
	{
		if (m_si != null)
			m_si.reset();
		else
			m_is.reset();
		m_lPos = m_lMarkPos;
		m_stBlockEnds = new Stack<Long>();
		m_stBlockEnds.addAll(m_stMarkBlockEnds);
	}

	public void close() throws IOException
	{
		if (m_si != null)
			m_si.close();
		else
			m_is.close();
	}

	// position, seeking and length

	public long getBytesRead()
	{
		return m_lPos;
	}

	public long getPos()
	{
		return m_lPos;
	}

	public boolean seekSupported()
	{
		return m_si != null && m_si.isSeekable();
	}

	/** Moves to an absolute position of the source. */
	public void seek(long lPos) throws IOException
	{
		if (!seekSupported())
			throw new IOException("Stream is not seekable");
		m_si.seek(lPos);
		m_lPos = lPos;
	}

	public boolean lengthSupported()
	{
		return m_si != null && m_si.isLengthSupported();
	}

	public long length() throws IOException
	{
		if (!lengthSupported())
			throw new IOException("Stream length is not known");
		return m_si.length();
	}

	// blocks

	/** Starts block accounting afresh: any open blocks are forgotten. */
	public void startBlock()
	{
		m_stBlockEnds.clear();
	}

	/** Opens a block of lSize bytes from the current position, inside the current block. */
	public void startBlock(long lSize)
	{
		m_stBlockEnds.push(Long.valueOf(m_lPos + lSize));
	}

	/**
	 * Closes the innermost block, skipping its unread rest. A block read beyond its end is only
	 * traced; fcc names the block in that message. Without an open block nothing happens.
	 */
	public void endBlock(FourCC fcc) throws IOException
	{
		if (m_stBlockEnds.empty())
			return;
		long lEnd = m_stBlockEnds.pop().longValue();
		if (m_lPos < lEnd)
			skipBytes(lEnd - m_lPos);
		else if (m_lPos > lEnd)
			Status.Trace("MADataInputStream.endBlock", "block " + fcc + " overrun by "
				+ (m_lPos - lEnd) + " bytes");
	}

	/** Bytes left unread in the innermost block, 0 without an open block. */
	public long getLeft()
	{
		return m_stBlockEnds.empty() ? 0 : m_stBlockEnds.peek().longValue() - m_lPos;
	}

	// typed reads

	public byte readByte() throws IOException
	{
		int iByte = read();
		if (iByte < 0)
			throw new EOFException();
		return (byte) iByte;
	}

	public int readUnsignedByte() throws IOException
	{
		return readByte() & 0xFF;
	}

	public short readShort() throws IOException
	{
		return (short) readNumber(2);
	}

	public int readUnsignedShort() throws IOException
	{
		return (int) readNumber(2);
	}

	public int readInt() throws IOException
	{
		return (int) readNumber(4);
	}

	public long readUnsignedInt() throws IOException
	{
		return readNumber(4);
	}

	public long readLong() throws IOException
	{
		return readNumber(8);
	}

	/** Four bytes in file order, whatever the byte order of the stream. */
	public FourCC readFourCC() throws IOException
	{
		int iValue = 0;
		for (int i = 0; i < 4; i++)
			iValue = (iValue << 8) | readUnsignedByte();
		return new FourCC(iValue);
	}

	/** A 16-bit Windows language id. */
	public AVILanguage readAVILanguage() throws IOException
	{
		return new AVILanguage(readUnsignedShort());
	}

	/** Four 16-bit values: left, top, right, bottom. */
	public Rectangle readRectangle() throws IOException
	{
		return new Rectangle(readShort(), readShort(), readShort(), readShort());
	}

	/** A 10-byte IEEE extended number. */
	public Extended readExtended() throws IOException
	{
		byte[] ab = new byte[10];
		readFully(ab);
		return new Extended(ab);
	}

	/**
	 * Up to iBytes bytes; at the end of the data the rest of the array stays zero (see getLeft).
	 */
	public byte[] readByteArray(int iBytes) throws IOException
	{
		byte[] ab = new byte[iBytes];
		read(ab, 0, iBytes);
		return ab;
	}

	/** Reads iBytes bytes in the stream encoding; the text ends at the first NUL. */
	public String readString(int iBytes) throws IOException
	{
		return readString(iBytes, m_szCharEncoding);
	}

	public String readString(int iBytes, String szEnc) throws IOException
	{
		byte[] ab = new byte[iBytes];
		readFully(ab);
		return createString(ab, szEnc);
	}

	/** A count byte followed by that many bytes of text. */
	public String readPascalString() throws IOException
	{
		return readString(readUnsignedByte());
	}

	/**
	 * Reads iBytes bytes of text and parses them with an English SimpleDateFormat pattern; null if
	 * the text does not parse.
	 */
	public Date readDate(int iBytes, String szPattern) throws IOException
	{
		String szDate = readString(iBytes).trim();
		return new SimpleDateFormat(szPattern, Locale.ENGLISH).parse(szDate, new ParsePosition(0));
	}

	// internal

	private void readFully(byte[] ab) throws IOException
	{
		if (read(ab, 0, ab.length) < ab.length)
			throw new EOFException();
	}

	/** Reads an unsigned number of iBytes bytes in the stream's byte order. */
	private long readNumber(int iBytes) throws IOException
	{
		long lValue = 0;
		for (int i = 0; i < iBytes; i++)
		{
			long lByte = readUnsignedByte();
			if (m_bLittleEndian)
				lValue |= lByte << (8 * i);
			else
				lValue = (lValue << 8) | lByte;
		}
		return lValue;
	}
}
