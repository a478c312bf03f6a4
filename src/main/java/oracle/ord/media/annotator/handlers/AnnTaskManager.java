package oracle.ord.media.annotator.handlers;

/**
 * Keeps the progress of one task (parse, extract or insert): a current value between a start
 * and an end, and a message. The worker thread writes it; an AnnTaskMonitor reads it.
 *
 * A task that walks an annotation tree counts its pending steps with addIterCounter and
 * decrIterCounter. While steps are pending, done() only ends the current sub-task; the whole
 * task is done when the count is back to 0.
 */
public class AnnTaskManager
{
	private int		m_iStart = 0;
	private int		m_iEnd = 0;
	private int		m_iCurrent = 0;
	private String	m_szMessage = "";
	private boolean	m_bDone = false;
	private int		m_iIterCounter = 0;

	public AnnTaskManager()
	{
	}

	public synchronized void setTask(int iStart, int iEnd)
	{
		m_iStart = iStart;
		m_iEnd = iEnd;
		m_iCurrent = iStart;
		m_bDone = false;
	}

	public synchronized void setTaskCurrent(int iCurrent, String szMessage)
	{
		m_szMessage = szMessage;
		setTaskCurrent(iCurrent);
	}

	public synchronized void setTaskCurrent(int iCurrent)
	{
		m_iCurrent = Math.max(m_iStart, Math.min(m_iEnd, iCurrent));
	}

	public synchronized void incrTaskCurrent(int iDelta)
	{
		setTaskCurrent(m_iCurrent + iDelta);
	}

	public synchronized int getTaskCurrent()
	{
		return m_iCurrent;
	}

	public synchronized int getTaskEnd()
	{
		return m_iEnd;
	}

	public synchronized String getMessage()
	{
		return m_szMessage;
	}

	public synchronized boolean isDone()
	{
		return m_bDone;
	}

	public synchronized void done()
	{
		m_iCurrent = m_iEnd;
		if (m_iIterCounter <= 0)
			m_bDone = true;
	}

	public synchronized void addIterCounter(int n)
	{
		m_iIterCounter += n;
	}

	public synchronized void decrIterCounter()
	{
		m_iIterCounter--;
		if (m_iIterCounter <= 0)
			done();
	}
}
