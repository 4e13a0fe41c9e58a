/*
 * Handles one HTTP exchange for a file-manager web page served from an Android device.
 * parseRequest reads the request head and stores the method, decoded path, Content-Length,
 * multipart boundary and two flags in fields. It leaves the body unread in the stream, so it must
 * run before handleUpload and respond. handleUpload reads the body: it either streams an uploaded
 * file to storage or runs a form command (create folder, delete, rename) through FileOperator,
 * checking each target against the external storage root. respond then writes an XML listing, a
 * bundled asset page, or a stored file.
 */
package com.free.hot.os.android.net.http;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.free.hot.os.android.net.recharge.Base64Codec;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * None of these fields is ever reset. Flags set by one parseRequest call stay set for later calls
 * on the same object.
 */
public class HttpRequestHandler {

	private boolean isGetRequest = true;
	private String requestPath = "";
	private int contentLength = 0;
	private boolean hasRandomQuery = false;
	private String boundary = null;

	/**
	 * Positions line up with fileHeaders. findExtensionIndex returns an index into both arrays,
	 * and 5, the index past the last extension, picks the multipart header.
	 */
	private final String[] extensions = { ".html", ".js", ".css", ".png",
			".gif" };
	private final String[] fileHeaders = {
			"HTTP/1.1 200 OK\r\nConnection: keep-alive\r\nContent-Type: text/html; charset=utf-8\r\n",
			"HTTP/1.1 200 OK\r\nContent-Type: application/x-javascript\r\nConnection: keep-alive\nAccept-Ranges: bytes\r\n",
			"HTTP/1.1 200 OK\r\nContent-Type: text/css\r\nConnection: keep-alive\r\nAccept-Ranges: bytes\r\n",
			"HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nConnection: keep-alive\r\nAccept-Ranges: bytes\r\n",
			"HTTP/1.1 200 OK\r\nContent-Type: image/gif\r\nConnection: keep-alive\r\nAccept-Ranges: bytes\r\n",
			"HTTP/1.1 200 OK\r\nContent-Type: multipart/form-data\r\nConnection: keep-alive\r\nAccept-Ranges: bytes\r\n" };

	/**
	 * Entries 0 and 1 already end with the blank line and are sent as is. Entry 2 is sent with a
	 * Content-Length line and the closing CRLFs appended, as sendFile does.
	 */
	private final String[] textHeaders = {
			"HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Type: text/xml; charset=utf-8\r\n\r\n",
			"HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Type: text/html; charset=utf-8\r\n\r\n",
			"HTTP/1.1 200 OK\r\nConnection: keep-alive\r\nAccept-Ranges: bytes\r\n",
			"HTTP/1.1 200 OK\r\nConnection: keep-alive\r\nAccept-Ranges: bytes\r\n\r\n" };

	/**
	 * A request path containing this marker anywhere is served from the APK assets, not from
	 * storage.
	 */
	private final String assetPrefix = "/android_asset_res";

	private Context context;

	public HttpRequestHandler(Context context) {
		this.context = context;
	}

