// Stand-in for the QuickTime for Java API: the media of a track, read from its 'mdia' atom and sample tables.
package quicktime.std.movies.media;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import quicktime.QTException;
import quicktime.std.StdQTException;
import quicktime.std.movies.MovieAtom;
import quicktime.std.movies.Track;
import quicktime.util.QTHandle;

public abstract class Media
{
	private final File m_file;
	private final int m_iCreationTime;
	private final int m_iModificationTime;
	private final int m_iTimeScale;
	private final int m_iDuration;
	private final int m_iLanguage;

	// stsd entries, each seen as an atom whose type is the data format
	final List<MovieAtom> m_descs;

	// stts runs, stsc runs, stsz sizes (fixed size when m_lFixedSize != 0), stco/co64 offsets
	private long[] m_alTimeCount = new long[0];
	private long[] m_alTimeDelta = new long[0];
	private long[] m_alFirstChunk = new long[0];
	private long[] m_alPerChunk = new long[0];
	private int[] m_aiDescIndex = new int[0];
	private long m_lFixedSize = 0;
	private int m_iSampleCount = 0;
	private long[] m_alSizes = new long[0];
	private long[] m_alChunkOffsets = new long[0];

	Media(MovieAtom mdia) throws QTException
	{
		m_file = mdia.getFile();
		// mdhd: version/flags, creation, modification, time scale, duration, language (version 1: 64-bit times)
		MovieAtom mdhd = mdia.need("mdhd");
		boolean bLong = mdhd.u8(0) == 1;
		int iStep = bLong ? 8 : 4;
		m_iCreationTime = (int)mdhd.uint(4, bLong);
		m_iModificationTime = (int)mdhd.uint(4 + iStep, bLong);
		m_iTimeScale = mdhd.s32(4 + 2 * iStep);
		m_iDuration = (int)mdhd.uint(8 + 2 * iStep, bLong);
		m_iLanguage = mdhd.u16(8 + 3 * iStep);

		MovieAtom minf = mdia.child("minf");
		MovieAtom stbl = minf == null ? null : minf.child("stbl");
		MovieAtom stsd = stbl == null ? null : stbl.child("stsd");
		m_descs = stsd == null ? List.of() : stsd.children(8);
		if (stbl == null)
			return;

		MovieAtom stts = stbl.child("stts");
		if (stts != null)
		{
			int n = count(stts, 8);
			m_alTimeCount = new long[n];
			m_alTimeDelta = new long[n];
			for (int i = 0; i < n; i++)
			{
				m_alTimeCount[i] = stts.u32(8 + 8 * i);
				m_alTimeDelta[i] = stts.u32(12 + 8 * i);
			}
		}
		MovieAtom stsc = stbl.child("stsc");
		if (stsc != null)
		{
			int n = count(stsc, 12);
			m_alFirstChunk = new long[n];
			m_alPerChunk = new long[n];
			m_aiDescIndex = new int[n];
			for (int i = 0; i < n; i++)
			{
				m_alFirstChunk[i] = stsc.u32(8 + 12 * i);
				m_alPerChunk[i] = stsc.u32(12 + 12 * i);
				m_aiDescIndex[i] = stsc.s32(16 + 12 * i);
			}
		}
		MovieAtom stsz = stbl.child("stsz");
		if (stsz != null)
		{
			m_lFixedSize = stsz.u32(4);
			m_iSampleCount = stsz.s32(8);
			if (m_iSampleCount < 0)
				throw new StdQTException("Bad sample count " + m_iSampleCount);
			if (m_lFixedSize == 0)
			{
				m_alSizes = new long[m_iSampleCount];
				for (int i = 0; i < m_iSampleCount; i++)
					m_alSizes[i] = stsz.u32(12 + 4 * i);
			}
		}
		MovieAtom stco = stbl.child("stco");
		MovieAtom co64 = stbl.child("co64");
		if (stco != null || co64 != null)
		{
			boolean b64 = stco == null;
			MovieAtom a = b64 ? co64 : stco;
			int n = count(a, b64 ? 8 : 4);
			m_alChunkOffsets = new long[n];
			for (int i = 0; i < n; i++)
				m_alChunkOffsets[i] = b64 ? a.s64(8 + 8 * i) : a.u32(8 + 4 * i);
		}
	}

	/**
	 * Builds the media subclass that matches the track's handler type.
	 */
	public static Media fromTrack(Track track) throws QTException
	{
		MovieAtom mdia = MovieAtom.of(track).need("mdia");
		// hdlr: version/flags, component type, component subtype (the media type)
		int iType = mdia.need("hdlr").s32(8);
		if (iType == MovieAtom.type("text") || iType == MovieAtom.type("sbtl"))
			return new TextMedia(mdia);
		if (iType == MovieAtom.type("vide"))
			return new VideoMedia(mdia);
		if (iType == MovieAtom.type("soun"))
			return new SoundMedia(mdia);
		return new OtherMedia(mdia);
	}

	public int getCreationTime() throws StdQTException
	{
		return m_iCreationTime;
	}

	public int getModificationTime() throws StdQTException
	{
		return m_iModificationTime;
	}

	public int getDuration() throws StdQTException
	{
		return m_iDuration;
	}

	public int getTimeScale() throws StdQTException
	{
		return m_iTimeScale;
	}

