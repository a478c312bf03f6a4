// Stand-in for the QuickTime for Java API: a movie file opened for reading.
package quicktime.io;

import quicktime.QTException;

public final class OpenMovieFile
{
	private final QTFile m_file;

	private OpenMovieFile(QTFile file)
	{
		m_file = file;
	}

	public static OpenMovieFile asRead(QTFile file) throws QTException
	{
		if (!file.isFile() || !file.canRead())
			throw new QTException("Cannot open movie file " + file.getPath());
		return new OpenMovieFile(file);
	}

	public QTFile getFile()
	{
		return m_file;
	}
}
