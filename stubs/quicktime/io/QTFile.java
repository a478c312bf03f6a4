// Stand-in for the QuickTime for Java API: a file that holds a movie.
package quicktime.io;

import java.io.File;

public class QTFile extends File
{
	public QTFile(String path)
	{
		super(path);
	}
}
