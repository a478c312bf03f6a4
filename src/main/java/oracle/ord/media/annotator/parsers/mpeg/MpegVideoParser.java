/*
 * Reads an MPEG-1 or MPEG-2 file and records, as annotation attributes, its container format, its
 * overall duration and the values of each elementary stream: resolution, frame rate, aspect ratio
 * and bit rate for video; layer, bit rate, sample rate and channel count for audio. parse() scans
 * up to 128 KiB for the first pack start code, video sequence header or transport sync byte. It
 * then hands the bytes that follow to one of three parsers, for elementary video, program/system
 * or transport streams. Those parsers share parsePES, searchSyncCode and the extract methods,
 * which fill the VideoInfo and AudioInfo entries kept in two hashtables, together with start and
 * end presentation time stamps. Before parsePES is called, the caller must point
 * m_currentAudioInfo or m_currentVideoInfo at the entry for the packet's stream. When parsing
 * ends, parse() drops entries that never got a header, derives missing durations from the time
 * stamps and writes one child annotation per stream.
 */
package oracle.ord.media.annotator.parsers.mpeg;

import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactoryException;
import oracle.ord.media.annotator.io.SeekableByteArray;
import oracle.ord.media.annotator.parsers.Parser;
import oracle.ord.media.annotator.parsers.ParserException;
import oracle.ord.media.annotator.types.TimeCodeString;
import oracle.ord.media.annotator.utils.MADataInputStream;

/**
 * Each instance keeps the results of one parse in its fields: the hashtables, the current-stream
 * pointers and m_lDuration are filled during parse() and read back by saveToAnnotation().
 */
public class MpegVideoParser extends Parser {
	// structure code for Mpeg stream
	// *****************************************************
	private static final int PACK_START_CODE = 0x000001BA;

	private static final int SYSTEM_HEADER_START_CODE = 0x000001BB;

	private static final int PACKET_START_CODE_24 = 0x00000001;

	private static final int END_CODE = 0x000001B9;

	/**
	 * Sentinel for a time stamp not yet seen; readPTS never returns a negative value, so any real
	 * PTS compares greater than this, which lets the end-PTS updates start from it without a
	 * special case.
	 */
	private static final long NO_PTS_SET = -1;

	/**
	 * Half a second of the 90 kHz time stamp clock (45000 / 90000); getStartPTS rounds a start
	 * stamp between 1 and 45000 down to 0.
	 */
	private static final long EPSILON_PTS = 45000;

	/*if the stream code is below the MIN_STREAM_CODE, it could not
	 * contain a valid payload
	 */
	private static final int MIN_STREAM_CODE = 0x000000BC; // 188 = 0xBC;

	//system layer codes
	private static final byte MIN_AUDIO_STREAM_NO = 0x00; // 0

	/**
	 * Offsets from 0xC0: stream ids 0xC0 to 0xDF (offset 0 to 31) are treated as audio and, with
	 * the video bounds below, 0xE0 to 0xEF (offset 32 to 47) as video, both in parseSystemStream
	 * and parsePES.
	 */
	private static final byte MAX_AUDIO_STREAM_NO = 0x1F; // 31

	private static final byte MIN_VIDEO_STREAM_NO = 0x20; // 32

	private static final byte MAX_VIDEO_STREAM_NO = 0x2F; // 47

	private static final int MPEG1_PRIVATE_STREAM2 = 0x000000BF;

	//Mpeg video start codes
	private static final int VIDEO_PICTURE_START_CODE = 0x00000100;

	private static final int VIDEO_SLICE_START_CODE_MIN = 0x00000101;

	private static final int VIDEO_SLICE_START_CODE_MAX = 0x000001AF;

	private static final int VIDEO_RESERVIED_CODE_1 = 0x000001B0;

	private static final int VIDEO_RESERVIED_CODE_2 = 0x000001B1;

	private static final int VIDEO_USER_DATA_START_CODE = 0x000001B2;

	private static final int VIDEO_SEQUENCE_HEADER_CODE = 0x000001B3;

	private static final int VIDEO_SEQUENCE_ERROR_CODE = 0x000001B4;

	private static final int VIDEO_EXTENSION_START_CODE = 0x000001B5;

	private static final int VIDEO_RESERVIED_CODE_3 = 0x000001B6;

	private static final int VIDEO_SEQUENCE_END_CODE = 0x000001B7;

	private static final int VIDEO_GROUP_START_CODE = 0x000001B8;

	/**
	 * With the maximum below, parseVideoStream treats every code from 0x000001B9 to 0x000001FF as
	 * recognised and reads the next four bytes whole instead of sliding by one byte.
	 */
	private static final int VIDEO_SYSTEM_START_CODE_MIN =
		0x000001B9;

	private static final int VIDEO_SYSTEM_START_CODE_MAX =
		0x000001FF;

	//audio layer codes
	private static final int AUDIO_SYNC_CODE = 0xFFF00000;

	/**
	 * Only the top 12 bits are compared, so an audio frame header is found where those 12 bits are
	 * all ones; extractAudioInfo decodes the lower 20 bits with the masks that follow.
	 */
	private static final int AUDIO_SYNC_CODE_MASK = 0xFFF00000;

	private static final int AUDIO_ID_MASK = 0x00080000;
	//1000 0000 0000 0000 0000

	private static final int AUDIO_LAYER_MASK = 0x00060000;
	//0110 0000 0000 0000 0000

	private static final int AUDIO_PROTECT_MASK = 0x00010000;
	//0001 0000 0000 0000 0000

	private static final int AUDIO_BITRATE_MASK = 0x0000F000;
	//1111 0000 0000 0000

	private static final int AUDIO_SAMP_FREQ_MASK = 0x00000C00;
	//0000 1100 0000 0000

	private static final int AUDIO_PADDING_MASK = 0x00000200;
	//0000 0010 0000 0000

	private static final int AUDIO_PRIVATE_MASK = 0x00000100;
	//0000 0001 0000 0000

	private static final int AUDIO_MODE_MASK = 0x000000C0;
	//1100 0000

	private static final int AUDIO_MODE_EXT_MASK = 0x00000030;
	//0000 0011 0000

	private static final int AUDIO_COPYRIGHT = 0x00000008;
	//0000 0000 1000

	private static final int AUDIO_ORIG_COPY = 0x00000004;
	//0000 0000 0100

	private static final int AUDIO_EMPHASIS = 0x00000003;
	//0000 0000 0011

	private static final byte AUDIO_CHAN_SINGLE = 0x03;

	private static final byte AUDIO_CHAN_DUAL = 0x02;

	private static final byte AUDIO_CHAN_JOINT = 0x01;

	/**
	 * These values match the 2-bit mode field taken from bits 7 and 6 of the audio header; only
	 * mode 3 yields one channel.
	 */
	private static final byte AUDIO_CHAN_STEREO = 0x00;

	//Mpeg-2 Transport layer codes
	private static final byte TRANSPORT_SYNC_BYTE = 0x47; // 71

	//stream_id in PES packets
	private static final byte PROGRAM_STREAM_MAP = (byte) 0xBC;

	private static final byte PADDING_STREAM = (byte) 0xBE;

	private static final byte ECM_STREAM = (byte) 0xF0;

	private static final byte EMM_STREAM = (byte) 0xF1;

	private static final byte DSMCC_STREAM = (byte) 0xF2;

	private static final byte ITU_T_H_222_1_E_STREAM = (byte) 0xF8;

	private static final byte PROGRAM_STREAM_DIRECTORY = (byte) 0xFF;

	//transport layer const
	private static final int MPEG2_TS_PAYLOAD_LENGTH = 188;

	/**
	 * The program association table is read only from PID 0 and must carry table_id 0, otherwise
	 * parseTransportStream throws.
	 */
	private static final int TRANSPORT_PAT_PID = 0x0000;

	private static final byte TRANSPORT_PAT_TABLE_ID = 0x0000;

	private static final int TRANSPORT_MAX_TABLE_SEC_LENGTH = 0x000003FD;
	//1021

	//stream_type in PMT
	private static final byte STREAM_TYPE_11172_VIDEO = 0x01;

	private static final byte STREAM_TYPE_13818_VIDEO = 0x02;

	private static final byte STREAM_TYPE_11172_AUDIO = 0x03;

	/**
	 * Only PMT stream types 1 to 4 create VideoInfo or AudioInfo entries; entries with any other
	 * stream type are skipped.
	 */
	private static final byte STREAM_TYPE_13818_AUDIO = 0x04;

	//other
	private static final float[] VIDEO_PICTURE_RATE_TABLE =
		{
			0,
			(float) 23.976,
			(float) 24,
			(float) 25,
			(float) 29.97,
			(float) 30,
			(float) 50,
			(float) 59.94,
			(float) 60,
			-1,
			-1,
			-1,
			-1,
			-1,
			-1,
			-1,
			-1
		};

	/**
	 * Indexed by the 4-bit aspect code of the sequence header; extractVideoInfo rejects codes 0
	 * and 15, so only entries 1 to 14 reach an annotation.
	 */
	private static final String[] VIDEO_PEL_ASPECT_RATIO_TABLE =
		{
			"forbidden",
			"1.0000 (VGA etc.)",
			"0.6735",
			"0.7031 (16:9, 625line)",
			"0.7615",
			"0.8055",
			"0.8437 (16:9, 525line)",
			"0.8935",
			"0.9157 (CCIR601, 625line)",
			"0.9815",
			"1.0255",
			"1.0695",
			"1.0950 (CCIR601, 525line)",
			"1.1575",
			"1.2015",
			"reserved"
		};

