/*
 * Text search and jump for the reading view. jump passes non-null text to search, which runs
 * BookDocument.search on a new thread while a cancellable loading dialog is shown. The result is
 * posted to a Handler bound to the thread that created this object; the handler closes the dialog
 * and calls handleResult. handleResult moves the controller to the first match and reports
 * success, or reports failure when nothing was found.
 */
package com.free.hot.os.android.vicereading;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.base.R;
import com.free.hot.cache.BookDocument;
import com.free.hot.cache.SearchCancellable;
import com.free.hot.cache.SearchResult;
import com.free.hot.cache.TextPosition;
import com.free.hot.cache.ViewerController;
import com.free.hot.os.android.ui.uicontrols.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the open book for a text and moves the viewer to the first hit, reporting the outcome
 * to the listener on the main thread.
 */
public class PageJumper {
	
	/**
	 * onJumpFaild is called for null text and for a search without a match. It is not called when
	 * the worker thread returns early or throws.
	 */
	public interface OnJumpListener{
		public void onJumpSuccess();
		public void onJumpFaild();
	}
	
	private OnJumpListener listener;
	
	public void setOnJumpListener(OnJumpListener listener) {
		this.listener = listener;
	}

	/**
	 * Read on the worker thread; its doc must be a BookDocument, because search casts it.
	 */
	private ViewerController controller;
	
	/**
	 * Holds only the latest jump target and is replaced on each successful search.
	 */
	private List<TextPosition> positions;
	
	private Context context;
	
	public PageJumper(Context context,ViewerController controller) {
		this.controller = controller;
		this.context = context;
	}
	
	public void jump(String text){
		// Null text fails at once without showing a dialog; an empty string still starts a search.
		if(text==null){
			if(listener!=null){
				listener.onJumpFaild();
			}
			return;
		} else {
			search(text);
		}
	}
	
	/**
	 * The search runs on a worker thread; the result comes back through the handler, which
	 * dismisses the loading dialog and then acts on it.
	 */
	private void search(final String search){
		// Shared with the dialog's cancel listener, which uses it to stop the running search.
		final SearchCancellable cancellable = new SearchCancellable();
		final Thread thread = new Thread(){
			public void run() {
				try{
					// Returning here sends no message, so the dialog stays open and the listener
					// is never called.
					if(controller == null || controller.doc == null || controller.setting == null){
						return;
					}
					TextPosition start = null;
					// A null start lets the document choose where to begin; only fromStart forces
					// offset 0.
					if(controller.setting.txt.searchFromBegin){
						start = new TextPosition(0L);
					}
					SearchResult result = ((BookDocument)controller.doc).search(start,search,cancellable);
					// The what value R.id.search_go_btn only tags the message; handleMessage does
					// not check it.
					Message msg = Message.obtain(handler,R.id.search_go_btn,result);
					handler.sendMessage(msg);
					return;
				}catch(Exception e){
					
				}
			};
		};
		thread.start();
		// The dialog is shown after the thread starts, so a fast result could reach the handler
		// before loadingDialog is assigned.
		loadingDialog = LoadingDialog.show(context,null,context.getString(R.string.tips_wait_for_load), true,true, new CancelListener(thread, cancellable));
		loadingDialog.setCanceledOnTouchOutside(true);
	}
	
	private LoadingDialog loadingDialog;
	
	private class CancelListener implements DialogInterface.OnCancelListener{
		SearchCancellable cancellable;
		Thread thread;
		public CancelListener(Thread thread, SearchCancellable cancellable){
			this.cancellable = cancellable;
			this.thread = thread;
		}
		/**
		 * Cancelling signals the search and waits at most one second for the thread, blocking the
		 * caller for that long.
		 */
		public void onCancel(DialogInterface dialog) {
			try{
				this.cancellable.cancel();
				thread.join(1000);
			}catch(InterruptedException e){
				
			}
		}
		
	}
	
	/**
	 * Created with no explicit Looper, so it binds to the thread that constructs the PageJumper.
	 * That thread must have a Looper, normally the main thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed before the result is handled, whether or not a match was found.
			if(loadingDialog!=null){
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			SearchResult result = (SearchResult)msg.obj;
			handleResult(result);
		};
	};
	
	/**
	 * Any earlier positions are discarded; the list only ever holds the single jump target.
	 */
	private void handleResult(SearchResult result){
		if(!result.found){
			if(listener!=null){
				listener.onJumpFaild();
			}
			return;
		}
		positions = new ArrayList<TextPosition>();
		TextPosition pos = new TextPosition(result.start);
		positions.add(pos);
		// Jumps to the start offset of the first match only.
		controller.jumpToBm(pos);
		if(listener!=null){
			listener.onJumpSuccess();
		}
	}
}
