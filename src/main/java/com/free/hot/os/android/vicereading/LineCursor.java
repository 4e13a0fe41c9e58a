/*
 * Walks newline-separated text one non-empty line at a time, recording where each line starts in
 * the original string and keeping the current and previous lines so callers can read both after
 * each advance().
 */
package com.free.hot.os.android.vicereading;

import com.free.hot.os.android.util.StringUtils;

public class LineCursor {

	public class Line {

		int length = 0;

		int start = 0;

		int nextLine = 0;

		String text = "";

		public Line(int start, int length, String text, int nextLine) {
			this.length = length;
			this.start = start;
			this.text = text;
			this.nextLine = nextLine;
		}

		public String getText() {
			return text;
		}

	}

	Line previous;

	Line current;

	String[] lines;

	int charOffset = 0;

	int lineIndex = 0;

	public LineCursor(String array) {
		this.charOffset = 0;
		if (!StringUtils.isEmpty(array)) {
			lines = array.split("\n");
		}
	}

	public String currentText() {
		return this.current == null ? "" : current.getText();
	}

	public String advance() {
		String text = "";
		if (lines != null && lineIndex < lines.length) {
			// each line break counts as one character of the offset
			if (lineIndex > 0) {
				charOffset++;
			}
			text = lines[lineIndex++];
			// Empty lines are skipped, each adding its break to the offset; for "ab\n\ncd" the
			// second call returns "cd" at offset 4.
			while (StringUtils.isEmpty(text) && lineIndex < lines.length) {
				charOffset++;
				text = lines[lineIndex++];
			}
			previous = current;
			if (text != null) {
				int length = text.length();
				current = new Line(charOffset, length, text, lineIndex);
				charOffset += length;
			} else {
				current = null;
			}

		} else {
			previous = current;
			current = null;
			text = "";
		}
		return text;
	}

	public String previousText() {
		return this.previous != null ? previous.getText() : "";
	}

	/**
	 * Requires at least two advance() calls, since previous is read without a null check; returns
	 * the index after that line.
	 */
	public int previousNextLine() {
		return previous.nextLine;
	}
}
