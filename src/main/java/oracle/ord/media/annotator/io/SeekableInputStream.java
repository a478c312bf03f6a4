/*
 * Presents a SeekableInput source through the InputStream API. One constructor takes a Seekable
 * directly. The other copies a plain stream into a temporary resource of the storage system from
 * AnnotationHandler, or into memory when that system cannot create and write. Every read, seek,
 * mark and length call goes to m_src, and failures are rethrown as IOException carrying only the
 * message. close() closes the source and then removes any temporary resource.
 */
package oracle.ord.media.annotator.io;

import java.io.IOException;
import java.io.InputStream;

import oracle.ord.media.annotator.handlers.AnnotationHandler;

/*
 * Subclass of InputStream that reads from a SeekableInput source.
 * A plain InputStream is first copied into a temporary resource of the
 * storage system (or into memory if the storage system cannot create
 * and write resources); the temporary resource is removed on close.
*/

public class SeekableInputStream extends InputStream 
	implements SeekableInput 
{
	private SeekableInput m_src;
	/**
	 * Set only when the stream constructor makes a temporary resource; close() removes that
	 * resource only when this is non-null.
	 */
	private String rsname_; 

	public SeekableInputStream(Seekable seekable) throws AnnotatorIOException
	{
		// Every delegating method needs SeekableInput, so any other Seekable is refused here
		// rather than failing on first use.
		if (!(seekable instanceof SeekableInput))
		{
			throw new AnnotatorIOException(
				"SeekableInputStream can only take SeekableInput instances");
		}
		m_src = (SeekableInput)seekable;
	}

    public SeekableInputStream(InputStream isr) throws AnnotatorIOException
	{
			m_src = null;
			rsname_ = null;
			StorageSystem ssys = AnnotationHandler.getStorageSystem();
			if (ssys.isCreateSupported() && ssys.isWriteSupported())
			{
				try
				{
					// get a seekable out stream		
					rsname_ = ssys.createTempResource("ann");
					// The temporary resource is opened "rw" and cast to SeekableOutput; if the
					// cast fails, the catch below wraps it as AnnotatorIOException.
					SeekableOutput sos = (SeekableOutput)
						ssys.getResource(rsname_, "rw");

					// read from the input stream and write to the output stream
					int length = 0;
					byte[] buf = new byte[1024]; 
					while ((length = isr.read(buf)) != -1)
					{
						sos.write(buf, 0, length);
					}
					// The caller's stream is fully consumed and closed here, and the writer is
					// closed before the same resource is reopened read-only.
					isr.close();
					sos.close();

					// get the seekable input stream
					m_src = (SeekableInput)ssys.getResource(rsname_, "r");
					// Puts the reader at byte 0 so reads start at the beginning of the copied
					// data.
					m_src.seek(0);
				}
				catch (Exception e)
				{
					throw new AnnotatorIOException(e);
				}
			}
			else
				downloadStream(isr);
    }

	protected void finalize() 
	{
		try { close(); } catch (Exception e) { }
	}

	public int available() throws IOException 
    {
    	try { return m_src.available(); } 
		catch (Exception e) { throw new IOException(e.getMessage()); }
    }

    public void close() throws IOException 
    {
    	try 
		{ 
			// The source is closed before the resource is removed.
			m_src.close();

			// delete the resource
			StorageSystem ssys = AnnotationHandler.getStorageSystem();
			if (rsname_ != null && ssys.isRemoveSupported())
			{
				ssys.removeResource(rsname_);
			}
		}
		catch (Exception e) { throw new IOException(e.getMessage()); }
    }

	public void mark(int read_limit) 
	{ 
		// mark() cannot throw, so a failure in the source is silently dropped.
		try { m_src.mark(read_limit); } catch (Exception e) { }
	}

    /**
     * Equivalent to mark(0).
     */
    public void mark() { mark(0);}

    public boolean markSupported() { return true; }

    public long getPosition() throws IOException
    {
    	try { return m_src.getPosition(); } 
		catch (Exception e) { throw new IOException(e.getMessage()); }
    }

    public boolean isGetPositionSupported() { return true; }

    public int read() throws IOException 
	{
    	try { return m_src.read(); } 
		catch (Exception e) { throw new IOException(e.getMessage());}
	}
    public int read(byte[] b, int offset, int len_Bytes) throws IOException 
	{
    	try { return m_src.read(b, offset, len_Bytes); } 
		catch (Exception e) { throw new IOException(e.getMessage()); }
	}
    public int read(byte[] b) throws IOException 
	{
    	try { return m_src.read(b); } 
		catch (Exception e) { throw new IOException(e.getMessage()); }
    }

	public void reset() throws IOException 
	{
    	try { m_src.reset(); } 
		catch (Exception e) { throw new IOException(e.getMessage()); }
	}

    public long skip(long bytes) throws IOException 
	{
    	try { return m_src.skip(bytes); } 
		catch (Exception e) { throw new IOException(e.getMessage()); }
    }
	
	public boolean isLengthSupported() { return true; }

    public long length() throws IOException 
	{
    	try { return m_src.length(); } 
		catch (Exception e) { throw new IOException(e.getMessage());}
    }

    public boolean isSeekable() { return true; }

    public void seek(long position) throws IOException 
	{
    	try { m_src.seek(position); } 
		catch (Exception e) { throw new IOException(e.getMessage());}
    }

    public boolean isReadable() { return true; }
    public boolean isWritable() { return false; }

    private void downloadStream(InputStream isr) throws AnnotatorIOException
    { 
		byte[] buffer = new byte [1024];
		byte[] array = new byte[32768];
		byte[] arraytmp;
		int cnt = 0;
		int length = 0;
		int ii = 0;

		try
		{
		   while ((length = isr.read(buffer)) != -1) 
		   {
				// Doubles the array until the next chunk fits; for example, with cnt 32000 and
				// length 1024, 33024 > 32768, so the array grows to 65536 and all old bytes are
				// copied.
				while ((cnt + length) > array.length) 
				{
					arraytmp = array;
					array = new byte[array.length * 2];
					for (ii = 0; ii < arraytmp.length; ii++)
						array[ii] = arraytmp[ii];
				}
				// Appends the chunk at cnt; bytes past cnt are unused capacity and are excluded by
				// passing cnt to SeekableByteArray.
				for (ii = 0; ii < length; ii++)
				{
					array[cnt++] = buffer[ii];
				}
		   }

		   // create a SeekableByteArray
		   m_src = new SeekableByteArray(array, cnt);
		}
		catch (Exception e)
		{
			throw new AnnotatorIOException(e);
		}
    }
}
