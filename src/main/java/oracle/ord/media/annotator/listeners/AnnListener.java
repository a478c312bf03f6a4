package oracle.ord.media.annotator.listeners;

import java.sql.Connection;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.annotations.Annotation;

/**
 * Receives the results of the operations an AnnotationHandler runs for the application.
 */
public interface AnnListener
{
	public void parsePerformed(Annotation ann);

	public void extractionPerformed(Annotation ann);

	/**
	 * The connection is left open; the application commits or rolls back.
	 */
	public void insertionPerformed(Annotation ann, Connection conn);

	/**
	 * The annotation is null when none could be created.
	 */
	public void errorOccured(Annotation ann, AnnotatorException e);

	public void warningOccured(Annotation ann, AnnotatorException e);
}