	//Audio/MPEG bit rates table
	private static int[][][] AUDIO_BITRATE_TABLE =
		{
			{
				{
					0,
					32,
					64,
					96,
					128,
					160,
					192,
					224,
					256,
					288,
					320,
					352,
					384,
					416,
					448 },
				{
					0,
					32,
					48,
					56,
					64,
					80,
					96,
					112,
					128,
					160,
					192,
					224,
					256,
					320,
					384 },
				{
					0,
					32,
					40,
					48,
					56,
					64,
					80,
					96,
					112,
					128,
					160,
					192,
					224,
					256,
					320 }},
			{
				{
					0,
					32,
					48,
					56,
					64,
					80,
					96,
					112,
					128,
					144,
					160,
					176,
					192,
					224,
					256 },
				{
					0,
					8,
					16,
					24,
					32,
					40,
					48,
					56,
					64,
					80,
					96,
					112,
					128,
					144,
					160 },
				{
					0,
					8,
					16,
					24,
					32,
					40,
					48,
					56,
					64,
					80,
					96,
					112,
					128,
					144,
					160 }}};

	//Audio/MPEG sampling frequencies table
	private static int[][] AUDIO_SAMPLE_RATE_TABLE =
		{ { 44100, 48000, 32000}, { 22050, 24000, 16000}};

	//*****************************************************************
	//video and audio stream
	//*****************************************************************
	private static final int UNKNOWN_STREAM = 0;

	/**
	 * Stream kinds returned in element 0 of the detection arrays; parse() throws for
	 * UNKNOWN_STREAM and AUDIO_STREAM, since its switch has no case for either.
	 */
	private static final int AUDIO_STREAM = 1;

	private static final int VIDEO_STREAM = 2;

	private static final int SYSTEM_STREAM = 3;

	private static final int TRANSPORT_STREAM = 4;

	/**
	 * m_mpegVersion stays UNKNOWN_VERSION until a pack header or sequence header sets it; parsePES
	 * picks the MPEG-1 or MPEG-2 packet header layout from it, and VideoInfo's default constructor
	 * reads it to choose a format string.
	 */
	private static final int UNKNOWN_VERSION = 0;

	private static final int MPEG1_VERSION = 1;

	private static final int MPEG2_VERSION = 2;

	// class member data
	// *******************************************************
	// type of the detected stream
	int m_streamType = UNKNOWN_STREAM;

	//video annoations
	Vector m_videoAnn = null;

	//audio annotations
	Vector m_audioAnn = null;

	// MPEG1 or MPEG2
	int m_mpegVersion = UNKNOWN_VERSION;

	// total duration of the movie
	private long m_lDuration;
	//hashtable of AudioInfo objects, index is the stream_id across the mpeg-system streams
	// or pid in a mpeg transport stream.

	private Hashtable m_audioInfo = new Hashtable();

	/**
	 * The entry that parsePES and extractAudioInfo write to; callers set it for the packet's
	 * stream before calling parsePES.
	 */
	private AudioInfo m_currentAudioInfo;

	/**
	 * Keyed like m_audioInfo: by stream_id in system streams, by elementary PID in transport
	 * streams, and by the fixed key 1 for a bare video stream.
	 */
	private Hashtable m_videoInfo = new Hashtable();

	/**
	 * The video counterpart of m_currentAudioInfo, used the same way by parsePES, extractVideoInfo
	 * and extractVideoExtInfo.
	 */
	private VideoInfo m_currentVideoInfo;

	//if the mpeg input is seekable
	private boolean m_isSeekable;

	/**
	 * Starts as the inherited m_madisResource; parseTransportStream and parseSystemStream may
	 * replace it with a stream over an in-memory copy of the file's last 128 KiB, after which all
	 * reads and seeks go to that copy.
	 */
	private MADataInputStream m_mpegMadisResource;

	// Programs
	// ***********************************************
	public void parse() throws ParserException {
		int firstStartCode;
		int[] parms;

		// startBlock is called on the working stream before any read; the task manager's progress
		// goes from step 0 to step 2 once the kind is known.
		m_mpegMadisResource = m_madisResource;
		m_mpegMadisResource.startBlock();
		m_annTaskMan.setTask(0, 5);
		m_annTaskMan.setTaskCurrent(0, "Parsing MPEG Video/System File");
		try {
			m_isSeekable = m_mpegMadisResource.seekSupported();
			if (m_isSeekable) {
				// parms holds the stream kind, the matched four-byte code and the buffer index
				// just past that code; the seek below moves to that index so the chosen parser
				// continues right after the code it is handed.
				parms = detectSeekableStreamType(128 * 1024); //get the first start code in the stream
				int currentPosition = parms[2];
				if (parms[0] != UNKNOWN_STREAM) {
					m_mpegMadisResource.seek(currentPosition);
				};
			} else {
				// Without seek support the detection reads byte by byte, so the stream is already
				// positioned just after the matched code.
				parms = detectStreamType(128 * 1024);
			};
			m_streamType = parms[0];
			firstStartCode = parms[1];
			m_annTaskMan.setTaskCurrent(2, "Stream type identified");
			// Each parser receives the matched code as its first four-byte window and reads on
			// from the current position.
			switch (m_streamType) {
				case VIDEO_STREAM :
					parseVideoStream(firstStartCode);
					break;
				case SYSTEM_STREAM :
					parseSystemStream(firstStartCode);
					break;
				case TRANSPORT_STREAM :
					parseTransportStream(firstStartCode);
					break;
				default :
					throw new ParserException("Not Mpeg video/system stream.");
			}
		} catch (IOException e) {
			// Any I/O failure that escapes a parser, an EOF included, is reported as a
			// ParserException carrying the original message.
			throw new ParserException(
				"parsing mpeg stream failed: " + e.toString());
		};
		m_annTaskMan.done();

		//we choose the longest stream
		Enumeration tmp = m_videoInfo.keys();
		// Entries whose header was never decoded are removed, so they neither count toward the
		// duration nor get an annotation.
		while (tmp.hasMoreElements()) {
			Object stream_id = tmp.nextElement();
			VideoInfo videoInfo = (VideoInfo) m_videoInfo.get(stream_id);
			if (!videoInfo.m_bVideoInfoSet) {
				m_videoInfo.remove(stream_id);
				continue;
			};
			// A negative duration is the constructor's -1, meaning nothing measured it directly;
			// the PTS span is converted from 90 kHz ticks to nanoseconds by * 100000 / 9, e.g. a
			// span of 90000 ticks gives 1,000,000,000 ns, one second.
			if (videoInfo.m_lVideoDuration < 0) {
				videoInfo.m_lVideoDuration =
					((videoInfo.m_endPTS - videoInfo.m_startPTS)
						* 100000L
						/ 9);
			};
			// m_lDuration ends as the largest of its current value and every remaining stream's
			// duration.
			if (m_lDuration < videoInfo.m_lVideoDuration) {
				m_lDuration = videoInfo.m_lVideoDuration;
			};
		};

		tmp = m_audioInfo.keys();
		while (tmp.hasMoreElements()) {
			Object stream_id = tmp.nextElement();
			AudioInfo audioInfo = (AudioInfo) m_audioInfo.get(stream_id);
			if (!audioInfo.m_bAudioInfoSet) {
				m_audioInfo.remove(stream_id);
				continue;
			};
			if (audioInfo.m_lAudioDuration < 0) {
				audioInfo.m_lAudioDuration =
					((audioInfo.m_endPTS - audioInfo.m_startPTS)
						* 100000L
						/ 9);
			};

			if (m_lDuration < audioInfo.m_lAudioDuration) {
				m_lDuration = audioInfo.m_lAudioDuration;
			}
		};

		// one child annotation per video/audio stream
		if (m_videoInfo.isEmpty() != true) {
			// One child annotation is created per remaining entry; all children of one kind are
			// alike, so saveToAnnotation can pair them with entries in whatever order the
			// hashtable enumerates.
			m_videoAnn = new Vector();
			for (int j = 0; j < m_videoInfo.size(); j++) {
			  m_videoAnn.add(createChildAnnotation(m_annInst, "VideoAnn"));
			}
		};
		if (m_audioInfo.isEmpty() != true) {
			m_audioAnn = new Vector();
			for (int j = 0; j < m_audioInfo.size(); j++) {
			  m_audioAnn.add(createChildAnnotation(m_annInst, "AudioAnn"));
			}
		};

		// Runs only after the info tables are pruned and the child annotations exist, since it
		// walks both in step.
		saveToAnnotation();
	}

	// About Mpeg video
	// *************************************************************
	public void saveToAnnotation() {
		//save file format and the file format code
		String sFormat = null;
		String sFormatCode = null;
		// The format strings depend on both the detected stream kind and m_mpegVersion; any other
		// combination leaves both attributes null.
		if ((m_streamType == VIDEO_STREAM) && (m_mpegVersion == MPEG1_VERSION)) {
			sFormat = new String("MPEG1 Video (ISO/IEC 11172-2)");
			sFormatCode = new String("MPEG");
		} else if (
			(m_streamType == VIDEO_STREAM) && (m_mpegVersion == MPEG2_VERSION)) {
			sFormat = new String("MPEG2 Video (ISO/IEC 13818-2)");
			sFormatCode = new String("MPEG");
		} else if (
			(m_streamType == SYSTEM_STREAM) && (m_mpegVersion == MPEG1_VERSION)) {
			sFormat = new String("MPEG1 System (ISO/IEC 11172-1)");
			sFormatCode = new String("MPEG");
		} else if (
			(m_streamType == SYSTEM_STREAM) && (m_mpegVersion == MPEG2_VERSION)) {
			sFormat = new String("MPEG2 Program (ISO/IEC 13818-1)");
			sFormatCode = new String("MPEG");
		} else if (m_streamType == TRANSPORT_STREAM) {
			sFormat = new String("MPEG2 Transport (ISO/IEC 13818-1)");
			sFormatCode = new String("MPEG");
		};
		m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT", sFormat);
		m_annInst.setAttribute("MEDIA_SOURCE_FILE_FORMAT_CODE", sFormatCode);

		// m_lDuration is in nanoseconds, hence the 1E09 rate given to TimeCodeString; zero,
		// meaning nothing was measured, writes no duration.
		if (m_lDuration > 0) {
			m_annInst.setAttribute("MEDIA_DURATION", new TimeCodeString(m_lDuration, 1E09F));
		};
		// The annotation vectors were sized from the same hashtables, so the enumeration yields
		// exactly one entry per child.
		if (m_videoAnn != null) {
			Enumeration tmp = m_videoInfo.elements();
			for (int j = 0; j < m_videoAnn.size(); j++) {
				saveToVideoAnnotation(
					(Annotation) m_videoAnn.get(j),
					(VideoInfo) tmp.nextElement());
			}
		};
		if (m_audioAnn != null) {
			Enumeration tmp = m_audioInfo.elements();
			for (int j = 0; j < m_audioAnn.size(); j++) {
				saveToAudioAnnotation(
					(Annotation) m_audioAnn.get(j),
					(AudioInfo) tmp.nextElement());
			}
		};
	}

