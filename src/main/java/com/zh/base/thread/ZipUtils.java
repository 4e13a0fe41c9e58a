/*
 * Extracts a zip archive with zip4j into the folder that holds it and returns the extracted
 * regular files. Entry names are read as GBK. Every entry is checked to land inside the target
 * folder before anything is written. On any ZipException the archive file is deleted and null is
 * returned.
 */
package com.zh.base.thread;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class ZipUtils {

	/**
	 * Returns null for an empty path or the text "null"; otherwise extracts next to the archive.
	 */
	public static File[] unzip(String str, String password) {
		if (TextUtil.isEmptyOrNull(str)) {
			return null;
		}
		File tempFile = new File(str);
		File outFile = tempFile.getParentFile();
		// If you want to unzip to same folder
		return unzip(tempFile, outFile.getAbsolutePath(), password);
	}

	private static File[] unzip(File srcFile, String destDir, String password) {
		if (srcFile == null) {
			return null;
		}
		try {
			ZipFile zipFile = new ZipFile(srcFile);
			zipFile.setFileNameCharset("GBK");
			if (!zipFile.isValidZipFile()) {
				throw new ZipException("压缩文件不合法,可能被损坏.");
			}
			File destDirFile = new File(destDir);
			if (destDirFile.isDirectory() && !destDirFile.exists()) {
				destDirFile.mkdirs();
			}
			if (zipFile.isEncrypted()) {
				zipFile.setPassword(password.toCharArray());
			}

			List<FileHeader> fileHeaderList = zipFile.getFileHeaders();
			for (FileHeader fileHeader : fileHeaderList) {
				// The whole archive is rejected before extraction if any entry would resolve
				// outside destDir.
				if (!isInsideDir(destDirFile, fileHeader.getFileName())) {
					throw new ZipException("压缩文件不合法,可能被损坏.");
				}
			}

			zipFile.extractAll(destDir);

			List<File> extractedFileList = new ArrayList<File>();
			for (FileHeader fileHeader : fileHeaderList) {
				// Directory entries are skipped, so the array lists files only, in header order.
				if (!fileHeader.isDirectory()) { // 文件是否为文件夹
					extractedFileList.add(new File(destDirFile, fileHeader
							.getFileName()));

				}
			}
			File[] extractedFiles = new File[extractedFileList.size()];
			extractedFileList.toArray(extractedFiles);
			return extractedFiles;

		} catch (ZipException e) {
			e.printStackTrace();
			// The failed archive is deleted, so a retry must fetch it again.
			srcFile.delete();
		}
		return null;
	}

	private static boolean isInsideDir(File dir, String name) {
		try {
			String base = dir.getCanonicalPath();
			String target = new File(dir, name).getCanonicalPath();
			// Appending the separator stops /a/bc from passing for /a/b; with dir /a/b the name
			// ../c resolves to /a/c and is rejected.
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

}
