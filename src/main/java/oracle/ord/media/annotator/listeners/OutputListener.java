package oracle.ord.media.annotator.listeners;

/**
 * Receives the text that Status reports.
 */
public interface OutputListener
{
	public void ConsoleOutput(String sz);
}
