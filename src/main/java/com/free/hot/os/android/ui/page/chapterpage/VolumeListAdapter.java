/*
 * Binds a volume list to chapter rows, highlights one selected row and works out a paid or free
 * label for each row. The constructor loads a ChapterIndex for the current user, source and book
 * once. getView checks a volume's own flags first, then falls back to that index and then to
 * cached chapter files. updateVolumes swaps the data and selection, and list mode 2 skips the
 * label step.
 */
package com.free.hot.os.android.ui.page.chapterpage;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.R;
import com.free.hot.core.filetype.book.index.ChapterIndex;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSBookVolume;
import com.free.hot.os.android.model.nbs.NBSBookVolumeSet;
import com.free.hot.os.android.net.download.CacheFiles;

/**
 * 章节列表适配器
 */
public class VolumeListAdapter extends BaseAdapter
{
	private LayoutInflater inflater;

	private NBSBookVolumeSet volumes;

	private String bookId;

	private String bookSourceKey;

	/**
	 * Loaded once in the constructor; when it is null, only the cached-file check is used.
	 */
	private ChapterIndex purchaseChecker;

	private String nbsApiKey;

	private Context context;

	/**
	 * These hold color resource ids, resolved through getResources().getColor at bind time.
	 */
	private int defaultTextColor;

	private int freeTextColor;

	private int listMode;

	private int selectedIndex;

	private boolean highlightSelected;

	/**
	 * @param context
	 * @param volumes
	 *            章节列表
	 * @param bookId2
	 *            图书Id
	 * @param bookSourceKey2
	 *            图书源Id
	 * @param highlightSelected
	 *            是否高亮选中项
	 * @param selectedIndex
	 *            选中项的位置
	 */
	public VolumeListAdapter(Context context, NBSBookVolumeSet volumes,
			String bookId2, String bookSourceKey2, boolean highlightSelected,
			int selectedIndex)
	{
		// The nbsApi user name keys both the chapter index and the cache lookups.
		this.nbsApiKey = KJApplicationInfo.nbsApi.getUserName();
		this.defaultTextColor = R.color.text_color_6;
		this.freeTextColor = R.color.chapter_item_free;

		inflater = LayoutInflater.from(context);
		this.volumes = volumes;
		this.bookId = bookId2;
		this.bookSourceKey = bookSourceKey2;
		this.context = context;
		this.selectedIndex = selectedIndex;
		this.highlightSelected = highlightSelected;

		// 订阅时使用的快速检查器
		purchaseChecker = CacheFiles.loadChapterIndex(nbsApiKey, bookSourceKey2, bookId2);
	}

	public void setListMode(int listMode)
	{
		this.listMode = listMode;
	}

	public void updateVolumes(NBSBookVolumeSet volumes,
			boolean highlightSelected, int selectedIndex)
	{
		// Only replaces the fields; callers must call notifyDataSetChanged for the list to redraw.
		this.volumes = volumes;
		this.selectedIndex = selectedIndex;
		this.highlightSelected = highlightSelected;
	}

	@Override
	public int getCount()
	{
		return volumes.size();
	}

	@Override
	public Object getItem(int position)
	{
		if (volumes != null && volumes.size() > position)
		{
			return volumes.get(position);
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
		// do create view
		VolumeItemHolder holder = null;
		if (convertView == null)
		{
			holder = new VolumeItemHolder();
			convertView = inflater.inflate(R.layout.chapter_page_new_item,
					parent, false);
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
			holder = (VolumeItemHolder) convertView.getTag();
		}

		// do bind data
		NBSBookVolume volume = volumes.get(position);
		String shortTitle = volume.name;

		// Highlighting needs both the flag and a matching position, so selectedIndex alone does
		// not mark a row.
		if (highlightSelected && selectedIndex == position)
		{
			holder.nameView.setText(Html.fromHtml("<font color=#56768F>"
					+ shortTitle + "</font>"));
			holder.itemLayout
					.setBackgroundResource(R.color.chapter_light_background);
		}
		else
		{
			holder.nameView.setText(Html.fromHtml("<font color=#999999>"
					+ shortTitle + "</font>"));
			holder.itemLayout
					.setBackgroundResource(R.drawable.chapter_page_new_item_selector);
		}

		if (listMode != 2)
		{
			// Reset to the default color on every bind because a recycled row may still carry the
			// free color.
			holder.stateView.setTextColor(context.getResources().getColor(
					defaultTextColor));

			String stateText = "";
			// 是否已缓存
			boolean isPurchase = false;
			// purchaseType 1 is labeled free and iscp 1 paid. Otherwise the chapter counts as paid
			// if the index lists it or a cached file exists for it.
			if (volume.purchaseType == 1)
			{
				stateText = "[免费]";
				holder.stateView.setTextColor(context.getResources().getColor(
						freeTextColor));
			}
			else if (volume.iscp == 1)
			{
				stateText = "[已付费]";
			}
			else
			{
				// 先查找磁盘
				if (purchaseChecker != null)
				{
					isPurchase = purchaseChecker.contains(bookId,
							volume.index);
				}
				if (!isPurchase)
				{
					isPurchase = CacheFiles.isCached(context,
							nbsApiKey, bookSourceKey, bookId, volume.index);
				}

				if (isPurchase)
				{
					stateText = "[已付费]";
				}
			}
			holder.stateView.setText(stateText);
			// The label text is set but the view is kept GONE, so it takes no space in the row.
			holder.stateView.setVisibility(View.GONE);
		}

		return convertView;
	}

	public static class VolumeItemHolder
	{
		TextView nameView;

		TextView stateView;

		LinearLayout itemLayout;
	}

}
