/*
 * Walks a TextSource character by character to break text into lines and pages, search it, find
 * paragraph breaks and collect numbered segments. The cursor lives in the source: methods move it
 * with readNext, readPrev and seek, and several put it back when they finish. firstLine, lineCount
 * and lastPos carry paragraph state from call to call, so readUnit can indent a line that opens a
 * paragraph. gotoPosition sets that state by scanning backward from its target. Most methods
 * expect open to have succeeded.
 */
package com.free.hot.cache;

import android.text.TextUtils;

import com.free.hot.core.cache.settings.DocSetting;
import com.free.hot.filetype.ChapterItem;
import com.free.hot.reader.filetype.text.CharClassifier;
import com.free.hot.reader.filetype.encoding.CharDecoder;
import com.free.hot.reader.filetype.format.document.BookDocument;
import com.zh.base.thread.Logger;

import java.util.ArrayList;
import java.util.List;

public final class TextStreamReader {
   protected TextSource source;
   /**
    * Position where the last readUnit stopped; a line that starts anywhere else is not treated as
    * opening a paragraph.
    */
   protected TextPosition lastPos;
   /**
    * True while the cursor is at a paragraph start; it is set by gotoPosition and the locate
    * methods, and by readUnit when it crosses a line or paragraph end.
    */
   protected boolean firstLine;
   /**
    * Reset to zero at each paragraph start; layoutPageLines raises it to one after adding the
    * single blank line it inserts there when zipBlank is 1.
    */
   protected int lineCount;
   /**
    * One-character buffers for readNext and readPrev; charBuf2 holds a lookahead character so that
    * charBuf keeps the one before it.
    */
   private char[] charBuf;
   private char[] charBuf2;

   public TextStreamReader() {
      this.lastPos = new TextPosition();
      this.firstLine = false;
      this.lineCount = 0;
      this.charBuf = new char[1];
      this.charBuf2 = new char[1];
   }

   public boolean open(TextSource source, long txtPos) {
      Logger.logInfo("TextStreamReader==open==txtPos=" + txtPos);
      // An unusable source returns false and leaves the reader's current source open.
      if (source != null && source.isAvailable()) {
         this.close();
         this.source = source;
         Logger.logInfo("TextStreamReader==open==111=");
         // A target beyond the document length falls back to the start of the text.
         if (!this.source.canSeek(txtPos)) {
            Logger.logInfo("TextStreamReader==open==222=");
            txtPos = 0L;
         }

         // gotoPosition also sets the paragraph state, so the first page is laid out (indented)
         // exactly as when it is laid out again on paging back.
         return this.source.seek(txtPos) && this.gotoPosition(new TextPosition(txtPos));
      } else {
         return false;
      }
   }