	/**
	 * Worked example: "GET /sdcard/a%20b.txt?x=1 HTTP/1.1" gives method "get". The path is cut
	 * before "HTTP", then before '?', and is URL-decoded to "/sdcard/a b.txt".
	 */
	public void parseRequest(InputStream in) throws IOException {
		byte[] buffer = readRequestHead(in);

		String requestInfo = new String(buffer);

		int requestLineEnd = requestInfo.indexOf('\n');
		if (requestLineEnd > 0) {
			String requestLine = requestInfo.substring(0, requestLineEnd)
					.trim();
			int methodEnd = requestLine.indexOf(' ');
			if (methodEnd > 0) {
				String method = requestLine.substring(0, methodEnd).trim()
						.toLowerCase();
				if (method.equals("get")) {
					isGetRequest = true;
				} else {
					isGetRequest = false;
				}

				requestPath = requestLine.substring(methodEnd).trim();

				int httpStart = requestPath.indexOf("HTTP");
				if (httpStart > 0) {
					requestPath = requestPath.substring(0, httpStart).trim();
				}

				// This exact query literal is checked before the general '?' cut, because only
				// this form sets hasRandomQuery. That flag makes a POST return a directory
				// listing, and handleUpload ignores such a request.
				int randomStart = requestPath.indexOf("?0.123456789");
				if (randomStart > 0) {
					requestPath = requestPath.substring(0, randomStart).trim();
					hasRandomQuery = true;
				}

				int mark = requestPath.indexOf('?');
				if (mark > -1) {
					requestPath = requestPath.substring(0, mark).trim();
				}

				requestPath = URLDecoder.decode(requestPath).trim();
			}
		}

		// The match is case-sensitive and must not be at index 0. A value that does not parse
		// leaves contentLength at 0, and handleFormCommand then sizes its buffer from available().
		int contentLengthStart = requestInfo.indexOf("Content-Length:");
		if (contentLengthStart > 0) {
			String lengthInfo = requestInfo.substring(contentLengthStart
					+ "Content-Length:".length());
			int contentLengthEnd = lengthInfo.indexOf("\n");
			if (contentLengthEnd > 0) {
				String contentLength = lengthInfo.substring(0, contentLengthEnd)
						.trim();
				try {
					this.contentLength = Integer.parseInt(contentLength);
				} catch (Exception e) {
					this.contentLength = 0;
				}
			}

		}

		// The boundary is taken from the text after "boundary=" up to the line feed, and only for
		// non-GET requests. When boundary stays null, handleUpload treats the body as a form
		// command.
		if (!isGetRequest) {
			int boundaryStart = requestInfo.indexOf("boundary=");
			if (boundaryStart > 0) {
				requestInfo = requestInfo.substring(boundaryStart
						+ "boundary=".length());
				int boundaryEnd = requestInfo.indexOf("\n");
				if (boundaryEnd > 0) {
					boundary = requestInfo.substring(0, boundaryEnd);
				}
			}
		}

		// A "$flash" marker anywhere in the path selects the two-part upload format. Everything
		// from the marker onward is dropped, so "/L3NkY2FyZA==$flash" becomes "/L3NkY2FyZA==".
		int flashIndeed = requestPath.indexOf("$flash");
		if (flashIndeed > -1) {
			flashRequested = true;
			requestPath = requestPath.substring(0, flashIndeed);
		}

	}

	/**
	 * The three cases are chosen in order. A multipart body without the flash marker gets one
	 * header part. A multipart body with the marker gets two header parts. Anything else is
	 * handled as a URL-encoded form command.
	 */
	public void handleUpload(InputStream in) throws IOException {
		if (isGetRequest || hasRandomQuery) {
			return;
		}

		if (!flashRequested
				&& (boundary != null && boundary.length() > 0)) {
			// The part header bytes are subtracted from contentLength, so the count passed to
			// upload covers only what is left in the stream.
			byte[] part0 = readPart(in);
			contentLength -= part0.length;
			String fileName = parseFileName(part0);
			if (fileName != null && fileName.length() > 0) {
				byte[] rp = requestPath.getBytes();
				// The request path is used as the target directory. A trailing slash is added so
				// the file name is appended as a child, for example "/sdcard/books" plus "a.txt"
				// gives "/sdcard/books/a.txt".
				if (rp[rp.length - 1] != '/') {
					requestPath = requestPath + "/";
				}
				FileOperator fo = new FileOperator();
				fo.setActionListener(new FileOperator.ActionListener() {
					@Override
					public void onAction(String path, int action) {
						sendBookshelfIntent(path, action);
					}
				});
				if (isInsideRoot(requestPath + fileName)) {
					// The third argument grows with the boundary. For a 30-character boundary it
					// is 7 + 30 + 2 = 39.
					fo.upload(requestPath + fileName, in, 7 + boundary.length()
							+ 2, contentLength);
				}
			}
		} else if (flashRequested
				&& (boundary != null && boundary.length() > 0)) {
			byte[] part0 = readPart(in);
			contentLength -= part0.length;
			// In this format the file name sits in the second part header, so two header parts are
			// read before the file bytes.
			byte[] part1 = readPart(in);
			contentLength -= part1.length;

			String fileName = parseFileName(part1);
			if (fileName != null && fileName.length() > 0) {
				// The target directory follows the leading slash in encoded form
				requestPath = requestPath.substring(1);
				requestPath = new String(Base64Codec.decode(requestPath));
				byte[] rp = requestPath.getBytes();
				if (rp[rp.length - 1] != '/') {
					requestPath = requestPath + "/";
				}

				FileOperator fo = new FileOperator();
				fo.setActionListener(new FileOperator.ActionListener() {
					@Override
					public void onAction(String path, int action) {
						sendBookshelfIntent(path, action);
					}
				});
				if (isInsideRoot(requestPath + fileName)) {
					// The third argument also counts uploadTail, which is 67 characters long. For
					// a 30-character boundary it is 60 + 67 + 12 = 139.
					fo.upload(requestPath + fileName, in, boundary.length() * 2
							+ uploadTail.length() + 12, contentLength);
				}
			}
		} else {
			handleFormCommand(in);
		}
	}

