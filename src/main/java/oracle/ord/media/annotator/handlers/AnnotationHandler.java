package oracle.ord.media.annotator.handlers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.URL;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import oracle.ord.media.annotator.AnnotatorException;
import oracle.ord.media.annotator.annotations.Annotation;
import oracle.ord.media.annotator.annotations.AnnotationException;
import oracle.ord.media.annotator.descriptors.AnnotationDesc;
import oracle.ord.media.annotator.descriptors.DescriptorException;
import oracle.ord.media.annotator.handlers.annotation.AnnXMLHandler;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactory;
import oracle.ord.media.annotator.handlers.annotation.AnnotationFactoryException;
import oracle.ord.media.annotator.handlers.db.JDBCAdapter;
import oracle.ord.media.annotator.handlers.db.OrdMapping;
import oracle.ord.media.annotator.handlers.db.PLSQLPreprocessor;
import oracle.ord.media.annotator.handlers.utils.MimeMap;
import oracle.ord.media.annotator.handlers.utils.URLHelper;
import oracle.ord.media.annotator.io.AnnotatorIOException;
import oracle.ord.media.annotator.io.FileSystem;
import oracle.ord.media.annotator.io.StorageSystem;
import oracle.ord.media.annotator.listeners.AnnListener;
import oracle.ord.media.annotator.players.DefaultPlayer;
import oracle.ord.media.annotator.players.Player;
import oracle.ord.media.annotator.players.PlayerException;
import oracle.ord.media.annotator.urlProtocols.ExtendedURLStreamHdlrFactory;
import oracle.ord.media.annotator.utils.MADataInputStream;
import oracle.ord.media.annotator.utils.PreferenceConstants;
import oracle.ord.media.annotator.utils.Preferences;
import oracle.ord.media.annotator.utils.Status;

/**
 * This is the entry point for parsing, extracting, playing and inserting annotations. Long
 * operations run on a new thread in OP_MODE_ASYNCH and return a monitor. In OP_MODE_SYNCH they run
 * inline and return null.
 */
public class AnnotationHandler
{
	/**
	 * Annotator is intended to operate in a high level library mode. In this
	 * mode, the proper use of Annotator involves starting a new thread for any
	 * long running operations like Parse, Extract, and Insert.
	 */
	public static final int OP_MODE_SYNCH = 0;
	/**
	 * Annotator is intended to operate in a webservices like mode. In this
	 * mode, the proper use of Annotator involves immediately returning a
	 * handle to the call to the user. All long running processed should be
	 * performed in a seperate thread **internal to Annotator**.
	 */
	public static final int OP_MODE_ASYNCH = 1;

	private Status						m_sStatus;
	private int							m_iOpMode;
	private MimeMap						m_mimeMap;
	private PLSQLPreprocessor			m_maSQLProc;
	private AnnotationFactory			m_annFactory;
	private AnnXMLHandler				m_annXML;
	/**
	 * This is static, so every AnnotationHandler instance shares it. Replacing it or shutting it
	 * down affects all of them.
	 */
	private static StorageSystem		storage_sys_ = null;

	static {
		//
		// initializing URL protocols
		//
		try {
			// the extended URL protocols are only installed when enabled via system property
			String enableCD_URL_PROP = System.getProperty("ORACLE_ANNOTATOR_CD_URL");
			// URL.setURLStreamHandlerFactory can be set only once per JVM. A second call throws an
			// Error, which is not an Exception, so the catch below does not absorb it.
			if(enableCD_URL_PROP != null && enableCD_URL_PROP.equals("enable")){
				URL.setURLStreamHandlerFactory(new ExtendedURLStreamHdlrFactory());
			}
			
			// This is always null during static initialization. If getFileSystemInstance throws,
			// it stays null until setStorageSystem is called.
			if(storage_sys_ == null){
				// set the default file system as the storage system.
				storage_sys_ = FileSystem.getFileSystemInstance();
			}
		} catch(Exception e){
			// initialization failures are ignored.
		}
	}

