// Stand-in for the QuickTime for Java API: where a media sample lies and when it plays.
package quicktime.std.movies.media;

public class SampleInfo
{
	public int size;
	public int time;
	public int duration;
	public long offset;
	public int numberOfSamples;
	public int descriptionIndex;
}
