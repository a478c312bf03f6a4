// Stand-in for the QuickTime for Java API: the media of a video track.
package quicktime.std.movies.media;

import quicktime.QTException;
import quicktime.std.movies.MovieAtom;

public class VideoMedia extends Media
{
	VideoMedia(MovieAtom mdia) throws QTException
	{
		super(mdia);
	}
}
