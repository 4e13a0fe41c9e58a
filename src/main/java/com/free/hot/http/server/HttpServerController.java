/*
 * Starts and stops a single listener thread on the configured port inside one shared thread group.
 * start returns the port on success, or 0 when the listener is already running or could not be
 * created.
 */
package com.free.hot.http.server;

import com.free.hot.book.source.BookParser;

public class HttpServerController {

	private ThreadGroup group;
	private int port;
	private HttpListener listener;
	private BookParser bookParser;

	public HttpServerController(BookParser bookParser, int port) {
		this.bookParser = bookParser;
		this.group = new ThreadGroup("kingreader");
		this.port = port;
	}

	public boolean isRunning() {
		return (listener != null) && listener.isRunning();
	}

	public synchronized int start() {
		int listenPort = 0;
		try {
			if (!isRunning()){
				listener = new HttpListener(bookParser, group, port);
				listener.start();
				listenPort = port;
			}
		} catch (Exception e) {
			listener = null;
		}
		return listenPort;
	}

	public void stop() {
		if (listener != null) {
			listener.shutdown();
			try {
				// Waits up to 4 seconds for the listener to leave its accept loop.
				listener.join(4000);
			} catch (InterruptedException e) {
			}
			listener = null;
		}
	}
}