	/**
	 * No samples are extracted; a status with code 0 is reported and the task manager is marked
	 * done.
	 */
	public void extractSamples() throws ParserException {
		m_sStatus.Report(
			(short) 0,
			"Mpg1VideoParser currently does not support any sample extraction.");

		m_annTaskMan.done();
	}

	//----------------------------------------------------------------
	private int[] detectSeekableStreamType(int input_buffer_size)
		throws IOException {
		// Returns {stream kind, matched code, index just past the code}; with no match the kind
		// stays UNKNOWN_STREAM and the index is the number of bytes read.
		int[] returns = new int[3];
		returns[0] = UNKNOWN_STREAM;
		returns[1] = 0;
		returns[2] = 0;
		byte byteBuf[] = new byte[input_buffer_size];
		int numRead =
			m_mpegMadisResource.read(byteBuf);
		// Fewer than four bytes cannot hold one start code, so a short input is an I/O error.
		if (numRead < 4) {
			throw new IOException();
		}
		int idx = 0;
		// The first four bytes, big-endian, form the initial window; idx already points past them.
		int currentFourBytes =
			((byteBuf[idx++] & 0xff) << 24)
				+ ((byteBuf[idx++] & 0xff) << 16)
				+ ((byteBuf[idx++] & 0xff) << 8)
				+ (byteBuf[idx++] & 0xff);

		// The window slides one byte per pass; at each position the pack and sequence header codes
		// are tested before the transport sync byte.
		while (idx < numRead) {
			switch (currentFourBytes) {
				case PACK_START_CODE :
					returns[0] = SYSTEM_STREAM;
					returns[1] = currentFourBytes;
					returns[2] = idx;
					return returns;

				case VIDEO_SEQUENCE_HEADER_CODE :
					returns[0] = VIDEO_STREAM;
					returns[1] = currentFourBytes;
					returns[2] = idx;
					return returns;

				default :
					// A leading 0x47 counts as a transport packet only within the first 376 bytes,
					// two 188-byte packets, so a 0x47 deeper in another kind of file is not taken
					// for a transport stream.
					if (idx < 376 //chk the first two pid
						&& ((currentFourBytes >> 24) & 0xFF)
							== TRANSPORT_SYNC_BYTE) {
						returns[0] = TRANSPORT_STREAM;
						returns[1] = currentFourBytes;
						returns[2] = idx;
						return returns;
					}
					// Shifting left by 8 drops the oldest byte from the int, and the masked new
					// byte fills the low 8 bits.
					currentFourBytes = (currentFourBytes << 8)
						| (byteBuf[idx] & 0xFF);
					idx++;
			}
		};
		returns[2] = idx;
		return returns;
	}

	private int[] detectStreamType(int input_buffer_size)
		throws IOException {
		// Two-element variant of the seekable detection: the stream itself is read byte by byte
		// and ends just past the match, so no position is returned.
		int[] returns = new int[2];
		returns[0] = UNKNOWN_STREAM;
		returns[1] = 0;
		int currentFourBytes = 0;
		int idx = 0;
		// Any exception from this first read is outside the try below and reaches parse(), which
		// reports it as a ParserException.
		currentFourBytes = m_mpegMadisResource.readInt();
		idx = 4;
		try {
			while (idx < input_buffer_size) {
				switch (currentFourBytes) {
					case PACK_START_CODE :
						returns[0] = SYSTEM_STREAM;
						returns[1] = currentFourBytes;
						return returns;

					case VIDEO_SEQUENCE_HEADER_CODE :
						returns[0] = VIDEO_STREAM;
						returns[1] = currentFourBytes;
						return returns;

					default :
						if (idx < 376 //chk the first two pid
						&& ((currentFourBytes >> 24) & 0xFF)
								== TRANSPORT_SYNC_BYTE) {
							returns[0] = TRANSPORT_STREAM;
							returns[1] = currentFourBytes;
							return returns;
						}
						// Same one-byte slide as the seekable variant, but each new byte comes
						// straight from the stream.
						currentFourBytes = (currentFourBytes << 8)
								| ((int) m_mpegMadisResource.readByte() & 0xFF);
						idx++;
				}
			};
		} catch (EOFException e) {
		};
		// Reaching the 128 KiB limit or the end of input without a match returns UNKNOWN_STREAM.
		return returns;
	}
	//-----------------------------------------------------------------
	// Parse a mpeg-2 transport stream

