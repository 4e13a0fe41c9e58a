package com.free.hot.os.android.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.R;
import com.free.hot.cache.BookUrl;
import com.free.hot.os.android.model.data.ReadHistoryData;
import com.free.hot.os.android.net.recharge.Base64Codec;
import com.free.hot.os.android.ui.activity.ServiceActivity;
import com.free.hot.os.android.ui.activity.WifiActivity;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.zh.base.readermodule.bookshelf.BookShelfDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

/** The Wi-Fi transfer page: a browser uploads a book over HTTP and lists the folder it went to. */
@RunWith(RobolectricTestRunner.class)
public class WIFIPageTest {

	private ActivityController<WifiActivity> controller;

	@After
	public void tearDown() {
		if (controller != null) {
			controller.get().finish();
		}
	}

	@Test
	public void uploadedBookIsStoredAndListed() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		controller = Robolectric.buildActivity(WifiActivity.class).setup();
		WifiActivity activity = controller.get();
		WIFIPage page = findPage((ViewGroup) activity.getWindow().getDecorView());
		String shown = ((TextView) activity.findViewById(R.id.local_wifi_address)).getText().toString();
		assertEquals(page.getAddress(), shown);
		assertTrue(shown, shown.startsWith("http://") && shown.endsWith(":" + page.getPort() + "/"));

		File dir = new File(Environment.getExternalStorageDirectory(), "wifibooks");
		assertTrue(dir.isDirectory() || dir.mkdirs());
		String text = "第一章 山雨\r\nThe rain came down.\r\n";
		String boundary = "----WebKitFormBoundary7MA4YWxkTrZu0gW";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"山雨.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n").getBytes("UTF-8"));
		body.write(text.getBytes("UTF-8"));
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));

		String base = "http://127.0.0.1:" + page.getPort();
		// the pages a browser gets: the start page, and the folder's page with the upload form
		assertTrue(read(new URL(base + "/").openStream()).contains("0.123456789"));
		assertTrue(read(new URL(base + dir.getAbsolutePath() + "/").openStream()).contains("multipart/form-data"));
		HttpURLConnection upload = (HttpURLConnection) new URL(base + dir.getAbsolutePath()).openConnection();
		upload.setDoOutput(true);
		upload.setRequestMethod("POST");
		upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		upload.setFixedLengthStreamingMode(body.size());
		OutputStream out = upload.getOutputStream();
		out.write(body.toByteArray());
		out.close();
		upload.getResponseCode();
		upload.disconnect();

		File stored = new File(dir, "山雨.txt");
		assertTrue("uploaded file stored", stored.isFile());
		assertEquals(text, new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
		// the upload is announced to the app (kr://bookshelf:1977/add), which puts the book on the shelf
		Robolectric.buildActivity(ServiceActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		BookUrl url = BookDataManager.getInstance().getHistory().find(new BookUrl(stored.getAbsolutePath()));
		assertEquals("山雨", BookShelfDao.findByBookId(ReadHistoryData.shelfIdOf(url)).getBookname());

		HttpURLConnection list = (HttpURLConnection) new URL(base + dir.getAbsolutePath() + "?0.123456789").openConnection();
		list.setDoOutput(true);
		list.setRequestMethod("POST");
		list.getOutputStream().close();
		assertEquals(200, list.getResponseCode());
		String xml = read(list.getInputStream());
		assertTrue(xml, xml.contains("<root>" + WIFIPage.getRootPath() + "</root>"));
		assertTrue(xml, xml.contains("<name>山雨.txt</name>"));
		assertTrue(xml, xml.contains("<uri>" + stored.getAbsolutePath() + "</uri>"));
		assertTrue(xml, xml.contains("<size>" + stored.length() + "</size>"));
	}

	/** A browser can neither download nor delete a file that lies outside the shared root. */
	@Test
	public void fileOutsideTheRootIsNeitherServedNorDeleted() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		controller = Robolectric.buildActivity(WifiActivity.class).setup();
		WifiActivity activity = controller.get();
		WIFIPage page = findPage((ViewGroup) activity.getWindow().getDecorView());
		// a file of the app's own, outside the shared root
		File outside = new File(activity.getFilesDir(), "notes.txt");
		Files.write(outside.toPath(), "private".getBytes("UTF-8"));
		assertTrue(outside.getCanonicalPath(), !outside.getCanonicalPath().startsWith(WIFIPage.getRootPath()));
		String base = "http://127.0.0.1:" + page.getPort();

		HttpURLConnection get = (HttpURLConnection) new URL(base + outside.getAbsolutePath()).openConnection();
		assertEquals(404, get.getResponseCode());
		get.disconnect();

		// the form command that deletes an entry of the folder posted to (act=2, the name in Base64)
		byte[] form = ("act=2&filename=" + URLEncoder.encode(Base64Codec.encode("notes.txt".getBytes("UTF-8")), "UTF-8")
				+ "&").getBytes("UTF-8");
		HttpURLConnection delete = (HttpURLConnection) new URL(base + outside.getParent()).openConnection();
		delete.setDoOutput(true);
		delete.setRequestMethod("POST");
		delete.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = delete.getOutputStream();
		out.write(form);
		out.close();
		delete.getResponseCode();
		delete.disconnect();
		assertTrue("file outside the root kept", outside.isFile());
	}

	private static WIFIPage findPage(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof WIFIPage) {
				return (WIFIPage) group.getChildAt(i);
			}
			if (group.getChildAt(i) instanceof ViewGroup) {
				WIFIPage found = findPage((ViewGroup) group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
