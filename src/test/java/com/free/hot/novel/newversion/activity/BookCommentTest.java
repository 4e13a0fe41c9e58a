/*
 * Drives the online comment screen against the stub server. A book's detail page starts the
 * reader, and the reader's comment button starts BookCommentActivity. The test then checks rows of
 * that activity's RecyclerView. Server answers arrive in the background, so await and
 * TestServer.await idle the main looper on every poll until the list matches.
 * assertBackArrowShowsAndLeaves is public and static, so other test classes can call it.
 */
package com.free.hot.novel.newversion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.base.R;
import com.free.hot.TestServer;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.stubserver.StubServer;
import com.zalratec.app.reader.ReaderSettings;
import java.time.Duration;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The online reader's comment button lists the book's comments a page at a time; a praise counts. */
@RunWith(RobolectricTestRunner.class)
public class BookCommentTest {
	/**
	 * Set by openComments and read by await, so openComments has to run before any await.
	 */
	private RecyclerView list;
	private BookCommentActivity screen;

	@After
	public void stopServer() {
		// Runs after every test, even a failing one, so the stub server never stays up into the
		// next test.
		StubServer.stop();
	}

	/** Waits, letting app time pass, until the comment list holds rows rows and row at shows text. */
	private void await(final int rows, final int at, final int id, final String text) throws Exception {
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll moves 100 ms of looper time forward, so posted answers and layout
				// passes can run.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				View row = list.getLayoutManager().findViewByPosition(at);
				// findViewByPosition gives null until the row is laid out, and the poll then
				// returns false and tries again.
				View shown = row == null ? null : row.findViewById(id);
				// The item count includes the footer row, so 10 comments give 11 items.
				return list.getAdapter().getItemCount() == rows && shown != null && text.contentEquals(((TextView) shown).getText());
			}
		});
	}

	/** Opens the book from its detail page in the reader and taps the reader's comment button. */
	private void openComments(long bookId) throws Exception {
		final BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bookid", bookId)).setup().get();
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				// the read button opens the book once its detail is in (the reader starts a moment later)
				detail.findViewById(R.id.nv_bd_read).performClick();
				return shadowOf(detail).peekNextStartedActivityForResult() != null;
			}
		});
		// getNextStartedActivityForResult uses up the request that peek only checked.
		Intent reader = shadowOf(detail).getNextStartedActivityForResult().intent;
		ZZReaderApp app = Robolectric.buildActivity(ZZReaderApp.class, reader).setup().get();
		app.findViewById(R.id.page_fmn_comment).performClick();
		// 200 ms of looper time lets the comment click start its activity before it is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent comments = shadowOf(app).getNextStartedActivity();
		assertEquals(BookCommentActivity.class.getName(), comments.getComponent().getClassName());
		screen = Robolectric.buildActivity(BookCommentActivity.class, comments).setup().get();
		list = (RecyclerView) screen.findViewById(R.id.nv_bc_recyclerview);
	}

	@Test
	public void commentsPageOnAndAPraiseCounts() throws Exception {
		TestServer.start();
		BookDataManager.release();
		BookDataManager.init(RuntimeEnvironment.getApplication());
		ReaderSettings.markGuideShown();

		openComments(10001L); // 12 comments: the newest 10, then the footer
		await(11, 0, R.id.ijcc_cotnent, "希望灯一直亮着。");
		assertEquals("星河", ((TextView) list.getChildAt(0).findViewById(R.id.ijcc_nikename)).getText().toString());
		list.getChildAt(0).findViewById(R.id.ijcc_like).performClick();
		// After the praise, the first row's like count reads 1.
		await(11, 0, R.id.ijcc_like, "1");

		list.scrollToPosition(10); // the footer comes into view: the last two comments load before it
		// 12 comments plus the footer give 13 items, and row 10 now holds the 11th comment.
		await(13, 10, R.id.ijcc_cotnent, "阿远和小满的相遇好安静。");

		// Calling openComments again replaces screen and list, so the checks below look at the new
		// screen.
		openComments(10003L); // no comments: the empty row alone
		TestServer.await(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				// An empty book shows exactly one child, a plain TextView with the empty text, and
				// no comment rows.
				return list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1 && list.getChildAt(0) instanceof TextView
						&& "暂无评论".equals(((TextView) list.getChildAt(0)).getText().toString());
			}
		});
		assertBackArrowShowsAndLeaves(screen);
	}

	/** The title bar's back arrow is drawn dark (it shows on the white bar), and a tap leaves the screen. */
	public static void assertBackArrowShowsAndLeaves(Activity screen) {
		ImageView back = screen.findViewById(R.id.nv_lt_back);
		Bitmap arrow = ((BitmapDrawable) back.getDrawable()).getBitmap();
		// Samples the centre pixel of the arrow bitmap, which has to be a BitmapDrawable.
		int middle = arrow.getPixel(arrow.getWidth() / 2, arrow.getHeight() / 2);
		// The pixel must be fully opaque with luminance below 0.5, so the arrow is dark.
		assertTrue(Integer.toHexString(middle), Color.alpha(middle) == 255 && Color.luminance(middle) < 0.5f);
		back.performClick();
		assertTrue(screen.isFinishing());
	}
}
