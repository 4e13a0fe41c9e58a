/*
 * Snapshots the entries of one directory that pass a FileFilter, wrapping each as a FileEntry. The
 * caller reorders them with the sort methods and turns them back into full paths with getPathAt.
 * rootDir and entries are either both set or both null: a null or non-directory argument leaves
 * both null. The comparators are shared static instances, each forwarding to a typed
 * compareEntries.
 */
package com.free.hot.filetype;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class FileListing
{    
    /**
     * The current directory.
     */
    public File rootDir = null;
    
    /**
     * List of directory entries to display. 
     */
    public List<FileEntry> entries = null;

    public FileListing(File fileDir, FileFilter filter) 
    {
    	if (fileDir != null && fileDir.isDirectory())
    	{
	        rootDir = fileDir;
	        entries = null;
	        
	        // Grab files matching filter
	        File[] files = fileDir.listFiles(filter);
	        // listFiles gives null on an I/O error. An empty list is stored in that case, so
	        // entries stays non-null whenever rootDir is set.
	        if (files != null)
	        {
		        entries = new ArrayList<FileEntry>(files.length);
		        for (int i=0; i<files.length; i++)
		        {
		        	entries.add(new FileEntry(files[i]));
		        }
	        }	        
	        else
	        {
	        	entries = new ArrayList<FileEntry>();
	        }
    	}
    	else
    	{
			rootDir = null;
			entries = null;
    	}
    }
    
    /*******************
     * Sorting methods *
     ******************/
    public void sortByName() 
    {
    	sortByName(false);
    }
    
    public void sortByName(boolean reverse) 
    {
        if (entries != null)
        {
	    	Collections.sort(entries, reverse ? nameDescending : nameAscending);
        }
    }
        
    /**
     * Uses the dirsFirstName comparators. Files are ordered by name, directories by their size
     * field, and every file sorts before every directory.
     */
    public void sortBySize(boolean reverse)
    {
        if (entries != null)
        {
    		Collections.sort(entries, reverse ? dirsFirstNameDescending : dirsFirstNameAscending);
        }
    }
    
    /**
     * Uses the dirsFirstSize comparators. These order by timestamp within files and within
     * directories, with files before directories.
     */
    public void sortByDate(boolean reverse) 
	{
        if (entries != null)
        {
    		Collections.sort(entries, reverse ? dirsFirstSizeDescending : dirsFirstSizeAscending);
        }
	}
    
    public boolean hasParent() 
    { 
    	return rootDir != null && rootDir.getParentFile() != null;
    }
    
    /**
     * A root without a parent gets no separator added. Root "/" with "a.txt" gives "/a.txt", while
     * "/books" gives "/books/a.txt".
     */
    public String getPathAt(int i)    
    {
    	return (rootDir != null) ?  
			   hasParent() ? rootDir.getAbsolutePath() + "/" + entries.get(i).name : rootDir.getAbsolutePath() + entries.get(i).name : null;
    }

    /**
     * Same joining rule as getPathAt, for a name that need not be in entries.
     */
    public String getPathOf(String shortFilename) 
    { 
    	return (rootDir != null) ? 
    			hasParent() ? rootDir.getAbsolutePath() + "/" + shortFilename : rootDir.getAbsolutePath() + shortFilename : null;
    }
    
    /**
     * Comparators for sorting.
     * 
     * A single instance of each is reused, without reconstructing on each use.
     */
    private static final Comparator<FileEntry> nameAscending
        = new Comparator() 
    {
            // The raw Comparator passes Object, so each comparator casts and forwards to
            // compareEntries.
            public int compare(Object obj1, Object obj2) 
            {
            	return compareEntries((FileEntry)obj1, (FileEntry)obj2);        
            }

            public int compareEntries(FileEntry fileentry1, FileEntry fileentry2) 
            {
                return fileentry1.compareName(fileentry2);
            }
    };

    private static final Comparator<FileEntry> nameDescending
        = new Comparator()
    {
        public int compare(Object obj1, Object obj2) 
        {
        	return compareEntries((FileEntry)obj1, (FileEntry)obj2);
        }

        public int compareEntries(FileEntry fileentry1, FileEntry fileentry2) 
        {
			// Negating compareName reverses the ascending order.
			return fileentry1.compareName(fileentry2) * -1;
		}
    };

    private static final Comparator<FileEntry> dirsFirstNameAscending
        = new Comparator() 
    {
        public int compare(Object obj1, Object obj2) 
        {
        	return compareEntries((FileEntry)obj1, (FileEntry)obj2);
        }

        public int compareEntries(FileEntry fileentry1, FileEntry fileentry2) 
        {
            int sortOrder = -1;

            if (fileentry1.isDirectory == fileentry2.isDirectory) 
            {
                if (fileentry1.isDirectory) 
                {
                    // Directories compare by size. Files compare by String.compareTo on the name,
                    // which is case-sensitive.
                    sortOrder = fileentry1.size < fileentry2.size ? -1
                               : fileentry1.size == fileentry2.size ?  0 : 1;
                } 
                else 
                {
                    sortOrder = fileentry1.name.compareTo(fileentry2.name);
                }
            } 
            else 
            {
                // For a mixed pair, the first entry gets 1 when it is a directory, which places
                // directories after files.
                sortOrder = fileentry1.isDirectory ? 1 : -1;
            }

            return sortOrder;
        }
    };
    
    private static final Comparator<FileEntry> dirsFirstNameDescending
        = new Comparator()
    {
        public int compare(Object obj1, Object obj2) 
        {
        	return compareEntries((FileEntry)obj1, (FileEntry)obj2);
        }

        public int compareEntries (FileEntry fileentry1, FileEntry fileentry2) 
        {
            int sortOrder = -1;
            if (fileentry1.isDirectory == fileentry2.isDirectory) 
            {
                if (fileentry1.isDirectory) 
                {
                    // Both the size and the name tests are reversed here. The
                    // file-before-directory rule for mixed pairs stays as in the ascending
                    // comparator.
                    sortOrder = fileentry1.size > fileentry2.size ? -1
                               : fileentry1.size == fileentry2.size ?  0 : 1;
                } 
                else 
                {
                    sortOrder = fileentry2.name.compareTo(fileentry1.name);
                }
            } 
            else 
            {
                sortOrder = fileentry1.isDirectory ? 1 : -1;
            }
            return sortOrder;
        }
    };
    
    private static final Comparator<FileEntry> dirsFirstSizeAscending
        = new Comparator() 
    {
            public int compare(Object obj1, Object obj2) 
            {
            	return compareEntries((FileEntry)obj1, (FileEntry)obj2);
            }

            public int compareEntries(FileEntry fileentry1, FileEntry fileentry2) 
            {
                int sortOrder = -1;

                // Entries of the same kind order by timestamp, oldest first. Mixed pairs again put
                // files first.
                if (fileentry1.isDirectory == fileentry2.isDirectory) 
                {
	                // Sort by time
                    sortOrder = fileentry1.timestamp < fileentry2.timestamp ? -1
                               : fileentry1.timestamp == fileentry2.timestamp ?  0 : 1;
                } 
                else 
                {
                    sortOrder = fileentry1.isDirectory ? 1 : -1;
                }

                return sortOrder;
        }
    };

    private static final Comparator<FileEntry> dirsFirstSizeDescending
        = new Comparator() 
    {
            public int compare(Object obj1, Object obj2) 
            {
            	return compareEntries((FileEntry)obj1, (FileEntry)obj2);
            }

            public int compareEntries(FileEntry fileentry1, FileEntry fileentry2) 
            {
                int sortOrder = -1;

                // Entries of the same kind order newest first. Files still precede directories.
                if (fileentry1.isDirectory == fileentry2.isDirectory) 
                {
                	// Sort by time
                	sortOrder = fileentry1.timestamp > fileentry2.timestamp ? -1
                		       : fileentry1.timestamp == fileentry2.timestamp ?  0 : 1;

                } 
                else 
                {
                    sortOrder = fileentry1.isDirectory ? 1 : -1;
                }

                return sortOrder;
        }
    };

}