	/**
	 * Returns the StorageSystem that is currently set to be 
	 * the central place of storage for Annotator.
	 * 
	 * @return the current storage system
	 */
	public static StorageSystem getStorageSystem(){
		return storage_sys_;
	}
	
	/**
	 * 
	 * It is the responsibility of the user of this call to make sure
	 * that the new storage system is ready for immediate use.
	 * 
	 * Sets the StorageSystem of the Annotator engine. If there is
	 * an existing StorageSystem in use, this call ensures that the
	 * StorageSystem is properly closed before using the new storage
	 * system assigned.
	 * 
	 * So this means that if the underlying resources represented in
	 * the formerly assigned StorageSystem are still in use, they will
	 * not be valid anymore.
	 */
	public static void setStorageSystem(StorageSystem ss) throws AnnotatorIOException{
		// The old system is shut down before the new one is assigned. If shutdown throws, the
		// assignment is skipped and the old system stays current. Passing the current instance
		// shuts it down and then keeps it.
		if(storage_sys_ != null){
			storage_sys_.shutdown();
		}
		storage_sys_ = ss;
	}
	
	/**
	 * This shuts down the shared static storage system, not one owned by this instance. Other
	 * handlers lose it too.
	 */
	public void shutdown() throws AnnotatorIOException{
		// will shutdown the storage system.
		storage_sys_.shutdown();
	}
	//
	// Constructors
	//

	public AnnotationHandler() throws AnnotationHandlerException
	{
		// Default to asynchronous mode.
		init(OP_MODE_ASYNCH);
	}

	/**
	 * Operation mode can be either,
	 * AnnotationHandler.OP_MODE_ASYNCH or
	 * AnnotationHandler.OP_MODE_SYNCH See
	 * definition of these constants for more information
	 */
	public AnnotationHandler(int mode) throws AnnotationHandlerException
	{
		init(mode);
	}

	/**
	 * The mode is not validated. Every operation only checks for OP_MODE_ASYNCH, so any other
	 * value behaves as OP_MODE_SYNCH. Any construction failure is wrapped in
	 * AnnotationHandlerException.
	 */
	private void init(int mode) throws AnnotationHandlerException
	{
		try
		{
			Preferences.initPreferences();
			m_iOpMode = mode;
			m_sStatus = Status.getStatus();
			m_maSQLProc = new PLSQLPreprocessor(this);
			m_mimeMap = new MimeMap();
			m_annFactory = new AnnotationFactory(m_mimeMap);
			m_annXML = new AnnXMLHandler();
		} catch(Exception e)
		{
			throw new AnnotationHandlerException(
					"AnnotationHandle failed to initialize",
					e);
		}
	}

	public MimeMap getMimeMap()
	{
		return m_mimeMap;
	}

	/**
	 * This only affects lookups made through m_mimeMap here, such as playMedia. The factory was
	 * built in init with the earlier map and is not rebuilt.
	 */
	public void setMimeMap(MimeMap mimeMap)
	{
		m_mimeMap = mimeMap;
	}

	/**
	 * getAnnotationNames - Return annotation descriptor names
	 */
	public Enumeration getAnnotationNames() throws AnnotatorException
	{
		Enumeration e=null;
		try
		{
			e=m_annFactory.getAnnotationNames();
		} catch(DescriptorException de)
		{
			throw new AnnotationHandlerException("getAnnotationNames Failed",
					de);
		}
		return e;
	}

	/**
	 * getParserNames - Return parser names
	 */
	public Enumeration getParserNames() throws AnnotatorException
	{
		Enumeration e = null;

		try
		{
			e = m_annFactory.getParserNames();
		} catch(DescriptorException de)
		{
			throw new AnnotationHandlerException("getAnnotationNames Failed",
					de);
		}
		return e;
	}

	/**
	 * createAnnotation - Create an empty annotation of the type annName
	 */
	public Annotation createAnnotationByName(String annName)
			throws AnnotatorException
	{
		Annotation ann = null;

		try
		{
			ann = m_annFactory.createAnnotationByName(annName);
		} catch(AnnotationFactoryException afe)
		{
			throw new AnnotationHandlerException(
					"Annotation Creation By Name Failed", afe);
		}
		return ann;
	}

