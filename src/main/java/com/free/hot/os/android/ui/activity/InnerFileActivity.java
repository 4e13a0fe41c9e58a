/*
 * Shows the chapter or inner-file entries of one book as a numbered list, marks the current entry,
 * and returns the tapped entry as the activity result. buildArguments encodes the list to bytes
 * and finds the current entry's index by comparing paths without regard to case. initData decodes
 * them, and onSaveInstanceState re-encodes them so the list survives a restart. onItemClick stores
 * the choice and finishes, and getResultCode hands it back under "OP_CHOOSE".
 */
package com.free.hot.os.android.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;

import com.base.R;
import com.free.hot.filetype.ChapterItem;
import com.free.hot.filetype.FileEntry;
import com.free.hot.os.android.ui.uicontrols.BookItem;
import com.free.hot.os.android.ui.uicontrols.BookMultiList;
import com.free.hot.os.android.ui.uicontrols.ChoiceList;
import com.free.hot.os.android.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class InnerFileActivity extends BaseActivity implements OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Searches from the last entry back and skips entries with no path. If nothing matches, index
	 * ends at -1, so nothing is marked. With three entries and a match at 1, it checks 2, then 1,
	 * and stores 1. An Error while encoding makes it return null.
	 */
	public static Bundle buildArguments(ArrayList<ChapterItem> files, ChapterItem currentFile) {
		Bundle para = new Bundle();
		try {
			byte[] bb = ChapterItem.encodeList(files);
			para.putByteArray("IP_INNER_FILES", bb);
			if (currentFile != null) {
				int index = files == null ? 0 : files.size();
				QUERY: while (--index >= 0) {
					ChapterItem inner = files.get(index);
					if (inner == null || StringUtils.isEmpty(inner.path)) {
						continue;
					}
					if (currentFile.path.equalsIgnoreCase(inner.path)) {
						break QUERY;
					}
				}
				para.putInt("IP_CUR_INNER_FILE", index);
			}
		} catch (Error e) {
			para = null;
		}
		return para;
	}

	@Override
	protected void initData(Bundle args) {
		super.initData(args);
		byte[] c = args.getByteArray("IP_INNER_FILES");
		this.innerFiles = ChapterItem.decodeList(c);
		// If the current-file key was never stored, Bundle.getInt returns 0, so the first entry is
		// marked.
		this.currentIndex = args.getInt("IP_CUR_INNER_FILE");
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		byte[] bb = ChapterItem.encodeList(this.innerFiles);
		savedInstanceState.putByteArray("IP_INNER_FILES", bb);
		savedInstanceState.putInt("IP_CUR_INNER_FILE", this.currentIndex);
	}

	@Override
	protected int getResultCode(Bundle out) {
		if (this.chosenFile != null) {
			out.putSerializable("OP_CHOOSE", this.chosenFile);
			return Activity.RESULT_OK;
		}
		return Activity.RESULT_CANCELED;
	}

	@Override
	protected void initContent(Bundle savedInstanceState) {
		super.initContent(savedInstanceState);
		this.fileList = new BookMultiList(this);
		this.fileList.setOnItemClickListener(this);
		this.fileList.setOnCreateContextMenuListener(this);
		this.setContentView(this.fileList);
		prepareContentView();
		this.populateList();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.string.common_back) {
			this.goBack();
		}
	}

	/**
	 * An entry whose extension has no icon gets the TXT icon. Each row is labelled with its
	 * one-based number, "( 1 ) " for the first, and the title shows the total count, or 0 when
	 * there are no entries.
	 */
	protected void populateList() {
		int count = 0;
		if (this.innerFiles != null) {
			ChoiceList list = new ChoiceList();

			Iterator<ChapterItem> i = this.innerFiles.iterator();
			int index = 0;
			HashMap<String, Integer> iconMap = OpenFileActivity.getIconMap(1);
			while (i.hasNext()) {
				ChapterItem item = i.next();
				String ext = FileEntry.getExtension(item.path);
				Integer iconId = null;
				if (ext != null) {
					iconId = iconMap.get(ext.toUpperCase());
				}
				if (iconId == null) {
					iconId = iconMap.get("TXT");
				}
				list.add(new BookItem(this.getResources().getDrawable(iconId), item.title.toString(), null, "( "
						+ (index + 1) + " ) ", index == this.currentIndex, 0, item));
				index++;
			}
			this.fileList.setItems(list, 5, 1);
			this.fileList.refresh();
			// Scrolls to the current entry unless it is -1 (no match).
			if (this.currentIndex >= 0) {
				this.fileList.setSelectionItem(this.currentIndex);
			}
			count = this.innerFiles.size();
		}
		this.setTitle(String.format(getString(R.string.inner_file_list_dlg_title), Integer.valueOf(count)));
	}

	/**
	 * The adapter id is used as the index when it differs from the row position. The chosen entry
	 * is returned through getResultCode when the activity finishes.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (id != -1 && id != position) {
			position = (int) id;
		}
		if (position >= 0 && this.innerFiles != null) {
			this.chosenFile = this.innerFiles.get(position);
			this.finish();
		}
	}

	/**
	 * Runs the back action after a short delay.
	 */
	private void goBack() {
		Handler handler = new Handler();
		// The Handler is bound to the calling thread's looper, which is the UI thread when this is
		// reached from onClick; doBack runs 300 ms later.
		handler.postDelayed(new Runnable() {
			public void run() {
				InnerFileActivity.this.doBack();
			}
		}, 300);
	}

	protected ArrayList<ChapterItem> innerFiles;

	/**
	 * Index of the entry marked as current; -1 means none is marked and the list is not scrolled.
	 */
	protected int currentIndex;

	protected BookMultiList fileList;

	protected ChapterItem chosenFile;
}
