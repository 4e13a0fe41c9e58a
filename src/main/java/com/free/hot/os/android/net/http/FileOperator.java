/*
 * Works on the device's file system for requests from the transfer server and reports files, never
 * directories, to one optional listener. upload streams the form part to disk, trims the CR LF
 * that comes before the closing delimiter and then reports the new file; deletes and renames
 * report each file as it succeeds. listFiles shapes directory entries into string maps for the
 * page, and openFile returns a stream the caller must close.
 */
package com.free.hot.os.android.net.http;

import com.free.hot.os.android.net.recharge.Base64Codec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * The file work of the Wi-Fi transfer server: stores uploaded files, creates, deletes and renames
 * entries, lists a directory for the browser page and opens files for download. A listener is told
 * of each file added (action 0) or deleted (action 1), so the bookshelf can follow.
 */
public class FileOperator {

	/** Action code for a file that was added. */
	public static final int ACTION_ADD = 0;
	/** Action code for a file that was deleted. */
	public static final int ACTION_DELETE = 1;

	public interface ActionListener {
		void onAction(String path, int action);
	}

	/**
	 * One listener at a time; setting another replaces it, and null stops the notices.
	 */
	private ActionListener actionListener;

	public void setActionListener(ActionListener listener) {
		this.actionListener = listener;
	}

	private void notifyAction(String path, int action) {
		if (actionListener != null) {
			actionListener.onAction(path, action);
		}
	}

	/**
	 * Stores an uploaded file: of the length bytes left in the request body, all but the last
	 * tailLength (the closing boundary of the form) are the file's content.
	 */
	public boolean upload(String path, InputStream in, int tailLength, int length) throws IOException {
		// Example: length 1000 with a tail of 46 gives 954 bytes to store; a tail longer than the
		// body gives a negative size and a refusal.
		int size = length - tailLength;
		if (path == null || size < 0) {
			return false;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// An existing file at path is overwritten from its start.
		OutputStream out = new FileOutputStream(file);
		int left = size;
		try {
			byte[] buffer = new byte[8192];
			while (left > 0) {
				// Reads never go past size, so the tail stays in the stream for the skip below.
				int n = in.read(buffer, 0, Math.min(buffer.length, left));
				if (n == -1) {
					break;
				}
				out.write(buffer, 0, n);
				left -= n;
			}
		} finally {
			out.close();
		}
		// the closing boundary is read too, so the connection is left at the end of the request
		int tail = tailLength;
		// Skipping stops once no bytes are available without blocking, so a tail still in transit
		// may stay unread.
		while (tail > 0 && in.available() > 0) {
			long skipped = in.skip(tail);
			if (skipped <= 0) {
				break;
			}
			tail -= skipped;
		}
		if (left > 0) {
			// the body ended early: the file is incomplete
			file.delete();
			return false;
		}
		// Trimmed before the notice so the listener sees the finished file.
		dropDelimiterStart(file);
		notifyAction(file.getAbsolutePath(), ACTION_ADD);
		return true;
	}

	/**
	 * The closing delimiter of a form part starts with CR LF ("\r\n--boundary"); the handler's
	 * byte count takes that CR LF (or its CR) in with the content, so it is cut off the file's end.
	 */
	private static void dropDelimiterStart(File file) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		try {
			long len = raf.length();
			if (len >= 2) {
				raf.seek(len - 2);
				if (raf.read() == '\r' && raf.read() == '\n') {
					raf.setLength(len - 2);
					return;
				}
			}
			if (len >= 1) {
				raf.seek(len - 1);
				if (raf.read() == '\r') {
					raf.setLength(len - 1);
				}
			}
		} finally {
			raf.close();
		}
	}

	public boolean createFolder(String path) {
		if (path == null) {
			return false;
		}
		File dir = new File(path);
		// An existing directory counts as success, so the call can be repeated.
		return dir.isDirectory() || dir.mkdirs();
	}

	/** Deletes a file, or a directory with all it holds. */
	public boolean deleteFile(String path) throws IOException {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		if (!file.exists()) {
			// Both a missing path and a failed delete throw; false comes back only for a null
			// path.
			throw new IOException("not found: " + path);
		}
		boolean deleted = deleteTree(file);
		if (!deleted) {
			throw new IOException("cannot delete: " + path);
		}
		return true;
	}

	private boolean deleteTree(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Child results are ignored; a child left behind makes the directory delete
					// fail, which the caller then sees as a failure. Files that did go are already
					// reported.
					deleteTree(child);
				}
			}
			return file.delete();
		}
		String path = file.getAbsolutePath();
		boolean deleted = file.delete();
		if (deleted) {
			notifyAction(path, ACTION_DELETE);
		}
		return deleted;
	}

	public boolean renameFile(String from, String to) {
		if (from == null || to == null) {
			return false;
		}
		File source = new File(from);
		File target = new File(to);
		// An existing target is never overwritten.
		if (!source.exists() || target.exists()) {
			return false;
		}
		boolean isFile = source.isFile();
		boolean renamed = source.renameTo(target);
		// Only files are reported, as a delete of the old path and an add of the new one; a
		// renamed directory moves its files without any notice.
		if (renamed && isFile) {
			notifyAction(source.getAbsolutePath(), ACTION_DELETE);
			notifyAction(target.getAbsolutePath(), ACTION_ADD);
		}
		return renamed;
	}

	/**
	 * The entries of a directory for the browser page, directories first, each by name: isdir
	 * ("1"/"0"), name, nameencode (the name in Base64, as the page sends it back), uri (the full
	 * path), time ("yyyy-MM-dd HH:mm") and size (bytes). Hidden entries are left out; a path that
	 * is not a directory gives an empty list.
	 */
	public ArrayList<HashMap<String, String>> listFiles(String path) {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		if (path == null) {
			return result;
		}
		File dir = new File(path);
		File[] files = dir.isDirectory() ? dir.listFiles() : null;
		if (files == null) {
			return result;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		// A fresh formatter per call, using the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (File f : files) {
			if (f.isHidden()) {
				continue;
			}
			HashMap<String, String> info = new HashMap<String, String>();
			info.put("isdir", f.isDirectory() ? "1" : "0");
			info.put("name", f.getName());
			String encoded;
			try {
				encoded = Base64Codec.encode(f.getName().getBytes("UTF-8"));
			} catch (Exception e) {
				encoded = "";
			}
			info.put("nameencode", encoded);
			info.put("uri", f.getAbsolutePath());
			info.put("time", format.format(new Date(f.lastModified())));
			// Directories report size 0, not the total of their contents.
			info.put("size", String.valueOf(f.isDirectory() ? 0 : f.length()));
			result.add(info);
		}
		return result;
	}

	public InputStream openFile(String path) throws IOException {
		File file = new File(path);
		// A directory or a missing path throws instead of opening.
		if (!file.isFile()) {
			throw new IOException("not a file: " + path);
		}
		return new FileInputStream(file);
	}
}
