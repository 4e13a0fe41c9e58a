/*
 * Adapts a list of BookItem entries into bookshelf views, using list-row layouts when localMode is
 * true and grid layouts when it is false. getView picks a creator by each item's type (0 book, 1
 * footer, anything else the advert/header view). It reuses a convertView only when the mode flag
 * stored in its holder matches the current localMode; otherwise it inflates a new view. A book
 * view is filled by bindBook, which sets the status label, then fills either local progress text
 * (offline items) or chapter and download info (online items), then the cover and title. setItems
 * can append a footer entry to the caller's list, so the adapter and the caller share that list.
 */
package com.free.hot.os.android.ui.uicontrols.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.R;
import com.free.hot.cache.BookRecord;
import com.free.hot.cache.BookUrl;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.UserProfileManageService;
import com.free.hot.os.android.net.download.CacheDownloader;
import com.free.hot.os.android.net.download.CacheTask;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.uicontrols.BookItem;
import com.free.hot.os.android.ui.uicontrols.WebImageView;
import com.free.hot.os.android.ui.view.RoundImageViewByXfermode;
import com.free.hot.os.android.util.DisplayUtil;
import com.free.hot.os.android.util.StringUtils;

import java.text.ParseException;
import java.util.List;

/**
 * The items list is shared with the caller and may be changed in place by setItems; getCount,
 * getItem and getView all read it directly.
 */
@SuppressLint("HandlerLeak")
public class BookshelfAdapter extends BaseAdapter {

	private Context context;

	private final int headerLayout = R.layout.ctrl_bookshelf_list_item_header_view_v5;

	private final int bookLayout = R.layout.ctrl_bookshelf_list_item_v5;

	private final int cloudFootLayout = R.layout.ctrl_bookshelf_cloud_foot_item;

	private final int gridItemLayout = R.layout.ctrl_bookshelf_grid_item_v5_xlarge;

	private final int gridFootLayout = R.layout.ctrl_bookshelf_grid_foot_item_v5;

	private final int gridFootLargeLayout = R.layout.ctrl_bookshelf_grid_foot_item_v5_large;

	/**
	 * Cover width in dp for list rows; adjustCoverSize turns it into pixels and derives the height
	 * from coverRatio.
	 */
	private static float coverWidth = 63.3333333333333f;// 63.33333
	private static float coverRatio = 1.35f;

	/**
	 * Public and checked on every getView call, so changing it makes recycled views of the other
	 * mode be re-inflated rather than reused.
	 */
	public boolean localMode;

	protected List<BookItem> items;
	private LayoutInflater inflater;

	/**
	 * Raw pixel width, used only to choose between the two grid footer layouts.
	 */
	private int screenWidth;

	public boolean showFooter = false;

