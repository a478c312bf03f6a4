package oracle.ord.media.annotator;

/**
 * Base class of the checked exceptions thrown by the Annotator engine.
 */
public class AnnotatorException extends Exception
{
	public AnnotatorException(String szMessage)
	{
		super(szMessage);
	}

	public AnnotatorException(Throwable cause)
	{
		super(cause);
	}

	public AnnotatorException(String szMessage, Throwable cause)
	{
		super(szMessage, cause);
	}
}
