/*
 * Keeps the lines of one page in top-to-bottom order, along with the page's layout limits and its
 * vertical placement. layoutText breaks a paragraph buffer into LineBuffers and inserts them in
 * front of the existing lines until maxLines is reached. The layoutOrigin, layoutLine and
 * layoutLines methods work out where the block is drawn inside DocSetting's text area, and
 * getCharRect uses that placement to find one character's box. The remaining methods read text and
 * positions back out of the lines, or narrow link and span sets to the page's range.
 */
package com.free.hot.cache;

import com.free.hot.core.cache.settings.DocSetting;
import com.free.hot.core.cache.settings.TextFormat;
import com.free.hot.reader.filetype.text.CharClassifier;
import com.free.hot.os.android.vicereading.PageRange;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A paragraph of text is layouted into a sequence of lines.
 */

public final class TextLayout {

    public List<LineBuffer> lines = new ArrayList<LineBuffer>();
    public int maxLines   = 16;
    /**
     * Passed to appendMarked as the width limit and used as the block width when centring, so it
     * is measured in the units returned by charWidth, not as a count of characters.
     */
    public int charsPerLine = 50;    
  
	/**
	 * Vertical bounds written by the layout methods each time they run.
	 */
	public int firstLineY, lastLineY;
	
    RangeList rangeSet;
    public RangeList getRangeSet() {
    	return rangeSet;
    }
    SpanSet spans;
    public SpanSet getSpans() {
    	return spans;
    }
    LongRange bounds;
    public LongRange getBounds() {
    	return bounds;
    }

    /**
     * Scratch point refilled by getCharRect on every call.
     */
    Point2   lineOrigin = new Point2();
    Point2   lineOriginTmp = new Point2();
    Rect2    rectCache = new Rect2();
    TextPosition cursorPos = new TextPosition();

    /**
     * Returns the shared cursorPos object, which the next call overwrites, or null when there are
     * no lines.
     */
    public TextPosition getFirstPosition() {
        if( lines.size()>0 ) {
        	TextPosition pos = lines.get(0).origin;
        	cursorPos.offset = pos.offset;
        	cursorPos.tag = pos.tag;
        	return cursorPos;
        }
        return null;
    }

    public TextPosition getLastPosition() {
        // Gives the start of the last line, not the end of the page; getEndPosition gives the end.
        return lines.size()>0 ? new TextPosition( lines.get(lines.size()-1).origin )
           : null;
    }

    public TextPosition getEndPosition() {
        if( lines.size() > 0 ) {
        	for (int i= lines.size()-1; i >= 0; i--) {
        		LineBuffer line = lines.get(i);
        		// Empty lines at the bottom are skipped so the result is the last stored
        		// character's position.
        		if( line != null && !line.isEmpty() )
        			return new TextPosition( line.marks[line.count-1] );
        	}
        }
        return null;
    }

    /**
     * Joins at most the first five lines with '\n' separators; three lines give L1\nL2\nL3. A null
     * line among them makes the whole result null.
     */
    public Bookmark2 toText() {
    	Bookmark2 para = null;
    	int n = 5;
    	if( lines.size() > 0 ) {
    		LineBuffer line = lines.get(0);
    		if (line == null)
    			return null;
    		para = line.toText();
    		for (int i=1; i<n; i++) {
    			if (lines.size() > i) {
    				para.appendSeparator('\n');
    				line = lines.get(i);
    				if (line == null)
    					return null;
    				Bookmark2 text = line.toText();
    				for (int j=0; j<text.length(); j++)
    					para.append(text.content.charAt(j));
    			}
    		}
    	}
    	return para;
    }
    
    /** copy the new settings from other object */
    public void copyLimits(TextLayout other) {
    	// Limits are copied only while no lines are held.
    	if (isEmpty()) {
    		maxLines = other.maxLines;
    		charsPerLine = other.charsPerLine;
    	}
    }
    
    public boolean  startsAtZero() {
    	return lines.size() == 0 ? false : lines.get(0).origin.offset==0;
    }

    public boolean isFull() {
        // Holds exactly maxLines lines; layoutText stops adding at this point, while addLine and
        // appendLine do not check it.
        return lines.size()==maxLines;
    }

    public boolean isOverfull() {
        return lines.size()>=maxLines+2;
    }

    public boolean isEmpty() {
        return lines.size()==0;
    }

