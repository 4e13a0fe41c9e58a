/*
 * Scans a folder tree for book files, lists the matches with check marks, and imports the checked
 * ones into the reading history and the bookshelf. The folder is the path passed in the arguments,
 * or external storage if that path is missing or does not exist. startSearch runs scanFiles on a
 * background thread, which adds matches to resultList.entries and posts progress messages (what 1)
 * to handler; it then sorts and posts what 0. importSelected runs on another thread and always
 * ends with what 2. The handler redraws the list and title and switches between the filter panel
 * and the reset/import panel.
 */
package com.free.hot.os.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.base.R;
import com.free.hot.cache.BookUrl;
import com.free.hot.cache.ReadHistory;
import com.free.hot.filetype.FileEntry;
import com.free.hot.filetype.FileListing;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.data.ReadHistoryData;
import com.free.hot.os.android.model.nbs.NBSLoginInfo;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.uicontrols.BlueEditText;
import com.free.hot.os.android.ui.uicontrols.BookItem;
import com.free.hot.os.android.ui.uicontrols.BookList;
import com.free.hot.os.android.ui.uicontrols.ChoiceList;
import com.free.hot.os.android.ui.uicontrols.LoadingDialog;
import com.free.hot.os.android.ui.uicontrols.MessageDialog;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.ui.uicontrols.widget.ActionBarPopMenuImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ImportBook2Activity extends BaseActivity implements
		DialogInterface.OnCancelListener, OnClickListener, OnCreateContextMenuListener, OnItemClickListener {
	/**
	 * Packs the start folder under "IP_PATH", the key initData reads back.
	 */
	public static Bundle createArguments(String path) {
		Bundle args = new Bundle();
		args.putString("IP_PATH", path);
		return args;
	}

	/**
	 * Any failure reading the arguments, such as a null Bundle, leaves path null, so searches
	 * start from external storage.
	 */
	@Override
	protected void initData(Bundle args) {
		super.initData(args);
		try {
			path = args.getString("IP_PATH");
		} catch (Exception e) {
			path = null;
		}
	}

	/**
	 * Answers RESULT_OK only after an import has saved the history; otherwise RESULT_CANCELED.
	 */
	@Override
	protected int getResultCode(Bundle out) {
		return dataChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
	}

	@Override
	protected void initContent(Bundle savedInstanceState) {
		super.initContent(savedInstanceState);
		prepareContentView();
		View view = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.activity2_search_book, null, false);
		this.setContentView(view);
		this.bookList = (BookList) view.findViewById(R.id.book_list);
		bookList.getListView().setOnItemClickListener(this);
		bookList.getListView().setOnCreateContextMenuListener(this);
		this.fastSearchPanel = view.findViewById(R.id.fast_search);
		this.fastSearchButton = (Button) this.fastSearchPanel.findViewById(R.id.fast_search_btn);
		// Hides the soft keyboard before the search panels are hidden and the scan starts.
		OnClickListener searchClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) ImportBook2Activity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
				startSearch();
			}
		};
		this.fastSearchButton.setOnClickListener(searchClick);
		this.searchBar = (BlueEditText) view.findViewById(R.id.search_bar);
		this.searchBar.setHint(R.string.import_dlg_search_hint);
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
		this.tipView = (TextView) view.findViewById(R.id.tip);
		// Kept so updateTitle can append "(selected/total)" to the original title on every
		// refresh.
		this.baseTitle = (String) this.getTitle();

		// Starts in input mode: reset/import panel hidden, filter panel and search bar shown.
		this.resetSearchPanel = view.findViewById(R.id.reset_search);
		this.resetSearchPanel.setVisibility(View.GONE);
		this.resetSearchPanel.findViewById(R.id.reset).setOnClickListener(this);
		this.resetSearchPanel.findViewById(R.id.import_file).setOnClickListener(this);
		this.filterPanel = view.findViewById(R.id.filter);
		this.filterPanel.setVisibility(View.VISIBLE);
		this.filterPanel.findViewById(R.id.format_filter).setOnClickListener(this);
		this.filterPanel.findViewById(R.id.file_size_filter).setOnClickListener(this);
		this.filterPanel.findViewById(R.id.result_sort_type).setOnClickListener(this);

		File start = null;
		if (path != null) {
			start = new File(path);
			if (!start.exists()) {
				start = null;
			}
		}
		if (start == null)
			start = Environment.getExternalStorageDirectory();
		String root = start.getAbsolutePath();
		((TextView) this.filterPanel.findViewById(R.id.format_filter_txt)).setText("不限");
		((TextView) this.filterPanel.findViewById(R.id.file_size_filter_txt)).setText("不限");
		((TextView) this.filterPanel.findViewById(R.id.result_sort_type_txt)).setText("名称排序");
		// Later code calls entries.clear(), size() and add() with no null checks, so the list must
		// exist before any search, menu or click.
		this.resultList.entries = new ArrayList<FileEntry>();
	}

	/**
	 * Rebuilds the action bar menu after each search, import or reset. With no results only the
	 * clear-filter item is offered; otherwise seven items. The dialog position which indexes list,
	 * so the array order is the menu order and the string id is what handleMenuAction matches on.
	 */
	@Override
	public void showOptionsMenu() {
		ActionBarPopMenuImage ab = super.addActionBarImage(0, R.drawable.icon_menu);
		if (resultList.entries == null || resultList.entries.size() == 0) {
			final int[] list = new int[1];
			list[0] = R.string.common_clean_filter;
			ab.clearMenu();
			ab.setDropdownListScaleWidth(2.6f);
			ab.setMenuItems(list, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ImportBook2Activity.this.handleMenuAction(list[which]);
				}
			});
		} else {
			final int[] list = new int[7];
			list[0] = R.string.common_select_all;
			list[1] = R.string.common_select_invert;
			list[2] = R.string.bookshelf_page_order_by_name;
			list[3] = R.string.bookshelf_page_order_by_date;
			list[4] = R.string.bookshelf_page_order_by_size;
			list[5] = R.string.bookshelf_page_order_by_size2;
			list[6] = R.string.common_clean_filter;
			ab.clearMenu();
			ab.setDropdownListScaleWidth(2.7f);
			ab.setMenuItems(list, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ImportBook2Activity.this.handleMenuAction(list[which]);
				}
			});
		}
	}

	private String path;

	/** Set once an import has stored books; getResultCode then answers RESULT_OK. */
	private boolean dataChanged;

	private String baseTitle;

	private BookList bookList;

	private BlueEditText searchBar;

	private TextView tipView;

	private View fastSearchPanel;

	private View resetSearchPanel;

	private View filterPanel;

	private Button fastSearchButton;

	private LoadingDialog waitDialog;

	private Thread searchThread;

	/**
	 * Index into the size dialog's choices; 0 means no limit. startSearch passes it to the filter
	 * minus one.
	 */
	private int fileSizeFilter = 0; // no limit, < 1K, 2K, 5K, 10K, 20K, 50K, 100K

	/**
	 * Index into the format dialog's choices; 0 means no limit. startSearch also passes it minus
	 * one.
	 */
	private int formatFilter = 0; // no limit, txt, umd, chm, epub, keb, rar, cbz, pdf, html, htm, zip

	/**
	 * Index used by applySort after a scan and kept by the sort dialog; the clear-filter menu item
	 * sets it back to 0.
	 */
	private int sortType = 0; // name, date, largest first, smallest first

	/**
	 * Result count at the last progress redraw; handler compares it with the live count so it does
	 * not redraw on every folder.
	 */
	private int lastNotifiedCount = 0;

	/**
	 * Switches to progress mode, clears earlier results, then scans on a new thread while a
	 * cancelable wait dialog is shown. Cancelling that dialog calls onCancel.
	 */
	private void startSearch() {
		this.fastSearchPanel.setVisibility(View.GONE);
		this.searchBar.setVisibility(View.GONE);
		this.tipView.setVisibility(View.VISIBLE);
		this.resetSearchPanel.setVisibility(View.GONE);
		this.filterPanel.setVisibility(View.GONE);
		this.resultList.entries.clear();
		this.lastNotifiedCount = 0;
		this.refreshList();
		this.updateTitle(false);
		this.searchThread = new Thread() {
			@Override
			public void run() {
				try {
					File start = null;
					if (path != null) {
						start = new File(path);
						if (!start.exists()) {
							start = null;
						}
					}
					if (start == null)
						start = Environment.getExternalStorageDirectory();
					if (start != null && start.exists()) {
						String txt = searchBar.getText().toString();
						// Dialog index 0 (no limit) becomes -1. For example, formatFilter 1
						// ("TXT") is passed as 0 and fileSizeFilter 3 ("< 5K") as 2.
						fileFilter.configure(formatFilter - 1, txt, fileSizeFilter - 1);
						// The scan, the sort and the final what 0 message run in order on this
						// thread, so the handler only shows the list after it is sorted.
						scanFiles(start);
						applySort();
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
				} catch (Error e) {
				}
			}
		};
		this.searchThread.start();
		// this is passed as the cancel listener, so backing out of the dialog runs onCancel.
		this.waitDialog = LoadingDialog.showCancelable(this, null, this.getString(R.string.tips_wait_for_search), true,
				true, this);
		this.waitDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	}

	/**
	 * sortType 0 sorts by name, 1 by date, 2 by size with true (largest first, per the dialog), 3
	 * by size with false. Any other value leaves the order unchanged.
	 */
	private void applySort() {
		FileListing files = this.getResultList();
		switch (sortType) {
		case 0:
			files.sortByName();
			break;
		case 1:
			files.sortByDate(true);
			break;
		case 2:
			files.sortBySize(true);
			break;
		case 3:
			files.sortBySize(false);
			break;
		}
	}

	/**
	 * Returns to input mode with an empty list. The filter and sort choices are kept; only the
	 * clear-filter menu item resets them.
	 */
	private void resetSearch() {
		this.resultList.entries.clear();
		this.lastNotifiedCount = 0;
		this.resetSearchPanel.setVisibility(View.GONE);
		this.filterPanel.setVisibility(View.VISIBLE);
		this.searchBar.setVisibility(View.VISIBLE);
		this.fastSearchPanel.setVisibility(View.VISIBLE);
		this.refreshList();
		this.updateTitle(false);
	}

	private FileListing resultList = new FileListing(null, null);

	/**
	 * Runs on the UI thread. what 0 means a search ended or was cancelled, what 2 means an import
	 * ended, and what 1 is progress with the folder path in obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			case 2:
				if (waitDialog != null) {
					waitDialog.dismiss();
					waitDialog = null;
				}
				searchThread = null;
				refreshList();
				// Checked items are counted only after an import (what 2). After a search the
				// title shows 0 selected.
				updateTitle(msg.what == 2);
				// The "no books found" toast and the return to input mode happen only for an empty
				// search result. After an import that empties the list, the reset/import panel
				// stays up.
				if (getResultList().entries.size() <= 0 && msg.what == 0) {
					ToastUtil2.show(ImportBook2Activity.this, "没有找到相应的图书");
					resetSearchPanel.setVisibility(View.GONE);
					filterPanel.setVisibility(View.VISIBLE);
					searchBar.setVisibility(View.VISIBLE);
					fastSearchPanel.setVisibility(View.VISIBLE);
				} else {
					resetSearchPanel.setVisibility(View.VISIBLE);
					filterPanel.setVisibility(View.GONE);
				}
				tipView.setVisibility(View.GONE);
				showOptionsMenu();
				break;
			case 1:
				if (tipView != null) {
					tipView.setText((String) msg.obj);
				}
				int size = resultList.entries.size();
				// Redraws only when more than ten results have arrived since the last redraw.
				// Starting from 0, a count of 10 is skipped and 11 redraws and stores 11; the next
				// redraw needs 22.
				if (lastNotifiedCount + 10 < size) {
					lastNotifiedCount = size;
					refreshList();
					updateTitle(false);
				}
				break;
			}
		}
	};

	private FileScanFilter fileFilter = new FileScanFilter();

	/**
	 * Walks one folder depth-first. The interrupt check lets onCancel stop the walk at the next
	 * folder visited, and hidden entries and their subtrees are skipped.
	 */
	private void scanFiles(File f) {
		if (Thread.currentThread().isInterrupted()) {
			return;
		}
		if (f.isHidden()) {
			return;
		}
		// Posts the folder path as a what 1 message so the tip view shows the scan's progress.
		handler.sendMessage(handler.obtainMessage(1, f.getAbsolutePath()));
		File[] list = f.listFiles(fileFilter);
		if (list != null && list.length > 0) {
			for (int i = 0; i < list.length; i++) {
				resultList.entries.add(new FileEntry(list[i]));
			}
		}
		// Each entry in fileFilter.files after this listing is scanned recursively. resetFileList
		// runs before any deeper call uses the filter.
		Iterator<File> pathList = fileFilter.files.iterator();
		fileFilter.resetFileList();
		while (pathList.hasNext()) {
			File p = pathList.next();
			scanFiles(p);
		}
	}

	/**
	 * Maps upper-case extensions to drawable ids. refreshList falls back to app_logo when an
	 * extension has no entry.
	 */
	private HashMap<String, Integer> iconMap = OpenFileActivity.getIconMap(1);

	/**
	 * Rebuilds every row from resultList.entries, so the list view always matches the list in its
	 * current order.
	 */
	private void refreshList() {
		try {
			ChoiceList list = new ChoiceList();
			FileListing fileList = getResultList();
			int li = 0;
			int lc = fileList.entries.size();
			for (; li < lc; li++) {
				FileEntry currentFile = fileList.entries.get(li);
				Integer iconId = R.drawable.app_logo;
				String title = currentFile.name;
				String ext = null;
				String info = null;
				if (currentFile.isFile) {
					// The name is split at its last dot: "my.book.txt" gives title "my.book",
					// extension "txt", the icon stored under "TXT" and info "txt  " plus the
					// file's detail. Names without a dot keep their full title and the app_logo
					// icon.
					int pos = currentFile.name.lastIndexOf('.');
					if (pos != -1) {
						title = currentFile.name.substring(0, pos);
						ext = currentFile.name.substring(pos + 1);
					} else {
						title = currentFile.name;
					}
					if (ext != null) {
						iconId = iconMap.get(ext.toUpperCase());
					}
					if (iconId == null) {
						iconId = R.drawable.app_logo;
					}
					info = currentFile.getDetail();
				}
				if (ext != null) {
					ext = ext.toLowerCase();
					info = ext + "  " + info;
				}
				list.add(new BookItem(getResources().getDrawable(iconId), title, info, null, currentFile.selected, 0,
						currentFile));
			}
			this.bookList.setItems(list);
			this.bookList.refresh(2);
		} catch (Exception e) {

		}
	}

	private final FileListing getResultList() {
		return this.resultList;
	}

	/**
	 * Handles the reset and import buttons and the three filter dialogs. Each dialog only stores
	 * the chosen index and label; a new search is needed before it takes effect.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.reset) {
			this.resetSearch();
			this.showOptionsMenu();
		} else if (id == R.id.import_file) {
			if (this.resultList.entries.size() > 0) {
				this.importSelected();
				// The import runs in the background, so this title is provisional; handler
				// recounts when the what 2 message arrives.
				this.updateTitle(true);
			}
		} else if (id == R.id.format_filter) {
			MessageDialog m = new MessageDialog(this);
			final CharSequence[] choices = new CharSequence[] { "不限", "TXT", "UMD", "CHM", "EPUB", "KEB", "RAR", "CBZ",
					"PDF", "HTML", "HTM", "ZIP" };
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Only indexes inside choices are stored, so the filter fields stay in range
					// for startSearch and applySort.
					if (id >= 0 && id < choices.length) {
						((TextView) filterPanel.findViewById(R.id.format_filter_txt)).setText(choices[id]);
						formatFilter = id;
					}
					dialog.dismiss();
				}
			};
			m.setSingleChoiceItems(choices, formatFilter, listener);
			m.clearDimFlags();
			m.show();
		} else if (id == R.id.file_size_filter) {
			MessageDialog m = new MessageDialog(this);
			final CharSequence[] choices = new CharSequence[] { "不限", "< 1K", "< 2K", "< 5K", "< 10K", "< 20K",
					"< 50K", "< 100K" };
			m.setTitle(R.string.import_dlg_skip_file);
			m.setSingleChoiceItems(choices, fileSizeFilter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (id >= 0 && id < choices.length) {
						fileSizeFilter = id;
						((TextView) filterPanel.findViewById(R.id.file_size_filter_txt)).setText(choices[id]);
					}
					dialog.dismiss();
				}
			});
			m.clearDimFlags();
			m.show();
		} else if (id == R.id.result_sort_type) {
			MessageDialog m = new MessageDialog(this);
			final CharSequence[] choices = new CharSequence[] { "名称排序", "日期排序", "从大到小", "从小到大" };
			m.setTitle(R.string.import_dlg_sort_file);
			m.setSingleChoiceItems(choices, this.sortType, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (id >= 0 && id < choices.length) {
						sortType = id;
						((TextView) filterPanel.findViewById(R.id.result_sort_type_txt)).setText(choices[id]);
					}
					dialog.dismiss();
				}
			});
			m.clearDimFlags();
			m.show();
		}
	}

	/**
	 * Interrupting the thread stops scanFiles at its next folder. The what 0 message then restores
	 * the panels with any results found so far.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		try {
			if (this.waitDialog != null) {
				this.waitDialog.dismiss();
				this.waitDialog = null;
			}
			if (this.searchThread != null) {
				this.searchThread.interrupt();
			}
			this.searchThread = null;
			this.handler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * The adapter id is used as the entry index when it differs from the row position. Positions
	 * outside the list are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (id != -1 && id != position) {
			position = (int) id;
		}
		FileListing fileList = this.getResultList();
		if (position < 0 || position >= fileList.entries.size()) {
			return;
		}
		FileEntry file = fileList.entries.get(position);
		file.selected = !file.selected;
		refreshItem(position);
		updateTitle(true);
	}

	/**
	 * With update false nothing is counted and 0 is shown. For example, 3 of 20 checked gives
	 * "base(3/20)". The toolbar button reads import when something is checked and exit otherwise.
	 */
	private void updateTitle(boolean update) {
		FileListing fileList = getResultList();
		int selection = 0;
		if (update) {
			Iterator<FileEntry> t = Collections.synchronizedList(fileList.entries).iterator();
			while (t.hasNext()) {
				try {
					FileEntry item = t.next();
					if (item.selected) {
						selection++;
					}
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
		}
		this.setTitle(this.baseTitle + "(" + selection + "/" + fileList.entries.size() + ")");
		if (selection > 0)
			this.setToolbarButtonText((CharSequence) getString(R.string.common_dlg_text_toolbar_import));
		else
			this.setToolbarButtonText((CharSequence) getString(R.string.common_dlg_text_toolbar_exit));
	}

	/**
	 * Assumes row index and entry index match, which holds because refreshList adds one row per
	 * entry in order.
	 */
	private void refreshItem(int index) {
		// to refresh one row only
		BookItem row = (BookItem) this.bookList.getItem(index);
		if (row != null) {
			FileListing fileList = this.getResultList();
			row.checked = fileList.entries.get(index).selected;
			this.bookList.notifyItemsChanged();
		}
	}

	private boolean hasSelection() {
		FileListing fileList = this.getResultList();
		Iterator<FileEntry> n = Collections.synchronizedList(fileList.entries).iterator();
		while (n.hasNext()) {
			if (n.next().selected) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Loads the history and the cloud data (for the logged-in user name, or null), then stops
	 * early if nothing is checked or the manager or history is missing. Whatever happens, finally
	 * posts what 2, which closes the wait dialog and redraws.
	 */
	private void importSelected() {
		Thread worker = new Thread() {
			@Override
			public void run() {
				KJApplicationInfo.loadHistory(ImportBook2Activity.this);
				try {

					NBSLoginInfo ui = null;
					if (BookDataManager.getInstance() != null) {
						ui = BookDataManager.getInstance().loadLogin();
					}
					if (ui != null) {
						KJApplicationInfo.loadCloud(ImportBook2Activity.this, ui.userName);
					} else {
						KJApplicationInfo.loadCloud(ImportBook2Activity.this, null);
					}
					KJApplicationInfo.loadHistory(ImportBook2Activity.this);

					ReadHistory history = KJApplicationInfo.history;
					if (hasSelection() == false || BookDataManager.getInstance() == null || history == null) {
						return;
					}
					FileListing fileList = getResultList();

					List<BookUrl> bookList = null;
					BookUrl path = null;
					BookUrl o = null;
					List<BookUrl> imported = new ArrayList<BookUrl>();

					// Walks backward so remove(i) only shifts entries already visited. With
					// entries 1 and 3 checked, 3 is removed first and 1 is still at index 1;
					// walking forward, 3 would shift to 2 after removing 1.
					for (int i = fileList.entries.size() - 1; i >= 0; i--) {
						FileEntry file = fileList.entries.get(i);
						if (file.selected == false) {
							continue;
						}
						path = new BookUrl(file.file.getAbsolutePath());
						// An existing history record for the same path is reused, so a book
						// already in history is not added twice.
						o = history.find(path);
						if (o == null) {
							o = path;
						}
						bookList = KJApplicationInfo.history.addBook(o, true);
						imported.add(o);
						BookDataManager.getInstance().removeHistory(bookList);
						fileList.entries.remove(i);
					}
					// Zeroes the timestamp of the history's first item before the history is
					// saved.
					if (history != null && history.getCount() > 0) {
						BookUrl last = history.getItem(0);
						last.timestamp = 0;
					}
					dataChanged = true;
					BookDataManager.getInstance().saveHistory(history);
					// saveHistory gave the books their stored ids; the bookshelf lists them by those
					ReadHistoryData.getInstance().addToBookShelf(imported);
				} catch (Error e) {
				} catch (Exception e) {
				} finally {
					handler.sendEmptyMessage(2);
				}
			}
		};
		worker.start();
		this.waitDialog = LoadingDialog.show(this, null, this.getString(R.string.tips_wait_for_operator));
	}

	/**
	 * The sort items reorder the list without changing sortType. Select all and invert update each
	 * row in place. Clear filter returns to input mode with every filter at its default. It always
	 * returns true.
	 */
	protected boolean handleMenuAction(int menuId) {
		FileListing fl = this.getResultList();
		int size = fl.entries.size();
		if (menuId == R.string.bookshelf_page_order_by_name) {
			if (size > 0) {
				fl.sortByName();
				this.refreshList();
				this.updateTitle(true);
			}
		} else if (menuId == R.string.bookshelf_page_order_by_date) {
			if (size > 0) {
				fl.sortByDate(true);
				this.refreshList();
				this.updateTitle(true);
			}
		} else if (menuId == R.string.bookshelf_page_order_by_size) {
			if (size > 0) {
				fl.sortBySize(true);
				this.refreshList();
				this.updateTitle(true);
			}
		} else if (menuId == R.string.bookshelf_page_order_by_size2) {
			if (size > 0) {
				fl.sortBySize(false);
				this.refreshList();
				this.updateTitle(true);
			}
		} else if (menuId == R.string.common_select_all || menuId == R.string.common_select_invert) {
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					FileEntry file = fl.entries.get(i);
					if (menuId == R.string.common_select_all) {
						file.selected = true;
					} else {
						file.selected = !file.selected;
					}
					this.refreshItem(i);
				}
				this.updateTitle(true);
			}
		} else if (menuId == R.string.common_clean_filter) {
			this.resetSearch();
			this.fileSizeFilter = 0;
			this.formatFilter = 0;
			this.sortType = 0;
			((TextView) filterPanel.findViewById(R.id.format_filter_txt)).setText("不限");
			((TextView) filterPanel.findViewById(R.id.file_size_filter_txt)).setText("不限");
			((TextView) filterPanel.findViewById(R.id.result_sort_type_txt)).setText("名称排序");
			this.showOptionsMenu();
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
	}
}
