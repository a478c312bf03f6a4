package oracle.ord.media.annotator.handlers.annotation;

import oracle.ord.media.annotator.AnnotatorException;

/**
 * Thrown when the factory cannot create an annotation.
 */
public class AnnotationFactoryException extends AnnotatorException
{
	public AnnotationFactoryException(String szMessage)
	{
		super(szMessage);
	}

	public AnnotationFactoryException(String szMessage, Throwable cause)
	{
		super(szMessage, cause);
	}
}
