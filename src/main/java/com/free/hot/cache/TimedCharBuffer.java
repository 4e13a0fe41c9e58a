/*
 * Holds characters with their source offsets in two parallel fixed-size arrays, filled by push up
 * to capacity and read directly by TextLayout.layoutText through chars, times and size. reverse
 * flips both arrays together, so a buffer filled from the end backwards reads forwards, and
 * removeLeadingBlanks shifts both arrays left in step.
 */
package com.free.hot.cache;

import com.free.hot.reader.filetype.text.CharClassifier;

/**
 * An input buffer for storing characters and their positions before layouting and line breaking.
 */

public final class TimedCharBuffer {
    public char [] chars;
    public long []    times;
    public int        size = 0;
    public int capacity;

    public TimedCharBuffer() {
    	this(1024);
    }

    /**
     * The arrays never grow; capacity stays at the size given here.
     */
    public TimedCharBuffer(int retains) {
        chars = new char[retains];
        times = new long[retains];
        capacity= retains;
        size = 0;
    }

    /**
     * Returns false and drops the character once capacity is reached.
     */
    public boolean push( char ch, long offset ) {
        if( size<capacity ) {
            chars[size] = ch;
            times[size++] = offset;
            return true;
        }
        return false;
    }
    
    public void reverse() {
        if( !isEmpty() ) {
            // symmetric reversal of chars buffer
            for( int i=0, j=size; i!=j && i != --j; i++ ) {
                char ch = chars[i];
                chars[i] = chars[j];
                chars[j] = ch;
            }

            // symmetric reversal of times buffer
            for( int i=0, j=size; i!=j && i != --j; i++ ) {
                long r = times[i];
                times[i] = times[j];
                times[j] = r;
            }
        }
    }

    /**
     * Shifts both arrays left past leading blanks and spaces: "  ab" with size 4 becomes "ab" with
     * size 2, and an all-blank buffer ends with size 0.
     */
    public void removeLeadingBlanks() {
    	// get first noneSpace index
    	int i=0;
    	while( i<size ) {
    		if (CharClassifier.isBlankChar(chars[i]) || CharClassifier.isSpaceChar(chars[i]))
    			i++;
    		else break;
    	}
    	if ( i>0 ) {
    		for (int j = 0; j<size-i; j++) {
    			chars[j]=chars[j+i];
    			times[j]=times[j+i];
    		}
    		size -= i;
    	}
    }

    /**
     * An empty buffer counts as blank.
     */
    public boolean isBlank() {
        for( int i=0; i<size; i++ ) {
        	if( !CharClassifier.isBlankChar(chars[i]) && !CharClassifier.isSpaceChar(chars[i]) )
        		return false;
        }
        return true;
    }

    public boolean isEmpty()     { return size==0; }

    /**
     * Only size is reset; old array contents remain until overwritten.
     */
    public void clear() { size = 0; }

}