   public boolean locateText(String text, long txtPos) {
      if (this.source != null && this.source.getSource() != null && text != null && this.containsText(text)) {
         // loadText must succeed before any state changes; after it, the paragraph state is
         // restarted and the stream is reset so its window and decoder settings match the new
         // text.
         if (this.source.getSource().loadText(text)) {
            this.firstLine = true;
            this.lastPos.offset = 0L;
            this.lineCount = 0;
            this.source.reset();
            this.source.seek(txtPos);
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   public boolean locateTextStart(String text, boolean end) {
      if (this.source != null && this.source.getSource() != null && text != null && this.containsText(text)) {
         BookDocument source = this.source.getSource();
         if (source.loadText(text)) {
            this.firstLine = true;
            this.lastPos.offset = 0L;
            this.lineCount = 0;
            // The cursor goes to the end of the new text when end is true, and to its start
            // otherwise.
            long txtPos = end ? source.getLength() : 0L;
            this.source.reset();
            this.source.seek(txtPos);
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   public BookDocument getDocument() {
      return this.source != null ? this.source.getSource() : null;
   }

   public boolean isOpened() {
      return this.source != null ? this.source.isAvailable() : false;
   }

   public boolean containsText(String text) {
      // Requires an open source.
      return this.source.getSource().canLoad(text);
   }

   public boolean close() {
      // Closing finishes the source, which releases its stream; the method always returns true.
      if (this.source != null) {
         this.source.finish();
         this.source = null;
      }

      return true;
   }

   public String getContentString() {
      if (this.source != null) {
         BookDocument txtDoc = this.source.getSource();
         return txtDoc.getText().toString();
      } else {
         return "";
      }
   }

   public CharSequence getContentText() {
      CharSequence txt1;
      if (this.source != null) {
         BookDocument txtDoc = this.source.getSource();
         // Display text is preferred; the plain text is used only when the document has none.
         txt1 = txtDoc.getDisplayText();
         if (txt1 == null) {
            txt1 = txtDoc.getText();
         }
      } else {
         txt1 = "";
      }

      return txt1;
   }

   public long getTotalLength() {
      return this.source != null ? this.source.getSource().getLength() : 0L;
   }

   // collects the segments made of the start character, a number and the end character
   List<Bookmark2> findSegments(char startChar, char endChar) {
      if (!this.isOpened()) {
         return null;
      } else {
         // Scanning always starts at the beginning of the text, and the cursor is left wherever
         // the scan ended.
         this.gotoPosition(new TextPosition());
         char[] buf = new char[2];
         List<Bookmark2> result = new ArrayList<>();
         Bookmark2 segment = null;
         // set when the last character read has to be read again
         boolean manualLast = false;

         nextSegment:
         while (!manualLast || this.source.readPrev(buf)) {
            if (segment == null) {
               segment = new Bookmark2();
            } else {
               segment.reset();
            }

            segment.position = this.source.getPosition();
            // readPercent is the position divided by the total length, so a segment halfway
            // through the document gets 0.5.
            segment.readPercent = (float)segment.position / (float)this.getTotalLength();
            if (!this.source.readNext(buf)) {
               this.removeDuplicates(result);
               return result;
            }

            if (startChar != buf[0]) {
               manualLast = false;
               continue;
            }

            segment.append(buf[0]);
            // Setting buf[0] to a space makes the first pass of the loop below skip its test and
            // read the character after startChar; the loop then skips spaces up to the first other
            // character.
            buf[0] = CharClassifier.space();
            do {
               if (!CharClassifier.isSpace(buf[0]) && !CharClassifier.isWideSpace(buf[0])) {
                  int wordCount = 0;
                  do {
                     // Digits are appended as they are read; a non-digit with no digits before it
                     // aborts this segment and is read again as a possible start.
                     if (!CharClassifier.isNumber(buf[0])) {
                        if (wordCount == 0) {
                           manualLast = true;
                           continue nextSegment;
                        }

                        do {
                           // Only isSpace characters are skipped between the digits and endChar.
                           // Any other character that is not endChar aborts the segment, and it is
                           // read again only if it equals startChar.
                           if (!CharClassifier.isSpace(buf[0])) {
                              if (buf[0] == endChar) {
                                 // Example with startChar '[' and endChar ']': "[ 12 ]Intro"
                                 // followed by a newline yields content "[12]Intro", since spaces
                                 // are skipped and not appended.
                                 segment.append(buf[0]);
                                 long contentHeadPos = this.source.getPosition();

                                 // The rest of the line is appended until a newline character or
                                 // until the content reaches 199 characters.
                                 while(segment.length() < 199 && this.source.readNext(buf) && !CharClassifier.isNewLine(buf[0])) {
                                    segment.append(buf[0]);
                                 }

                                 result.add(segment);
                                 // Seeking back to just after endChar lets the text that followed
                                 // it be scanned again for further segments.
                                 this.source.seek(contentHeadPos);
                                 segment = null;
                                 manualLast = false;
                                 continue nextSegment;
                              }

                              manualLast = buf[0] == startChar;
                              continue nextSegment;
                           }
                        } while (this.source.readNext(buf));

                        this.removeDuplicates(result);
                        return result;
                     }

                     ++wordCount;
                     segment.append(buf[0]);
                  } while (this.source.readNext(buf));

                  this.removeDuplicates(result);
                  return result;
               }
            } while (this.source.readNext(buf));

            this.removeDuplicates(result);
            return result;
         }

         // Reached only when readPrev fails while manualLast is set.
         return null;
      }
   }

   private void removeDuplicates(List<Bookmark2> markList) {
      String lastSelectText = "";
      if (markList != null && markList.size() > 0) {
         for(int i = 0; i < markList.size(); ++i) {
            // Contents are compared with plain spaces removed and case ignored, and only against
            // the last different content seen.
            String currentSelectText = markList.get(i).content.replaceAll(" ", "");
            if (currentSelectText.equalsIgnoreCase(lastSelectText)) {
               if (i > 0) {
                  // The earlier of two equal neighbours is removed and i steps back, so the later
                  // one stays: "A", "a", "B" becomes "a", "B".
                  markList.remove(i - 1);
                  --i;
               }
            } else {
               lastSelectText = currentSelectText;
            }
         }
      }

   }

   public SearchResult searchFrom(int skip, String text, SearchCancellable rq) {
      if (this.isOpened() && !this.isAtEnd()) {
         if (text != null && text.length() >= 1) {
            char[] buf = new char[2];

            int i;
            // The first skip characters after the cursor are passed over, so a repeated search can
            // start past the previous hit.
            for(i = 0; i < skip; ++i) {
               if (!this.source.readNext(buf)) {
                  return SearchResult.NOT_FOUND;
               }
            }

            // Cancellation is checked once for each candidate start character.
            while(rq == null || !rq.isCancelled()) {
               // offset1 is the position before the candidate character and is reported as the
               // match start; the end is the position after the last matched character.
               long offset1 = this.source.getPosition();
               if (!this.source.readNext(buf)) {
                  return SearchResult.NOT_FOUND;
               }

               if (text.charAt(0) == buf[0]) {
                  long offset = this.source.getPosition();
                  boolean succ = true;

                  for(i = 1; i < text.length(); ++i) {
                     // Running out of text in the middle of a comparison ends the whole search as
                     // not found.
                     if (!this.source.readNext(buf)) {
                        return SearchResult.NOT_FOUND;
                     }

                     char ch = buf[0];
                     if (text.charAt(i) != ch) {
                        succ = false;
                        break;
                     }
                  }

                  if (succ) {
                     return new SearchResult(true, offset1, this.source.getPosition());
                  }

                  // After a failed match the cursor returns to just after the candidate's first
                  // character, so overlapping matches are found: "aab" in "aaab" fails at the
                  // first 'a' and then matches from the second.
                  this.source.seek(offset);
               }
            }

            return SearchResult.NOT_FOUND;
         } else {
            return SearchResult.NOT_FOUND;
         }
      } else {
         return SearchResult.NOT_FOUND;
      }
   }

   public List<Bookmark2> getPages() {
      return this.source != null ? this.source.getSource().getBookmarks() : null;
   }

   public List<ChapterItem> getLines() {
      return this.source != null ? this.source.getSource().getChapters() : null;
   }

   public boolean readUnit(Document doc, int maxChars, LineBuffer lineBuf, DocSetting ds) {
      boolean result = true;
      // set after a line feed when the next character may end the line
      boolean remindEnter = false;
      // The line records where it starts; a start other than where the last readUnit stopped means
      // the cursor was moved, so the paragraph state no longer applies.
      lineBuf.origin.offset = this.source.getPosition();
      if (lineBuf.origin.offset != this.lastPos.offset) {
         this.firstLine = false;
      }

      if (this.firstLine && ds.typeset.indent) {
         lineBuf.fillSpaces(doc, maxChars, lineBuf.origin.offset, (byte)ds.txtTheme.font.size);
      }

      // wrapped marks a line that opens a paragraph.
      lineBuf.wrapped = this.firstLine;

      while(true) {
         // p is the position before the current character and is used to push back a character
         // that does not fit.
         long p = this.source.getPosition();
         if (!this.source.readNext(this.charBuf)) {
            result = false;
            break;
         }

         if (remindEnter) {
            // After a line or paragraph end with combineBreakLine set, the line stops before the
            // next character only when canBreakAfter accepts it; otherwise that character is
            // processed normally and the text continues on the same line.
            if (lineBuf.canBreakAfter(this.charBuf[0])) {
               this.source.seek(p);
               break;
            }

            remindEnter = false;
         }

         // leading spaces of a paragraph are skipped
         if (ds.typeset.indent && (CharClassifier.isSpace(this.charBuf[0]) || CharClassifier.isWideSpace(this.charBuf[0])) && this.firstLine) {
            continue;
         }

         if (CharClassifier.isNewLine(this.charBuf[0])) {
            long p2 = this.source.getPosition();
            // One character of lookahead: a second consecutive newline is consumed together with
            // the first, and anything else is put back.
            if (!this.source.readNext(this.charBuf)) {
               result = false;
            } else {
               if (!CharClassifier.isNewLine(this.charBuf[0])) {
                  this.source.seek(p2);
               }

               this.firstLine = true;
               this.lineCount = 0;
               // combineBreakLine keeps the line open across the break; without it the line ends
               // here.
               if (ds.typeset.combineBreakLine) {
                  remindEnter = true;
                  continue;
               }
            }
         } else if (CharClassifier.isParagraphEnd(this.charBuf[0])) {
            this.firstLine = true;
            this.lineCount = 0;
            if (ds.typeset.combineBreakLine) {
               remindEnter = true;
               continue;
            }
         } else {
            this.firstLine = false;
            // appendMarked returning true means the character fit and reading goes on; false means
            // the line is full.
            if (lineBuf.appendMarked(doc, this.charBuf[0], maxChars, p)) {
               continue;
            }

            // With wordBreak on and a character that canBreakBefore accepts, the cursor moves back
            // to the offset findBreak fills in. Otherwise, or when findBreak returns a negative
            // value, it returns to the character that did not fit, so that character starts the
            // next line.
            if (ds.typeset.wordBreak && lineBuf.canBreakBefore(this.charBuf[0])) {
               TextPosition lp = new TextPosition();
               if (lineBuf.findBreak(maxChars, lp) >= 0) {
                  this.source.seek(lp.offset);
               } else {
                  this.source.seek(p);
               }
            } else {
               this.source.seek(p);
            }
         }

         break;
      }

      // Saving the end position lets the next readUnit keep firstLine when it continues from here.
      this.lastPos.offset = this.source.getPosition();
      return result;
   }

   public boolean fillText(Document doc, int maxChars, LineBuffer lineBuf, DocSetting ds, String text) {
      char[] chars = text.toCharArray();
      int length = chars.length;

      // Characters are appended until tryAppend rejects one; the rest of the text is dropped, and
      // true is returned regardless.
      for(int i = 0; i < length && lineBuf.tryAppend(doc, chars[i], maxChars); ++i) {
      }

      return true;
   }

   public boolean readParagraph(Document doc, int charsPerLine, LineBuffer lineBuf, DocSetting ds) {
      boolean result = true;
      long from = this.source.getPosition();

      while(result) {
         boolean skip = false;
         // A false readUnit means the text ran out; the line read so far is kept and the loop
         // ends.
         if (!this.readUnit(doc, charsPerLine, lineBuf, ds)) {
            result = false;
            skip = true;
         }

         if (!skip) {
            // Blank lines are dropped and the same buffer is refilled unless zipBlank is negative.
            if (ds.typeset.zipBlank < 0 || !lineBuf.isEmpty() && !lineBuf.isBlank()) {
               break;
            }

            lineBuf.clear();
         }
      }

      // The origin is reset to where reading began, so it also covers any blank lines that were
      // dropped.
      lineBuf.origin.offset = from;
      return result;
   }

   public String normalizeText(Document doc, String str) {
      // A null or empty string becomes an empty string; anything else passes through unchanged.
      return TextUtils.isEmpty(str) ? "" : str;
   }

   public boolean layoutPage(Document doc, TextLayout layout, DocSetting ds, String text) {
      // The font is set before layout and restored after it.
      layout.initFont(doc, ds);
      text = this.normalizeText(doc, text);
      String oldContent = (String)doc.getContent();
      boolean result = this.layoutPageLines(doc, layout, ds, text, true);
      layout.restoreFont(doc, ds);
      return result;
   }

   private boolean layoutPageLines(Document doc, TextLayout layout, DocSetting ds, String text, boolean result) {
      // Only a page that begins at offset 0 gets the supplied text as its leading lines.
      boolean txtFooter = this.source.getPosition() == 0L;
      Rect2 rcMargin = ds.getTextArea(false);
      int fontSize = ds.txtTheme.font.size;
      int lineSpace = ds.txtTheme.font.getLineHeight();
      ArrayList<String> texts = this.splitLines(text, rcMargin, fontSize, ds, doc);
      int test = txtFooter ? texts.size() : 0;
      layout.firstRenderedLine = layout.firstLineThreshold + test;
      int pageLines = layout.maxLines;
      // height left after the leading lines, each taking one and a half line spaces
      int lpp = rcMargin.bottom - rcMargin.top - (layout.firstLineThreshold + test) * (lineSpace * 3 / 2);
      // Example: a text area 1000 high, line height 40, firstLineThreshold 2 and 3 text lines give
      // lpp = 1000 - 5 * 60 = 700 and maxLines = 700 / 40 + 3 + 2 = 22.
      int maxLines = txtFooter ? lpp / lineSpace + test + layout.firstLineThreshold : pageLines;

      // Lines already in the layout count toward maxLines. On the first page, the
      // firstLineThreshold empty lines added at i == 0 are extra lines beyond the loop count.
      for(int i = layout.lines.size(); i < maxLines; ++i) {
         if (i == 0 && txtFooter) {
            for(int j = 0; j < layout.firstLineThreshold; ++j) {
               layout.addLine(true);
            }
         }

         layout.addLine(true);
         // With zipBlank 1, one empty wrapped line is inserted before each paragraph start, and
         // lineCount prevents a second one. On the first page, that line carries the text line
         // instead while i is still below the text count.
         if (ds.typeset.zipBlank == 1 && this.firstLine && this.lineCount == 0) {
            ++this.lineCount;
            LineBuffer lb = layout.lines.get(layout.lines.size() - 1);
            lb.wrapped = true;
            lb.origin.offset = this.source.getPosition();
            if (txtFooter && i < test) {
               this.fillText(doc, layout.charsPerLine, layout.lines.get(layout.lines.size() - 1), ds, texts.get(i));
               layout.lines.get(layout.lines.size() - 1).justified = true;
            }
         } else if (txtFooter && i < test) {
            this.fillText(doc, layout.charsPerLine, layout.lines.get(layout.lines.size() - 1), ds, texts.get(i));
            layout.lines.get(layout.lines.size() - 1).justified = true;
         } else if (!this.readParagraph(doc, layout.charsPerLine, layout.lines.get(layout.lines.size() - 1), ds)) {
            layout.lines.get(layout.lines.size() - 1).justified = false;
            result = false;
            break;
         }
      }

      return result;
   }

   /**
    * Splits text into lines by summing one and a half times each character width, breaking once
    * the sum plus one and a half font sizes reaches the width; a line is also broken once it
    * holds 128 characters.
    */
   public ArrayList<String> splitLines(String text, Rect2 rcMargin, int fontSize, DocSetting ds, Document txtdoc) {
      int mvwLineWidth = rcMargin.right - rcMargin.left;
      int itemAdd = 0;
      // txtdoc must be a TextDocument, since charWidth comes from it.
      TextDocument doc = (TextDocument)txtdoc;
      char[] charText = text.toCharArray();
      int length1 = charText.length;
      char[] word = new char[128];
      int wordIndex = 0;
      ArrayList<String> vec = new ArrayList<>();

      int i;
      int charWidth2Add;
      for(i = 0; i < length1; ++i) {
         int charWidth = doc.charWidth(charText[i]);
         charWidth2Add = charWidth * 3;
         charWidth2Add /= 2;
         itemAdd += charWidth2Add;
         word[wordIndex++] = charText[i];
         int addCount = fontSize * 3;
         addCount /= 2;
         // Example: width 300 and font size 20 give a margin of 30. With characters 20 wide, each
         // adds 30, so after 9 characters 270 + 30 reaches 300 and the line breaks.
         if (itemAdd + addCount >= mvwLineWidth || wordIndex == word.length) {
            itemAdd = 0;
            // Each line is built from only the filled part of the array.
            vec.add(new String(word, 0, wordIndex));
            wordIndex = 0;
            word = new char[128];
         } else if (i == length1 - 1) {
            vec.add(new String(word, 0, wordIndex));
         }
      }

      return vec;
   }

   public boolean skipSpaces(TimedCharBuffer ctBuf) {
      boolean result = false;
      CharDecoder rule = this.source.getSource().getDecoder();
      byte powerCharSize = rule.getUnitType();
      // Unit type 10 is handled by scanBack instead.
      if (powerCharSize != 10) {
         int lineCount = 0;

         // Reads backward from the cursor, collecting the characters of the current paragraph into
         // ctBuf together with their positions.
         while(this.source.readPrev(this.charBuf)) {
            if (CharClassifier.isNewLine(this.charBuf[0])) {
               ++lineCount;
               // The first newline before the cursor is passed over while nothing has been
               // collected, so a break directly before the cursor does not end the scan; a second
               // newline, or one after collected text, does end it.
               if (lineCount < 2 && ctBuf.isEmpty()) {
                  continue;
               }

               result = true;
            } else if (CharClassifier.isParagraphEnd(this.charBuf[0])) {
               result = true;
            } else {
               // When push returns false, the character is read forward again so the cursor sits
               // just after it.
               if (ctBuf.push(this.charBuf[0], this.source.getPosition())) {
                  continue;
               }

               this.source.readNext(this.charBuf);
               result = true;
            }

            break;
         }

         // Characters were pushed in backward order, and reversing puts them in reading order. The
         // result is true when a break was found and false when the scan hit the start of the
         // text.
         ctBuf.reverse();
         return result;
      }

      result = this.scanBack(ctBuf);
      return result;
   }

   public boolean scanBack(TimedCharBuffer ctBuf) {
      long pos = this.source.getPosition();
      boolean result = true;
      int ct = 0;
      int skipCount = 0;

      // Stops after capacity ordinary characters or at two consecutive newlines; skipCount counts
      // newlines in a row, and any other character resets it.
      while(ct < ctBuf.capacity && skipCount < 2) {
         if (!this.source.readPrev(this.charBuf)) {
            result = false;
            break;
         }

         if (CharClassifier.isNewLine(this.charBuf[0])) {
            ++skipCount;
         } else {
            if (CharClassifier.isParagraphEnd(this.charBuf[0])) {
               result = true;
               // A paragraph end is treated like one newline, so the forward step below passes
               // over it.
               skipCount = 1;
               break;
            }

            skipCount = 0;
            ++ct;
         }
      }

      // When the start of the text was reached, the cursor is finally put at offset 0.
      long startPos = result ? this.source.getPosition() : 0L;

      // The newlines or paragraph end just read are passed over so they are not pushed.
      while(skipCount > 0) {
         this.source.readNext(this.charBuf);
         --skipCount;
      }

      // Characters are pushed in reading order from there up to the original cursor, each with its
      // own position.
      for(long charPos = this.source.getPosition(); charPos < pos; charPos = this.source.getPosition()) {
         this.source.readNext(this.charBuf);
         ctBuf.push(this.charBuf[0], charPos);
      }

      // Unlike skipSpaces, this leaves ctBuf unreversed, and the cursor ends before the break
      // instead of after the collected text.
      this.source.seek(startPos);
      return result;
   }

   public boolean layoutAll(Document doc, TextLayout layout, DocSetting setting) {
      return this.layoutPages(doc, layout, 0, setting);
   }

   public boolean layoutPages(Document doc, TextLayout layout, int pageCount, DocSetting setting) {
      // The cursor is restored at the end, so layout leaves the reading position unchanged.
      long curPos = this.source.getPosition();
      boolean result = true;
      TimedCharBuffer lastBuf = new TimedCharBuffer();
      TimedCharBuffer nextBuf = new TimedCharBuffer();
      layout.initFont(doc, setting);

      // Each pass collects the paragraph before the cursor with skipSpaces, so text is laid out
      // going backward from the cursor until the layout is full or the start of the text is
      // reached.
      while(!layout.isFull() && result) {
         result = this.skipSpaces(lastBuf);
         // At the start of the text, non-blank text is still laid out.
         if (result || !lastBuf.isBlank()) {
            // zipBlank 0 and 1 lay out only non-blank paragraphs, negative values lay out every
            // one, and other positive values lay out none.
            switch(setting.typeset.zipBlank) {
            case 0:
               if (!lastBuf.isBlank()) {
                  layout.layoutText(doc, lastBuf, this.source.getPosition(), setting);
               }
               break;
            case 1:
               if (!lastBuf.isBlank()) {
                  layout.layoutText(doc, lastBuf, this.source.getPosition(), setting);
                  layout.layoutText(doc, nextBuf, this.source.getPosition(), setting);
               }
               break;
            default:
               if (setting.typeset.zipBlank < 0) {
                  layout.layoutText(doc, lastBuf, this.source.getPosition(), setting);
               }
            }
         }

         // A positive pageCount caps the line count; layoutAll passes 0 for no cap.
         if (pageCount > 0 && layout.lines.size() >= pageCount) {
            break;
         }

         lastBuf.clear();
      }

      this.source.seek(curPos);
      layout.restoreFont(doc, setting);
      return result;
   }

   public boolean isAtEnd() {
      return this.source.isAtEnd();
   }

   public boolean isAtStart() {
      return this.source.isAtStart();
   }

   public boolean findNextBreak(TextPosition txtPos) {
      if (this.gotoPosition(txtPos)) {
         int co = 0;

         while(true) {
            while(true) {
               // txtPos.offset follows the position before each character, so on return it points
               // at the break or at where the scan stopped.
               txtPos.offset = this.source.getPosition();
               if (!this.source.readNext(this.charBuf)) {
                  return false;
               }

               // A paragraph end is a break, and the cursor is put back in front of it.
               if (CharClassifier.isParagraphEnd(this.charBuf[0])) {
                  this.source.seek(txtPos.offset);
                  return true;
               }

               if (CharClassifier.isNewLine(this.charBuf[0])) {
                  if (!this.source.readNext(this.charBuf2)) {
                     return false;
                  }

                  // A newline is a break when followed by a paragraph end, another newline or a
                  // wide space, or by anything once more than 1024 characters have been scanned;
                  // txtPos.offset then points at the newline.
                  if (CharClassifier.isParagraphEnd(this.charBuf2[0]) || CharClassifier.isNewLine(this.charBuf2[0]) || CharClassifier.isWideSpace(this.charBuf2[0]) || co > 1024) {
                     return true;
                  }
               }

               ++co;
            }
         }
      } else {
         return false;
      }
   }

   public boolean findPrevBreak(TextPosition txtPos) {
      boolean result = false;
      if (this.gotoPosition(txtPos)) {
         while(this.source.readPrev(this.charBuf)) {
            // Reading backward, a paragraph end is a break, and txtPos.offset is set to its
            // position.
            if (CharClassifier.isParagraphEnd(this.charBuf[0])) {
               txtPos.offset = this.source.getPosition();
               return true;
            }

            if (CharClassifier.isNewLine(this.charBuf[0])) {
               // A newline counts only when the character before it is a paragraph end, a newline
               // or a wide space; txtPos.offset is then set before that character. Running out of
               // text right after a newline gives false.
               if (this.source.readPrev(this.charBuf2)) {
                  if (!CharClassifier.isParagraphEnd(this.charBuf2[0]) && !CharClassifier.isNewLine(this.charBuf2[0]) && !CharClassifier.isWideSpace(this.charBuf2[0])) {
                     continue;
                  }

                  txtPos.offset = this.source.getPosition();
                  result = true;
               }

               return result;
            }
         }
      }

      return result;
   }

   public boolean alignPosition(TextPosition txtPos) {
      boolean result = false;
      if (this.source == null) {
         return false;
      } else if (!this.source.canSeek(txtPos.offset)) {
         // An offset past the end is moved to 0 and still counts as aligned.
         txtPos.offset = 0L;
         return true;
      } else {
         CharDecoder rule = this.source.getSource().getDecoder();
         if (rule.isFixedSize()) {
            // Fixed-size encodings round down to a character boundary: with char size 2, offset 7
            // becomes 6.
            long txtPos2 = txtPos.offset / rule.getCharSize();
            txtPos.offset = rule.getCharSize() * txtPos2;
            return true;
         } else {
            // If the forward search fails, txtPos.offset has already moved to where that scan
            // stopped, and the backward search starts from there.
            if (!this.findNextBreak(txtPos) && !this.findPrevBreak(txtPos)) {
               result = false;
            } else {
               result = true;
            }

            return result;
         }
      }
   }

   public boolean gotoPosition(TextPosition txtPos) {
      boolean result = true;
      // A null txtPos or an offset the source cannot seek to returns false; the source itself must
      // already be set.
      if (txtPos != null && this.source.seek(txtPos.offset)) {
         this.lastPos.offset = txtPos.offset;
         TimedCharBuffer lastBuf = new TimedCharBuffer();
         // skipSpaces scans back for text in the same paragraph before the target; finding none
         // means the target opens a paragraph.
         this.skipSpaces(lastBuf);
         if (lastBuf.isEmpty()) {
            this.firstLine = true;
         } else {
            this.firstLine = false;
         }

         // skipSpaces moved the cursor, so it is put back on the target.
         this.source.seek(txtPos.offset);
         return result;
      } else {
         return false;
      }
   }

   public TextPosition newPosition() {
      // Snapshot of the current cursor as a new TextPosition.
      return new TextPosition(this.source.getPosition());
   }
}
