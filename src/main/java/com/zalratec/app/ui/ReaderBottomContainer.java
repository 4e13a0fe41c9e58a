/*
 * Builds the reader's file-view frame with app-specific bottom parts. The short constructor
 * supplies ReaderBottomFactory, whose createReaderBottom returns a ReaderBottom. Both constructors
 * then add a ReaderBottomView overlay.
 */
package com.zalratec.app.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.free.hot.os.android.ui.main.AndroidKJFileViewFrame;
import com.free.hot.os.android.ui.uicontrols.KReaderBottomNew;

public class ReaderBottomContainer extends AndroidKJFileViewFrame{
    protected ReaderBottomView bottomView;

    public ReaderBottomContainer(Context context, Handler mainHandler,
            String cacheDir) {
        this(context, mainHandler, cacheDir, new ReaderBottomFactory());
        
    }

    public ReaderBottomContainer(Context context, Handler mainHandler,
    		String cacheDir, ViewFactory viewFactory) {
        super(context, mainHandler, cacheDir, viewFactory);
        initViews(context);
    }

    private void initViews(Context context) {
        bottomView = new ReaderBottomView(context);
        // Added INVISIBLE, at full width and content height, so it takes its layout slot but is
        // not drawn until its visibility changes.
        bottomView.setVisibility(View.INVISIBLE);
        addView(bottomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }
    
	/**
	 * Default factory except for the reader bottom, which comes out as this package's
	 * ReaderBottom.
	 */
	protected static class ReaderBottomFactory extends DefaultViewFactory {

		@Override
		public KReaderBottomNew createReaderBottom(Context context) {
			return new ReaderBottom(context);
		}
		
	}

}
