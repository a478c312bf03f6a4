package oracle.ord.media.annotator.utils;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Sorts lists of Strings in ascending order. The given list is left as it is.
 */
public class VectorSorter
{
	public static Vector sortStringVector(Vector vct)
	{
		Vector vctSorted = new Vector(vct);
		Collections.sort(vctSorted);
		return vctSorted;
	}

	public static Enumeration sortStringVector(Enumeration e)
	{
		return sortStringVector(new Vector(Collections.list(e))).elements();
	}
}
