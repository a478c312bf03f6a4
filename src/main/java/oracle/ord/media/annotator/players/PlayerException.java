package oracle.ord.media.annotator.players;

import oracle.ord.media.annotator.AnnotatorException;

/**
 * Thrown when a player cannot be started.
 */
public class PlayerException extends AnnotatorException
{
	public PlayerException(String szMessage)
	{
		super(szMessage);
	}

	public PlayerException(String szMessage, Throwable cause)
	{
		super(szMessage, cause);
	}
}
