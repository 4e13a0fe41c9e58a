/*
 * Reads text in a given encoding, optionally skipping characters first, and returns whole lines
 * joined by newlines. The file-name method opens the file and passes it to the stream method,
 * which closes the stream when done.
 */
package com.free.hot.os.android.vicereading;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class TextFileReader {

	public static String readText(InputStream istream, long start,
			String encoding) {
		InputStreamReader input;
		try {
			input = new InputStreamReader(istream, encoding);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			input = null;
		}
		BufferedReader re = new BufferedReader(input);
		String line = null;
		StringBuffer sb = new StringBuffer("");
		try {
			// start counts decoded characters, not bytes, because skip runs on the reader.
			if (start > 0) {
				re.skip(start);
			}
			// The size check runs before each line is appended, so the result can pass 1000
			// characters by up to one line plus its newline.
			while ((line = re.readLine()) != null && sb.length() < 1000) {
				sb.append(line);
				sb.append("\n");
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				istream.close();
				input.close();
				re.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * A missing file gives an empty string.
	 */
	public static String readText(String fileName, long start, String encoding) {
		File file = new File(fileName);
		FileInputStream input;
		try {
			input = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "";
		}
		return readText(input, start, encoding);
	}
}
