/*
 * Provides an in-reader text search bar: openForDocument records the current reading position as
 * an anchor, shrinks the viewer's work area by the bar height and shows the bar, and closeSearch
 * calls restoreDocument and hides it. Searches start from the anchor or the document start, run on
 * a worker thread behind a cancellable loading dialog, and come back through resultHandler, whose
 * message code tells a first search from a follow-on one. Found match positions are cached in
 * matches with matchIndex marking the current one, so previous and next move through the cache and
 * search again only past its last entry.
 */
package com.free.hot.os.android.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.base.R;
import com.free.hot.cache.BookDocument;
import com.free.hot.cache.LongRange;
import com.free.hot.cache.Rect2;
import com.free.hot.cache.SearchCancellable;
import com.free.hot.cache.SearchResult;
import com.free.hot.cache.TextDocument;
import com.free.hot.cache.TextLayout;
import com.free.hot.cache.TextPosition;
import com.free.hot.cache.ViewerController;
import com.free.hot.os.android.ui.activity.DialogHelper;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.uicontrols.LoadingDialog;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public final class AndroidKJFileViewSearchFrame extends FrameLayout implements View.OnClickListener {
   private Button prevButton;
   private Button goButton;
   private Button nextButton;
   private Button voiceButton;
   private View editFrame;
   private EditText queryEdit;
   private TextPosition anchorBookmark;
   private ViewerController viewer;
   /**
    * When true, performSearch searches for savedQuery instead of the typed text; openForDocument
    * clears it.
    */
   boolean resumeReading;
   String savedQuery;
   /**
    * Start positions of matches found so far, in discovery order; null until the first search
    * succeeds and after any reset.
    */
   private List<TextPosition> matches;
   private int matchIndex;
   private boolean matchFound;
   /**
    * Length of the first match's range, reused to rebuild the selection when revisiting cached
    * matches.
    */
   private int matchLength;
   /**
    * Bar height in pixels: 48 until the bar opens, then recomputed from 48 dp, and the same value
    * is taken back off the work area on restore.
    */
   private int barHeight;
   private LoadingDialog waitDialog;
   private Handler resultHandler;
   private String query;
   private AndroidUtils.VoiceResultCallback voiceCallback;

   public AndroidKJFileViewSearchFrame(Context context) {
      this(context, (AttributeSet)null);
   }

   public AndroidKJFileViewSearchFrame(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.matchIndex = 0;
      this.matchFound = false;
      this.matchLength = 0;
      this.barHeight = 48;
      // Created on the constructing thread, so results posted from search threads are handled
      // there; the wait dialog is dismissed before the result is dispatched by the button id used
      // as message code.
      this.resultHandler = new Handler() {
         public void handleMessage(Message msg) {
            if(AndroidKJFileViewSearchFrame.this.waitDialog != null) {
               AndroidKJFileViewSearchFrame.this.waitDialog.dismiss();
               AndroidKJFileViewSearchFrame.this.waitDialog = null;
            }

            SearchResult result = (SearchResult)msg.obj;
            if(msg.what == R.id.search_go_btn) {
               AndroidKJFileViewSearchFrame.this.handleFirstResult(result);
            } else if(msg.what == R.id.search_next_btn) {
               AndroidKJFileViewSearchFrame.this.handleNextResult(result);
            }

         }
      };
      // Voice input for the search button fills the query box and starts a search straight away.
      this.voiceCallback = new AndroidUtils.VoiceResultCallback() {
         @Override
         public void onVoiceResult(int requestCode, String result) {
            if(requestCode == R.id.voice_search_btn) {
               AndroidKJFileViewSearchFrame.this.queryEdit.setText(result);
               AndroidKJFileViewSearchFrame.this.performSearch();
            }

         }
      };
      this.initViews(context, attrs);
   }

   private void initViews(Context context, AttributeSet attrs) {
      LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      inflater.inflate(R.layout.ctrl_search_panel, this, true);
      this.editFrame = this.findViewById(R.id.search_edit_frame);
      this.prevButton = (Button)this.editFrame.findViewById(R.id.search_prev_btn);
      this.goButton = (Button)this.editFrame.findViewById(R.id.search_go_btn);
      this.voiceButton = (Button)this.editFrame.findViewById(R.id.voice_search_btn);
      this.nextButton = (Button)this.editFrame.findViewById(R.id.search_next_btn);
      this.queryEdit = (EditText)this.editFrame.findViewById(R.id.search_src_text);
      this.queryEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Action id 3 is the IME search action, so the keyboard's search key runs the query.
            if(actionId == 3) {
               AndroidKJFileViewSearchFrame.this.performSearch();
               handled = true;
            }

            return handled;
         }
      });
      OnKeyListener backKeyListener = new OnKeyListener() {
         public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Reports a Back press with no repeat as handled, so a focused child of the bar
            // consumes it; every other key, and repeated Back, passes on.
            return keyCode == KeyEvent.KEYCODE_BACK && event != null?event.getRepeatCount() == 0:false;
         }
      };
      this.queryEdit.setOnKeyListener(backKeyListener);
      this.goButton.setOnKeyListener(backKeyListener);
      this.voiceButton.setOnKeyListener(backKeyListener);
      this.prevButton.setOnKeyListener(backKeyListener);
      this.nextButton.setOnKeyListener(backKeyListener);
      this.updateNavButtons();
      // Clicks on the bar outside its buttons reach onClick with the frame itself and close the
      // search.
      this.setClickable(true);
      this.setOnClickListener(this);
      this.prevButton.setOnClickListener(this);
      this.nextButton.setOnClickListener(this);
      this.goButton.setOnClickListener(this);
      this.voiceButton.setOnClickListener(this);
      this.setVisibility(View.GONE);
      // Voice search is enabled only if the network was available when the bar was built.
      boolean networkAvailable = NetworkChecker.isNetworkAvailable(context);
      this.voiceButton.setEnabled(networkAvailable);
   }

   public void openForDocument(ViewerController viewer) {
      this.resumeReading = false;
      // Opens only for a viewer with settings and document type 1 or 4, and only when the bar is
      // not already visible (0).
      if(viewer != null && viewer.setting != null && (viewer.getDocType() == 1 || viewer.getDocType() == 4) && this.getVisibility() != 0) {
         this.viewer = viewer;
         // Anchor used as the search start, as the place to return to when nothing is found, and
         // for the return prompt on close.
         this.anchorBookmark = new TextPosition(viewer.doc.getCurrentMark().position);
         this.resetSearch();
         this.setVisibility(View.VISIBLE);
         this.updateNavButtons();
         this.showTip(R.string.tips_search_help);
         // Converts 48 dp to pixels; the work area passed to the viewer is a copy of viewArea with
         // its top moved down by that amount to make room for the bar.
         this.barHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48.0F, this.getContext().getResources().getDisplayMetrics());
         Rect2 area = new Rect2(viewer.setting.viewArea);
         area.top += this.barHeight;
         viewer.initWorkArea(area);
         this.queryEdit.requestFocus();
         InputMethodManager inputManager = (InputMethodManager)this.queryEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
         inputManager.toggleSoftInput(0, 2);
      }

   }

   private void resetSearch() {
      this.query = null;
      this.matches = null;
      this.matchIndex = 0;
      this.matchFound = false;
   }

   private void closeSearch() {
      // Failures while restoring are printed and ignored so the bar still hides.
      try {
         this.restoreDocument();
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.setVisibility(View.GONE);
   }

   private void restoreDocument() {
      // Only with a layout and work area present is the top of viewArea moved up by barHeight and
      // passed back to initWorkArea.
      if(this.viewer != null && this.viewer.setting != null && this.viewer.setting.layout != null && this.viewer.setting.workArea != null) {
         Rect2 area = new Rect2(this.viewer.setting.viewArea);
         area.top -= this.barHeight;
         this.viewer.initWorkArea(area);
      }

      this.resetSearch();
      ToastUtil2.cancel();
      // If reading moved away from the anchor during the search, the user is asked whether to jump
      // back to it.
      if(this.anchorBookmark != null && this.viewer != null && this.viewer.doc != null && this.viewer.doc.getCurrentMark() != null && this.viewer.doc.getCurrentMark().position != this.anchorBookmark.offset) {
         DialogHelper.showJumpConfirmDialog((Activity)this.getContext(), this.viewer, this.anchorBookmark);
      }

      this.matchLength = 0;
      if(this.viewer != null && this.viewer.doc != null) {
         ((BookDocument)this.viewer.doc).setSelection((LongRange)null);
      }

      if(this.viewer != null) {
         this.viewer.refresh(false, (Rect2)null);
      }

      // Viewer and anchor are dropped last, so search results that arrive after closing are
      // ignored by both result handlers.
      this.anchorBookmark = null;
      this.viewer = null;
   }

   public void onClick(View v) {
      // The keyboard is hidden before any click is acted on.
      InputMethodManager inputManager = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      inputManager.hideSoftInputFromWindow(this.queryEdit.getWindowToken(), 0);
      int id = v.getId();
      if(id == R.id.search_go_btn) {
         this.performSearch();
      } else if(id == R.id.voice_search_btn) {
         AndroidUtils.startVoiceInput((Activity)this.getContext(), R.id.voice_search_btn);
      } else if(id == R.id.search_prev_btn) {
         this.goToPrevious();
      } else if(id == R.id.search_next_btn) {
         this.goToNext();
      } else {
         this.closeSearch();
      }

   }

   private void handleFirstResult(SearchResult result) {
      // A result arriving after closeSearch finds viewer null and is discarded.
      if(this.viewer == null) {
         return;
      }

      this.matchFound = result.found;
      // No match: the highlight is cleared, reading returns to the anchor and the search state is
      // reset, which hides both navigation buttons.
      if(!this.matchFound) {
         this.matchLength = 0;
         ((BookDocument)this.viewer.doc).setSelection((LongRange)null);
         this.showTip(R.string.tips_not_found_match_string);
         this.viewer.jumpToBm(this.anchorBookmark);
         this.resetSearch();
         this.updateNavButtons();
      } else {
         // The first match starts a fresh cache at index 0; matchLength is the found range, e.g.
         // start 100 and end 105 give 5 and select 100 to 105.
         this.matches = new ArrayList();
         TextPosition tp = new TextPosition(result.start);
         this.matches.add(tp);
         this.setAndAdjustPos(tp);
         this.matchIndex = 0;
         ((BookDocument)this.viewer.doc).setSelection(new LongRange(result.start, result.end));
         this.matchLength = (int)(result.end - result.start);
         this.updateNavButtons();
      }

   }

   private void handleNextResult(SearchResult result) {
      if(this.viewer != null) {
         BookDocument doc = (BookDocument)this.viewer.doc;
         this.matchFound = result.found;
         // A further match is appended and becomes current; on failure reading returns to the last
         // cached match, and with matchFound false the next button is hidden.
         if(this.matchFound) {
            this.matches.add(new TextPosition(result.start));
            ++this.matchIndex;
            this.setAndAdjustPos(this.matches.get(this.matchIndex));
            doc.setSelection(new LongRange(result.start, result.end));
         } else {
            this.showTip(R.string.tips_not_found_match_string);
            this.viewer.jumpToBm(this.matches.get(this.matches.size() - 1));
         }

         this.updateNavButtons();
      }

   }

   public void setIsResumeReading(boolean isResumeReading) {
      this.resumeReading = isResumeReading;
   }

   private void performSearch() {
      this.query = this.queryEdit.getText().toString();
      // With resumeReading set the saved query replaces the typed text; a null or empty query
      // starts nothing.
      if(this.resumeReading) {
         this.query = this.savedQuery;
      }

      if(this.query != null && this.query.length() >= 1) {
         final SearchCancellable cancellable = new SearchCancellable();
         Thread thread = new Thread() {
            public void run() {
               // Searches from offset 0 when the searchFromBegin setting is on, otherwise from the
               // anchor; the result is posted with the go button id so handleFirstResult receives
               // it.
               SearchResult result = ((BookDocument)AndroidKJFileViewSearchFrame.this.viewer.doc).search(AndroidKJFileViewSearchFrame.this.viewer.setting.txt.searchFromBegin?new TextPosition(0L):AndroidKJFileViewSearchFrame.this.anchorBookmark, AndroidKJFileViewSearchFrame.this.query, cancellable);
               AndroidKJFileViewSearchFrame.this.resultHandler.sendMessage(Message.obtain(AndroidKJFileViewSearchFrame.this.resultHandler, R.id.search_go_btn, result));
            }
         };
         thread.start();
         Context context = this.getContext();
         this.waitDialog = LoadingDialog.create(context, (CharSequence)null, context.getString(R.string.tips_wait_for_search), true, true, new AndroidKJFileViewSearchFrame.SearchCancelListener(thread, cancellable));
         this.waitDialog.setCanceledOnTouchOutside(true);
      }

   }

   private void goToPrevious() {
      // Steps back only within the cache; each revisited position is reselected with matchLength.
      if(this.matchIndex > 0 && this.matchIndex < this.matches.size()) {
         --this.matchIndex;
         TextPosition tp = this.matches.get(this.matchIndex);
         this.setAndAdjustPos(tp);
         ((BookDocument)this.viewer.doc).setSelection(new LongRange(tp.offset, tp.offset + (long)this.matchLength));
      }

      this.updateNavButtons();
   }

   private void goToNext() {
      // Moves forward through the cache first; past its end a new search starts only while the
      // document is open and the last search found something.
      if(this.matchIndex + 1 < this.matches.size()) {
         ++this.matchIndex;
         TextPosition tp = this.matches.get(this.matchIndex);
         this.setAndAdjustPos(tp);
         ((BookDocument)this.viewer.doc).setSelection(new LongRange(tp.offset, tp.offset + (long)this.matchLength));
         this.updateNavButtons();
      } else if(this.viewer.isOpen() && this.matchFound) {
         ToastUtil2.cancel();
         final SearchCancellable cancellable = new SearchCancellable();
         Thread thread = new Thread() {
            @Override
            public void run() {
               // Continues from the last cached match, passing the query length, and posts with
               // the next button id so handleNextResult receives it.
               SearchResult result = ((BookDocument) viewer.doc).searchFrom(
                       matches.get(matches.size() - 1), query.length(), query, cancellable);
               resultHandler.sendMessage(Message.obtain(resultHandler, R.id.search_next_btn, result));
            }
         };
         thread.start();
         Context context = this.getContext();
         this.waitDialog = LoadingDialog.create(context, (CharSequence)null, context.getString(R.string.tips_wait_for_search), true, true, new AndroidKJFileViewSearchFrame.SearchCancelListener(thread, cancellable));
         this.waitDialog.setCanceledOnTouchOutside(true);
      }

   }

   // Jumps to the match, then shifts the page so the match is not stuck at its top.
   private void setAndAdjustPos(TextPosition tp) {
      this.viewer.jumpToBm(tp);
      TextDocument doc1 = (TextDocument) this.viewer.doc;
      doc1.prevPage();
      TextLayout whichLayout = doc1.getPageLayout();
      int lineCountPrevPage = whichLayout.lines.size();

      int mi;
      do {
         --lineCountPrevPage;
         if(lineCountPrevPage < 0) {
            break;
         }

         mi = whichLayout.lines.get(lineCountPrevPage).origin.offset < tp.offset?1:0;
      } while(mi == 0);

      if(lineCountPrevPage >= 0) {
         mi = lineCountPrevPage / 2;
         this.viewer.jumpToBm(whichLayout.lines.get(mi).origin);
      }

   }

   private void showTip(int resId) {
      Activity context = (Activity)this.getContext();
      ToastUtil2.show(context, context.getString(resId), 300, 17);
   }

   private void updateNavButtons() {
      if(this.matches != null) {
         // Previous shows from the second match on; next shows while cached matches remain ahead,
         // or at the end of the cache while the last search found a match.
         this.prevButton.setVisibility(this.matchIndex > 0? 0 : 8);
         if(this.matchIndex + 1 < this.matches.size()) {
            this.nextButton.setVisibility(View.VISIBLE);
         } else {
            this.nextButton.setVisibility(this.matchFound?0:8);
         }
      } else {
         this.prevButton.setVisibility(View.GONE);
         this.nextButton.setVisibility(View.GONE);
      }

   }

   public void onVoiceResult(int requestCode, int resultCode, Intent data) {
      // Only results for the voice search request are passed to the voice callback.
      if(requestCode == R.id.voice_search_btn) {
         AndroidUtils.handleVoiceResult(this.getContext(), requestCode, resultCode, data, this.voiceCallback);
      }

   }

   /**
    * Cancels a running search by signalling the cancellable, then waits up to one second for the
    * thread to end; an interrupt while waiting is ignored.
    */
   private class SearchCancelListener implements DialogInterface.OnCancelListener {
      Thread searchThread;
      SearchCancellable cancellable;

      public SearchCancelListener(Thread thread, SearchCancellable cancellable) {
         this.cancellable = cancellable;
         this.searchThread = thread;
      }

      public void onCancel(DialogInterface dialog) {
         try {
            this.cancellable.cancel();
            this.searchThread.join(1000L);
         } catch (InterruptedException e) {
            ;
         }

      }
   }
}