	/**
	 * Parse Media : Parse the media item with the given url to construct the
	 * corresponding annotation. Application is notified on success via the
	 * callback annListener.parsePerformed(Annotation).
	 * 
	 * Note that Application can maintain the mapping between annotation and
	 * url.
	 * 
	 * Application will be notified on Error via the listener.
	 * 
	 * See listener docs for better understanding
	 * 
	 * The return value is an object that serves for monitoring it's usage is
	 * optional and dependant upon the desired level of monitoring. See
	 * AnnTaskMonitor and AnnTaskListener for monitoring
	 * 
	 * @param url
	 *            url to parse
	 * @param annListener
	 *            Application set Annotation listener for callbacks
	 * 
	 * @return AnnotationMonitor monitor for the ongoing task
	 */
	public AnnTaskMonitor parseMedia(String url, AnnListener annListener)
	{
		return parseMedia(url, annListener, MADataInputStream
				.getDefaultEncoding());
	}

	/**
	 * Parse Media : Same as above but with a character encoding argument
	 */
	public AnnTaskMonitor parseMedia(String url, AnnListener annListener,
			String enc)
	{
		AnnTaskManager taskMngr = new AnnTaskManager();
		Runnable ph = new ParseHandler(this, url, enc, annListener, taskMngr);

		// In asynchronous mode the caller gets a monitor at once, and the listener is called later
		// from the "Parse" thread.
		if(m_iOpMode == OP_MODE_ASYNCH)
		{
			Thread t = new Thread(ph, "Parse");
			t.start();
			return new AnnTaskMonitor(taskMngr);
		}
		// In synchronous mode the listener has already been called on the caller's thread by the
		// time this returns null.
		ph.run();
		return null;
	}

	/**
	 * Parses Media represented by the input stream and the provided mimetype.
	 * The character encoding assumed is that of the system.
	 * 
	 * @param is
	 *            - the InputStream representing the MediaObject
	 * @param mimetype
	 *            - the mimetype of the media object in the inputstream
	 * @param annListener
	 * @return monitor for the ongoing task, or null in synchronous mode
	 */
	public AnnTaskMonitor parseMedia(InputStream is, String mimetype,
			AnnListener annListener)
	{
		return parseMedia(is, mimetype, annListener, MADataInputStream
				.getDefaultEncoding());
	}

	/**
	 * Same as the above but with a character encoding argument
	 */
	public AnnTaskMonitor parseMedia(InputStream is, String mimetype,
			AnnListener annListener, String enc)
	{
		AnnTaskManager taskMngr = new AnnTaskManager();
		Runnable ph = new ParseHandler(this, is, mimetype, enc,
				annListener, taskMngr);

		if(m_iOpMode == OP_MODE_ASYNCH)
		{
			Thread t = new Thread(ph, "Parse");
			t.start();
			return new AnnTaskMonitor(taskMngr);
		}
		ph.run();
		return null;
	}

	/**
	 * Extract Media : Extract the samples from the media item corresponding to
	 * this annotation. Application is notified on failure/success via the
	 * callback listener.
	 * 
	 * @param ann
	 *            Annotation
	 * @param annListener
	 *            Application set Annotation listener for callbacks
	 * 
	 * @return AnnotationMonitor monitor for the ongoing task
	 */
	public AnnTaskMonitor extractMedia(Annotation ann, AnnListener annListener)
	{
		AnnTaskManager taskMngr = new AnnTaskManager();
		Runnable eh = new ExtractHandler(this, ann, annListener, taskMngr);

		if(m_iOpMode == OP_MODE_ASYNCH)
		{
			Thread t = new Thread(eh, "Extract");
			t.start();
			return new AnnTaskMonitor(taskMngr);
		}
		eh.run();
		return null;
	}

