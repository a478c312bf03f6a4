package oracle.ord.media.annotator.io;

/**
 * A store of named resources (files, temporary files, containers) addressed by resource names.
 *
 * @see FileSystem
 */
public interface StorageSystem
{
	public boolean exists(String resource_name) throws AnnotatorIOException;

	public Seekable getResource(String resource_name, String mode) throws AnnotatorIOException;

	public String getDescription(String resource_name) throws AnnotatorIOException;

	public String getFileExtension(String resource_name) throws AnnotatorIOException;

	public boolean isWriteSupported();

	public boolean isCreateSupported();

	public boolean createResource(String resource_name) throws AnnotatorIOException;

	public boolean createResource(String resource_name, String parent_dir_name, String mode)
		throws AnnotatorIOException;

	public String createTempResource(String suffix) throws AnnotatorIOException;

	public String createTempResource(String suffix, String parent_dir_name)
		throws AnnotatorIOException;

	public boolean isRemoveSupported();

	public boolean removeResource(String resource_name) throws AnnotatorIOException;

	public boolean isHierarchySupported();

	public boolean isContainer(String dir_name) throws AnnotatorIOException;

	public String getRoot() throws AnnotatorIOException;

	public String[] list(String dir_name) throws AnnotatorIOException;

	public String getParent(String resource_name) throws AnnotatorIOException;

	public String mapSystemNameToResourceName(String system_name) throws AnnotatorIOException;

	public String createResourceNameFromUri(String uri, String base_name)
		throws AnnotatorIOException;

	public void shutdown() throws AnnotatorIOException;
}
