// Stand-in for the QuickTime for Java API: one track of a movie, read from its 'trak' atom.
package quicktime.std.movies;

import quicktime.QTException;
import quicktime.std.StdQTException;
import quicktime.std.movies.media.UserData;

public class Track
{
	final MovieAtom m_trak;
	private final int m_iID;

	Track(MovieAtom trak) throws QTException
	{
		m_trak = trak;
		// tkhd: version/flags, creation, modification, track ID (version 1: 64-bit times)
		MovieAtom tkhd = trak.need("tkhd");
		m_iID = tkhd.s32(tkhd.u8(0) == 1 ? 20 : 12);
	}

	public int getID() throws StdQTException
	{
		return m_iID;
	}

	/**
	 * The track's user data, or null when the track has none.
	 */
	public UserData getUserData() throws StdQTException
	{
		MovieAtom udta = m_trak.child("udta");
		return udta == null ? null : new UserData(udta.bytes(0, udta.getSize()));
	}
}
