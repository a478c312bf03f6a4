package oracle.ord.media.annotator.descriptors;

import oracle.ord.media.annotator.AnnotatorException;

/**
 * Thrown when a descriptor cannot be found, parsed or saved.
 */
public class DescriptorException extends AnnotatorException
{
	public DescriptorException(String szMessage)
	{
		super(szMessage);
	}

	public DescriptorException(String szMessage, Throwable cause)
	{
		super(szMessage, cause);
	}

	public DescriptorException(Throwable cause)
	{
		super(cause);
	}
}
