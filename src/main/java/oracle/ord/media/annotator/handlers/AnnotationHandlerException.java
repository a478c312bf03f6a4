package oracle.ord.media.annotator.handlers;

import oracle.ord.media.annotator.AnnotatorException;

/**
 * Reported by AnnotationHandler to the application, through its listener or thrown.
 */
public class AnnotationHandlerException extends AnnotatorException
{
	public AnnotationHandlerException(String szMessage)
	{
		super(szMessage);
	}

	public AnnotationHandlerException(String szMessage, Throwable cause)
	{
		super(szMessage, cause);
	}
}
