/*
 * Serves an in-memory byte array through the ByteSource calls, reading forward from a position
 * that open rewinds to zero. The source counts as open only after open has been called and only
 * while the array is non-empty. When closed or exhausted, reads return -1 or null rather than
 * throwing. reset drops the array.
 */
package com.free.hot.filetype;

import com.free.hot.reader.filetype.text.CharClassifier;

public class ByteArraySource extends AbstractSource
{
	private byte[] data;
	private boolean opened;

	public ByteArraySource(byte[] rawData, String filePath)
	{
		super(rawData.length, filePath);
        data = rawData;
        opened = false;
	}
	
	public boolean isInMemory() 
	{ 
		return true; 
	}
	    
	/**
	 * Marks the buffer as open and rewinds to its start
	 */
	public boolean open(String filePath)
	{
		opened = true;
		position = 0;
		return isOpen();
	}
	
	/**
	 * Whether the buffer is open and not empty
	 */
	public boolean isOpen()
	{
		return opened && length > 0;
	}
	
	public int read(byte[] buf) 
	{
        if (!isOpen()) 
        {
            return -1;
        }

        long count = buf.length;
        // When the request reaches or passes the end, only the remainder is copied. With length
        // 10, position 8 and a 4-byte buf, count becomes 2.
        if (position + buf.length >= length) 
        {
            count = length - position;
        }

        if (count > 0) 
        {
            System.arraycopy(data, (int)position, buf, 0, (int)count);
            position += count;
            return (int)count;
        }

        return -1;
    }
	
	public Byte readByte() 
	{
        // The read succeeds when the value ends at or before length; the same applies to readShort
        // and readInt.
        if (isOpen() && position + 1 <= length) 
           {
            byte b = data[(int)position];
            position++;
            return b;
        }

        return null;
    }
	
	public Short readShort()
	{		
        if (isOpen() && position + 2 <= length) 
        {
           // Bytes go to CharClassifier in stream order. The position advances only when the whole
           // value was available.
           short i = (short)CharClassifier.bytesToShort(
                            data[(int)(position)],
                            data[(int)(position+1)]);
           position+=2;
           return i;
        }
        
        return null;
	}
	
	public Integer readInt()
	{
        if (isOpen() && position + 4 <= length) 
        {
           int i = CharClassifier.bytesToInt(data[(int)position],
                        		         data[(int)(position+1)],
                                         data[(int)(position+2)],
                                         data[(int)(position+3)]);

           position+=4;
           return i;
        }
        
        return null;
	}
	
	// Return the in-memory buffer
	public byte[] getBytes() { return data; }

    public boolean reset()
    {
    	// Discard the "file"
    	if (isOpen())
    	{
    		// super.reset then sets length to zero, so a later open returns false because isOpen
    		// needs a non-zero length.
    		data = null;
    		opened = false;
    	}

    	return super.reset();
    }
}