	/**
	 * isExtractable - return true if the given annotation is extractable
	 */
	public boolean isExtractable(Annotation ann)
	{
		// We have to check the ability of the parser to extract
		// depending on the mimetype.
		if(ann.getParser() != null && ann.getParser().isExtractable(ann)) return true;

		// The annotation level does not have an extractor, so
		// look at sub annotations, if they have extractors
		// then they can be extracted.

		Enumeration subAnnList = ann.getSubAnnotations();
		while(subAnnList.hasMoreElements())
		{
			Annotation subAnn = (Annotation)subAnnList.nextElement();
			if(isExtractable(subAnn))
				return true;
		}
		return false;
	}

	/**
	 * isPlayable Returns whether the annotation can be played by the player. If
	 * this function returns false, you can be sure the play media will not
	 * work.
	 * 
	 */
	public boolean isPlayable(Annotation ann)
	{
		AnnotationDesc selfDesc = ann.getDescriptor();

		// Routine confirms the "mimetype" of the media object
		// represented by the annotation.

		String mimetype;
		String url;

		// Check to see if there is a valid MEDIA_SOURCE_URL in the annotation.
		if(selfDesc.getAttributeDesc("MEDIA_SOURCE_URL") == null)
		{
			// this annotation does not have a url attribute.
			return false;
		}

		// Check to see if there is a MEDIA_SOURCE_MIME_TYPE attribute in the
		// annotation.
		if(selfDesc.getAttributeDesc("MEDIA_SOURCE_MIME_TYPE") == null)
		{
			// this annotation does not have a mimetype attribute.
			return false;
		}

		url = (String)ann.getAttribute("MEDIA_SOURCE_URL");
		if(url == null)
		{
			return false;
		}

		mimetype = (String)ann.getAttribute("MEDIA_SOURCE_MIME_TYPE");
		if(mimetype == null)
		{
			// if I can't get a mimetype from the URL, then I cannot
			// play this annotation.
			try
			{
				// A malformed URL or any failure resolving the mimetype makes the annotation count
				// as unplayable.
				URL theurl = new URL(url);
				URLHelper uh = new URLHelper(theurl);
				String actmimetype = uh.getMimeType();
				if(actmimetype == null)
				{
					return false;
				}

				// The mimetype is stored before the checks below. On a later call the attribute is
				// non-null, and the else branch repeats these checks.
				ann.setAttribute("MEDIA_SOURCE_MIME_TYPE", actmimetype);

				// if we found the correct mimetype, then we can play it.
				if(actmimetype.equals("content/unknown")) return false;
				if(actmimetype.trim().equals("")) return false;

				return true;
			} catch(Exception e)
			{
				return false;
			}
		} else
		{
			// mimetype has a value.
			return !mimetype.equals("content/unknown") && !mimetype.trim().equals("");
		}
	}

	/**
	 * Play Media associated with this annotation. Function assumes that object
	 * is playable on the current machine -- and if it isn't then there is a
	 * problem with the Annotation. A player is attempted to be played.
	 * 
	 * @param ann
	 *            The Annotation
	 * 
	 */
	public void playMedia(Annotation ann, AnnListener al)
	{

		final String ERR_NO_MIMETYPE = "No mime type found in annotation:"
				+ "Unable to find associated player";

		String mTypeStr = null;
		String mText = null;
		String PlayerName = null;
		Player ph = null;

		// if a call to isPlayable returns True.. then you can assume that the
		// annotation has a mimetype entry with it.
		if(!isPlayable(ann)){
			al.warningOccured(ann, new AnnotationHandlerException(ERR_NO_MIMETYPE));
			return;
		}
		
		{
			mTypeStr = (String)ann.getAttribute("MEDIA_SOURCE_MIME_TYPE");
			mText = "No player specified for mimetype <" + mTypeStr + ">. "
					+ "Please edit the appropriate configuration file.";

			PlayerName = m_mimeMap.getPlayerName(mTypeStr);
			if(PlayerName == null)
			{
				al
						.warningOccured(ann, new AnnotationHandlerException(
								mText));
				return;
			}
		}

		// with the player name, lets initiate a player, and pass to it this ann

		ph = new DefaultPlayer(PlayerName);
		// use the Player.play(ann object) method.
		try
		{
			ph.play(ann);
		} catch(PlayerException pe)
		{
			al.errorOccured(ann, new AnnotationHandlerException(
					"Player failed in trying to play media", pe));
		}

	}

