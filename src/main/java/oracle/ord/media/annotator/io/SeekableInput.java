package oracle.ord.media.annotator.io;

import java.io.IOException;

/**
 * A seekable resource that can be read like an InputStream; mark/reset are always supported.
 */
public interface SeekableInput extends Seekable
{
	public int available() throws IOException;

	public int read() throws IOException;

	public int read(byte[] ab) throws IOException;

	public int read(byte[] ab, int iOffset, int iLength) throws IOException;

	public long skip(long lBytes) throws IOException;

	public void mark(int iReadLimit) throws IOException;

	public void reset() throws IOException;
}
