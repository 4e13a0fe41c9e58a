/*
 * Reads one character at a time, forward or backward, from a BookDocument through a byte window
 * that is refilled on demand. A position is a byte offset in the document: getPosition adds the
 * window's start offset to the cursor inside it. Reading forward past the window reloads it
 * starting at the cursor. Reading backward past its start, or seeking outside it, reloads it with
 * the target near its middle. open must come before any read, and reset empties the window and
 * fetches the decoder settings again after the document's text changes.
 */
package com.free.hot.cache;

import com.free.hot.reader.filetype.DecodeResult;
import com.free.hot.reader.filetype.text.CharClassifier;
import com.free.hot.reader.filetype.encoding.CharDecoder;
import com.free.hot.reader.filetype.format.document.BookDocument;
import com.zh.base.thread.Logger;

public final class TextStream implements TextSource {
   /**
    * Window size in bytes used by open(BookDocument); it is a mutable static, so changing it
    * affects every later open that takes the default.
    */
   public static int DEFAULT_BUF_SIZE = 16384;
   protected BookDocument source;
   protected byte[] buffer;
   protected long bufCap;
   /**
    * Document offset of buffer[0]; bufPos is the cursor inside the buffer, bufLen is the count of
    * bytes the last read put there, and bufCap is the buffer's capacity.
    */
   protected long bufHeadPos;
   protected long bufPos;
   protected long bufLen;
   private CharDecoder rule;
   /**
    * charSize and unitType are copied from the document's decoder at open and at reset, and they
    * steer how readNext turns bytes into characters.
    */
   private byte charSize;
   private byte unitType;
   /**
    * Scratch result reused by every decodeNext and decodePrev call; it takes the input position
    * and receives the decoded value and the next cursor.
    */
   private DecodeResult decoder;

   public TextStream() {
      this.charSize = 2;
      this.decoder = new DecodeResult();
   }

   @Override
   protected void finalize() throws Throwable {
      this.release();
      super.finalize();
   }

   public boolean open(BookDocument source) {
      return this.open(source, DEFAULT_BUF_SIZE);
   }

   public boolean open(BookDocument source, int bufSize) {
      // Dropping the old buffer first leaves bufLen at zero, so the first readNext or seek loads a
      // window from the new document.
      this.release();
      this.source = source;
      this.bufCap = (long)bufSize;
      this.rule = this.source.getDecoder();
      this.charSize = this.rule.getCharSize();
      this.buffer = new byte[bufSize];
      this.unitType = this.rule.getUnitType();
      return true;
   }

   @Override
   public boolean isAvailable() {
      return this.source != null ? this.source.isOpen() : false;
   }

   @Override
   public boolean finish() {
      // The stream is released only when the document closes successfully; on failure it stays
      // usable.
      if (this.source != null && this.source.close()) {
         this.release();
         return true;
      } else {
         return false;
      }
   }

   @Override
   public BookDocument getSource() {
      return this.source;
   }

   @Override
   public boolean canSeek(long pos) {
      // A position equal to the length is allowed, so the cursor can sit at the end of the text.
      return this.source == null ? false : pos <= this.source.getLength();
   }

   @Override
   public long getPosition() {
      return this.bufHeadPos + this.bufPos;
   }

   @Override
   public boolean seek(long pos) {
      if (!this.canSeek(pos)) {
         return false;
      } else if (this.inBuffer(pos)) {
         this.bufPos = pos - this.bufHeadPos;

         assert this.bufPos < this.bufLen;

         return true;
      } else {
         return this.loadRandomBuf(pos);
      }
   }

   @Override
   public void reset() {
      // Zeroing bufLen empties the window while keeping the buffer, so the next read or seek loads
      // fresh bytes. The decoder is fetched again because locateText in TextStreamReader calls
      // reset right after loadText replaces the document's text.
      this.bufPos = this.bufLen = this.bufHeadPos = 0L;
      if (this.source != null) {
         this.rule = this.source.getDecoder();
         this.charSize = this.rule.getCharSize();
         this.unitType = this.rule.getUnitType();
      }

   }

   @Override
   public boolean readNext(char[] buf) {
      // A reload happens once the cursor plus charSize reaches or passes bufLen: with bufLen
      // 16384, charSize 2 and bufPos 16382, 16384 >= 16384 triggers loadNextBuf, and the new
      // window starts at that same character.
      if (this.bufPos + (long)this.charSize >= this.bufLen && (this.isAtEnd() || !this.loadNextBuf())) {
         return false;
      } else {
         // Unit types 2 and 3 pass two bytes straight to CharClassifier.toChar, in opposite byte
         // order, and advance by two. Any other type goes through the decoder, whose nextPos
         // becomes the new cursor.
         switch(this.unitType) {
         case 2:
            buf[0] = CharClassifier.toChar(this.buffer[(int)this.bufPos], this.buffer[(int)(this.bufPos + 1L)]);
            this.bufPos += 2L;
            break;
         case 3:
            buf[0] = CharClassifier.toChar(this.buffer[(int)(this.bufPos + 1L)], this.buffer[(int)this.bufPos]);
            this.bufPos += 2L;
            break;
         default:
            this.decoder.set(this.buffer, (int)this.bufPos);
            if (this.rule.decodeNext(this.decoder)) {
               buf[0] = this.decoder.value;
               this.bufPos = this.decoder.nextPos;
            } else {
               return false;
            }
         }

         return true;
      }
   }

