package com.free.hot.novel.newversion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import com.base.R;
import com.free.hot.TestServer;
import com.free.hot.cache.LineBuffer;
import com.free.hot.cache.TextDocument;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.stubserver.StubServer;
import com.zalratec.app.reader.ReaderSettings;
import com.zalratec.app.ui.pay.RechargeActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Issue 10: an online book opened from its detail page reads its free chapters and stops at the paid one. */
@RunWith(RobolectricTestRunner.class)
public class OnlineReaderTest {
	private AndroidKJViewer viewer;

	@After
	public void stopServer() {
		StubServer.stop();
	}

	private String pageText() {
		if (!(viewer.doc instanceof TextDocument) || ((TextDocument) viewer.doc).getPageLayout() == null) return "";
		StringBuilder sb = new StringBuilder();
		for (LineBuffer line : ((TextDocument) viewer.doc).getPageLayout().lines) sb.append(line.chars, 0, line.count).append('\n');
		return sb.toString();
	}

	private static String text(ZZReaderApp app, int id) {
		return ((TextView) app.findViewById(id)).getText().toString();
	}

	@Test
	public void freeChaptersReadThenPaidChapterShowsItsPriceAndStaysLocked() throws Exception {
		TestServer.start();
		BookDataManager.release();
		BookDataManager.init(RuntimeEnvironment.getApplication());
		ReaderSettings.markGuideShown();
		// the detail page's read button starts the reader, as the book city does
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bookid", 10001L);
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
		TestServer.await(() -> "青石巷的灯".equals(((TextView) detail.findViewById(R.id.nv_bd_name)).getText().toString()));
		detail.findViewById(R.id.nv_bd_read).performClick();
		TestServer.await(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(ZZReaderApp.class.getName(), started.intent.getComponent().getClassName());

		ZZReaderApp app = Robolectric.buildActivity(ZZReaderApp.class, started.intent).setup().get();
		viewer = app.getReader().getKJViewer();
		TestServer.await(() -> pageText().contains("青石巷的尽头有一盏旧灯。"));
		assertTrue(pageText(), pageText().contains("第一章 巷口的灯"));

		app.getReader().onViewerCmd(121); // next chapter from the reader's menu
		TestServer.await(() -> pageText().contains("楼上住着一个叫小满的姑娘"));
		assertTrue(pageText(), pageText().contains("第二章 写信的人"));
		assertFalse(pageText().contains("青石巷的尽头"));

		viewer.onViewerCmd(116); // next page at the end of chapter 2: chapter 3 costs 10 coins
		TestServer.await(() -> app.findViewById(R.id.nvl_cb_curr_price).isShown());
		assertEquals("充值币：10", text(app, R.id.nvl_cb_curr_price));
		assertEquals("充值并购买", text(app, R.id.nv_buy_btn));
		assertEquals("第三章 灯坏了", viewer.setting.infoArea.getTitle());
		assertFalse(pageText(), pageText().contains("入冬后"));

		// with no coins, buying leads to recharge for the price; the chapter stays locked
		app.findViewById(R.id.nv_buy_btn).performClick();
		Intent pay = shadowOf(app).getNextStartedActivityForResult().intent;
		assertEquals(RechargeActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(10, pay.getIntExtra("min_coin_to_recharge", -1));
		assertFalse(pageText().contains("入冬后"));
	}
}