	/**
	 * Reads bytes up to the blank line that ends a part header. On each '\r' it reads three more
	 * bytes and stops if they are "\n\r\n". That '\r' itself is never written, so the returned
	 * bytes are the header without it.
	 */
	private byte[] readPart(InputStream in) throws IOException {
		ByteArrayOutputStream bAos = new ByteArrayOutputStream();
		int b;
		byte[] tail = new byte[3];
		while (true) {
			b = in.read();
			if (b == -1)
				break;

			if (b == '\r') {
				int tailLength = in.read(tail);
				if (tailLength == -1) {
					bAos.write(tailLength);
					continue;
				}
				if (tail[0] == '\n' && tail[1] == '\r' && tail[2] == '\n') {
					bAos.write(tail, 0, tailLength);
					break;
				}
				bAos.write(tail, 0, tailLength);
			} else {
				bAos.write(b);
			}
		}
		return bAos.toByteArray();
	}

	/**
	 * Takes the text after filename=" up to the next quote-newline and keeps only what follows the
	 * last '/' or '\'. For example "C:\docs\a.txt" gives "a.txt". When no closing quote-newline is
	 * found, the result is "temp.db".
	 */
	private String parseFileName(byte[] data) {
		String fileName = "";
		if (data == null || data.length == 0) {
			return fileName;
		}

		String text = new String(data);

		int fileNameStart = text.indexOf("filename=\"");
		int status = 0;
		if (fileNameStart > 0) {
			text = text.substring(fileNameStart + "filename=\"".length());
			++status;
		}
		int fileNameEnd = text.indexOf("\"\n");

		if (fileNameEnd > 0) {
			text = text.substring(0, fileNameEnd);
			fileName = text;
			++status;
		} else {
			fileName = "temp.db";
		}

		int pathEnd = Math.max(text.lastIndexOf('\\'), text.lastIndexOf('/'));

		if (pathEnd > 0) {
			fileName = text.substring(pathEnd + 1).trim();
			++status;
		}

		return fileName;
	}

