package oracle.ord.media.annotator.players;

import oracle.ord.media.annotator.annotations.Annotation;

/**
 * Plays the media an annotation was parsed from.
 */
public interface Player
{
	public void play(Annotation ann) throws PlayerException;
}
