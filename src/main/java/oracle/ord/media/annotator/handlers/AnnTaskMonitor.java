package oracle.ord.media.annotator.handlers;

/**
 * Read-only view of the progress of a task that runs on its own thread.
 */
public class AnnTaskMonitor
{
	private AnnTaskManager m_annTaskMan;

	public AnnTaskMonitor(AnnTaskManager annTaskMan)
	{
		m_annTaskMan = annTaskMan;
	}

	public int getTaskCurrent()
	{
		return m_annTaskMan.getTaskCurrent();
	}

	public int getTaskEnd()
	{
		return m_annTaskMan.getTaskEnd();
	}

	public String getMessage()
	{
		return m_annTaskMan.getMessage();
	}

	public boolean isDone()
	{
		return m_annTaskMan.isDone();
	}
}