    public void setLimits( int maxLines, int charsPerLine ) {
    	// Drops the current lines without giving them back to LineBufferPool, unlike clearAll.
    	lines.clear();
    	clearBounds();
        this.maxLines   = maxLines;
        this.charsPerLine = charsPerLine;
    }

    public void clearAll() {
    	try {
	        for( LineBuffer l : lines )
	            LineBufferPool.recycle( l );
	        lines.clear();
	        clearBounds();
    	} catch (Exception e) {}
    }

    public void addLine( boolean bottom ) {
        LineBuffer l = LineBufferPool.obtain();
        if( bottom )
            lines.add( lines.size(), l );
        else
            lines.add( 0, l );
    }

    public void appendLine( LineBuffer l ) {
        if( l!=null ) {
            lines.add( lines.size(), l );
        }
    }

    public void removeLastLine() {
        if( !isEmpty() )
            LineBufferPool.recycle( lines.remove(lines.size()-1) );
    }

    public LongRange findMidRange() {
        if( !isEmpty() ) {
        	int mid = lines.size()/2;
        	for( int i=mid; i>=0; i-- ) {
        		LineBuffer l = lines.get(i);
        		if( l.count>0 ) 
        			return new LongRange( l.marks[0], l.marks[l.count-1]+1 );
        	}
        	for( int i=mid+1; i<lines.size(); i++ ) {
        		LineBuffer l = lines.get(i);
        		if( l.count>0 ) 
        			return new LongRange( l.marks[0], l.marks[l.count-1]+1 );
        	}        		
        }
        return null;
    }
    public void clearBounds() { 
        bounds = null;
    }

    public void setBounds( LongRange r ) { 
        bounds = r;
    }

    public void setRangeSet( RangeList rangeSet ) {
        // Keeps only ranges overlapping the text from the first line's origin to the last line's
        // last position; null when the input or the layout is empty.
        if( rangeSet==null 
        || rangeSet.isEmpty() 
        || isEmpty() ) 
            this.rangeSet = null;
        else
            this.rangeSet = rangeSet.findOverlapping( new HyperLink( lines.get(0).origin.offset,
                                              lines.get(lines.size()-1).getLastPosition().offset));
    }

    public void setSpans( SpanSet spans ) {
        if( spans==null 
        ||  spans.isEmpty() 
        ||  isEmpty() )
            this.spans = null;
        else
            this.spans = spans.findOverlapping
                       ( new CharSpan( lines.get(0).origin.offset,
                                lines.get(lines.size()-1).getLastPosition().offset) );
    }
    
	public void measure(DocSetting docSetting) {
    	int[] width = {0, 0};
    	// computeLimits fills index 0 with the line width and index 1 with the line count;
    	// setLimits also drops the current lines.
    	docSetting.computeLimits(width);
    	setLimits(width[1], width[0]);
	}
    
    public void initFont(Document tv, DocSetting docSetting) {
    	TextRender tr = (TextRender) tv.getRender();
    	if (tr != null)
    		tr.iniFontEnv(docSetting);
    }

    public void restoreFont(Document tv, DocSetting docSetting) {
    	TextRender tr = (TextRender) tv.getRender();
    	if (tr != null)
    		tr.restoreFontEnv(docSetting);
    }

