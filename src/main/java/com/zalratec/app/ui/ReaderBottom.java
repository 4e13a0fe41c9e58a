/*
 * Drives the reader bottom bar's chapter seek bar. showOrderDown shows the order-down view and
 * records the catalogue id and current position. It builds the seek bar at once from chapters
 * already in ChapterCache. With nothing cached, catalogueListener builds it once CatalogueManager
 * reports that same catalogue loaded, and that listener is registered only while the view is
 * attached to a window. Dragging shows a toast with the chapter title, and releasing reports the
 * chosen position to funListener.
 */
package com.zalratec.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.free.hot.os.android.ui.uicontrols.KReaderBottomNew;
import com.zalratec.app.catalogue.CatalogueManager;
import com.zh.base.module.ChapterInfo;
import com.zh.base.readermodule.storage.ChapterCache;

import java.util.ArrayList;
import java.util.List;

public class ReaderBottom extends KReaderBottomNew{
    
    /**
     * Catalogue id from the last showOrderDown call; onCatalogueLoaded ignores loads for any other
     * id.
     */
    private long chapterId;
    private int currentIndex;
    
    public ReaderBottom(Context context) {
        this(context, null);
    }
    
    public ReaderBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showOrderDown(final long chapterId, int cid) {
        this.chapterId = chapterId;
        if(orderDownView != null){
            orderDownView.setVisibility(View.VISIBLE);
        }
        currentIndex = cid;
        // Cached chapters give an immediate seek bar; a null or empty cache leaves it to
        // onCatalogueLoaded.
        ArrayList<ChapterInfo> chapters = ChapterCache.getChapters(chapterId);
        if(chapters != null && chapters.size() != 0)
            setupSeekBar(chapters);
    }
    
    private void setupSeekBar(final List<ChapterInfo> chapters){
        if(chapters != null){
            int size = chapters.size();
            // Progress runs from 0 to size - 1, one step per chapter, so 20 chapters give
            // positions 0 to 19.
            seekBar.setMax(size - 1);
            // currentIndex is the zero-based list position: cid 5 puts the thumb on list position 5.
            seekBar.setProgress(currentIndex);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Holds the last position the user dragged to.
                int progress = 0;
                
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if(fromUser){
                        this.progress = progress;
                        if(progress <= chapters.size() - 1){
                            showChapterToast(chapters.get(progress).title);
                        }
                    }
                }
                
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if(funListener != null){
                        int index = seekBar.getProgress();
                        // A position past the end of the list sends the position itself as the
                        // serial number; otherwise the chapter's own serialNumber is sent, so
                        // position 3 sends chapters.get(3).serialNumber.
                        int serialNumber = index <= chapters.size() - 1 ? chapters.get(index).serialNumber : index;
                        funListener.onAction(index, serialNumber);
                    }
                    // The toast is hidden even when no funListener is set.
                    hideChapterToast();
                }
                
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so the manager stops calling this view
        // once it leaves the window.
        CatalogueManager.getInstance().addListener(catalogueListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CatalogueManager.getInstance().removeListener(catalogueListener);
    }

    CatalogueManager.CatalogueListener catalogueListener = new CatalogueManager.CatalogueListener() {
        
        @Override
        public void onCatalogueUpdated(long catalogue_id, List<ChapterInfo> chapters) {
        }
        
        @Override
        public void onCatalogueLoaded(long catalogue_id, List<ChapterInfo> chapters) {
            if(catalogue_id == chapterId){
                setupSeekBar(chapters);
            }
        }
    };

}
