/*
 * Drives the book city, the ranking list, book detail and the shelf grid as real screens against
 * the test server's catalogue. Views are hosted in plain Robolectric activities or built from the
 * intents that taps produce. They are laid out at 1080x1920 and read back as the "|"-joined texts
 * of visible TextViews. awaitText advances the main looper while it polls. tap walks from a
 * matching text to its nearest clickable ancestor and returns the intent that was started, which
 * the next step replays to build that screen.
 */
package com.free.hot.novel.newversion.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.free.hot.TestServer;
import com.free.hot.novel.newversion.activity.BookCollectionDetailActivity;
import com.free.hot.novel.newversion.activity.BookDetailActivity;
import com.free.hot.novel.newversion.activity.BookListActivity;
import com.free.hot.novel.newversion.activity.BookCommentTest;
import com.free.hot.novel.newversion.activity.RankingListActivity;
import com.ikan.novel.R;
import com.zh.base.readermodule.bookshelf.BookShelfDao;
import com.zh.base.readermodule.bookshelf.BookShelfList;
import com.zh.base.thread.PrefsHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.time.Duration;

/** Book city, ranking, detail and the shelf, driven as screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class OnlineScreensTest {

	@Before
	public void startServer() throws Exception {
		TestServer.start();
	}

	@After
	public void stopServer() {
		TestServer.stop();
	}

	/** The texts a user sees in a view ("|"-separated), after a layout pass at phone size. */
	private static String texts(View root) {
		int exactly = View.MeasureSpec.EXACTLY;
		// An exact measure and layout make RecyclerViews bind their rows before the texts are
		// collected.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(1920, exactly));
		root.layout(0, 0, 1080, 1920);
		return collect(root, new StringBuilder("|")).toString();
	}

	private static StringBuilder collect(View v, StringBuilder out) {
		// A hidden TextView adds nothing.
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView) {
			out.append(((TextView) v).getText()).append('|');
		}
		// The visibility check sits in the loop condition, so a hidden group's whole subtree is
		// skipped.
		for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}

	/** Waits until the view shows the text; app time passes too (some pages post their request delayed). */
	private static String awaitText(final View root, final String text) throws Exception {
		TestServer.await(() -> {
			// 100 ms of app time per poll lets delayed posts and server replies run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return texts(root).contains(text);
		});
		// Renders once more so the caller gets the texts as they stand after the match.
		return texts(root);
	}

	@Test
	public void bookCityShowsModulesWithCatalogueBooks() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		BookCityPageNew page = new BookCityPageNew(host);
		host.setContentView(page);
		String shown = awaitText(page, "雨夜适合读的书");
		assertTrue(((ViewGroup) page.findViewById(R.id.bcp_layout)).getChildCount() >= 5); // modules and dividers
		assertTrue(shown, shown.contains("新书速递") && shown.contains("山河小食记") && shown.contains("苏半夏"));
		int titleImages = 0; // 主编推荐, 人气榜 and 精选书单 show their titles as the server's images
		ViewGroup modules = page.findViewById(R.id.bcp_layout);
		for (int i = 0; i < modules.getChildCount(); i++) {
			// An icon counts only when isShown, so a module whose title image is hidden adds
			// nothing. Exactly 3 must count.
			View icon = modules.getChildAt(i).findViewById(com.zh.base.R.id.icon);
			titleImages += icon != null && icon.isShown() ? 1 : 0;
		}
		assertEquals(3, titleImages);
	}

	/** The first visible view showing exactly the text, or null. */
	private static View find(View v, String text) {
		// A hidden view ends the search for its whole subtree.
		if (v.getVisibility() != View.VISIBLE) return null;
		// contentEquals compares the characters of any CharSequence, so styled text matches too,
		// but only when the text is exactly equal.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			// Depth-first, with the earliest child first, so the first match in tree order wins.
			View hit = find(((ViewGroup) v).getChildAt(i), text);
			if (hit != null) return hit;
		}
		return null;
	}

	@Test
	public void clickingAModuleBookOpensItsDetail() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		BookCityPageNew page = new BookCityPageNew(host);
		host.setContentView(page);
		awaitText(page, "雨夜适合读的书");
		Intent next = tap(host, page.findViewById(R.id.bcp_layout), "星港来信"); // book 10003, first shown in the 主编推荐 module
		assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(10003L, next.getLongExtra("bookid", 0));
	}

	/** Taps the view showing the text (or the tappable view around it) and returns the screen it starts. */
	private static Intent tap(Activity host, View root, String text) {
		View v = find(root, text);
		while (v != null && !v.isClickable()) v = (View) v.getParent();
		assertTrue("a tappable " + text, v != null && v.performClick());
		// getNextStartedActivity consumes the intent, so each tap's screen is read exactly once.
		return shadowOf(host).getNextStartedActivity();
	}

	@Test
	public void bookListAndMoreOpenTheirBooks() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		BookCityPageNew page = new BookCityPageNew(host);
		host.setContentView(page);
		awaitText(page, "雨夜适合读的书");
		Intent list = tap(host, page, "雨夜适合读的书"); // book list 201: 青石巷的灯, 星港来信
		assertEquals(BookCollectionDetailActivity.class.getName(), list.getComponent().getClassName());
		// Built from the tapped intent, so the screen loads that list's books.
		View books = Robolectric.buildActivity(BookCollectionDetailActivity.class, list).setup().get().findViewById(R.id.nv_bcd_recyclerview);
		String shown = awaitText(books, "星港来信");
		// Both of the list's books present and 云上剑歌 absent show that only this list's books are
		// displayed.
		assertTrue(shown, shown.contains("青石巷的灯") && shown.contains("在遥远的星港做邮差") && !shown.contains("云上剑歌"));
		Intent more = tap(host, page, "更多"); // under 主编推荐, the first book grid
		assertEquals(BookListActivity.class.getName(), more.getComponent().getClassName());
		View screen = Robolectric.buildActivity(BookListActivity.class, more).setup().get().getWindow().getDecorView();
		shown = awaitText(screen, "山河小食记");
		// The regex requires the 主编推荐 title followed by the four books in exactly this order.
		assertTrue(shown, shown.matches("(?s).*\\|主编推荐\\|.*青石巷的灯.*星港来信.*云上剑歌.*山河小食记.*"));
	}

	@Test
	public void rankingListsBooksByReadsAPageAtATime() throws Exception {
		RankingListActivity ranking = Robolectric.buildActivity(RankingListActivity.class).setup().get();
		View screen = ranking.getWindow().getDecorView();
		awaitText(screen, "青石巷的灯");
		// The first ranking (人气榜) orders the catalogue by reads: 860, 540, 320 (150 is below the fold).
		ViewGroup pager = screen.findViewById(R.id.nv_rl_vp); // one ranking group a page, filling it
		// One child the size of the pager means each ranking page fills the whole pager.
		assertEquals(1, pager.getChildCount());
		assertEquals(pager.getWidth() + "x" + pager.getHeight(), pager.getChildAt(0).getWidth() + "x" + pager.getChildAt(0).getHeight());
		String shown = texts(screen.findViewById(R.id.nv_rl_page));
		assertTrue(shown, shown.matches("(?s).*云上剑歌.*星港来信.*青石巷的灯.*"));
		// The list asks 10 books a page: scrolled to its end, it loads the last two of the 12.
		android.support.v7.widget.RecyclerView list = screen.findViewById(R.id.nv_blp_recyclerview);
		assertEquals(11, list.getAdapter().getItemCount()); // 10 books and the footer
		list.scrollToPosition(10);
		// Each poll drains the looper and scrolls to the current last item so that loading
		// continues. The wait ends when 第七个夏天, one of the last two books, appears.
		TestServer.await(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			list.scrollToPosition(list.getAdapter().getItemCount() - 1);
			return texts(screen).contains("第七个夏天");
		});
		// 12 books plus the footer.
		assertEquals(13, list.getAdapter().getItemCount());
		BookCommentTest.assertBackArrowShowsAndLeaves(ranking);
	}

	@Test
	public void bookDetailShowsTheCatalogueName() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bookid", 10004L);
		// The surrounding pipes require a TextView whose whole text is the name, not a longer text
		// that merely contains it.
		awaitText(Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get().findViewById(R.id.nv_bd_name), "|山河小食记|");
	}

	@Test
	public void savedShelfRowShowsInTheShelfGrid() throws Exception {
		BookShelfList row = new BookShelfList(); // a book on the shelf since an earlier run
		row.setBookId(10003);
		row.setBookname("星港来信");
		BookShelfDao.saveOrUpdate(row);
		// A last-sync time of now lets the refresh show the saved row without syncing with the
		// server.
		PrefsHelper.getInstance().putLong("REFRESH_BOOK_SHAPTER", System.currentTimeMillis());
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		BookShelfPage page = new BookShelfPage(host);
		host.setContentView(page);
		page.refreshBookShelfList();
		awaitText(page.findViewById(R.id.nv_grid_recyclerview), "星港来信");
	}
}
