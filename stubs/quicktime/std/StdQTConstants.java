// Stand-in for the QuickTime for Java API: the standard constants the callers use.
package quicktime.std;

public interface StdQTConstants
{
	int nextTimeMediaSample = 1;
}
