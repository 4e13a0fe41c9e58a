package com.free.hot.filetype;

import com.free.hot.os.android.util.StringUtils;

/**
 * Splits a "path|subPath" string into the archive file and the entry inside it.
 */
public final class ArchivePath 
{	
	public String path; 		// Path to zip/archive/epub
	public String subPath; 		// Path inside zip/archive
	
	public ArchivePath(String pathIn)
	{ 
		path = pathIn; subPath = null; 
	}
	
	public ArchivePath(String pathIn, String subpathIn) 
	{ 
		path = pathIn; subPath = subpathIn; 
	}

	public static ArchivePath parse(String fullPathWithSubPath) 
	{
		ArchivePath res = null;
		if (!StringUtils.isEmpty(fullPathWithSubPath))
		{
			int index = fullPathWithSubPath.indexOf('|');
			// The index must be greater than 0, so a leading '|' is not taken as a divider and the
			// whole string becomes the path. For example, "a.zip|x/y.jpg" gives path "a.zip" and
			// subPath "x/y.jpg".
			if (index > 0)
			{
				// position of divider known, so use that to extract strings
				res = new ArchivePath(fullPathWithSubPath.substring(0, index), fullPathWithSubPath.substring(index+1, fullPathWithSubPath.length()));
			}
		}
		if (res == null)
		{
			// no divider found, assume no subpath	
			res = new ArchivePath(fullPathWithSubPath);
		}
		return res;
	}
	
	/**
	 * @return null on error converting key
	 */
	public static String normalizeKey(String key)
	{
		String newKey = null;
		try {
	      if (key != null){
            ArchivePath keyAp = ArchivePath.parse(key);
            if (keyAp != null){
            	// Turns the '|' divider into '/', without doubling the slash for the root path. A
            	// key with no divider yields the text "null" as its subPath.
            	if (keyAp.path.equalsIgnoreCase("/")){
            		newKey =  keyAp.path + keyAp.subPath;
            	}
            	else {
            		newKey =  keyAp.path + "/" + keyAp.subPath;
            	}
            }
		  }
		} 
		catch (Exception|Error e) 
		{
		}
		return newKey;
	}
	
	public static String join(String l, String r) 
	{ 
		if (l == null) {
			return null;
		}
		if (r == null) {
			return l;
		}
		// Reverses parse: with a null r, only l is returned and no divider is added.
		return new String(l + "|" + r); 
	}
	
	public String toFullString() 
	{
		return join(path, subPath);
	}
	
	public String getPath() 
	{
		return path;
	}
	
	public String getNormalizedPath() 
	{
		/* A path ending in "EPUB2" loses its last character */
		if (path != null && (path.length() > 1) && (path.toUpperCase().endsWith("EPUB2")))
		{
			return path.substring(0, path.length()-1);
		}
		else
		{
			return path;
		}
	}
	
	public boolean hasSubPath()
	{
		return (path != null && subPath != null) ? true : false;
	}
	
	public boolean hasPath()
	{
		return path != null;
	}
	
	public boolean isSamePath(ArchivePath other) 
	{
		// We're looking if the *path* part is the same; this is not the same as == / equals 
		if (hasPath() && other.hasPath()) 
		{
			// The length check is only a shortcut before the case-insensitive compare.
			if (path.length() == other.path.length())
			{
				return path.equalsIgnoreCase(other.path);
		    }
	    }
		return false;
	}
};
