package oracle.ord.media.annotator.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.Vector;

import oracle.ord.media.annotator.utils.Status;

/** This is class maps the resource to the local file system.
 *  It implements the <tt>StorageSystem</tt> interface.
 *
 *  The resource name is represented by the URI style file name such as
 *  <tt>file://{localhost or pathname}/directoryname/filename</tt>.
 *
 *  The mapping of resource name and file system name is as follows:
 *  <li> if resource name starts with "file://localhost", the rest of the
 *       name is taken as the file path</li>   
 *  <li> if resource name starts with only "file://", take the rest of the name 
 *       as the file path directly. </li> 
 *  Names not starting with "file://" are rejected.
 *
 *  Backslashes in a resource name are converted to forward slashes, and
 *  then to the platform's file separator.
 *
 * @see StorageSystem 
 */
public class FileSystem implements StorageSystem
{
	/**
	 * Single shared instance, created on the first call to getFileSystemInstance.
	 */
	private static FileSystem filesys_instance_ = null;

	/** annotation home directory on local file system */
	private String sz_ann_home_;

	/** temporary file created by this storage system, 
	 *  to be cleaned up during shutdown 
	 */
	Vector tmp_filelist_ = null;

	/** need not be public */
	private FileSystem()
	{
		sz_ann_home_ = "";
		String tmp_str = "";

		try
		{
			tmp_filelist_ = new Vector();
			
			// get annotation home system property
			sz_ann_home_ = System.getProperties().getProperty("ANN_HOME");
			// user can define ANN_HOME property to represent the home 
			// directory for user's annotation model files

			if (sz_ann_home_ == null)
			{
				// if ANN_HOME is not defined, use ORACLE_HOME/ord/Annotator,
				// or the current directory if ORACLE_HOME is not defined either
				tmp_str = System.getProperties().getProperty("ORACLE_HOME");
				if (tmp_str != null)
					sz_ann_home_ = tmp_str + "/ord/Annotator";
				else
					sz_ann_home_ = System.getProperties().getProperty("user.dir");
			}
		}
		catch (Exception e)
		{
			// A failure is only reported. The home keeps whatever value it had at that point and
			// is still turned into a resource name below.
			Status.getStatus().ReportError((short) 1, e);
		}

		// convert $ANN_HOME into its own resource name
		sz_ann_home_ = fpath2rsname(sz_ann_home_);
	}

	/** get the instance of <tt>FileSystem</tt>.
	 */
	public static StorageSystem getFileSystemInstance()
	{
		// Only the first call builds the instance, so the home directory is read from system
		// properties once. Every later call returns the same object.
		if (filesys_instance_ == null)
			filesys_instance_ = new FileSystem();

		return filesys_instance_;
	}

	// implementation of the <tt>StorageSystem</tt> interface.

	/** test if the file exists
	 */
	public boolean exists(String resource_name) throws AnnotatorIOException
	{
		// convert rs name into file path
		String sz_fpath = rsname2fpath(resource_name);

		if (sz_fpath == null)
			return false;

		try
		{
			File f = new File(sz_fpath);
			return f.exists();
		}
		catch (java.lang.NullPointerException npe)
		{
			throw new AnnotatorIOException(npe);
		}
		catch (SecurityException se)
		{
			throw new AnnotatorIOException("Check resource existence failed", se);
		}
	}

	/** Access a file resource. 
	 *  
	 *  The mode is passed to <tt>RandomAccessFile</tt> as is; the file is
	 *  returned wrapped in a <tt>SeekableFile</tt>.
	 */
	public Seekable getResource(String resource_name, String mode) throws AnnotatorIOException
	{
		// convert rs name into file path
		String sz_fpath = rsname2fpath(resource_name);

		if (sz_fpath == null)
			throw new AnnotatorIOException("Invalid resource name <" + 
										   resource_name + 
										   ">");

		try
		{
			File f = new File(sz_fpath);

			// The mode goes to RandomAccessFile unchanged ("r", "rw", ...). A missing file opened
			// with "r" comes back as an AnnotatorIOException.
			RandomAccessFile raf = new RandomAccessFile(f, mode);
			return new SeekableFile(raf);
		}
		catch (java.lang.NullPointerException npe)
		{
			throw new AnnotatorIOException(npe);
		}
		catch (IOException ioe)
		{
			throw new AnnotatorIOException("Access file resource failed" + 
										   sz_fpath, ioe);
		}
	}

