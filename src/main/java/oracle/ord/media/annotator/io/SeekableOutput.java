package oracle.ord.media.annotator.io;

import java.io.IOException;

/**
 * A seekable resource that can be written.
 */
public interface SeekableOutput extends Seekable
{
	public void write(byte[] ab, int iOffset, int iLength) throws IOException;
}
