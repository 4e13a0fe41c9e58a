/*
 * Decides which entries FileListing keeps by applying a FileFormats predicate chosen by mode: 1
 * for text, 3 for comic or archive, 100 for all supported formats.
 */
package com.free.hot.filetype;

import java.io.File;
import java.io.FileFilter;

class FileTypeFilter implements FileFilter 
{
    private int filterMode = 100;
    private boolean includeDirectories = true;
        
	public FileTypeFilter(int ftype, boolean ftypename) 
	{ 
	    filterMode = ftype;
        includeDirectories = ftypename;
	}
	
	public boolean accept(File file) {        
        boolean bIsMatch = true;
        
        // When includeDirectories is false, directories skip the test and are accepted. Otherwise
        // they must pass it like files. Any unknown mode accepts every entry.
        if (!(file.isDirectory()) || includeDirectories)
        {
            // Apply any filtering (1: books, 3: comics/archives, 100: all supported)
            String ext = FileEntry.getExtension(file.getName());
            switch(filterMode)
            {
                case 3:
                	bIsMatch = FileFormats.isComicOrArchive(ext);
                    break;
                case 1:
                    bIsMatch = FileFormats.isTextFormat(ext);
                    break;
                case 100:
                    bIsMatch = FileFormats.isSupportedFormat(ext);
                    break;
            }
        }
                
        return bIsMatch;
    }
};
