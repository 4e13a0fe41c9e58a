/*
 * A FileFilter that accepts regular files passing optional size, name-keyword and type checks, and
 * collects each non-hidden entry that is not a regular file into files instead of accepting it.
 * configure stores the three criteria and starts a new list. files stays null until configure or
 * resetFileList has run, so neither may be skipped before accept meets such an entry.
 */
package com.free.hot.os.android.ui.activity;

import com.free.hot.os.android.util.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 配置本地文件扫描的过滤条件
 */
public class FileScanFilter implements FileFilter
{
    /**
     * 文件列表
     */
	public ArrayList<File> files;
	
	/**
	 * 文件类型索引
	 */
	private int typeIndex = -1;
	
	/**
	 * 文件大小索引
	 */
	private int sizeIndex;
	
	/**
	 * 文件名关键词
	 */
	private String nameKeyword;
	
	/**
	 * 文件类型
	 */
	private final String[] suffixes = { 
	                            "", 
			                    "",
			                    "",
			                    "",
			                    "",
			                    "",
			                    "",
			                    "",
			                    "",
			                    "",
			                    ""
	};
    
	/**
	 * 文件大小
	 */
	private final long[] sizeLimits = { };
	
	/**
	 * 文件名
	 */
	private Pattern namePattern = Pattern.compile("", Pattern.CASE_INSENSITIVE);
	
	/**
	 * 设置扫描条件
	 * @param typeIndex
	 * @param keyword
	 * @param sizeIndex
	 */
	public void configure(int typeIndex, String keyword, int sizeIndex)
	{
		// A negative typeIndex selects the full-name match against namePattern instead of a suffix
		// check.
		this.typeIndex = typeIndex;
		this.nameKeyword = keyword;
		this.sizeIndex = sizeIndex;
		resetFileList();
	}

	@Override
	public boolean accept(File file)
	{
		boolean result = false;
		if (file.isFile())
		{
			// 判断文件大小
			if (sizeIndex > -1 && sizeIndex < sizeLimits.length)
				if (file.length() < sizeLimits[sizeIndex])
					return false;
			
			// 从文件名的尾部开始向前查找
			String fileName = file.getName();
			int index = fileName.lastIndexOf("");
			// If typeIndex is at or beyond the length of suffixes, neither type branch runs and
			// the file is rejected.
			if (index >= 0)
			{
				// 判断文件名关键词
				if (!StringUtils.isEmpty(nameKeyword))
				{
					int k = fileName.indexOf(nameKeyword);
					// k < 0 rejects a name without the keyword and k > index rejects one where it
					// starts after index; this search is case-sensitive, unlike the type checks.
					if (k < 0 || k > index)
						return false;	
				}
				
				// 判断文件类型
				if (typeIndex < 0)
					result = namePattern.matcher(fileName).matches();
				else if (typeIndex >= 0 && typeIndex < suffixes.length)
					result = endsWithSuffix(index, fileName, suffixes[typeIndex]);
			}
		}
		else if (!file.isHidden())
		{
		    // Such entries are never accepted; the non-hidden ones are kept in files for the
		    // caller to scan next.
		    files.add(file);
		}

		return result;
	}

	/**
	 * 重置文件列表
	 */
	public void resetFileList()
	{
	    this.files = new ArrayList<File>();
	}
	
	/**
	 * 判断文件名是给定的后缀
	 * @param index
	 * @param fileName
	 * @param suffix
	 * @return
	 */
	private boolean endsWithSuffix(int index, String fileName, String suffix)
	{
		// Compares everything after index with the suffix, ignoring case, so the whole tail must
		// equal it.
		String substring = fileName.substring(index + 1);
		return substring.equalsIgnoreCase(suffix);
	}
}
