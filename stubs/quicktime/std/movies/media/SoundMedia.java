// Stand-in for the QuickTime for Java API: the media of a sound track.
package quicktime.std.movies.media;

import quicktime.QTException;
import quicktime.std.movies.MovieAtom;

public class SoundMedia extends Media
{
	SoundMedia(MovieAtom mdia) throws QTException
	{
		super(mdia);
	}
}