	/**
	 * Insert Media : Upload the samples and/or annotation metadata into a modified PLSQL script,
	 * which the uploader then connects to via jdbc and submits.
	 * 
	 * Application is notified on success via the callback listener <br>
	 * <br>
	 * If OP_MODE == OP_MODE_ASYNC , then Insert runs asynchronously with a thread.<br>
	 * 
	 * Application will be notified on Error via the listener.<br>
	 * <br>
	 * See listener docs for better understanding<br>
	 * <br>
	 * The return value is an object that serves for monitoring it's usage is
	 * optional and dependant upon the desired level of monitoring. See
	 * AnnTaskMonitor and AnnTaskListener for monitoring<br>
	 * <br>
	 * 
	 * @param rootAnn
	 *            Annotation : The time-embedded Annotation to insert into
	 *            the Oracle IM/InterMedia
	 * 
	 * @param targetMapping
	 *            "Mapping" : The Mapping to process from the Oracle IM/InterMedia metadata to DB
	 *            columns
	 * 
	 * @param listener
	 *            Application set Annotation listener for callbacks
	 * 
	 * @return AnnTaskMonitor monitor for progress on ongoing task
	 */
	public AnnTaskMonitor insertMedia(Annotation rootAnn,
			OrdMapping targetMapping, AnnListener listener)
	{
		return insertMedia(rootAnn, targetMapping, listener, null);
	}

	/**
	 * Insert Media : Upload the samples and/or annotation metadata into an Oracle interMedia
	 * using an existing JDBC connection, or a new one if none is given.
	 * 
	 * @param rootAnn
	 *            Annotation : The time-embedded Annotation to insert into
	 *            the Oracle IM/InterMedia
	 * 
	 * @param targetMapping
	 *            "Mapping" : The Mapping to process from the Oracle IM/InterMedia metadata to DB
	 *            columns
	 * 
	 * @param listener
	 *            Application set Annotation listener for callbacks
	 * 
	 * @param conn
	 *            Connection : the JDBC connection to use, or null to open a new one.
	 * 
	 * @return AnnTaskMonitor monitor for progress on ongoing task
	 */
	public AnnTaskMonitor insertMedia(Annotation rootAnn,
			OrdMapping targetMapping, AnnListener listener, Connection conn)
	{
		AnnTaskManager taskmgr = new AnnTaskManager();
		
		Annotation upRootAnn = rootAnn;
		// when configured, upload from the root of the annotation tree.
		if(Preferences.getPrefs().getProperty(PreferenceConstants.SZ_UPLOAD_ROOT_ANN).equalsIgnoreCase("true")){
			while(upRootAnn.getParent() != null){
				upRootAnn = upRootAnn.getParent();
			}
		}
		
		Runnable rh = new InsertHandler(this, upRootAnn, targetMapping, listener, taskmgr, conn);
		if(m_iOpMode == OP_MODE_ASYNCH)
		{
			Thread t = new Thread(rh, "Insert");
			t.start();
			return new AnnTaskMonitor(taskmgr);
		}
		rh.run();
		return null;
	}

	/**
	 * importFromXML : Import an annotation from XML
	 */
	public Annotation importFromXML(Reader r) throws AnnotationException,
			AnnotationFactoryException
	{
		Annotation ann;
		// If the import throws, the exception propagates and the "Done" status is never reported.
		m_sStatus.Report((short) 0, "Importing Annotation from XML document...");
		ann = m_annXML.importFromXML(r, m_annFactory);
		m_sStatus.Report((short) 0, "Importing Annotation from XML document... Done \n");
		return ann;
	}

