/*
 * Holds one laid-out line of at most MAX_LINE_CHARS characters, with each character's source
 * position in marks and its drawn width in widths. Callers feed characters through appendMarked,
 * which cleans control characters, lets tryAppend accept or refuse the character against a width
 * limit, and records the position. When a character is refused, findBreak can cut a trailing
 * partial word off the line so the caller can feed it again to the next line. The canBreak and
 * isBreakPair checks classify characters through CharClassifier. clear resets the count, origin
 * offset, used width and spacing so LineBufferPool can reuse the object; the other flags keep
 * their values.
 */
package com.free.hot.cache;

import com.free.hot.reader.filetype.text.CharClassifier;

public final class LineBuffer {

    /**
     * chars, marks and widths are parallel arrays; only indices below count hold data for the
     * current line.
     */
    public char [] chars    = new char[MAX_LINE_CHARS];
    public long []    marks = new long[MAX_LINE_CHARS];
    public byte [] widths  = new byte[MAX_LINE_CHARS];
    public int        count = 0;
    public boolean   wrapped = false;
    public TextPosition     origin = new TextPosition();
    /**
     * Extra gap placed between characters once the line is full, set by tryAppend; getCharRect
     * adds it after every character.
     */
    public float      spacing = 0; 
    public int        lineIndex;
    /**
     * Sum of widths of the characters accepted by tryAppend, compared with maxWidth to decide
     * whether the next one fits.
     */
    private int        usedWidth = 0;
    public boolean   justified = false;
    public int lastBreak = -1;

    public LineBuffer() {
    }

    /**
     * Returns true when the character was stored, and also when a space or blank did not fit, so
     * the caller moves on and the space is dropped at the line end. For example, on a full line '
     * ' returns true and is lost, while 'x' returns false and the caller starts a new line.
     */
    public boolean appendMarked( Document view, char ch, int maxWidth, long pos ) {
        // Control characters below space, other than line breaks, are drawn as spaces.
        if( ch < '\040' && !CharClassifier.isLineBreak(ch) ) {
        	ch = ' ';
        }
        if( tryAppend( view, ch, maxWidth ) ) {
            marks[count-1] = pos;
            // The first stored character fixes where the line starts in the source.
            if( count == 1 ) {
                origin.offset = pos;
            }
            return true;
        }
        if( CharClassifier.isSpaceChar(ch) || CharClassifier.isBlankChar(ch) ) {
            return true;
        }
        return false;
    }

