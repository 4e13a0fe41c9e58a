/*
 * Callback a chapter page fires once a chapter has been chosen.
 */
package com.free.hot.os.android.ui.page.chapterpage;

public interface ChapterUpdateListener {
	public void onChapterSelected();
}