	public int getLanguage() throws StdQTException
	{
		return m_iLanguage;
	}

	public int getSampleDescriptionCount() throws StdQTException
	{
		return m_descs.size();
	}

	public int getSampleCount() throws StdQTException
	{
		return m_iSampleCount;
	}

	/**
	 * Finds the sample that covers the media time (time scale units) and where its bytes lie. Up to
	 * maxNumberOfSamples following samples of the same chunk, size and duration join the reference;
	 * size is then their total and duration that of one sample.
	 */
	public SampleInfo getSampleReference(int time, int maxNumberOfSamples) throws QTException
	{
		// stts: the run holding the time, then the sample within it
		long lStart = 0;
		long lFirst = 0;
		int iRun = 0;
		while (iRun < m_alTimeCount.length)
		{
			long lRunTime = m_alTimeCount[iRun] * m_alTimeDelta[iRun];
			// a run of zero-duration samples covers its start time
			if (time >= lStart && (time < lStart + lRunTime || lRunTime == 0 && time == lStart))
				break;
			lStart += lRunTime;
			lFirst += m_alTimeCount[iRun];
			iRun++;
		}
		if (iRun == m_alTimeCount.length)
			throw new StdQTException("No sample at media time " + time);
		long lDelta = m_alTimeDelta[iRun];
		long lInRun = lDelta == 0 ? 0 : (time - lStart) / lDelta;
		long lSample = lFirst + lInRun;
		if (lSample >= m_iSampleCount)
			throw new StdQTException("Sample " + (lSample + 1) + " at media time " + time + " is not in the sample size table");
		int iSample = (int)lSample;

		// stsc: the chunk holding the sample and the first sample of that chunk
		long lChunk = -1;
		long lChunkFirst = 0;
		long lPerChunk = 0;
		int iDesc = 0;
		long lBase = 0;
		for (int i = 0; i < m_alFirstChunk.length && lChunk < 0; i++)
		{
			long lNext = i + 1 < m_alFirstChunk.length ? m_alFirstChunk[i + 1] : m_alChunkOffsets.length + 1;
			long lRunSamples = Math.max(0, lNext - m_alFirstChunk[i]) * m_alPerChunk[i];
			if (lSample < lBase + lRunSamples)
			{
				lPerChunk = m_alPerChunk[i];
				lChunk = m_alFirstChunk[i] + (lSample - lBase) / lPerChunk;
				lChunkFirst = lBase + (lSample - lBase) / lPerChunk * lPerChunk;
				iDesc = m_aiDescIndex[i];
			}
			lBase += lRunSamples;
		}
		if (lChunk < 1 || lChunk > m_alChunkOffsets.length)
			throw new StdQTException("No chunk for sample " + (lSample + 1));

		// stco + stsz: the chunk offset plus the sizes of the samples before it in the chunk
		long lOffset = m_alChunkOffsets[(int)lChunk - 1];
		for (int i = (int)lChunkFirst; i < iSample; i++)
			lOffset += sizeOf(i);

		int n = 1;
		long lSize = sizeOf(iSample);
		while (n < maxNumberOfSamples && iSample + n < lChunkFirst + lPerChunk && iSample + n < m_iSampleCount
			&& lInRun + n < m_alTimeCount[iRun] && sizeOf(iSample + n) == sizeOf(iSample))
			n++;
		if (lSize * n > Integer.MAX_VALUE)
			throw new StdQTException("Sample too large");

		SampleInfo si = new SampleInfo();
		si.size = (int)(lSize * n);
		si.time = (int)(lStart + lInRun * lDelta);
		si.duration = (int)lDelta;
		si.offset = lOffset;
		si.numberOfSamples = n;
		si.descriptionIndex = iDesc;
		return si;
	}

	/**
	 * Reads from the file the bytes of the sample(s) getSampleReference finds.
	 */
	public MediaSample getSample(int maxSizeToGet, int time, int maxNumberOfSamples) throws QTException
	{
		SampleInfo si = getSampleReference(time, maxNumberOfSamples);
		if (si.size > maxSizeToGet)
			throw new StdQTException("Sample of " + si.size + " bytes is larger than " + maxSizeToGet);
		byte[] ab = new byte[si.size];
		try (RandomAccessFile raf = new RandomAccessFile(m_file, "r"))
		{
			raf.seek(si.offset);
			raf.readFully(ab);
		}
		catch (IOException ioe)
		{
			throw new QTException("Cannot read sample at offset " + si.offset, ioe);
		}
		return new MediaSample(si, new QTHandle(ab));
	}

	private long sizeOf(int iSample)
	{
		return m_lFixedSize != 0 ? m_lFixedSize : m_alSizes[iSample];
	}

	// The entry count of a table (version/flags, count, entries), checked against the atom size
	private static int count(MovieAtom a, int iEntrySize) throws StdQTException
	{
		long n = a.u32(4);
		if (n > (a.getSize() - 8) / iEntrySize)
			throw new StdQTException("Table '" + MovieAtom.typeName(a.getType()) + "' holds fewer than " + n + " entries");
		return (int)n;
	}

	private static final class OtherMedia extends Media
	{
		OtherMedia(MovieAtom mdia) throws QTException
		{
			super(mdia);
		}
	}
}