	/**
	 * exportToXML : Export an annotation to XML
	 */
	public void exportToXML(Writer w, Annotation ann)
	{
		m_sStatus.Report((short) 0, "Exporting Annotation to XML document...");
		m_annXML.exportToXML(w, ann);
		m_sStatus.Report((short) 0, "Exporting Annotation to XML document... Done \n");
	}

	/**
	 * Get the internal (non-formalized) release version string for Annotator
	 */
	public final String getRelVersion()
	{
		return "8.2.0.0.0";
	}

	/**
	 * The parser is closed before temporary resources are removed. The annotation's parser must be
	 * non-null.
	 */
	public void annotationComplete(Annotation ann)
	{
		ann.getParser().close();

		removeTempResource(ann);
	}

	
	/**
	 * A convenience call to remove any temporary resources intended to be removed by
	 * the programmer. Delete failures are ignored.
	 * 
	 * @param ann
	 */
	public static void removeTempResource(Annotation ann){
		// A null annotation is a no-op. Each resource is handled on its own, so one failed removal
		// does not stop the rest. Nothing is removed if the storage system does not support
		// removal.
		if(ann == null) return;
		
		Vector v = ann.getTempResourceList();
		StorageSystem sys = AnnotationHandler.getStorageSystem();
		String s;
		for(int i = 0; i < v.size(); i++){
			s = (String)v.get(i);
			try{
				if(sys.exists(s)){
					if(sys.isRemoveSupported()){
						sys.removeResource(s);
					}
				}
			} catch(Exception e){
				// an error occured while attempting to remove a resource
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////			
	//
	// internal routines
	//
	///////////////////////////////////////////////////////////////////////////////////////////////////

	private void runParse(String url, String charEncoding, AnnListener annListener,
			AnnTaskManager am)
	{
		Annotation ann = null;

		m_sStatus.Report((short) 0, "Parsing of <" + url + "> ...");
		// yield is static and always applies to the thread running this code. It gives other
		// threads a chance to run before parsing starts.
		Thread.currentThread().yield();
		try
		{
			// If this throws, ann is still null, so errorOccured below receives a null annotation.
			ann = m_annFactory.createAnnotation(url, am, charEncoding);

		} catch(Exception e)
		{
			String err = "Parse Failed with " + url;
			annListener.errorOccured(ann, new AnnotationHandlerException(err,
					e));
			return;
		}
		m_sStatus.Report((short) 0, "Parsing of <" + url + ">... Done \n");
		annListener.parsePerformed(ann);
	}

	private void runParse(InputStream is, String mimetype, String charEncoding,
			AnnListener annListener, AnnTaskManager am)
	{
		Annotation ann = null;
		// This is only a label for status and error messages, because a stream has no URL.
		String smurl = "InputStream of mimetype " + mimetype;

		m_sStatus.Report((short) 0, "Parsing of <" + smurl + "> ...");
		Thread.currentThread().yield();
		try
		{
			ann = m_annFactory.createAnnotation(is, mimetype, am, charEncoding);

		} catch(Exception e)
		{
			String err = "Parse Failed with " + smurl;
			annListener.errorOccured(ann, new AnnotationHandlerException(err,
					e));
			return;
		}
		m_sStatus.Report((short) 0, "Parsing of <" + smurl + ">... Done \n");
		annListener.parsePerformed(ann);
	}

	private void runExtract(Annotation ann, AnnListener annListener,
			AnnTaskManager am)
	{
		m_sStatus.Report((short) 0, "Extracting samples for annotation <" + ann.getDescriptor().getProperty("Name") + ">...");

		Thread.currentThread().yield();
		try
		{
			ann.extractSamples(am);
		} catch(Exception e)
		{
			String err = "Extract Failed for " + ann.getName();
			annListener.errorOccured(ann, new AnnotationHandlerException(err,
					e));
			return;
		}
		m_sStatus.Report((short) 0, "Extracting samples for annotation <" + ann.getDescriptor().getProperty("Name") + ">... Done \n");
		annListener.extractionPerformed(ann);
	}

	private synchronized void runInsert(
			Annotation rootAnn,
			OrdMapping targetMap,
			AnnListener annListener,
			AnnTaskManager taskmgr, 
			Connection conn)
	{
		m_sStatus.Report((short) 0, "Uploading annotation <" + rootAnn.getDescriptor().getProperty("Name") + "> to Oracle...");

		// Progress runs on a 0 to 100 scale. It is set to 0, 20, 40 and 100 as each stage starts
		// or ends.
		taskmgr.setTask(0, 100);
		JDBCAdapter ja = null;
		try
		{
			// PL/SQL Generation
			taskmgr.setTaskCurrent(0, "Generating PL/SQL statement...");
			String plsQlString = buildPLSQL(annListener,
					rootAnn,
					targetMap);

			// JDBC Preprocessing
			taskmgr.setTaskCurrent(20, "Preprocessing PL/SQL statement...");
			preprocessJDBC(
					annListener,
					rootAnn,
					plsQlString);

			// Final Upload
			try
			{
				taskmgr.setTaskCurrent(40, "Executing PL/SQL statement...");
				ja = executePLSQL(annListener, rootAnn, taskmgr, conn);
			} catch(Exception e)
			{
				// Dump the jdbc statement for review
				dumpJDBCStatement(annListener, rootAnn);
				throw e;
			}
			taskmgr.setTaskCurrent(100, "Oracle ORDBMS insertion completed.");
			
			taskmgr.done();
			m_sStatus.Report((short) 0, "Uploading annotation <" + rootAnn.getName() + "> to Oracle... Done \n");

			
			// done() has already been called before this notification. The connection is handed to
			// the listener and is not closed here.
			annListener.insertionPerformed(rootAnn, ja.getConnection());
		} catch(Exception e)
		{
			// Progress is forced to 100 and done() is called on failure as well, so monitors
			// always see the task finish.
			taskmgr.setTaskCurrent(100, "Oracle ORDBMS insertion failed.");
			taskmgr.done();
			annListener.errorOccured(rootAnn, new AnnotationHandlerException(
					"Oracle ORDBMS insertion failed.", e));
			return;
		}// end insert

		// Dump the JDBC statement when the status output mode is 2
		if(m_sStatus.GetOutputMode() == 2)
			dumpJDBCStatement(annListener,rootAnn);
	}


	private String buildPLSQL(
			AnnListener annListener,
			Annotation annRoot,
			OrdMapping targetMap)
	throws IOException
	{
		return targetMap.generateStatement(annRoot);
		
	}

	private void preprocessJDBC(
			AnnListener annListener,
			Annotation annRoot,
			String ploSQL)
	throws Exception
	{
		// Now preprocess using JDBC
		StringReader plsql = new StringReader(ploSQL);

		{
			{
				// The preprocessor keeps the result for GetJDBCStatement and getUploadDirectives,
				// which executePLSQL reads next.
				m_sStatus.Report((short) 0, "Attempting to pre-process sql file");
				m_maSQLProc.Preprocess(annRoot, plsql);
			}
		}
	}

	private void dumpJDBCStatement(AnnListener annListener, Annotation annRoot)
	{
		try
		{

			File loc = new File(System.getProperty("user.dir"));
			Random rand = new Random();
			// nextInt can be negative, so the name can be "AnnJDBCStatement-12345.sql". Two dumps
			// that draw the same number write to the same file, in the working directory.
			File fPlsqlFile = new File(loc, "AnnJDBCStatement" + rand.nextInt()
					+ ".sql");

			m_sStatus.Report((short) 0, "Dumping JDBC Statement to " + fPlsqlFile);

			FileOutputStream outFile = new FileOutputStream(fPlsqlFile);
			// m_maSQLProc is shared by every operation on this handler; runInsert holds the
			// handler's lock, so this writes the statement of the insert that calls it.
			try
			{
				outFile.write(m_maSQLProc.GetJDBCStatement().getBytes());
			} finally
			{
				outFile.close();
			}
		} catch(Exception dumpException)
		{
			annListener.errorOccured(annRoot, new AnnotationHandlerException(
					"Dumping JDBC to file failed.", dumpException));
		}
	}

	private JDBCAdapter executePLSQL(
			AnnListener annListener,
			Annotation annRoot,
			AnnTaskManager im,
			Connection connection) 
	throws Exception
	{
		JDBCAdapter myJDBCAdapter = new JDBCAdapter();

		// With no connection the adapter is built without one. initConnection is called in both
		// cases.
		if(connection == null)
		{
			myJDBCAdapter = new JDBCAdapter();
		} else
		{
			myJDBCAdapter = new JDBCAdapter(connection);
		}

		myJDBCAdapter.initConnection();
		myJDBCAdapter.executeStatement(m_maSQLProc.GetJDBCStatement(),m_maSQLProc.getUploadDirectives(), im);

		return myJDBCAdapter;
	}
	
	private class ParseHandler implements Runnable
	{
		AnnotationHandler	m_annHdlr;
		AnnListener	m_annListener;

		String				m_szUrl;
		InputStream		m_is;
		String				m_szMimeType;
		AnnTaskManager	m_annTskMngr;
		String				m_szCharEncoding;

		public ParseHandler(AnnotationHandler annHdlr,
				String url,
				String enc,
				AnnListener annListener,
				AnnTaskManager annTskMngr)
		{
			m_annHdlr = annHdlr;
			m_szUrl = url;
			m_szCharEncoding = enc;
			m_annListener = annListener;
			m_annTskMngr = annTskMngr;
		}

		public ParseHandler(
				AnnotationHandler annHdlr,
				InputStream is,
				String mimetype,
				String enc,
				AnnListener annListener,
				AnnTaskManager annTskMngr)
		{
			m_annHdlr = annHdlr;
			m_szUrl = null;
			m_is = is;
			m_szMimeType = mimetype;
			m_szCharEncoding = enc;
			m_annListener = annListener;
			m_annTskMngr = annTskMngr;
		}

		public void run()
		{
			// A null URL selects the stream branch. A handler built with the URL constructor and a
			// null URL therefore parses a null stream.
			if(m_szUrl != null)
				m_annHdlr.runParse(m_szUrl, m_szCharEncoding, m_annListener, m_annTskMngr);
			else
				m_annHdlr.runParse(m_is, m_szMimeType, m_szCharEncoding, m_annListener, m_annTskMngr);
		}
	}

	private class ExtractHandler implements Runnable
	{
		AnnotationHandler	m_annHdlr;
		AnnListener	m_annListener;
		Annotation			m_ann;
		AnnTaskManager	m_annTskMngr;

		public ExtractHandler(AnnotationHandler annHdlr,
				Annotation ann,
				AnnListener annListener,
				AnnTaskManager annTskMngr)
		{
			m_annHdlr = annHdlr;
			m_ann = ann;
			m_annListener = annListener;
			m_annTskMngr = annTskMngr;
		}

		public void run()
		{
			m_annHdlr.runExtract(m_ann, m_annListener, m_annTskMngr);
		}
	}

	private class InsertHandler implements Runnable
	{
		AnnotationHandler	m_annHdlr;
		AnnListener	m_annListener;
		Annotation			m_ann;
		AnnTaskManager	m_annTskMngr;
		OrdMapping		m_om;
		Connection		m_conn;

		public InsertHandler(AnnotationHandler annHdlr,
				Annotation ann,
				OrdMapping targetMap,
				AnnListener annListener,
				AnnTaskManager annTskMngr,
				Connection conn)
		{
			m_annHdlr = annHdlr;
			m_ann = ann;
			m_om = targetMap;
			m_annListener = annListener;
			m_annTskMngr = annTskMngr;
			m_conn = conn;
		}

		public void run()
		{
			m_annHdlr.runInsert(m_ann, m_om, m_annListener, m_annTskMngr, m_conn);
		}
	}
}
