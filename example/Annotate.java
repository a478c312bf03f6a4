import java.io.PrintWriter;
import java.sql.Connection;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.AnnotationHandler;
import oracle.ord.media.annotator.listeners.AnnListener;
import oracle.ord.media.annotator.utils.Status;

/**
 * Parses a media file or URL and prints its annotation as XML. Run after the build:
 * java -DANN_HOME=annotator -cp target/classes example/Annotate.java <media file or URL>
 */
public class Annotate implements AnnListener
{
	private AnnotationHandler m_annHdlr;

	public static void main(String[] args) throws Exception
	{
		// Status messages go to stderr, so stdout holds only the XML.
		Status.initStatus(sz -> System.err.println(sz));
		Annotate a = new Annotate();
		a.m_annHdlr = new AnnotationHandler(AnnotationHandler.OP_MODE_SYNCH);
		a.m_annHdlr.parseMedia(args[0], a);
	}

	public void parsePerformed(Annotation ann)
	{
		PrintWriter w = new PrintWriter(System.out);
		m_annHdlr.exportToXML(w, ann);
		w.println();
		w.flush();
	}

	public void errorOccured(Annotation ann, AnnotatorException e)
	{
		report("Error", e);
	}

	public void warningOccured(Annotation ann, AnnotatorException e)
	{
		report("Warning", e);
	}

	private void report(String szKind, Throwable e)
	{
		System.err.println(szKind + ": " + e.getMessage());
		for (Throwable t = e.getCause(); t != null; t = t.getCause())
			System.err.println("\tcaused by: " + t);
	}

	public void extractionPerformed(Annotation ann)
	{
	}

	public void insertionPerformed(Annotation ann, Connection conn)
	{
	}
}
