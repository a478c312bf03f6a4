/*
 * Exposes a RandomAccessFile as both seekable input and output. Reads, writes and seeks go
 * straight to it and share its single file pointer, so a write moves where the next read starts.
 * available and skip are computed from length() minus that pointer, and mark stores the pointer
 * for reset, ignoring the read limit.
 */
package oracle.ord.media.annotator.io;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Seekable resource backed by a RandomAccessFile. reset returns to the position of the last mark.
 */
public class SeekableFile implements SeekableInput, SeekableOutput
{
	private RandomAccessFile m_raf;
	/**
	 * Pointer saved by mark; it stays 0 until then, so reset before any mark returns to the start
	 * of the file.
	 */
	private long m_lMark = 0;

	public SeekableFile(RandomAccessFile raf)
	{
		m_raf = raf;
	}

	public boolean isSeekable()
	{
		return true;
	}

	public void seek(long lPosition) throws IOException
	{
		m_raf.seek(lPosition);
	}

	public long getPosition() throws IOException
	{
		return m_raf.getFilePointer();
	}

	public boolean isLengthSupported()
	{
		return true;
	}

	public long length() throws IOException
	{
		return m_raf.length();
	}

	/** Closing twice is harmless. */
	public void close() throws IOException
	{
		m_raf.close();
	}

	public int available() throws IOException
	{
		// Clamped to 0..Integer.MAX_VALUE: a pointer past the end gives 0, and more than
		// Integer.MAX_VALUE bytes ahead gives Integer.MAX_VALUE.
		return (int) Math.min(Integer.MAX_VALUE, Math.max(0, length() - getPosition()));
	}

	public int read() throws IOException
	{
		return m_raf.read();
	}

	public int read(byte[] ab) throws IOException
	{
		return m_raf.read(ab);
	}

	public int read(byte[] ab, int iOffset, int iLength) throws IOException
	{
		return m_raf.read(ab, iOffset, iLength);
	}

	/** Skips at most up to the end of the file. */
	public long skip(long lBytes) throws IOException
	{
		// With 100 bytes left and 500 requested, it seeks forward 100. A negative request, or a
		// pointer at or past the end, returns 0 without seeking.
		long lSkip = Math.min(lBytes, available());
		if (lSkip <= 0)
			return 0;
		m_raf.seek(getPosition() + lSkip);
		return lSkip;
	}

	public void mark(int iReadLimit) throws IOException
	{
		m_lMark = getPosition();
	}

	public void reset() throws IOException
	{
		m_raf.seek(m_lMark);
	}

	public void write(byte[] ab, int iOffset, int iLength) throws IOException
	{
		// Writes at the current pointer and moves it past the bytes written.
		m_raf.write(ab, iOffset, iLength);
	}
}
