// Stand-in for the QuickTime for Java API: a movie read from the atoms of a QuickTime file.
package quicktime.std.movies;

import java.util.List;

import quicktime.QTException;
import quicktime.io.OpenMovieFile;
import quicktime.std.StdQTException;
import quicktime.std.movies.media.UserData;

public class Movie
{
	private final MovieAtom m_moov;
	private final List<MovieAtom> m_traks;

	private Movie(MovieAtom moov) throws QTException
	{
		if (moov.child("cmov") != null)
			throw new StdQTException("Compressed movie atoms are not supported");
		m_moov = moov;
		m_traks = moov.children("trak");
	}

	public static Movie fromFile(OpenMovieFile file) throws QTException
	{
		return new Movie(MovieAtom.readMovie(file.getFile()));
	}

	/**
	 * The movie's user data; empty when the movie has none.
	 */
	public UserData getUserData() throws StdQTException
	{
		MovieAtom udta = m_moov.child("udta");
		return new UserData(udta == null ? new byte[0] : udta.bytes(0, udta.getSize()));
	}

	public int getTrackCount() throws StdQTException
	{
		return m_traks.size();
	}

	/**
	 * @param index 1-based track index
	 */
	public Track getIndTrack(int index) throws QTException
	{
		if (index < 1 || index > m_traks.size())
			throw new StdQTException("No track " + index + " (track count " + m_traks.size() + ")");
		return new Track(m_traks.get(index - 1));
	}
}
