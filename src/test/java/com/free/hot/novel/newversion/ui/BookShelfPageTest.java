package com.free.hot.novel.newversion.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.free.hot.TestServer;
import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.novel.newversion.activity.BookDetailActivity;
import com.free.hot.novel.newversion.activity.ReadHistoryActivity;
import com.free.hot.novel.newversion.manager.ReadHistoryManager;
import com.free.hot.os.android.ui.activity.UserGuideLoginActivity;
import com.free.hot.stubserver.StubServer;
import com.ikan.novel.R;
import com.zh.base.readermodule.bookshelf.BookShelfDao;
import com.zh.base.readermodule.bookshelf.BookShelfList;
import com.zh.base.readermodule.bookshelf.BookShelfManager;
import com.zh.base.thread.PrefsHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** The shelf page in list mode, opening, deleting and syncing shelf books, plus add from detail (a guest from the guide) and history. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfPageTest {
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = TestServer.start();
		PrefsHelper.getInstance().putBoolean("BOOK_SHELF_LIST", false);
		PrefsHelper.getInstance().putBoolean("FIRST_IMPORT_BUILDIN_BOOKS", false);
		PrefsHelper.getInstance().putLong("REFRESH_BOOK_SHAPTER", System.currentTimeMillis());
	}

	@After
	public void stopServer() { // and point the app back at its default servers
		TestServer.stop();
	}

	/** The texts a user sees in a view ("|"-separated), after a layout pass at phone size. */
	private static String texts(View root) {
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		return collect(root, new StringBuilder("|")).toString();
	}

	private static StringBuilder collect(View v, StringBuilder out) {
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView) out.append(((TextView) v).getText()).append('|');
		for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	/** Lets app time pass (replies, posted work) until done. */
	private static void idle(Callable<Boolean> done) throws Exception {
		TestServer.await(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return done.call(); });
	}

	private static BookShelfList row(long id, String name) {
		BookShelfList row = new BookShelfList();
		row.setBookId(id);
		row.setBookname(name);
		return row;
	}

	/** Signs a new user in and puts the book on the server's shelf through the app's upload. */
	private void signedInWithOnlineBook(String user, long id, String name, boolean alsoLocal) throws Exception {
		UserManager.getInstance().setToken(server.createUser(user, "pw123456", null));
		PrefsHelper.getInstance().putString("USER_NAME", user); // the session as a sign-in keeps it: its shelf rows are this user's
		BookShelfManager.getInstance().uploadReadRecord(row(id, name), null, alsoLocal);
		idle(() -> server.shelfOf(user).contains(id));
	}

	/** The shelf page as the main screen shows it, refreshed until the grid or list (by BOOK_SHELF_LIST) shows the name. */
	private static BookShelfPage shelfShowing(String name) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		BookShelfPage page = new BookShelfPage(host);
		host.setContentView(page);
		page.refreshBookShelfList();
		idle(() -> texts(page).contains(name));
		return page;
	}

	@Test
	public void listModeShowsTheSavedBookName() throws Exception {
		BookShelfDao.saveOrUpdate(row(10003, "星港来信"));
		PrefsHelper.getInstance().putBoolean("BOOK_SHELF_LIST", true);
		BookShelfPage page = shelfShowing("星港来信");
		TextView name = page.findViewById(R.id.nv_list_recyclerview).findViewById(R.id.nv_item_sl_name);
		assertEquals("星港来信", name.getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.nv_grid_recyclerview).getVisibility());
	}

	@Test
	public void clickingAShelfBookStartsTheReader() throws Exception {
		BookShelfDao.saveOrUpdate(row(10003, "星港来信"));
		BookShelfPage page = shelfShowing("星港来信");
		page.findViewById(R.id.nv_grid_recyclerview).findViewById(R.id.nv_item_gl_root).performClick();
		Activity host = (Activity) page.getContext();
		idle(() -> shadowOf(host).peekNextStartedActivity() != null); // the book is opened by an AsyncTask
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals("com.free.hot.OPEN_BOOK", started.getAction());
		assertEquals(10003L, started.getLongExtra("BOOKID", 0));
	}

	@Test
	public void deletingABookRemovesItLocallyAndOnline() throws Exception {
		signedInWithOnlineBook("删书用户", 10002, "云上剑歌", true);
		BookShelfPage page = shelfShowing("云上剑歌");
		page.findViewById(R.id.nv_grid_recyclerview).findViewById(R.id.nv_item_gl_root).performLongClick();
		page.findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_positive).performClick(); // confirm
		idle(() -> BookShelfDao.findByBookId(10002) == null);
		assertTrue(server.shelfOf("删书用户").isEmpty());
		assertFalse(texts(page).contains("云上剑歌"));
	}

	@Test
	public void syncShowsABookFromTheOnlineShelf() throws Exception {
		signedInWithOnlineBook("同步用户", 10001, "青石巷的灯", false);
		assertNull(BookShelfDao.findByBookId(10001));
		BookShelfDao.saveOrUpdate(row(-1, "本地的书")); // a local book (negative id), not on the server's shelf
		PrefsHelper.getInstance().putLong("REFRESH_BOOK_SHAPTER", 0); // last sync over 3 h ago: refresh runs syncBookShelfList()
		String shown = texts(shelfShowing("青石巷的灯"));
		assertNotNull(BookShelfDao.findByBookId(10001));
		assertTrue(shown, shown.contains("/4章|")); // the book's chapter count, from the server's shelf
		assertNotNull("local book kept", BookShelfDao.findByBookId(-1));
	}

	@Test
	public void syncTheServerRefusesKeepsTheLocalBooks() throws Exception {
		UserManager.getInstance().setToken("expired"); // the server answers st -1, 请先登录
		BookShelfDao.saveOrUpdate(row(10003, "星港来信"));
		final AtomicReference<List<BookShelfList>> loaded = new AtomicReference<>();
		BookShelfManager.getInstance().syncBookShelf(new BookShelfManager.SyncCallback() {
			@Override public void onStart() {}
			@Override public void onLoaded(List<BookShelfList> list) { loaded.set(list); }
		});
		idle(() -> loaded.get() != null);
		assertNotNull("local book kept", BookShelfDao.findByBookId(10003));
		assertEquals(1, loaded.get().size());
	}

	@Test
	public void guideGuestDeletesALocalBookAndAddsOneFromItsDetailPage() throws Exception {
		UserManager.getInstance().logout();
		Activity guide = Robolectric.buildActivity(UserGuideLoginActivity.class).setup().get();
		guide.findViewById(R.id.btn_enter).performClick(); // 随便看看
		idle(() -> shadowOf(guide).peekNextStartedActivity() != null);
		BookShelfDao.saveOrUpdate(row(-1, "本地的书"));
		BookShelfPage page = shelfShowing("本地的书");
		page.findViewById(R.id.nv_grid_recyclerview).findViewById(R.id.nv_item_gl_root).performLongClick();
		page.findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_positive).performClick(); // confirm
		idle(() -> BookShelfDao.findByBookId(-1) == null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bookid", 10004L);
		Activity screen = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
		idle(() -> texts(screen.findViewById(R.id.nv_bd_name)).contains("山河小食记"));
		screen.findViewById(R.id.nv_bd_add_shelf).performClick();
		idle(() -> BookShelfDao.findByBookId(10004) != null);
		assertEquals("山河小食记", BookShelfDao.findByBookId(10004).getBookname());
		assertTrue(server.shelfOf(UserManager.getInstance().getUserName()).contains(10004L));
	}

	@Test
	public void coverAddressWithAQueryIsFetchedWithItsQuery() throws Exception {
		AtomicReference<String> asked = new AtomicReference<>();
		com.sun.net.httpserver.HttpServer covers = com.sun.net.httpserver.HttpServer.create(
				new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
		covers.createContext("/", exchange -> {
			asked.set(exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		covers.start();
		try {
			String url = "http://" + java.net.InetAddress.getLoopbackAddress().getHostAddress() + ":" + covers.getAddress().getPort() + "/covers/1.jpg?w=120";
			new com.free.hot.os.android.ui.uicontrols.WebImageView(RuntimeEnvironment.getApplication()).loadImage(url, 320);
			idle(() -> asked.get() != null);
			assertEquals("/covers/1.jpg?w=120", asked.get());
		} finally {
			covers.stop(0);
		}
	}

	@Test
	public void readHistoryListsABookThatWasRead() throws Exception {
		ReadHistoryManager.saveReadHistory(10003, "星港来信", "", 2, System.currentTimeMillis(), "第二章");
		Activity screen = Robolectric.buildActivity(ReadHistoryActivity.class).setup().get();
		idle(() -> texts(screen.findViewById(R.id.nv_rh_recyclerview)).contains("星港来信"));
		assertEquals(View.GONE, screen.findViewById(R.id.nv_rh_empty).getVisibility());
	}
}