	private void parseTransportStream(int currentFourBytes)
		throws IOException, ParserException {
		// Four header bytes have already been read, so this is the offset of the packet's sync
		// byte; the first pass seeks back here and rereads the header.
		long b4pkt = m_mpegMadisResource.getBytesRead() - 4;
		boolean bSeeked = true;
		Hashtable programs = new Hashtable();
		boolean bGotAll = false;
		long start_time = System.currentTimeMillis();
		m_mpegVersion = MPEG2_VERSION;
		// Packets are revisited by absolute seeks, so non-seekable input is refused.
		if (!m_isSeekable)
			throw new ParserException("The input stream need to be seekable");
		try {
			while (true) {
				// Once every program map is parsed and every listed stream has its header, only
				// the last PTS values remain to be found, so the parser jumps to the last 128 KiB
				// of the file and goes on there.
				if (!bGotAll && gotAllInfo(programs)) {
					bGotAll = true;
					long curr = m_mpegMadisResource.getBytesRead();
					long end = m_mpegMadisResource.length();
					// Example: with 10,000,000 bytes in the file and 300,000 read, the remaining
					// 9,700,000 exceeds 131,072, so reading resumes at 9,868,928; if less than 128
					// KiB remains, the tail starts at the current position.
					long seek_b4 =
						(end - curr) > 128 * 1024 ? end - 128 * 1024 : curr;
					if (seek_b4 > 0) {
						m_mpegMadisResource.seek(seek_b4);
						byte[] buf = new byte[(int) (end - seek_b4)];
						m_mpegMadisResource.read(buf);
						SeekableByteArray sba = new SeekableByteArray(buf);
						MADataInputStream madis =
							new MADataInputStream(
								sba,
								false,
								m_mpegMadisResource.getCharEncoding(),
								m_mpegMadisResource.getMimeType());
						// From here on every read, seek and getBytesRead refers to the in-memory
						// copy, so offsets such as b4pkt taken from the old stream no longer
						// apply.
						m_mpegMadisResource = madis;
						// Clearing bSeeked skips the seek to the stale b4pkt; the loop then slides
						// byte by byte until it meets a sync byte in the copy, and bGotAll keeps
						// that search from throwing.
						bSeeked = false;
					}
				};
				// After a handled packet the parser seeks to the next packet's start and reads its
				// four header bytes; this also discards whatever part of the packet the parsing
				// below did not consume.
				if (bSeeked) {
					m_mpegMadisResource.seek(b4pkt);
					currentFourBytes = m_mpegMadisResource.readInt();
				};
				// Points at the start of the next 188-byte packet: 4 header bytes already read
				// plus 184 payload bytes.
				b4pkt = m_mpegMadisResource.getBytesRead() + 184;

				// A window that starts with 0x47 is treated as a packet header; anything else
				// falls to the one-byte slide at the bottom of the loop.
				if (((currentFourBytes >> 24) & 0xFF)
					== TRANSPORT_SYNC_BYTE) {
					bSeeked = true;
					// Only packets with payload_unit_start_indicator set, which start a new
					// section or PES packet, are examined; the rest are passed over whole by the
					// seek on the next pass.
					if ((currentFourBytes & 0x00400000) == 0)
						continue; // payload unit start indicator

					// 13-bit PID from the header; PIDs 1 to 15 and 0x1FFF are skipped, leaving PID
					// 0 for the association table and all others for program maps and elementary
					// streams.
					int pid = (currentFourBytes >> 8) & 0x1FFF;
					if (pid != TRANSPORT_PAT_PID && pid < 0x10)
						continue;
					if (pid > 0x1FFE) {
						continue;
					}

					boolean bUnitStart = ((currentFourBytes & 0x00400000) != 0);
					// With an adaptation field (bit 0x20), its first byte is its length, and that
					// many bytes are skipped to reach the payload.
					if ((currentFourBytes & 0x20) != 0) {
						// adaptation field found
						byte adaptation_field_length =
							m_mpegMadisResource.readByte();
						m_mpegMadisResource.skip(adaptation_field_length & 0xFF);
					};
					// Payload present (bit 0x10); a packet with only an adaptation field
					// contributes nothing.
					if ((currentFourBytes & 0x10) != 0) {
						// payload field
						Integer pidHash = new Integer(pid);
						// PID 0 carries the program association table, which maps each program
						// number to the PID of its program map table.
						if (pid == 0) {
							// parse program association table
							if (bUnitStart) {
								byte table_id;
								//skip one or more byte to get to the next table
								byte pointer_field =
									m_mpegMadisResource.readByte();
								// pointer_field gives the number of bytes to skip before the table
								// starts.
								if (pointer_field != 0) {
									m_mpegMadisResource.skip(pointer_field & 0xFF);
								};
								table_id = m_mpegMadisResource.readByte();
								if (table_id != TRANSPORT_PAT_TABLE_ID)
									throw new ParserException(
										"invalid program association table");
								//get the header info 
								int section_length =
									((int) m_mpegMadisResource.readByte()
										& 0x0f)
										<< 8
										| ((int) m_mpegMadisResource.readByte()
											& 0x00FF);
								// section_length is the 12 bits after table_id; zero or more than
								// 1021 stops parsing with an exception.
								if (section_length <= 0
									|| section_length
										> TRANSPORT_MAX_TABLE_SEC_LENGTH) {
									throw new ParserException(
										"invalid section length: "
											+ section_length);
								}
								//skip 2 byte:(16)transportStreamId
								//1 byte:(2)reserved (5)version_number (1)current_next_indicator
								//1 byte: section_number
								//1 byte: last_section_number
								m_mpegMadisResource.skip(3);
								// section_number and last_section_number are consumed without
								// being used.
								m_mpegMadisResource.readByte();
								m_mpegMadisResource.readByte();
								//get the programmap table
								//according to the standard, there at least exist
								// 1 program-map-PID
								// that is networkID, then the table will contain 9 bytes
								// otherwish the table will at least contains 13 bytes, so we don't 
								// need to check the bytes length
								int pmap_len = section_length - 9;
								// section_length counts the 5 header bytes after the length field,
								// the 4-byte program entries and the 4-byte CRC, so the entries
								// span section_length - 9 bytes; e.g. section_length 17 leaves 8
								// bytes, two entries.
								for (int idx = 0; idx < pmap_len;) {
									int programNumber =
										((int) m_mpegMadisResource.readByte()
											& 0x00FF)
											<< 8
											| ((int) m_mpegMadisResource
												.readByte()
												& 0x00FF);
									// Program number 0 names the network information PID, which is
									// skipped rather than recorded as a program.
									if (programNumber == 0) {
										//this is NIT
										//the standard does not specify will NIT will be
										//located at pid == 0x0010, but we assume this
										m_mpegMadisResource.skip(2);
									} else {
										// The low 13 bits of the next two bytes give the program
										// map PID, whose packets are recognised later by their key
										// in programs.
										int program_mapPID =
											((int) m_mpegMadisResource
												.readByte()
												& 0x1F)
												<< 8
												| ((int) m_mpegMadisResource
													.readByte()
													& 0x00FF);
										Integer mapPidhash =
											new Integer(program_mapPID);
										// A PID already known keeps its ProgramInfo, so a repeated
										// association table does not reset what was gathered.
										if (!programs
											.containsKey(mapPidhash)) {
											programs.put(
												mapPidhash,
												new ProgramInfo(
													programNumber));
										}
									};
									idx += 4;
								};
							}
						} else if (programs.containsKey(pidHash)) {
							//the following code snap will parse the program mapping
							ProgramInfo pinfo =
								(ProgramInfo) programs.get(pidHash);
							// A packet on a program map PID: its table lists the program's
							// elementary streams and their PIDs.
							if (bUnitStart) {
								//skip one or more byte to get to the next table
								byte pointer_field =
									m_mpegMadisResource.readByte();
								if (pointer_field != 0) {
									m_mpegMadisResource.skip(pointer_field & 0xFF);
								};
								//skip table_id
								m_mpegMadisResource.skip(1);
								// table_id was skipped, so these two bytes hold the 12-bit
								// section_length, checked against the same bounds as in the
								// association table.
								int section_length =
									((int) m_mpegMadisResource.readByte()
										& 0x0F)
										<< 8
										| ((int) m_mpegMadisResource.readByte()
											& 0x00FF);
								//propably we need to check the section_length to 
								//make sure there is only one section in one PES packet

								if (section_length <= 0
									|| section_length
										> TRANSPORT_MAX_TABLE_SEC_LENGTH)
									throw new ParserException(
										"invalid section length: "
											+ section_length);
								//skip 2 byte: program_number
								// 1 byte: (2) reserved
								//         (5) version_number
								//         (2) current_next_indicator;
								//1 byte: section number
								//1 byte: last section number
								//1 byte: (3) reserved
								//        (13) PCR_PID
								m_mpegMadisResource.skip(7);
								//1 byte: (4) reserved
								//        (12) program_info_length
								int program_info_length =
									((int) m_mpegMadisResource.readByte()
										& 0x0F)
										<< 8
										| ((int) m_mpegMadisResource.readByte()
											& 0x00FF);
								// Program-level descriptors are skipped whole.
								if (program_info_length > 0)
									m_mpegMadisResource.skip(
										program_info_length);
								// the following byte will be the stream type and its PID
								int hdr_length =
									13 + program_info_length; //the length before the first streamtype
								// The elementary stream loop spans section_length minus 13 bytes
								// (9 fixed bytes after the length field, 4 CRC bytes) minus the
								// descriptors; e.g. section_length 23 with no descriptors leaves
								// 10 bytes, two 5-byte entries.
								for (int idx = 0;
									idx < section_length - hdr_length;) {
									byte stream_type =
										m_mpegMadisResource.readByte();
									// Stream types 1 to 4 are MPEG-1 and MPEG-2 video and audio;
									// for any other type the two PID bytes are skipped.
									if (stream_type > 0
										&& stream_type < 5) {
										//2 bytes: (3) reserved
										//(13) elementray_PID
										int elementray_PID =
											((int) (m_mpegMadisResource
												.readByte()) & 0x1F)
												<< 8
												| ((int) m_mpegMadisResource
													.readByte()
													& 0x00FF);
										Integer hashPID =
											new Integer(elementray_PID);
										// A PID is added to the program's list only while its
										// first table is read, so repeated tables do not duplicate
										// entries in m_iPid.
										if (!pinfo.m_bProcessed) {
											pinfo.m_iPid.add(hashPID);
										};
										// A PID gets at most one entry, so a repeated table
										// neither replaces nor resets a stream's gathered info.
										if (!(m_videoInfo
											.containsKey(hashPID))
											&& !(m_audioInfo
												.containsKey(hashPID))) {

											//we should put the pid info to both audio/vedio info
											//depends on the stream_type
											switch (stream_type) {
												case STREAM_TYPE_11172_VIDEO :
													{
														VideoInfo videoInfo =
															new VideoInfo(
																"MPEG1 Video (ISO/IEC 11172-2)");
														m_videoInfo.put(
															hashPID,
															videoInfo);
													};
													break;
												case STREAM_TYPE_13818_VIDEO :
													{
														VideoInfo p =
															new VideoInfo(
																"MPEG2 Video (ISO/IEC 13818-2)");
														m_videoInfo.put(
															hashPID,
															p);
													};
													break;
												case STREAM_TYPE_11172_AUDIO :
													{
														AudioInfo p =
															new AudioInfo();
														m_audioInfo.put(
															hashPID,
															p);
													};
													break;
												case STREAM_TYPE_13818_AUDIO :
													{
														AudioInfo p =
															new AudioInfo();
														m_audioInfo.put(
															hashPID,
															p);
													};
													break;
												default :
													break;
											}
										}
									} else {
										//2 bytes: (3) reserved
										//(13) elementray_PID
										m_mpegMadisResource.skip(2);
									};
									//2 byte: (4) reserved
									//(12) ES_INFO_length
									int ESInfoLength =
										((int) m_mpegMadisResource.readByte()
											& 0x0F)
											<< 8
											| ((int) m_mpegMadisResource
												.readByte()
												& 0x00FF);
									// Every entry takes 5 bytes (type, PID, ES_INFO_length) plus
									// its descriptors, which keeps idx in step with
									// section_length.
									idx += 5;
									if (ESInfoLength > 0) {
										m_mpegMadisResource.skip(
											ESInfoLength);
										idx += ESInfoLength;
									}
								};
								// Marks this program's table as read; gotAllInfo waits for every
								// program to reach this point.
								pinfo.m_bProcessed = true;
							}
						} else if (m_audioInfo.containsKey(pidHash)) {
							// the following code snap will parse the PES packet
							m_currentAudioInfo =
								(AudioInfo) (m_audioInfo.get(pidHash));
							// A packet on a known audio PID: its payload should begin with the PES
							// prefix 0x000001; if not, the packet is left to the seek on the next
							// pass.
							currentFourBytes =
								m_mpegMadisResource.readInt();
							if ((currentFourBytes >> 8)
								== PACKET_START_CODE_24) {
								long pts =
									parsePES(currentFourBytes, true);
								// The stream keeps the smallest PTS seen, snapped to 0 near the
								// start, and the largest; parse() turns their span into a duration
								// when nothing else measured it.
								m_currentAudioInfo.m_startPTS =
									getStartPTS(
										pts,
										m_currentAudioInfo.m_startPTS);
								if (pts > m_currentAudioInfo.m_endPTS)
									m_currentAudioInfo.m_endPTS = pts;
							}
						} else if (m_videoInfo.containsKey(pidHash)) {
							//the following code snap will parse the PES packet
							m_currentVideoInfo =
								(VideoInfo) (m_videoInfo.get((pidHash)));
							currentFourBytes =
								m_mpegMadisResource.readInt();
							if ((currentFourBytes >> 8)
								== PACKET_START_CODE_24) {
								long pts =
									parsePES(currentFourBytes, true);
								// Same start and end PTS tracking as for audio, on the video
								// entry.
								m_currentVideoInfo.m_startPTS =
									getStartPTS(
										pts,
										m_currentVideoInfo.m_startPTS);
								if (pts > m_currentVideoInfo.m_endPTS)
									m_currentVideoInfo.m_endPTS = pts;
							}
						}
						
					}
					continue;
				}; //If transport sync byte is found
				// The window does not start with the sync byte: the next pass must not seek, and
				// the window slides by one byte to search for sync.
				bSeeked = false;
				// Losing sync before all stream info is gathered is an error; after the jump to
				// the file's tail it is the expected search for the first whole packet.
				if (!bGotAll)
					throw new ParserException("Invalid Mpeg-2 transport stream");
				currentFourBytes = (currentFourBytes << 8)
						| ((int) m_mpegMadisResource.readByte() & 0xFF);

			}
		} catch (EOFException e) {
			// End of input is the normal end; durations come from the PTS spans in parse().
			return; // end of the transfer stream file
		}

	};

