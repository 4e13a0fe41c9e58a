/*
 * Shelf recommendation card showing one book, two buttons and an ad image. The second button
 * collects the book named by bookId into the user's cloud collection. collectBook first checks the
 * local cloud history. If the book is not there, it fetches the book detail and hands it to
 * cacheBook. cacheBook builds a path inside the user's directory and sends the collect request. A
 * confirmed collect shows a toast and fires the RefreshListener so the host can reload.
 */
package com.free.hot.os.android.ui.uicontrols.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.R;
import com.free.hot.cache.BookUrl;
import com.free.hot.cache.Bookmark2;
import com.free.hot.filetype.ArchivePath;
import com.free.hot.filetype.book.shelf.BookCollectItem;
import com.free.hot.filetype.book.shelf.BookCollectItemFactory;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSBookInfo;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.model.nbs.NBSLoginInfo;
import com.free.hot.os.android.net.account.LoadingDialog;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.download.BookActionHelper;
import com.free.hot.os.android.net.download.BookCollectRequest;
import com.free.hot.os.android.service.ReadingService;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.uicontrols.WebImageView;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.util.StringUtils;

import java.io.File;
import java.io.IOException;

/**
 * 书架引导页
 *
 */
public class GuideViewNew extends LinearLayout implements View.OnClickListener {
	private LinearLayout backLayout;

	private Context context;
	private WebImageView coverImage;
	private TextView titleText;
	private TextView detailText;
	private TextView authorText;
	private WebImageView adImage;
	private Button firstActionButton;
	private Button secondActionButton;
	/**
	 * Compared with cloud history ids and sent to the detail fetch; when empty, collectBook does
	 * nothing.
	 */
	private String bookId;

	public interface RefreshListener {
		public void onRefresh();
	}

	/**
	 * Notified only after the server answers a collect with the string "1".
	 */
	private RefreshListener refreshListener;

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	private String sourceType = "13";

	public GuideViewNew(Context context) {
		this(context, null);
	}

