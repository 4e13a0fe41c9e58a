/*
 * Base class for byte sources. It holds the length, read position and path that subclasses update
 * as they read. A source counts as open while its length is above zero. getBytes returns null
 * here, and seek only moves inside the current length.
 */
package com.free.hot.filetype;

public abstract class AbstractSource implements ByteSource
{
	protected long length;
	protected long position;
	protected String sourcePath;
	
	protected AbstractSource()
	{
		this(0, null);
	}

	protected AbstractSource(long len, String path)
	{
        length = len;
        position = 0;
        sourcePath = path;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable 
	{
		reset();
		super.finalize();
	}
	
	public boolean reset()
	{
		position = 0;
        length = 0;
        sourcePath = null;
        return true;
	}
	
	public long getPosition()
	{ 
		return position; 
	}
	
	public CharSequence getPath() 
	{ 
		return sourcePath; 
	}
	
	public void setPath(String path) 
	{ 
		sourcePath = path; 
	}
	
	public long getLength() 
	{ 
		return length; 
	}
	
	// Gets whether data source is held in memory
	public boolean isInMemory() 
	{ 
		return false; 
	}
		
	public boolean isOpen() 
	{ 
		return length > 0; 
	}
	
	public byte[] getBytes() 
	{ 
		return null; 
	}
	
	public void seek(long pos)
	{
		// A position at or past length is ignored, so seek(length) leaves the position where it
		// was.
		if (pos < length && isOpen())
		{
			position = pos;
		}
	}
}
