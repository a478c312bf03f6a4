// Stand-in for the QuickTime for Java API: the exception of the standard Toolbox calls.
package quicktime.std;

import quicktime.QTException;

public class StdQTException extends QTException
{
	public StdQTException(String msg)
	{
		super(msg);
	}
}
