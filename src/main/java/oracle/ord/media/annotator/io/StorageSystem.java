/*
 * Declares the operations of a store of resources addressed by name. The optional operations
 * (write, create, remove, hierarchy) each have an is...Supported query.
 * mapSystemNameToResourceName turns a platform name into the resource name the other methods take,
 * as MimeMap.readTable does before calling getResource.
 */
package oracle.ord.media.annotator.io;

/**
 * A store of named resources (files, temporary files, containers) addressed by resource names.
 *
 * @see FileSystem
 */
public interface StorageSystem
{
	public boolean exists(String resource_name) throws AnnotatorIOException;

	/**
	 * The result is a plain Seekable; MimeMap.readTable wraps the one it gets with mode "r" in a
	 * SeekableInputStream to read it.
	 */
	public Seekable getResource(String resource_name, String mode) throws AnnotatorIOException;

	public boolean isWriteSupported();

	public boolean isCreateSupported();

	public boolean createResource(String resource_name) throws AnnotatorIOException;

	public String createTempResource(String suffix) throws AnnotatorIOException;

	public boolean isRemoveSupported();

	public boolean removeResource(String resource_name) throws AnnotatorIOException;

	public boolean isHierarchySupported();

	public boolean isContainer(String dir_name) throws AnnotatorIOException;

	public String[] list(String dir_name) throws AnnotatorIOException;

	public String mapSystemNameToResourceName(String system_name) throws AnnotatorIOException;

	public void shutdown() throws AnnotatorIOException;
}
