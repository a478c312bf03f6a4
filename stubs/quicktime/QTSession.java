// Stand-in for the QuickTime for Java API: session start and end (the stand-in needs no native set-up).
package quicktime;

public final class QTSession
{
	private static boolean ms_bOpen = false;

	private QTSession()
	{
	}

	public static void open() throws QTException
	{
		ms_bOpen = true;
	}

	public static void close()
	{
		ms_bOpen = false;
	}

	public static boolean isInitialized()
	{
		return ms_bOpen;
	}
}
