/*
 * Hosts three pages built in code in a ViewPager and keeps all of them alive. Every way of
 * switching pages goes through selectPage, which ignores indices outside the adapter. It publishes
 * a shelf refresh hook in KJApplicationInfo.nbookShelfPage and registers a broadcast receiver and
 * an EventBus subscriber, and onDestroy undoes all three. onResume refreshes the shelf, its red
 * dot and the user page each time the screen returns. onActivityResult puts a file chosen in the
 * file browser (request 109) on the shelf and opens it in the reader.
 */
package com.free.hot.novel.newversion.activity.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.free.hot.cache.BookUrl;
import com.free.hot.novel.newversion.adapter.ViewPagerAdapter;
import com.free.hot.novel.newversion.image.UpgradeChecker;
import com.free.hot.novel.newversion.ui.BookCityPageNew;
import com.free.hot.novel.newversion.ui.BookShelfMorePopupWindow;
import com.free.hot.novel.newversion.ui.BookShelfPage;
import com.free.hot.novel.newversion.ui.MainTitleLayout;
import com.free.hot.novel.newversion.ui.MainUserMessagePage;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.data.ReadHistoryData;
import com.free.hot.os.android.ui.activity.Splash2Activity;
import com.free.hot.os.android.ui.page.ReaderLauncher;
import com.ikan.novel.R;
import com.zh.base.event.TabSelectEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: the bookshelf, the book city and the user page side by side in a pager. The
 * page shown is chosen by the title bar tabs, by the "select_position" extra ("11" bookshelf,
 * "12" book city), by the "to_book_city" broadcast and by a TabSelectEvent. Created by the
 * launcher, it opens the splash on top of itself; the guide and login screens open it without.
 */
public class MainActivity extends Activity {
	/**
	 * Page indices; they must match the order in which onCreate adds the pages to the pager:
	 * shelf, city, user.
	 */
	public static final int PAGE_BOOK_SHELF = 0;
	public static final int PAGE_BOOK_CITY = 1;
	public static final int PAGE_USER = 2;

	/**
	 * Read by selectFromIntent; its value is a string code ("11", "12"), not a page index.
	 */
	public static final String EXTRA_SELECT_POSITION = "select_position";
	public static final String ACTION_TO_BOOK_CITY = "to_book_city";
	/**
	 * Request code for the splash; onActivityResult acts only on 109, so the splash result changes
	 * nothing.
	 */
	private static final int REQUEST_SPLASH = 1;

	private ViewPager viewPager;
	private BookShelfPage bookShelfPage;
	private BookCityPageNew bookCityPage;
	private MainUserMessagePage userPage;

	/**
	 * Kept as a field so the same instance can be unregistered in onDestroy.
	 */
	private final BroadcastReceiver toBookCityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			selectPage(PAGE_BOOK_CITY);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KJApplicationInfo.initActivityEnv(this, 0);
		UpgradeChecker.checkFirstUpgradeToday();
		setContentView(R.layout.start_home_main);
		viewPager = (ViewPager) findViewById(R.id.start_home_pager);

		bookShelfPage = new BookShelfPage(this);
		bookCityPage = new BookCityPageNew(this);
		userPage = new MainUserMessagePage(this);
		List<View> pages = new ArrayList<View>();
		pages.add(bookShelfPage);
		pages.add(bookCityPage);
		pages.add(userPage);
		viewPager.setAdapter(new ViewPagerAdapter(pages));
		// A limit equal to the page count keeps all three pages attached, so switching tabs never
		// rebuilds a page or loses its state.
		viewPager.setOffscreenPageLimit(pages.size());

		bookShelfPage.setMainTitleLayoutOnFunListener(new MainTitleLayout.OnFunListener() {
			@Override
			public void onMore() {
				// The popup is anchored at the shelf's more view, and its choices go to
				// moreListener.
				new BookShelfMorePopupWindow(MainActivity.this, moreListener).show(bookShelfPage.getMoreView());
			}

			@Override
			public void toBookShelf() {
				selectPage(PAGE_BOOK_SHELF);
			}

			@Override
			public void toBookCity() {
				selectPage(PAGE_BOOK_CITY);
			}
		});

