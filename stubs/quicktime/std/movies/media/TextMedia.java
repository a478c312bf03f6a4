// Stand-in for the QuickTime for Java API: the media of a text track.
package quicktime.std.movies.media;

import quicktime.QTException;
import quicktime.std.StdQTException;
import quicktime.std.movies.MovieAtom;

public class TextMedia extends Media
{
	TextMedia(MovieAtom mdia) throws QTException
	{
		super(mdia);
	}

	/**
	 * @param index 1-based sample description index
	 */
	public TextDescription getTextDescription(int index) throws QTException
	{
		if (index < 1 || index > m_descs.size())
			throw new StdQTException("No sample description " + index);
		return new TextDescription(m_descs.get(index - 1));
	}
}
