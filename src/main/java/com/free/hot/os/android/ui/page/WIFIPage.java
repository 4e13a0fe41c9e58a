package com.free.hot.os.android.ui.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.R;
import com.free.hot.os.android.net.http.HttpRequestHandler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The Wi-Fi transfer page: while it is shown it runs a small HTTP server (HttpRequestHandler) so a
 * browser on the same network can list the storage's folders and upload books, and it shows the
 * address to type in. The server listens on the device's Wi-Fi address only; without a Wi-Fi
 * address it listens on the loopback address of this device.
 */
public class WIFIPage extends LinearLayout {

	/** The port tried first; when it is taken, any free port is used. */
	public static final int DEFAULT_PORT = 8090;

	private final Activity activity;
	private TextView addressView;
	private TextView folderView;
	private TextView statusView;
	private volatile ServerSocket serverSocket;
	private Thread serverThread;
	private String address;

	public WIFIPage(Activity activity) {
		super(activity);
		this.activity = activity;
		setOrientation(VERTICAL);
		View view = LayoutInflater.from(activity).inflate(R.layout.local_wifi_page, this, true);
		addressView = (TextView) view.findViewById(R.id.local_wifi_address);
		folderView = (TextView) view.findViewById(R.id.local_wifi_folder);
		statusView = (TextView) view.findViewById(R.id.local_wifi_status);
		folderView.setText(activity.getString(R.string.local_wifi_folder, getRootPath()));
		activity.setTitle(R.string.local_wifi_title);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	/** The folder the browser sees first. */
	public static String getRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** Starts the server when it is not running and shows its address. */
	public void resume() {
		if (serverSocket != null && !serverSocket.isClosed()) {
			return;
		}
		InetAddress bind = findWifiAddress(activity);
		if (bind == null) {
			bind = InetAddress.getLoopbackAddress();
		}
		try {
			ServerSocket socket;
			try {
				socket = new ServerSocket(DEFAULT_PORT, 50, bind);
			} catch (IOException taken) {
				socket = new ServerSocket(0, 50, bind);
			}
			serverSocket = socket;
			address = "http://" + bind.getHostAddress() + ":" + socket.getLocalPort() + "/";
			addressView.setText(address);
			statusView.setText(R.string.local_wifi_running);
			serverThread = new Thread(new Runnable() {
				@Override
				public void run() {
					serve(serverSocket);
				}
			}, "wifi-transfer");
			serverThread.setDaemon(true);
			serverThread.start();
		} catch (IOException e) {
			serverSocket = null;
			address = null;
			addressView.setText("");
			statusView.setText(R.string.local_wifi_failed);
		}
	}

	/** Stops the server. */
	public void release() {
		ServerSocket socket = serverSocket;
		serverSocket = null;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
		serverThread = null;
		address = null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** The address shown, "http://host:port/", or null while the server is not running. */
	public String getAddress() {
		return address;
	}

	/** The port the server listens on, or -1 while it is not running. */
	public int getPort() {
		ServerSocket socket = serverSocket;
		return socket == null || socket.isClosed() ? -1 : socket.getLocalPort();
	}

	private void serve(ServerSocket socket) {
		while (!socket.isClosed()) {
			final Socket client;
			try {
				client = socket.accept();
			} catch (IOException e) {
				break;
			}
			Thread worker = new Thread(new Runnable() {
				@Override
				public void run() {
					handle(client);
				}
			}, "wifi-transfer-request");
			worker.setDaemon(true);
			worker.start();
		}
	}

	/** One request: read it, store an upload or run a form command, then answer and close. */
	private void handle(Socket client) {
		try {
			client.setSoTimeout(30 * 1000);
			InputStream in = new BufferedInputStream(client.getInputStream());
			CountingOutputStream out = new CountingOutputStream(client.getOutputStream());
			HttpRequestHandler handler = new HttpRequestHandler(activity);
			handler.parseRequest(in);
			handler.handleUpload(in);
			handler.respond(out);
			if (out.count == 0) {
				// the handler had nothing to send (a page that is not there)
				out.write(NOT_FOUND.getBytes("utf-8"));
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			try {
				client.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static final String NOT_FOUND = "HTTP/1.1 404 Not Found\r\nConnection: close\r\nContent-Length: 0\r\n\r\n";

	/** Counts the bytes written, so an unanswered request can be told apart. */
	private static class CountingOutputStream extends java.io.FilterOutputStream {
		long count;

		CountingOutputStream(OutputStream out) {
			super(out);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			count++;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			count += len;
		}
	}

	/** The device's address on the Wi-Fi network, or null when it has none. */
	private static InetAddress findWifiAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wifi == null || !wifi.isWifiEnabled()) {
				return null;
			}
			WifiInfo info = wifi.getConnectionInfo();
			int ip = info == null ? 0 : info.getIpAddress();
			if (ip == 0) {
				return null;
			}
			byte[] bytes = new byte[] { (byte) (ip & 0xff), (byte) ((ip >> 8) & 0xff), (byte) ((ip >> 16) & 0xff),
					(byte) ((ip >> 24) & 0xff) };
			return InetAddress.getByAddress(bytes);
		} catch (Exception e) {
			return null;
		}
	}
}