	// Parse a mpeg Video stream
	// start code==VIDEO_SEQUENCE_HEADER_CODE
	private void parseVideoStream(int currentFourBytes)
		throws IOException, ParserException {
		// Counts picture start codes since the last sequence end code.
		long frame_passed = 0;
		// A bare video stream has one entry under key 1, created here while m_mpegVersion is still
		// unknown, so it starts with the MPEG-1 format string that extractVideoExtInfo overwrites
		// for MPEG-2.
		if (m_currentVideoInfo == null) {
			m_currentVideoInfo = new VideoInfo();
			m_videoInfo.put(new Integer(1), m_currentVideoInfo);
		};
		// Zero rather than -1 keeps parse() from replacing this duration with a PTS span, which a
		// bare video stream does not have.
		m_currentVideoInfo.m_lVideoDuration = 0; //initial the duration with 0
		m_mpegVersion = MPEG1_VERSION;
		try {
			while (true) {
				boolean bNext = false;
				switch (currentFourBytes) {
					case VIDEO_SEQUENCE_HEADER_CODE :
						//extract video information
						extractVideoInfo();
						// now one thing we must realize that if we try to get the ext info
						//after the sequence header, then it must be the first byte of the 
						//sequence extension header.
						currentFourBytes = m_mpegMadisResource.readInt();

						// The four bytes right after the sequence header decide the version: an
						// extension start code means MPEG-2.
						if (currentFourBytes
							== VIDEO_EXTENSION_START_CODE) {
							//Try to tread it as Mpeg2 video though so far it is just
							//a must for Mpeg2 stream.
							m_mpegVersion = MPEG2_VERSION;
							extractVideoExtInfo();
						};
						// Without seek support the parse ends after the first header and the
						// duration stays 0; with a known bit rate the duration comes from file
						// size, e.g. 1,000,000 bytes at 4,000,000 bit/s gives 8,000,000 /
						// 4,000,000 = 2 s, stored as 2,000,000,000 ns.
						if (m_currentVideoInfo.m_bVideoInfoSet) {
							if (!m_isSeekable) {
								return;
							} else if (
								m_currentVideoInfo.m_iVideoBitRate
									> 0) {
								// duration in nanoseconds
								m_lDuration =
									m_currentVideoInfo.m_lVideoDuration =
										(long) (m_mpegMadisResource
											.length()
											* 8
											* 1E09
											/ m_currentVideoInfo.m_iVideoBitRate);
								return;
							}
						};
						// Reached with a variable bit rate (stored as 0): control falls through
						// the cases below to the break, so picture counting goes on; every code
						// down to the group start code only asks for a fresh four-byte read.
						bNext = true;
					case VIDEO_USER_DATA_START_CODE :
						bNext = true;
					case VIDEO_SEQUENCE_ERROR_CODE :
						bNext = true;

					case VIDEO_RESERVIED_CODE_1 :

						bNext = true;

					case VIDEO_RESERVIED_CODE_2 :

						bNext = true;

					case VIDEO_RESERVIED_CODE_3 :

						bNext = true;
					case VIDEO_GROUP_START_CODE :
						{
							bNext = true;
						};
						break;
					case VIDEO_PICTURE_START_CODE :
						bNext = true;
						frame_passed++;
						break;
					case VIDEO_EXTENSION_START_CODE : //shall not be here
						break;
					case VIDEO_SEQUENCE_END_CODE :
						{
							bNext = true;
							// Each sequence end code adds the pictures counted since the previous
							// one at the header's frame rate, e.g. 250 pictures at 25 frames/s add
							// 10 s, 10,000,000,000 ns.
							m_currentVideoInfo.m_lVideoDuration
								+= (frame_passed
									/ m_currentVideoInfo.m_fVideoFrameRate
									* 1E09F);
							frame_passed = 0;
							break;
						}
					default :
						// if the 4 bytes is a slice start code or system start code
					if ((currentFourBytes
						>= VIDEO_SLICE_START_CODE_MIN
						&& currentFourBytes <= VIDEO_SLICE_START_CODE_MAX)
						|| (currentFourBytes >= VIDEO_SYSTEM_START_CODE_MIN
							&& currentFourBytes
								<= VIDEO_SYSTEM_START_CODE_MAX)) {
						// Slice and system codes are passed over by reading the next four bytes
						// whole; any other value slides the window by one byte.
						bNext = true;
					}
				} //end of switch
				if (bNext) {
					currentFourBytes = m_mpegMadisResource.readInt();
				} else {
					currentFourBytes = ((currentFourBytes & 0x00FFFFFF) << 8)
						| (m_mpegMadisResource.readByte() & 0xFF);
				}
			}
		} catch (EOFException e) {
			// The duration is what the sequence end codes accumulated; pictures counted after the
			// last end code are not added.
			m_lDuration = m_currentVideoInfo.m_lVideoDuration;
		}

	}

	/*******************************************************************
	 * 
	 * Parse a mpeg system stream (not transport stream)
	 ********************************************************************/
	private void parseSystemStream(int currentFourBytes)
		throws IOException, ParserException {
		// Time stamps across all packets of all streams, in 90 kHz ticks; their span becomes the
		// file duration.
		long first_pts = NO_PTS_SET;
		long last_pts = NO_PTS_SET;
		long pts;
		int stream_id;

		// bNext tells whether the window sits on a packet boundary: true means the next four bytes
		// are read whole and parsePES may throw on bad headers; false means the code was found by
		// sliding, so a bad header returns quietly.
		boolean bNext = true;
		// Set once the jump to the file's tail is made, so that happens at most once.
		boolean bSeeked = false;
		try {
			while (true) {
				switch (currentFourBytes) {
					case PACK_START_CODE :
						//detect MPEG1/MPEG2 from the first pack header
						int next_byte;
						if (m_mpegVersion == UNKNOWN_VERSION) {
							// In the byte after the pack start code, top bits 01 mark an MPEG-2
							// pack header and anything else is taken as MPEG-1; only the first
							// pack decides.
							next_byte =  ((int)m_mpegMadisResource.readByte())&0xC0;
							if (next_byte == 0x40) {
								m_mpegVersion = MPEG2_VERSION;
							} else {
								m_mpegVersion = MPEG1_VERSION; // separate menpeg 1 and 2
							};
							// Together with the byte read above, 8 bytes after the code are
							// skipped, the same count as in the branch below.
							m_mpegMadisResource.skipBytes(7); //skip the rest of the pack header
						} else {
							m_mpegMadisResource.skipBytes(8); //skip the rest of the pack header
						};
						bNext = true;
						break;
					case SYSTEM_HEADER_START_CODE :
						// the system header is simply skipped
						next_byte =  m_mpegMadisResource.readByte();
						// A 16-bit length follows the system header code, and that many bytes are
						// skipped; masking each byte stops sign extension from corrupting the
						// length.
						int slen = m_mpegMadisResource.readByte();
						slen = (next_byte & 0xFF) << 8
							| (slen & 0xFF);
						m_mpegMadisResource.skipBytes(slen);
						bNext = true;
						break;
					case END_CODE :
						// At the program end code a file with no PTS at all cannot be timed; with
						// a single PTS the duration is 0.
						if (first_pts == NO_PTS_SET)
							throw new ParserException(
								"Can not get duration of the media");
						if (last_pts == NO_PTS_SET)
							last_pts = first_pts;
						// Converts 90 kHz ticks to nanoseconds, e.g. 900000 ticks give
						// 10,000,000,000 ns, 10 s.
						m_lDuration = (last_pts - first_pts) * 100000L / 9;
						bNext = true;
						break;

					default: // if the four byte word is a packet start code
						// A packet start is 0x000001 followed by a stream_id byte.
						if ((currentFourBytes >> 8) == PACKET_START_CODE_24) {
							stream_id = (currentFourBytes & 0x00FF);
							stream_id = (stream_id & 0xFF);
							// audio stream ids start at 0xC0
							int idx = stream_id - 0xC0;
							pts = NO_PTS_SET;
							// A new audio or video stream_id gets a fresh entry, which also
							// becomes the current entry that parsePES fills.
							if (idx >= MIN_AUDIO_STREAM_NO && idx <= MAX_AUDIO_STREAM_NO) {
								Integer stream_id_i =
									new Integer(stream_id);
								if (!m_audioInfo
									.containsKey(stream_id_i)) {
									m_currentAudioInfo = new AudioInfo();
									m_audioInfo.put(
										new Integer(stream_id),
										m_currentAudioInfo);
								} else {
									m_currentAudioInfo =
										(
											AudioInfo) (
												m_audioInfo.get(
													stream_id_i));
								};
								// bNext doubles as isExtract: a packet reached by sliding the
								// window returns on a bad header instead of throwing.
								pts = parsePES(currentFourBytes,bNext);
								m_currentAudioInfo.m_startPTS =
									getStartPTS(
										pts,
										m_currentAudioInfo.m_startPTS);
								if (pts > m_currentAudioInfo.m_endPTS)
									m_currentAudioInfo.m_endPTS = pts;
							} else if (idx >= MIN_VIDEO_STREAM_NO && idx <= MAX_VIDEO_STREAM_NO) {
								Integer stream_id_i =
									new Integer(stream_id);
								if (!m_videoInfo
									.containsKey(stream_id_i)) {
									m_currentVideoInfo =
										new VideoInfo();
									m_videoInfo.put(
										new Integer(stream_id),
										m_currentVideoInfo);
								} else {
									m_currentVideoInfo =
										(
											VideoInfo) (
												m_videoInfo.get(
													stream_id_i));
								};
								pts = parsePES(currentFourBytes,bNext);
								m_currentVideoInfo.m_startPTS =
									getStartPTS(
										pts,
										m_currentVideoInfo.m_startPTS);
								if (pts > m_currentVideoInfo.m_endPTS)
									m_currentVideoInfo.m_endPTS = pts;
							} else {
								// Other stream ids are still parsed, so their PTS counts toward
								// the file span and the stream moves to the packet's end.
								pts = parsePES(currentFourBytes,bNext);
							};
							// parse the packet data to extract PTS
							// we only need to check the packets who implant with
							// PTS information
							// and we assume, if this packet have any PTS to determine
							// the starting PTS of the source, it's PTS field should
							// be the smallest one;
							if (pts != NO_PTS_SET) {
								// A packet with a PTS widens the file-wide first and last stamps
								// and marks the position as aligned for the next read.
								first_pts = getStartPTS(pts, first_pts);
								if (pts > last_pts)
									last_pts = pts;
								bNext = true;
							}
							//if we are OK with audio/video then we will skip 
							// the stream find first_pts
							if (first_pts != NO_PTS_SET
								&& !m_videoInfo.isEmpty()
								&& !m_audioInfo.isEmpty()
								&& !bSeeked && m_isSeekable) {
								// Once a PTS is known and at least one audio and one video stream
								// exist, the rest of the file matters only for the last PTS, so
								// the parser jumps to the last 128 KiB held in memory, as the
								// transport parser does.
								bSeeked = true;
								long curr = m_mpegMadisResource.getBytesRead();
								long end = m_mpegMadisResource.length();
								long seek_b4 =
									(end - curr) > 128 * 1024
										? end - 128 * 1024
										: curr;
								if (seek_b4 > 0) {
									m_mpegMadisResource.seek(seek_b4);
									byte[] buf =
										new byte[(int) (end - seek_b4)];
									m_mpegMadisResource.read(buf);
									SeekableByteArray sba =
										new SeekableByteArray(buf);
									MADataInputStream madis =
										new MADataInputStream(
											sba,
											false,
											m_mpegMadisResource
												.getCharEncoding(),
											m_mpegMadisResource.getMimeType());
									m_mpegMadisResource = madis;
									// The copy may start mid-packet, so the search resumes by
									// sliding one byte at a time.
									bNext = false;
								}

							};
							break;

						} else { //If next 4 bytes is neigther a package start code
							//nor a system start code
							bNext = false;
							// Not a packet start and not a handled code: slide by one byte.
							break;
						}
				};
				if (bNext) {
					currentFourBytes = m_mpegMadisResource.readInt();
				} else {
					currentFourBytes = ((currentFourBytes & 0x00FFFFFF) << 8)
						| (m_mpegMadisResource.readByte() & 0xFF);
				}
			}
		} catch (EOFException e) {
			// End of input is the normal end and follows the rules of the end code, e.g. first 0
			// and last 450000 give 5,000,000,000 ns, 5 s.
			if (first_pts == NO_PTS_SET)
				throw new ParserException(
					"Can not get duration of the media");
			if (last_pts == NO_PTS_SET)
				last_pts = first_pts;
			m_lDuration = (last_pts - first_pts) * 100000L / 9;
		} // end-of-file reached

	}