		// The reader and the downloads refresh the shelf through the application info.
		KJApplicationInfo.ShelfPage shelf = new KJApplicationInfo.ShelfPage() {
			@Override
			public void refresh() {
				if (bookShelfPage != null) {
					bookShelfPage.refreshBookShelfList();
				}
			}
		};
		shelf.shelfView = shelf;
		// This static hook is cleared in onDestroy so later refresh calls do not reach a destroyed
		// activity's shelf.
		KJApplicationInfo.nbookShelfPage = shelf;

		// The broadcast comes from the app itself, so the receiver is not exported.
		if (Build.VERSION.SDK_INT >= 33) {
			// The three-argument form with RECEIVER_NOT_EXPORTED exists only from API 33; older
			// versions use the two-argument form.
			registerReceiver(toBookCityReceiver, new IntentFilter(ACTION_TO_BOOK_CITY), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(toBookCityReceiver, new IntentFilter(ACTION_TO_BOOK_CITY));
		}
		EventBus.getDefault().register(this);

		// Runs after the pager has its adapter, because selectPage reads the adapter's count.
		selectFromIntent(getIntent());
		// A null savedInstanceState keeps a recreated activity, for example after a configuration
		// change, from showing the splash a second time.
		if (savedInstanceState == null && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
			startActivityForResult(new Intent(this, Splash2Activity.class), REQUEST_SPLASH);
		}
	}

	/**
	 * Field initializers run before onCreate, so the listener exists by the time any popup is
	 * created.
	 */
	private final BookShelfMorePopupWindow.OnClickEventListener moreListener = new BookShelfMorePopupWindow.OnClickEventListener() {
		@Override
		public void onBatchDelete() {
			bookShelfPage.setEditMode(true);
		}

		@Override
		public void onChangeStyle(boolean isList) {
			// The popup has saved the chosen style; the shelf reads it when it reloads.
			bookShelfPage.refreshBookShelfList();
		}

		@Override
		public void onSyncBookShelf() {
			bookShelfPage.syncBookShelfList();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A book file chosen in the more-menu's file browser: onto the shelf, then into the reader.
		String path = data == null ? null : data.getStringExtra("OP_OPEN_FILE_PATH");
		// Both the file browser's request code and a path in the result are needed; a cancelled
		// browser returns no data and nothing happens.
		if (requestCode == 109 && path != null) {
			// The new shelf entry's BookUrl supplies the shelf id under which the reader opens the
			// file.
			BookUrl url = ReadHistoryData.getInstance().addFileToBookShelf(this, path);
			ReaderLauncher.open(this, path, ReadHistoryData.shelfIdOf(url), 102);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see the newest intent rather than the one that
		// created the activity.
		setIntent(intent);
		selectFromIntent(intent);
	}

	/** "11" selects the bookshelf, "12" the book city; anything else keeps the current page. */
	private void selectFromIntent(Intent intent) {
		// A null intent, a missing extra or an unknown code leaves the current page unchanged.
		String position = intent == null ? null : intent.getStringExtra(EXTRA_SELECT_POSITION);
		if ("11".equals(position)) {
			selectPage(PAGE_BOOK_SHELF);
		} else if ("12".equals(position)) {
			selectPage(PAGE_BOOK_CITY);
		}
	}

	private void selectPage(int page) {
		// Bounds check: with three pages, a TabSelectEvent position of 3 or -1 is ignored; false
		// switches without the scroll animation.
		if (viewPager != null && page >= 0 && page < viewPager.getAdapter().getCount()) {
			viewPager.setCurrentItem(page, false);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTabSelect(TabSelectEvent event) {
		selectPage(event.getPosition());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so the shelf and the user page reflect changes made
		// elsewhere.
		bookShelfPage.refreshBookShelfList();
		bookShelfPage.refreshRedDot();
		userPage.refreshUI();
	}

	@Override
	public void onBackPressed() {
		// Back first leaves the shelf's edit mode; otherwise it closes the home screen.
		if (bookShelfPage.onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate, removes the EventBus subscriber and
		// clears the static shelf hook.
		unregisterReceiver(toBookCityReceiver);
		EventBus.getDefault().unregister(this);
		KJApplicationInfo.nbookShelfPage = null;
	}
}