    public void layoutText( Document textView,
    						TimedCharBuffer text,
                            long margin,
                            DocSetting docSetting ) {
    	// A full layout takes no more text.
    	if (isFull())
    		return;
    	List<LineBuffer> lines1 = new ArrayList<LineBuffer>();
    	
        // Leading blanks are removed so the fixed-width indent added by fillSpaces is the only
        // indent.
        if( docSetting.typeset.indent )
        	text.removeLeadingBlanks();

        if( text.isBlank() ) {
        	// at least one line present.
        	lines1.add( 0, new LineBuffer() );
            lines1.get(0).appendMarked( textView, ' ', charsPerLine, margin );
        } else {
	        lines1.add( 0, new LineBuffer() );
	        if (docSetting.typeset.indent)
	        	lines1.get(0).fillSpaces(textView, charsPerLine, text.times[0], (byte)docSetting.txtTheme.font.size);
	        
	        MAIN_LOOP:
	        for( int i=0; i<text.size;) {
	            // lines1.get(0) is always the line being filled, because each new line is inserted
	            // at index 0.
	            if( lines1.get(0).appendMarked( textView, text.chars[i], charsPerLine, text.times[i] ) ) {
	                i++;
	                continue MAIN_LOOP;
	            }
	
	            LineBuffer l = lines1.get(0);
	            // move a word split at the line end over to the next line
	            if (i>0) {
	            	// When the refused character continues the word before it, findBreak cuts the
	            	// word's start off the full line and i moves back by that count. If "ab cd" is
	            	// full and 'e' is refused, "cd" is cut, i moves back 2, and 'c', 'd', 'e' go
	            	// onto the next line.
	            	if( docSetting.typeset.wordBreak && l.isBreakPair(text.chars[i-1], text.chars[i]) ) {
	                	int p = l.findBreak( charsPerLine, new TextPosition() );
	                	if( p > 0 ) {
	            			i-=p;
	            		}
	            	}
	            }
	            lines1.add( 0, new LineBuffer() );
	        }
        }
        // lines1 holds the paragraph's lines from last to first, so inserting each at index 0 puts
        // them back in order above the existing lines. If the layout fills first, the paragraph's
        // earliest lines are dropped.
        Iterator<LineBuffer> it= lines1.iterator();
        while( it.hasNext() && !isFull() ) lines.add( 0, it.next() );
    }

    public void layoutOrigin( Point2 result, DocSetting docSetting ) {
    	TextFormat textFormat = docSetting.txtTheme.font;
        Rect2 r = docSetting.getTextArea( false );
        // Centres a block charsPerLine wide horizontally, and centres maxLines line heights
        // vertically. With height 800, line height 40 and maxLines 18, y is 80 and the top is
        // (80+rowGap)/2 minus the top inset plus r.top.
        result.x = r.left+(r.width()-charsPerLine)/2;
        int y = r.height()-textFormat.getLineHeight()*maxLines;
        result.y = (y+textFormat.rowGap)/2 - docSetting.topInset();
        result.y += r.top; 
        firstLineY = result.y;
    }

    public void layoutLine( Point2 result, int n, DocSetting docSetting ) {
        TextFormat textFormat = docSetting.txtTheme.font;
        Rect2 r = docSetting.getTextArea( false );
    	// A page that does not start at offset 0 is placed as if it held maxLines lines.
    	if (!startsAtZero() && n < maxLines)
    		n = maxLines;
        result.x = r.left+(r.width()-charsPerLine)/2;
        // On the first page with n equal to the line count, the block is centred by its real
        // height from totalWidth if that leaves at most one line height free, and by maxLines
        // otherwise.
        if (startsAtZero() && n==lines.size()) {
        	// 1st page add bottom
        	int width = totalWidth(n, docSetting);
        	if (r.height()-width <= textFormat.getLineHeight()) { // at most 1 line space?
            	int y = r.height()-width;
            	result.y = (y+textFormat.rowGap)/2 - docSetting.topInset();
        	}else {
            	int y = r.height()-textFormat.getLineHeight()*maxLines;
                result.y = (y+textFormat.rowGap)/2 - docSetting.topInset();
        	}
        }else {
        	int y = r.height()-textFormat.getLineHeight()*n;
            result.y = (y+textFormat.rowGap)/2 - docSetting.topInset();
        }
        result.y += r.top; 
        firstLineY = result.y;
    }

    public void layoutLines( Point2 result, boolean fact, DocSetting docSetting ) {
    	TextFormat textFormat = docSetting.txtTheme.font;
    	// fact chooses the real line count instead of maxLines; lastLineY ends up below the last
    	// counted line.
    	int lineLength = fact ? lines.size()
    	                      : maxLines;
        layoutLine( result, lineLength, docSetting );
    	if (startsAtZero() && fact) {
        	result.y += totalWidth(lineLength, docSetting);
    	} else {
        	result.y += lineLength*textFormat.getLineHeight();
    	}
    	lastLineY = result.y;
    }
    
    public int totalWidth(int nLines, DocSetting docSetting) {
    	TextFormat textFormat = docSetting.txtTheme.font;
		int x = 0;
        for (int i = 0; i < nLines; i++) {
    		if (i<firstRenderedLine && lines.get(i).justified && !TextDocument.sTurning)
    			x += textFormat.getLineHeight() * 3/2;
    		else 
    			x += textFormat.getLineHeight();
        }
    	return x;
    }
    
