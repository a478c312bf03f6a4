package oracle.ord.media.annotator.listeners;

import java.io.OutputStream;

import oracle.ord.media.annotator.utils.Status;

/**
 * An OutputStream whose text is reported through Status, a line at a time, at the given level.
 */
public class ListenerOutputStream extends OutputStream
{
	private short m_sLevel;
	private StringBuffer m_sbLine = new StringBuffer();

	public ListenerOutputStream(short sLevel)
	{
		m_sLevel = sLevel;
	}

	public void write(int b)
	{
		if (b == '\n')
			flush();
		else
			m_sbLine.append((char) (b & 0xFF));
	}

	public void flush()
	{
		Status.getStatus().Report(m_sLevel, m_sbLine.toString());
		m_sbLine.setLength(0);
	}
}