	/** Get resource description 
	 */
	public String getDescription(String resource_name) throws AnnotatorIOException
	{
		// convert rs name into file path
		String sz_fpath = rsname2fpath(resource_name);

		// Built from the converted path only; the file need not exist.
		StringBuffer sbuf = new StringBuffer();
		sbuf.append(resource_name);
		sbuf.append(" is a file in file storage system.");
		sbuf.append(" Its file system path is :<");
		sbuf.append(sz_fpath);
		sbuf.append(">");
		return sbuf.toString();
	}


	/** Get the file extension 
	 */
	public String getFileExtension(String resource_name) throws AnnotatorIOException
	{
		String sz_fpath = rsname2fpath(resource_name);

		int dindex = sz_fpath.lastIndexOf('.');
		if (dindex == -1 || dindex < sz_fpath.lastIndexOf(File.separatorChar))
			return "";

		return sz_fpath.substring(dindex);
	}

	// create functions

	/** test if the resource can be written */
	public boolean isWriteSupported()
	{
		return true;	// current implementation always support write
	}

	/** test if the resource can be created */
	public boolean isCreateSupported()
	{
		return true;	// current implementation always support create
	}

	/** Create an empty file with the specified resource
	 *
	 * @param resource_name IN resource name
	 *
	 * @return true if creation is successful
	 */
	public boolean createResource(String resource_name) throws AnnotatorIOException
	{
		// convert rs name into file path
		String sz_fpath = rsname2fpath(resource_name);


		try
		{
			File f = new File(sz_fpath);
			return f.createNewFile();
		}
		catch (Exception e)
		{
			throw new AnnotatorIOException(e);
		}
	}

	/** Create an empty temporary resource with specified suffix.
	 *
	 * @param suffix IN the suffix including the dot part. 
			if you specify ".tmp", it has the same effect as "tmp".
	 *
	 * @return created temporary file
	 */
	public String createTempResource(String suffix) throws AnnotatorIOException
	{
		String sz_fpath = null;
		File f = null;

		// "tmp" and ".tmp" give the same suffix, because createTempFile appends the suffix as
		// given.
		if (false == suffix.startsWith("."))
			suffix = "." + suffix;

		try
		{
			// The prefix "ann" meets createTempFile's three-character minimum. The file goes in
			// the default temporary directory.
			f = File.createTempFile("ann", suffix);

			sz_fpath = f.getAbsolutePath();
			// The path is recorded so shutdown can delete it. deleteOnExit covers a JVM exit
			// without shutdown.
			tmp_filelist_.add(sz_fpath);
			f.deleteOnExit();	
			return fpath2rsname(sz_fpath);
		}
		catch (Exception e)
		{
			e.printStackTrace(System.out);
			System.out.println(e.getMessage());
			throw new AnnotatorIOException(e);
		}
	}

	// delete/remove

	/** test if the remove is supported */
	public boolean isRemoveSupported()
	{
		return true;	// current implementation always support remove
	}

	/** Remove a resource
	 *
	 * @return true if removal is successful
	 */
	public boolean removeResource(String resource_name) throws AnnotatorIOException
	{
		// convert rs name into file path
		String sz_fpath = rsname2fpath(resource_name);

		try
		{
			File f = new File(sz_fpath);
			return f.delete();
		}
		catch (SecurityException se)
		{
			throw new AnnotatorIOException("Delete resource failed", se);
		}
	}

	// functions supporting hierarchy
	/** test if the resource hierarchy is supported */
	public boolean isHierarchySupported()
	{
		return true;	// current implementation always support hierarchy
	}

	/** test if the specified resource is a container */
	public boolean isContainer(String dir_name) throws AnnotatorIOException
	{
		// convert rs name into file path
		String sz_fpath = rsname2fpath(dir_name);

		try
		{
			File f = new File(sz_fpath);
			return f.isDirectory();
		}
		catch (SecurityException se)
		{
			throw new AnnotatorIOException("check container type failed", se);
		}
	}


	/** Get the root of hierarchy of the resource system
	 */
	public String getRoot()  throws AnnotatorIOException 
	{
		// root is defined as $ANN_HOME
		return sz_ann_home_;  
	}

	/** return the list of files in the specified container */
	public String[] list(String dir_name) throws AnnotatorIOException
	{
		// convert rs name into file path
		String sz_fpath = rsname2fpath(dir_name);

		try
		{
			File f = new File(sz_fpath);
			// A missing path or a plain file gives null, not an empty array.
			if (!(f.isDirectory()))
				return (null);
			else
			{
				String fnames[] = f.list();
				// Entries are built from the absolute parent, so each returned name is absolute
				// even when dir_name was relative.
				String sz_parent = f.getAbsolutePath();

				for (int i = 0; i < fnames.length; i++)
				{
					fnames[i] = fpath2rsname(
						sz_parent + File.separatorChar + fnames[i]);
				}
				return (fnames);
			}
		}
		catch (SecurityException se)
		{
			throw new AnnotatorIOException("check container type failed", se);
		}
	}