    /**
     * Returns false when the arrays are full, view is null, or the character's width would push
     * usedWidth past maxWidth. On that refusal the leftover width is spread over the count-1 gaps:
     * with maxWidth 100, usedWidth 91 and count 10, spacing becomes 1.0.
     */
    public boolean tryAppend( Document view, char ch, int maxWidth ) {
        if( count < MAX_LINE_CHARS ) {
        	// Characters in the Unicode private use area are replaced by a space before measuring.
        	if( ch >= 0xE000 && ch <= 0xF8FF )
        		ch = ' ';
            if( view != null ) {
                // The width is written before the fit check, so a refused character leaves its
                // width in widths[count] without raising count.
                widths[count] = view.charWidth(ch);
        		if( usedWidth + widths[count] > maxWidth) {
                    if (maxWidth > usedWidth)
                    	spacing = (float)(maxWidth - usedWidth) / (count-1);
                    else
                    	spacing = 0;
                    return false;
        		}
                usedWidth += widths[count];
                chars[count++] = ch;
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the character whatever its width; unlike tryAppend it leaves usedWidth, spacing and
     * marks unchanged.
     */
    public boolean forceAppend( Document view, char ch, int maxWidth ) {
        if( count < MAX_LINE_CHARS ) {
        	if( ch >= 0xE000 && ch <= 0xF8FF )
        		ch = ' ';
            if( view != null ) {
                widths[count] = view.charWidth(ch);
                chars[count++] = ch;
                return true;
            }
        }
        return false;
    }

    public void clear() {
        count = 0;
        origin.offset = 0;
        usedWidth = 0;
        spacing = 0;
        chars[0] = 0;
    }

    /**
     * An empty line counts as blank.
     */
    public boolean isBlank() {
        for( int i=0; i<count; i++ ) {
            if( !CharClassifier.isBlankChar(chars[i]) && !CharClassifier.isSpaceChar(chars[i]) )
                return false;
        }
        return true;
    }

    public boolean isEmpty() { return count==0; }

    /**
     * Decides from the line's last character: after '!' or '?' (ASCII or fullwidth) a break is
     * allowed unless ch is a quote; after '.' or the ideographic full stop it is always allowed;
     * otherwise only before a line break, a break-before character, or a space or blank. An empty
     * line gives false.
     */
    public boolean canBreakAfter( char ch ) {
		if( !isEmpty() ) {
			switch( chars[count-1] ) {
			case '!'  : case '\uff01' :
			case '?'  : case '\uff1f' :
				switch( ch ) {
				case '"' : case '\'': case '\u201c' :
					return false;
				default:
					return true;
				}
			case '.'  : case '\u3002' :
				return true;
			default:
				if( CharClassifier.isLineBreak(ch) )
					return true;
				if( CharClassifier.allowsBreakBefore(ch) )
					return true;
				if( CharClassifier.isSpaceChar(ch) || CharClassifier.isBlankChar(ch))
					return true;
			}
		}
		return false;
	}
     
	public boolean canBreakBefore( char ch ) {
		// True when the last character and ch belong to the same word by isBreakPair.
		if( count > 0 )
			return isBreakPair( chars[count-1], ch );
		return false;
	}
 
	// true when both chars belong to the same word
	public boolean isBreakPair( char pre, char next ) {
		// A joiner pairs only with a word character next to it; two joiners side by side do not
		// count as a pair.
		return CharClassifier.isWordChar(pre) && CharClassifier.isWordChar(next)
			|| CharClassifier.isWordChar(pre) && CharClassifier.isWordJoiner(next)
			|| CharClassifier.isWordJoiner(pre) && CharClassifier.isWordChar(next);
   	}

	// try to push out trailing word to the beginning of next line
    public int findBreak( int lineWidth, TextPosition breakAt ) {
    	// Scans back from the last character, which is always skipped, over word characters and
    	// joiners. At the first blank, space or break point it keeps that separator on the line,
    	// cuts count just after it, stores the first cut character's position in breakAt and
    	// returns how many were cut. For "ab cd" it keeps "ab " and returns 2. It returns -1 if it
    	// meets any other character or reaches index 0.
    	int oldCount = count;
		int i= count-1;
 		while( i>0 ) {
 			if( CharClassifier.isWordChar(chars[i])
 			 || CharClassifier.isWordJoiner(chars[i])
 			 || i>=count-1 ) {
 				i--;
 				continue;
 			}
 			if( CharClassifier.isBlankChar(chars[i])
 			 || CharClassifier.isSpaceChar(chars[i])
 			 || CharClassifier.isBreakPoint(chars[i]) ) {
 				i++;
 				count = i;
 				int removed = oldCount-count;
 				breakAt.offset = marks[count];
 				return removed;
 			}
 			break;
 		}
 		return -1;
 	}
	
    public TextPosition getLastPosition() {
        // An empty line returns its own origin object, not a copy.
        return isEmpty() ? origin
           : new TextPosition( marks[count-1] );
    }

    public Bookmark2 toText() {
        Bookmark2 ref = new Bookmark2(origin.offset);
        ref.setText(chars, count);
        return ref;
    }

    public void fillSpaces( Document view, int maxWidth, long pos, byte width ) {
    	fillSpaces(view, maxWidth, pos, width, (byte)2);
    }
    
    /**
     * Appends gap spaces at pos, then sets every stored width, including earlier characters, to
     * the given width and recomputes usedWidth from it. With gap 2 and width 16 on an empty line,
     * usedWidth becomes 32.
     */
    public void fillSpaces( Document view, int maxWidth, long pos, byte width, byte gap) {
    	for (byte i=0;i<gap; i++)
    		appendMarked(view, ' ', maxWidth, pos);
    	usedWidth = count * width;
    	for (int i=0; i<count; i++, i=(byte)i)
    		widths[i] = width;
    }

    public static final int MAX_LINE_CHARS = 120;
}
