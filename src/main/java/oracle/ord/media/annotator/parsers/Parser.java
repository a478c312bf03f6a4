package oracle.ord.media.annotator.parsers;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.descriptors.ParserDesc;
import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactory;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.Status;

/**
 * Base class of the media parsers. The AnnotationFactory creates a parser from the
 * ClassName of its descriptor, hands it its descriptor, the factory, the task manager,
 * the character encoding and the input stream, and then parses through the annotation.
 * The stream stays open after parse for sample extraction; close releases it.
 */
public abstract class Parser
{
	protected MADataInputStream	m_madisResource = null;
	protected Annotation		m_annInst = null;
	protected AnnTaskManager	m_annTaskMan = null;
	protected ParserDesc		m_pd = null;
	protected AnnotationFactory	m_annFactory = null;
	protected Status			m_sStatus;

	private String				m_szCharEncoding = null;

	public Parser()
	{
		m_sStatus = Status.getStatus();
	}

	/**
	 * Parses the stream into the annotation.
	 */
	public abstract void parse() throws ParserException;

	/**
	 * Extracts the samples of the annotation set with setAnnotation.
	 */
	public abstract void extractSamples() throws ParserException;

	/**
	 * Stores what parse found into the annotation.
	 */
	public abstract void saveToAnnotation();

	/**
	 * Tells whether extractSamples has samples to extract for ann.
	 */
	public boolean isExtractable(Annotation ann)
	{
		return false;
	}

	public void setAnnotation(Annotation ann)
	{
		m_annInst = ann;
	}

	public Annotation getAnnotation()
	{
		return m_annInst;
	}

	public void setAnnTaskManager(AnnTaskManager annTaskMan)
	{
		m_annTaskMan = annTaskMan;
	}

	public AnnTaskManager getAnnTaskManager()
	{
		return m_annTaskMan;
	}

	public void setParserDesc(ParserDesc pd)
	{
		m_pd = pd;
	}

	public ParserDesc getParserDesc()
	{
		return m_pd;
	}

	public void setAnnotationFactory(AnnotationFactory annFactory)
	{
		m_annFactory = annFactory;
	}

	public AnnotationFactory getAnnotationFactory()
	{
		return m_annFactory;
	}

	public void setCharEncoding(String szCharEncoding)
	{
		m_szCharEncoding = szCharEncoding;
	}

	public String getCharEncoding()
	{
		return m_szCharEncoding;
	}

	public void setDataInputStream(MADataInputStream madis)
	{
		m_madisResource = madis;
	}

	public MADataInputStream getDataInputStream()
	{
		return m_madisResource;
	}

	/**
	 * Closes the input stream, which removes a temporary copy of it. A second call does nothing.
	 */
	public void close()
	{
		if (m_madisResource == null)
			return;

		try
		{
			m_madisResource.close();
		}
		catch (IOException e)
		{
			m_sStatus.ReportError((short) 1, e);
		}
		m_madisResource = null;
	}
}
