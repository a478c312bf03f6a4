package oracle.ord.media.annotator.utils;

import oracle.ord.media.annotator.listeners.OutputListener;

/**
 * Process-wide status output. A message of level L is written when L is not above the output
 * mode: 0 normal, 1 verbose (Verbose), 2 trace (Trace). The text goes to the OutputListener given
 * to initStatus, or to the console when none is set.
 */
public class Status
{
	private static Status ms_status = null;

	private OutputListener m_ol = null;
	private short m_sOutputMode = 0;

	private Status()
	{
	}

	public static synchronized Status getStatus()
	{
		if (ms_status == null)
			ms_status = new Status();
		return ms_status;
	}

	public static void initStatus(OutputListener ol)
	{
		getStatus().m_ol = ol;
	}

	public short GetOutputMode()
	{
		return m_sOutputMode;
	}

	public static void Trace(String szMsg)
	{
		getStatus().Report((short) 2, szMsg);
	}

	public static void Trace(String szWhere, String szMsg)
	{
		getStatus().Report((short) 2, szWhere + ": " + szMsg);
	}

	public static void Verbose(String szMsg)
	{
		getStatus().Report((short) 1, szMsg);
	}

	public void Report(short sLevel, String szMsg)
	{
		if (sLevel <= m_sOutputMode)
			output(szMsg, System.out);
	}

	/**
	 * Reports the exception with the chain of its causes.
	 */
	public void ReportError(short sLevel, Exception e)
	{
		if (sLevel > m_sOutputMode)
			return;

		StringBuffer sb = new StringBuffer("Error: " + e);
		for (Throwable t = e.getCause(); t != null; t = t.getCause())
			sb.append("\n\tcaused by: " + t);
		output(sb.toString(), System.err);
	}

	private synchronized void output(String szText, java.io.PrintStream console)
	{
		if (m_ol != null)
			m_ol.ConsoleOutput(szText);
		else
			console.println(szText);
	}
}
