/*
 * Reads a file on disk through RandomAccessFile, keeping the inherited position and length in step
 * with the file pointer. The source is open exactly while a RandomAccessFile is held. I/O failures
 * are swallowed, so reads return -1 or null. readShort and readInt share one four-byte scratch
 * buffer.
 */
package com.free.hot.filetype;

import com.free.hot.reader.filetype.text.CharClassifier;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class RandomAccessSource extends AbstractSource
{
	private RandomAccessFile  file;

	private byte[] scratch = new byte[4];
    
	public RandomAccessSource()
	{
		super();
	}
	
    // Gets whether data source is held in memory
    public boolean isInMemory()
    { 
    	return false; 
    }
    
    public boolean open(String filePath)
    {
    	// Any earlier file is closed first. If opening fails, super.reset zeroes the length and
    	// clears the path.
    	reset();
    	
    	// Open the file
    	try
    	{
    		file = new RandomAccessFile(filePath, "r");
    		length = file.length();
        	position = 0;
            sourcePath = filePath;
    	}
    	catch (IOException ioe)
    	{
    		ioe.printStackTrace();
    		file = null;
    		super.reset();
    	}    	    	

    	return isOpen();
    }
    
    // Reads into buf from the current position
    public int read(byte[] buf)
    {
    	return readRange(buf, 0, buf.length);
    }
    
    public int readRange(byte[] buf, int offset, int amount)
    {
    	try 
    	{
			return isOpen() && buf != null && amount > 0 ? 
				   readAndUpdateSourcePosition(buf, offset, amount) : -1;
		} 
    	catch (IOException ioe) 
		{
		}

    	return -1;
    }
    
    private int readAndUpdateSourcePosition(byte[] buf, int offs, int amt) throws IOException 
    {
    	int read = file.read(buf, offs, amt);
		// At end of file the read returns -1 and the position stays put. A short read advances the
		// position only by the bytes actually read.
		if (read > 0) 
		{
			position += read;
		}
		return read;
    }
    
    public Byte readByte()
    {
    	try 
    	{
    		if (isOpen()) 
    		{
				byte b = readByteAndUpdateSourcePosition();
				return b;
			}
		} 
    	catch (IOException ioe) 
		{
		}
		return null;
    }
    
    private byte readByteAndUpdateSourcePosition() throws IOException 
    {
    	byte b = file.readByte();
		position++;
		return b;
	}
    
   public Short readShort()
   {
	    int read = readRange(scratch, 0, 2);
    	// A partial read still advances the position. With one byte left, readShort consumes that
    	// byte and returns null.
    	return read == 2 ? (short)(CharClassifier.bytesToShort(scratch[0],scratch[1])) : null;
   }
   
   public Integer readInt()
   {
    	int read = readRange(scratch, 0, 4);
    	return read == 4 ? CharClassifier.bytesToInt(scratch[0], scratch[1], scratch[2], scratch[3]) : null;
   }

   public void seek(long offset)
   {
	   if (isOpen() && offset < length)
	   {
		   try 
		   {
			   // The position changes only after the file pointer has moved, so if seek throws the
			   // two stay equal.
			   file.seek(offset);
			   position = offset;
		   } 
		   catch (IOException e) 
		   {
		   }
	   }
   }

    public boolean reset()
    {
    	try
    	{
	    	if (isOpen())
	    	{
	    		file.close();
	    	}
    	}
    	catch (IOException ioe)
    	{
    		
    	}
    	file = null;
        
        return super.reset();
    }
    
    public boolean isOpen()
    {
    	return file != null;
    }
    
    @Override
    protected void finalize() throws Throwable
    {
    	reset();
    	super.finalize();
    }
    
}