	/** Get the parent of a resource
	 *
	 * @param resource_name IN resource name
	 */
	public String getParent(String resource_name) throws AnnotatorIOException
	{
		// convert rs name into file path
		String sz_fpath = rsname2fpath(resource_name);

		try
		{
			File f = new File(sz_fpath);
			return fpath2rsname(f.getParent());
		}
		catch (SecurityException se)
		{
			throw new AnnotatorIOException("check container type failed", se);
		}
	}

	/** Create a new resource with different type under the parent directory
	 *
	 * @param resource_name IN resource name
	 * @param parent_dir_name IN parent container's resource name
	 * @param mode IN "r" for text file, "c" for directory
	 *
	 * @return true if creation is successful
	 */
	public boolean createResource(String resource_name, 
								  String parent_dir_name, String mode)
		throws AnnotatorIOException
	{			
		// convert rs name into file path
		String resource_path = rsname2fpath(resource_name);
		String parent_path = rsname2fpath(parent_dir_name);

		File f;
		String res_parent;
		String org_parent;
		try
		{
			f = new File(resource_path);

			// Canonical paths resolve "." and ".." before the containment test below.
			res_parent = f.getCanonicalPath();
			org_parent = (new File(parent_path)).getCanonicalPath();
		}
		catch (Exception e)
		{
			throw new AnnotatorIOException(e);
		}

		// the resource must lie under the parent directory
		if (!new File(res_parent).toPath().startsWith(org_parent))
		{
			throw new AnnotatorIOException(
				"Incorrect parameter for createResource.\n <" + 
				parent_dir_name + 
				"> is not a pararent directory for the file <" + 
				resource_name + 
				">. Note that bsolute path is required.");
		}

		try
		{
			// "r" creates an empty file and "c" creates one directory level; mkdir needs the
			// parent to exist. Both return false if the target already exists. Any other mode
			// creates nothing and returns false.
			if (mode.equalsIgnoreCase("r"))
				return f.createNewFile();
			else if (mode.equalsIgnoreCase("c"))
			{
				return f.mkdir();		
			}
			else
				return false;
		}
		catch (Exception e)
		{
			throw new AnnotatorIOException(e);
		}
	}
	
	/** Create a temporary file under the <code>parent_dir_name</code> directory.
	 * The temporary file will be automatically cleaned up when jvm exits.
	 *
	 * @param suffix IN the suffix of the temporary file
	 * @param parent_dir_name IN resource name of the parent directory under which 
	 *			temporary file will be created 
	 *
	 * @return resource name of the created temporary file
	 */
	public String createTempResource(String suffix, String parent_dir_name)
		throws AnnotatorIOException
	{
		if (false == suffix.startsWith("."))
			suffix = "." + suffix;

		// convert rs name into file path
		String parent_path = rsname2fpath(parent_dir_name);

		File f = null;
		String resource_path = null;

		try
		{
			// Same suffix rules as createTempResource(String), but created inside parent_path. It
			// is recorded for shutdown the same way.
			f = File.createTempFile("ann", suffix, new File(parent_path));

			resource_path = f.getAbsolutePath();
			tmp_filelist_.add(resource_path);
			f.deleteOnExit();
			return fpath2rsname(resource_path);
		}
		catch (Exception e)
		{
			throw new AnnotatorIOException(e);
		}
	}

	/** This function maps a system name to resource name.
	 *  It checks the system name, making sure it matches current 
	 *  storage system format. If it does, map is to resource name
	 *  otherwise, report an <tt>AnnotatorIOException</tt> exception.
	 *
	 * @param system_name IN system name
	 * 
	 * @return resource name 
	 */
	public String mapSystemNameToResourceName(String system_name)
		throws AnnotatorIOException
	{
		if (system_name.startsWith("file:///annotator"))
		{
			int len = system_name.length();
			return sz_ann_home_ + system_name.substring(17, len);
		}
		else
			throw new AnnotatorIOException("invalid system resource name <" + 
				system_name + ">");
	}