	// parse a PES packet
	// return the PTS value
	// this function leaves the file pointer at the end of the packet
	private long parsePES(int currentFourBytes, boolean isExtract)
		throws IOException, ParserException {
		long pts;
		pts = NO_PTS_SET;
		int data_length;
		// stream_id is the low byte of the start code; idx maps it to the audio (0 to 31) and
		// video (32 to 47) ranges as in parseSystemStream.
		int stream_id = currentFourBytes & 0xFF;
		// audio stream ids start at 0xC0
		int idx = (stream_id & 0xFF) - 0xC0;
		// Ids below 0xBC are not packets with a payload: with isExtract the caller expects a real
		// packet and gets an exception, otherwise NO_PTS_SET returns before anything is read.
		if (stream_id < MIN_STREAM_CODE) {
			if (isExtract)
				throw new ParserException("Invalid packet stream code");
			return pts;
		};
		// The 16-bit packet length counts the bytes after these two, so b4 + data_length is the
		// packet's end, where the method always leaves the stream.
		data_length =
			(((int) m_mpegMadisResource.readByte() & 0x00FF) << 8)
				| ((int) m_mpegMadisResource.readByte() & 0x00FF);
		long b4 = m_mpegMadisResource.getBytesRead();
		// MPEG-1 packet header, read for every stream except private stream 2.
		if (stream_id != MPEG1_PRIVATE_STREAM2 && m_mpegVersion == MPEG1_VERSION) {
			//MPEG-1 packet header
			byte next_byte = m_mpegMadisResource.readByte();
			int pad_bytes = 0;
			// Leading 0xFF bytes are stuffing; more than 16 are rejected.
			while ((next_byte & 0xFF) == 0xFF) {
				next_byte = m_mpegMadisResource.readByte();
				pad_bytes++;
			};
			if (pad_bytes > 16) {
				throw new ParserException(
					"Packet header has more than 16 stuffing bytes:"
						+ pad_bytes);
			};
			// Top bits 01 open the 2-byte STD buffer field, passed over here before the time stamp
			// byte.
			if ((next_byte & 0xC0) == 0x40) {
				m_mpegMadisResource.skipBytes(1);
				next_byte = m_mpegMadisResource.readByte();
			};
			// Top bits 0010 mean a PTS follows, 0011 a PTS and DTS; in both cases the PTS comes
			// first and its 5 bytes are read, and in the second case the 5 DTS bytes are then
			// skipped.
			if ((next_byte & 0xE0) == 0x20) {
				boolean pts_flag = ((next_byte & 0xF0) == 0x30);
				//read PTS field from this parsers current position
				pts = readPTS(next_byte);
				if (pts_flag) {
					// we need to skip all the bytes related to DTS
					m_mpegMadisResource.skipBytes(5);
				}
			} else if ((next_byte & 0xFF) == 0x0F) {
				//do nothing because we are OK
			} else {
				if (isExtract)
					throw new ParserException("invalid Mpeg-1 packet");
				return pts;
			}; 
		} else if (
			//MPEG-2 PES header with optional PTS/DTS
			m_mpegVersion == MPEG2_VERSION
				&& stream_id != (PROGRAM_STREAM_MAP & 0xFF)
				&& stream_id != (PADDING_STREAM & 0xFF)
				&& stream_id != MPEG1_PRIVATE_STREAM2
				&& stream_id != (ECM_STREAM & 0xFF)
				&& stream_id != (EMM_STREAM & 0xFF)
				&& stream_id != (PROGRAM_STREAM_DIRECTORY & 0xFF)
				&& stream_id != (DSMCC_STREAM & 0xFF)
				&& stream_id != (ITU_T_H_222_1_E_STREAM & 0xFF)) {
			// The first flag byte is skipped; the second holds PTS_DTS_flags and the third is
			// PES_header_data_length.
			m_mpegMadisResource.readByte();
			byte next_byte = m_mpegMadisResource.readByte();
			int pes_header_bytes = m_mpegMadisResource.readByte() & 0xFF;
			// PTS_DTS_flags sit in the top two bits: 10 means PTS only, 11 means PTS and DTS. The
			// PTS takes the first 5 bytes, hence the -5 when skipping the rest of
			// header_data_length, DTS included. Math.max keeps the skip from going negative when
			// the declared length is shorter than the timestamp.
			if ((next_byte & 0x80) != 0) {
				// we have a least have the pts field
				next_byte = m_mpegMadisResource.readByte();
				pts = readPTS(next_byte);
				// fast forward to the end of the PES header
				m_mpegMadisResource.skipBytes(Math.max(0, pes_header_bytes - 5));
			} else {
				m_mpegMadisResource.skipBytes(pes_header_bytes);
			};
		};

		//audio stream
		if (idx >= MIN_AUDIO_STREAM_NO && idx <= MAX_AUDIO_STREAM_NO && !m_currentAudioInfo.m_bAudioInfoSet) {
			// Only while the current audio entry lacks a header: the payload is searched, at most
			// data_length bytes past the first four, for the 12-bit sync word.
			int header = searchSyncCode(AUDIO_SYNC_CODE_MASK, AUDIO_SYNC_CODE, data_length);
			if ((header & AUDIO_SYNC_CODE_MASK) == AUDIO_SYNC_CODE) {
				extractAudioInfo(header);
			}
			//video stream
		} else if ((idx >= MIN_VIDEO_STREAM_NO && idx <= MAX_VIDEO_STREAM_NO) && !m_currentVideoInfo.m_bVideoInfoSet) {
			// All 32 bits must match the sequence header code; the optional extension after a
			// header found here is read only when the version is already MPEG-2.
			int aux_code = searchSyncCode(0xFFFFFFFF, VIDEO_SEQUENCE_HEADER_CODE, data_length);
			if (aux_code == VIDEO_SEQUENCE_HEADER_CODE) {
				extractVideoInfo();
				aux_code = m_mpegMadisResource.readInt();
				if (m_mpegVersion == MPEG2_VERSION
					&& aux_code == VIDEO_EXTENSION_START_CODE)
					extractVideoExtInfo();
			};
		};
		//move the file pointer to the end of the PES packet
		m_mpegMadisResource.seek(b4 + data_length);
		return pts;
	}

	/**
	 * Assembles the 33-bit PTS from 5 bytes: bits 32 to 30 from bits 3 to 1 of next_byte, then 8,
	 * 7, 8 and 7 bits from the four bytes read here; the low bits of next_byte and of the second
	 * and fourth bytes read are marker bits, dropped by the masks and the final shift, so the
	 * result is never negative.
	 */
	private long readPTS(byte next_byte) throws IOException {
		return
			((long) (next_byte & 0x0E)) << 29 //7
				| (((long)((m_mpegMadisResource.readByte() & 0x00FF)))
					<< 22) // 15
				| (((long)((m_mpegMadisResource.readByte() & 0x00FE))) << 14) // 8
				| (((long)((m_mpegMadisResource.readByte() & 0x00FF))) << 7) // 0
				| ((long) ((m_mpegMadisResource.readByte() & 0x00FE)) >> 1);
	}
	//-------------------------------------------------
	private long getStartPTS(long targetPTS, long startPTS) {
		// Returns the smaller of the two stamps, ignoring NO_PTS_SET on either side; a new minimum
		// within the first half second becomes 0, e.g. 3600 becomes 0 but 90000 stays 90000.
		long retPTS = startPTS;
		if (targetPTS != NO_PTS_SET
			&& (startPTS == NO_PTS_SET
				|| startPTS > targetPTS)) {
			retPTS = targetPTS;
			if (retPTS > 0
				&& retPTS <= EPSILON_PTS) {
				retPTS = 0;
			};
		};
		return retPTS;
	}

