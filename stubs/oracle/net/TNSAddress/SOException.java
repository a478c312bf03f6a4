// Stand-in for the database network layer's address exception: a plain checked exception.
package oracle.net.TNSAddress;

public class SOException extends Exception
{
	private static final long serialVersionUID = 1L;
}
