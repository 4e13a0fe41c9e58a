/*
 * Lets the user pick books from the shared shelf list, then open one, view its store page, or
 * delete the picked books. Each tap on the list or grid flips a flag in SelectableAdapter's static
 * checked-state map. refreshSelectionState then counts the flags, sets selectMode and the title,
 * and enables or disables the bottom buttons. Deleting asks for confirmation first. It then drops
 * the books from the shelf data and the shown list, and deletes their files on a background thread
 * if the user asked for that. Afterwards every flag is cleared and the screen returns to the
 * no-selection mode.
 */
package com.free.hot.os.android.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.R;
import com.free.hot.cache.BookUrl;
import com.free.hot.filetype.ArchivePath;
import com.free.hot.filetype.FileStorage;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.net.download.BookCollectRequest;
import com.free.hot.os.android.net.download.CacheDownloader;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.uicontrols.BookItem;
import com.free.hot.os.android.ui.uicontrols.ChoiceList;
import com.free.hot.os.android.ui.uicontrols.MessageDialog;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.ui.uicontrols.fragment.BookCoverPanel;
import com.free.hot.os.android.ui.uicontrols.widget.SelectableAdapter;
import com.free.hot.os.android.util.AndroidUtils;
import com.free.hot.os.android.util.ListUtil;
import com.free.hot.os.android.util.StringUtils;
import com.zh.base.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BatchManageActivity extends BaseActivity implements View.OnClickListener, BookCoverPanel.Listener {
	private Context context;

	private ListView listView;

	private GridView gridView;

	private FrameLayout.LayoutParams layoutParams;

	private TextView selectAllButton;

	private LinearLayout selectAllContainer;

	private SelectableAdapter selectionAdapter;

	/**
	 * Holds the same object as KJApplicationInfo.listModel, not a copy, so trimming and deleting
	 * here also change the shared list.
	 */
	public ChoiceList bookList;

	private TextView detailButton;

	private TextView commentButton;

	private TextView deleteButton;

	private TextView deleteCountText;

	private RelativeLayout deleteRedLayout;

	/**
	 * Read once from the "isList" extra, which defaults to true; it picks whether the ListView or
	 * the GridView is shown and gets the adapter.
	 */
	private boolean showAsList;

	/**
	 * Token read in trimBookList; it is used when saving the shelf order and when building the
	 * path of a book's online file copy.
	 */
	private String nbsToken;

	public BookCoverPanel batchActionHandler;

	/**
	 * First checked book, found by findSelectedItem; onClick resets it to null after use because
	 * findSelectedItem leaves the old value in place when nothing is checked.
	 */
	private BookItem selectedItem;

	/**
	 * 1 means none checked, 2 exactly one (not all), 3 every item, 4 several but not all;
	 * refreshSelectionState keeps it in step with the checked flags.
	 */
	public int selectMode = 1;

	/**
	 * Last checked item of type 98 or 99 in a partial delete; such items are removed from the list
	 * without any shelf or file deletion.
	 */
	private BookItem pendingItem = null;

	/**
	 * Positions in bookList of the items to remove, in ascending order, so removeBooksFromShelf
	 * can walk them backwards.
	 */
	private ArrayList<Integer> selectedIndexes;

	@Override
	protected void initContent(Bundle savedInstanceState) {
		// The list is trimmed before super.initContent and before any view is built, so the
		// adapter only ever sees the trimmed items.
		bookList = KJApplicationInfo.listModel;
		showAsList = getIntent().getBooleanExtra("isList", true);

		// drop the blank first cell and the trailing cell.
		trimBookList();
		context = this;
		super.initContent(savedInstanceState);
		setTitle(getString(R.string.batch_manage_title));
		LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.activity_batch_manage, null);
		setContentView(view);
		initViews(view);

	}

	/**
	 * The bottom buttons start disabled (mode 1) and the comment button stays hidden; both the
	 * list and the grid report taps to onItemToggled, though only one of them is shown.
	 */
	private void initViews(View view) {
		detailButton = (TextView) view.findViewById(R.id.tv_detail);
		commentButton = (TextView) view.findViewById(R.id.tv_comment);
		deleteButton = (TextView) view.findViewById(R.id.tv_delete);
		deleteRedLayout = (RelativeLayout) view.findViewById(R.id.rl_delete_red);
		deleteCountText = (TextView) view.findViewById(R.id.tv_delete_num);
		detailButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		commentButton.setVisibility(View.GONE);
		updateButtonStates(0);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onItemToggled(position);
			}
		});
		gridView = (GridView) findViewById(R.id.grid);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onItemToggled(position);
			}
		});
		createSelectAllButton();
		refreshListView();
		batchActionHandler = new BookCoverPanel(context);
		batchActionHandler.setListener(this);
	}

	/**
	 * 全选按钮
	 */
	private void createSelectAllButton() {
		// Builds the title bar's right-hand select-all/cancel toggle, with 10dp of padding on
		// every side (left and top are the same value).
		selectAllButton = new TextView(this);
		selectAllButton.setTextColor(AppContext.getContext().getResources()
				.getColor(R.color.main_theme));
		selectAllButton.setBackgroundResource(R.drawable.rightpanel_text_selector);
		selectAllButton.setTextSize(15);
		selectAllButton.setText(getString(R.string.book_batch_select_all));
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				10, dm);
		int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				10, dm);
		selectAllButton.setPadding(top, top, top, top);
		selectAllButton.setPadding(left, top, top, top);
		layoutParams = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		selectAllContainer = new LinearLayout(this);
		selectAllContainer.setGravity(Gravity.CENTER);
		selectAllContainer.setOrientation(LinearLayout.HORIZONTAL);
		selectAllContainer.removeAllViews();
		selectAllContainer.addView(selectAllButton);
		addTitleRightView(selectAllContainer, layoutParams);
		selectAllButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles by mode: when every item is checked (mode 3) it unchecks all, otherwise
				// it checks all; nothing happens on an empty list.
				if (ListUtil.isNotEmpty(bookList)) {
					if (selectMode == 3) {
						selectAll(false);
					} else {
						selectAll(true);
					}
					refreshListView();
				}
			}
		});
	}

	/**
	 * Sets the buttons for the current selectMode; count is the number of checked books and is
	 * shown in the red delete badge.
	 */
	public void updateButtonStates(int count) {
		switch (selectMode) {
		case 1:
			detailButton.setEnabled(false);
			commentButton.setEnabled(false);
			deleteButton.setEnabled(false);
			deleteRedLayout.setVisibility(View.GONE);
			break;
		case 2:
			detailButton.setEnabled(true);
			deleteButton.setEnabled(true);
			deleteRedLayout.setVisibility(View.VISIBLE);
			deleteCountText.setText(String.valueOf(count));
			findSelectedItem();
			if (selectedItem != null && selectedItem.isStoreBook) {
				commentButton.setEnabled(true);
			} else {
				commentButton.setEnabled(false);
			}
			break;
		case 3:
			// Mode 3 with a count of 1 means the list holds a single book and it is checked, so it
			// is treated like mode 2; with more books it falls through to case 4, where only
			// delete stays enabled.
			if (count == 1) {
				detailButton.setEnabled(true);
				deleteButton.setEnabled(true);
				deleteRedLayout.setVisibility(View.VISIBLE);
				deleteCountText.setText(String.valueOf(count));
				findSelectedItem();
				if (selectedItem != null && selectedItem.isStoreBook) {
					commentButton.setEnabled(true);
				} else {
					commentButton.setEnabled(false);
				}
				break;
			}
			// more than one selected: falls through to case 4
		case 4:
			detailButton.setEnabled(false);
			commentButton.setEnabled(false);
			deleteButton.setEnabled(true);
			deleteRedLayout.setVisibility(View.VISIBLE);
			deleteCountText.setText(String.valueOf(count));
			break;
		}
	}

	/**
	 * The download check runs only when an unchecked item is about to be checked; unchecking is
	 * always allowed, so a book can always be dropped from the selection.
	 */
	public void onItemToggled(int position) {
		if (!SelectableAdapter.isChecked(position)) {
			BookItem currentBook = bookList.get(position);
			if (currentBook != null && currentBook.data instanceof BookUrl) {
				BookUrl appInfo = (BookUrl) currentBook.data;
				if (ListUtil.isNull(appInfo)) {
					return;
				}
				// A book with a running download task cannot be picked; a toast is shown and the
				// flag is left unchanged.
				if(CacheDownloader.hasTask(String.valueOf(appInfo.id))) {
					ToastUtil2.show(BatchManageActivity.this, R.string.book_in_download, Toast.LENGTH_LONG);
					return;
				}
			}
		}
		SelectableAdapter.toggleChecked(position);
		refreshListView();
		refreshSelectionState();
	}

	/**
	 * 根据checkbox状态调整界面文字
	 */
	private void refreshSelectionState() {
		// A null map resets to mode 1 without touching the buttons; otherwise checkedCount is
		// compared with the map size, e.g. 5 books with 1 checked gives mode 2, with 3 checked
		// mode 4, and with 5 checked mode 3.
		HashMap<Integer, Boolean> states = SelectableAdapter.getCheckedStates();
		if (states == null) {
			String title = getString(R.string.batch_manage_title);
			titleView.setText(title);
			selectMode = 1;
		} else {
			int checkedCount = 0;
			// Reads the keys 0 to size-1, which relies on the map being keyed by item position
			// with no gaps.
			for (int i = 0; i < states.size(); i++) {
				if (states.get(i)) {
					checkedCount++;
				}
			}
			if (checkedCount > 0) {
				titleView.setText("已选" + checkedCount + "本");
				if (checkedCount == states.size()) {
					// 选中
					selectMode = 3;
				} else if (checkedCount == 1) {
					selectMode = 2;
				} else {
					selectMode = 4;
				}
			} else {
				String title = getString(R.string.batch_manage_title);
				titleView.setText(title);
				selectMode = 1;
			}
			if (selectMode == 3) {
				selectAllButton
						.setText(getString(R.string.book_batch_select_cancel));
			} else {
				selectAllButton
						.setText(getString(R.string.book_batch_select_all));
			}
			updateButtonStates(checkedCount);
		}
	}

	/**
	 * When the list is not empty, it removes the first item if its title is empty, and always
	 * removes the last item; any exception is swallowed, leaving the list as far as it got.
	 */
	private void trimBookList() {
		nbsToken = KJApplicationInfo.nbsApi.getToken();
		try {
			if (ListUtil.isNotEmpty(bookList)) {
				if (StringUtils.isEmpty(bookList.get(0).title))
					bookList.remove(0);
				bookList.remove(bookList.size() - 1);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * An empty or null list hides both views; otherwise the adapter is set up or refreshed before
	 * the chosen view is shown.
	 */
	public void refreshListView() {
		if (ListUtil.isNotEmpty(bookList)) {
			setupAdapter();
			if (showAsList) {
				listView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			} else {
				gridView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		} else {
			listView.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Detail and comment both act on the first checked book only, which is why detail is
		// enabled only while exactly one book is checked.
		int id = v.getId();
		if (id == R.id.tv_detail) {
			if (batchActionHandler != null) {
				findSelectedItem();
				batchActionHandler.onBookItemClick(selectedItem);
			}
			selectedItem = null;

		} else if (id == R.id.tv_comment) {
			if (batchActionHandler != null) {
				findSelectedItem();
				if (selectedItem.isStoreBook)
					batchActionHandler.openBookStore(selectedItem);
			}
			selectedItem = null;
		} else if (id == R.id.tv_delete) {
			onDeleteClicked();
		}

	}

	@Override
	public void setLoading(boolean loading) {

	}

	/**
	 * Writes the same flag for every position of the current list, then lets refreshSelectionState
	 * work out the title, mode and buttons from the map again.
	 */
	private void selectAll(boolean isSelect) {
		if (isSelect) {
			selectMode = 3;
			for (int i = 0; i < bookList.size(); i++) {
				SelectableAdapter.getCheckedStates().put(i, true);
			}
		} else {
			selectMode = 1;
			for (int i = 0; i < bookList.size(); i++) {
				SelectableAdapter.getCheckedStates().put(i, false);
			}
		}
		refreshSelectionState();
	}

	@Override
	public void refreshView() {
		refreshListView();
	}

	/**
	 * Scans positions in order and keeps the first checked item; selectedItem is not changed when
	 * nothing is checked.
	 */
	private void findSelectedItem() {
		for (int i = 0; i < bookList.size(); i++) {
			if (SelectableAdapter.isChecked(i)) {
				selectedItem = bookList.get(i);
				break;
			}
		}
	}

	public void onDeleteClicked() {
		if (ListUtil.isNotEmpty(bookList)) {
			showDeleteDialog();
		}
	}

	private void showDeleteDialog() {
		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.dlg_quit_confirm, null);
		TextView tv = (TextView) view.findViewById(R.id.content);
		tv.setText(R.string.is_delete_books);
		final CheckBox chk = (CheckBox) view.findViewById(R.id.btn_visible);
		chk.setText(R.string.delete_info);
		chk.setChecked(false);
		chk.setVisibility(View.VISIBLE);


		MessageDialog dlg = new MessageDialog(this);
		dlg.setCustomView(view);
		dlg.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// If any checked item has a type other than 0, deleting needs the network
						// and a logged-in user; without them the dialog just closes and nothing is
						// deleted.
						boolean isNeedSaveOrder = false;
						for (int i=0; i<bookList.size(); i++) {
							 if (SelectableAdapter.isChecked(i) && bookList.get(i).type != 0) {
								  isNeedSaveOrder = true;
								  break;
							 }
						}
						if (isNeedSaveOrder) {
							boolean isNetConnected = NetworkChecker.isNetworkAvailable(BatchManageActivity.this);
							if (!isNetConnected) {
								KJApplicationInfo.youNeedToOpenNet(BatchManageActivity.this);
								return ;
							}
							if (!KJApplicationInfo.logined(BatchManageActivity.this)) {
								return ;
							}
						}
						// The dialog's checkbox is passed on so its state is read only after the
						// user confirms.
						deleteSelectedBooks(chk);

					}
				});
		dlg.setNegativeButton(R.string.seekbar_bar_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dlg.show();
	}

	/**
	 * selectedList collects the BookUrl of each book to drop from the shelf, and selectedIndexes
	 * collects the list positions to remove; both are filled before any item is removed.
	 */
	private void deleteSelectedBooks(CheckBox chk) {
		try {
			List<BookUrl> selectedList = null;
			// 存放要删除的书的位置
			selectedIndexes = new ArrayList<Integer>();
			if (bookList.size() > 0) {
				selectedList = new ArrayList<BookUrl>();
				// In mode 3 every item is considered, but types 98 and 99 are skipped, and store
				// books that are still downloading are skipped with a single toast.
				if (selectMode == 3) {
					boolean showTip = false;
					// 全选
					int count = 0;
					for (BookItem item : bookList) {
						// 类型 99 和 98 的项不删除
						if (item.type != 99
								&& item.type != 98) {
							BookUrl info = (BookUrl) item.data;
							// convert book for delete if book is not in
							// downloading
							if (item.isStoreBook) {
								boolean isDowning = CacheDownloader.hasTask(String.valueOf(info.id));
								if (!isDowning) {
									selectedList.add(info);
									selectedIndexes.add(count);
								} else {
									showTip = true;
								}
							} else {
								selectedList.add(info);
								selectedIndexes.add(count);
							}
						}
						// count advances for skipped items too, so it always equals the item's
						// position in bookList.
						count++;
					}
					if (showTip) {
						Toast.makeText(this, R.string.book_in_download,
								Toast.LENGTH_LONG).show();
					}
					removeBooksFromShelf(selectedList);
				} else {
					// In a partial selection, a type 98 or 99 item's position is still recorded so
					// the item is removed from the list, but it is not added to selectedList.
					for (int i = 0; i < bookList.size(); i++) {
						if (SelectableAdapter.isChecked(i)) {
							BookItem item = bookList.get(i);
							if (item.type != 99
									&& item.type != 98) {
								BookUrl info = (BookUrl) item.data;
								selectedList.add(info);
							} else {
								pendingItem = item;
							}
							selectedIndexes.add(i);
						}
					}
					removeBooksFromShelf(selectedList);
				}
			}
			// The file deletion gets selectedList, which stays filled after the shelf list has
			// shrunk; a null list (empty bookList) makes it do nothing.
			boolean isDeleteWithFile = chk.isChecked();
			deleteBookFiles(selectedList, isDeleteWithFile);
			refreshListView();
			if (selectionAdapter != null) {
				selectionAdapter.initCheckedStates();
			}
			// This runs on the shortened list, so every flag is cleared and the screen goes back
			// to mode 1.
			selectAll(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * In mode 3 the whole shelf is cleared only if nothing was skipped, e.g. 10 items with 10
	 * selected; if one was still downloading (9 of 10), the per-index path below is used instead.
	 */
	private void removeBooksFromShelf(List<BookUrl> items) {
		BookCollectRequest.getInstance().removeBooks(items, this);
		if(selectMode == 3 && items.size() == bookList.size()){
			// delete all
			BookDataManager.getInstance().clearAll();
			bookList.clear();
		}else {
			// Walks from the highest position down so that earlier removals do not shift later
			// ones; e.g. with positions [1,3], going upward would remove position 1 first and the
			// item at 3 would move to 2.
			for (int i = selectedIndexes.size() -1; i >=0; i--) {
				int pos = selectedIndexes.get(i);
				// A type 98 or 99 item at this position is only dropped from the list, and
				// pendingItem is cleared.
				if (bookList.get(pos).type == 99 || bookList.get(pos).type == 98) {
					bookList.remove(bookList.get(pos));
					pendingItem = null;
				} else {
					BookUrl info = (BookUrl) bookList.get(pos).data;
					// delete a book
					BookDataManager.getInstance().deleteBook(info.id);
					BookDataManager.getInstance().saveOrder(nbsToken);
					BookItem item = bookList.get(pos);
					bookList.remove(item);
				}
			}
		}
	}
	/**
	 * Does nothing for a null or empty list; otherwise it works on a new thread, and when
	 * deleteFiles is false each path is parsed but no file is touched.
	 */
	private void deleteBookFiles(final List<BookUrl> items, final boolean deleteFiles){
		if(items == null || items.size() == 0){
			return;
		}
		new Thread(){
			@Override
			public void run() {
				for(BookUrl info : items){
					// delete book's content file
					ArchivePath path = ArchivePath.parse(info.fullPath);
					if (deleteFiles) {
						String fileName = FileStorage.getFileName(path.path);
						// The online copy is deleted only when both a file name and a token exist;
						// the local file, any home-screen shortcut for it, and its ".koc" sibling
						// (same path with ".kot" replaced) are then deleted.
						if(fileName!=null && (nbsToken!=null)){
							FileStorage.delete(BookDataManager.getOnlineFilePath(BatchManageActivity.this, nbsToken, fileName));
						}
						FileStorage.delete(path.path);
						if (AndroidUtils.hasShortcut(BatchManageActivity.this, fileName)) {
							AndroidUtils.removeShortcut(BatchManageActivity.this, info.fullPath,fileName);
						}
						// delete the matching .koc file
						FileStorage.delete((path.path).replace(".kot", ".koc"));
					}
				}
			};
		}.start();
	}
	/**
	 * The adapter is created once and attached to whichever view showAsList picks; later calls
	 * hand it the same list object again and make the view redraw.
	 */
	public void setupAdapter() {
		if (bookList != null) {
			if (selectionAdapter == null) {
				selectionAdapter = new SelectableAdapter(
						this, bookList, showAsList,false);
				if(showAsList){
					listView.setAdapter(selectionAdapter);
				}else{
					gridView.setAdapter(selectionAdapter);
				}
			} else {
				selectionAdapter.setItems(bookList);
				selectionAdapter.notifyDataSetChanged();
				selectionAdapter.notifyDataSetInvalidated();
			}
		}
	}
}
