/*
 * Shows a book's chapter list built from Bookmark2 entries and lets the reader regenerate it by a
 * chosen heading character. loadChapters stores the list and reading position. It then calls
 * refresh, which builds the generate-menu titles, finds the row holding the reading position and
 * binds ChapterAdapter, and then showGenerateMenu, which opens the drop-down. Picking a menu entry
 * goes through onSelect to generateChapters, which scans the book on a background thread, replaces
 * chapters and saves them on the shared document, then messages generateHandler to redraw on the
 * handler's thread. Tapping a row stores selectedChapter2 and notifies the listener, and
 * saveChoice hands it back through the bundle.
 */
package com.free.hot.os.android.ui.page.chapterpage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.base.R;
import com.free.hot.cache.Bookmark2;
import com.free.hot.cache.ViewerController;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.uicontrols.LoadingDialog;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.util.ListUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

public class ChapterListPage extends NewChapterPage
{

	/**
	 * Non-null once a generation has started; generateHandler ignores messages while it is still
	 * null.
	 */
	protected LoadingDialog progressDialog;

	// 最近生成的小节切分项
	protected ArrayList<Bookmark2> chapters;

	protected String bookId2;

	protected String bookSourceId;

	protected Bookmark2 selectedChapter2;

	/**
	 * When false, generateChapters does nothing, so menu picks cannot rebuild the list.
	 */
	protected boolean generatable = true;

	/**
	 * Reading offset compared with each Bookmark2.position; a negative value leaves the
	 * highlighted row unchanged.
	 */
	protected long currentPosition = -1;

	private ChapterAdapter adapter;

	private ArrayList<String> menuTitles;

	/**
	 * Order matters: onSelect maps a drop-down position straight to the resource id at that index,
	 * and refresh builds the menu titles in the same order.
	 */
	private int[] generateMenuResIds = new int[] {
			R.string.chapter_dlg_menu_item_gen_by_volume,
			R.string.chapter_dlg_menu_item_gen_by_chapter,
			R.string.chapter_dlg_menu_item_gen_by_section,
			R.string.chapter_dlg_menu_item_gen_by_part,
			R.string.chapter_dlg_menu_item_gen_by_jie };

	private Context context2;

	/**
	 * Row drawn highlighted by ChapterAdapter; -1 means no row.
	 */
	private int selectedIndex = -1;

	public ChapterListPage(Context context)
	{
		super(context);

		context2 = context;
	}

	/**
	 * @param items
	 * @param currentPosition
	 *            当前阅读的位置（要展示选中效果的）
	 */
	public void loadChapters(ArrayList<Bookmark2> items, boolean generatable,
			long currentPosition, String bookId2, String bookSourceId)
	{
		initViews();

		this.chapters = items;
		this.generatable = generatable;
		this.bookId2 = bookId2;
		this.bookSourceId = bookSourceId;

		this.currentPosition = currentPosition;

		// 必须禁用下拉刷新
		chapterListView.setMode(PullToRefreshBase.Mode.DISABLED);

		// refresh must run before showGenerateMenu because it builds the menuTitles list the menu
		// shows.
		refresh();
		showGenerateMenu();
	}

	@Override
	public void refresh()
	{
		// 生成菜单项数据
		menuTitles = new ArrayList<String>();
		for (int i = 0; i < generateMenuResIds.length; i++)
		{
			menuTitles.add(context2.getResources().getString(
					generateMenuResIds[i]) + "");
		}

		if (chapters != null)
		{
			Bookmark2 bookmark;
			Bookmark2 nextBookmark;
			for (int i = 0; i < chapters.size(); i++)
			{
				bookmark = chapters.get(i);
				// Picks the last chapter starting at or before currentPosition. For starts 0, 100
				// and 250 with position 120, row 0 is skipped because 100 is not past 120, and row
				// 1 wins because 250 is. A position of 300 reaches the last row, which has no next
				// entry, so that row is selected.
				if (currentPosition >= 0)
				{
					if (bookmark.position <= currentPosition)
					{

						nextBookmark = null;
						if (i + 1 < chapters.size())
						{
							nextBookmark = chapters.get(i + 1);
						}
						if (nextBookmark != null
								&& nextBookmark.position > currentPosition)
						{
							selectedIndex = i;
							break;
						}
						else if (nextBookmark == null)
						{
							selectedIndex = chapters.size() - 1;
							break;
						}
					}
				}
			}

		}

		refreshAdapter();
	}

	protected void refreshAdapter()
	{
		if (adapter == null)
		{
			adapter = new ChapterAdapter();
			chapterListView.setAdapter(adapter);
		}
		else
		{
			adapter.notifyDataSetChanged();
		}

		setSelectionItem(selectedIndex);
	}

	protected void showGenerateMenu()
	{
		updateChapterCount();
		showDropDown(menuTitles, "", -1, true);
	}

	/**
	 * Keeps the last non-empty size, so an empty or null list leaves the previous count in the
	 * title.
	 */
	private int chapterCount;