	/** Create a resource name from an URI, this function makes sure the 
	 *  resource name is a valid name for this storage system. For
	 *  all storage systems except HTTP storage system, this function
	 *  should return always <tt>null</tt>.
	 *
	 * @param uri IN an URI 
	 * @param base_name IN a base URI. If the <tt>uri</tt> is a relative URI,
	 *		 this parameter provides the base. If the <tt>uri</tt> is a
	 *		  absolute URI, this argument should be <tt>null</tt>.
	 *
	 * @return resource name
	 */
	public String createResourceNameFromUri(String uri, String base_name)
		throws AnnotatorIOException
	{
		// for FileSystem, we don't take URI, so always return null

		return null;  
	}

	// internal functions

	/** Convert a resource name to a file system path. Handle "file:" 
	 *  prefixed name, and take care of Windows/Unix style file system
	 *  path.
	 */
	private String rsname2fpath(String resource_name)  throws AnnotatorIOException
	{
		String sz_fpath = "";

		// trim the resource name to remove all the leading/trailing white spaces.
		String sz_name = resource_name.trim();

		// The upper-cased copy is only for the case-insensitive prefix test. The path itself keeps
		// its original case.
		String sz_local_fn = sz_name.toUpperCase(Locale.US);
		if (sz_local_fn.startsWith("FILE://"))  
		{  
			// turn file:/ URI into Windows path:
			//    file://localhost/c:/winnt/win.ini => c:\winnt\win.ini
			//    file:///c:/winnt/win.ini => c:\winnt\win.ini
			//    file://c:/winnt/win.ini => c:\winnt\win.ini
			//    file:///home/myhome/ann/tag.sgm => /home/myhome/ann/tag.sgm
			//    file://localhost/home/myhome/ann/tag.sgm => /home/myhome/ann/tag.sgm

			// all file names MUST begin with 7 characters "file://"
			int len = sz_name.length();
			sz_fpath = sz_name.substring(7, len);

			if (sz_local_fn.startsWith("FILE://LOCALHOST"))
				sz_fpath = sz_name.substring(16, len);

			// replace backslash with forward slash.
			//  This should handle the spec that Windows uses '\' as separator.
			sz_fpath = sz_fpath.replace('\\', '/');

			//After the slash conversion, there is only "/" left.
			//If the input is absolute path, now we have a leading "/"
			//It's still there for Unix platform, it's still correct path name.
			//For Windows platform, the leading "/" is redundant, remove it now
			String sz_os = "";
			try
			{
				// If the lookup throws, sz_os stays "" and the path is handled as non-Windows.
				sz_os = System.getProperty("os.name");
			}
			catch (Exception e)
			{
				Status.getStatus().ReportError((short) 1, e);
			}

			// If OS is Windows system, we need to handle the file name differently
			if (sz_os.toLowerCase().startsWith("windows")) // windows system
			{
				// Windows prefix the absolute path with a '/'
				// this need to be removed for Windows.
				//
				if (sz_fpath.startsWith("/"))
				{
					// A colon near the start marks the "/c:/..." form. For "/c:/winnt" the colon
					// is at index 2, giving "c:/winnt". With no colon indexOf is -1, so the slash
					// is dropped as well.
					if (sz_fpath.indexOf(':') < 4)
					{
						// get rid of the redundant "/"
						sz_fpath =  sz_fpath.substring(1);
						// A second leading slash is removed too, so "//c:/x" becomes "c:/x".
						if (sz_fpath.startsWith("/"))
							sz_fpath = sz_fpath.substring(1);
					}
				}
			}

			// Separators become native only now, after the Windows handling above, which relies on
			// '/'.
			sz_fpath = sz_fpath.replace('/', File.separatorChar);
		}
		else // not a resource like: file://...
		{
			throw new AnnotatorIOException(
				"Only file protocol is allowed for specifying a resource name:" +
				sz_name);
		}

		return (sz_fpath);
	}


	/** Convert a file system path to resource name 
	 */
	private String fpath2rsname(String sz_fpath)
	{
		StringBuffer sz_buf = new StringBuffer();

		sz_buf.append("file://");
		sz_buf.append(sz_fpath);

		return sz_buf.toString();
	}

	/**
	 * Shutdown storage system.
	 * Clean up all resources, like open files.	 
	 *
	 * @exception  AnnotatorIOException IO error
	 */
	public void shutdown() throws AnnotatorIOException
	{
		try
		{
			File f;
			String sz_fpath;
			// Files already removed are skipped by the exists() test. The list itself is not
			// cleared.
			for (int i = 0; i < tmp_filelist_.size(); i++)
			{
				sz_fpath = (String)tmp_filelist_.get(i);
				f = new File(sz_fpath);
				if (f.exists())
				{   // as some of them have been deleted by jvm exit, test it here.
					f.delete();
				}
			}
		}
		catch (Exception e)
		{
			// ignored because there is nothing that can be done at this point
		}
	}
}
