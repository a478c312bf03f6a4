// Stand-in for the QuickTime for Java API: the checked exception of every QuickTime call.
package quicktime;

public class QTException extends Exception
{
	public QTException(String msg)
	{
		super(msg);
	}

	public QTException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
