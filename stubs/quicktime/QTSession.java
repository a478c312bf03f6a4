// Stand-in for the QuickTime for Java API: session start and end (the stand-in needs no native set-up).
package quicktime;

public final class QTSession
{
	private QTSession()
	{
	}

	public static void open() throws QTException
	{
	}

	public static void close()
	{
	}
}
