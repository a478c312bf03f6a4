package oracle.ord.media.annotator.urlProtocols;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Adds the protocol "cd": a cd: URL names a file on a mounted disc, e.g.
 * cd:/media/cdrom/track01.wav, read from the local file system. Every other protocol is left
 * to the JDK's own handlers.
 */
public class ExtendedURLStreamHdlrFactory implements URLStreamHandlerFactory
{
	public URLStreamHandler createURLStreamHandler(String szProtocol)
	{
		if (!szProtocol.equalsIgnoreCase("cd"))
			return null;

		return new URLStreamHandler()
		{
			protected URLConnection openConnection(URL url) throws IOException
			{
				return new File(url.getPath()).toURI().toURL().openConnection();
			}
		};
	}
}
