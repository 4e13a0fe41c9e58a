/*
 * Accepts connections on the loopback address only, on a background thread, and starts one
 * HttpRequestHandler thread per connection while the book parser is open. Otherwise no handler is
 * started for that connection. The volatile stopped flag is shared between shutdown and the accept
 * loop.
 */
package com.free.hot.http.server;

import com.free.hot.book.source.BookParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class HttpListener extends Thread {

	private volatile boolean stopped;
	private ServerSocket serverSocket;
	private BookParser bookParser;

	public HttpListener(BookParser bookParser, ThreadGroup threadGroup,
			int port) throws IOException {
		super(threadGroup, "html_listener");
		try {
			this.bookParser = bookParser;
			this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
			// accept waits at most 15 seconds and then throws SocketTimeoutException, which run
			// catches, so the stopped flag is re-read at least that often.
			this.serverSocket.setSoTimeout(15000);
		} catch (Exception e) {
			e.printStackTrace();
			// without a socket there is nothing to listen on: the caller learns the start failed
			throw e;
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public void shutdown() {
		try {
			if (this.serverSocket != null) {
				// The flag is set before the socket is closed, so the exception that close raises
				// in a blocked accept ends the loop.
				this.stopped = true;
				this.interrupt();
				this.serverSocket.close();
				this.serverSocket = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	public boolean isRunning() {
		return !stopped;
	}

	@Override
	public void run() {
		while (!stopped) {
			try {
				Socket socket = serverSocket.accept();
				if (bookParser != null && bookParser.isOpen()) {
					(new HttpRequestHandler(bookParser, socket)).start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