	public GuideViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.shelf_commend_view, null);
		addView(view);

		backLayout = (LinearLayout) view.findViewById(R.id.ll_back);
		coverImage = (WebImageView) view.findViewById(R.id.img);
		titleText = (TextView) view.findViewById(R.id.commend_book_title_txt);
		detailText = (TextView) view.findViewById(R.id.commend_book_detail_txt);
		authorText = (TextView) view
				.findViewById(R.id.commend_book_detail_author);
		firstActionButton = (Button) view
				.findViewById(R.id.commend_book_btn1);
		secondActionButton = (Button) view
				.findViewById(R.id.commend_book_btn2);
		adImage = (WebImageView) view.findViewById(R.id.ad_img);
		firstActionButton.setOnClickListener(this);
		secondActionButton.setOnClickListener(this);
		adImage.setOnClickListener(this);
		backLayout.setOnClickListener(this);
	}

	private static float coverWidth = 86.666664f;
	private static float coverRatio = 1.35f;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.commend_book_btn2) {
			// 添加到书架
			collectBook(2);
			ReadingService.onShelfCollectClick();
		} else if (id == R.id.commend_book_btn1 || id == R.id.ad_img) {
		} else if (id == R.id.ll_back) {
			if (sourceType.equals("11")) {
				if (!NetworkChecker.isNetworkAvailable(context)) {
					KJApplicationInfo.youNeedToOpenNet(context);
				} else {
					if (KJApplicationInfo.logined(context)) {

					}
				}
			}
		}
	}

	/**
	 * Mode 1 opens the book: from the cloud if already collected, otherwise by downloading it
	 * after fetching its detail. Any other mode collects it, or says it is already collected. The
	 * click handler passes 2.
	 */
	private void collectBook(final int mode) {
		// 收藏此书
		if (!StringUtils.isEmpty(bookId)) {
			if (isBookCollected()) {
				// 添加到书架
				if (mode == 1) {
					addBookToShelf(null, true);
				} else {
					ToastUtil2
							.show(context,
									context.getResources().getString(
											R.string.have_allready_collect));
				}
			} else {
				// The fetch shows a loading dialog. A result that is not an NBSBookInfo is ignored
				// without a message, while a failure shows the network-error toast.
				ResultCallback callback = new ResultCallback() {
					@Override
					public void onFinished(Object object) {
						if (object instanceof NBSBookInfo) {
							if (mode == 1) {
								addBookToShelf((NBSBookInfo) object, false);
							} else {
								// 收藏
								cacheBook((NBSBookInfo) object);
							}
						}
					}

					@Override
					public void onFailed(NBSError error) {
						ToastUtil2.show(
								context,
								context.getResources().getString(
										R.string.collect_net_error));
					}
				};
				KJApplicationInfo.nbsApi.fetchBookDetail(context, bookId, callback,
						new LoadingDialog(context, true));
			}
		}
	}

	private void cacheBook(NBSBookInfo BookInfo) {
		// Nothing happens, not even a toast, when NetworkChecker has no instance or no user name
		// is available.
		if (NetworkChecker.getInstance() != null) {
			BookCollectItem colletedBook = BookCollectItemFactory
					.fromBookInfo(BookInfo);
			String userName = KJApplicationInfo.nbsApi.getUserName();
			if (!StringUtils.isEmpty(userName)) {
				String userDir = BookDataManager
						.getRootDir()
						+ "/"
						+ userName;
				// The target is the book name plus ".kot" under the user's directory, e.g.
				// root/alice/Title.kot.
				String str = userDir
						+ "/" + BookInfo.name + ".kot";
				// A book name with segments such as "../" could resolve outside the user's
				// directory. Such paths get the error toast and return before any request is sent.
				if (!isInsideFolder(userDir, str)) {
					ToastUtil2.show(
							context,
							context.getResources().getString(
									R.string.collect_net_error));
					return;
				}
				str = ArchivePath.join(str, "0");
				BookUrl url = new BookUrl(str);
				// A fresh Bookmark2 gives the new entry its starting position before init.
				url.position = new Bookmark2();
				url.init();
				ResultCallback callback = new ResultCallback() {
					@Override
					public void onFinished(Object object) {
						// Only the exact string "1" counts as success; any other value, null
						// included, shows the error toast.
						if ((object instanceof String)
								&& ((String) object).equals("1")) {
							ToastUtil2.show(context, R.string.collect_success);
							if (refreshListener != null) {
								refreshListener.onRefresh();
							}
						} else {
							ToastUtil2.show(
									context,
									context.getResources().getString(
											R.string.collect_net_error));
						}
					}

					@Override
					public void onFailed(NBSError error) {
						ToastUtil2.show(
								context,
								context.getResources().getString(
										R.string.collect_net_error));

					}
				};
				BookCollectRequest.collect("cll", url, colletedBook, context,
						true, callback, BookInfo.cv, BookInfo.coid,
						BookInfo.rwy);
			}
		}
	}

	/**
	 * Canonical paths resolve "." and ".." first. The appended separator stops a sibling such as
	 * /r/alice2 from matching /r/alice, and it also makes the folder itself fail. An IOException
	 * counts as outside. Example: folder /r/alice and path /r/alice/../bob/x.kot become /r/alice
	 * and /r/bob/x.kot, which does not start with /r/alice/, so the result is false.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * When isExits is true, BookInfo is ignored, and bookId must parse as a long or Long.parseLong
	 * throws NumberFormatException; otherwise BookInfo goes to openBook.
	 */
	private void addBookToShelf(NBSBookInfo BookInfo, boolean isExits) {
		BookActionHelper downloadHelper = new BookActionHelper(context);
		if (isExits) { // 从云书架
			downloadHelper.openCloudBook(context,
					Long.parseLong(bookId), null, false);
		} else { // 下载
			downloadHelper.openBook(BookInfo);
		}
	}

	/**
	 * 判断选择的书是否已经收藏过
	 */
	private boolean isBookCollected() {
		// Linear scan comparing each history entry's id, as a string, with bookId; any exception
		// during the scan is treated as not collected.
		try {
			int count = KJApplicationInfo.cloudHistory.getCount();
			for (int i = 0; i < count; i++) {
				if (String.valueOf(KJApplicationInfo.cloudHistory.getItem(i).bookId).equals(bookId)) {
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	private String getUserName() {
		String userName = null;
		// 判断是否已登入
		if (KJApplicationInfo.nbsApi.getUserName() == null) {
			NBSLoginInfo loginInfo = BookDataManager.getInstance()
					.loadLogin();
			if (loginInfo != null) {
				userName = loginInfo.userName;
			}
		} else {
			userName = KJApplicationInfo.nbsApi.getUserName();
		}
		return userName;
	}
}
