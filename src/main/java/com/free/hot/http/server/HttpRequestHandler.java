/*
 * Serves one client connection on its own thread. It reads request lines, and for each GET or POST
 * line looks up the requested path in the book parser. It answers with the cached resource and a
 * MIME type chosen from the extension, or with a 404 page. If an exception escapes, run tries to
 * send a 500 page instead.
 */
package com.free.hot.http.server;

import com.free.hot.book.source.BookParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;

public class HttpRequestHandler extends Thread {

	private Socket socket;
	private BookParser bookParser;
	private InputStream input;
	private OutputStream output;

	public HttpRequestHandler(BookParser bookParser, Socket socket)
			throws IOException {
		this.socket = socket;
		this.bookParser = bookParser;
		this.input = socket.getInputStream();
		this.output = socket.getOutputStream();
	}

	// Maps the extension of the requested path to a MIME type, or null if unknown.
	private String contentType(String fName) {
		// Takes the text after the last dot, then cuts it at any '#'. For example,
		// "/ch1/page.HTML#top" gives "HTML#top", then "HTML", then "html", which maps to
		// text/html.
		int i = fName.lastIndexOf(".");
		if (i != -1) {
			fName = fName.substring(i + 1);
		}
		i = fName.indexOf("#");
		if (i != -1) {
			fName = fName.substring(0, i);
		}
		fName = fName.toLowerCase();
		if (fName.equals("") || fName.equals("html") || fName.equals("")
				|| fName.equals("xml")) {
			return "text/html";
		} else if (fName.equals("png")) {
			return "image/png";
		} else if (fName.equals("bmp")) {
			return "image/bitmap";
		} else if (fName.equals("css")) {
			return "text/css";
		} else if (fName.equals("gif")) {
			return "image/gif";
		} else if (fName.equals("")) {
			return "application/x-javascript";
		} else if (fName.equals("jpeg") || fName.equals("jpg")
				|| fName.equals("")) {
			return "image/jpeg";
		} else if (fName.equals("txt")) {
			return "text/plain";
		}
		// A null result is written as-is into the Content-Type header by sendFile.
		return null;
	}

	private void handleRequests() throws IOException {
		BufferedReader rudebuf = new BufferedReader(new InputStreamReader(
				input), 32768);
		while (true) {
			String line = rudebuf.readLine();
			if (line == null || line.equals("\r\n") || line.equals("")) {
				break;
			} else {
				StringTokenizer tok = new StringTokenizer(line);
				// Header lines such as "Host: x" are tokenized too, and are skipped because their
				// first token is not GET or POST. A line of only spaces has no token, so nextToken
				// throws and run sends a 500 page.
				String tmpRequest = tok.nextToken().toUpperCase();
				if (!tmpRequest.equals("GET") && !tmpRequest.equals("POST")) {
					continue;
				}
				// Takes the target, such as "/index.html" from "GET /index.html HTTP/1.1".
				String fileRequested = tok.nextToken();
				if (fileRequested != null) {
					if ('/'!= fileRequested.charAt(0)) {
						fileRequested = "" + fileRequested;
					}
					String contentType = contentType(fileRequested);
					BookParser.CachedFile cachedFile = bookParser.getResource(fileRequested);
					if (cachedFile != null) {
						sendFile(output, cachedFile, contentType);
					} else {
						sendNotFound(output);
					}
				}
			}
		}
		rudebuf.close();
		output.close();
		socket.close();
	}

	private void sendNotFound(final OutputStream stream) throws IOException {
		stream
				.write("HTTP/1.1 404 File not found\r\nConnection: close\r\nContent-Type: text/html; charset=iso-8859-1\r\n\r\n<html><head><title>404 File Not Found</title></head><body><h1>404 File not found</h1></body></html>\r\n"
						.getBytes());
	}

	private void sendServerError(final OutputStream stream) throws IOException {
		stream
				.write("HTTP/1.1 500 Unknown request\r\nConnection: close\r\nContent-Type: text/html; charset=iso-8859-1\r\n\r\n<html><head><title>500 Unknown thing</title></head><body><h1>500 Unknown thing</h1></body></html>\r\n"
						.getBytes());
	}

	private void sendFile(final OutputStream stream,
			final BookParser.CachedFile cachedFile, String contentType) throws IOException {
		// The status line and headers are written first, then writeResource streams the body.
		// Content-Length comes from the cached entry's length.
		stream
				.write(("HTTP/1.0 200 OK\r\nConnection: close\r\nContent-Length: "
						+ cachedFile.length
						+ "\r\nContent-Type: "
						+ contentType + "\r\n\r\n").getBytes());
		this.bookParser.writeResource(cachedFile, stream);
	}

	@Override
	public void run() {
		try {
			handleRequests();
		} catch (Exception e) {
			try {
				// Sending the 500 page is best effort: a write failure here is ignored because the
				// connection may already be broken.
				sendServerError(output);
			} catch (IOException ioe) {
			}
		}
	}
}
