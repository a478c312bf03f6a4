/*
 * Pairs each preference key with its default: a key constant names the entry and the matching _DEF
 * constant holds the text used for it. Every default is a String, numbers and booleans included,
 * so a reader of a numeric or boolean value has to parse the text.
 */
package oracle.ord.media.annotator.utils;

/**
 * Names and default values of the Annotator preferences. Resource names start with
 * SZ_RESOURCE_HEADER, which the storage system maps onto ANN_HOME.
 */
public interface PreferenceConstants
{
	public static final String SZ_RESOURCE_HEADER = "file:///annotator";
	public static final String SZ_FILE_PREF = "/conf/Annotator.prefs";

	// configuration and descriptor directories, relative to ANN_HOME
	public static final String SZ_CONF_DIR = "conf.dir";
	/**
	 * Directory defaults begin and end with "/", so a header before them and a file name after
	 * them join without extra separators, e.g. "/conf/" + "MimeMap.txt" gives "/conf/MimeMap.txt".
	 */
	public static final String SZ_CONF_DIR_DEF = "/conf/";
	public static final String SZ_DESCRIPTORS_DIR = "descriptors.dir";
	public static final String SZ_DESCRIPTORS_DIR_DEF = "/descriptors/";
	/**
	 * These defaults are bare file names with no directory part.
	 */
	public static final String SZ_MIMEMAP_FILE = "mimemap.file";
	public static final String SZ_MIMEMAP_FILE_DEF = "MimeMap.txt";
	public static final String SZ_MIMETYPES_FILE = "mimetypes.file";
	public static final String SZ_MIMETYPES_FILE_DEF = "MimeTypes.txt";

	// database connection
	public static final String SZ_CONN_USERNAME = "conn.username";
	public static final String SZ_CONN_USERNAME_DEF = "ordmedia";
	public static final String SZ_CONN_PASSWORD = "conn.password";
	public static final String SZ_CONN_PASSWORD_DEF = "";
	public static final String SZ_CONN_SERVICE = "conn.service";
	/**
	 * The service default has three colon-separated parts: host, port and service name.
	 */
	public static final String SZ_CONN_SERVICE_DEF = "localhost:1521:ORCL";
	public static final String SZ_CONN_JDBCPROT = "conn.jdbcprot";
	public static final String SZ_CONN_JDBCPROT_DEF = "jdbc:oracle:thin";
	public static final String SZ_CONN_DRIVER = "conn.driver";
	/**
	 * The driver default is a fully qualified class name.
	 */
	public static final String SZ_CONN_DRIVER_DEF = "oracle.jdbc.driver.OracleDriver";
	public static final String SZ_CONN_DEF_OFM = "conn.default.ofm";
	public static final String SZ_CONN_DEF_OFM_DEF = "";

	// local directories of the GUI; blank means the working directory
	public static final String SZ_GEN_OPEN_SAVE_DIR = "gen.opensave.dir";
	public static final String SZ_GEN_OPEN_SAVE_DIR_DEF = "";
	public static final String SZ_GEN_MEDIA_DIR = "gen.media.dir";
	public static final String SZ_GEN_MEDIA_DIR_DEF = "";
	public static final String SZ_GEN_OFM_DIR = "gen.ofm.dir";
	public static final String SZ_GEN_OFM_DIR_DEF = "";

	// HTTP proxy
	public static final String SZ_USE_HTTP_PROXY = "http.proxy.use";
	/**
	 * The proxy flag is the text "false", and the port is a decimal string that must be parsed
	 * into a number before use.
	 */
	public static final String SZ_USE_HTTP_PROXY_DEF = "false";
	public static final String SZ_HTTP_PROXY_SRVR = "http.proxy.server";
	public static final String SZ_HTTP_PROXY_SRVR_DEF = "";
	public static final String SZ_HTTP_PROXY_PORT = "http.proxy.port";
	public static final String SZ_HTTP_PROXY_PORT_DEF = "80";

	// upload block sizes
	public static final String SZ_UPLOAD_THIN_BLOB_BLOCK_SIZE = "upload.thin.blob.blocksize";
	/**
	 * Block sizes are decimal byte counts, each a power of two. For each LOB type the OCI8 default
	 * is twice the thin one (32768 against 65536 for BLOBs, 16384 against 32768 for CLOBs), and
	 * for each driver the CLOB default is half the BLOB one.
	 */
	public static final String SZ_UPLOAD_THIN_BLOB_BLOCK_SIZE_DEF = "32768";
	public static final String SZ_UPLOAD_OCI8_BLOB_BLOCK_SIZE = "upload.oci8.blob.blocksize";
	public static final String SZ_UPLOAD_OCI8_BLOB_BLOCK_SIZE_DEF = "65536";
	public static final String SZ_UPLOAD_THIN_CLOB_BLOCK_SIZE = "upload.thin.clob.blocksize";
	public static final String SZ_UPLOAD_THIN_CLOB_BLOCK_SIZE_DEF = "16384";
	public static final String SZ_UPLOAD_OCI8_CLOB_BLOCK_SIZE = "upload.oci8.clob.blocksize";
	public static final String SZ_UPLOAD_OCI8_CLOB_BLOCK_SIZE_DEF = "32768";

	// upload from the root of the annotation tree
	public static final String SZ_UPLOAD_ROOT_ANN = "upload.root.annotation";
	public static final String SZ_UPLOAD_ROOT_ANN_DEF = "true";
}
