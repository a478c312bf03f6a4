package oracle.ord.media.annotator.handlers.db;

import java.io.EOFException;
import java.io.IOException;
import java.sql.SQLException;

import oracle.ord.media.annotator.handlers.AnnTaskManager;

/**
 * Uploads the source of an upload directive, block by block, into the LOB that the PL/SQL
 * block handed out: the media (a URL) into a BLOB, the annotation XML into a CLOB. The task
 * manager advances over the part of the task left for all uploads, in proportion to their
 * total length.
 */
public abstract class Uploader
{
	private static int ms_iTotalLength = 0;
	private static int ms_iTaskLeft = 0;

	protected PLSQLPreprocessor.UploadDirective m_ud;
	protected Object m_obj;
	protected AnnTaskManager m_taskMan;
	protected int m_iChunkSize = 0;
	/** units (bytes or chars) to upload; 0 or less when unknown */
	protected int m_iLength = 0;

	protected Uploader(PLSQLPreprocessor.UploadDirective ud, Object canonicalValue,
		AnnTaskManager taskMan)
	{
		m_ud = ud;
		m_obj = canonicalValue;
		m_taskMan = taskMan;
	}

	public static void setTotalLength(int iTotalLength)
	{
		ms_iTotalLength = iTotalLength;
	}

	public static void setTaskLeft(int iTaskLeft)
	{
		ms_iTaskLeft = iTaskLeft;
	}

	public static Uploader createInstance(PLSQLPreprocessor.UploadDirective ud, Object o,
		AnnTaskManager taskMan)
	{
		if (ud.isXML())
			return new CLOBUploader(ud, o, taskMan);
		return new BLOBUploader(ud, o, taskMan);
	}

	public void executeRemoteUpload() throws SQLException, IOException
	{
		initBuffer();
		int iTaskBase = m_taskMan.getTaskCurrent();
		Object src = openSrc(m_ud.getSource(), (int) m_ud.getLength());
		try
		{
			int iOffset = 1;
			while (m_iLength <= 0 || iOffset <= m_iLength)
			{
				try
				{
					read(src);
				}
				catch (EOFException e)
				{
					if (m_iLength <= 0)
						break;
					throw e;
				}
				iOffset += write(iOffset);

				if (ms_iTotalLength > 0)
					m_taskMan.setTaskCurrent(iTaskBase +
						(int) ((long) (iOffset - 1) * ms_iTaskLeft / ms_iTotalLength));
			}
		}
		finally
		{
			closeSrc(src);
		}
	}

	protected abstract void initBuffer() throws SQLException;

	protected abstract Object openSrc(String szSrc, int iSize) throws IOException;

	protected abstract void closeSrc(Object src) throws IOException;

	protected abstract int read(Object src) throws IOException;

	protected abstract int write(int iOffset) throws SQLException;
}
