// Stand-in for the QuickTime for Java API: a media sample's reference together with its bytes.
package quicktime.std.movies.media;

import quicktime.util.QTHandle;

public final class MediaSample extends SampleInfo
{
	public final QTHandle data;

	MediaSample(SampleInfo si, QTHandle data)
	{
		size = si.size;
		time = si.time;
		duration = si.duration;
		offset = si.offset;
		numberOfSamples = si.numberOfSamples;
		descriptionIndex = si.descriptionIndex;
		this.data = data;
	}
}
