// Stand-in for the QuickTime for Java API: names of the classic Mac font family numbers.
package quicktime.qd;

public final class QDFont
{
	private QDFont()
	{
	}

	public static String getFontName(int familyID)
	{
		switch (familyID)
		{
			case 0:
				return "Chicago";
			case 1:
				return "Geneva";
			case 2:
				return "New York";
			case 3:
				return "Geneva";
			case 4:
				return "Monaco";
			case 20:
				return "Times";
			case 21:
				return "Helvetica";
			case 22:
				return "Courier";
			default:
				return "";
		}
	}
}
