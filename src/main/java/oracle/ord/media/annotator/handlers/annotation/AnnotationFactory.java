package oracle.ord.media.annotator.handlers.annotation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.descriptors.AnnotationDesc;
import oracle.ord.media.annotator.descriptors.AnnotationDescFactory;
import oracle.ord.media.annotator.descriptors.DescriptorException;
import oracle.ord.media.annotator.descriptors.ParserDesc;
import oracle.ord.media.annotator.descriptors.ParserDescFactory;
import oracle.ord.media.annotator.handlers.AnnTaskManager;
import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.handlers.utils.MimeMap;
import oracle.ord.media.annotator.handlers.utils.URLHelper;
import oracle.ord.media.annotator.io.SeekableInputStream;
import oracle.ord.media.annotator.io.StorageSystem;
import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Creates annotations from their descriptors, and parses media into them: the mime type
 * names the parser descriptor in the MimeMap, whose ClassName is the Parser to run and whose
 * AnnotationName is the root annotation it fills.
 */
public class AnnotationFactory
{
	private MimeMap					m_mimeMap;
	private AnnotationDescFactory	m_annDescFactory;
	private ParserDescFactory		m_parserDescFactory;

	public AnnotationFactory(MimeMap mimeMap)
	{
		m_mimeMap = mimeMap;
		m_annDescFactory = new AnnotationDescFactory();
		m_parserDescFactory = new ParserDescFactory();
	}

	public Enumeration getAnnotationNames() throws DescriptorException
	{
		return m_annDescFactory.getDescriptors();
	}

	public Enumeration getParserNames() throws DescriptorException
	{
		return m_parserDescFactory.getDescriptors();
	}

	/**
	 * Creates an empty annotation of the given type, with the defaults of its descriptor.
	 */
	public Annotation createAnnotationByName(String szAnnName) throws AnnotationFactoryException
	{
		try
		{
			AnnotationDesc ad = (AnnotationDesc) m_annDescFactory.getDescriptor(szAnnName);
			Annotation ann = new Annotation();
			ann.setDescriptor(ad);
			return ann;
		}
		catch (DescriptorException e)
		{
			throw new AnnotationFactoryException("Cannot create the annotation <" + szAnnName + ">", e);
		}
	}

	/**
	 * Parses the media at the URL (a plain file path is accepted too). The input stays open
	 * for sample extraction until the parser is closed. The task is done when this returns.
	 */
	public Annotation createAnnotation(String szUrl, AnnTaskManager am, String szCharEncoding)
		throws AnnotatorException, IOException
	{
		try
		{
			URL url;
			try
			{
				url = new URL(szUrl);
			}
			catch (MalformedURLException e)
			{
				url = new File(szUrl).toURI().toURL();
			}
			URLHelper uh = new URLHelper(url);
			String szMimeType = uh.getMimeType();

			SeekableInputStream in;
			if (url.getProtocol().equals("file"))
			{
				StorageSystem ss = AnnotationHandler.getStorageSystem();
				String szPath = new File(url.toURI()).getAbsolutePath();
				in = new SeekableInputStream(ss.getResource("file://" + szPath, "r"));
			}
			else
				in = new SeekableInputStream(url.openStream());

			Annotation ann = createParsingAnnotation(szMimeType, in, am, szCharEncoding);
			ann.setSource(uh, true);
			ann.parse();
			return ann;
		}
		catch (URISyntaxException e)
		{
			throw new AnnotationFactoryException("Invalid file URL <" + szUrl + ">", e);
		}
		finally
		{
			am.done();
		}
	}

	/**
	 * Parses media of the given mime type from a stream, which is copied first.
	 */
	public Annotation createAnnotation(InputStream is, String szMimeType, AnnTaskManager am,
		String szCharEncoding) throws AnnotatorException, IOException
	{
		try
		{
			Annotation ann = createParsingAnnotation(szMimeType, new SeekableInputStream(is), am,
				szCharEncoding);
			ann.setSource(szMimeType, true);
			ann.parse();
			return ann;
		}
		finally
		{
			am.done();
		}
	}

	private Annotation createParsingAnnotation(String szMimeType, SeekableInputStream in,
		AnnTaskManager am, String szCharEncoding) throws AnnotatorException, IOException
	{
		String szParserName = m_mimeMap.getParserName(szMimeType);
		if (szParserName == null)
		{
			in.close();
			throw new AnnotationFactoryException("No parser for the mime type <" + szMimeType + ">");
		}

		Parser prs;
		ParserDesc pd;
		Annotation ann;
		try
		{
			pd = (ParserDesc) m_parserDescFactory.getDescriptor(szParserName);
			prs = (Parser) Class.forName(pd.getProperty("ClassName")).getDeclaredConstructor().newInstance();
			ann = createAnnotationByName(pd.getProperty("AnnotationName"));
		}
		catch (Exception e)
		{
			in.close();
			throw new AnnotationFactoryException("Cannot create the parser <" + szParserName + ">", e);
		}

		prs.setParserDesc(pd);
		prs.setAnnotationFactory(this);
		prs.setAnnTaskManager(am);
		prs.setCharEncoding(szCharEncoding);
		prs.setDataInputStream(new MADataInputStream(in, false, szCharEncoding, szMimeType));
		ann.setParser(prs);
		return ann;
	}
}
