/*
 * Maps a file extension to the object that reads it: a BookDocument, a BookParser or an
 * ImageDecoder, handing a ByteSource to the readers that consume raw bytes. Every extension test
 * here is case-insensitive, and the factories return null for extensions they do not handle. The
 * format predicates drive FileTypeFilter, which FileListing uses when findPreviousSibling and
 * findNextSibling scan the parent directory to step between neighbouring files. isRarFile and
 * isZipFile judge a file by its first four bytes rather than by its name.
 */
package com.free.hot.filetype;

import com.free.hot.reader.filetype.format.decoder.DirectoryImageDecoder;
import com.free.hot.reader.filetype.format.decoder.ImageDecoder;
import com.free.hot.reader.filetype.format.decoder.RarImageDecoder;
import com.free.hot.reader.filetype.format.decoder.StandardImageDecoder;
import com.free.hot.reader.filetype.format.decoder.UmdImageDecoder;
import com.free.hot.reader.filetype.format.decoder.ZipImageDecoder;
import com.free.hot.reader.filetype.format.document.BookDocument;
import com.free.hot.reader.filetype.format.document.ChmDocument;
import com.free.hot.reader.filetype.format.document.DocumentHandle;
import com.free.hot.reader.filetype.format.document.Epub2Document;
import com.free.hot.reader.filetype.format.document.HtmlDocument;
import com.free.hot.reader.filetype.format.document.KebDocument;
import com.free.hot.reader.filetype.format.document.RarDocument;
import com.free.hot.reader.filetype.format.document.TxtDocument;
import com.free.hot.reader.filetype.format.document.UmdDocument;
import com.free.hot.reader.filetype.format.document.ZipDocument;
import com.free.hot.book.source.BookParser;
import com.free.hot.book.source.ChmBookSource;
import com.free.hot.book.source.EpubBookSource;
import com.free.hot.book.source.HtmFileSource;
import com.free.hot.book.source.WebsiteBookSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileFormats
{
	// Category code for an extension: 4 epub, 2 html, 1 text, 3 image/comic, 0 unknown
	public static int classifyFormat(String ext)
	{
		// Branches are tested in order, so an extension in several lists gets the first match.
		// "CHM" gives 2, while "ZIP" and "UMD" give 1, never 3. ext must not be null here.
		if (ext.equalsIgnoreCase("EPUB"))
		{
			return 4;
		}
		else if (ext.equalsIgnoreCase("XHTML") || ext.equalsIgnoreCase("HTML") || ext.equalsIgnoreCase("HTM") || ext.equalsIgnoreCase("WEBSITE") || ext.equalsIgnoreCase("CHM") || ext.equalsIgnoreCase("EPUB"))
		{
			return 2;
		}
		else if (ext.equalsIgnoreCase("TXT") || ext.equalsIgnoreCase("LOG") || ext.equalsIgnoreCase("UMD") || ext.equalsIgnoreCase("CHM") || ext.equalsIgnoreCase("HTML") || ext.equalsIgnoreCase("HTM") || ext.equalsIgnoreCase("XHTML") || ext.equalsIgnoreCase("XML") || ext.equalsIgnoreCase("KEB") || ext.equalsIgnoreCase("RAR") || ext.equalsIgnoreCase("ZIP") || ext.equalsIgnoreCase("EPUB2") || ext.equalsIgnoreCase("KOT"))
		{
			return 1;
		}
		else if (ext.equalsIgnoreCase("BMP") || ext.equalsIgnoreCase("JPG") || ext.equalsIgnoreCase("JPEG") || ext.equalsIgnoreCase("GIF") || ext.equalsIgnoreCase("PNG") || ext.equalsIgnoreCase("DIR") || ext.equalsIgnoreCase("UMD") || ext.equalsIgnoreCase("ZIP") || ext.equalsIgnoreCase("RAR") || ext.equalsIgnoreCase("CBR") || ext.equalsIgnoreCase("CBZ"))
		{
			return 3;
		}
		return 0;
	}
    	
	/**
	 * These are the extensions for which createSource(String) builds a RandomAccessSource. Every
	 * other extension passes a null source.
	 */
	private static boolean isByteSourceFormat(String fileType)
	{
		return (fileType.equalsIgnoreCase("TXT") || 
				fileType.equalsIgnoreCase("LOG") || 
				fileType.equalsIgnoreCase("UMD") || 
				fileType.equalsIgnoreCase("CHM") || 
				fileType.equalsIgnoreCase("HTML") ||
				fileType.equalsIgnoreCase("HTM") ||
				fileType.equalsIgnoreCase("XHTML") || 
				fileType.equalsIgnoreCase("XML") || 
				fileType.equalsIgnoreCase("KEB"));
	}
	
	
	public static BookDocument createSource(String fileType)
	{ 
		// CHM is listed as a byte-source format, so this overload builds a RandomAccessSource for
		// it, and the first branch of createSource opens it without using the source.
		return createSource(fileType,isByteSourceFormat(fileType) ?  new RandomAccessSource() : null); 
	}
	
	/// Create and returns the BookDocument for a particular extension type, or null on error
    public static BookDocument createSource(String fileType, ByteSource byteSource)
    {
        BookDocument pBookSource = null;

        // With a source, only TXT, LOG, UMD, the HTML family, XML, KEB and CHM yield a document.
        // RAR, ZIP, EPUB2 and KOT are handled only in the null-source branch, so passing a source
        // for them returns null.
        if (fileType != null && byteSource != null)
        {
            if (fileType.equalsIgnoreCase("TXT") || fileType.equalsIgnoreCase("LOG"))
            {
            	pBookSource = new TxtDocument(byteSource);
            }
            else if (fileType.equalsIgnoreCase("UMD"))
            {
                pBookSource = new UmdDocument(byteSource);
            }
            else if (fileType.equalsIgnoreCase("HTML") || fileType.equalsIgnoreCase("HTM") || fileType.equalsIgnoreCase("XHTML") || fileType.equalsIgnoreCase("XML"))
            {
                pBookSource = new HtmlDocument(byteSource);
            }
            else if (fileType.equalsIgnoreCase("KEB"))
            {
            	pBookSource = new KebDocument(byteSource);
            }
            else if (fileType.equalsIgnoreCase("CHM"))
            {
                pBookSource = new ChmDocument();
            }
        }
        else if (fileType != null)
        {
        	// Formats that are opened without a byte source
            if (fileType.equalsIgnoreCase("CHM"))
            {
                pBookSource = new ChmDocument();
            }
            else if (fileType.equalsIgnoreCase("RAR"))
            {
                pBookSource = new RarDocument();
            }
            else if (fileType.equalsIgnoreCase("ZIP"))
            {
            	pBookSource = new ZipDocument();
            } 
            else if (fileType.equalsIgnoreCase("EPUB2"))
            {
            	pBookSource = new Epub2Document();
            } 
            else if (fileType.equalsIgnoreCase("KOT"))
            {
            	pBookSource = new DocumentHandle();
            }
        }

        return pBookSource;
    }
    
    
	/// Create a BookParser for a particular extension type
	public static BookParser createBookParser(String fileType) 
	{
		// The supplied RandomAccessSource is new and not opened. Only HtmFileSource takes it; the
		// other parsers are built without it.
		return createBookParser(fileType, new RandomAccessSource());
	}
    
    public static BookParser createBookParser(String fileType, ByteSource byteSource)
    {
        // WEBSITE, CHM and EPUB parsers do not use byteSource, but it must still be non-null for
        // any parser to be created.
        if (fileType != null && byteSource != null)
        {
        	if (fileType.equalsIgnoreCase("XHTML") || fileType.equalsIgnoreCase("HTML") || fileType.equalsIgnoreCase("HTM"))
            {
                return new HtmFileSource(byteSource);
            }
            else if (fileType.equalsIgnoreCase("WEBSITE"))
            {
                return new WebsiteBookSource();
            }
            else if (fileType.equalsIgnoreCase("CHM"))
            {
                return new ChmBookSource();
            }
            else if (fileType.equalsIgnoreCase("EPUB"))
            {
                return new EpubBookSource();
            }
        }
        return null;
    }
    
    /// Create a decoder for a particular extension type
    public static ImageDecoder createImageDecoder(String fileType)
    { 
    	// As with createBookParser, a new unopened RandomAccessSource is supplied.
    	return createImageDecoder(fileType, new RandomAccessSource()); 
    }
    
    public static ImageDecoder createImageDecoder(String fileType, ByteSource byteSource)
    {
        // Only the standard-image and UMD decoders receive the byte source. ZIP and CBZ share
        // ZipImageDecoder, and RAR and CBR share RarImageDecoder.
        if (fileType != null && byteSource != null)
        {
            if (fileType.equalsIgnoreCase("BMP") || fileType.equalsIgnoreCase("JPG") || fileType.equalsIgnoreCase("JPEG") || fileType.equalsIgnoreCase("GIF") || fileType.equalsIgnoreCase("PNG"))
            {
                return new StandardImageDecoder(byteSource);
            }
            else if (fileType.equalsIgnoreCase("UMD"))
            {
                return new UmdImageDecoder(byteSource);
            }
            else if (fileType.equalsIgnoreCase("ZIP"))
            {
                return new ZipImageDecoder();
            }
            else if (fileType.equalsIgnoreCase("RAR") || fileType.equalsIgnoreCase("CBR"))
            {
                return new RarImageDecoder();
            }
            else if (fileType.equalsIgnoreCase("CBZ"))
            {
                return new ZipImageDecoder();
            }
            else if (fileType.equalsIgnoreCase("DIR"))
            {
                return new DirectoryImageDecoder();
            }
        }
        return null;
    }
    
    // Navigation between same-level files
	public static String findPreviousSibling(int fileType, String filePathIn)
	{
		String previousPath = null;
		if (filePathIn != null)
		{			
			String parentDir = FileEntry.getParentPath(filePathIn);
			// Mode 100 keeps every supported format. Because directories are included, they go
			// through the same extension test as files.
			FileListing listing = new FileListing(new File(parentDir), new FileTypeFilter(100, true));
			
			// The name order sets which entry counts as previous.
			listing.sortByName();
			
			if (listing.entries != null)
			{
				FileEntry ourPath = new FileEntry(new File(filePathIn));
				for (int i=0; i<listing.entries.size(); i++)
				{
					// A match at index 0 has no predecessor, so the loop goes on and null is
					// returned unless a later entry also compares equal. If no entry matches at
					// all, for example because the filter dropped this file's extension, the
					// result stays null.
					if (listing.entries.get(i).compareName(ourPath) == 0) 
					{
						// ok, found it, now back up
						if (i > 0) 
						{
							// The path is the listing's absolute root joined to the neighbour's
							// name, as built by getPathAt.
							previousPath = listing.getPathAt(i-1);
							break;
						}
					}
				}
			}
		}
		return previousPath;
	}

	public static String findNextSibling(int fileType, String filePathIn) 
	{
		String nextPath = null;
		if (filePathIn != null)
		{
			String parentDir = FileEntry.getParentPath(filePathIn);
			FileListing listing = new FileListing(new File(parentDir), new FileTypeFilter(100, true));
			
			// sort using a name-based sort
			listing.sortByName();
			
			if (listing.entries != null)
			{
				FileEntry ourPath = new FileEntry(new File(filePathIn));
				for (int i=0; i<listing.entries.size(); i++)
				{
					// After a match, i is advanced here and the loop increments it again. A match
					// on the last entry therefore ends the loop and returns null.
					if (listing.entries.get(i).compareName(ourPath) == 0)
					{
						// ok, found it, now move to the next
						i++;
						if (i < listing.entries.size())
						{
							nextPath = listing.getPathAt(i);
							break;
						}
					}
				}
			}
		}
		return nextPath;
	}
	
	public static boolean isSupportedFormat(String ext)
	{
		// "PDF" and "KOT" pass through isTextFormat. "EPUB2" and "XML" are in none of the three
		// lists, so they are not supported here even though createSource handles them.
		return (isHtmlFormat(ext) || isTextFormat(ext) || isComicOrArchive(ext));
	}

	public static boolean isTextFormat(String ext)
	{
		// Unlike classifyFormat, these predicates accept null and return false for it.
		return (ext != null && (
                ext.equalsIgnoreCase("TXT") ||
                ext.equalsIgnoreCase("UMD") ||
                ext.equalsIgnoreCase("CHM") ||
                ext.equalsIgnoreCase("HTM") ||
                ext.equalsIgnoreCase("HTML") ||
                ext.equalsIgnoreCase("XHTML") ||
                ext.equalsIgnoreCase("RAR") ||
                ext.equalsIgnoreCase("ZIP") ||
                ext.equalsIgnoreCase("KEB") ||
                ext.equalsIgnoreCase("LOG") ||
                ext.equalsIgnoreCase("PDF") ||
                ext.equalsIgnoreCase("KOT")
                ));
	}
	
	public static boolean isImageFormat(String ext)
	{
		return (ext != null && (
				ext.equalsIgnoreCase("JPG") ||
				ext.equalsIgnoreCase("JPEG") ||
				ext.equalsIgnoreCase("PNG") || 
				ext.equalsIgnoreCase("BMP") || 
				ext.equalsIgnoreCase("GIF")));
	}
	
	public static boolean isHtmlFormat(String ext)
	{
		return (ext != null && (
				ext.equalsIgnoreCase("HTM") ||
				ext.equalsIgnoreCase("HTML") ||
				ext.equalsIgnoreCase("XHTML") ||
				ext.equalsIgnoreCase("WEBSITE") ||
				ext.equalsIgnoreCase("EPUB") || 
				ext.equalsIgnoreCase("CHM")));
	}
	
	public static boolean isStandardImage(String ext)
	{
		// Same list as isImageFormat but without GIF.
		return (ext != null && (
				ext.equalsIgnoreCase("JPG") ||
				ext.equalsIgnoreCase("JPEG") ||
				ext.equalsIgnoreCase("PNG") || 
				ext.equalsIgnoreCase("BMP")));
	}
	
	public static boolean isComicOrArchive(String ext)
	{
		// Loose images count too, so filter mode 3 also lists single JPG, PNG, BMP and GIF files.
		return (ext != null && (
				ext.equalsIgnoreCase("JPG") ||
				ext.equalsIgnoreCase("JPEG") ||
				ext.equalsIgnoreCase("PNG") || 
				ext.equalsIgnoreCase("BMP") || 
				ext.equalsIgnoreCase("GIF") || 
				ext.equalsIgnoreCase("UMD") || 
				ext.equalsIgnoreCase("ZIP") ||
				ext.equalsIgnoreCase("CBZ") ||
				ext.equalsIgnoreCase("RAR") ||
				ext.equalsIgnoreCase("CBR")));
	}
	
	public static boolean isRarFile(String filePath)
	{
		boolean ret = false;
		
		// Only the first four bytes are read. A shorter file leaves the rest of buffer4 at zero
		// and fails the match. Any exception or error is printed and gives false.
		try {
		    InputStream is = new FileInputStream(filePath);
		    byte[] buffer4 = new byte[4];
		    is.read(buffer4);
		    is.close();
		    /**
		     * RAR 的文件头：
		     * Rar!   十六进制52 61 72 21
		     */
		    if (buffer4[0] == (byte)'R' &&
		            buffer4[1] == (byte)'a' &&
		            buffer4[2] == (byte)'r' &&
		            buffer4[3] == (byte)'!' ) {
		        ret = true;
		    }
		    else {
		        ret = false;
		    }
		} 
		catch (Exception e) {
		    e.printStackTrace();
		}
		
		catch (Error e) {
		    e.printStackTrace();
		}
	
		return ret;
	}
	
	public static boolean isZipFile(String filePath)
	{
		boolean ret = false;

		try {
		    // Same four-byte test as isRarFile, this time against 'P', 'K', 0x03, 0x04.
		    InputStream is = new FileInputStream(filePath);
		    byte[] buffer4 = new byte[4];
		    is.read(buffer4);
		    is.close();
		    /**
		     * 读取完头四个字节之后，若发现包含有0x50 0x4B 0x03 0x04，即可以判为zip文档
		     */
		    if (buffer4[0] == (byte)'P' &&
		            buffer4[1] == (byte)'K' &&
		            buffer4[2] == (byte)0x03 &&
		            buffer4[3] == (byte)0x04 ) {
		        ret = true;
		    } else {
		        ret = false;
		    }
		} 
		
		catch (Exception e) {
		    e.printStackTrace();
		} 
		
		catch (Error e) {
		    e.printStackTrace();
		}
		
		return ret;
	}
}