	/**
	 * Expects a body such as "act=3&filename=<b64>&temprenamedata=<b64>". act 1 creates a folder,
	 * 2 deletes, and 3 renames. The names are URL-decoded and then Base64-decoded, and each is
	 * joined to the request path used as the directory.
	 */
	private void handleFormCommand(InputStream in) throws IOException {
		// The whole body is read before parsing. The loop keeps reading until the buffer is full
		// or the stream ends, because a single read may return fewer bytes.
		byte[] tmp_data = new byte[contentLength > 0 ? contentLength : in.available()];
		int readTotal = 0;
		while (readTotal < tmp_data.length) {
			int n = in.read(tmp_data, readTotal, tmp_data.length - readTotal);
			if (n == -1) {
				break;
			}
			readTotal += n;
		}
		if (tmp_data == null || tmp_data.length <= 0) {
			return;
		}

		String data = new String(tmp_data, 0, readTotal);
		int act = -1;
		String fileName = "";
		String tempRenameName = "";

		final String ACTION = "act=";
		int actStart = data.indexOf(ACTION);
		int actEnd = data.indexOf("&");
		// act is taken only when "act=" comes before the first '&'. A non-numeric value makes
		// parseInt throw NumberFormatException out of this method. When no act is found, act stays
		// -1 and the switch does nothing.
		if (actEnd > actStart) {
			if (actStart >= 0) {
				String actStr = data.substring(actStart + ACTION.length(),
						actEnd);
				act = Integer.parseInt(actStr);
			}
		}

		final String FILENAME = "filename=";
		int filenameStart = data.indexOf(FILENAME);
		if (filenameStart > 0) {
			// data is cut to start after "filename=", so the temprenamedata search that follows
			// only looks at text after the file name.
			data = data.substring(filenameStart + FILENAME.length());
			int filenameEnd = data.indexOf("&");
			if (filenameEnd > 0) {
				fileName = data.substring(0, filenameEnd);
			}
			fileName = URLDecoder.decode(fileName).trim();
			if (fileName != null && fileName.length() > 0) {
				fileName = new String(Base64Codec.decode(fileName));
			}
		}

		final String TMP_RENAME_NAME = "temprenamedata=";
		int tempRenameNameStart = data.indexOf(TMP_RENAME_NAME);
		int postFormCommandEnd = data.indexOf("\r\n\r\n");
		if (tempRenameNameStart > 0) {
			int len = (postFormCommandEnd == -1) //
			? data.length() //
					: postFormCommandEnd;
			data = data.substring(tempRenameNameStart + TMP_RENAME_NAME.length(), len);
			tempRenameName = URLDecoder.decode(data.trim()).trim();
			if (tempRenameName != null && tempRenameName.length() > 0) {
				tempRenameName = new String(Base64Codec
						.decode(tempRenameName));
			}
		}

		FileOperator fo;
		byte[] rp = requestPath.getBytes();
		if (rp[rp.length - 1] != '/') {
			requestPath = requestPath + "/";
		}

		fo = new FileOperator();
		fo.setActionListener(new FileOperator.ActionListener() {
			@Override
			public void onAction(String path, int action) {
				sendBookshelfIntent(path, action);
			}
		});
		// For a rename, both the source and the new name must resolve inside the storage root.
		// Otherwise nothing is changed.
		if (!isInsideRoot(requestPath + fileName)
				|| (act == 3 && !isInsideRoot(requestPath + tempRenameName))) {
			return;
		}
		switch (act) {
		case 1:
			fo.createFolder(requestPath + fileName);
			break;
		case 2:
			try {
				fo.deleteFile(requestPath + fileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 3:
			fo.renameFile(requestPath + fileName, requestPath + tempRenameName);
			break;
		default:
			break;
		}
	}

	/**
	 * Set only by parseRequest when the path contains "$flash". It selects the two-part upload in
	 * handleUpload and the bare OK reply in respond.
	 */
	private boolean flashRequested = false;

	/**
	 * For a POST, the reply is chosen in this order: the random-query flag gives an XML listing,
	 * then a request without the flash marker gets an HTML page, and anything else gets a bare OK.
	 * For a GET, a last path segment with a dot is served as an asset or a stored file, and any
	 * other path gets an HTML page.
	 */
	public void respond(OutputStream out) throws Exception {
		try {
			if (!isGetRequest) {
				if (hasRandomQuery) {
					sendDirectoryListing(requestPath, out);
				} else if (!flashRequested) {
					sendIndexPage(out, requestPath);
				} else {
					sendOkHeader(out);
				}
			} else {
				if (isFilePath(requestPath)) {
					if (isAssetPath(requestPath)) {
						sendAssetFile(requestPath, out);
					} else {
						sendFile(requestPath, out);
					}
				} else {
					sendIndexPage(out, requestPath);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Consumes exactly the request head through the first blank line, using the same CR look-ahead
	 * as readPart. The body is left in the stream for handleUpload.
	 */
	private byte[] readRequestHead(InputStream in) throws IOException {
		ByteArrayOutputStream bAos = new ByteArrayOutputStream();
		int b;
		byte[] tail = new byte[3];
		while (true) {
			b = in.read();
			if (b == -1)
				break;

			if (b == '\r') {
				int tailLength = in.read(tail);
				if (tailLength == -1) {
					bAos.write(tailLength);
					continue;
				}
				if (tail[0] == '\n' && tail[1] == '\r' && tail[2] == '\n') {
					bAos.write(tail, 0, tailLength);
					break;
				}
				bAos.write(tail, 0, tailLength);
			} else {
				bAos.write(b);
			}
		}
		return bAos.toByteArray();
	}

	private void sendDirectoryListing(String path, OutputStream out)
			throws IOException {
		FileOperator fileOperator = new FileOperator();
		// a folder outside the shared root lists as empty; the listing still names the root
		ArrayList<HashMap<String, String>> info = fileOperator.listFiles(isInsideRoot(path) ? path : null);

		DirectoryXmlWriter xmlWriter = new DirectoryXmlWriter();

		// The XML header closes the connection, so the listing needs no Content-Length.
		out.write(textHeaders[0].getBytes("utf-8"));
		xmlWriter.writeListing(info, out);
	}

	private void sendOkHeader(OutputStream out) throws IOException {
		out.write(textHeaders[1].getBytes("utf-8"));
	}

	private void sendAssetFile(String path, OutputStream out) throws IOException {
		// The path after the asset marker becomes the asset name. The leading slash is removed
		// below because asset names are relative, so "/android_asset_res/wifiio/app.js" opens
		// "wifiio/app.js".
		int index = path.indexOf(assetPrefix);
		if (index > -1) {
			path = path.substring(index + assetPrefix.length());
		}

		int typeId = findExtensionIndex(path);
		if (typeId < 0) {
			return;
		}

		if (path.indexOf('/') == 0) {
			path = path.substring(1);
		}

		InputStream in = null;
		try {
			in = new BufferedInputStream(context.getResources().getAssets()
					.open(path));
			if (in != null) {
				// Content-Length is the byte count available() reports when the stream is opened.
				// Any failure after this point is swallowed, so the client may get a partial or
				// empty reply.
				String lengthHeader = "Content-Length: " + in.available();
				out.write((fileHeaders[typeId] + lengthHeader + "\r\n\r\n")
						.getBytes());
				byte[] buffer = new byte[1024];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
			}
		} catch (Exception e) {
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	private void sendFile(String path, OutputStream out) throws Exception {
		// Paths outside the storage root get no reply bytes at all from this method.
		if (!isInsideRoot(path)) {
			return;
		}
		InputStream in = null;
		try {
			FileOperator fileOperator = new FileOperator();
			in = new BufferedInputStream(fileOperator.openFile(path));
			if (in != null) {
				String lengthHeader = "Content-Length: " + in.available();
				out.write((textHeaders[2] + lengthHeader + "\r\n\r\n")
						.getBytes());
				byte[] buffer = new byte[1024];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
			}
		} catch (Exception e) {
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	private void sendIndexPage(OutputStream out, String path)
			throws IOException {
		// A null path or "/" gives index.html and any longer path gives manager.html. An empty
		// path keeps the index.html default.
		String uri = "wifiio/index.html";
		if (path == null || path.equals("/")) {
			uri = "wifiio/index.html";
		} else if (path != null && path.length() > 1) {
			uri = "wifiio/manager.html";
		}

		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(context.getResources().getAssets()
					.open(uri));
			if (in != null) {
				String lengthHeader = "Content-Length: " + in.available();
				out.write((fileHeaders[0] + lengthHeader + "\r\n\r\n")
						.getBytes());
				byte[] buffer = new byte[4096];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
				out.flush();
			}
		} catch (Exception e) {
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * Returns the first listed extension that appears anywhere after position 0, not only at the
	 * end. For example "/x.json" matches ".js" and gives 1, and "/a.txt" gives the default 5.
	 */
	private int findExtensionIndex(String path) {
		int length = extensions.length;
		for (int i = 0; i < length; ++i) {
			if (path.indexOf(extensions[i]) > 0) {
				return i;
			}
		}
		return 5;
	}

	/**
	 * True when the last path segment contains a dot that is not its first character. For example
	 * "/d/a.txt" is true, while "/d/.hidden" and "/d/" are false.
	 */
	private boolean isFilePath(String path) {
		boolean is = false;
		if (path == null || path.length() == 0) {
			return is;
		}

		int filenameStart = path.lastIndexOf('/');
		if (filenameStart >= 0
				&& path.length() > (filenameStart + 1)
				&& path.substring(filenameStart + 1).indexOf('.') > 0) {
			is = true;
		}

		return is;
	}

	/**
	 * Whether a path the client names is the shared root (the external storage directory) or lies
	 * inside it, compared by canonical path.
	 */
	private boolean isInsideRoot(String path) {
		try {
			String root = Environment.getExternalStorageDirectory().getCanonicalPath();
			String canonical = new File(path).getCanonicalPath();
			// Appending the separator stops a sibling that shares the prefix from matching. With
			// root "/r", "/r2/a" is rejected. Canonical paths also resolve "..", so "/r/../x" is
			// rejected too.
			return canonical.equals(root) || canonical.startsWith(root + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private boolean isAssetPath(String path) {
		boolean is = false;
		if (path == null || path.length() == 0) {
			return is;
		}

		int index = path.indexOf(assetPrefix);
		if (index >= 0) {
			is = true;
		}
		return is;
	}
	
	/**
	 * Used only for its length, in the byte count passed to upload for flash-style uploads.
	 */
	final private String uploadTail = "\r\nContent-Disposition: form-data; name=\"Upload\"\r\n\r\nSubmit Query\r\n--";
	
	/**
	 * Action 0 wraps the path in an "add" URI and action 1 in a "del" URI. Any other action parses
	 * the path itself as the URI. Every Exception or Error from building or starting the intent
	 * gives false, and the listeners that call this discard the result.
	 */
	private boolean sendBookshelfIntent(String path, int action) {
		boolean success = false;
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			switch (action) {
			case 0:
				path = "kr://bookshelf:1977/add?id=" + Uri.encode(path);
				break;
			case 1:
				path = "kr://bookshelf:1977/del?id=" + Uri.encode(path);
				break;
			}

			intent.setData(Uri.parse(path));
			context.startActivity(intent);

			success = true;
		} catch (Exception e) {
			success = false;
		} catch (Error e) {
			success = false;
		}
		return success;
	}
}
