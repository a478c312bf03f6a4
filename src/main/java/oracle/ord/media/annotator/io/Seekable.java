package oracle.ord.media.annotator.io;

import java.io.IOException;

/**
 * A resource with a current position that can be moved.
 */
public interface Seekable
{
	public boolean isSeekable();

	public void seek(long lPosition) throws IOException;

	public long getPosition() throws IOException;

	public boolean isLengthSupported();

	public long length() throws IOException;

	public void close() throws IOException;
}