    public static final int UNSPEC = -1;
    /**
     * Index of the first rendered line, or UNSPEC; it affects totalWidth, textFrom and
     * buildPageBreaks.
     */
    public int firstRenderedLine = UNSPEC;
    public int firstLineThreshold = 0;
    public boolean changed = false;
	
    public LineBuffer getLine( int i ) {
        return (i>=0 && i<lines.size()) ? lines.get(i) : null;
    }
    
    public Rect2 getCharRect( int l, int c, DocSetting docSetting ) {
    	Rect2 result = null;
        // c must stay below MAX_LINE_CHARS, because widths[c] is read for the right edge.
        if( l>=lines.size() || l<0 || c<0 )
            return result;

        // Recomputes the origin from the full line count, which also overwrites firstLineY.
        layoutLine( lineOrigin, lines.size(), docSetting );

        TextFormat textFormat = docSetting.txtTheme.font;
        float x = lineOrigin.x;
        LineBuffer lb = lines.get(l);
        int i;
        // Each earlier character adds its width plus the line's spacing.
        for (i=0; i<c; i++) {
            x += lb.widths[i] + lb.spacing;
        }
        rectCache.top = lineOrigin.y + textFormat.getLineHeight()*l;
    	rectCache.left   = (int)(x);
    	rectCache.right   = (int)(x + lb.widths[i]);
    	rectCache.bottom   = rectCache.top + textFormat.size;

    	// Returns the shared rectCache, which the next call overwrites.
    	return rectCache;
    }

    @Override
    public String toString() {
    	StringBuilder sb = new StringBuilder();
        for( int i=0; i<lines.size(); i++ ) {
        	LineBuffer lb= lines.get(i);
        	String s= new String(lb.chars, 0, lb.count);
       	 	sb.append(String.format("Line %02d:", i+1) + s + "\n");
        }
        return sb.toString();
    }

    public int textLength;
    
    public String textFrom(int startLine) {
    	try {
	        StringBuilder sb = new StringBuilder();
	    	for (int i=startLine; i<lines.size(); i++) {
	    		LineBuffer lb= lines.get(i);
	    		// On the first page, justified lines with more than 100 characters are left out.
	    		if (startsAtZero() && lb.justified && lb.count > 100)
	    			continue;
	    		String s= new String(lb.chars, 0, lb.count);
	    		// A line beginning with a space, once text is present, is taken as a new paragraph
	    		// and preceded by a newline.
	    		if(s.indexOf(" ") == 0 && sb.length() > 0) {
	    			s = "\n" + s;
	    		}
	    		sb.append( s );
	        }
	        textLength=sb.length();
	    	return sb.toString();
    	} catch (Exception e) {}
    	// Any exception gives null, with textLength left at its previous value.
    	return null;
    }
    
    public List<PageRange> buildPageBreaks() {
    	List<PageRange> pageBreaks = new ArrayList<PageRange>();
    	if (lines != null && lines.size() > 0) {
    		int blankLines=0, curPb=0;
    		int first = 1, start = 0;
			if (firstRenderedLine > firstLineThreshold) {
				first = firstRenderedLine;
				start = firstRenderedLine;
			}
    		LineBuffer line = lines.get(0);
    		LineBuffer last = line;
    		if (line != null && line.count == 0 && firstRenderedLine <= firstLineThreshold)
    			start++;
    		
    		for (int i = first; i<lines.size(); i++) {
    			line = lines.get(i);
    			if (line.count == 0) {
    				blankLines++;
    				last = line;
    				continue;
    			}
    			if (CharClassifier.isSpaceChar(line.chars[0])) {
    				// line opens a new section
    				int end = i-1;
    				// Blank lines just before the new section are removed from the previous
    				// section's end.
    				if (last != null && last.count == 0 && i != first) {
    					end -= blankLines;
    					blankLines = 0;
    				}
    				if (end >= start) {
    					pageBreaks.add(new PageRange(curPb++, start, end));
    					start = i;
    				}
    			}
    			last = line;
    			blankLines = 0;
    		}
        	int end = lines.size() - 1;
        	line = lines.get(lines.size()-1);
        	// A trailing empty line is left out of the last section.
        	if (line != null && line.count == 0)
        		end--;
        	pageBreaks.add(new PageRange(curPb, start, end));
    		
    	}
    	return pageBreaks;
    }
}
