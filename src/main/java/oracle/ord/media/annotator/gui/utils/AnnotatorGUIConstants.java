package oracle.ord.media.annotator.gui.utils;

/**
 * States (upper 16 bits) and types (lower 16 bits) of an AnnotatorGUIModelEvent ID. An ID is a
 * state or-ed with a type, e.g. OPEN | OFM.
 */
public interface AnnotatorGUIConstants
{
	// states
	public static final int NEW       = 0x10000;
	public static final int SET       = 0x20000;
	public static final int OPEN      = 0x40000;
	public static final int ADD       = 0x80000;
	public static final int SHOW      = 0x200000;
	public static final int SAVE      = 0x400000;
	public static final int ENABLE    = 0x800000;
	public static final int ALTER     = 0x1000000;
	public static final int QUIT      = 0x2000000;
	public static final int STOP      = 0x4000000;
	public static final int CLIPBOARD = 0x8000000;

	// types
	public static final int ANNOTATION = 1;
	public static final int PROGRESS   = 2;
	public static final int COMPONENT  = 4;
	public static final int DIALOG     = 8;
	public static final int CONSOLE    = 16;
	public static final int OFM        = 32;
	public static final int CURSOR     = 64;
	public static final int CUT        = 128;
	public static final int COPY       = 256;
	public static final int PASTE      = 512;
	public static final int ERROR      = 0x8000;
}
