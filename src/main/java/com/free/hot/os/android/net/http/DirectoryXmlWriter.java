/*
 * Writes a file listing to a stream as UTF-8 XML. The root dirs element holds a root element with
 * the external storage path, then one fileinfo element for each map in the list, with isdir,
 * nameencode, uri, name, time and size children in that order. The storage path is looked up on
 * each write and cached in a static field that all instances share.
 */
package com.free.hot.os.android.net.http;

import android.os.Environment;
import android.util.Xml;

import com.free.hot.os.android.util.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlSerializer;

public class DirectoryXmlWriter {

	/**
	 * Stays null while external storage is not mounted, and then the root element is written
	 * empty.
	 */
	private static String rootPath = null;

	public DirectoryXmlWriter() {
	}

	private void resolveRootPath() {
		// The path is looked up only while nothing is cached, so a later unmount does not clear
		// it.
		if (StringUtils.isEmpty(rootPath)
				&& Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
			rootPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		}
	}

	public void writeListing(ArrayList<HashMap<String, String>> fileList,
			OutputStream out) {
		resolveRootPath();
		XmlSerializer writer = Xml.newSerializer();
		try {
			writer.setOutput(out, "utf-8");
			writer.startDocument(null, Boolean.valueOf(true));
			writer.startTag(null, "dirs");

			writer.startTag(null, "root");
			writer.text(rootPath == null ? "" : rootPath);
			writer.endTag(null, "root");
			
			int size = fileList.size();
			for (int i = 0; i < size; ++i) {
				HashMap<String, String> fileInfo = fileList.get(i);
				writer.startTag(null, "fileinfo");

				writer.startTag(null, "isdir");
				writer.text(fileInfo.get("isdir"));
				writer.endTag(null, "isdir");

				writer.startTag(null, "nameencode");
				writer.text(fileInfo.get("nameencode"));
				writer.endTag(null, "nameencode");

				writer.startTag(null, "uri");
				writer.text(fileInfo.get("uri"));
				writer.endTag(null, "uri");

				writer.startTag(null, "name");
				writer.text(fileInfo.get("name"));
				writer.endTag(null, "name");

				writer.startTag(null, "time");
				writer.text(fileInfo.get("time"));
				writer.endTag(null, "time");

				writer.startTag(null, "size");
				writer.text(fileInfo.get("size"));
				writer.endTag(null, "size");

				writer.endTag(null, "fileinfo");
			}

			writer.endTag(null, "dirs");
			writer.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
