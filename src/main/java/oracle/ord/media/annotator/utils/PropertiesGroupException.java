package oracle.ord.media.annotator.utils;

import oracle.ord.media.annotator.AnnotatorException;

/**
 * Thrown when a properties group cannot be read from its XML elements.
 */
public class PropertiesGroupException extends AnnotatorException
{
	public PropertiesGroupException(String szMessage)
	{
		super(szMessage);
	}
}
