package oracle.ord.media.annotator.parsers;

import oracle.ord.media.annotator.AnnotatorException;

/**
 * Thrown by a parser when the media cannot be parsed or its samples extracted.
 */
public class ParserException extends AnnotatorException
{
	public ParserException(String szMessage)
	{
		super(szMessage);
	}

	public ParserException(String szMessage, Throwable cause)
	{
		super(szMessage, cause);
	}
}