	private void updateChapterCount()
	{
		// The title resource is a format string that receives the chapter count.
		String title = context2.getString(R.string.chapter_dlg_title);
		if (ListUtil.isNotEmpty(chapters))
		{
			chapterCount = chapters.size();
		}
		setChapterCount(String.format(title, chapterCount));
	}

	/**
	 * 根据规则生成章节
	 * 
	 * @param index
	 */
	public void generateChapters(int index)
	{
		// index is a string resource id from generateMenuResIds, not a menu position. Each id
		// selects the heading character passed with '第' to findAllChapter, and an unknown id
		// returns before any dialog is shown.
		if (generatable)
		{
			char ch;
			if (index == R.string.chapter_dlg_menu_item_gen_by_volume)
			{
				ch = '卷';
			}
			else if (index == R.string.chapter_dlg_menu_item_gen_by_chapter)
			{
				ch = '章';
			}
			else if (index == R.string.chapter_dlg_menu_item_gen_by_section)
			{
				ch = '回';
			}
			else if (index == R.string.chapter_dlg_menu_item_gen_by_part)
			{
				ch = '集';
			}
			else if (index == R.string.chapter_dlg_menu_item_gen_by_jie)
			{
				ch = '节';
			}
			else
			{
				return;
			}

			// Shown on the calling thread before the worker starts; only generateHandler dismisses
			// it.
			progressDialog = LoadingDialog.showProgress(context2, null,
					context2.getString(R.string.tips_wait_for_generate_chapter), true, false);
			final char typeCode = ch;
			new Thread()
			{

				@Override
				public void run()
				{
					try
					{
						// Runs off the UI thread and replaces chapters; the adapter reads the new
						// list only after the handler message arrives.
						chapters = (ArrayList<Bookmark2>) ViewerController
								.findAllChapter(BookDataManager.getInstance(),
										bookId2, '第', typeCode);
						// When a document is open, the new bookmarks are set on it and its
						// bookmark cache is saved.
						if (KJApplicationInfo.doc != null)
						{
							KJApplicationInfo.doc.setBookmarks(chapters);
							KJApplicationInfo.doc.saveBookmarkCache();

						}
						// what 1 reports success and 0 an Error thrown during the scan; only Error
						// subclasses are caught here, not Exceptions.
						generateHandler.sendEmptyMessage(1);
					}
					catch (Error e)
					{
						generateHandler.sendEmptyMessage(0);
					}
				}

			}.start();
		}
	}

	// 按规则排版
	private Handler generateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
				updateChapterCount();
				refreshAdapter();
				if (msg.what == 0)
				{
					ToastUtil2.show(context2, R.string.tips_generate_chapter_failed);
				}
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index,
			long id)
	{
		ListView listView = (ListView) chapterListView.getRefreshableView();
		// A header row shifts adapter positions by one, so the raw index is moved back to a
		// chapters index; index 0 is left as it is.
		if (listView.getHeaderViewsCount() > 0)
		{
			if (index > 0)
			{
				index--;
			}
		}

		if (index >= 0 && chapters != null)
		{
			selectedChapter2 = chapters.get(index);
			if (chapterListener != null)
			{
				chapterListener.onChapterSelected();
			}
		}
	}

	@Override
	public void onSelect(int position)
	{
		generateChapters(generateMenuResIds[position]);
	}

	class ChapterAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return chapters == null ? 0 : chapters.size();
		}

		@Override
		public Object getItem(int position)
		{
			if (chapters != null && chapters.size() > position)
			{
				return chapters.get(position);
			}

			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ChapterItemHolder holder = null;
			if (convertView == null)
			{
				holder = new ChapterItemHolder();
				convertView = LayoutInflater.from(context2).inflate(
						R.layout.chapter_page_new_item, parent, false);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_chapter_name);
				holder.stateView = (TextView) convertView
						.findViewById(R.id.tv_chapter_state);
				holder.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.layout);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ChapterItemHolder) convertView.getTag();
			}

			// The selectedIndex row gets the highlight text color and light background, and every
			// other row the grey text and item selector. Both are set on each bind because
			// convertView is recycled.
			String name = chapters.get(position).content.toString();
			if (position == selectedIndex)
			{
				holder.nameView.setText(Html.fromHtml("<font color=#56768F>"
						+ name + "</font>"));
				holder.itemLayout
						.setBackgroundResource(R.color.chapter_light_background);
			}
			else
			{
				holder.nameView.setText(Html.fromHtml("<font color=#999999>"
						+ name + "</font>"));
				holder.itemLayout
						.setBackgroundResource(R.drawable.chapter_page_new_item_selector);
			}

			return convertView;
		}
	}

	public static class ChapterItemHolder
	{
		TextView nameView;

		TextView stateView;

		LinearLayout itemLayout;
	}

	@Override
	public int saveChoice(Bundle bundle)
	{
		// Returns -1 after putting the tapped chapter under OP_CHOOSE, and 0 when nothing was
		// tapped.
		int result = 0;
		if (selectedChapter2 != null)
		{
			bundle.putSerializable("OP_CHOOSE", selectedChapter2);
			result = -1;
		}
		return result;
	}
}
