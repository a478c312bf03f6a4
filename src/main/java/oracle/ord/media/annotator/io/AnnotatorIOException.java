package oracle.ord.media.annotator.io;

import java.io.IOException;

/**
 * I/O failure of a storage system or of a seekable resource.
 */
public class AnnotatorIOException extends IOException
{
	public AnnotatorIOException(String szMessage)
	{
		super(szMessage);
	}

	public AnnotatorIOException(Throwable cause)
	{
		super(cause);
	}

	public AnnotatorIOException(String szMessage, Throwable cause)
	{
		super(szMessage, cause);
	}
}
