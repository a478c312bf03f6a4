package oracle.ord.media.annotator.players;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;

/**
 * Starts the player command that the mime map names for the media type, on the media's
 * local path (file: URLs) or its URL. The player is not waited for.
 */
public class DefaultPlayer implements Player
{
	private String m_szPlayerCommand;

	public DefaultPlayer(String szPlayerCommand)
	{
		m_szPlayerCommand = szPlayerCommand;
	}

	public void play(Annotation ann) throws PlayerException
	{
		String szUrl = (String) ann.getAttribute("MEDIA_SOURCE_URL");
		if (szUrl == null)
			throw new PlayerException("The annotation has no MEDIA_SOURCE_URL");

		try
		{
			URL url = new URL(szUrl);
			String szMedia = url.getProtocol().equals("file") ? new File(url.toURI()).getPath() : szUrl;

			Vector vctCommand = new Vector(Arrays.asList(m_szPlayerCommand.trim().split("\\s+")));
			vctCommand.addElement(szMedia);
			new ProcessBuilder(vctCommand)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.redirectError(ProcessBuilder.Redirect.DISCARD)
				.start();
		}
		catch (Exception e)
		{
			throw new PlayerException("Cannot start the player <" + m_szPlayerCommand + "> on " + szUrl, e);
		}
	}
}
