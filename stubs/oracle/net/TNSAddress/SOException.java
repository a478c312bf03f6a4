// Stand-in for the database network layer's address exception: a plain checked exception.
package oracle.net.TNSAddress;

public class SOException extends Exception
{
	public SOException(String szMessage)
	{
		super(szMessage);
	}
}