	public BookshelfAdapter(Context context, List<BookItem> items, boolean localMode, boolean showPlus) {
		super();
		this.context = context;
		this.localMode = localMode;
		// showFooter must be set before setItems runs, or the constructor would not append the
		// footer entry.
		this.showFooter = showPlus;
		setItems(items);

		inflater = LayoutInflater.from(this.context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
	}

	/**
	 * Keeps the given list by reference; when showFooter is set it appends a type 1, code 1000
	 * footer item to that same list.
	 */
	public void setItems(List<BookItem> items) {
		this.items = items;
		if (showFooter) {
			BookItem footItem = new BookItem();
			footItem.type = 1;
			footItem.code = 1000;
			// Skips the append when the last entry already has code 1000, so calling setItems
			// again with the same list does not add a second footer.
			if (this.items.size() > 0) {
				if (this.items.get(this.items.size() - 1).code != 1000) {
					this.items.add(footItem);
				}
			} else {
				this.items.add(footItem);
			}
		}
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions at or past the end yield null instead of throwing.
		return (items != null && items.size() > position) ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * This reports one type for each value getItemViewType returns.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Book entries give 0, footer entries give 1 and the rest give 2. The footer counts when it is
	 * the last entry and carries code 1000, which matches what setItems appends.
	 */
	public int getItemViewType(int position) {
		// The footer test runs first, so a trailing code 1000 entry maps to 1 whatever its type
		// field holds.
		if (showFooter && position == items.size() - 1 && items.get(position).code == 1000)
			return 1;
		BookItem item = items.get(position);
		// A null entry, or a type other than 0 or 1, falls through to 2.
		if (item != null && (item.type == 0 || item.type == 1))
			return item.type;

		return 2;
	}

	private View createAdView(ViewGroup parent) {
		AdViewHolder holder = new AdViewHolder();
		// Stores the mode this view was built for so getView can detect a mode switch and rebuild.
		holder.cloudMode = localMode;
		View v;
		if (localMode) {
			v = inflater.inflate(headerLayout, parent, false);
			holder.advertLayout = (RelativeLayout) v.findViewById(R.id.rlAdvert);
			holder.title = (TextView) v.findViewById(R.id.tv_title);
			holder.desc = (TextView) v.findViewById(R.id.tv_desc);
			holder.advertImage = (RoundImageViewByXfermode) v.findViewById(R.id.advert_view);
			holder.progressBar = (ProgressBar) v.findViewById(R.id.progressbar_head);
		} else {
			v = inflater.inflate(gridItemLayout, parent, false);
			holder.advertLayout = (RelativeLayout) v.findViewById(R.id.rlAdvert);
			holder.image = (WebImageView) v.findViewById(R.id.img);
			holder.title = (TextView) v.findViewById(R.id.text);
			holder.updateButton = (ImageView) v.findViewById(R.id.btn_update);
			holder.progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
		}
		v.setTag(holder);
		return v;
	}

	protected View createBookView(ViewGroup parent, BookItem item) {
		BookViewHolder holder = new BookViewHolder();
		View v;
		if (localMode) {
			v = inflater.inflate(bookLayout, parent, false);
			// In list mode the holder is filled through bindCloudViews, which sets cloudLayout to
			// true; grid mode uses bindLocalViews, which sets it to false, so cloudLayout equals
			// localMode for a freshly built book view.
			holder.bindCloudViews((WebImageView) v.findViewById(R.id.img), (TextView) v.findViewById(R.id.tv_title),
					(TextView) v.findViewById(R.id.tv_desc), 
					(TextView) v.findViewById(R.id.tv_status),
					(TextView) v.findViewById(R.id.tv_update_type), (ProgressBar) v.findViewById(R.id.progressbar),
					(TextView) v.findViewById(R.id.tv_book_type),
					(CheckBox) v.findViewById(R.id.seleter));
			holder.bookCover = (ImageView) v.findViewById(R.id.book_cover);
		} else {
			v = inflater.inflate(gridItemLayout, parent, false);
			holder.bindLocalViews((WebImageView) v.findViewById(R.id.img), (TextView) v.findViewById(R.id.text),
					(ImageView) v.findViewById(R.id.btn_update), (ProgressBar) v.findViewById(R.id.progressbar),
					(ImageView) v.findViewById(R.id.newState),
					(TextView) v.findViewById(R.id.tv_status),(TextView) v.findViewById(R.id.tv_book_type),
					(CheckBox) v.findViewById(R.id.seleter));
		}

		// Remembers the most recently created book holder.
		currentHolder = holder;
		// Binding failures are printed and swallowed, so the inflated view is still tagged and
		// returned.
		try {
			bindBook(item, holder);
		} catch (Exception e) {
			e.printStackTrace();
		}

		v.setTag(holder);

		return v;
	}

	/**
	 * Sets the status label first, then the progress text, because in list mode bindProgressText
	 * replaces the label that bindStatus chose for offline items.
	 */
	private void bindBook(BookItem item, BookViewHolder holder) {
		BookUrl bouk;
		// If item.data is not a BookUrl the cast throws and the method returns before touching the
		// holder; a null data skips status and progress but still sets cover and title.
		try {
			bouk = (BookUrl) item.data;
		} catch (Exception e) {
			// item data is not a book: leave the view as it is
			return;
		}
		if(bouk!=null){
			bindStatus(bouk, item, holder, localMode);
			if (!item.online) {
				bindProgressText(bouk, holder, item.upgradeType);	
			} else {
				bindChapterInfo(bouk, holder);
			}
		}

		if (localMode) {
			adjustCoverSize(holder);
		}
		
		// The item's drawable is set first; a non-empty coverUrl then starts loadImage on the same
		// view.
		holder.cover.setImageDrawable(item.cover);
		
		if (!StringUtils.isEmpty(item.coverUrl)) {
			holder.cover.loadImage(item.coverUrl, 320);
		}

		String subtitle = item.title;
		holder.subtitle.setText(subtitle);
	}

	private View createFootView(ViewGroup parent) {
		// The holder's cloudLayout keeps its default of false here, and getView compares it with
		// localMode when reusing a footer view.
		BookViewHolder holder = new BookViewHolder();

		View v;
		if (localMode) {
			v = inflater.inflate(cloudFootLayout, parent, false);
			holder.bookCover = (ImageView) v.findViewById(R.id.iv_add_bg);
		} else {
			// For example, a 720 px wide screen gets the large footer layout and a 480 px one the
			// regular layout.
			int layout = screenWidth >= 640 ? gridFootLargeLayout : gridFootLayout;
			v = inflater.inflate(layout, parent, false);
		}
		v.setTag(holder);

		return v;
	}

	/**
	 * Expects the cover's parent to be a RelativeLayout. If dpToPx returned 190 px, the height
	 * would be (int)(190 × 1.35) = 256 px.
	 */
	private void adjustCoverSize(BookViewHolder holder) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
		params.width = DisplayUtil.dpToPx(context, coverWidth);
		params.height = (int) ((float) params.width * coverRatio);
		holder.cover.setLayoutParams(params);
	}

	public static class AdViewHolder {
		public TextView title;
		public TextView desc;
		public RoundImageViewByXfermode advertImage;
		public WebImageView image;
		public ImageView updateButton;
		public ProgressBar progressBar;
		public RelativeLayout advertLayout;
		public boolean cloudMode;
	}

	public static class BookViewHolder {
		public WebImageView cover;
		public TextView descView, progressText, subtitle, updateType, statusView;
		public ProgressBar localProgress, downloadBar;
		public ImageView bookCover;
		public ImageView statusIcon, updateIcon;
		public boolean cloudLayout;
		public CheckBox selectBox;

		public void bindCloudViews(WebImageView cover, TextView subtitle, TextView descView, TextView progressText,
				 TextView statusView, ProgressBar downloadBar,TextView updateType,CheckBox selectBox) {
			this.cloudLayout = true;
			this.cover = cover;
			this.subtitle = subtitle;
			this.descView = descView;
			this.progressText = progressText;
			this.statusView = statusView;
			this.downloadBar = downloadBar;
			this.updateType = updateType;
			this.selectBox = selectBox;
		}

		public void bindLocalViews(WebImageView cover, TextView subtitle, ImageView statusIcon,
				ProgressBar localProgress, ImageView updateIcon, TextView progressMsg,
				TextView updateType,CheckBox selectBox) {
			this.cloudLayout = false;
			this.cover = cover;
			this.subtitle = subtitle;
			this.statusIcon = statusIcon;
			this.progressText = progressMsg;
			this.updateIcon = updateIcon;
			this.localProgress = localProgress;
			this.updateType = updateType;
			this.selectBox = selectBox;
		}
	}

	protected BookViewHolder currentHolder = null;
	UserProfileManageService.ProfileChangedListener profileListener = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		try {
			BookItem item = items.get(position);
			if (item != null) {
				int type = item.type;
				// With no view to recycle, a new one is inflated by type; a new book view is bound
				// inside createBookView.
				if (v == null) {
					if (type == 0) {
						v = createBookView(parent, item);
					} else {
						if (type == 1) {
							v = createFootView(parent);
						} else {
							v = createAdView(parent);
						}
					}
				} else {
					// A recycled book view is rebuilt only when its holder was made for the other
					// mode, then always rebound with the new item.
					if (type == 0) {
						BookViewHolder holder = (BookViewHolder) v.getTag();
						if (holder.cloudLayout != localMode) {
							v = createBookView(parent, item);
							holder = (BookViewHolder) v.getTag();
						}
						bindBook(item, holder);
					} else if (type == 1) {
						BookViewHolder holder = (BookViewHolder) v.getTag();
						if (holder.cloudLayout != localMode) {
							v = createFootView(parent);
							holder = (BookViewHolder) v.getTag();
						}
					} else {
						// Advert views are inflated but never filled with item data here.
						AdViewHolder holder = (AdViewHolder) v.getTag();
						if (holder.cloudMode != localMode) {
							v = createAdView(parent);
							holder = (AdViewHolder) v.getTag();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
	/*
	 * 获取缓存图书的信息
	 */
	private void bindChapterInfo(BookUrl bouk, BookViewHolder holder) {
		// Looks up the stored record for the current user; with no record nothing in the row is
		// changed.
		String userId = KJApplicationInfo.nbsApi.getUserId();
		BookRecord bookRecord = BookDataManager.getInstance().getBookRecord(userId, bouk.bookId);
		try {
			if (bookRecord != null) {
				// 默认处理
				holder.updateType.setVisibility(View.GONE);

				if (localMode) {
					int endChapter;// 总章数
					// 获取章数
					if (StringUtils.isEmpty(bookRecord.vct)) {

						// An empty vct makes the chapter count come from countVolumes; otherwise
						// vct is parsed, and a non-numeric vct throws past this method's
						// ParseException catch.
						endChapter = BookDataManager.init(context).countVolumes(
								(int) bookRecord.netBookId, userId);
					} else {
						endChapter = Integer.parseInt(bookRecord.vct);
					}

					String state = bookRecord.es;
					// A null or "e" state is shown as finished; an onlineBookType of "2" shows the
					// total chapters and the locally held count instead.
					if (state == null || state.equals("e")) {
						if ("2".equals(bookRecord.onlineBookType)) {
							holder.descView.setText("总章节" + endChapter + "章   "
									+ "本地已有" + bookRecord.downCount + "章   ");
						} else {
							holder.descView.setText("已完结：共计" + endChapter + "章 ");
						}
					} else {
						// A bad update time is caught here alone, leaving the description
						// unchanged while the download and reading parts still run.
						try {
							if (!"2".equals(bookRecord.onlineBookType)) {
								String updateDate = StringUtils.formatTimeAgo(
										StringUtils.shiftBackEightHours(bouk.dateFormat.parse(bookRecord.volumeUpdateTime)));
								holder.descView.setText(updateDate + "更新：" + "第"
										+ endChapter + "章 ");
							} else {
								holder.descView.setText("总章节" + endChapter + "章   "
										+ "本地已有" + bookRecord.downCount + "章   ");
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// A pending CacheTask for this book replaces the reading text with a progress bar
				// of task.finished out of task.total.
				CacheTask task = CacheDownloader.getTask(String.valueOf(bouk.bookId));
				if (task != null) {
					if (localMode) {
						holder.downloadBar.setVisibility(View.VISIBLE);
						holder.downloadBar.setMax(task.total);
						holder.downloadBar.setProgress(task.finished);
					} else {
						holder.localProgress.setVisibility(View.VISIBLE);
						holder.localProgress.setMax(task.total);
						holder.localProgress.setProgress(task.finished);
					}
					holder.progressText.setText("图书下载中...");
				} else {
					if (localMode) {
						// INVISIBLE rather than GONE keeps the bar's space in the row.
						holder.downloadBar.setVisibility(View.INVISIBLE);
						
					} else {
						holder.localProgress.setVisibility(View.INVISIBLE);
					}
					if (StringUtils.isEmpty(bouk.lastReadDate)) {
						holder.progressText.setText("尚未阅读");
					} else {
						String lastRead = bouk.lastReadDate;
						lastRead = StringUtils.formatTimeAgo(bouk.dateFormat
								.parse(lastRead));;
						
						// lastVolumeIndex is zero-based, so "4" is shown as chapter 5; index 0
						// with no saved chapter name is treated as unread.
						if (bookRecord.lastVolumeIndex != null) {
							int chapterIndex = Integer.parseInt(bookRecord.lastVolumeIndex);
							if (chapterIndex == 0 && (bouk.position == null || StringUtils.isEmpty(bouk.position.chapterName.toString()))) {
								holder.progressText.setText("尚未阅读");
							} else {
								lastRead = lastRead + "  阅读至"
										+ (chapterIndex + 1) + "章";
									// In grid mode the time-ago part is dropped, so "4" becomes
									// "已读5章".
									lastRead = !localMode ?"已读"	+ (chapterIndex+1) + "章":lastRead;
									holder.progressText.setText(lastRead);
							}
						}
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Status codes: 0 new, 1 download, 2 local, 3 and others no label, 4 third, 5 recommend. With
	 * cloud set, resid is a string shown in statusView with colorId; otherwise it is a drawable
	 * for statusIcon.
	 */
	private  void setStatusLabel(BookViewHolder holder, int status, boolean cloud) {
		if (!cloud) {
			// Hides the update icon first so a recycled grid cell does not keep it; only status 0
			// shows it again.
			holder.updateIcon.setVisibility(View.GONE);
		}
		// -1 marks "no label" and makes the chosen view GONE.
		int resid = -1;
		int colorId = R.color.shelf_list_item_localtype;
		switch (status) {
			case 0: // new, 新书
				if (cloud) {
					resid = R.string.shelf_book_status_new;
					colorId = R.color.shelf_list_item_newtype;
				} else {
					holder.updateIcon.setVisibility(View.VISIBLE);
				}
				break;
			case 1: // download
				if (cloud) {
					resid = R.string.shelf_book_status_offline;
				} else {
					resid = R.drawable.shelf_lable_download;
				}
				break;
			case 2: // local
				if (cloud) {
					resid = R.string.shelf_book_status_local;
				} else {
					resid = R.drawable.shelf_lable_local;
				}
				break;
			case 3:
				break;
			case 4: // third
				if (cloud) {
					resid = R.string.shelf_book_status_third;
				} else {
					resid = R.drawable.shelf_lable_third;
				}
				break;
			case 5: // recommend
				if (cloud) {
					resid = R.string.shelf_book_status_recommend;
					colorId = R.color.shelf_list_item_newtype;
				} else {
					resid = R.drawable.shelf_lable_recommend;
				}
				break;
			default: // no label
		}

		if (cloud) {
			if (resid != -1) {
				holder.statusView.setText(resid);
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setTextColor(context.getResources().getColor(colorId));
			} else {
				holder.statusView.setVisibility(View.GONE);
			}
		} else {
			if (resid != -1) {
				holder.statusIcon.setVisibility(View.VISIBLE);
				holder.statusIcon.setImageResource(resid);
			} else {
				holder.statusIcon.setVisibility(View.GONE);
			}
		}
	}

	private void bindProgressText(BookUrl bouk, BookViewHolder holder, String upgradeType) {
		StringBuilder msg = new StringBuilder("");
		// List mode always shows the local label and a fixed description; progress text is the
		// time since the last read, plus the chapter name when one is saved.
		if (localMode) {
			holder.descView.setText("本地书籍  无章节信息");
			holder.statusView.setTextColor(context.getResources().getColor(R.color.shelf_list_item_localtype));
			holder.statusView.setText(R.string.shelf_book_status_local);
			holder.statusView.setVisibility(View.VISIBLE);

			if (StringUtils.isEmpty(bouk.lastReadDate)) {
				msg.append("尚未阅读");
			} else {
				try {
					if (StringUtils.isEmpty(bouk.position.chapterName.toString())) {
						msg.append(StringUtils.formatTimeAgo(bouk.dateFormat
								.parse(bouk.lastReadDate))).append(" 阅读过");
					} else {
						msg.append(StringUtils.formatTimeAgo(bouk.dateFormat
								.parse(bouk.lastReadDate)))
								.append(" 阅读至")
								.append(bouk.position.chapterName
										.toString());
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		} else {
			if (!StringUtils.isEmpty(bouk.lastReadDate)) {
				if (bouk.position != null && bouk.position.readPercent > 0) {
					// readPercent is a fraction; 0.256 is shown as "已读25.6%".
					msg.append("已读").append(String.format("%.1f%%", bouk.position.readPercent * 100));
				} else {
					msg.append("尚未阅读");
				}
			} else {
				msg.append("尚未阅读");
			}
		}
		holder.progressText.setText(msg.toString());

		// A non-empty upgradeType is shown upper-cased, otherwise the view is hidden.
		if (!StringUtils.isEmpty(upgradeType)) {
			holder.updateType.setVisibility(View.VISIBLE);
			holder.updateType.setText(upgradeType.toUpperCase());
		} else {
			holder.updateType.setVisibility(View.GONE);
		}
	}

	/**
	 * The localMode parameter shadows the field and is passed as the cloud flag to setStatusLabel.
	 */
	private void bindStatus(BookUrl bouk, BookItem item, BookViewHolder holder, boolean localMode) {
		// Bit 0x1, bit 0x10 and bit 0x2 of flags are tested. For example, flags 0x11 with source 1
		// gives gz=1, zq=0x10, ls=0, so the second branch chooses status 1.
		int gz = item.flags & 1;
		int zq = item.flags & 0x10;
		int ls = item.flags & 0x2;

		// Source 3 always wins and gets status 4, whatever the flags hold.
		if (bouk.source == 3) {
			setStatusLabel(holder, 4, localMode);
		} else {
			if (gz != 0 && ls != 0 && bouk.source != 2) {
				setStatusLabel(holder, 0, localMode);
			} else if (gz != 0 && (zq != 0) && bouk.source != 2) {
				setStatusLabel(holder, 1, localMode);
			} else {
				if ((zq != 0) && bouk.source == 2) {
					setStatusLabel(holder, 2, localMode);
				}else if (!item.online) {
						setStatusLabel(holder, 2, localMode);
				}else {
					setStatusLabel(holder, 3, localMode);
				}
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {

		super.notifyDataSetChanged();
	}
}
