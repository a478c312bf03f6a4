package oracle.ord.media.annotator.handlers.db;

import java.io.IOException;

import oracle.ord.media.annotator.annotations.Annotation;

/**
 * A mapping of an annotation onto database columns. It generates the script (SQL statements
 * and a PL/SQL block with ${...} placeholders) that PLSQLPreprocessor expands and JDBCAdapter
 * runs to upload the media and its annotation.
 */
public abstract class OrdMapping
{
	public abstract String generateStatement(Annotation ann) throws IOException;
}
