/*
 * Runs a batch download of chapters 1 to 4 of book 10002 through DownloadService and checks what
 * it leaves: one LitePal row with its counts, zip files for the downloaded chapters, the start,
 * progress and finish broadcasts, and the item shown in DownloadManageActivity. Robolectric only
 * records started services, so the test builds the service from the intent that addBatchDownload
 * started and drives its create and startCommand calls by hand.
 */
package com.zalratec.app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.base.R;
import com.free.hot.TestServer;
import com.free.hot.stubserver.StubServer;
import com.zalratec.app.download.ui.DownloadManageActivity;
import com.zh.base.readermodule.ReaderPathManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatchDownloadTest {

	@After
	public void stopServer() {
		StubServer.stop();
	}

	private static List<BatchDownloadInfo> rows() {
		// Rows are read back from the LitePal database by book id, so only this book's download
		// tasks are counted.
		return DataSupport.where("bookId = ?", "10002").find(BatchDownloadInfo.class);
	}

	private static boolean sent(Application app, String action) {
		// The application's shadow keeps every broadcast sent so far, so a match can come from any
		// point of the run.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void freeChaptersAreDownloadedAndTheListShowsTheTask() throws Exception {
		TestServer.start();
		Application app = RuntimeEnvironment.getApplication();
		DownloaderManager.getInstance().addBatchDownload(app, 10002L, "云上剑歌", 1, 4);
		Intent intent = shadowOf(app).getNextStartedService();
		assertNotNull(intent);
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);

		// the row may be saved as done just before the finish broadcast goes out
		TestServer.await(() -> !rows().isEmpty() && rows().get(0).getState() == 10
				&& sent(app, "DownloadService.notify_finish"));
		BatchDownloadInfo row = rows().get(0);
		assertEquals(1, rows().size());
		// Three finished and one failed add up to the four chapters requested, and the checks
		// below find files for chapters 1 to 3 only.
		assertEquals(3, row.getFinishedCount());
		assertEquals(1, row.getFailedCount());

		ReaderPathManager paths = ReaderPathManager.getInstance();
		for (int oid = 1; oid <= 3; oid++) {
			// Chapter ids are the book id, an underscore and the oid, for example 10002_3.
			String zip = paths.getZipPath(10002L, "10002_" + oid);
			assertNotNull("chapter " + oid, zip);
			assertTrue(new File(zip).length() > 0);
		}
		// A null path for chapter 4 shows that its failure left no zip behind.
		assertNull(paths.getZipPath(10002L, "10002_4"));

		assertTrue(sent(app, "DownloadService.notify_start"));
		assertTrue(sent(app, "DownloadService.notify_progress"));

		DownloadManageActivity activity = Robolectric.buildActivity(DownloadManageActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.online_dm_list);
		assertEquals(1, list.getAdapter().getCount());
		// getView with a null convertView builds the row as the list would, so its texts can be
		// read without laying out the ListView.
		View item = list.getAdapter().getView(0, null, list);
		assertEquals("《云上剑歌》 第1-4章", ((TextView) item.findViewById(R.id.online_dm_item_name)).getText().toString());
		assertEquals("已完成 3/4，1章未能下载", ((TextView) item.findViewById(R.id.online_dm_item_state)).getText().toString());
	}
}