   @Override
   public boolean readPrev(char[] buf) {
      // The decoder and char size are fetched from the document here instead of using the cached
      // rule and charSize.
      CharDecoder rule = this.source.getDecoder();
      byte charSize = rule.getCharSize();
      // Fewer than charSize bytes before the cursor means the previous character may begin before
      // the window.
      if (this.bufPos < (long)charSize) {
         if (this.bufHeadPos == 0L) {
            if (this.bufPos == 0L) {
               return false;
            }

            // At the document start with a partial character before the cursor, the character at
            // offset 0 is decoded forward instead, a space is returned if that fails, and the
            // cursor moves to 0.
            this.decoder.set(this.buffer, 0);
            if (rule.decodeNext(this.decoder)) {
               buf[0] = this.decoder.value;
            } else {
               buf[0] = ' ';
            }

            this.bufPos = 0L;
            return true;
         }

         // loadPrevBuf reloads with the cursor near the middle of the window, leaving bytes before
         // it for decodePrev.
         if (!this.loadPrevBuf()) {
            return false;
         }
      }

      this.decoder.set(this.buffer, (int)this.bufPos);
      if (rule.decodePrev(this.decoder)) {
         buf[0] = this.decoder.value;
         this.bufPos = this.decoder.nextPos;
         return true;
      } else {
         return false;
      }
   }

   @Override
   public boolean isAtEnd() {
      return this.bufHeadPos + this.bufPos >= this.source.getLength();
   }

   @Override
   public boolean isAtStart() {
      return this.bufHeadPos + this.bufPos == 0L;
   }

   protected void release() {
      this.buffer = null;
      this.source = null;
      this.bufPos = 0L;
      this.bufLen = 0L;
      this.bufCap = 0L;
      this.bufHeadPos = 0L;
   }

   protected boolean loadBuf(long txtPos) {
      Logger.logRawInfo("TextStream", "loadBuf=111=txtPos=" + txtPos);
      if (this.buffer != null) {
         // Because bufHeadPos is set to txtPos, bufPos always ends at zero; bufLen takes whatever
         // source.read returns for the filled buffer.
         this.bufPos = this.bufLen = 0L;
         this.bufHeadPos = txtPos;
         this.source.seek(this.bufHeadPos);
         this.bufLen = this.source.read(this.buffer);
         this.bufPos = txtPos - this.bufHeadPos;
         Logger.logRawInfo("TextStream", "loadBuf=222=txtPos=" + txtPos + " bufHeadTxtPos=" + this.bufHeadPos + " curBufPos=" + this.bufPos);
         return true;
      } else {
         return false;
      }
   }

   protected boolean inBuffer(long pos) {
      // The range is half-open: the first byte after the loaded data lies outside it.
      return pos >= this.bufHeadPos && pos < this.bufHeadPos + this.bufLen;
   }

   protected boolean loadPrevBuf() {
      Logger.logRawInfo("TextStream", "loadPrevBuf==========");
      return this.loadRandomBuf(this.getPosition());
   }

   protected boolean loadNextBuf() {
      // The new window starts at the cursor, so a character cut off at the end of the old window
      // is read whole from the new one.
      long bufHeadPos = this.bufHeadPos + this.bufPos;
      Logger.logRawInfo("TextStream", "loadNextBuf=====bufHeadPos1=====");
      return this.loadBuf(bufHeadPos);
   }

   // loads a buffer that has the given position in its middle
   protected boolean loadRandomBuf(long pos) {
      Logger.logRawInfo("TextStream", "loadRandomBuf=========bufHeadPos1=" + pos);
      // Near the start the head is clamped to 0: with capacity 16384 (half 8192), pos 20000 gives
      // head 11808 and bufPos 8192, while pos 5000 gives head 0 and bufPos 5000.
      long td = this.bufCap / 2L;
      long bufHeadPos;
      if (pos >= td) {
         bufHeadPos = pos - td;
         Logger.logRawInfo("TextStream", "loadRandomBuf======0===bufHeadPos1=" + bufHeadPos + " cap1=" + td);
      } else {
         Logger.logRawInfo("TextStream", "loadRandomBuf======1===bufHeadPos1=cap1=" + td);
         bufHeadPos = 0L;
      }

      long curBufPos = pos - bufHeadPos;
      Logger.logRawInfo("TextStream", "loadRandomBuf======2===curBufPos1=" + curBufPos + " bufHeadPos1=" + bufHeadPos);
      if (this.loadBuf(bufHeadPos)) {
         // bufPos is set again here because loadBuf always leaves it at zero.
         this.bufPos = curBufPos;
         Logger.logRawInfo("TextStream", "loadRandomBuf======3===curBufPos=" + this.bufPos);
         return true;
      } else {
         return false;
      }
   }
}