	//-------------------------------------------------
	private int searchSyncCode(
		int syncMask,
		int syncCode,
		int max_shift_back)
		throws IOException {
		// Reads a four-byte window and slides it one byte at a time until the masked window equals
		// syncCode or max_shift_back bytes were added; a failed search returns the last window, so
		// the caller must compare the result itself.
		int shift_back = 0;
		int currentFourBytes = m_mpegMadisResource.readInt();
		while ((currentFourBytes & syncMask) != syncCode
			&& shift_back < max_shift_back) {
			currentFourBytes =
				((currentFourBytes & 0x00FFFFFF) << 8)
					| ((int) m_mpegMadisResource.readByte() & 0x00FF);
			shift_back++;
		};
		return currentFourBytes;
	}
	//--------------------------------------------------
	// this function is to deal with those sequence extension header which 
	//extend the sequence header

	private void extractVideoExtInfo() throws IOException {
		// Called with the stream just past the extension start code; the video is treated as
		// MPEG-2 from here on.
		m_currentVideoInfo.m_szVideoFormat =
			new String("MPEG2 Video (ISO/IEC 13818-2)");

		//profile_and_level_indication escape sequence(8)
		int currentFourBytes = m_mpegMadisResource.readInt();
		int bit_rate_ext;
		int horizontal_ext;
		int vertical_ext;

		// From the first four bytes after the code: the 2-bit size extensions at bits 16 to 15 and
		// 14 to 13, and the 12-bit bit_rate_extension at bits 12 to 1.
		horizontal_ext = (currentFourBytes >> 15) & 0x03;
		vertical_ext = (currentFourBytes >> 13) & 0x03;
		bit_rate_ext = (currentFourBytes >> 1) & 0xFFF;

		// Each extension becomes the two bits above the 12-bit size from the sequence header, e.g.
		// a width of 1920 with extension 1 becomes 4096 + 1920 = 6016.
		m_currentVideoInfo.m_iVideoHorzRes |= (horizontal_ext << 12);
		m_currentVideoInfo.m_iVideoVertRes |= (vertical_ext << 12);
		// bit_rate_extension is the 12 bits above the 18-bit bit_rate_value, still in units of 400
		// bit/s.
		m_currentVideoInfo.m_iVideoBitRate += ((400) * (bit_rate_ext << 18));
		//chk current byte: 1 marker_bit + 8 vbv_buffer_size_extension
		m_mpegMadisResource.skip(1);
		//chk current byte: 1 low_delay + 2 frame_rate_extension_n
		//+ 5 frame_rate_extension_d
		int frame_rate_ext = m_mpegMadisResource.readByte();
		// The frame rate is scaled by (n + 1) / (d + 1) from frame_rate_extension_n and _d; both 0
		// leave it unchanged.
		m_currentVideoInfo.m_fVideoFrameRate *= (float) (((frame_rate_ext >> 5) & 0x03) + 1)
		/ ((frame_rate_ext & 0x1F) + 1);
	}

	/*******************************************************
	*  Extract the video cofiguration parameters from the
	 * Video sequence Header 
	 * The sequence header is part of every Mpeg-1/2 elementary payload
	   The video header can contain the optional extension header 
	   if this is a Mpeg-2 video payload
	 *******************************************************/
	private void extractVideoInfo() throws IOException, ParserException {
		// so current file pointer points to the 12 bit
		// indicate the horizontal resolution
		int currentFourBytes = m_mpegMadisResource.readInt();
		// The first four bytes after the sequence header code hold a 12-bit width, 12-bit height,
		// 4-bit aspect code and 4-bit frame rate code, e.g. 0x16012013 gives 352 by 288, aspect
		// 1.0000 and 25 frames/s.
		m_currentVideoInfo.m_iVideoHorzRes = (currentFourBytes >> 20) & 0x0FFF; //0xFFF0 0000
		m_currentVideoInfo.m_iVideoVertRes = (currentFourBytes & 0x000FFF00) >> 8; //0x000F FF00
		int aspect_ratio = (currentFourBytes >> 4) & 0x0F; //0x0000 00F0
		if (aspect_ratio == 0 || aspect_ratio == 0x0F) {// this is forbidden
			throw new ParserException(
				"Reserved video pel aspect ratio index encountered: "
					+ aspect_ratio);
		}; 
		m_currentVideoInfo.m_sVideoPelAsptRatio =
			VIDEO_PEL_ASPECT_RATIO_TABLE[aspect_ratio];
		int frame_rate_code = currentFourBytes & 0x0F; //0x0000 000F
		// Picture rate codes 1 to 8 index the rate table (23.976 up to 60); 0 and any code above 8
		// are rejected, so the -1 entries are never used.
		if (frame_rate_code == 0 || frame_rate_code > 8) { // this is forbidden or reserved
			throw new ParserException(
				"Reserved or Forbidden video picture rate index encountered:"
					+ frame_rate_code);
		};
		m_currentVideoInfo.m_fVideoFrameRate =
			VIDEO_PICTURE_RATE_TABLE[frame_rate_code];
		//18 bits bit_rate_value, all ones means variable bit rate
		currentFourBytes = m_mpegMadisResource.readInt(); 
		// Second word: the 18-bit bit_rate_value at bits 31 to 14, then a marker bit, the 10-bit
		// vbv_buffer_size, the constrained flag and load_intra_quantiser_matrix at bit 1.
		int bit_rate_value = (currentFourBytes >> 14) & 0x0003FFFF;
		// All ones means variable bit rate, stored as 0, so no bit rate attribute is written and
		// parseVideoStream cannot estimate duration from file size; other values are units of 400
		// bit/s, e.g. 10000 gives 4,000,000 bit/s.
		if (bit_rate_value == 0x0003FFFF) {
			m_currentVideoInfo.m_iVideoBitRate = 0;
		} else if (bit_rate_value == 0) {
			throw new ParserException(
				"corrupted video sequence header, bitrate=0");
		} else {
			m_currentVideoInfo.m_iVideoBitRate = 400 * bit_rate_value; // numbers of units of 400bps
		};
		//skip the intra quantiser matrix if present
		boolean load_intra_flag = (currentFourBytes & 0x00000002) != 0;
		// The 64-byte intra matrix starts at bit 0 of the word already read, so skipping 63 bytes
		// and reading one more leaves the non-intra flag in the low bit of that byte.
		if (load_intra_flag) {
			m_mpegMadisResource.skipBytes(63);
			currentFourBytes = m_mpegMadisResource.readByte();
		};
		//skip the non intra quantiser matrix if present
		load_intra_flag = (currentFourBytes & 0x00000001) != 0;
		// Without an intra matrix the non-intra flag is bit 0 of the word itself; its matrix is 64
		// whole bytes.
		if (load_intra_flag) {
			m_mpegMadisResource.skipBytes(64);
		};
		// parse() and gotAllInfo test this flag, and parsePES stops searching for headers on a
		// stream once it is set.
		m_currentVideoInfo.m_bVideoInfoSet = true;
	}

	/**
	 * Decodes the 32-bit audio frame header whose 12 sync bits searchSyncCode matched and fills
	 * the current audio entry; a reserved layer, a free or forbidden bit rate index or a reserved
	 * sample rate index throws.
	 */
	private void extractAudioInfo(int header) throws ParserException {
		//the first 12 bits have been checked in parsePES()
		//the least 20 bits should be intepreted here.
		m_currentAudioInfo.m_iAudioID =
			(header & AUDIO_ID_MASK) >> 19;
		// ID bit 1 selects row 0 of the bit rate and sample rate tables, and ID 0 selects row 1.
		int audio_id_index = 1 - m_currentAudioInfo.m_iAudioID;
		m_currentAudioInfo.m_iAudioLayer =
			(header & AUDIO_LAYER_MASK) >> 17;
		if (m_currentAudioInfo.m_iAudioLayer <= 0) { //reserved
			throw new ParserException(
				"Reserved audio layer encountered, layer="
					+ m_currentAudioInfo.m_iAudioLayer);
		};
		// Layer field values 3, 2 and 1 map to index 0, 1 and 2, the layer number minus one, e.g.
		// field 2 gives index 1, format "Layer II" and code "LAYER2".
		int audio_layer_index = 3 - m_currentAudioInfo.m_iAudioLayer;
		m_currentAudioInfo.m_szAudioFormat = new String("Layer ");
		for (int j = 0; j <= audio_layer_index; j++) {
			m_currentAudioInfo.m_szAudioFormat =
				m_currentAudioInfo.m_szAudioFormat.concat("I");
		};
		m_currentAudioInfo.m_szAudioFormatCode =
			new String("LAYER" + (audio_layer_index + 1));
		//0000 0000 1111 0000 0000 0000 0000 0000
		int bit_rate_index =
			(header & AUDIO_BITRATE_MASK) >> 12;
		if (bit_rate_index >= 15) { //forbidden
			throw new ParserException(
				"Forbidden audio bitrate index encountered, index="
					+ bit_rate_index);
		};
		if (bit_rate_index <= 0) {
			throw new ParserException(
				"Free audio bitrate index encountered, index="
					+ bit_rate_index);
		};
		// Table entries are in kbit/s, indexed [1 - ID][3 - layer field][bit rate index], e.g. ID
		// 1, field 2, index 8 gives 128, stored as 128000.
		m_currentAudioInfo.m_iAudioBitRate =
			AUDIO_BITRATE_TABLE[audio_id_index][audio_layer_index][bit_rate_index];
		m_currentAudioInfo.m_iAudioBitRate *= 1000;
		//0xxxxxxx xxxx1100 0000 0000
		int sample_index =
			(header & AUDIO_SAMP_FREQ_MASK) >> 10;
		if (sample_index == 3)
			throw new ParserException(
				"Reserved audio sample index encountered, index="
					+ sample_index);
		// Index 0 to 2 into the row for the ID, e.g. ID 1 and index 1 give 48000 Hz.
		m_currentAudioInfo.m_iAudioSampleRate =
			AUDIO_SAMPLE_RATE_TABLE[audio_id_index][sample_index];
		//0000 0000 1100 0000
		int mode = (header & AUDIO_MODE_MASK) >> 6;
		// Single channel mode gives 1 channel; stereo, joint stereo and dual channel give 2.
		switch (mode) {
			case AUDIO_CHAN_STEREO :
				m_currentAudioInfo.m_iAudioChannelCount =
					2;
				break;
			case AUDIO_CHAN_JOINT :
				m_currentAudioInfo.m_iAudioChannelCount =
					2;
				break;
			case AUDIO_CHAN_DUAL :
				m_currentAudioInfo.m_iAudioChannelCount =
					2;
				break;
			case AUDIO_CHAN_SINGLE :
				m_currentAudioInfo.m_iAudioChannelCount =
					1;
				break;
			default :
				break;
		};
		m_currentAudioInfo.m_bAudioInfoSet = true;
	}

