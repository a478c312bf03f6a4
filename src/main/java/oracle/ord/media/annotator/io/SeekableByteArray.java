/*
 * Reads a byte array as a seekable stream. Every read, skip and available works from m_iPos and
 * stops at m_iLength, not at the array's end. mark and reset just save and restore the position,
 * so reset can jump back any distance whatever the read limit.
 */
package oracle.ord.media.annotator.io;

import java.io.EOFException;

/**
 * Seekable input over the first validLength bytes of a byte array.
 */
public class SeekableByteArray implements SeekableInput
{
	private byte[] m_abData;
	/**
	 * Count of readable bytes from index 0; reads, skips and seeks stop here.
	 */
	private int m_iLength;
	private int m_iPos = 0;
	private int m_iMark = 0;

	public SeekableByteArray(byte[] abData)
	{
		this(abData, abData.length);
	}

	public SeekableByteArray(byte[] abData, int iValidLength)
	{
		m_abData = abData;
		m_iLength = iValidLength;
	}

	public boolean isSeekable()
	{
		return true;
	}

	/** Seeking outside 0..length() throws EOFException. */
	public void seek(long lPosition) throws EOFException
	{
		if (lPosition < 0 || lPosition > m_iLength)
			throw new EOFException("Seek to " + lPosition + " outside 0.." + m_iLength);
		// A position equal to the length is allowed; the next read then returns -1.
		m_iPos = (int) lPosition;
	}

	public long getPosition()
	{
		return m_iPos;
	}

	public boolean isLengthSupported()
	{
		return true;
	}

	public long length()
	{
		return m_iLength;
	}

	public void close()
	{
	}

	public int available()
	{
		return Math.max(0, m_iLength - m_iPos);
	}

	public int read()
	{
		// Masking gives 0..255, so a byte 0xFF reads as 255 and stays distinct from the -1 end
		// marker.
		return (m_iPos < m_iLength) ? (m_abData[m_iPos++] & 0xFF) : -1;
	}

	public int read(byte[] ab)
	{
		return read(ab, 0, ab.length);
	}

	public int read(byte[] ab, int iOffset, int iLength)
	{
		if (iLength <= 0)
			return 0;
		int iRead = Math.min(iLength, available());
		// With nothing left, -1 marks the end as for InputStream: length 10, position 10, request
		// 4 gives -1.
		if (iRead == 0)
			return -1;
		System.arraycopy(m_abData, m_iPos, ab, iOffset, iRead);
		m_iPos += iRead;
		return iRead;
	}

	public long skip(long lBytes)
	{
		// Clamped to 0..available(), so a negative request skips nothing; 6 left and 20 requested
		// skips 6.
		long lSkip = Math.max(0, Math.min(lBytes, available()));
		m_iPos += (int) lSkip;
		return lSkip;
	}

	public void mark(int iReadLimit)
	{
		m_iMark = m_iPos;
	}

	public void reset()
	{
		m_iPos = m_iMark;
	}
}
