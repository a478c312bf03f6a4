// Stand-in for the QuickTime for Java API: an atom of the movie file as the stand-in reads it (stand-in helper, not an API class).
package quicktime.std.movies;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import quicktime.QTException;
import quicktime.std.StdQTException;

/**
 * A view on one atom of the movie atom, which is read whole into memory. Offsets given to the
 * readers count from the start of the atom's payload (after its size and type).
 */
public final class MovieAtom
{
	public static final int MOOV = type("moov");

	private final File m_file;
	private final byte[] m_ab;
	private final int m_iType;
	private final int m_iStart;
	private final int m_iEnd;

	private MovieAtom(File file, byte[] ab, int iType, int iStart, int iEnd)
	{
		m_file = file;
		m_ab = ab;
		m_iType = iType;
		m_iStart = iStart;
		m_iEnd = iEnd;
	}

	/**
	 * Walks the top-level atoms of the file and reads the movie atom, wherever it lies.
	 */
	static MovieAtom readMovie(File file) throws QTException
	{
		try (RandomAccessFile raf = new RandomAccessFile(file, "r"))
		{
			long lLen = raf.length();
			long lPos = 0;
			while (lLen - lPos >= 8)
			{
				raf.seek(lPos);
				long lSize = raf.readInt() & 0xffffffffL;
				int iType = raf.readInt();
				int iHead = 8;
				if (lSize == 1)
				{
					lSize = raf.readLong();
					iHead = 16;
				}
				else if (lSize == 0)
					lSize = lLen - lPos;
				if (lSize < iHead)
					throw new StdQTException("Bad atom size " + lSize + " at offset " + lPos);
				if (iType == MOOV)
				{
					if (lSize - iHead > Integer.MAX_VALUE - 8 || lPos + lSize > lLen)
						throw new StdQTException("Movie atom too large or cut short");
					byte[] ab = new byte[(int)(lSize - iHead)];
					raf.readFully(ab);
					return new MovieAtom(file, ab, iType, 0, ab.length);
				}
				lPos += lSize;
			}
		}
		catch (IOException ioe)
		{
			throw new QTException("Cannot read movie file " + file.getPath(), ioe);
		}
		throw new StdQTException("No movie atom in " + file.getPath());
	}

	public static MovieAtom of(Track track)
	{
		return track.m_trak;
	}

	public static int type(String fcc)
	{
		return (fcc.charAt(0) << 24) | (fcc.charAt(1) << 16) | (fcc.charAt(2) << 8) | fcc.charAt(3);
	}

	public File getFile()
	{
		return m_file;
	}

	public int getType()
	{
		return m_iType;
	}

	public int getSize()
	{
		return m_iEnd - m_iStart;
	}

	/**
	 * The atoms in the payload from offset iSkip on; a size below the header or past the end (such
	 * as the zero terminator of a user data list) ends the list.
	 */
	public List<MovieAtom> children(int iSkip)
	{
		List<MovieAtom> v = new ArrayList<>();
		int i = m_iStart + iSkip;
		while (m_iEnd - i >= 8)
		{
			long lSize = u32At(i);
			int iHead = 8;
			if (lSize == 1 && m_iEnd - i >= 16)
			{
				lSize = (u32At(i + 8) << 32) | u32At(i + 12);
				iHead = 16;
			}
			if (lSize < iHead || lSize > m_iEnd - i)
				break;
			v.add(new MovieAtom(m_file, m_ab, (int)u32At(i + 4), i + iHead, i + (int)lSize));
			i += (int)lSize;
		}
		return v;
	}

	public List<MovieAtom> children(String fcc)
	{
		List<MovieAtom> v = new ArrayList<>();
		int iType = type(fcc);
		for (MovieAtom a : children(0))
			if (a.m_iType == iType)
				v.add(a);
		return v;
	}

	/**
	 * The first child of the given type, or null.
	 */
	public MovieAtom child(String fcc)
	{
		List<MovieAtom> v = children(fcc);
		return v.isEmpty() ? null : v.get(0);
	}

	/**
	 * The first child of the given type; a missing one is an error.
	 */
	public MovieAtom need(String fcc) throws StdQTException
	{
		MovieAtom a = child(fcc);
		if (a == null)
			throw new StdQTException("No '" + fcc + "' atom in '" + typeName(m_iType) + "'");
		return a;
	}

	public int u8(int off) throws StdQTException
	{
		check(off, 1);
		return m_ab[m_iStart + off] & 0xff;
	}

	public int u16(int off) throws StdQTException
	{
		check(off, 2);
		return ((m_ab[m_iStart + off] & 0xff) << 8) | (m_ab[m_iStart + off + 1] & 0xff);
	}

	public int s16(int off) throws StdQTException
	{
		return (short)u16(off);
	}

	public long u32(int off) throws StdQTException
	{
		check(off, 4);
		return u32At(m_iStart + off);
	}

	public int s32(int off) throws StdQTException
	{
		return (int)u32(off);
	}

	public long s64(int off) throws StdQTException
	{
		return (u32(off) << 32) | u32(off + 4);
	}

	/**
	 * A 32-bit field, or a 64-bit one when bLong.
	 */
	public long uint(int off, boolean bLong) throws StdQTException
	{
		return bLong ? s64(off) : u32(off);
	}

	public byte[] bytes(int off, int len) throws StdQTException
	{
		check(off, len);
		byte[] ab = new byte[len];
		System.arraycopy(m_ab, m_iStart + off, ab, 0, len);
		return ab;
	}

	public static String typeName(int iType)
	{
		char[] ac = { (char)((iType >> 24) & 0xff), (char)((iType >> 16) & 0xff), (char)((iType >> 8) & 0xff), (char)(iType & 0xff) };
		return new String(ac);
	}

	private long u32At(int i)
	{
		return ((m_ab[i] & 0xffL) << 24) | ((m_ab[i + 1] & 0xff) << 16) | ((m_ab[i + 2] & 0xff) << 8) | (m_ab[i + 3] & 0xff);
	}

	private void check(int off, int len) throws StdQTException
	{
		if (off < 0 || len < 0 || off > getSize() - len)
			throw new StdQTException("Atom '" + typeName(m_iType) + "' too short for " + len + " bytes at " + off);
	}
}