	/**
	 * True only when at least one program is known, at least one audio or video entry exists,
	 * every program's map table has been read, and every PID those tables list has a decoded
	 * header.
	 */
	private boolean gotAllInfo(Hashtable programs) {
		if (programs.isEmpty() || (m_audioInfo.isEmpty() && m_videoInfo.isEmpty())) {
			return false;
		};
		Enumeration tmp = programs.elements();
		while (tmp.hasMoreElements()) {
			ProgramInfo pinfo = (ProgramInfo) tmp.nextElement();
			if (!pinfo.m_bProcessed)
				return false;
			// Only the PIDs recorded in m_iPid are checked; a PID listed by two programs is
			// checked under each.
			for (int i = 0; i < pinfo.m_iPid.size(); i++) {
				Integer pid = (Integer) pinfo.m_iPid.get(i);
				if (m_audioInfo.containsKey(pid)
					&& !((AudioInfo) m_audioInfo.get(pid)).m_bAudioInfoSet)
					return false;
				if (m_videoInfo.containsKey(pid)
					&& !((VideoInfo) m_videoInfo.get(pid)).m_bVideoInfoSet)
					return false;
			}
		};
		return true;
	}

	/**
	 * Creates a sub-annotation of the named type through the factory and attaches it to the
	 * parent; a factory failure becomes a ParserException that keeps the cause.
	 */
	private Annotation createChildAnnotation(
		Annotation pParent,
		String sType)
		throws ParserException {
		Annotation pAnnot = null;
		try {
			pAnnot = m_annFactory.createAnnotationByName(sType);
		} catch (AnnotationFactoryException e) {
			throw new ParserException(
				"Cannot create sub-annotation for a movie track",
				e);
		};
		pParent.addSubAnnotation(pAnnot);
		return pAnnot;
	}
	/**
	 * Writes one video entry's values; the frame rate is rounded to the nearest whole number, e.g.
	 * 29.97 becomes 30.
	 */
	private void saveToVideoAnnotation(
		Annotation vidAnn,
		VideoInfo vi) {
		vidAnn.setAttribute(
			"VIDEO_VERTICAL_RES",
			new Integer(vi.m_iVideoVertRes));
		vidAnn.setAttribute(
			"VIDEO_HORIZONTAL_RES",
			new Integer(vi.m_iVideoHorzRes));
		vidAnn.setAttribute(
			"VIDEO_FRAME_RATE",
			new Long((long) (vi.m_fVideoFrameRate + 0.5)));
		vidAnn.setAttribute(
			"VIDEO_PEL_ASPECT_RATIO",
			vi.m_sVideoPelAsptRatio);

		// An entry with no duration of its own (-1) takes the file duration; zero writes no
		// duration attribute.
		if (vi.m_lVideoDuration < 0) {
			vi.m_lVideoDuration = m_lDuration;
		};
		if (vi.m_lVideoDuration > 0) {
			vidAnn.setAttribute("MEDIA_DURATION", new TimeCodeString(vi.m_lVideoDuration, 1E09F));
		};
		if (vi.m_iVideoBitRate > 0) {
			vidAnn.setAttribute(
				"MEDIA_BITRATE",
				new Long(vi.m_iVideoBitRate));
		};
		//set MEDIA_FORMAT_ENCODING
		vidAnn.setAttribute("MEDIA_FORMAT_ENCODING", vi.m_szVideoFormat);
		vidAnn.setAttribute(
			"MEDIA_FORMAT_ENCODING_CODE",
			vi.m_szVideoFormatCode);

	}

	private void saveToAudioAnnotation(Annotation audAnn,
		AudioInfo ai) {

		// As for video, an unmeasured audio duration falls back to the file duration, and zero
		// writes no duration attribute.
		if (ai.m_lAudioDuration < 0) {
			ai.m_lAudioDuration = m_lDuration;
		};
		if (ai.m_lAudioDuration > 0) {
			audAnn.setAttribute("MEDIA_DURATION", new TimeCodeString(ai.m_lAudioDuration, 1E09F));
		};
		//for audio annotation
		audAnn.setAttribute(
			"AUDIO_NUM_CHANNELS",
			new Integer(ai.m_iAudioChannelCount));
		audAnn.setAttribute(
			"AUDIO_SAMPLE_RATE",
			new Integer(ai.m_iAudioSampleRate));
		audAnn.setAttribute(
			"MEDIA_BITRATE",
			new Long(ai.m_iAudioBitRate));
		//for each type of audio annotation, the compression_format is save in MEDIA_FORMAT_ENCODING
		//also set the MEDIA_FORMAT_ENCODING_CODE according to the type of audio
		audAnn.setAttribute("MEDIA_FORMAT_ENCODING", ai.m_szAudioFormat);
		audAnn.setAttribute(
			"MEDIA_FORMAT_ENCODING_CODE",
			ai.m_szAudioFormatCode);

	}

	/**
	 * Per-stream video values; resolution, frame rate and bit rate are meaningful only once
	 * m_bVideoInfoSet is true.
	 */
	private class VideoInfo {
		int m_iVideoVertRes,
			m_iVideoHorzRes;

		/**
		 * Nanoseconds; -1 means not measured, and parseVideoStream sets 0 to accumulate into.
		 */
		long m_lVideoDuration;

		float m_fVideoFrameRate;

		int m_iVideoBitRate;

		String m_sVideoPelAsptRatio;

		String m_szVideoFormat;

		String m_szVideoFormatCode;

		boolean m_bVideoInfoSet;
		//presentation time stamps, in 90kHz units
		long m_startPTS,
			m_endPTS;
		/**
		 * The format string follows the version known at construction time; extractVideoExtInfo
		 * can still overwrite it.
		 */
		public VideoInfo() {
			m_lVideoDuration = -1;
			m_bVideoInfoSet = false;
			m_endPTS = m_startPTS = NO_PTS_SET;
			if (m_mpegVersion == MPEG2_VERSION) {
				m_szVideoFormat = new String("MPEG2 Video (ISO/IEC 13818-2)");
				m_szVideoFormatCode = new String("MPEG");
			} else {
				m_szVideoFormat =
					new String("MPEG1 Video (ISO/IEC 11172-2)");
					m_szVideoFormatCode = new String("MPEG");
			}
		}

		/**
		 * Used by the transport parser, where the PMT stream type already tells MPEG-1 from MPEG-2
		 * video.
		 */
		public VideoInfo(String videoFormat) {
			m_szVideoFormat = videoFormat;
			m_szVideoFormatCode = new String("MPEG");
			m_lVideoDuration = -1;
			m_bVideoInfoSet = false;
			m_endPTS = m_startPTS = NO_PTS_SET;
		}

		public String toString() {
			return "\t videoVertRes=" + m_iVideoVertRes + "\n\t videoHorzRes=" + m_iVideoHorzRes
				+ "\n\t videoDuration=" + m_lVideoDuration + "\n\t videoFrameRate=" + m_fVideoFrameRate
				+ "\n\t videoBitRate=" + m_iVideoBitRate + "\n\t videoPelAsptRatio=" + m_sVideoPelAsptRatio
				+ "\n\t videoFormat=" + m_szVideoFormat;
		}
	}

	/**
	 * Per-stream audio values, meaningful once m_bAudioInfoSet is true; duration and both PTS
	 * fields start unset.
	 */
	private class AudioInfo {
		int m_iAudioSampleRate,
			m_iAudioBitRate,
			m_iAudioChannelCount;

		long m_lAudioDuration;

		int m_iAudioLayer;

		String m_szAudioFormat;

		String m_szAudioFormatCode;

		int m_iAudioID;

		boolean m_bAudioInfoSet;

		long m_startPTS,
			m_endPTS;
		public AudioInfo() {
			m_bAudioInfoSet = false;
			m_startPTS = NO_PTS_SET;
			m_endPTS = NO_PTS_SET;
			m_lAudioDuration = -1;
		}

		public String toString() {
			return "\t audioSampleRate=" + m_iAudioSampleRate + "\n\t audioBitRate=" + m_iAudioBitRate
				+ "\n\t audioChannelCount=" + m_iAudioChannelCount + "\n\t audioDuration=" + m_lAudioDuration
				+ "\n\t audioLayer=" + m_iAudioLayer;
		}
	}

	/**
	 * One program from the association table, keyed by its map PID in parseTransportStream.
	 */
	private class ProgramInfo {

		int m_iProgramNumber;

		Vector m_iPid;

		/**
		 * Set after the program's first map table is read; from then on its PID list is no longer
		 * extended.
		 */
		boolean m_bProcessed;
		public ProgramInfo(int programNumber) {
			m_iProgramNumber = programNumber;
			m_iPid = new Vector();
			m_bProcessed = false;
		}

		public String toString() {
			return "\t ProgramNumber=" + m_iProgramNumber + "\n\t Processed=" + m_bProcessed + "\n\t Pids = " + m_iPid;
		}
	}

}
