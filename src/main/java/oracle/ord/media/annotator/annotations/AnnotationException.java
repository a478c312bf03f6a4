package oracle.ord.media.annotator.annotations;

import oracle.ord.media.annotator.AnnotatorException;

/**
 * Thrown when an annotation cannot be parsed, extracted or given a value.
 */
public class AnnotationException extends AnnotatorException
{
	public AnnotationException(String szMessage)
	{
		super(szMessage);
	}

	public AnnotationException(String szMessage, Throwable cause)
	{
		super(szMessage, cause);
	}
}
